/*
 * Bottom-sheet dialog that shares a link, or a single image, to QQ, QZone, WeChat chat or WeChat
 * Moments. The constructors store the content and decide which buttons appear: shareMode and
 * showPoster for link sharing, or the image constructor, which turns on the two WeChat image
 * modes. onCreate sizes the window and calls setupViews to set button visibility. onClick maps the
 * tapped button to a channel tag for shareToChannel, which builds a QQ Bundle or a WeChat request;
 * image sharing goes through the static shareImageToWeChat, which sends only after the bitmap
 * loads. A LoadingDialog is shown while sharing and cleared by hideProgress, which dismiss also
 * calls.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.RecruitApplication;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.BitmapUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.ToastHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * 分享 Dialog, 用于全站各平台的分享
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Host activity, passed to the install checks, the QQ and image-loader calls and the
     * LoadingDialog.
     */
    public Activity activity;
    private String shareMode = "";
    private String shareTitle = "";
    private String imageUrl = "";
    private String shareDescription = "";
    private String targetUrl = "";
    private boolean showPoster = false;
    /**
     * 提示对话框
     */
    private LoadingDialog progressDialog = null;
    // 默认的 logo 图
    private static String defaultLogoUrl = "http://assets.recruit.example/img/m/share_logo.jpg";
    /**
     * Optional; when it is unset, tapping the poster button only closes the dialog.
     */
    private OnPosterClickListener posterListener;
    
    public ShareDialog(Activity context, String shareMode, String shareTitle, String imageUrl, String shareDescription, String targetUrl) {
        super(context, R.style.Alert_Dialog);
        this.activity = context;
        this.shareMode = shareMode;
        this.shareTitle = shareTitle;
        this.imageUrl = imageUrl;
        this.shareDescription = shareDescription;
        this.targetUrl = targetUrl;
    }

    /**
     * Same as the six-argument constructor but also sets showPoster, which is what makes the
     * poster button visible.
     */
    public ShareDialog(Activity context, String shareMode, String shareTitle, String imageUrl, String shareDescription, String targetUrl, boolean showPoster) {
        super(context, R.style.Alert_Dialog);
        this.activity = context;
        this.shareMode = shareMode;
        this.shareTitle = shareTitle;
        this.imageUrl = imageUrl;
        this.shareDescription = shareDescription;
        this.targetUrl = targetUrl;
        this.showPoster = showPoster;
    }
    
    /**
     * 设置海报按钮的单击回调
     */
    public void setPosterListener(OnPosterClickListener listener) {
        this.posterListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_share);

        // 设置窗口填满屏幕横向宽度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Reads the display width so the window can span it, anchored to the bottom edge with the
        // content behind dimmed at 0.4.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Window window = this.getWindow();
        WindowManager.LayoutParams windowAttrs = window.getAttributes();
        windowAttrs.width = displayMetrics.widthPixels;
        windowAttrs.dimAmount = 0.4f;
        window.setAttributes(windowAttrs);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.BOTTOM);
        // Views exist only after setContentView, so setupViews must run after it.
        setupViews();
    }

    /**
     * 是否显示腾讯朋友圈和QZONE
     */
    public void setupViews() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        TextView tv_qq = (TextView) findViewById(R.id.tv_qq);
        TextView tv_weChat = (TextView) findViewById(R.id.tv_weChat);
        TextView tv_qqZone = (TextView) findViewById(R.id.tv_qqZone);
        TextView tv_weChatMoments = (TextView) findViewById(R.id.tv_weChatMoments);
        TextView tv_poster = (TextView) findViewById(R.id.tv_poster);
        
        tv_qq.setOnClickListener(this);
        tv_qqZone.setOnClickListener(this);
        tv_weChat.setOnClickListener(this);
        tv_weChatMoments.setOnClickListener(this);
        tv_poster.setOnClickListener(this);

        // shareMode must not be null, since equals is called on it: "2" shows Moments and QZone,
        // "1" shows only Moments, and any other value hides both.
        if (shareMode.equals("2")) {
            // 可以分享朋友圈和QZONE
            tv_weChatMoments.setVisibility(View.VISIBLE);
            tv_qqZone.setVisibility(View.VISIBLE);
        } else if (shareMode.equals("1")) {
            // 只需要分享朋友圈
            tv_qqZone.setVisibility(View.GONE);
            tv_weChatMoments.setVisibility(View.VISIBLE);
        } else {
            tv_qqZone.setVisibility(View.GONE);
            tv_weChatMoments.setVisibility(View.GONE);
        }
        
        // Image mode overrides the shareMode result: the image constructor leaves shareMode empty,
        // so the branch above hides Moments and QZone, and this block shows both WeChat buttons
        // again while hiding QQ, QZone and poster.
        if (wechatImageMode) {
            tv_poster.setVisibility(View.GONE);
            tv_qq.setVisibility(View.GONE);
            tv_qqZone.setVisibility(View.GONE);

            tv_weChat.setVisibility(View.VISIBLE);
            tv_weChatMoments.setVisibility(View.VISIBLE);
        }
        
        // Runs last, so showPoster alone decides the poster button; the image constructor leaves
        // it false, so the button stays hidden.
        tv_poster.setVisibility(showPoster ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_qq :
                if (AppUtils.isQQInstalled(activity)) {
                    // 转发到qq 隐藏Qzone
                    shareToChannel(1);
                } else {
                    ToastHelper.showToast("未检测到QQ,请安装后分享");
                }
                break;
            case R.id.tv_qqZone :
                // 转发到qq 显示Qzone
                shareToChannel(2);
                break;
            case R.id.tv_weChat :
                if (AppUtils.isWeChatInstalled(activity)) {
                    // 转发到微信
                    shareToChannel(wechatImageMode ? 5 : 3);
                } else {
                    ToastHelper.showToast("未检测到微信,请安装后分享");
                }
                break;
            case R.id.tv_weChatMoments :
                if (AppUtils.isWeChatInstalled(activity)) {
                    // 分享到朋友圈
                    shareToChannel(momentsImageMode ? 6 : 4);
                } else {
                    ToastHelper.showToast("未检测到微信,请安装后分享");
                }
                break;
            case R.id.tv_cancel :
                dismiss();
                break;
            case R.id.tv_poster:
                if (posterListener != null) {
                    posterListener.onPosterClick();
                }
                break;
        }
        // Runs after every button, including cancel; because dismiss also calls hideProgress, a
        // loading dialog opened by shareToChannel is closed as soon as this method returns.
        dismiss();
    }

    /**
     * @param tag
     *            分享渠道标志 1:qq，2：qqzone,3:wechat,4wechatzone,5:wechat图片,6:wechatzone图片
     */
    private void shareToChannel(int tag) {
        // 1QQ;2QQ空间;3微信;4微信朋友圈;5微信图片;6微信朋友圈图片
        showProgress();
        // Tags 1 and 2 share through the QQ SDK with the same Bundle; tag 2 differs only by the
        // added cflag entry.
        if (tag == 1 || tag == 2) {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            if (tag == 2) {
                params.putInt("cflag", 1);
            }
            params.putString("title", shareTitle);
            params.putString("summary", shareDescription);
            params.putString("targetUrl", targetUrl);
            // An empty or null imageUrl falls back to the default logo, so QQ always receives an
            // image address.
            params.putString("imageUrl", TextUtils.isEmpty(imageUrl) ? defaultLogoUrl : imageUrl);
            RecruitApplication.tencent.shareToQQ(activity, params, new IUiListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onComplete(Object obj) {
                    // 调用成功
                }

                @Override
                public void onError(UiError e) {

                }
            });
            // Called as soon as shareToQQ returns, not from the listener, so the loading dialog
            // does not wait for the QQ result.
            hideProgress();
            
        } else if (tag == 3 || tag == 4) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = targetUrl;
            // Final so the load callback below can attach the thumbnail and send the message once
            // the bitmap arrives.
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareTitle;
            msg.description = shareDescription;
            // 缩略图, 未设置图片时使用默认 logo
            String loadUrl = TextUtils.isEmpty(imageUrl) ? defaultLogoUrl : imageUrl;
            // The WeChat request is sent from inside this callback, so nothing goes out until the
            // image loader reports, with or without a bitmap.
            ImageLoader.getInstance().display(activity, loadUrl, new ImageLoader.OnBitmapLoadedListener() {
                @Override
                public void onLoaded(Bitmap bmp) {
                    if (bmp != null) {
                        byte[] bytes = BitmapUtils.compressToSize(bmp, 32768);// 32KB以内的图片
                        // The thumbnail is attached only if compression brought it within the
                        // limit; a null bitmap or an oversize result still sends the page, just
                        // without a thumbnail.
                        if (bytes.length <= 32768) {
                            msg.thumbData = bytes;
                        }
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "share";
                    req.message = msg;
                    req.scene = tag == 3 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    RecruitApplication.wxApi.sendReq(req);
                    
                    hideProgress();
                }
            });
        } else if (tag == 5 || tag == 6) {
            shareImageToWeChat(activity, tag, imageUrl);
        }
    }
    
    /**
     * Static so an image can be sent to WeChat without building the dialog; tag 5 targets a chat
     * and any other value targets Moments.
     */
    public static void shareImageToWeChat(Activity activity, int tag, String imageUrl) {
        // 分享到微信
        String loadUrl = TextUtils.isEmpty(imageUrl) ? defaultLogoUrl : imageUrl;
        ImageLoader.getInstance().display(activity, loadUrl, new ImageLoader.OnBitmapLoadedListener() {
            @Override
            public void onLoaded(Bitmap bmp) {
                // With no bitmap there is nothing to send, so the user is told and no request is
                // made.
                if (bmp == null) {
                    ToastHelper.showToast("图片获取失败");
                    return;
                }

                WXImageObject imgObj = new WXImageObject(bmp);

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "img";
                req.message = msg;
                req.scene = tag == 5 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                RecruitApplication.wxApi.sendReq(req);
            }
        });
    }

    /**
     * Both are set only by the image constructor and are read by setupViews and onClick.
     */
    private boolean wechatImageMode = false;
    private boolean momentsImageMode = false;
    /**
     * 直接将图片进行分享操作
     */
    public ShareDialog(Activity activity, String oaFaceImage) {
        // Leaves shareMode empty and showPoster false, so the visible buttons come entirely from
        // the image-mode block in setupViews.
        super(activity, R.style.Alert_Dialog);
        this.activity = activity;
        this.imageUrl = oaFaceImage;
        momentsImageMode = true;
        wechatImageMode = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void showProgress() {
        // Creates a dialog only when none is open, so repeated calls do not stack loading dialogs;
        // hideProgress nulls the field so the next call makes a new one.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this.activity, "分享中...");
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(true);
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void dismiss() {
        // Also closes any loading dialog so it cannot outlive the share dialog.
        super.dismiss();

        hideProgress();
    }
    
    /**
     * 海报按钮点击回调
     */
    public interface OnPosterClickListener {
        void onPosterClick();
    }
}
