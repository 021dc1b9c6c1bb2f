/*
 * Manages the employer's job list with get_type 0: paged loading, batch refresh selection,
 * delaying, stopping, urgent and top markers, quality settings and opening resumes. Rows are
 * JSONObjects in one list that is also handed to the view; the edit methods change fields on the
 * matching row in place and then call showJobList again. Selection state lives in refreshableIds,
 * selectedIds and selectMode; a first-page load resets all three, and later pages loaded in select
 * mode add their refreshable jobs to the selection. attach must run before any other call, since
 * it sets the view and builds the picker, and activity must be a PositionManagementActivity for
 * the count callbacks.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.Config;
import com.lorrera.recruit.utils.PickerHelper;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.PositionManagementActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.view.contract.PositionView;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionManagePresenter  {

    private Activity activity;
    private PositionView view;
    private List<JSONObject> jobs = new ArrayList<>();
    private HashMap<String,String> params = new HashMap<>();
    private PickerHelper picker;
    private TextView countView;
    /**
     * True while batch selection is active; it is set through bindSelectCount and cleared by any
     * first-page load.
     */
    private boolean selectMode;
    /**
     * Selected job ids. In select mode, a load that adds refreshable jobs replaces this list with
     * all of refreshableIds.
     */
    public List<String> selectedIds = new ArrayList<>();
    /**
     * Ids of the jobs marked can_refresh 1, gathered over all loaded pages in load order.
     */
    public List<String> refreshableIds = new ArrayList<>();

    public void attach(Activity activity, PositionView view) {
        this.activity = activity;
        this.view = view;
        picker = new PickerHelper(this.activity);
    }

    /**
     * countView must be non-null whenever selectMode is true, because loadJobs writes the selected
     * count into it.
     */
    public void bindSelectCount(boolean selectMode,TextView countView) {
        this.selectMode = selectMode;
        this.countView = countView;
    }

    /**
     * 获取职位列表
     */
    public void loadJobs() {
        // The same field map is reused, so keys from an earlier load are overwritten but never
        // removed.
        params.put("page_pageno",""+view.getPageIndex());
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getKeyword());
        params.put("get_type","0");
        VolleyApi.request(activity, "get_jobs", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    // A first-page load ends select mode and drops both id lists along with the
                    // rows, before the response is parsed.
                    if(view.getPageIndex() <= 1) {
                        refreshableIds.clear();
                        selectedIds.clear();
                        selectMode = false;
                        jobs.clear();
                    }
                    JSONObject object = new JSONObject(response);
                    if (object.optBoolean("success")) {
                        boolean page_isnextpage = object.optJSONObject("page").optBoolean("page_isnextpage");
                        if (view.getPageIndex() == 1)
                            view.showLoadFailed(object.optString("time"));
                        JSONObject obj_data = object.optJSONObject("data");
                        String last_refresh_time = obj_data.optString("last_refresh_time");
                        String pub_count = obj_data.optString("pub_count");
                        String stop_count = obj_data.optString("stop_count");
                        String not_pass_count = obj_data.optString("not_pass_count");
                        ((PositionManagementActivity) activity).updateCounts(obj_data.optString("service_type"), last_refresh_time, pub_count, not_pass_count, stop_count + "");
                        JSONArray job_list = obj_data.optJSONArray("job_list");
                        // size holds the refreshable count from before this page, so the code can
                        // tell whether this page added any.
                        int size = refreshableIds.size();
                        for (int i = 0; i < job_list.length(); i++) {
                            JSONObject job = job_list.optJSONObject(i);
                            if("1".equals(job.optString("can_refresh"))){
                                refreshableIds.add(job.optString("job_id"));
                                // On later pages in select mode, new refreshable rows are
                                // pre-marked is_select so they show as selected like the earlier
                                // ones.
                                if(selectMode && view.getPageIndex() > 1) {
                                    job.put("is_select","1");
                                }
                            }

                            jobs.add(job);
                        }
                        // Example: with 3 ids held, a page adding 2 refreshable jobs in select
                        // mode makes selectedIds all 5 and the label shows 5. Ids removed from
                        // selectedIds earlier are selected again.
                        if(refreshableIds.size() > size && selectMode) {
                            selectedIds.clear();
                            selectedIds.addAll(refreshableIds);
                            countView.setText(AppUtils.fromHtml("已选<font color=#426fe6>"+selectedIds.size()+"</font>职位"));
                        }
                        // The flag is only set to true here; an empty list does not clear it.
                        if (jobs.size() > 0) AppPrefs.setReleasePosition(true);
                        String min_top_price = obj_data.optString("top_price");
                        String min_top_day = obj_data.optString("top_day");
                        String urgent_price = obj_data.optString("urgent_price");
                        // urgent_days is passed on as the array's JSON text.
                        String urgent_days = obj_data.optJSONArray("urgent_days").toString();
                        view.fillAddress(min_top_price, min_top_day, urgent_price, urgent_days);
                        view.updateItemState(job_list.length(), page_isnextpage);
                        view.fillField(obj_data.optString("can_refresh_all"), obj_data.optString("service_type"));
                        view.showMessage(jobs.size()>0?2:3,"暂无信息");
                    } else {
                        view.showMessage(3,object.optString("msg"));
                    }
                } catch (Exception e) {
                    view.showMessage(3,"");
                    e.getLocalizedMessage();
                }finally {
                    view.showJobList(jobs);
                }
            }
        });
    }

    public boolean hasJobs() {
        return jobs.size() > 0;
    }

    public void clearJobs() {
        jobs.clear();
    }

    public List<JSONObject> getJobs() {
        return jobs;
    }

    /**
     * 设置急招有效期
     */
    public void setUrgentEndTime(String jobId, String end_date) {
        // Only the first row with a matching job_id is changed, and with no match the list is
        // still redrawn. An empty jobId or end_date returns before any redraw.
        try {
            if (TextUtils.isEmpty(jobId) || TextUtils.isEmpty(end_date)) {
                return;
            }
            for (int i = 0; i < jobs.size(); i++) {
                JSONObject job = jobs.get(i);
                if (job.optString("job_id").equals(jobId)) {
                    job.put("ugent_end_time", end_date);
                    job.put("is_ugent", "1");
                    break;
                }
            }
            view.showJobList(jobs);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 设置置顶职位
     */
    public void setTopList(String jobId, String data) {
        // data must be the text of a JSON array. An empty array leaves the row unchanged, and text
        // that fails to parse is logged while the list is still redrawn.
        if(TextUtils.isEmpty(jobId) || TextUtils.isEmpty(data)) return;
        for (int i = 0; i < jobs.size(); i++) {
            JSONObject job = jobs.get(i);
            if (job.optString("job_id").equals(jobId)) {
                try {
                    JSONArray d1 = new JSONArray(data);
                    if (d1.length() > 0) {
                        job.put("top_list", d1);
                        job.put("is_top", "1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        view.showJobList(jobs);
    }

    private void setEndTimeName(String jobId, String endTimeName) {
        // Called after a successful delay to store the server's new end_time_name on the row. An
        // empty name is stored as given.
        try {
            if (TextUtils.isEmpty(jobId)) {
                return;
            }
            for (int i = 0; i < jobs.size(); i++) {
                JSONObject job = jobs.get(i);
                if (job.optString("job_id").equals(jobId)) {
                    job.put("end_time_name", endTimeName);
                    break;
                }
            }
            view.showJobList(jobs);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 延期选择器
     */
    public void showDelayPicker(final String jobId, View view){
        // The view parameter here is the anchor widget for the picker and hides the PositionView
        // field within this method. The chosen option text is sent as delay_day, and an empty
        // choice sends nothing.
        picker.showOptionPickerForView("延期", Config.delayDayOptions, view, new PickerHelper.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String item, int index) {
                if (!TextUtils.isEmpty(item)) {
                    delayJob(jobId,item);
                }
            }
        });
    }

    /**
     * 延期职位
     */
    private void delayJob(final String jobId, final String delay_day) {
        view.showError("延期中...");
        // The job id and the picked option text are appended to the action string unchanged, and
        // params are null.
        VolleyApi.request(activity, "delay_job&job_id=" + jobId +"&delay_day="+delay_day, null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The dialog is closed only after parsing succeeds, so a parse failure relies
                    // on the catch to close it.
                    view.dismissLoadingDialog();
                    if(object.optBoolean("success")) {
                        ToastHelper.showToast("设置职位延期成功");
                        setEndTimeName(jobId,object.optJSONObject("data").optString("end_time_name"));
                    }else {
                        ToastHelper.showToast(object.optString("msg"));
                    }
                } catch (Exception e) {
                    view.dismissLoadingDialog();
                    ToastHelper.showToast("延期失败...");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    public void confirmStop(final String jobId, boolean hasResume, String stop_job_msg, String applyCount, final int position) {
        // applyCount must parse as an integer: Integer.valueOf throws NumberFormatException on
        // null or non-numeric text before any dialog appears. Both conditions must hold for the
        // refuse-and-stop path; otherwise a plain stop confirmation is shown without
        // setButtonTexts.
        if(Integer.valueOf(applyCount) > 0 && hasResume) {
            Spanned text = Html.fromHtml("该职位设置了<font color=#4e74d9>『"+stop_job_msg+"日回复承诺』</font>，还需要回复"+applyCount+"份简历才能停止招聘，回绝的简历，可以在不合适的简历中进行查看");
            CommonDialog dialog = new CommonDialog(activity,text,2);
            dialog.setButtonTexts("回绝并停招","取消");
            dialog.show();
            dialog.setListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onConfirm() {
                    requestStop("refuse_apply_job",jobId,position);
                }

                @Override
                public void onCancel() {

                }
            });
        }else {
            CommonDialog dialog = new CommonDialog(activity, "关闭(停止招聘)后,该职位不再被求职者看到，确定关闭吗？", 2);
            dialog.show();
            dialog.setListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onConfirm() {
                    requestStop("stop_job",jobId,position);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * 设置职位品质
     */
    public void setQuality(final String jobId, final boolean cancel, final String button_code, final ResultCallback callback) {
        // A fresh map is used, so the shared params field is untouched. cancel sends type del,
        // otherwise add, and button_code lets a confirmed follow-up repeat the call with the code
        // the server offered.
        HashMap<String,String> map = new HashMap<>();
        map.put("job_id",jobId);
        map.put("type",cancel ? "del":"add");
        map.put("button_code",button_code);
        view.showError(cancel ? "取消中...":"设置中...");
        VolleyApi.request(activity, "set_job_quality", map, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if(object.optBoolean("success")) {
                        // Only the first entry of button_info decides the branch. A second entry,
                        // if present, only supplies the second button's text.
                        JSONArray arr = object.optJSONObject("data").optJSONArray("button_info");
                        String msg = object.optString("msg");
                        if(arr != null && arr.length() > 0) {
                            final JSONObject obj = arr.optJSONObject(0);
                            final String buttonCode = obj.optString("button_code");
                            // -1/-2 且有回调时只提示并交给回调处理，其余情况弹出带按钮的对话框
                            if((!"-1".equals(buttonCode) && !"-2".equals(buttonCode)) || callback == null) {
                                CommonDialog dialog = new CommonDialog(activity, object.optString("msg"), arr.length());
                                dialog.setButtonTexts(obj.optString("button_name"), arr.length() > 1 ? arr.optJSONObject(1).optString("button_name") : "");
                                dialog.setListener(new CommonDialog.CommonDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Confirming code 2 opens the callus page. Codes 1 and -2
                                        // repeat setQuality with the job_id from the button entry
                                        // and the same cancel flag and callback, and other codes
                                        // do nothing further here. Code -2 reaches this point only
                                        // when callback is null.
                                        if ("2".equals(buttonCode)) {
                                            AppUtils.startActivity(activity, X5WebViewActivity.class, "url", AppPaths.getH5Url() + "callus");
                                        } else if ("1".equals(buttonCode) || "-2".equals(buttonCode)) {
                                            setQuality(obj.optString("job_id"), cancel, buttonCode, callback);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                dialog.show();
                            }else {
                                new CommonDialog(activity, msg, 1).show();
                                // The callback only ever receives -1 or -2 here, since this branch
                                // is taken for those codes only when a callback is present.
                                callback.onResult(buttonCode);
                            }
                        }else {
                            ToastHelper.showToast(object.optString("msg"));
                        }
                    }else {
                        ToastHelper.showToast(object.optString("msg"));
                    }
                } catch (Exception e) {
                    ToastHelper.showToast(cancel ? "取消失败..." : "设置失败...");
                    e.getLocalizedMessage();
                }finally {
                    // The loading dialog is closed on every path, while any dialog shown above
                    // stays open.
                    view.dismissLoadingDialog();
                }
            }
        });
    }


    private void requestStop(final String apiAction, final String jobId, final int index) {
        // A local map hides the params field. stop_job sends job_id, refuse_apply_job sends the id
        // as job_ids with is_stop 1, and any other action sends an empty map.
        HashMap<String ,String> params = new HashMap<>();
        params.clear();
        if (apiAction.equals("stop_job")) {
            params.put("job_id", jobId);
        }else if(apiAction.equals("refuse_apply_job")) {
            params.put("job_ids", jobId);
            params.put("is_stop", "1");
        }
        view.showError("职位停招...");
        VolleyApi.request(activity, apiAction, params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    view.dismissLoadingDialog();
                    if(object.optBoolean("success")) {
                        ToastHelper.showToast("职位停招成功");
                        // index is the position at confirm time; if the list changed since, the
                        // job is looked up again by its id.
                        int pos = AppUtils.indexOfRow(jobs, index, "job_id", jobId);
                        if (pos >= 0) jobs.remove(pos);
                        view.showJobList(jobs);
                        ((PositionManagementActivity)activity).decreaseRecruiting();
                        if(jobs.size() == 0) {
                            view.showMessage(3,"暂无信息");
                        }
                    }else {
                        ToastHelper.showToast(object.optString("msg"));
                    }
                } catch (Exception e) {
                    view.dismissLoadingDialog();
                    ToastHelper.showToast("职位停招失败...");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * Returns at once on an empty jobId. A null, empty or "0" applyCount shows a tip, with
     * resumeType 1 choosing the pending-reply text. Otherwise MainActivity opens with CLEAR_TOP
     * and the job extras, and only resumeType 2 adds the unread state filter.
     */
    public void openResumes(String applyCount, String jobId, String jobName, int resumeType) {
        if(TextUtils.isEmpty(jobId)) return;
        boolean isTip = (TextUtils.isEmpty(applyCount) || applyCount.equals("0"));
        String msg = (resumeType == 1 ? "当前职位没有待回复的简历" : "当前职位没有未处理的简历");
        if(isTip) {
            new CommonDialog(activity,msg,1).show();
        }else {
            Intent i = new Intent(activity, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("job_id", jobId);
            i.putExtra("job_name", jobName);
            i.putExtra("state_name", resumeType == 2 ? "未读":"");
            i.putExtra("state_code", resumeType == 2 ? "2":"");
            activity.startActivity(i);
        }
    }

    /**
     * Receives the button_code of the first button_info entry when that code is -1 or -2.
     */
    public interface ResultCallback {
        void onResult(String buttonCode);
    }

    /**
     * The getters and the public fields expose the lists themselves, so changes made by callers
     * affect what loadJobs compares and replaces.
     */
    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public List<String> getRefreshableIds() {
        return refreshableIds;
    }
}
