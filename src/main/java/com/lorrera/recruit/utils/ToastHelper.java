/*
 * Shows toasts through one shared Toast instance, so each new message replaces the text of the
 * current toast instead of queuing another one. Null or empty text is ignored.
 */
package com.lorrera.recruit.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.lorrera.recruit.app.AppContextHolder;

/**
 * 自定义Toast
 */

public class ToastHelper {
    private static Toast toast;
    private static String lastText = "";

    public static void showToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (null == toast) {
                toast = Toast.makeText(AppContextHolder.getContext(), "", Toast.LENGTH_SHORT);
            }
            toast.setText(text);
            toast.show();
            lastText = "";
        }
    }

    /**
     * @param gravity 显示位置
     */
    public static void showToastWithGravity(String text, int gravity) {
        if (!TextUtils.isEmpty(text)) {
            if (null == toast) {
                toast = Toast.makeText(AppContextHolder.getContext(), null, Toast.LENGTH_LONG);
            }
            // Duration and gravity are set on the shared toast and showToast does not reset them,
            // so a later showToast keeps this long duration and position.
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(gravity, 0, 0);
            toast.setText(text);
            toast.show();
            lastText = "";
        }
    }
}
