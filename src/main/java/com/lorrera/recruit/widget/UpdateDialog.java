/*
 * Full-width dialog that shows an update message with cancel and update buttons. The constructor
 * stores the message and whether cancelling should also close the host activity. onCreate sets up
 * the window and the back-key handling, then bindViews fills in the text and wires both buttons.
 * The update action itself is left to an OnUpdateConfirmListener set through setConfirmListener.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPaths;

public class UpdateDialog extends Dialog {

    private TextView updateText;
    /**
     * 是否点击取消后退出App
     */
    private boolean exitOnCancel = false;
    private String updateMessage;
    private Activity activity;
    private OnUpdateConfirmListener confirmListener;

    public UpdateDialog(Activity activity, boolean exitOnCancel, String updateMessage) {
        super(activity, R.style.Alert_Dialog);
        
        this.updateMessage = updateMessage;
        this.exitOnCancel = exitOnCancel;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_app);

        // 设置窗口填满屏幕横向宽度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Window window = this.getWindow();
        WindowManager.LayoutParams windowAttrs = window.getAttributes();
        // Stretches the window to the full display width and dims the content behind it at 0.5.
        windowAttrs.width = displayMetrics.widthPixels;
        windowAttrs.dimAmount = 0.5f;
        window.setAttributes(windowAttrs);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Taps outside do not close the dialog; the key listener below also consumes the first
        // back press.
        setCanceledOnTouchOutside(false);
        // 屏蔽返回键
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes only the initial back press; repeat events from a held key return false
                // and get the dialog's default handling.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                    return true;
                }

                return false;
            }
        });
        bindViews();
    }
    
    public void setConfirmListener(OnUpdateConfirmListener listener) {
        confirmListener = listener;
    }
    
    public interface OnUpdateConfirmListener {

        /**
         * 有人点击确认按钮
         */
        void onConfirm();
    }

    private void bindViews() {
        updateText = (TextView) findViewById(R.id.tv_update);
        updateText.setText("");
        updateText.setText(updateMessage);

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                // When exitOnCancel is set, loginRequired is cleared and the host activity is
                // finished after the dialog closes.
                if (UpdateDialog.this.exitOnCancel) {
                    AppPaths.loginRequired = false;
                    activity.finish();
                }
            }
        });

        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, the update button does nothing, not even close the dialog,
                // so setConfirmListener should be called before the dialog is shown.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                    dismiss();
                }
            }
        });
    }
}
