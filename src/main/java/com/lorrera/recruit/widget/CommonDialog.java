/*
 * Shows a message in a full-width, dimmed dialog with either one OK button (type 1) or an OK and
 * Cancel pair (any other type). Title, button texts and cancel color are stored by setters and
 * read only while onCreate builds the views, so they must be set before the first show. Each
 * button notifies the optional CommonDialogListener, the paired OK and the single OK both as
 * onConfirm, and then dismisses. setCancelOnFocusLost also lets the dialog close itself when its
 * window loses focus.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;

public class CommonDialog extends Dialog implements View.OnClickListener {
    private int secondaryIndex = -1;

    private int tertiaryIndex = -1;

    private Button cancelButton;

    private Button okButton;

    private Button singleOkButton;

    private Activity mContext;

    /**
     * A color resource id, not a color value; 0 keeps the layout's color.
     */
    private int cancelTextColor;

    private String title;

    /**
     * 1 selects the single-button layout and every other value shows two buttons; the constructor
     * always overwrites this default.
     */
    private int dialogType = 2;

    private LinearLayout secondButtonLayout;
    private TextView titleView, contentView;

    private boolean cancelOnFocusLost = false;

    public CommonDialog(Activity context, CharSequence message, int type) {
        super(context, R.style.Alert_Dialog);
        this.message = message;
        dialogType = type;
        mContext = context;
    }


    /**
     * Empty strings keep the layout's labels. In single-button mode the OK text is copied to the
     * single button too, while the cancel text lands on the hidden cancel button.
     */
    public void setButtonTexts(String ok, String cancel) {
        okButtonText = ok;
        cancelButtonText = cancel;
    }

    /**
     * Overloads Dialog.setTitle(CharSequence) with a String parameter and only stores the text,
     * which initView puts into tv_dialog_title rather than the window title.
     */
    public void setTitle(String text) {
        title = text;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_dialog);

        DisplayMetrics d = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(d);
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = d.widthPixels;// 设置dialog宽度为屏幕的宽度
        attrs.dimAmount = 0.7f; // 设置dialog窗口外边界透明度
        window.setAttributes(attrs);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 设置窗口外半透明
        // Outside touches do not close it; only the buttons do, or focus loss when that is
        // enabled.
        setCanceledOnTouchOutside(false);
        initView();
        updateViews();
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        contentView = (TextView) findViewById(R.id.tv_dialog_content);
        secondButtonLayout = (LinearLayout) findViewById(R.id.ll_second_btn);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        okButton = (Button) findViewById(R.id.btn_ok);
        singleOkButton = (Button) findViewById(R.id.btn_single_ok);
        cancelButton.setOnClickListener(this);
        singleOkButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // Resolved through ContextCompat.getColor, which expects a resource id.
        if (cancelTextColor != 0) {
            cancelButton.setTextColor(ContextCompat.getColor(mContext, cancelTextColor));
        }
    }


    private void updateViews() {
        if (dialogType == 1) {
            secondButtonLayout.setVisibility(View.GONE);
            singleOkButton.setVisibility(View.VISIBLE);
        } else {
            secondButtonLayout.setVisibility(View.VISIBLE);
            singleOkButton.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(okButtonText)) {
            okButton.setText(okButtonText);
            if (dialogType == 1) {
                singleOkButton.setText(okButtonText);
            }
        }
        if (!TextUtils.isEmpty(cancelButtonText)) {
            cancelButton.setText(cancelButtonText);
        }
        // TextUtils.isEmpty treats null and empty alike, so either one leaves the layout's text in
        // place.
        if (!TextUtils.isEmpty(message)) {
            contentView.setText(message);
        }
    }

    public void setCancelOnFocusLost(boolean flag) {
        this.cancelOnFocusLost = flag;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The listener runs before dismiss, while the dialog is still showing.
            case R.id.btn_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
            case R.id.btn_ok:
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                break;
            // Reports the same onConfirm as the paired OK, so listeners cannot tell the two
            // layouts apart.
            case R.id.btn_single_ok:
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                break;
        }
    }

    /**
     * Declared after their first use; these initializers still run before the constructor body
     * assigns message.
     */
    private String okButtonText = "";
    private String cancelButtonText = "";
    private CharSequence message;
    private CommonDialogListener listener;

    public void setListener(CommonDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only acts while showing and with the flag set; then any window that takes focus from
        // this one closes it.
        if (cancelOnFocusLost && !hasFocus && isShowing()) {
            dismiss();
        }
    }

    public interface CommonDialogListener {
         void onConfirm() ;
         void onCancel();
    }

}
