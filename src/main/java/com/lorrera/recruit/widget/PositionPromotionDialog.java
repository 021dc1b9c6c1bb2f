/*
 * A dialog with three promotion actions, each forwarded to a listener method. onCreate sets the
 * layout, then bindViews runs BaseDialog's setupWindow and wires the clicks. Any click handled by
 * onClick dismisses the dialog, with or without a listener, and a tap on the root area dismisses
 * it without any callback.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lorrera.recruit.R;

/**
 * 职位推广弹出类
 */

public class PositionPromotionDialog extends BaseDialog implements View.OnClickListener {
    private OnPromotionActionListener listener;
    private Activity activity;

    public PositionPromotionDialog(Activity activity) {
        super(activity, R.style.Alert_Dialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_position_promotion);
        bindViews();
    }

    private void bindViews() {
        // Called from onCreate after setContentView, before the click listeners are attached.
        setupWindow();

        findViewById(R.id.ll_promotion).setOnClickListener(this);

        findViewById(R.id.ll_positionTop).setOnClickListener(this);
        findViewById(R.id.ll_positionEngage).setOnClickListener(this);

        // A tap on the root layout outside the action rows closes the dialog and notifies no one.
        findViewById(R.id.rl_dialogRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setListener(OnPromotionActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_promotion:
                if (listener != null) listener.onPromotionClick();
                break;
            case R.id.ll_positionTop:
                if (listener != null) listener.onTopClick();
                break;
            case R.id.ll_positionEngage:
                if (listener != null) listener.onEngageClick();
                break;
            default:
        }
        // Dismissal comes after the switch, so it also happens when no listener is set.
        dismiss();
    }

    public interface OnPromotionActionListener {
        void onPromotionClick();

        void onTopClick();

        void onEngageClick();
    }
}
