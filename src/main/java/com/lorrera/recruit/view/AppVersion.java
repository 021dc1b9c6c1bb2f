package com.lorrera.recruit.view;

import android.app.Activity;
import android.os.Bundle;

import com.lorrera.recruit.R;
import com.lorrera.recruit.widget.BaseDialog;

/**
 * 首次启动的服务协议和隐私政策确认框
 * <p>
 * Back and outside taps do nothing; only 不同意 or 同意 answer, through the choice listener, and
 * the caller decides what happens to the dialog.
 */
public class AppVersion extends BaseDialog {

    private OnChoiceListener choiceListener;

    public interface OnChoiceListener {
        void onChoice(boolean agreed);
    }

    public AppVersion(Activity activity) {
        super(activity, R.style.Alert_Dialog);
    }

    public void setOnChoiceListener(OnChoiceListener listener) {
        this.choiceListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy_consent);
        setupWindow();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.tv_disagree).setOnClickListener(v -> choose(false));
        findViewById(R.id.tv_agree).setOnClickListener(v -> choose(true));
    }

    private void choose(boolean agreed) {
        if (choiceListener != null) {
            choiceListener.onChoice(agreed);
        }
    }
}
