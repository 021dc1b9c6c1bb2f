/*
 * Shows a full-screen popup listing jobs from a JSON array, each row with the job's station name
 * and a chat button. The constructor inflates and configures the window, then builds one row per
 * job into a container. Tapping a row's chat button passes that job's id and station name to the
 * registered listener. Tapping the cancel text or the background layout closes the popup.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 职位选择弹窗
 */
public class ChatPositionPopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private JSONArray jobs;                             // 职位数据
    private LinearLayout positionContainer;             // 职位项容器
    private JobSelectListener jobSelectListener;        // 职位选择监听
    /**
     * Scratch list of icon resource ids, reused for every row; it holds at most one entry, the
     * "applied" label icon.
     */
    private List<Integer> selectedTags = new ArrayList<>();

    /**
     * 构造函数
     *
     * @param activity 当前Activity
     * @param jobs     职位数据
     */
    public ChatPositionPopup(Activity activity, JSONArray jobs) {
        this.activity = activity;
        this.jobs = jobs;
        // Must run before populateJobs, because it assigns positionContainer, which populateJobs
        // clears and fills.
        initView();
        populateJobs();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_resume_detail_chat, null);
        setContentView(contentView);

        setupWindow();

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        ((TextView) contentView.findViewById(R.id.tv_titleName)).setText("选择沟通职位");

        positionContainer = contentView.findViewById(R.id.ll_addChatPosition);
        contentView.findViewById(R.id.ll_parentLayout).setOnClickListener(this);
    }

    /**
     * 填充职位数据
     */
    private void populateJobs() {
        positionContainer.removeAllViews();
        // With no jobs, the popup is dismissed right away and no rows are built.
        if (jobs == null || jobs.length() == 0) {
            dismiss();
            return;
        }

        try {
            for (int i = 0; i < jobs.length(); i++) {
                JSONObject job = jobs.optJSONObject(i);
                // Passing the container with attachToRoot false applies its layout params to the
                // row without adding it; addView below adds it.
                View itemView = LayoutInflater.from(activity).inflate(R.layout.activity_resume_detail_chat_item,
                        positionContainer, false);

                CustomTextImageMix positionName = itemView.findViewById(R.id.tv_position_name);
                TextView chatButton = itemView.findViewById(R.id.tv_chat);

                String jobId = job.optString("job_id");
                String stationName = job.optString("station");
                // Only the exact string "1" counts as applied; a missing field gives "" and so
                // reads as not applied.
                boolean isApplied = job.optString("is_apply").equals("1");

                // Cleared for each row so one job's label icon does not carry into the next row.
                selectedTags.clear();
                if (isApplied) {
                    selectedTags.add(R.mipmap.label_delivery_icon);
                }

                positionName.updateContent(selectedTags, job.optString("station"));
                // The listener is read when the button is tapped, so one set after construction
                // still receives clicks; selecting does not close the popup.
                chatButton.setOnClickListener(v -> notifyJobSelected(jobId, stationName,v));

                positionContainer.addView(itemView);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 通知职位选择回调
     */
    private void notifyJobSelected(String jobId, String stationName,View view) {
        // With no listener set, tapping chat does nothing.
        if (jobSelectListener != null) {
            jobSelectListener.onSelectJob(jobId, stationName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the background layout and the cancel text close the popup.
            case R.id.ll_parentLayout:
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    private void setupWindow() {
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable cd = new ColorDrawable(0xb0000000);
        // Sets the drawable's own alpha, which further changes how opaque the dimmed backdrop
        // looks.
        cd.setAlpha(150);
        this.setBackgroundDrawable(cd);
        this.setOutsideTouchable(false);
        // Focusable lets the popup take key events such as back while it is shown.
        this.setFocusable(true);
    }


    public interface JobSelectListener {
        void onSelectJob(String jobId, String stationName);
    }

    /**
     * 设置职位选择监听器
     *
     * @param listener 监听器实例
     */
    public void setJobSelectListener(JobSelectListener listener) {
        this.jobSelectListener = listener;
    }
}
