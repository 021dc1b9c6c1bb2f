/*
 * Lets the user pick a photo from the camera or the album, sends it through an edit screen, and
 * posts the edited file as multipart form data. photoSelect shows a bottom dialog whose buttons
 * call clickCamera or clickAlbum. clickCamera goes through AndroidPermissionManager, which calls
 * back into checkPermissionCallBack to open the camera. Each launch uses its own request code, so
 * the host activity must pass its onActivityResult arguments to one of the selectPhotoReturn
 * overloads. That overload either forwards a file path to the edit activity and later uploads the
 * result, or hands back a Uri. The single shared instance keeps the camera output Uri, the latest
 * callbacks and the cancel listener between these calls, so a later selection replaces the state
 * of an earlier one.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.example.librarydemo.GetPhotoAlbumPath;
import com.lorrera.recruit.widget.PhotoSelectDialog;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PhotoSelectAndUploadUtils implements AndroidPermissionManager.PermissionCallback{

    //相机拍照输出的Uri
    private Uri mUri;
    /**
     * 头像标识
     */
    public static int PHOTO_ALBUM_SELECT = 102;
    /**
     * Together with PHOTO_ALBUM_SELECT and PHOTO_EDIT these are request codes, and they must stay
     * distinct so selectPhotoReturn can tell which launched activity is returning.
     */
    public static int PHOTO_CAMERA_SELECT = 119;
    public static int PHOTO_EDIT = 136;

    /**
     * The camera writes to this one fixed file, and the camera branch of selectPhotoReturn reads
     * the same path, so each new photo overwrites the previous one; the path is built once, at
     * class load, from AppPaths.imageDir.
     */
    public static String HEAD_TEMP_URL = AppPaths.imageDir + "resumeheadimage_temp.jpg";
    /**
     * These are set only when photoSelect receives a non-null value; a null argument leaves the
     * previous caller's value in place.
     */
    private ValueCallback<Uri[]> callback;
    private ValueCallback<Uri> valueCallback;
    /**
     * Fired and then cleared by the Uri overload of selectPhotoReturn on RESULT_CANCELED, so each
     * listener that is set runs at most once from there.
     */
    private OnCancelUploadListener onCancelUploadListener;

    /**
     * An eager singleton; the private constructor means all of this state lives in this one
     * instance.
     */
    private static final PhotoSelectAndUploadUtils INSTANCE = new PhotoSelectAndUploadUtils();

    private PhotoSelectAndUploadUtils() {
    }

    public static PhotoSelectAndUploadUtils getInstance() {
        return  INSTANCE;
    }

    /***
     * 照片选择者
     */
    public void photoSelect(Activity activity) {
        // With no callbacks and no cancel listener, results arrive only through selectPhotoReturn.
        photoSelect(activity, null, null, null);
    }

    public void photoSelect(final Activity activity, ValueCallback<Uri[]> callback, ValueCallback<Uri> valueCallback, final OnCancelUploadListener cancelListener) {
        try {
            FileUtils.ensureDirectories();
            PhotoSelectDialog selectDialog = new PhotoSelectDialog(activity);
            if (callback != null) {
                selectDialog.setFilePathCallback(callback);
                this.callback = callback;
            }
            if (valueCallback != null) {
                selectDialog.setSingleFileCallback(valueCallback);
                this.valueCallback = valueCallback;
            }
            // A null listener keeps whatever listener an earlier call stored.
            if (cancelListener != null) {
                onCancelUploadListener = cancelListener;
            }
            selectDialog.setListener(new PhotoSelectDialog.OnPhotoSelectListener() {
                @Override
                public void onPhotoClick(){
                    clickCamera(activity);
                }

                @Override
                public void onAlbumClick() {
                    clickAlbum(activity);
                }

                @Override
                public void onCancelClick() {
                    // The dialog's cancel button uses the listener passed to this call, not the
                    // stored field, so it still fires after that field has been cleared.
                    if (cancelListener != null) {
                        cancelListener.onCancelUpload();
                    }
                }
            });
            // Shows the dialog anchored at the bottom of the screen; tapping outside it does not
            // dismiss it.
            selectDialog.getWindow().setGravity(Gravity.BOTTOM);
            selectDialog.setCanceledOnTouchOutside(false);
            selectDialog.show();
        } catch (Exception e) {
                // Any failure while building or showing the dialog means no dialog appears, so
                // the waiting caller is told that nothing was chosen.
                e.getLocalizedMessage();
                if (cancelListener != null) {
                    cancelListener.onCancelUpload();
                }
        }
    }

    /***
     * 照相机功能,动态申请权限
     */
    public void clickCamera(Activity activity) {
        try {
            // The callback is registered before the request, so the grant result reaches
            // checkPermissionCallBack, which is where the camera is actually launched.
            AndroidPermissionManager.getInstance().setPermissionCallback(this);
            AndroidPermissionManager.getInstance().requestPermission(activity, 1792);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
	}

    /***
     * 相册功能
     */
    public void clickAlbum(Activity activity) {
        try {
            Intent i = new Intent();
            i.setType("image/*");
            i.setAction(Intent.ACTION_GET_CONTENT);
            activity.startActivityForResult(i, PHOTO_ALBUM_SELECT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到裁剪界面
     */
    public void selectPhotoReturn(Intent data,int requestCode, int resultCode,Activity activity, Class targetActivity,UploadCallback callback) {
        // Passes an empty upload path, so after editing, uploadImage calls onStart and then
        // onResult("") without sending anything.
        selectPhotoReturn(data,requestCode,resultCode,activity,targetActivity,"",callback);
    }

    public void selectPhotoReturn(Intent data, int requestCode, int resultCode, Activity activity, Class targetActivity, String uploadUrlPath,UploadCallback callback) {
        // The album branch does not check resultCode; a cancelled pick gives null data and returns
        // at the next check.
        if(requestCode == PHOTO_ALBUM_SELECT){
            if(data == null){
                return;
            }
            try {
            // The content Uri is resolved to a file path; an IllegalArgumentException thrown
            // anywhere in this block is only logged, and the pick is dropped.
            String path = GetPhotoAlbumPath.getPath(activity, data.getData());
            if(TextUtils.isEmpty(path)){
                return;
            }
            //判断是不是图片
            if (AppUtils.isImageFile(path)) {
                // Hands the path to targetActivity under the key choosephoto with request code
                // PHOTO_EDIT, so its result re-enters this method at the PHOTO_EDIT branch.
                AppUtils.startActivityForResult(activity, targetActivity, "choosephoto", path, PHOTO_EDIT);
            } else {
                Toast.makeText(activity, "选择图片文件不正确", Toast.LENGTH_LONG).show();
            }
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }
        }else if(requestCode == PHOTO_CAMERA_SELECT && resultCode == Activity.RESULT_OK){
            // 从相机返回的数据
            AppUtils.startActivityForResult(activity, targetActivity, "choosephoto", HEAD_TEMP_URL, PHOTO_EDIT);
        }else if(requestCode == PHOTO_EDIT){
            // The upload starts only after the edit screen returns RESULT_OK; with no network it
            // shows a toast and returns before the callback is touched.
            if (resultCode == Activity.RESULT_OK) {
                if (!AppUtils.isNetworkAvailable()) {
                    ToastHelper.showToast("网络不给力,请检查网络后重试");
                    return;
                }
                if (data != null) {
                    String photoPath = data.getStringExtra("imagePath");
                    // If the imagePath extra is missing, the upload thread fails when it opens the
                    // file and reports the exception message through onResult.
                    getInstance().uploadImage(photoPath,callback,uploadUrlPath);
                }
            }
        }
    }

    /**
     * 返回选择的图片Uri
     */
    public void selectPhotoReturn(Intent data, int requestCode, int resultCode, OnUriSelectedCallback callback) {
        // For callers that handle the image themselves: an album result with no data still calls
        // back, passing a null Uri.
        if (resultCode == Activity.RESULT_OK && requestCode == PHOTO_ALBUM_SELECT) {
            Uri value = null;
            if (data != null) {
                value = data.getData();
            }
            if (callback != null) {
                callback.onUriSelected(value);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == PHOTO_CAMERA_SELECT) {
            // mUri was set when the camera was launched and is never cleared, so a camera result
            // with no preceding launch reuses the last Uri.
            if (callback != null && mUri != null) {
                callback.onUriSelected(mUri);
            }
        }
        // This cancel check runs separately from the branches above, so it fires for any request
        // code.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (onCancelUploadListener != null) {
                onCancelUploadListener.onCancelUpload();
                onCancelUploadListener = null;
            }
        }
    }

    /***
     * 上传头像
     */
    public void uploadImage(String url, UploadCallback callback, String uploadUrlPath) {
        // An empty isImgUrlPath selects the API base URL below.
        uploadImage(url,callback,uploadUrlPath,"");
    }

    public void uploadImage(String url, UploadCallback callback, String uploadUrlPath,String isImgUrlPath) {
        // onStart runs on the caller's thread; onResult runs on the caller's thread for an empty
        // path but on the worker thread otherwise, so callers must post any UI work themselves.
        callback.onStart();
        if(TextUtils.isEmpty(uploadUrlPath)) {
            callback.onResult("");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                HttpURLConnection conn = null;
                DataOutputStream outputStream = null;
                FileInputStream input = null;
                // Only the exact string "1" picks AppPaths.getUploadUrl(); null, empty or any
                // other value uses getApiUrl(). For example, isImgUrlPath "1" with uploadUrlPath
                // "x" posts to getUploadUrl()+"x".
                String HEAD_URL = TextUtils.isEmpty(isImgUrlPath) || !isImgUrlPath.equals("1")
                        ? AppPaths.getApiUrl() + uploadUrlPath :  AppPaths.getUploadUrl()+uploadUrlPath;
                try {
                    URL uri = new URL(HEAD_URL);
                    conn = (HttpURLConnection) uri.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(15000);
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Charset", "UTF-8");
                    String BOUNDARY_PREFIX = "--";
                    String BOUNDARY = "*****";
                    String MULTIPART_FROM_DATA = "multipart/form-data";
                    String LINE_END = "\r\n";
                    // The header becomes multipart/form-data;boundary=*****, and the body below
                    // opens the part with --***** and ends with --*****--.
                    String CONTENT_TYPE = MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY;
                    conn.setRequestProperty("Content-Type", CONTENT_TYPE);
                    outputStream = new DataOutputStream(conn.getOutputStream());
                    StringBuilder sb = null;
                    // 图片
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(BOUNDARY_PREFIX);
                    sb2.append(BOUNDARY);
                    sb2.append(LINE_END);
                    // The part is named file1 and its filename is the full local path passed in as
                    // url.
                    sb2.append("Content-Disposition: form-data; name=\"file1\";" +
                            "filename=\"" + url + "\"" + LINE_END);
                    sb2.append(LINE_END);
                    outputStream.writeBytes(sb2.toString());

                    input = new FileInputStream(url);
                    input.available();
                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];
                    int count = 0;
                    // Copies the file in chunks of 1024 bytes until read returns -1; an empty file
                    // sends an empty part.
                    while ((count = input.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, count);
                    }

                    // This CRLF ends the file data before the closing boundary line.
                    outputStream.writeBytes(LINE_END);
                    sb = new StringBuilder();
                    sb.append(BOUNDARY_PREFIX);
                    sb.append(BOUNDARY);
                    sb.append(BOUNDARY_PREFIX);
                    sb.append(LINE_END);
                    outputStream.writeBytes(sb.toString());

                    input.close();
                    outputStream.flush();

                    // getInputStream sends the request and waits for the reply; an HTTP error
                    // status makes it throw an IOException, which the catch turns into a result
                    // string.
                    InputStream inputStream = conn.getInputStream();
                    byte[] bytes = BitmapUtils.readStream(inputStream);
                    String str = new String(bytes, "utf-8");

                    outputStream.close();
                    callback.onResult(str);
                } catch (Exception e) {
                    // Failures use the same onResult as a server reply, carrying only the
                    // exception message, which can be null.
                    callback.onResult(e.getLocalizedMessage());
                } finally {
                    // The finally block covers failures partway through; closing streams that are
                    // already closed on the normal path does no harm.
                    closeQuietly(input);
                    closeQuietly(outputStream);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();

    }

    /**
     * Ignores IOException from close, so cleanup in the finally block cannot change the outcome
     * that has already been reported.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 图片选择回调
     */
    public interface OnUriSelectedCallback {
        void onUriSelected(Uri uri);
    }

    /***
     * 图片上传回调
     */
    public interface UploadCallback {
        /****
         * 开始上传
         */
        void onStart();

        /***
         * 上传结果
         */
        void onResult(String result);
    }

    /**
     * 取消
     */
    public interface OnCancelUploadListener {
        void onCancelUpload();
    }

    /**
     * Reached after clickCamera's request; it acts only if AndPermission reports the listed
     * permissions granted, and then launches the camera for each CAMERA entry in the list.
     */
    @Override
    public void checkPermissionCallBack(Activity context, List<String> noPermissions, boolean hasPermissions) {
        if (com.yanzhenjie.permission.AndPermission.hasPermission((Context) context, noPermissions)){
            for(String p: noPermissions) {
                if (p.equals("android.permission.CAMERA")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(HEAD_TEMP_URL);
                    Uri fileUri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        fileUri = FileProvider.getUriForFile(context, "com.lorrera.recruit.fileProvider", file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        fileUri = Uri.fromFile(file);
                    }
                    // Stored so the Uri overload of selectPhotoReturn can return it when the
                    // camera reports RESULT_OK.
                    mUri = fileUri;
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    context.startActivityForResult(intent, PHOTO_CAMERA_SELECT);
                }
            }
        }
    }
}
