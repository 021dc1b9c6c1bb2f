/*
 * Prepares and submits a job's urgent-hiring promotion. showUrgentOptions turns a JSON list of
 * options into up to three visible labels, each with a price and end date, and stores a
 * confirmation text for each option in fields. consumeUrgent later takes the text for the chosen
 * option, asks the user to confirm, and sends the request. On success it returns the job id and
 * the new end time to the calling activity and finishes it. Because the two methods share the tip
 * fields, showUrgentOptions should run first or the dialog text stays empty. init must run before
 * both.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.contract.ErrorView;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 职位急聘Presenter
 */
public class UrgentPresenter {


    private Activity activity;
    private ErrorView urgentView;

    /**
     * Each tip belongs to one delay_day value, "1" to "3". They stay empty until showUrgentOptions
     * meets a matching entry.
     */
    private String urgentTip1 = "", urgentTip2 = "", urgentTip3 = "";// 急聘时间提示

    public void init(Activity activity, ErrorView urgentView){
        this.activity = activity;
        this.urgentView = urgentView;
    }

    /**
     * 设置职位急聘选项
     *
     * @param urgentJson   急聘选项json
     * @param startTime    发布时间
     * @param urgentPrice  急聘价格
     * @param tvUrgentTip1 提示1textview
     * @param tvUrgentTip2 提示2textview
     * @param tvUrgentTip3 提示3textview
     */
    public void showUrgentOptions(String urgentJson, String startTime, String urgentPrice, TextView tvUrgentTip1, TextView tvUrgentTip2, TextView tvUrgentTip3) {
        try {
            // Returns without changes if any label is null or the price or JSON is empty.
            if (tvUrgentTip1 == null || tvUrgentTip2 == null || tvUrgentTip3 == null || TextUtils.isEmpty(urgentPrice) || TextUtils.isEmpty(urgentJson))
                return;
            JSONArray jsonArray = new JSONArray( urgentJson);
            if (jsonArray.length() > 0) {
                // Dates count from startTime parsed as yyyy-MM-dd, or from the current time when
                // startTime is empty.
                long releaseTimeMillis = TextUtils.isEmpty(startTime) ? new Date().getTime() : AppUtils.parseDate("yyyy-MM-dd", startTime);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    String delay = item.optString("delay_day");
                    String days = item.optString("days");
                    // The cost is the price times the delay_day value, and the end date is
                    // AppUtils.formatDateAfterDays applied to the base time and days. Example:
                    // price "30", delay_day "2" and days "14" give "14天(花费60元,…)". Entries with
                    // other delay values are skipped, and a later entry with the same delay
                    // overwrites an earlier one.
                    if (delay.equals("1")) {
                        urgentTip1 = "职位急聘" + days + "天应付" + Integer.valueOf(urgentPrice) * 1 + "元";
                        tvUrgentTip1.setVisibility(View.VISIBLE);
                        tvUrgentTip1.setText(days + "天(花费" + Integer.valueOf(urgentPrice) * 1 + "元,到期时间" + AppUtils.formatDateAfterDays(releaseTimeMillis, Integer.valueOf(days), "yyyy-MM-dd") + ")");
                    } else if (delay.equals("2")) {
                        urgentTip2 = "职位急聘" + days + "天应付" + Integer.valueOf(urgentPrice) * 2 + "元";
                        tvUrgentTip2.setVisibility(View.VISIBLE);
                        tvUrgentTip2.setText(days + "天(花费" + Integer.valueOf(urgentPrice) * 2 + "元,到期时间" + AppUtils.formatDateAfterDays(releaseTimeMillis, Integer.valueOf(days), "yyyy-MM-dd") + ")");
                    } else if (delay.equals("3")) {
                        urgentTip3 = "职位急聘" + days + "天应付" + Integer.valueOf(urgentPrice) * 3 + "元";
                        tvUrgentTip3.setVisibility(View.VISIBLE);
                        tvUrgentTip3.setText(days + "天(花费" + Integer.valueOf(urgentPrice) * 3 + "元,到期时间" + AppUtils.formatDateAfterDays(releaseTimeMillis, Integer.valueOf(days), "yyyy-MM-dd") + ")");
                    }
                }
            }
        } catch (Exception e) {
            // A non-numeric price or days throws here and stops the loop. Labels already set stay
            // visible.
            e.getLocalizedMessage();
        }
    }

    /**
     * 职位急聘操作
     */
    public void consumeUrgent(final String jobId, final String option) {
        // An empty job id does nothing, not even a prompt.
        if (TextUtils.isEmpty(jobId))
            return;

        if (TextUtils.isEmpty(option)) {
            new CommonDialog(activity, "请先选择急聘推广时间", 1).show();
        } else {
            // An option other than "1" to "3" leaves tip empty, yet the confirm dialog is still
            // shown.
            String tip = "";
            if(option.equals("1")){
                tip = urgentTip1;
            }else if(option.equals("2")){
                tip = urgentTip2;
            }else if(option.equals("3")){
                tip = urgentTip3;
            }
            final CommonDialog dialog = new CommonDialog(activity, tip, 2);
            dialog.show();
            dialog.setListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onConfirm() {
                    // showLoadFailed carries the loading text, and every response branch clears it
                    // with showHint("").
                    urgentView.showLoadFailed("加载中...");
                    VolleyApi.request(activity, "consume_urgent&job_id=" + jobId + "&delay_day=" + option, null, new VolleyApi.ResponseListener() {
                        @Override
                        public void response(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.optBoolean("success")) {
                                    urgentView.showHint("");
                                    ToastHelper.showToast( "设置急聘推广成功");

                                    Intent intent = new Intent();
                                    intent.putExtra("job_id", jobId);
                                    // A missing "data" object throws here. The catch shows the
                                    // failure toast, and the activity stays open.
                                    intent.putExtra("urgent_end_time", object.optJSONObject("data").optString("urgent_end_time"));
                                    // Only the success branch returns RESULT_OK and closes the
                                    // screen. Failures leave the user on it.
                                    activity.setResult(Activity.RESULT_OK, intent);
                                    activity.finish();
                                } else {
                                    urgentView.showHint("");
                                    ToastHelper.showToast(object.optString("msg"));
                                }
                            } catch (Exception e) {
                                urgentView.showHint("");
                                ToastHelper.showToast( "设置急聘推广失败");
                                e.getLocalizedMessage();
                            }
                        }
                    });
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }
}
