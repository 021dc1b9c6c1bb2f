/*
 * Base screen for the app's activities, providing a title bar, a loading/failure overlay, a
 * loading dialog and view-lookup helpers that subclasses call from their own setup. Title and
 * overlay views are looked up lazily on the first setTitleBar or initLoadingLayout call, so the
 * layout holding their ids must be set first. showLoadingState does nothing until
 * initLoadingLayout has bound the overlay. Clicks on the back icon, the right title and the
 * overlay are routed to empty hooks that subclasses override. Lifecycle overrides restart at
 * WelcomeActivity after state restoration, report page start and end to a statistics SDK, and
 * re-register the activity as the permission callback.
 */
package com.lorrera.recruit.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AndroidPermissionManager;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.LoadingDialog;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.List;

@SuppressLint("Registered")
public class BaseActivity extends FragmentActivity implements View.OnClickListener, AndroidPermissionManager.PermissionCallback {

    private RelativeLayout titleLayout, loadingLayout;
    private ImageView backButton, loadingAnimImage, loadingFailImage;
    private View titleBottomLine;
    private TextView titleText, loadingText, rightTitleText;

    private LoadingDialog loadingDialog = null;// 加载对话框

    private InputMethodManager inputMethodManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // 应用被回收，重新进入后需从引导页开始
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化标题栏
     *
     * @param titleStr       标题文字/搜索栏提示语
     * @param rightTitleStr  右侧文字
     * @param isVisible      返回按钮是否可见
     * @param showTitleLine  标题栏下划线是否显示
     * @param titleBackColor 标题栏背景颜色
     */
    public void setTitleBar(String titleStr, String rightTitleStr, final boolean isVisible, boolean showTitleLine,
                            String titleBackColor) {
        try {
            // The views are looked up only on the first call; later calls just update text and
            // visibility.
            if (titleLayout == null) {
                titleLayout = (RelativeLayout) findViewById(R.id.rl_title_bgm);
                backButton = (ImageView) findViewById(R.id.iv_back);
                titleText = (TextView) findViewById(R.id.tv_titleSearchMoreResume);
                rightTitleText = (TextView) findViewById(R.id.tv_title_right);
                titleBottomLine = findViewById(R.id.view_title_bottom_line);

                backButton.setOnClickListener(this);
                rightTitleText.setOnClickListener(this);
            }
            backButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            // A null or empty right text hides the right title, so its click hook cannot fire.
            rightTitleText.setVisibility(TextUtils.isEmpty(rightTitleStr) ? View.GONE : View.VISIBLE);
            titleText.setText(titleStr);
            rightTitleText.setText(rightTitleStr);
            titleBottomLine.setVisibility(showTitleLine ? View.VISIBLE : View.GONE);
            // An empty color keeps the layout's background. An unparsable color throws inside
            // Color.parseColor after the other fields are applied, and the catch below swallows
            // it.
            if (!TextUtils.isEmpty(titleBackColor)) {
                titleLayout.setBackgroundColor(Color.parseColor(titleBackColor));
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 设置右标是否可见
     */
    public void setRightTitleVisible(boolean visible) {
        // Does nothing until setTitleBar has bound the right title view.
        if (rightTitleText != null) {
            rightTitleText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void initLoadingLayout() {
        try {
            if (loadingLayout == null) {
                loadingLayout = (RelativeLayout) findViewSafely(R.id.rl_loading_or_fail);
                loadingAnimImage = (ImageView) findViewSafely(R.id.iv_loading_anima);
                loadingFailImage = (ImageView) findViewSafely(R.id.iv_loading_fail);
                loadingText = (TextView) findViewSafely(R.id.tv_loading_first);

                // The overlay itself is the retry target: tapping it calls onLoadRetryClick.
                loadingLayout.setOnClickListener(this);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackClick();
                break;
            case R.id.tv_title_right:
                onRightTitleClick();
                break;
            case R.id.rl_loading_or_fail:
                onLoadRetryClick();
                break;
        }
    }

    /**
     * 显示加载态（正在加载/加载失败）
     * <p>
     * 提示：正在加载 > 无网络 > 显示服务器返回提示语，传空执行默认提示语
     *
     * @param state       加载状态：1-加载中，2-加载成功，其他-加载失败/无网络
     * @param showLayout  需隐藏显示的布局
     * @param msg         显示(服务器的)提示语
     */
    public void showLoadingState(int state, View showLayout, String msg) {
        try {
            // Without a content view, or before initLoadingLayout has run, the call has no effect.
            if (showLayout != null && loadingLayout != null) {
                // listView与加载态的隐藏显示
                showLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
                loadingLayout.setVisibility(state == 2 ? View.GONE : View.VISIBLE);
                if (state != 1) {// 加载失败/无网络
                    loadingText.setTextColor(Color.parseColor("#999999"));
                    // 显示加载失败/无网络
                    showLoadFailed(msg);
                } else {// 正在加载
                    loadingText.setTextColor(Color.parseColor("#333333"));
                    // Starts and shows the animation and hides the failure image; an empty msg
                    // then falls back to the loading_text resource.
                    onNetworkStateChanged(true);
                    loadingText.setText(TextUtils.isEmpty(msg) ? getResources().getString(R.string
                            .loading_text) : msg);
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 显示加载失败/无网络
     */
    private void showLoadFailed(String msg) {
        try {
            // The text is updated only while the loading layout is visible. A null msg falls
            // through to the default failure text.
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                loadingFailImage.setImageResource(R.mipmap.img_no_information);
                onNetworkStateChanged(false);
                // Network messages are matched first and switch to the no-network image. "NODATA"
                // then gets the no-information text, and any other message is shown as given.
                if (msg != null && (msg.contains("网络不给力呀") || msg.contains("网络不给力，请稍后再试"))) {// 无网络
                    loadingText.setText(getResources().getString(R.string.loading_failed_network_error02));
                    loadingFailImage.setImageResource(R.mipmap.img_no_network);
                } else if ("NODATA".equals(msg)) {
                    loadingText.setText("暂无信息");
                } else {
                    loadingText.setText(TextUtils.isEmpty(msg) ? "对不起没找到你想要的信息" : msg);
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void onNetworkStateChanged(boolean isConnected) {
        // The loading image's drawable must be an AnimationDrawable, or the cast throws; both
        // callers catch that.
        AnimationDrawable anima = (AnimationDrawable) loadingAnimImage.getDrawable();
        if (isConnected) {
            anima.start();
        } else {
            anima.stop();
        }
        loadingAnimImage.setVisibility(isConnected ? View.VISIBLE : View.GONE);
        loadingFailImage.setVisibility(isConnected ? View.GONE : View.VISIBLE);
    }

    /**
     * The dialog is built only once, and the activity argument is used only for that first
     * creation, so a null activity with no dialog yet shows nothing. Later calls reuse the dialog
     * with the new message, and an empty message becomes "加载中...".
     */
    public void showLoadingDialog(Activity activity, String message) {
        if (TextUtils.isEmpty(message)) message = "加载中...";
        if (loadingDialog == null) {
            if (activity != null) {
                loadingDialog = new LoadingDialog(activity, message);
                loadingDialog.show();
            }
        } else {
            loadingDialog.setMessage(message);
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The cast is unchecked, so a view of the wrong type is not caught here. The
     * ClassCastException surfaces instead where the caller assigns the result.
     */
    public <T extends View> T findViewSafely(int viewId) {
        try {
            return (T) findViewById(viewId);
        } catch (Exception e) {
            return null;
        }
    }

    public <T extends View> T findAndBindClick(int viewId, boolean bindClick) {
        try {
            View view = findViewSafely(viewId);
            // Binding routes the view's clicks to onClick, so a subclass must override onClick to
            // handle any ids beyond the three handled here.
            if (bindClick && view != null) {
                view.setOnClickListener(this);
            }
            return (T) view;
        } catch (Exception e) {
            return null;
        }
    }

    public void showConfirmDialog(String message) {
        // Shows a single 确定 button and keeps the dialog open on outside touches.
        CommonDialog dialog = new CommonDialog(this, message, 1);
        dialog.setButtonTexts("确定", "");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * These three hooks are called from onClick and are empty here, so subclasses override only
     * the ones they need.
     */
    public void onRightTitleClick() {

    }

    public void onBackClick() {
    }

    public void onLoadRetryClick() {
    }

    public void hideKeyboard() {
        if (inputMethodManager != null) {
            // Uses the decor view's window token, so the keyboard is hidden whichever view in the
            // window holds focus.
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from staying attached to a destroyed activity.
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with recordPageEnd in onPause so that each visible stretch of the screen is
        // reported; the page name is passed empty.
        MiStatInterface.recordPageStart(this, "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Re-registered on every resume, so the permission manager is pointed back at this
        // activity each time it returns to the front.
        AndroidPermissionManager.getInstance().setPermissionCallback(this);
    }

    /**
     * Screens that request permissions override this; the others ignore the result.
     */
    @Override
    public void checkPermissionCallBack(Activity activity, List<String> permissions, boolean isAllow) {
    }
}
