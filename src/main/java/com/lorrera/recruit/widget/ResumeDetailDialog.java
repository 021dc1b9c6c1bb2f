/*
 * Action sheet for one resume. Which status areas it shows depends on the bottom_id entries in a
 * JSON array. Labels for collect and report come from flags given at construction. Each tapped
 * action reports to an optional ActionListener and usually closes the sheet. Setting waiting or
 * deleting first asks for confirmation in a CommonDialog. When a block message is set, invite,
 * waiting, report, share and audition-result show that message as a toast and leave the sheet
 * open. Mark, delete and collect are never blocked.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ToastHelper;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简历详情操作对话框
 * <p>
 * 主要功能：
 * 1. 提供简历状态管理入口（待定/已约面/面试结果/废弃）
 * 2. 支持邀面试、备注、举报、分享等扩展操作
 * 3. 动态控制界面元素显示
 * 4. 处理用户交互事件并通知主界面
 */
@SuppressWarnings("all")
public class ResumeDetailDialog extends Dialog implements View.OnClickListener {

    // ======================== 核心成员 ========================
    private Activity activity;                   // 宿主Activity
    /**
     * When null, actions still close the sheet but nobody is told.
     */
    private ActionListener actionListener;       // 操作事件监听器
    /**
     * Each entry's bottom_id picks an area to show; see updateButtons.
     */
    private JSONArray resumeList = null;          // 数据存储结构

    // ======================== 操作布局 ========================
    private LinearLayout waitLayout;             // 待定操作区
    private LinearLayout hasInviteLayout;        // 已邀面试操作区
    private LinearLayout deleteLayout;           // 废弃简历操作区
    private LinearLayout markLayout;             // 备注操作区
    private LinearLayout shareLayout;            // 分享操作区
    private LinearLayout auditionResultLayout;   // 面试状态操作区

    // ======================== 状态标识 ========================
    private boolean isCollected;                // 简历收藏状态（@影响按钮显示）
    private boolean isReported;                  // 简历举报状态（@影响按钮显示）
    /**
     * Set through setBlockMessage; checkBlocked reads it to block some actions.
     */
    private String betweenChat;   // 不为空时拦截部分操作并提示该消息


    /**
     * 构造函数
     *
     * @param activity    宿主Activity
     * @param resumeList  简历状态数据
     * @param isCollected 初始收藏状态
     * @param isReported  初始举报状态
     */
    public ResumeDetailDialog(Activity activity, JSONArray resumeList,
                              boolean isCollected, boolean isReported) {
        super(activity, R.style.Alert_Dialog);
        this.activity = activity;
        this.resumeList = resumeList;
        this.isCollected = isCollected;
        this.isReported = isReported;
    }

    // ======================== 公共方法 ========================

    public void setBlockMessage(String betweenChat) {
        if (TextUtils.isEmpty(betweenChat)) {
            return;
        }
        this.betweenChat = betweenChat;
    }

    // ======================= 初始化配置 ========================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_resume_detail);
        setupWindowParams();  // 调整窗口参数
        // initView must run first, since updateButtons changes the layouts it finds.
        initView();
        updateButtons();
    }

    /**
     * 初始化窗口参数
     */
    private void setupWindowParams() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = getWindow().getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(dm);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = dm.widthPixels;
        lp.dimAmount = 0.7f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(false);
        // This changes the host activity's outside-touch setting as well as the dialog's.
        activity.setFinishOnTouchOutside(false);
    }

    /**
     * 初始化视图组件
     */
    private void initView() {

        waitLayout = findViewById(R.id.ll_resumeWait);
        hasInviteLayout = findViewById(R.id.ll_resumeHasInvite);
        auditionResultLayout = findViewById(R.id.ll_resumeSetAuditionResult);
        deleteLayout = findViewById(R.id.ll_resumeDelete);
        markLayout = findViewById(R.id.ll_resumeMark);
        shareLayout = findViewById(R.id.ll_resumeShare);

        TextView report = findViewById(R.id.tv_resumeReport);
        TextView collection = findViewById(R.id.tv_resumeCollection);
        // Labels are fixed when the dialog is created; later changes to the flags are not shown.
        collection.setText(isCollected ? "取消收藏" : "收藏");
        report.setText(isReported ? "已举报" : "举报");

        findViewById(R.id.tv_resumeWait).setOnClickListener(this);
        findViewById(R.id.tv_resumeHasInvite).setOnClickListener(this);
        findViewById(R.id.tv_resumeSetAuditionResult).setOnClickListener(this);
        findViewById(R.id.tv_resumeDelete).setOnClickListener(this);
        findViewById(R.id.tv_resumeMark).setOnClickListener(this);
        findViewById(R.id.rl_dialogRoot).setOnClickListener(this);
        findViewById(R.id.tv_resumeShare).setOnClickListener(this);
        findViewById(R.id.tv_resumeReport).setOnClickListener(this);
        findViewById(R.id.tv_resumeCollection).setOnClickListener(this);
        findViewById(R.id.tv_resumeReport).setOnClickListener(this);
    }

    // ======================== 核心逻辑 ========================

    /**
     * 根据简历状态更新按钮可见性
     *
     * @note 状态映射规则：
     * ┌─────────┬──────────────────────┐
     * │ 状态码   │ 显示控件               │
     * ├─────────┼──────────────────────┤
     * │ 1       │ waitLayout           │
     * │ 3       │ hasInviteLayout      │
     * │ 4       │ auditionResultLayout │
     * │ 5       │ deleteLayout         │
     * │ 6       │ markLayout           │
     * └─────────┴──────────────────────┘
     */
    private void updateButtons() {

        // All areas are hidden first, so only codes found in resumeList are shown. shareLayout is
        // hidden here and no bottom_id shows it again.
        waitLayout.setVisibility(View.GONE);
        hasInviteLayout.setVisibility(View.GONE);
        auditionResultLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        markLayout.setVisibility(View.GONE);
        shareLayout.setVisibility(View.GONE);

        if (resumeList != null && resumeList.length() > 0) {
            // Several entries can each show an area; for example bottom_ids 1 and 5 show both the
            // wait and delete areas. optInt gives 0 for a missing bottom_id, and codes outside 1,
            // 3 to 6 show nothing.
            for (int i = 0; i < resumeList.length(); i++) {
                JSONObject object = resumeList.optJSONObject(i);
                if (object.optInt("bottom_id") == 1) {
                    waitLayout.setVisibility(View.VISIBLE);
                } else if (object.optInt("bottom_id") == 2) {
                    // 状态码 2 不显示任何操作区
                } else if (object.optInt("bottom_id") == 3) {
                    hasInviteLayout.setVisibility(View.VISIBLE);
                } else if (object.optInt("bottom_id") == 4) {
                    auditionResultLayout.setVisibility(View.VISIBLE);
                } else if (object.optInt("bottom_id") == 5) {
                    deleteLayout.setVisibility(View.VISIBLE);
                } else if (object.optInt("bottom_id") == 6) {
                    markLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 点击事件处理中心
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_dialogRoot:      // 关闭对话框
                dismiss();
                break;

            case R.id.tv_resumeMark:      // 备注跟进
                if (actionListener != null) {
                    // The stat event is recorded only when a listener is set, but the sheet closes
                    // either way.
                    MiStatInterface.recordCountEvent("简历详情-备注", "resume_detail_mark");
                    actionListener.onMark();
                }
                dismiss();
                break;

            case R.id.tv_resumeHasInvite: // 发起面试流程
                // When blocked, the method returns before dismiss, so the sheet stays open behind
                // the toast.
                if (checkBlocked()) {
                    return;
                }
                if (actionListener != null) {
                    actionListener.onInvite();
                }
                dismiss();
                break;

            case R.id.tv_resumeWait:      // 简历状态重置
                if (checkBlocked()) {
                    return;
                }
                // The sheet stays open while the confirmation shows. Only confirming sends status
                // 1 and closes it; cancelling leaves it open.
                final CommonDialog dialog1 = new CommonDialog(activity, "确定将该简历设置为待定吗？", 2);
                dialog1.setButtonTexts("确定", "取消");
                dialog1.show();
                // Set just after show, before the user can tap either button.
                dialog1.setListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onConfirm() {
                        if (actionListener != null) {
                            actionListener.onChangeStatus(1);
                        }
                        dismiss();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;

            case R.id.tv_resumeDelete:    // 废弃简历操作
                // Deleting is not blocked by the message; confirming sends status 5 and closes the
                // sheet.
                final CommonDialog dialog2 = new CommonDialog(activity, "您确定要删除该简历吗？", 2);
                dialog2.setButtonTexts("确定", "取消");
                dialog2.show();
                dialog2.setListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onConfirm() {
                        if (actionListener != null) {
                            actionListener.onChangeStatus(5);
                        }
                        dismiss();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;

            case R.id.tv_resumeReport:    // 简历举报
                if (checkBlocked()) {
                    return;
                }
                // Recorded whether or not a listener is set, unlike the mark event above.
                MiStatInterface.recordCountEvent("简历详情-举报", "resume_detail_report");
                if (actionListener != null) {
                    actionListener.onReport();
                }
                dismiss();
                break;

            case R.id.tv_resumeCollection: // 收藏操作
                // Collect toggling is left to the listener; this sheet does not change
                // isCollected.
                if (actionListener != null) {
                    actionListener.onCollect();
                }
                dismiss();
                break;

            case R.id.tv_resumeShare:      // 分享操作
                if (checkBlocked()) {
                    return;
                }
                MiStatInterface.recordCountEvent("简历详情-分享", "resume_detail_share");
                if (actionListener != null) {
                    actionListener.onShare();
                }
                dismiss();
                break;
            case R.id.tv_resumeSetAuditionResult:
                // Blocked like invite; otherwise it tells the listener and closes.
                if (checkBlocked()) {
                    return;
                }
                if (actionListener != null) {
                    actionListener.onSetAuditionResult();
                }
                dismiss();
                break;
        }
    }


    /**
     * 存在拦截消息时提示并返回 true
     */
    private boolean checkBlocked() {
        // Returns true and shows the message only when the block message is non-empty.
        if (!TextUtils.isEmpty(betweenChat)) {
            ToastHelper.showToast(betweenChat);
            return true;
        }
        return false;
    }

    // ======================== 状态管理 ========================

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * 操作事件监听器接口
     */
    public interface ActionListener {
        /**
         * 简历收藏状态变更回调
         */
        void onCollect();

        /**
         * 简历状态变更回调
         *
         * @param status 新状态码 1:待定 5:删除
         */
        void onChangeStatus(int status);

        /**
         * 发起面试邀请回调
         */
        void onInvite();

        /**
         * 简历备注操作回调
         */
        void onMark();

        /**
         * 简历举报操作回调
         */
        void onReport();

        /**
         * 简历分享操作回调
         */
        void onShare();

        /**
         * 设置面试结果
         */
        void onSetAuditionResult();
    }
}
