/*
 * Asks the user to confirm a phone call. On OK it opens the system dialer with the number filled
 * in through ACTION_DIAL, which does not place the call by itself. The window spans the full
 * screen width with the background dimmed, and touching outside does not close it.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lorrera.recruit.R;
import com.lorrera.recruit.view.X5WebViewActivity;

/**
 * 拨打电话对话框
 */
public class CallPhoneDialog extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private Button cancelButton;
    private Button okButton;
    private String phoneNumber = "";
    private CharSequence message = "";

    public CallPhoneDialog(Activity context, String number) {
        super(context, R.style.Alert_Dialog);
        phoneNumber = number;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buy_gou_mai_tui_guang_jin_dialog);
        DisplayMetrics d = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(d);
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        // Full width of the default display in pixels.
        attrs.width = d.widthPixels;// 设置dialog宽度为屏幕的宽度
        attrs.dimAmount = 0.7f; // 设置dialog窗口外边界透明度
        window.setAttributes(attrs);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 设置窗口外半透明
        setCanceledOnTouchOutside(false);
        initView();
        placeholder();
    }


    private void placeholder(){

    }

    private void initView() {
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        okButton = (Button) findViewById(R.id.btn_ok);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                // With an empty number OK does nothing and the dialog stays open.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // A tel: URI; for example, 12345678 becomes tel:12345678.
                    Uri uri = Uri.parse("tel:" + phoneNumber);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    // The intent is started from the static X5WebViewActivity.instance rather than
                    // from mContext, so that instance has to exist when OK is pressed.
                    X5WebViewActivity.instance.startActivity(intent);
                    dismiss();
                }
                break;
        }
    }


}
