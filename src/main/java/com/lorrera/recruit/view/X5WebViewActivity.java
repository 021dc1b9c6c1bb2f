/*
 * Hosts an X5 WebView page whose address comes from the "url" intent extra. It exposes a JsBridge
 * to the page as "AndroidLocalInstance", shows load progress, and serves the page's file inputs
 * with photo selection and upload. File-chooser callbacks are stored in fields, and selection is
 * delegated to PhotoSelectAndUploadUtils. onActivityResult then either hands a Uri straight back
 * to the page or goes through an edit activity and an upload. Results come back to the main thread
 * through messageHandler, which either fulfils the stored callback or calls the page's javascript
 * success(...). The static fields uploadTag, uploadSource, posterMode and instance are shared with
 * code outside this class, and resetFileChooser clears them and completes any pending callback.
 */
package com.lorrera.recruit.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.librarydemo.GetPhotoAlbumPath;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.RechargePresenter;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.JsBridge;
import com.lorrera.recruit.utils.PhotoSelectAndUploadUtils;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.view.contract.LoadingView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.TbsReaderView;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import org.json.JSONObject;

public class X5WebViewActivity extends BaseActivity implements LoadingView, TbsReaderView.ReaderCallback {

    private WebView webView;

    /**
     * When true, the edit step opens UploadPosterPhotoActivity instead of UploadPhotoActivity; it
     * is cleared by resetFileChooser and by every upload result.
     */
    public static boolean posterMode = false;

    private ProgressBar progressBar;
    private String pageUrl;

    private RelativeLayout titleLayout3;

    /**
     * fileCallback comes from openFileChooser and fileCallbacks from onShowFileChooser. Both the
     * handler and resetFileChooser serve the array callback first and clear whichever one they
     * complete.
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> fileCallbacks;

    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this activity, so a
     * newer instance's reference is kept.
     */
    public static X5WebViewActivity instance;

    /**
     * While non-empty, file-chooser requests from the page are answered with null at once.
     * Otherwise it is passed to uploadImage together with uploadSource.
     */
    public static String uploadTag = "";

    public static String uploadSource = "";

    /**
     * True from the moment a file chooser starts photo selection until the next onActivityResult.
     * That result then takes the direct-Uri path instead of the edit-and-upload path.
     */
    private boolean waitingFileChooser = false;

    private String pendingTag = "";

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {

                // Upload result: the static upload flags are cleared first, so they end up reset
                // whether the upload succeeded or failed.
                if (msg.what == 257) {

                    uploadTag = "";
                    posterMode = false;
                    uploadSource = "";

                    String jsonData = (String) msg.obj;
                    if (TextUtils.isEmpty(jsonData)) {
                        dismissLoadingDialog();
                        ToastHelper.showToast("上传失败");

                    } else {
                        dismissLoadingDialog();
                        JSONObject jsonObject = new JSONObject(jsonData);
                        if (jsonObject.optBoolean("success")) {

                            JSONObject data = jsonObject.optJSONObject("data");
                            // The returned "data" object is serialized into a javascript
                            // success(...) call on the page. If "data" is missing, the exception
                            // is caught below and the upload-failed toast is shown.
                            webView.loadUrl("javascript:success(" + data.toString() + ")");

                        } else {

                            ToastHelper.showToast(jsonObject.optString("msg"));
                        }
                    }

                } else if (msg.what == 258) {
                    // A selected image Uri is delivered to whichever chooser callback is pending,
                    // and the callback is then dropped so it is answered only once.
                    Uri uri = (Uri) msg.obj;
                    if (uri != null) {

                        if (fileCallbacks != null) {
                            fileCallbacks.onReceiveValue(new Uri[]{uri});
                            fileCallbacks = null;

                        } else {
                            if (fileCallback != null) {
                                fileCallback.onReceiveValue(uri);
                                fileCallback = null;
                            }
                        }

                    } else {
                        ToastHelper.showToast("上传图片失败");
                    }

                } else if (msg.what == 513) {

                    // msg.arg1 is used directly as the progress value; the bar's maximum is 100.
                    progressBar.setProgress(msg.arg1);

                } else if(msg.what == 515) {
                    ToastHelper.showToast("暂时无法查看");
                    finish();
                }

            } catch (Exception e) {
                // The catch only gives visible feedback for the upload-result message; failures in
                // the other branches are swallowed.
                e.getLocalizedMessage();
                if (msg.what == 257) {
                    dismissLoadingDialog();
                    ToastHelper.showToast("上传失败");
                }
            }

            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5webview);

        instance = this;

        initViews();
        initWebView();
        // This order matters: loadPageUrl uses titleLayout3 and webView, which initViews and
        // initWebView must already have set up.
        loadPageUrl();
    }

    private void initViews() {
        setTitleBar("示例企业版", "", true, false, "#ffffff");

        FrameLayout frameLayout = (FrameLayout) findViewSafely(R.id.frameLayout);
        titleLayout3 = (RelativeLayout) findViewSafely(R.id.rl_title_bgm);

        webView = (WebView) findViewById(R.id.mWebView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setMax(100);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.x5webview_progress_style));
    }

    private void loadPageUrl() {
        // 获取跳转过来的url，加载到webview上
        pageUrl = getIntent().getStringExtra("url");
        Log.d("app_network_h5", "url: " + pageUrl);

        String showTop = getIntent().getStringExtra("show_top");
        // The title bar stays hidden unless the "show_top" extra is exactly "1".
        titleLayout3.setVisibility("1".equals(showTop) ? View.VISIBLE : View.GONE);

        if (!TextUtils.isEmpty(pageUrl)) {

            /**
             * 小米统计事件
             */
            if (pageUrl.equals(AppPaths.getMobileUrl() + "pub_job")) {
                // The publish event fires only on an exact match of the mobile base URL plus
                // "pub_job"; the resume event fires on either substring.
                MiStatInterface.recordCountEvent("点击发布职位", "click_release_position");
            } else if (pageUrl.contains("search_resume") || pageUrl.contains("apply_resume")) {
                MiStatInterface.recordCountEvent("点击查看简历", "click_see_resume");
            }

            webView.loadUrl(pageUrl);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    /*********************************************WebView options 配置项******************************************************/

    private void initWebView() {

        // 基础配置
        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);        // 应用可以有缓存
        webSetting.setDatabaseEnabled(true);        // 应用可以有数据库
        webSetting.setDomStorageEnabled(true);      //应用可以有本地存储
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // The cache, database and geolocation paths each point to a private app directory created
        // by getDir.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAppCachePath(this.getDir("huiboqiyeh5cache", MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(this.getDir("huiboqiyeh5databases", MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("huiboqiyeh5geolocation", MODE_PRIVATE).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        /**
         * 启用Javascript和Android原生的交互
         */

        // Java本地方法类
        webView.addJavascriptInterface(new JsBridge(), "AndroidLocalInstance");

        // cookie
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

        /**
         * WebView 设置监听类
         */
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView,
                                                    String url) {
                // Every link is loaded in this same WebView, so in-page navigation builds the
                // history that onBackPressed walks back through.
                webView.loadUrl(url);
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // 当加载的网页需要重新定义标题的时候调用此方法
            @Override
            public void onReceivedTitle(WebView webView, String s) {
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                // The bar is shown while progress is below 100 and hidden once it reaches 100.
                progressBar.setProgress(i);
                if (progressBar != null && i != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                //选择上传图片
                if (TextUtils.isEmpty(uploadTag)) {//上传
                    // The callback is stored and waitingFileChooser is set before selection
                    // starts, so the later activity result can find both. Cancelling resets
                    // everything through resetFileChooser.
                    fileCallback = valueCallback;
                    waitingFileChooser = true;
                    PhotoSelectAndUploadUtils.getInstance().photoSelect(X5WebViewActivity.this, null, fileCallback, () -> {
                        onFileChooserCancel();
                    });
                } else {
                    valueCallback.onReceiveValue(null);
                }
            }

            private void onFileChooserCancel() {
                resetFileChooser();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                //选择上传图片
                if (TextUtils.isEmpty(uploadTag)) {
                    fileCallbacks = valueCallback;
                    waitingFileChooser = true;
                    PhotoSelectAndUploadUtils.getInstance().photoSelect(X5WebViewActivity.this, fileCallbacks, null, () -> {
                        onFileChooserCancelMulti();
                    });

                } else {
                    valueCallback.onReceiveValue(null);
                }
                // Returning true tells the WebView that the app handles the chooser and will call
                // the callback itself.
                return true;
            }

            private void onFileChooserCancelMulti() {
                resetFileChooser();
            }
        });


        // Download links, such as audio or video files, are handed to AppUtils.openDownloadUrl
        // instead of being loaded in the page.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
                // 下载文件 语音 视频等
                AppUtils.openDownloadUrl(url, X5WebViewActivity.this);
            }
        });

    }

    /**
     * 回调返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (waitingFileChooser) {
            // The flag is cleared before the Uri comes back, so the next result goes down the
            // edit-and-upload path. The Uri itself is passed through messageHandler as a 258
            // message.
            waitingFileChooser = false;
            //拿到图片的Uri
            PhotoSelectAndUploadUtils.getInstance().selectPhotoReturn(data, requestCode, resultCode, new PhotoSelectAndUploadUtils.OnUriSelectedCallback() {
                @Override
                public void onUriSelected(Uri imageUri) {

                    if (imageUri != null) {
                        Message message = new Message();
                        message.what = 258;
                        message.obj = imageUri;
                        messageHandler.sendMessage(message);

                    } else {
                        ToastHelper.showToast("上传图片失败");
                    }
                }
            });

        } else {
            // Album and camera results open an edit activity with request code PHOTO_EDIT, and the
            // edit result triggers the upload. For an album pick, the content Uri is first turned
            // into a file path and checked to be an image.
            if (requestCode == PhotoSelectAndUploadUtils.PHOTO_ALBUM_SELECT) {
                // 从图库选择图片
                if (data != null) {
                    try {
                        Uri uri = data.getData();
                        String imagePath = GetPhotoAlbumPath.getPath(this, uri);
                        if (!TextUtils.isEmpty(imagePath)) {
                            if (AppUtils.isImageFile(imagePath)) {
                                //拿到图片的路径,跳转到图片剪切界面
                                AppUtils.startActivityWithExtra(this, posterMode ? UploadPosterPhotoActivity.class : UploadPhotoActivity.class
                                        , "choosephoto", imagePath, PhotoSelectAndUploadUtils.PHOTO_EDIT);
                                // Returning here skips resetFileChooser, so posterMode, uploadTag
                                // and uploadSource survive until the edit result uses them for the
                                // upload.
                                return;

                            } else {
                                Toast.makeText(this, "选择图片文件不正确", 1).show();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } else if (requestCode == PhotoSelectAndUploadUtils.PHOTO_CAMERA_SELECT && resultCode == Activity.RESULT_OK) {
                //进入拍照模式 进入图片编辑界面
                AppUtils.startActivityWithExtra(this, posterMode ? UploadPosterPhotoActivity.class : UploadPhotoActivity.class
                        , "choosephoto", PhotoSelectAndUploadUtils.HEAD_TEMP_URL, PhotoSelectAndUploadUtils.PHOTO_EDIT);
                return;

            } else if (requestCode == PhotoSelectAndUploadUtils.PHOTO_EDIT && resultCode == Activity.RESULT_OK) {

                // The upload result is posted as a 257 message to messageHandler, which was
                // created on the thread that built this activity. That is where the dialog is
                // dismissed and the page is called.
                PhotoSelectAndUploadUtils.getInstance().uploadImage(data.getStringExtra("imagePath"), new PhotoSelectAndUploadUtils.UploadCallback() {
                    @Override
                    public void onStart() {
                        showLoadingDialog(X5WebViewActivity.this, "上传中");
                    }

                    @Override
                    public void onResult(String jsonData) {

                        Message message = new Message();
                        message.what = 257;
                        message.obj = jsonData;
                        messageHandler.sendMessage(message);
                    }
                }, uploadTag, uploadSource);
            }

            // 初始化所有标志符
            resetFileChooser();
        }
    }

    /**
     * 重置标志符为初始状态
     */
    private void resetFileChooser() {
        // A pending callback is completed with an empty array or Uri.EMPTY rather than left
        // unanswered; only one of the two is completed.
        uploadSource = "";
        posterMode = false;
        uploadTag = "";

        if (fileCallbacks != null) {
            fileCallbacks.onReceiveValue(new Uri[]{});
            fileCallbacks = null;

        } else if (fileCallback != null) {
            fileCallback.onReceiveValue(Uri.EMPTY);
            fileCallback = null;
        }
    }

    /**
     * Attaches a new RechargePresenter to this activity as its LoadingView and calls
     * startWeixinPay with an empty first argument and the given string.
     */
    public void showLoadFailed(String str) {

        RechargePresenter rechargePresenterImp = new RechargePresenter();
        rechargePresenterImp.attach(this, this);
        rechargePresenterImp.startWeixinPay("", str);
    }

    @Override
    public void showError( String str) {
        // The message is shown in the base class's loading dialog.
        super.showLoadingDialog(this,str);
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and closes the activity only when there is no page
        // left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only uploadTag is cleared here; posterMode and uploadSource keep their values until the
        // next reset.
        uploadTag = "";

        if (instance == this) {
            instance = null;
        }

        webView.destroy();
    }
}
