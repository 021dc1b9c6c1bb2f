/*
 * Asks the user for a name and passes it on only when it is 2 to 6 characters long. onCreate
 * stretches the window to the screen width, dims what lies behind it and blocks outside taps. One
 * click handler serves both buttons: cancel closes the dialog and OK validates the name.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.lorrera.recruit.R;

public class VerifyIdentityDialog extends Dialog implements android.view.View.OnClickListener {
    private EditText nameEdit;
    private Activity activity;
    public VerifyIdentityDialog(Activity activity) {
        super(activity, R.style.Alert_Dialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_verify_identity);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width in pixels comes from the default display, so the dialog spans the full screen
        // width.
        lp.width = metrics.widthPixels;
        lp.dimAmount = 0.7f;// 弹窗口后，背景昏暗
        window.setAttributes(lp);
        // FLAG_DIM_BEHIND is what makes the dimAmount above take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.setCanceledOnTouchOutside(false);
        bindViews();
    }

    private void bindViews() {
        nameEdit = (EditText) findViewById(R.id.et_userName);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                String name = nameEdit.getText().toString();
                // Length counts UTF-16 units with no trimming: a single letter or a 7-character
                // name fails, while two spaces pass.
                if (TextUtils.isEmpty(name) || name.length() < 2 || name.length() > 6) {
                    // On failure a CommonDialog shows the error, and this dialog stays open with
                    // its text kept.
                    new CommonDialog(activity, "请输入2-6个字符的姓名", 1).show();
                } else {
                    // On success the listener, if any, gets the name before the dialog closes.
                    if (listener != null) {
                        listener.onNameSubmit(name);
                    }
                    dismiss();
                }
                break;
            default:
                break;
        }
    }
    private OnNameSubmitListener listener;
    public void setListener(OnNameSubmitListener listener) {
        this.listener = listener;
    }

    public interface OnNameSubmitListener {
        void onNameSubmit(String name);
    }
}
