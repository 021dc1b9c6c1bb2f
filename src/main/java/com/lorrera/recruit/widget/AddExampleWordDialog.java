/*
 * Shows a centered dialog with one text field, which can be prefilled, where the user enters a
 * phrase of at most 60 characters. Confirming checks the text and passes it to an
 * ExampleWordListener. Cancelling only closes the dialog.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ToastHelper;

/**
 * 添加 常用语
 */
public class AddExampleWordDialog extends BaseDialog implements View.OnClickListener {
    private EditText contentEdit;
    private String contentStr = "";
    private ExampleWordListener listener;

    public AddExampleWordDialog(Context context) {
        super(context,R.style.Alert_Dialog);
    }

    public AddExampleWordDialog(Context context, String content) {
        super(context, R.style.Alert_Dialog);
        // Kept until onCreate, where initView copies it into the field; an empty string leaves the
        // field blank.
        contentStr = content;
    }


    public void setListener(ExampleWordListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat_add_example_word);
        initView();
    }

    private void initView() {
        setupWindowGravity(0.7f, Gravity.CENTER);
        contentEdit = (EditText) findViewById(R.id.et_appealContent);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);


        contentEdit.setText(contentStr);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_sure:
                // Blank input is rejected with a toast and the dialog stays open. The 60 limit
                // below counts Java chars, so 60 Chinese characters pass and 61 fail.
                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    ToastHelper.showToast("添加内容不能为空");
                    return;
                }
                // 最多能添加60字
                if (contentEdit.getText().toString().length() > 60) {
                    ToastHelper.showToast("最多只能输入60字");
                    return;
                }
                // Without a listener the dialog neither reports the text nor closes, so callers
                // must call setListener before the user confirms.
                if (listener != null) {
                    listener.onSelected(contentEdit.getText().toString());
                    dismiss();
                }
                break;

        }
    }


    /**
     * 添加常用语 Dialog
     */
    public interface ExampleWordListener {
        /**
         * Receives the checked text, 1 to 60 characters long, just before the dialog dismisses
         * itself.
         */
        void onSelected(String exampleWord);
    }

}
