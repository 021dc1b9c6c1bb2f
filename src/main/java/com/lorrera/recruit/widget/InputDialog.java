/*
 * Asks for one line of text under a caller-given title and passes the text to a listener when
 * submit is tapped. onCreate inflates the layout and binds the views. Submit dismisses first and
 * then calls the listener, while cancel only dismisses.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrera.recruit.R;

public class InputDialog extends BaseDialog {
    private String title;
    private TextView titleView;
    private EditText inputEdit;

    public InputDialog(Context context, String title) {
        super(context);
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input);
        setupWindow();
        // A tap outside dismisses without calling the listener.
        setCanceledOnTouchOutside(true);

        inputEdit = (EditText) findViewById(R.id.et_inputText);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(title);

        findViewById(R.id.tv_submit).setOnClickListener(v -> onSubmitClick(v));
        findViewById(R.id.tv_cancel).setOnClickListener(v -> onCancelClick(v));
    }

    private void onSubmitClick(View v) {
        dismiss();
        if (listener != null) {
            listener.OnInputSubmit(inputEdit.getText().toString());
        }
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * inputEdit is bound in onCreate, so call this only after show() has created the dialog.
     */
    public void setInputText(String text) {
        inputEdit.setText(text);
    }

    private OnInputSubmitListener listener;

    public void setListener(OnInputSubmitListener listener) {
        this.listener = listener;
    }

    public interface OnInputSubmitListener {
        void OnInputSubmit(String input);
    }
}
