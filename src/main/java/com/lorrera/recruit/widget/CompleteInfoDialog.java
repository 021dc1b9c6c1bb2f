/*
 * Shows a prompt with an image, a message and up to two buttons. All four views are looked up once
 * in the constructor. The setters write straight into them, and each button binding replaces the
 * click handler from before.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.recruit.R;

/**
 * 首页完善资料提示框：图片 + 提示语 + 两个按钮
 * <p>
 * The views exist from construction, so the setters work before or after show(). Either button
 * closes the dialog and then calls its listener, if any.
 */
public class CompleteInfoDialog extends BaseDialog {

    private final ImageView imageView;
    private final TextView messageView;
    private final TextView negativeButton;
    private final TextView positiveButton;

    public interface OnButtonClickListener {
        void onClick(CompleteInfoDialog dialog);
    }

    public CompleteInfoDialog(Context context) {
        super(context, R.style.Alert_Dialog);
        setContentView(R.layout.dialog_complete_info);
        imageView = (ImageView) findViewById(R.id.iv_completeInfo);
        messageView = (TextView) findViewById(R.id.tv_completeInfoMessage);
        negativeButton = (TextView) findViewById(R.id.tv_completeInfoNegative);
        positiveButton = (TextView) findViewById(R.id.tv_completeInfoPositive);
        // Both buttons start with null text and are therefore hidden until a setter gives them
        // text.
        setNegativeButton(null, null);
        setPositiveButton(null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        // A tap outside the window does not close the dialog.
        setCanceledOnTouchOutside(false);
    }

    public void setImage(int drawableRes) {
        imageView.setImageResource(drawableRes);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setNegativeButton(String text, OnButtonClickListener listener) {
        bindButton(negativeButton, text, listener);
    }

    public void setPositiveButton(String text, OnButtonClickListener listener) {
        bindButton(positiveButton, text, listener);
    }

    /**
     * A button without text stays hidden.
     */
    private void bindButton(TextView button, String text, final OnButtonClickListener listener) {
        button.setText(text);
        // Only null hides the button; an empty string still shows an empty, clickable button.
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        // Each call sets a new handler, so only the latest listener passed for a button runs.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener acts on an
                // already closed dialog.
                dismiss();
                if (listener != null) {
                    listener.onClick(CompleteInfoDialog.this);
                }
            }
        });
    }
}
