/*
 * Shows a popup bubble with the given chat text and a close button over an activity. The popup
 * takes no focus and does not react to outside touches. Once the user taps close, it records that
 * and silently ignores later showAtLocation calls, so the same instance is never shown again.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.recruit.R;

/**
 * 主动沟通引导气泡
 */
public class ActiveChatPopup extends PopupWindow {
    /**
     * Set only by the close button and never cleared, so it stays true for the rest of this
     * instance's life.
     */
    private boolean closedByUser = false;
    private Activity activity;

    public ActiveChatPopup(final Activity activity, String chatText) {
        this.activity = activity;

        LayoutInflater inflater = LayoutInflater.from(activity);
        final View view = inflater.inflate(R.layout.popup_resume_detail_active_chat, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Without focus, the popup leaves key and input focus with the activity beneath it.
        setFocusable(false);
        setOutsideTouchable(false);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ColorDrawable drawable = new ColorDrawable(activity.getResources().getColor(R.color.color_00000000));
        setBackgroundDrawable(drawable);
        //设置弹窗的出现动画
        setAnimationStyle(R.style.Alert_Dialog);

        TextView tv_chat = (TextView) view.findViewById(R.id.tv_chat);
        tv_chat.setText(chatText);

        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before dismiss so that a caller re-showing the bubble later is
                // blocked in showAtLocation.
                closedByUser = true;
                dismiss();
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if(closedByUser)
            return;
        super.showAtLocation(parent, gravity, x, y);
    }
}
