/*
 * EditText that reports two events to optional listeners: its laid-out height after each layout
 * pass, and the back key's press before the input method gets it, so that a listener can consume
 * it.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 自定义EditText 实现软键盘的监听功能
 *
 */
public class InputEditText extends EditText {

    public InputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private InputEditTextListener inputEditTextListener = null;

    public interface InputEditTextListener {
        void onHeightChanged(int value);
    }

    public void setInputEditTextListener(InputEditTextListener inputEditTextListener) {
        this.inputEditTextListener = inputEditTextListener;
    }

    /**
     * Edittext高度发生改变时回调的View的onLayout函数，所以通过监听Eiittext的onLayout函数来实现键盘的监听
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass, not only when the size changed, so the listener may receive
        // the same height again.
        if (inputEditTextListener != null) {
            inputEditTextListener.onHeightChanged(bottom - top);
        }
    }

    /* 处理后退键 */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the back key's ACTION_DOWN is offered to the listener. If it returns true, the
        // event is consumed here and goes no further to the input method or the default handling;
        // otherwise it is passed on as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (onBackPressedListener != null && onBackPressedListener.onBackPressed()) {
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /* 后退键监听器 */

    public interface OnBackPressedListener {
        /**
         * Return true to consume the back press.
         */
        boolean onBackPressed();
    }

    private OnBackPressedListener onBackPressedListener;

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }
}
