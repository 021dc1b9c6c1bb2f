package com.lorrera.recruit.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;

/**
 * 通用条件选择弹窗基类。
 * <p>
 * 子类通过 {@link #getLayoutId()} 指定布局，通过 {@link #initViews(Context, View)} 绑定视图，
 * 通过 {@link #bindData(Object)} 接收初始数据，通过 {@link #collectData(Object)} 收集条件数据。
 * <p>
 * 弹窗内置「重置」与「确定」按钮：重置调用 {@link #clearData(Object)}，
 * 确定调用 {@link #collectData(Object)} 并通过 {@link OnConfirmListener} 返回。
 *
 * @param <T> 条件数据类型
 */
public abstract class ConditionPopup<T> extends PopupWindow implements View.OnClickListener {

    protected Activity activity;
    protected T data;

    private OnConfirmListener<T> listener;

    public ConditionPopup(Activity activity, T data) {
        this.activity = activity;
        this.data = data;
        initPopup();
    }

    /**
     * 初始化 PopupWindow。
     */
    private void initPopup() {
        View contentView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        setContentView(contentView);
        // Not focusable and not closed by outside touches, so the popup stays open until confirm
        // or an explicit dismiss.
        setOutsideTouchable(false);
        setFocusable(false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        Button btnClear = contentView.findViewById(R.id.btn_clear);
        // Both buttons are optional in the layout.
        if (btnClear != null) btnClear.setOnClickListener(this);
        Button btnOk = contentView.findViewById(R.id.btn_ok);
        if (btnOk != null) btnOk.setOnClickListener(this);

        // 延后到内容视图的消息队列中再初始化控件并绑定数据
        contentView.post(() -> {
            // This runs after the constructor returns. Called directly from the constructor, it
            // would run before subclass field initializers, which would then overwrite whatever
            // initViews and bindData had set.
            initViews(activity, contentView);
            if (data != null) {
                bindData(data);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_clear) {
            // Reset does not close the popup. Only confirm does, after the listener has received
            // the collected data.
            clearData(data);
        } else if (id == R.id.btn_ok) {
            // data becomes the returned object, and later reset and confirm calls receive it.
            data = collectData(data);
            if (listener != null) {
                listener.onConfirmCondition(this, data);
            }
            dismiss();
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Below API 24 the popup keeps its WRAP_CONTENT height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 适配 Android 7.0 及以上，手动计算弹窗高度
            Rect visibleRect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
            // 获取可视区域底边值
            int visibleFrameBottom = visibleRect.bottom;
            // 手机屏幕高度
            int screenHeight = AppUtils.getScreenHeight(activity);
            // 物理屏幕高度
            int physicsScreenHeight = AppUtils.getDisplayMetrics(activity).heightPixels;
            // 可视区域底边与屏幕高度不同时视为有导航栏
            boolean isNavigationBarExist = visibleFrameBottom != physicsScreenHeight;
            // anchor 相对于 根视图区域底边值
            Rect anchorLoc = new Rect();
            anchor.getGlobalVisibleRect(anchorLoc);
            int anchorBottom = anchorLoc.bottom;
            // The height runs from the anchor's bottom to the bottom of the display: a 2000 px
            // display with the anchor bottom at 300 gives 1700 px. When the visible frame bottom
            // differs from the physical height, the difference between AppUtils.getScreenHeight and
            // the physical height is added as well.
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - anchorBottom + (!isNavigationBarExist ? 0 : screenHeight - physicsScreenHeight));
        }
        super.showAsDropDown(anchor);
    }

    public void setConfirmListener(OnConfirmListener<T> listener) {
        this.listener = listener;
    }

    /**
     * 返回弹窗布局资源 ID。
     */
    protected abstract int getLayoutId();

    /**
     * 初始化内容视图中的控件。
     *
     * @param context     上下文
     * @param contentView 弹窗内容根视图
     */
    protected abstract void initViews(Context context, View contentView);

    /**
     * 绑定初始条件数据。
     *
     * @param data 条件数据
     */
    protected abstract void bindData(T data);

    /**
     * 收集当前条件数据。
     *
     * @param data 原条件数据对象，可在此基础上填充后返回
     * @return 收集后的条件数据
     */
    protected abstract T collectData(T data);

    /**
     * 重置条件数据。
     *
     * @param data 当前条件数据对象
     */
    protected abstract void clearData(T data);

    /**
     * 弹窗确认条件回调。
     *
     * @param <T> 条件数据类型
     */
    public interface OnConfirmListener<T> {
        void onConfirmCondition(ConditionPopup<T> popup, T data);
    }
}
