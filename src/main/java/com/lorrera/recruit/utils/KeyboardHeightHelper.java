/*
 * Coordinates the soft keyboard with a panel that takes its place below an input box, so that only
 * one of them shows and the panel matches the keyboard's height. Whether the keyboard is up is
 * judged by how far the root view's visible bottom has risen above baseBottom, which
 * updateVisibleRect must set. switchState takes an action from 1 to 5, updates three text states
 * and shows or hides the keyboard and panel. When the keyboard must close first, pendingPanelShow
 * leaves showing the panel to the pre-draw callback. That callback also measures the real keyboard
 * height and saves it in AppPrefs. It hides the panel when both are up, and reports state 5 once
 * both have closed.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lorrera.recruit.view.MainActivity;

/**
 * 软键盘高度获取工具类。
 */
public class KeyboardHeightHelper {
    private String tag;
    private Activity activity;
    /**
     * 三级功能区的状态，默认状态分别为 "1"、"2"、"3"
     */
    public String level1State = "1";
    public String level2State = "2";
    public String level3State = "3";
    /**
     * Static and shared by every instance, computed when the class loads. Integer division gives,
     * for example, 1920 / 5 * 2 = 768. applyPanelHeight replaces it with a saved height.
     */
    public static int defaultPanelHeight = AppUtils.getScreenHeight(MainActivity.instance) / 5 * 2;
    private boolean keyboardCheckEnabled = false;

    /**
     * Visible bottom with the keyboard closed. While it is 0, getHeightDiff is zero or negative,
     * so the keyboard always reads as hidden.
     */
    private int baseBottom;
    /**
     * 0 means no height has been saved yet.
     */
    private int savedHeight = 0;
    private boolean wasVisible = false;
    private StateChangeListener listener;

    /**
     * Pixel threshold: a height difference of 180 or less is not counted as a keyboard.
     */
    private final int minHeight = 180;

    // 已请求收起键盘，待键盘收起后再显示面板
    private boolean pendingPanelShow;

    private EditText inputView;
    private RelativeLayout panelView;
    private RelativeLayout rootView;

    public interface StateChangeListener {
        /**
         * 软键盘状态改变回调。
         *
         * @param state 软键盘、面板、语音三种功能状态。注意三种状态会同时改变
         */
        void onStateChanged(String level1State, String level2State, String level3State, int state);
    }

    public KeyboardHeightHelper(Activity activity, RelativeLayout panelView, EditText inputView, RelativeLayout rootView) {
        tag = KeyboardHeightHelper.class.getSimpleName();
        this.activity = activity;
        this.savedHeight = AppPrefs.getSoftKeyboardHeight();
        this.panelView = panelView;
        this.inputView = inputView;
        this.rootView = rootView;
        setup();
    }

    /**
     * view初始化完成后调用。
     */
    private void setup() {
        applyPanelHeight();
        registerLayoutListener();
    }

    private Rect visibleRect = new Rect();

    public void updateVisibleRect(boolean focus, Rect visibleRect) {
        // Only the first call with focus, made while baseBottom is unset, stores anything. The
        // caller's Rect becomes the buffer that getVisibleBottom writes into afterwards.
        if (focus && baseBottom <= 0) {
            this.visibleRect = visibleRect;
            baseBottom = visibleRect.bottom;
        }
    }

    /**
     * 获取软键盘高度
     */
    private int getHeightDiff() {
        // For example, a baseBottom of 1920 and a visible bottom of 1100 give 820, which is above
        // 180.
        return baseBottom - getVisibleBottom();
    }

    private int getVisibleBottom() {
        rootView.getGlobalVisibleRect(visibleRect);
        return visibleRect.bottom;
    }

    /**
     * 应用面板高度。
     */
    private void applyPanelHeight() {
        ViewGroup.LayoutParams params = panelView.getLayoutParams();
        // With no saved height the default is used. Otherwise the saved height also becomes the
        // default for later instances.
        if (savedHeight == 0) {
            savedHeight = defaultPanelHeight;
        } else {
            defaultPanelHeight = savedHeight;
        }
        params.height = savedHeight;
        panelView.setLayoutParams(params);
    }

    /**
     * 初始化面板键盘监听
     */
    private void registerLayoutListener() {
        final KeyboardHeightHelper self = this;
        inputView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                return self.onPreDraw();
            }
        });
    }

    /**
     * 视图绘制之前回调。
     */
    private boolean onPreDraw() {
        // Returning false cancels this draw pass while the keyboard is closing, and the panel is
        // shown once the keyboard reads as hidden.
        if (pendingPanelShow) {
            if (isKeyboardShown()) {
                ViewGroup.LayoutParams params = panelView.getLayoutParams();
                int realHeight = getHeightDiff();
                // Only a plausible height that differs from the current one is applied and saved,
                // so the next applyPanelHeight starts from it.
                if (realHeight > minHeight && realHeight != params.height) {
                    params.height = realHeight;
                    panelView.setLayoutParams(params);
                    AppPrefs.setSoftKeyboardHeight(params.height);
                }
            } else {
                showPanel();
                pendingPanelShow = false;
            }
            return false;
        } else if (isPanelShown() && isKeyboardShown()) {
            hidePanel();
            return false;
        } else {
            boolean panelShown = isPanelShown();
            boolean keyboardShown = isKeyboardShown();
            // 表示如果键盘和面板之中有一个显隐一次过后，则将改变参数，下面会进行处理
            if (panelShown || keyboardShown) {
                wasVisible = true;
            }
            // 判断如果是先显示后来隐藏，则需要执行事件，同时恢复默认状态
            if (wasVisible && !panelShown && !keyboardShown && listener != null) {
                wasVisible = false;
                level1State = "1";
                level2State = "2";
                level3State = "3";
                listener.onStateChanged(level1State, level2State, level3State, 5);
            }
        }
        return true;
    }

    /**
     * 参数显示状态改变
     *
     * @param state 触发的操作类型
     */
    public void switchState(final int state) {
        // Visibility is read before any change, so each case decides on the state at the time of
        // the call.
        boolean panelShown = isPanelShown();
        boolean keyboardShown = isKeyboardShown();
        switch (state) {
            case 1:
                if (TextUtils.equals(level1State, "1-1")) {
                    // The panel is left visible here; onPreDraw hides it once the keyboard is
                    // detected.
                    showKeyboard(inputView);
                    level1State = "1-2";
                } else if (TextUtils.equals(level1State, "1-2")) {
                    if (keyboardShown) {
                        pendingPanelShow = true;
                        hideKeyboard(inputView);
                    } else {
                        showPanel();
                    }
                    level1State = "1-1";
                } else if (TextUtils.equals(level1State, "1")) {
                    if (keyboardShown) {
                        pendingPanelShow = true;
                        hideKeyboard(inputView);
                    } else {
                        showPanel();
                    }
                    level1State = "1-1";
                }
                level3State = "3";
                level2State = "2";
                break;
            case 2:
                if (!keyboardShown) {
                    showKeyboard(inputView);
                }
                level1State = "1-2";
                level3State = "3";
                level2State = "2";
                break;
            case 3:
                if (TextUtils.equals(level2State, "2")) {
                    if (keyboardShown) {
                        pendingPanelShow = true;
                        hideKeyboard(inputView);
                    } else {
                        showPanel();
                    }
                    level2State = "2-1";
                } else if (TextUtils.equals(level2State, "2-1")) {
                    level2State = "2";
                    showKeyboard(inputView);
                }
                level1State = "1-2";
                level3State = "3";
                break;
            case 4:
                if (TextUtils.equals(level3State, "3")) {
                    if (keyboardShown) {
                        pendingPanelShow = true;
                        hideKeyboard(inputView);
                    } else {
                        showPanel();
                    }
                    level1State = "1-2";
                    level3State = "3-1";
                } else if (TextUtils.equals(level3State, "3-1")) {
                    hideKeyboard(inputView);
                    hidePanel();
                    level3State = "3";
                    level1State = "1";
                }
                level2State = "2";
                break;
            case 5:
                hideKeyboard(inputView);
                hidePanel();
                level3State = "3";
                level1State = "1";
                level2State = "2";
                break;
            default:
                break;
        }
        // The listener is told after every call, including unknown actions that change nothing.
        if (listener != null) {
            listener.onStateChanged(level1State, level2State, level3State, state);
        }
    }


    private void showPanel() {
        if (panelView.getVisibility() != View.VISIBLE)
            panelView.setVisibility(View.VISIBLE);
    }

    private void hidePanel() {
        if (panelView.getVisibility() != View.GONE)
            panelView.setVisibility(View.GONE);
    }

    /**
     * 显示输入法键盘
     *
     * @param v 输入框
     */
    public void showKeyboard(View v) {
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }

    /**
     * 隐藏输入法键盘
     *
     * @param v 输入框
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public boolean isPanelShown() {
        return panelView.getVisibility() == View.VISIBLE;
    }

    public boolean isKeyboardShown() {
        // While the panel is visible, the difference must also cover the panel. For example, with
        // a 768 panel, 820 is not above 768 + 180 = 948, so the keyboard reads as hidden.
        return (getHeightDiff() > minHeight && !isPanelShown()) || (getHeightDiff() > panelView.getHeight() + minHeight && isPanelShown());
    }

    /**
     * 设置软键盘状态反馈监听。
     *
     * @param listener 监听器
     */
    public void setListener(StateChangeListener listener) {
        this.listener = listener;
    }
}
