/*
 * Drives a bar of four filter tabs for a resume search: three tabs open dropdown popups under the
 * top layout and the fourth launches a multi-select screen for expected positions. Each popup
 * returns a JSONObject that is kept per tab and flattened into one shared HashMap of request
 * parameters, which is handed to the ConditionListener after every change. togglePopup shows one
 * popup at a time, tracked in activePopup, and each tab's text colour and arrow icon reflect
 * whether it is open or holds a condition. restoreConditions fills the same state from a saved
 * map, and setJobSorts feeds back the multi-select result.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.widget.ConditionPopup;
import com.lorrera.recruit.widget.CommonCodeMultiSelectActivity;
import com.lorrera.recruit.widget.LastJobPopup;
import com.lorrera.recruit.widget.MoreConditionPopup;
import com.lorrera.recruit.widget.WorkAddressPopup;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 简历搜索条件组件
 */
public class FilterConditionManager implements View.OnClickListener {
    private static final String TAG = "ah";
    private Activity activity;
    /**
     * togglePopup uses this to hide the previous popup before showing a new one; it is cleared on
     * hide and by the owning popup's dismiss handler.
     */
    private PopupWindow activePopup;    //当前显示的paopup
    private ConditionListener listener;

    private TextView lastJobView;       //最近工作
    private TextView hopeJobView;       //期望职位
    private TextView jobAddressView;    //工作地点
    private TextView moreConditionView; //更多条件

    private LastJobPopup lastJobPopup;
    private MoreConditionPopup moreConditionPopup;
    private WorkAddressPopup jobAddressPopup;

    //条件集合json数据
    private JSONObject lastJobData;
    private JSONObject moreConditionData;
    private JSONObject jobAddressData;

    //搜索条件集合
    private HashMap<String, String> conditionMap;
    /**
     * Anchor view: every popup drops down below it.
     */
    private View conditionTopLayout;    //上方布局

    //期望职位
    private String jobSorts = "";
    /**
     * jobSortData is passed back into the multi-select screen so it opens with the current picks;
     * jobSorts is the value written to the map under jobsorts.
     */
    private String jobSortData = "";

    public FilterConditionManager(Activity activity, ConditionListener listener) {
        this.activity = activity;
        this.listener = listener;
        // findViews looks the views up in the activity, so its layout must already be set when
        // this object is built.
        findViews();
    }

    private void findViews() {
        lastJobView = activity.findViewById(R.id.tv_lastJob);
        hopeJobView = activity.findViewById(R.id.tv_hopeJob);
        jobAddressView = activity.findViewById(R.id.tv_jobAddress);
        moreConditionView = activity.findViewById(R.id.tv_moreCondition);
        conditionTopLayout = activity.findViewById(R.id.ll_conditionTop);

        // The click targets are the container layouts, not the TextViews, and this object listens
        // to all four.
        activity.findViewById(R.id.ll_lastJob).setOnClickListener(this);
        activity.findViewById(R.id.ll_hopeJob).setOnClickListener(this);
        activity.findViewById(R.id.ll_jobAddress).setOnClickListener(this);
        activity.findViewById(R.id.ll_moreCondition).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_hopeJob:
                openJobSortSelector();
                break;
            case R.id.ll_lastJob:
                showLastJobPopup();
                break;
            case R.id.ll_moreCondition:
                showMoreConditionPopup();
                break;
            case R.id.ll_jobAddress:
                showJobAddressPopup();
                break;
        }
    }

    private void showLastJobPopup() {
        // Built once, on first open, with the data held at that moment; later opens reuse the same
        // popup.
        if (lastJobPopup == null) {
            lastJobPopup = new LastJobPopup(activity, lastJobData);
            lastJobPopup.setConfirmListener((popup, data) -> onLastJobSelected(popup, data));
            lastJobPopup.setOnDismissListener(() -> onLastJobDismissed());
        }
        // Tapping the tab of an open popup closes it; otherwise the popup opens and the tab shows
        // the active style right away.
        if (lastJobPopup.isShowing()) {
            togglePopup(lastJobPopup, false);
        } else {
            togglePopup(lastJobPopup, true);
            updateFilterView(lastJobView, true, true);
        }
    }

    /**
     * Confirm stores the popup's data and rewrites the flag-1 keys; the tab colour is settled
     * later by the dismiss handler.
     */
    private void onLastJobSelected(ConditionPopup popup, JSONObject data) {
        lastJobData = data;
        updateConditionMap(1);
    }

    private void onLastJobDismissed() {
        // After closing, the tab stays blue only if the stored data carries not_empty true.
        updateFilterView(lastJobView, false, isNotEmpty(lastJobData));
        // The check keeps a dismiss of this popup from clearing a different popup that has become
        // active.
        if (activePopup == lastJobPopup) {
            activePopup = null;
        }
    }

    private void showMoreConditionPopup() {
        if (moreConditionPopup == null) {
            moreConditionPopup = new MoreConditionPopup(activity, moreConditionData);
            moreConditionPopup.setConfirmListener((popup, data) -> onMoreConditionSelected(popup, data));
            moreConditionPopup.setOnDismissListener(() -> onMoreConditionDismissed());
        }
        if (moreConditionPopup.isShowing()) {
            togglePopup(moreConditionPopup, false);
        } else {
            togglePopup(moreConditionPopup, true);
            updateFilterView(moreConditionView, true, true);
        }
    }

    private void onMoreConditionSelected(ConditionPopup popup, JSONObject data) {
        moreConditionData = data;
        // Flag 4 maps the more-conditions data into the search map.
        updateConditionMap(4);
    }

    private void onMoreConditionDismissed() {
        updateFilterView(moreConditionView, false, isNotEmpty(moreConditionData));
        if (activePopup == moreConditionPopup) {
            activePopup = null;
        }
    }

    private void showJobAddressPopup() {
        if (jobAddressPopup == null) {
            jobAddressPopup = new WorkAddressPopup(activity, jobAddressData);
            jobAddressPopup.setConfirmListener((popup, data) -> onJobAddressSelected(popup, data));
            jobAddressPopup.setOnDismissListener(() -> onJobAddressDismissed());
        }
        if (jobAddressPopup.isShowing()) {
            togglePopup(jobAddressPopup, false);
        } else {
            togglePopup(jobAddressPopup, true);
            updateFilterView(jobAddressView, true, true);
        }
    }

    private void onJobAddressSelected(ConditionPopup popup, JSONObject data) {
        jobAddressData = data;
        // Flag 3 maps the work-address data into the search map.
        updateConditionMap(3);
    }

    private void onJobAddressDismissed() {
        updateFilterView(jobAddressView, false, isNotEmpty(jobAddressData));
        if (activePopup == jobAddressPopup) {
            activePopup = null;
        }
    }

    /**
     * 打开期望职位多选页面
     */
    private void openJobSortSelector() {
        // Any open popup is closed first so it does not stay over the new screen.
        togglePopup(activePopup, false);
        Intent intent = new Intent(activity, CommonCodeMultiSelectActivity.class);
        intent.putExtra("name", "期望职位");
        intent.putExtra("code", "");
        intent.putExtra("apiname", "get_jobsort");
        intent.putExtra("data", jobSortData);
        intent.putExtra("canReturnNull", true);
        // The chosen values come back through the activity result for request code 261;
        // setJobSorts is the entry point for storing them.
        activity.startActivityForResult(intent, 261);
    }


    /**
     * 显示/隐藏条件选择弹窗
     *
     * @param popupToToggle PopupWindow, 要toggle显示或隐藏的窗口
     * @param show          toggle状态
     */
    private void togglePopup(PopupWindow popupToToggle, boolean show) {
        // Returns early when there is nothing to toggle or the popup is already in the wanted
        // state, which also ends the recursive hide below.
        if (popupToToggle == null || popupToToggle.isShowing() == show) {
            return;
        }
        if (show) {
            //先把前一个隐藏掉
            if (activePopup != null) {
                // Hides the previous popup first; its dismiss handler restores its tab style and
                // clears activePopup.
                togglePopup(activePopup, false);
            }
            popupToToggle.showAsDropDown(conditionTopLayout);
            this.activePopup = popupToToggle;
        } else {
            popupToToggle.dismiss();
            // Clears the tracker only when the popup being hidden is the active one.
            if (activePopup != null && activePopup == popupToToggle) {
                activePopup = null;
            }
        }
    }

    /**
     * 判断当前选择的条件是否为空，用于修改颜色
     */
    private boolean isNotEmpty(JSONObject jsonObject) {
        // A missing key or a non-boolean value counts as empty, since optBoolean falls back to
        // false.
        return jsonObject != null && jsonObject.optBoolean("not_empty");
    }

    /**
     * 更改标题内容和颜色样式
     *
     * @param textView     TextView
     * @param isActive     是否当前选中状态
     * @param hasCondition 选中后是否带了搜索条件
     */
    private void updateFilterView(TextView textView, boolean isActive, boolean hasCondition) {
        // Open tabs are blue with an up arrow; closed tabs are blue with a down arrow if they hold
        // a condition, otherwise dark with a down arrow.
        if (isActive) {
            textView.setTextColor(ContextCompat.getColor(activity, R.color.color_base_blue));
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.list_up_icon, 0);
        } else if (hasCondition) {
            textView.setTextColor(ContextCompat.getColor(activity, R.color.color_base_blue));
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.list_down_icon, 0);
        } else {
            textView.setTextColor(ContextCompat.getColor(activity, R.color.color_222222));
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.list_down_icon, 0);
        }
    }

    /**
     * 更改搜索条件值
     *
     * @param flag 1:最近工作 2:期望职位 3:工作地点 4:更多条件
     */
    private void updateConditionMap(int flag) {
        // The map is created lazily and then reused; each call only overwrites the keys of one
        // section, so the map gathers all four sections over time.
        if (conditionMap == null) {
            conditionMap = new HashMap<>();
        }
        //最近工作
        if (flag == 1 && lastJobData != null) {
            conditionMap.put("station", lastJobData.optString("job_name"));
            conditionMap.put("st", lastJobData.optString("is_last_job"));
            conditionMap.put("workyear_index", lastJobData.optString("work_year_index"));
            conditionMap.put("workyear_min", lastJobData.optString("work_year_min"));
            conditionMap.put("workyear_max", lastJobData.optString("work_year_max"));
        }
        //期望职位
        if (flag == 2) {
            conditionMap.put("jobsorts", jobSorts);
        }
        //工作地点
        if (flag == 3 && jobAddressData != null) {
            conditionMap.put("exp_areas", jobAddressData.optString("exp_areas"));
            conditionMap.put("address_index", jobAddressData.optString("address_index"));
            conditionMap.put("exp_name", jobAddressData.optString("exp_name"));
        }
        //更多条件
        if (flag == 4 && moreConditionData != null) {
            int degree_min = moreConditionData.optInt("degree_min", 0);
            int degree_max = moreConditionData.optInt("degree_max", 0);
            // Non-zero degrees get a leading zero: degree_min 3 becomes "03", 12 becomes "012",
            // and 0 stays "0".
            conditionMap.put("degree_min", degree_min == 0 ? "0" : "0" + degree_min);
            conditionMap.put("degree_max", degree_max == 0 ? "0" : "0" + degree_max);
            conditionMap.put("age_upper", moreConditionData.optString("age_upper"));
            conditionMap.put("age_lower", moreConditionData.optString("age_lower"));
            conditionMap.put("stature_min", moreConditionData.optString("stature_min"));
            conditionMap.put("stature_max", moreConditionData.optString("stature_max"));
            conditionMap.put("sex", moreConditionData.optString("sex"));
            conditionMap.put("has_photo", moreConditionData.optString("has_photo"));
            conditionMap.put("jsi", moreConditionData.optString("jsi"));
        }
        if (listener != null) {
            // The listener gets the same map instance on every call.
            listener.onConditionComplete(conditionMap);
        }
    }

    /**
     * 恢复筛选条件
     *
     * @param conditions 筛选条件map
     */
    public void restoreConditions(HashMap<String, String> conditions) {
        // The passed map becomes the live condition map itself, so later selections write into the
        // caller's object.
        conditionMap = conditions;
        Log.d(TAG, "conditionMap: " + conditionMap);
        try {
            //最近工作条件
            if (TextUtils.equals(conditions.get("last_work_not_empty"), "1")) {
                if (lastJobData == null) {
                    lastJobData = new JSONObject();
                }
                lastJobData.put("job_name", conditions.get("station"));
                lastJobData.put("is_last_job", conditions.get("st"));
                lastJobData.put("work_year", conditions.get("workyear_index"));
                lastJobData.put("work_year_min", conditions.get("workyear_min"));
                lastJobData.put("work_year_max", conditions.get("workyear_max"));
                lastJobData.put("not_empty", true);
                updateFilterView(lastJobView, false, true);
            }
            //更多条件
            if (TextUtils.equals(conditions.get("other_not_empty"), "1")) {
                if (moreConditionData == null) {
                    moreConditionData = new JSONObject();
                }
                moreConditionData.put("sex", conditions.get("sex"));
                moreConditionData.put("degree_min", conditions.get("degree_min"));
                moreConditionData.put("degree_max", conditions.get("degree_max"));
                moreConditionData.put("age_upper", conditions.get("age_upper"));
                moreConditionData.put("age_lower", conditions.get("age_lower"));
                moreConditionData.put("stature_min", conditions.get("stature_min"));
                moreConditionData.put("stature_max", conditions.get("stature_max"));
                moreConditionData.put("has_photo", conditions.get("has_photo"));
                moreConditionData.put("jsi", conditions.get("jsi"));
                moreConditionData.put("not_empty", true);
                updateFilterView(moreConditionView, false, true);
            }
            //地点
            if (TextUtils.equals(conditions.get("address_not_empty"), "1")) {
                if (jobAddressData == null) {
                    jobAddressData = new JSONObject();
                }
                jobAddressData.put("address_index", conditions.get("address_index"));
                jobAddressData.put("exp_areas", conditions.get("exp_areas"));
                jobAddressData.put("exp_name", conditions.get("exp_name"));
                jobAddressData.put("not_empty", true);
                updateFilterView(jobAddressView, false, true);
            }
            //期望职位选择条件
            jobSorts = conditions.get("jobsorts");
            jobSortData = conditions.get("jobsorts_data");
            updateFilterView(hopeJobView, false, !TextUtils.isEmpty(jobSorts));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置期望职位
     *
     * @param jobSortData 职位数据
     * @param jobSorts    职位id
     */
    public void setJobSorts(String jobSortData, String jobSorts) {
        this.jobSortData = jobSortData;
        this.jobSorts = jobSorts;
        // The tab is styled as filled only for a non-empty id string, and flag 2 writes that
        // string into the map and notifies the listener.
        updateFilterView(hopeJobView, false, !TextUtils.isEmpty(this.jobSorts));
        updateConditionMap(2);
    }

    /**
     * 只有隐藏条件弹窗，并不会重置状态
     *
     * @return - true, 当前有条件弹窗显示, 并将其隐藏
     * - false, 当前没有弹窗显示
     */
    public boolean dismissPopup() {
        // Hides only; the stored data and condition map are kept, and the return value tells
        // whether anything was closed.
        if (activePopup != null && activePopup.isShowing()) {

            togglePopup(activePopup, false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 条件选择回调接口
     */
    public interface ConditionListener {
        void onConditionComplete(HashMap<String, String> conditionMap);
    }
}
