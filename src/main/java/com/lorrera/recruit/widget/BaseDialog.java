/*
 * Dialog base whose helpers size the window to the full display width in pixels and dim the
 * content behind it. setupWindow uses a fixed dim level, while setupWindowGravity also takes the
 * dim level and the gravity from the caller.
 */
package com.lorrera.recruit.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected void setupWindow() {
        DisplayMetrics dm = new DisplayMetrics();
        // Width is read from the display of the dialog's own window. It is set in pixels, so it
        // replaces whatever width the theme gives.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = dm.widthPixels;
        params.dimAmount = 0.7f;
        window.setAttributes(params);
        // Without FLAG_DIM_BEHIND the dimAmount of 0.7 set above has no visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Sizes the window the same way as setupWindow, but the caller picks the dim level and where
     * the window sits, for example Gravity.BOTTOM.
     */
    protected void setupWindowGravity(float dimAmount, int gravity) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = dm.widthPixels;
        params.dimAmount = dimAmount;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(gravity);
    }
}
