/*
 * A dialog that offers camera or album as the source of a photo. onCreate stretches the window to
 * the full display width, dims what lies behind it and then binds the buttons. The camera and
 * album buttons notify the listener and dismiss. The cancel button and the back key both clear
 * upload fields held statically on X5WebViewActivity and call onCancelClick.
 */
package com.lorrera.recruit.widget;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.tencent.smtt.sdk.ValueCallback;

public class PhotoSelectDialog extends Dialog implements View.OnClickListener {
    private TextView cancelView;
    private TextView titleView;
    private Button photoButton,albumButton;
    private OnPhotoSelectListener listener;
    private ValueCallback<Uri> singleFileCallback;
    private ValueCallback<Uri[]> filePathCallback;

    public interface OnPhotoSelectListener {
        void onPhotoClick();

        void onAlbumClick();

        void onCancelClick();
    }

    public void setListener(OnPhotoSelectListener listener) {
        this.listener = listener;
    }

    public PhotoSelectDialog(Context context) {
        super(context, R.style.Alert_Dialog);
    }

    public void setSingleFileCallback(ValueCallback<Uri> singleFileCallback) {
        this.singleFileCallback = singleFileCallback;
    }

    public void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_phtoto_select);
        // The width comes from the default display's metrics, so the dialog spans the whole screen
        // width.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = this.getWindow().getWindowManager();
        manager.getDefaultDisplay().getMetrics(dm);
        Window window = this.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = dm.widthPixels;
        // dimAmount only takes effect because FLAG_DIM_BEHIND is added below.
        attributes.dimAmount = 0.7f;
        window.setAttributes(attributes);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Binding must follow setContentView, because findViewById searches the content that call
        // installs.
        bindViews();
    }

    private void bindViews() {
        cancelView = (TextView) this.findViewById(R.id.cancelTextView);
        photoButton = (Button) this.findViewById(R.id.photo_btn);
        albumButton = (Button) this.findViewById(R.id.imgbook_btn);
        titleView = (TextView) this.findViewById(R.id.textView3);
        cancelView.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelTextView:
                // Upload state is cleared and onCancelClick runs before the dialog is dismissed.
                resetUploadState();
                dismiss();
                break;
            case R.id.photo_btn:
                // Camera and album leave the X5WebViewActivity upload fields untouched, so the
                // chosen path can still read them.
                if (listener != null) listener.onPhotoClick();
                dismiss();
                break;
            case R.id.imgbook_btn:
                if (listener != null) listener.onAlbumClick();
                dismiss();
                break;
            default:
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then the same reset as cancel, so the back key also
        // reaches onCancelClick.
        super.onBackPressed();
        resetUploadState();
    }

    private void resetUploadState() {
        // These three static fields belong to X5WebViewActivity and are shared with it; this
        // method only clears them.
        X5WebViewActivity.uploadSource = "";
        X5WebViewActivity.posterMode = false;
        X5WebViewActivity.uploadTag = "";
        if (listener != null) {
            listener.onCancelClick();
        }
    }
}
