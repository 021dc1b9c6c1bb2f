/*
 * Edits a previous-job filter stored in a JSONObject: the job title, a last-job flag and a
 * work-experience range. The parent ConditionPopup drives the calls. This class binds views in
 * initViews, fills them from the JSON in bindData, writes them back in collectData and resets both
 * in clearData. The seek bar and the fresh-graduate check box share minYear, maxYear and
 * workYearIndex, where 0..11 is the unset default and 0..0 is set while the check box is checked.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class LastJobPopup extends ConditionPopup<JSONObject> implements View.OnClickListener {
    private TextView jobNameView;
    private DoubleSideSeekBar experienceSeekBar;
    private CheckBox lastJobCheckBox;
    private CheckBox freshGraduateCheckBox;
    private TextView experienceTextView;
    private InputDialog jobDialog;

    private int minYear = 0;
    private int maxYear = 11;
    /**
     * Built as min_max from seek-bar indexes, for example 2_5.
     */
    private String workYearIndex;

    public LastJobPopup(Activity activity, JSONObject condition) {
        super(activity, condition);
    }

    @Override
    protected void initViews(Context mContext, View mMenuView) {
        jobNameView = (TextView) mMenuView.findViewById(R.id.tv_inputJob);
        lastJobCheckBox = (CheckBox) mMenuView.findViewById(R.id.cb_lastJob);
        experienceTextView = (TextView) mMenuView.findViewById(R.id.tv_selectExperience);
        experienceSeekBar = (DoubleSideSeekBar) mMenuView.findViewById(R.id.dss_workExperience);
        freshGraduateCheckBox = (CheckBox) mMenuView.findViewById(R.id.cb_onlyFreshGraduate);

        // Tapping the title opens the shared InputDialog.
        jobNameView.setOnClickListener(v -> setupContent(v));
        experienceSeekBar.setOnSeekBarChangeListener((minValueIndex, minValueText, maxValueIndex, maxValueText) -> onExperienceChanged(minValueIndex, minValueText, maxValueIndex,
                maxValueText));
        freshGraduateCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onFreshGraduateChanged(buttonView, isChecked));
    }

    private void setupContent(View v) {
        initPopup();
    }

    private void onExperienceChanged(int minValue, String minValueText, int maxValue, String maxValueText) {
        minYear = minValue;
        maxYear = maxValue;
        // The indexes go into workYearIndex, while the label shows the bar's own texts.
        workYearIndex = minYear + "_" + maxYear;
        experienceTextView.setText(MessageFormat.format("({0} - {1})", minValueText, maxValueText));
    }

    private void onFreshGraduateChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking collapses the range to 0..0 and hides the bar. Unchecking restores 0..11 and
        // shows the bar again.
        if (isChecked) {
            minYear = 0;
            maxYear = 0;
            workYearIndex = minYear + "_" + maxYear;
            experienceTextView.setText("(应届生 - )");
            experienceSeekBar.setVisibility(View.GONE);
        } else {
            minYear = 0;
            maxYear = 11;
            workYearIndex = minYear + "_" + maxYear;
            experienceTextView.setText("(应届生 - 不限)");
            experienceSeekBar.setVisibility(View.VISIBLE);
            experienceSeekBar.setRange(minYear, 11);
        }
    }

    private void initPopup() {
        // The dialog is created once and reused. show() must come before setInputText, because the
        // dialog binds its field in onCreate.
        if (jobDialog == null) {
            jobDialog = new InputDialog(activity, "曾任职位");
            jobDialog.setListener(input -> setJobName(input));
        }
        jobDialog.show();
        jobDialog.setInputText(jobNameView.getText().toString());
    }

    private void setJobName(String input) {
        jobNameView.setText(input);
    }

    @Override
    protected void bindData(JSONObject lastJob) {
        String jobName = lastJob.optString("job_name");
        if (!TextUtils.isEmpty(jobName)) {
            jobNameView.setText(jobName);
        }
        String isLastJob = lastJob.optString("is_last_job");
        lastJobCheckBox.setChecked(TextUtils.equals(isLastJob, "1"));
        // Missing keys give the defaults 0 and 11.
        minYear = lastJob.optInt("work_year_min", 0);
        maxYear = lastJob.optInt("work_year_max", 11);
        // A max of 0 means fresh graduate only when min is also 0. Checking the box then fires
        // onFreshGraduateChanged if it was unchecked, which hides the bar. A max of 0 with a
        // non-zero min is read as open-ended, so min 3 with max 0 becomes 3..11.
        if (maxYear == 0) {
            if (minYear == 0) {
                freshGraduateCheckBox.setChecked(true);
            } else {
                maxYear = 11;
            }
        }
        // The stored index replaces whatever the check-box listener built.
        workYearIndex = lastJob.optString("work_year_index");
        experienceSeekBar.setRange(minYear, maxYear);
    }

    @Override
    protected JSONObject collectData(JSONObject lastJob) {
        if (lastJob == null) {
            lastJob = new JSONObject();
        }
        try {
            String jobName = jobNameView.getText().toString();
            lastJob.put("job_name", jobName);
            lastJob.put("is_last_job", lastJobCheckBox.isChecked() ? "1" : "0");
            lastJob.put("work_year_min", minYear);
            lastJob.put("work_year_max", maxYear);
            lastJob.put("work_year_index", workYearIndex);
            // True when a title is set or the range differs from 0..11, so fresh graduate only
            // (0..0) counts as set.
            lastJob.put("not_empty", !TextUtils.isEmpty(jobName) || (minYear != 0 || maxYear != 11));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lastJob;
    }

    @Override
    protected void clearData(JSONObject lastJob) {
        jobNameView.setText("");
        lastJobCheckBox.setChecked(false);
        experienceSeekBar.setRange(0, 11);
        // Unchecking fires onFreshGraduateChanged only if the box was checked, and that also
        // resets the year fields. The next two calls reset the bar either way.
        freshGraduateCheckBox.setChecked(false);
        experienceSeekBar.setVisibility(View.VISIBLE);
        experienceSeekBar.setRange(0, 11);
        // The JSON keys are reset only when a JSON object is passed.
        if (lastJob != null) {
            try {
                lastJob.put("work_year_index", "");
                lastJob.put("work_year_max", 11);
                lastJob.put("work_year_min", 0);
                lastJob.put("job_name", "");
                lastJob.put("not_empty", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_last_job;
    }

}
