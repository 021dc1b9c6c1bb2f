/*
 * Downloads an APK update over HTTP on a background thread while a progress dialog that cannot be
 * dismissed shows the progress, then installs the file once its package name and signing
 * certificates match the running app. Constructing the object is enough: the constructor shows the
 * dialog, and the dialog starts the download right away. The worker thread shares the progress
 * field and the isStop flag with the main side. It reports through the handler using message codes
 * 1 (progress), 2 (done, which triggers the install) and 258 (failure). The cancel button sets
 * isStop to end the read loop, and in force mode it also ends the process.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrera.recruit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class DownloadUpdater {


    //是否强制更新
    private boolean forceUpdate = false;

    //下载链接
    private String downloadUrl = "";

    /**
     * Percentage label inside the dialog layout; it is bound in showUpdateDialog and updated only
     * from the handler.
     */
    private TextView valuesText;

    private ProgressBar progressBar;

    //下载线程
    private Thread downloadThread;

    //停止线程更新
    private volatile boolean isStop = false;

    //每次更新得到的进度信息
    private int progress;

    private Dialog dialog;

    private Activity activity;

    /**
     * Create the updater object while supplying the context and force update mode
     * @param activity--the parent activity
     * @param downloadUrl--the download url of the apk
     * @param forceUpdate---force update flag
     */
    public DownloadUpdater(Activity activity, String downloadUrl, boolean forceUpdate) {
        this.activity = activity;
        this.downloadUrl = downloadUrl;
        this.forceUpdate = forceUpdate;
        // Runs last, so activity, downloadUrl and forceUpdate are set before the download thread
        // that reads them starts; the handler already exists because field initialisers run before
        // the constructor body.
        showUpdateDialog();
    }


    /**
     * The handler is created on the thread that constructs the updater, so that thread must have a
     * Looper, normally the main thread; messages posted by the download thread are handled there,
     * where the dialog views may be touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // A negative progress comes from a reported content length of -1 (size
                    // unknown). In that case the bar steps up by one per message and stops at 100
                    // instead of showing a real percentage: a bar at 40 moves to 41.
                    if (progress < 0) {
                        int progressTemp = Math.abs(progressBar.getProgress());
                        if (progressTemp > progress && progressTemp < 100) {
                            valuesText.setText("已下载：" + (progressTemp + 1) + "%");
                            progressBar.setProgress((progressTemp + 1));
                        }
                        break;
                    }
                    valuesText.setText("已下载：" + progress + "%");
                    progressBar.setProgress(progress);
                    break;
                }
                case 2: {
                    valuesText.setText("下载完成");
                    progressBar.setProgress(100);
                    // Installation starts only after the completion message, once the bar shows
                    // 100.
                    installApk();
                    break;

                }//end of case 2

                // Failure path: interrupts the worker, closes the dialog and tells the user the
                // update failed.
                case 258: {
                    try {
                        downloadThread.interrupt();
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                    dialog.dismiss();
                    Toast.makeText(activity, "更新apk失败!", Toast.LENGTH_LONG).show();
                    break;
                }

                default: {
                    //do nothing
                }
            }//end of switch
            return false;
        }//end of handle message
    });

    private void startDownload(final String targetPath) {

        downloadThread =new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                InputStream is = null;
                HttpURLConnection conn = null;
                try{
                    URL url =new URL(downloadUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    //连接远程地址
                    conn.connect();
                    //文件大小
                    int fileSize = conn.getContentLength();
                    is = conn.getInputStream();
                    // Creates AppPaths.userDir if it is missing before the target file is opened
                    // for writing.
                    File fileParent = new File(AppPaths.userDir);
                    if (!fileParent.exists()) {
                        //创建目录
                        fileParent.mkdirs();
                    }
                    //新建文件
                    File file = new File(targetPath);
                    //实例化文件流
                    fos = new FileOutputStream(file);

                    long downFileSize = 0;
                    int lengths = 0;
                    byte[] bytes = new byte[1024];
                    do {
                        //读取数据
                        lengths = is.read(bytes);
                        // At end of stream, read returns -1, and that -1 is added before the check
                        // below. Example: after 2048 bytes, the final pass gives 2047 and a
                        // progress of 99; message 2 then sets the bar to 100.
                        downFileSize = Math.abs(downFileSize + lengths);
                        // Percentage of bytes read so far against the reported length: with
                        // fileSize 2048, the first full 1024-byte read gives 50. A fileSize of 0
                        // throws ArithmeticException, which lands in the catch and sends the
                        // failure message.
                        progress = (int) (100 * downFileSize / fileSize);
                        //告诉主线程 更新进度条数据
                        handler.sendEmptyMessage(1);
                        // End of stream sends completion and stops the loop. When the cancel
                        // button sets isStop instead, the loop ends with a partial file and no
                        // completion message.
                        if(lengths <=0){
                            //完成
                            handler.sendEmptyMessage(2);
                            isStop = true;
                            break;
                        }
                        //文件流 写文件 0 -》 lengths 文件接在文件后面续写
                        fos.write(bytes,0,lengths);
                    }while(!isStop);

                    //关闭
                    fos.close();
                    is.close();

                }catch (Exception e){
                    //下载失败
                    Message message = new Message();
                    message.what = 258;
                    handler.sendMessage(message);
                    e.printStackTrace();
                }finally {
                    // These closes also run on the exception path; closing a stream that is
                    // already closed has no effect, and disconnect releases the connection.
                    try { if (fos != null) fos.close(); } catch (Exception ignored) {}
                    try { if (is != null) is.close(); } catch (Exception ignored) {}
                    if (conn != null) conn.disconnect();
                }

                }
            });

        downloadThread.start();

    }

    /**
     * Create the update dialog and start the download.
     */
    private void showUpdateDialog() {

        AlertDialog.Builder builder=new AlertDialog.Builder(activity);
        builder.setTitle(Html.fromHtml("<font color=#4e74d9>软件版本更新</font>"));
        View view= LayoutInflater.from(activity).inflate(R.layout.upadte_app_layout,null);
        valuesText= view.findViewById(R.id.notify_updata_values_tv);
        progressBar =(ProgressBar)view.findViewById(R.id.notify_updata_progress);
        builder.setView(view);
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Makes the download loop stop at its next check.
                        isStop=true;
                        //强制更新下  点击取消直接退出
                        if (forceUpdate&&activity!=null){
                            AppPaths.loginRequired = false;
                            activity.finish();
                            System.exit(0);
                        }
                        dialog.dismiss();
                    }
                });
        dialog = builder.create();
        // Neither the back key nor a touch outside closes the dialog, so it ends only through
        // cancel, completion or failure.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // The download starts as soon as the dialog is visible and writes to the same
        // AppPaths.apkFile path that installApk later reads.
        startDownload(AppPaths.apkFile);
    }

    /**
     * Install the downloaded apk file
     */
    private void installApk() {
        dialog.dismiss();
        File apkfile = new File(AppPaths.apkFile);
        if (!apkfile.exists()) {
            return;
        }
        // A file whose package or certificates differ from the running app is deleted and never
        // offered for install.
        if (!hasMatchingSignature(apkfile)) {
            apkfile.delete();
            Toast.makeText(activity, "更新apk失败!", Toast.LENGTH_LONG).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(activity, "com.lorrera.recruit.fileProvider", apkfile);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(uri, "application/vnd.android.package-archive");
            activity.startActivity(i);
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);
        }

    }

    /**
     * Check that the apk file belongs to this app and carries the same signing certificates
     */
    private boolean hasMatchingSignature(File apkfile) {
        try {
            PackageManager pm = activity.getPackageManager();
            String packageName = activity.getPackageName();
            // Reads the archive's package name and signatures without installing it; a null result
            // means the file could not be parsed as a package.
            PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !packageName.equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Compares the two certificate sets without regard to order, so both must hold exactly
            // the same signatures; any exception counts as a mismatch.
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


}
