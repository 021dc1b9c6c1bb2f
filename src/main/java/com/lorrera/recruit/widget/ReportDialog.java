/*
 * Dialog that lists report reasons from a JSON array, each with report_id and report_name.
 * onCreate makes the window full width and dimmed, then builds one clickable row per reason.
 * Tapping a row hands its report_id to the listener and closes the dialog. Tapping the root layout
 * closes it, and an empty or null list closes it straight away.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 举报选择对话框
 * <p>
 * 主要功能：
 * 1. 展示举报类型列表
 * 2. 处理用户选择事件
 * 3. 向上层回传选择结果
 */
@SuppressWarnings("all")
public class ReportDialog extends Dialog {

    // ======================== 核心成员 ========================
    private Activity activity;             // 上下文Activity
    /**
     * Each entry needs report_name for display and report_id for the callback.
     */
    private JSONArray reports = null;       // 数据字段：report_id、report_name

    private LinearLayout reportArea;       // 布局控件
    /**
     * When null, tapping a reason does nothing and the dialog stays open.
     */
    private ReportSelectListener listener = null;    // 选择事件回调

    /**
     * 构造函数
     *
     * @param activity 上下文Activity
     * @param reports  举报类型数据集合
     * @param listener 选择监听器
     */
    public ReportDialog(Activity activity, JSONArray reports,
                        ReportSelectListener listener) {
        super(activity, R.style.Alert_Dialog);
        this.activity = activity;
        this.reports = reports;
        this.listener = listener;
    }

    // ======================== 初始化配置 ========================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before initView looks up the report area.
        setContentView(R.layout.dialog_resume_detail_report);

        // 获取当前窗口属性
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = getWindow().getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(dm);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = dm.widthPixels;// 设置当前窗口的宽度为屏幕宽度
        lp.dimAmount = 0.7f;        //调整背景亮度
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//设置背景变暗

        setCanceledOnTouchOutside(false);
        // This changes the host activity's outside-touch setting, not only the dialog's.
        activity.setFinishOnTouchOutside(false);

        initView();
        populateReports();
    }

    // ======================== 核心逻辑 ========================

    /**
     * 初始化视图组件
     */
    private void initView() {

        reportArea = (LinearLayout) findViewById(R.id.ll_resumeReportArea);
        // Tapping the root layout closes the dialog with no callback.
        findViewById(R.id.rl_dialogRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void populateReports() {

        // Clears old rows so building again does not duplicate them.
        reportArea.removeAllViews();

        if (reports != null && reports.length() > 0) {
            for (int i = 0; i < reports.length(); i++) {
                JSONObject item = reports.optJSONObject(i);
                // Final so the click listener below keeps this row's id.
                final String reportId = item.optString("report_id");
                final String reportName = item.optString("report_name");
                View reprotView = LayoutInflater.from(activity).inflate(R.layout.dialog_resume_report_item, null);
                TextView reportView2 = (TextView) reprotView.findViewById(R.id.tv_resumeReport);
                reportView2.setText(reportName);
                // The whole row is clickable, not just its text.
                reprotView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onReportSelected(reportId);
                            dismiss();
                        }
                    }
                });
                reportArea.addView(reprotView);
            }

            // A blank view is added once, after the last reason row.
            View view = LayoutInflater.from(activity).inflate(R.layout.blank_height, null);
            reportArea.addView(view);

        } else {
            // Runs from onCreate, so an empty list closes the dialog as soon as it is created.
            dismiss();
        }
    }

    // ======================== 接口定义 ========================

    /**
     * 举报选择结果回调接口
     */
    public interface ReportSelectListener {
        void onReportSelected(String reportId);
    }
}
