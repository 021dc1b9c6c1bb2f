/*
 * Shows a loading animation with an optional message over an undimmed background, and can dismiss
 * itself on a handler message. onCreate binds the views and starts the frame animation held as the
 * image's background. The dialog is its own dismiss listener, so a dismissal also finishes the
 * owning activity when dismissActivityOnDismiss is true.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;

public class LoadingDialog extends Dialog implements DialogInterface.OnDismissListener {
    private String message;
    private TextView messageText;
    private ImageView loadingImage;

    private RelativeLayout loadingLayout;

    private Activity activity;

    private boolean dismissActivityOnDismiss;

    /**
     * Built without a Looper argument, so it handles messages on the thread that creates the
     * dialog. A message whose what is 257 dismisses the dialog, and other messages are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 257) {
                dismiss();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Nothing behind the dialog is dimmed, and outside taps do not close it.
        lp.dimAmount = 0.0f;
        window.setAttributes(lp);
        this.setCanceledOnTouchOutside(false);
        setOnDismissListener(this);

        bindViews();
        setupContent();
    }

    public LoadingDialog(Activity activity, String message) {
        super(activity, R.style.loading_Dialog);
        this.message = message;
        this.activity = activity;
    }

    private void bindViews() {
        messageText = (TextView) findViewById(R.id.tv_content);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading_anima);
    }

    private void setupContent() {
        if (!TextUtils.isEmpty(message))
            messageText.setText(message);
        // Sets the background alpha to 200 of 255, about 78% opaque, so the layout must give
        // rl_loading a background.
        loadingLayout.getBackground().setAlpha(200);
        toggleAnimation(true);
    }

    private void toggleAnimation(boolean start) {
        // The cast requires iv_loading_anima to have an AnimationDrawable background in the
        // layout.
        AnimationDrawable ad = (AnimationDrawable) loadingImage.getBackground();
        if (start) {
            ad.start();
        } else {
            ad.stop();
            loadingImage.clearAnimation();
            loadingImage.setBackground(activity.getResources().getDrawable(R.mipmap.pop_icon_backsuccess2));
        }
    }

    /**
     * Requires onCreate to have run, since messageText is bound there. An empty message is ignored
     * and the old text stays.
     */
    public void setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            this.message = message;
            messageText.setText(this.message);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The flag defaults to false, so by default a dismissal leaves the activity running.
        if (dismissActivityOnDismiss) {
            activity.finish();
        }
    }

}
