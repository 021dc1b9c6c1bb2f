/*
 * Lets the user pick an interview date and time and submits them as an "invited to interview" mark
 * for a resume. The intent extras supply the ids, and the date choices are today plus the next
 * nine days. The time choices are fixed half-hour slots. Both pickers write into the text views,
 * and submit builds the audition time from those texts. On success, the activity returns RESULT_OK
 * with the resume and job ids to its caller.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.widget.date.OptionPickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class ResumeDetailInviteInterview extends BaseActivity {

    private TextView timeView;
    private TextView dateView;
    private String resumeId;
    private String applyId;
    private String inviteId;
    private String jobId;
    private String auditionTime;
    /**
     * 26 half-hour slots from 08:00 to 20:30.
     */
    String[] timeSlots = {"08:00", "08:30", "09:00","09:30","10:00","10:30","11:00","11:30","12:00","12:30","13:00","13:30","14:00","14:30","15:00","15:30","16:00","16:30","17:00","17:30","18:00","18:30","19:00","19:30","20:00","20:30"};
    /**
     * Filled in initData with today and the following nine days, with index 0 being today.
     */
    String[] dateSlots = new String[10];
    /**
     * Index 4 is "10:00" (08:00, 08:30, 09:00, 09:30, 10:00), which matches the default text set
     * in initData.
     */
    private int timeIndex = 4;
    private int dateIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_detail_inviteinterview);
        initViews();
        initData();
    }

    private void initViews() {
        setTitleBar("标记为\"已邀请面试\"", "", true, true, "#ffffff");
        dateView = (TextView) findViewById(R.id.tv_interviewDate);
        timeView = (TextView) findViewById(R.id.tv_interviewTime);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        dateView.setOnClickListener(this);
        timeView.setOnClickListener(this);
    }

    private void initData() {
        resumeId = getIntent().getStringExtra("resume_id");
        applyId = getIntent().getStringExtra("apply_id");
        inviteId = getIntent().getStringExtra("invite_id");
        jobId = getIntent().getStringExtra("job_id");
        timeView.setText("10:00");
        // For example, i = 1 gives tomorrow's date in yyyy-MM-dd form.
        for (int i =0; i < 10; i++) {
            dateSlots[i] = formatDate(i);
        }
        dateView.setText(dateSlots[0]);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btn_cancel) {
            finish();
        }
        else if (id == R.id.btn_ok) {
            // The date and time texts become "yyyy-MM-dd HH:mm:00", so choosing 10:00 sends a time
            // ending in 10:00:00.
            auditionTime = dateView.getText().toString() + " " + timeView.getText().toString() + ":00";
            submit();
        }
        else if (id == R.id.tv_interviewDate) {
            showPicker(1, view);
        }
        else if (id == R.id.tv_interviewTime) {
            showPicker(2, view);
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    private void showPicker(final int type, View v) {
        // Type 1 selects the date list and any other type selects the time list. The list is final
        // so the listener below reads the same options.
        final ArrayList options = new ArrayList(Arrays.asList(type == 1 ? dateSlots : timeSlots));
        OptionPickerDialog menuWindow = new OptionPickerDialog(this, type == 1 ? dateIndex : timeIndex, "时间");
        menuWindow.optionsView.setOptions(options, type == 1 ? dateIndex : timeIndex);
        menuWindow.showAtLocation(v,  Gravity.BOTTOM, 0, 0);
        menuWindow.setOnOptionSelectedListener(new OptionPickerDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int option1, int option2, int option3) {
                // option1 is the selected position in options, and option2 and option3 are
                // ignored. The index is saved so the picker reopens on the same choice.
                String value = (String) options.get(option1);
                if (!TextUtils.isEmpty(value)) {
                    if (type == 1) {
                        dateView.setText(value);
                        dateIndex = option1;
                    }
                    else {
                        timeView.setText(value);
                        timeIndex = option1;
                    }
                }
            }
        });
    }

    /**
     * Calendar.add rolls over month and year boundaries, so an offset near the end of a month
     * gives the next month's date.
     */
    public String formatDate(int days){
        Calendar calendar = Calendar.getInstance();//日历对象
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return dateFormat.format(calendar.getTime());
    }

    private void submit() {
        HashMap<String, String> params = new HashMap<>();
        params.put("bottom_id", "3");
        params.put("resume_id", resumeId);
        params.put("apply_id", applyId);
        params.put("invite_id", inviteId);
        // jobId is not sent in the request; it is only passed back in the result intent.
        params.put("audition_time", auditionTime);

        showLoadingDialog(this, "设置中...");
        VolleyApi.request(this, "set_more_bottom", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.optBoolean("success")) {
                        Intent intent = new Intent();
                        intent.putExtra("resume_id", resumeId);
                        // A missing job id is returned as an empty string rather than null.
                        intent.putExtra("job_id", TextUtils.isEmpty(jobId) ? "" : jobId);
                        setResult(Activity.RESULT_OK, intent);
                        dismissLoadingDialog();
                        finish();
                        ToastHelper.showToast("设置已通知成功");
                    }
                    else {
                        // On failure the activity stays open and shows the server's msg field.
                        ToastHelper.showToast(json.optString("msg"));
                    }
                } catch (final Exception ex) {
                    ToastHelper.showToast("设置已通知失败");
                    ex.getLocalizedMessage();
                } finally {
                    // The finally block dismisses the dialog on every path, including a failed
                    // response or an unparsable body.
                    dismissLoadingDialog();
                }
            }
        });
    }
}
