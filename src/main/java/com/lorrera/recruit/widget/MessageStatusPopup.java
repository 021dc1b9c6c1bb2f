/*
 * A full-screen popup for picking message statuses that keeps two selections: a pending one
 * changed by taps and a confirmed one that only OK writes. showBelow sizes the popup on SDK 24+,
 * then restoreSelection copies the confirmed selection into the pending one and redraws the check
 * icons before the popup shows. Each status tap goes through toggleStatus, which keeps "all" (key
 * -1) exclusive of every other status code. OK copies pending into confirmed and passes the keys
 * to the listener. Cancel or a tap on the dimmed backdrop only dismisses, so the next showBelow
 * brings back the last confirmed choice.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageStatusPopup extends PopupWindow implements View.OnClickListener {
    private TextView sendStatusView, greetStatusView, invitedStatusView, agreeStatusView, offerStatusView,
            refuseStatusView, allStatusView;
    /**
     * Maps status code to the row that shows it, with -1 standing for "all"; only the OK branch of
     * onClick changes it, and it is what showBelow restores from.
     */
    private SparseArray<TextView> confirmedStatuses = new SparseArray<>();
    /**
     * Working copy that toggleStatus edits while the popup is open; restoreSelection rebuilds it
     * from confirmedStatuses on every showBelow, so unconfirmed taps never carry over.
     */
    private SparseArray<TextView> pendingStatuses = new SparseArray<>();

    private Activity activity;

    public interface OnSelectStatusListener {
        void onSelectStatus(List<Integer> status);
    }

    private OnSelectStatusListener listener;

    public MessageStatusPopup(Activity context) {
        this.activity = context;
        // Inflated with no parent; the popup's size comes from the setWidth and setHeight calls,
        // and on SDK 24+ showBelow replaces the height.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_message_select_status, null, false);
        setContentView(contentView);
        setAnimationStyle(R.style.Alert_Dialog);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout pop = (LinearLayout) contentView.findViewById(R.id.ll_messageSelectStatus);
        // Alpha 110 out of 255 makes the backdrop semi-transparent; the backdrop also receives
        // clicks, and onClick treats those like cancel.
        pop.getBackground().setAlpha(110);
        pop.setOnClickListener(this);

        allStatusView = (TextView) contentView.findViewById(R.id.tv_statusAll);
        allStatusView.setOnClickListener(this);
        sendStatusView = (TextView) contentView.findViewById(R.id.tv_statusISend);
        sendStatusView.setOnClickListener(this);
        greetStatusView = (TextView) contentView.findViewById(R.id.tv_statusGreet);
        greetStatusView.setOnClickListener(this);
        invitedStatusView = (TextView) contentView.findViewById(R.id.tv_statusInvited);
        invitedStatusView.setOnClickListener(this);
        agreeStatusView = (TextView) contentView.findViewById(R.id.tv_statusAgree);
        agreeStatusView.setOnClickListener(this);
        offerStatusView = (TextView) contentView.findViewById(R.id.tv_statusOffer);
        offerStatusView.setOnClickListener(this);
        refuseStatusView = (TextView) contentView.findViewById(R.id.tv_statusRefuse);
        refuseStatusView.setOnClickListener(this);

        // Cancel and OK share the same onClick as the status rows and the backdrop.
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    /**
     * 列表状态复原，打开弹出时显示已选择的
     */
    private void restoreSelection(SparseArray<TextView> selectedStatuses) {
        //全部
        allStatusView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        //我的发送
        sendStatusView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        //打招呼
        greetStatusView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        //已邀请
        invitedStatusView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        //已同意
        agreeStatusView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        //已offer
        offerStatusView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        //已拒绝
        refuseStatusView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

        // All seven icons are cleared first, so rows not in selectedStatuses appear unchecked.
        // Because it is called only with confirmedStatuses, pending becomes a separate copy;
        // passing pendingStatuses itself would empty it before the loop.
        pendingStatuses.clear();
        TextView view;
        for (int i = 0; i < selectedStatuses.size(); i++) {
            view = selectedStatuses.valueAt(i);
            pendingStatuses.put(selectedStatuses.keyAt(i), view);
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.search_choose_icon, 0);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Discards pending edits without notifying anyone; confirmedStatuses stays as it was.
        if (viewId == R.id.ll_messageSelectStatus || viewId == R.id.btn_cancel) {
            dismiss();
            return;
        }

        if (viewId == R.id.btn_ok) {
            //把待确认的状态和展示视图存入已确认列表
            confirmedStatuses.clear();
            // SparseArray keeps its keys sorted, so the list is ascending: choosing offer (5) and
            // then invited (3) gives [3, 5], "all" alone gives [-1], and nothing pending gives an
            // empty list and an empty confirmed set. The listener is called on every OK, even when
            // nothing changed.
            List<Integer> stateList = new ArrayList<>();
            for (int i = 0; i < pendingStatuses.size(); i++) {
                stateList.add(pendingStatuses.keyAt(i));
                confirmedStatuses.put(pendingStatuses.keyAt(i), pendingStatuses.valueAt(i));
            }

            // 筛选条件变化，通知更新
            if (listener != null) {
                listener.onSelectStatus(stateList);
            }

            dismiss();
            return;
        }

        //'全部'与其他状态互斥
        switch (viewId) {
            // The codes passed here are the values the listener receives: -1 all, 7 sent, 8 greet,
            // 3 invited, 4 agree, 5 offer, 6 refuse.
            case R.id.tv_statusAll:
                toggleStatus((TextView) v, -1);
                break;
            case R.id.tv_statusISend:
                toggleStatus((TextView) v, 7);
                break;
            case R.id.tv_statusGreet:
                toggleStatus((TextView) v, 8);
                break;
            case R.id.tv_statusInvited:
                toggleStatus((TextView) v, 3);
                break;
            case R.id.tv_statusAgree:
                toggleStatus((TextView) v, 4);
                break;
            case R.id.tv_statusOffer:
                toggleStatus((TextView) v, 5);
                break;
            case R.id.tv_statusRefuse:
                toggleStatus((TextView) v, 6);
                break;
            default:
                break;
        }
    }

    /**
     * 状态点击包括<br>
     * 1. 选中不存在于待确认列表中的状态，添加并选中，展示状态补圈<br>
     * 2. 取消选中已选中的状态，移出待确认列表，并隐藏展示状态补圈<br>
     * 3. 首次选中'全部'，清空待确认的列表，放入'全部'，并选中，清空其他状态补圈，展示'全部'状态补圈<br>
     * 4. 选择其它状态时，如果'全部'已选中，移除选中'全部'<br>
     *
     * @param textView     状态对应控件
     * @param stateConstan 状态常量
     */
    private void toggleStatus(TextView textView, int stateConstan) {
        // Selecting "all" first strips the icon from every pending row, then leaves -1 as the only
        // entry; tapping "all" again removes it and leaves pending empty.
        if (stateConstan == -1) {
            if (pendingStatuses.get(-1) == null) {
                for (int i = 0; i < pendingStatuses.size(); i++) {
                    pendingStatuses.valueAt(i).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }
                pendingStatuses.clear();
                pendingStatuses.put(-1, textView);
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.search_choose_icon, 0);
                return;
            }

            pendingStatuses.remove(-1);
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            return;

        }

        // Selecting any other status also drops "all" if it is pending; for example, pending {-1}
        // followed by a tap on greet gives {8}. A tap on a selected status only removes it, and
        // removing the last one leaves pending empty.
        if (pendingStatuses.get(stateConstan) == null) {
            pendingStatuses.put(stateConstan, textView);
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.search_choose_icon, 0);
            TextView allCheckedView = pendingStatuses.get(-1);
            if (allCheckedView != null) {
                pendingStatuses.remove(-1);
                allCheckedView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
            return;
        }

        pendingStatuses.remove(stateConstan);
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * 获取PopupWindow距离View的高度
     *
     * @param view 传入该View的下方展示
     */
    public void showBelow(View view) {
        // Height is the display height minus the anchor's bottom, plus the status bar height when
        // the visible frame's bottom differs from the display height, minus 10. For example, 1920
        // - 400 + 0 - 10 = 1510 px. Below SDK 24 the MATCH_PARENT height set in the constructor
        // stays.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect r = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            //获取可见区域的底部
            int screenHeight = r.bottom;
            int statusBarHeight = AppUtils.getStatusBarHeight(activity);

            //可见区域与屏幕高度不一致时视为有虚拟导航键
            boolean hasNavigationBar = screenHeight != AppUtils.getDisplayMetrics(activity).heightPixels;
            Rect outRect1 = new Rect();
            view.getGlobalVisibleRect(outRect1);
            int heightDifference = view.getResources().getDisplayMetrics().heightPixels
                    - outRect1.bottom + (hasNavigationBar ? statusBarHeight : 0);
            setHeight(heightDifference - 10);
        }

        //恢复已确认的选择状态
        restoreSelection(confirmedStatuses);
        // The restore has to run before showing, so the rows already show the confirmed choice
        // when the popup appears.
        super.showAsDropDown(view);
    }

    /**
     * A null listener is allowed; OK then only commits the selection and dismisses.
     */
    public void setOnSelectStatusListener(OnSelectStatusListener listener) {
        this.listener = listener;
    }
}
