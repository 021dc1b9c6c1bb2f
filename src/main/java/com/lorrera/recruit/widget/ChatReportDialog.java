/*
 * Lists the report reasons passed in as a JSON array, one tappable row per entry. A tap sends
 * report_resume with that reason's id and the resume id. Rows are built once in onCreate, and a
 * null or empty array closes the dialog immediately. The server's msg is toasted whenever the
 * reply parses, and ReportListener hears only of successful reports. A tap on a row leaves the
 * dialog open; the rl_content view or an outside touch closes it.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.Logger;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天中举报Dialog
 */
public class ChatReportDialog extends BaseDialog {

    private LinearLayout reportList;
    /**
     * Each element is read as an object with id and name strings.
     */
    private JSONArray reports;
    private String resumeId = "";
    private Activity mActivity;
    private ReportListener listener;

    public ChatReportDialog(Activity activity, JSONArray reports, String resumeId) {
        super(activity, R.style.Alert_Dialog);
        mActivity = activity;
        this.reports = reports;
        this.resumeId = resumeId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_chat_report);
        setupWindow();
        setCanceledOnTouchOutside(true);
        initView();
        populateReports();
    }

    private void initView() {
        reportList = findViewById(R.id.ll_addReportItem);  // 举报数组列表
        findViewById(R.id.rl_content).setOnClickListener(this::onBackgroundClick);
    }

    private void onBackgroundClick(View v) {
        dismiss();
    }

    private void populateReports() {
        // Cleared first so rows are never duplicated if this runs again.
        reportList.removeAllViews();
        if (reports == null || reports.length() == 0) {
            // 如果没有内容，隐藏弹窗
            dismiss();
            return;
        }
        try {
            for (int i = 0; i < reports.length(); i++) {
                // optJSONObject returns null for an element that is not an object. The later
                // optString call then throws, the catch ends the loop, and the rows already added
                // stay.
                JSONObject reportItem = reports.optJSONObject(i);
                View view = LayoutInflater.from(mActivity).inflate(R.layout.item_chat_report, reportList, false);
                TextView reportName = view.findViewById(R.id.tv_reportName);  // 标题名称
                // Captured per iteration, so each row's click sends its own id.
                String reportId = reportItem.optString("id");
                reportName.setText(reportItem.optString("name"));
                reportName.setOnClickListener(v -> onReportClicked(reportId, v));
                reportList.addView(view);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void onReportClicked(String reportId, View v) {
        submitReport(reportId);
    }

    private void submitReport(String reportId) {
        Map<String, String> params = new HashMap<>();
        params.put("report_id", reportId);
        params.put("resume_id", resumeId);
        VolleyApi.request(mActivity, "report_resume", params, response -> onSubmitResponse(response));
    }

    private void onSubmitResponse(String response) {
        try {
            JSONObject jsBase = new JSONObject(response);
            // optBoolean yields false when success is missing, so only an explicit true reaches
            // the listener.
            if (jsBase.optBoolean("success")) {
                if(listener!=null){
                    listener.success();
                }
            }
            // Toasted for success and failure alike.
            ToastHelper.showToast(jsBase.optString("msg"));
        } catch (Exception e) {
            // Replies that cannot be parsed are only logged; no toast appears.
            Logger.logV(e.getLocalizedMessage());
        }
    }

    public void setListener(ReportListener listener) {
        this.listener = listener;
    }

    public interface ReportListener {
        void success();
    }

}
