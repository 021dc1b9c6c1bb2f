/*
 * Drives the list of job applications that still await a reply. It loads them from the server page
 * by page, keeps one resume map per row for the detail slider, and tracks a not-replied count;
 * that count is shown in the view and, when no job filter is set, in the main tab badge. A second
 * section lists stopped jobs: refusing one of them or all of them goes through refuseJobs, after
 * which either the matching rows are dropped locally or the whole list is reloaded from page 1.
 * Rows can also leave the list through markUnsuitable, removeApply and updateStatuses, each of
 * which trims jobList and resumeList at the same index. init must run before any other method,
 * because it stores the view and builds the status picker.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.Config;
import com.lorrera.recruit.utils.PickerHelper;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.contract.ResumeEditView;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投递简历Presenter：加载投递列表、回绝剩余简历、停招职位处理、标记不合适、删除、更新状态。
 */
public class ResumeApplyPresenter {

    private Activity context;
    private ResumeEditView view;
    /**
     * Holds the rows as received, while resumeList keeps one map for each row at the same index.
     */
    private List<JSONObject> jobList = new ArrayList<>();
    /**
     * Each map holds resume_src "apply", resume_id, apply_id and the row's status as text;
     * getResumeList hands out this list.
     */
    private ArrayList<HashMap<String, String>> resumeList = new ArrayList<>();
    /** 状态选择弹窗 */
    private PickerHelper statusHelper = null;
    /**
     * Reset from the server's not_reply_num on each load that carries apply_status_data, then
     * lowered locally as rows are refused or removed.
     */
    private int notReplyCount = 0;

    /**
     * Called with the stop_job_num and stop_job_apply_num strings the server returns after a
     * successful refusal.
     */
    public interface StopJobCallback {
        void onRefused(String data, String msg);
    }

    public void init(Activity context, ResumeEditView view) {
        this.context = context;
        this.view = view;
        // The picker is created once per init, and bindStatus uses it, so bindStatus needs init to
        // have run first.
        statusHelper = RepositoryFactory.getInstance().createActivityHelper((context));
    }

    public void bindStatus(TextView tvStatus, PickerHelper.OnConfirmedListener listener) {
        statusHelper.showOptionPickerWithConfirm("状态", Config.APPLY_STATUS_OPTIONS, tvStatus, listener);
    }

    /**
     * Returns the live list rather than a copy, so later loads and removals change what the caller
     * holds.
     */
    public ArrayList<HashMap<String, String>> getResumeList() {
        return resumeList;
    }

    public void loadApplyList() {
        // If the view has no parameter map, nothing is requested; the paging keys are written into
        // the view's own map, so they stay in it between calls.
        if (view.getParams() == null) return;
        view.getParams().put("page_pageno", view.getPageIndex() + "");
        view.getParams().put("page_pagesize", "15");
        view.getParams().put("updateflag", view.getKeyword());
        VolleyApi.request(context, "get_notreply_apply", view.getParams(), new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    // The lists are cleared before the reply is parsed, so on page 1 even a failed
                    // reply leaves an empty list for the redraw in finally.
                    if (view.getPageIndex() <= 1) {
                        jobList.clear();
                        resumeList.clear();
                    }
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success") == true) {
                        if (view.getPageIndex() == 1) {
                            view.showLoadFailed(json.optString("time"));
                        }
                        JSONObject jsonPage = json.optJSONObject("page");
                        boolean isNextPage = jsonPage.optBoolean("page_isnextpage");
                        JSONObject jsonData = json.optJSONObject("data");
                        JSONArray listArr = jsonData.optJSONArray("list");
                        // Both this object and its stop_job_list must be present; if either is
                        // missing, a call two lines below throws and control goes to the catch,
                        // which shows 3.
                        JSONObject stopJobListObj = jsonData.optJSONObject("not_reply_stop_jobs_list");
                        JSONObject replyRateObj = jsonData.optJSONObject("reply_rate_data");
                        JSONArray stopArr = stopJobListObj.optJSONArray("stop_job_list");
                        int stopJobCount = stopArr.length();
                        int itemCount = listArr.length();
                        for (int i = 0; i < itemCount; i++) {
                            JSONObject itemData = listArr.optJSONObject(i);
                            jobList.add(itemData);
                            HashMap<String, String> resumeData = new HashMap<>();
                            resumeData.put("resume_src", "apply");
                            resumeData.put("resume_id", itemData.optString("resume_id"));
                            resumeData.put("apply_id", itemData.optString("apply_id"));
                            resumeData.put("status", String.valueOf(itemData.optInt("status")));
                            resumeList.add(resumeData);
                        }
                        // There is content when there are either stopped jobs or rows; each
                        // argument to fillField is an empty string when its part is empty. For
                        // example, 0 rows and 2 stopped jobs give "" and the stop-job JSON.
                        if (stopJobCount > 0 || jobList.size() > 0) {
                            view.showMessage(2, "");
                            view.fillField(jobList.size() > 0 ? replyRateObj.toString() : "", stopJobCount > 0 ? stopJobListObj.toString() : "");
                        } else {
                            view.showMessage(3, "暂无信息");
                        }
                        JSONObject applyCountObj = jsonData.optJSONObject("apply_status_data");
                        if (applyCountObj != null) {
                            // Each count falls back to "0" when its key is absent, but a
                            // non-numeric value throws and ends in the catch.
                            notReplyCount = Integer.valueOf(applyCountObj.optString("not_reply_num", "0"));
                            // The tab badge takes the count over all positions, not one picked in the filter.
                            if (TextUtils.isEmpty(view.getParams().get("job_id"))) {
                                // AppPaths.pendingCount is a static value read for the tab badge;
                                // it is set here and lowered by markUnsuitable and removeApply.
                                AppPaths.pendingCount = notReplyCount;
                                MainActivity.instance.refreshTabBadge(3);
                            }
                            int inviteNum = Integer.valueOf(applyCountObj.optString("invite_num", "0"));
                            int refuseNum = Integer.valueOf(applyCountObj.optString("refuse_num", "0"));
                            int autoRefuseNum = Integer.valueOf(applyCountObj.optString("automatic_num", "0"));
                            view.setCounts(inviteNum, notReplyCount, refuseNum, autoRefuseNum);
                        }
                        // Runs even without apply_status_data, and then shows the count left over
                        // from the previous load or from local changes.
                        view.showNotReplyCount(notReplyCount);
                        view.updateItemState(itemCount, isNextPage);
                    } else {
                        view.showMessage(3, json.optString("msg"));
                    }
                } catch (Exception e) {
                    view.showMessage(3, "");
                    e.getLocalizedMessage();
                } finally {
                    // Redraws in every parsing outcome, including errors, with whatever jobList
                    // holds at that point.
                    view.refreshList(jobList);
                }
            }
        });
    }

    public void refuseRemaining() {
        view.showError("回绝剩余简历...");
        // The keyword goes out as the time value, the same value loadApplyList sends as
        // updateflag.
        VolleyApi.request(context, "refuse_apply&time=" + view.getKeyword(), null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    view.dismissLoadingDialog();
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success") == true) {
                        // On success the view goes back to page 1 and the list is reloaded, so the
                        // server's state replaces the local lists.
                        view.showLoadFailed("");
                        view.setPageNo(1);
                        view.showMessage(1, "");
                        loadApplyList();
                    } else {
                        ToastHelper.showToast(json.optString("msg"));
                    }
                } catch (Exception e) {
                    view.dismissLoadingDialog();
                    view.showError("回绝剩余简历失败");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    public void showStopJobs(String jsondata) {
        try {
            // Returns quietly when there is no data, or when the view has no stop-job container or
            // title.
            if (TextUtils.isEmpty(jsondata) || view.getStopJobLayout() == null || view.getStopJobTitle() == null)
                return;
            JSONObject json = new JSONObject(jsondata);
            JSONArray listArr = json.optJSONArray("stop_job_list");
            int stopJobCount = json.optInt("stop_job_num");
            int resumeNum = json.optInt("stop_job_apply_num");
            // Old entries are removed first, so each call rebuilds the section instead of adding
            // duplicates.
            view.getStopJobLayout().removeAllViews();
            // Both numbers in the title come from stop_job_num and stop_job_apply_num and are
            // colored through the HTML font tags.
            view.getStopJobTitle().setText(Html.fromHtml("您有<font color=#ff5105>" + stopJobCount
                    + "</font>个停招职位<font color=#ff5105>" + resumeNum + "</font>份简历待回复"));
            for (int i = 0; i < listArr.length(); i++) {
                JSONObject jsonItem = listArr.getJSONObject(i);
                final View itemView = LayoutInflater.from(context).inflate(
                        R.layout.fragment_revice_resume_reject_stop_resume_single_item, null);
                TextView tvStopJobContent = itemView.findViewById(R.id.tv_reject_stop_content);
                final String station = jsonItem.optString("station");
                int applyNum = jsonItem.optInt("num");
                // For example, station "Sales" with num 3 shows "Sales(待回复简历3份)", while num 0
                // shows only "Sales".
                tvStopJobContent.setText(station + (applyNum > 0 ? "(待回复简历" + applyNum + "份)" : ""));
                final String jobId = jsonItem.optString("job_id");
                itemView.findViewById(R.id.iv_rejectStop).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refusing a single job removes only its own row view, and the title is
                        // rewritten from the counts the server returns rather than counted
                        // locally.
                        refuseJobs(jobId, new StopJobCallback() {
                            @Override
                            public void onRefused(String data, String msg) {
                                ToastHelper.showToast("回绝成功");
                                view.getStopJobLayout().removeView(itemView);
                                view.getStopJobTitle().setText(Html.fromHtml(
                                        "您有<font color=#ff5105>" + data + "</font>个停招职位<font color=#ff5105>" + msg + "</font>份简历待回复"));
                                // Drops this job's rows and lowers notReplyCount first, so the
                                // next line shows the reduced count.
                                removeJobItems(jobId);
                                view.showNotReplyCount(notReplyCount);
                            }
                        });
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row itself, rather than its reject icon, passes the station
                        // name and job id to the view.
                        view.fillPair(station, jobId);
                    }
                });
                view.getStopJobLayout().addView(itemView);
            }
        } catch (Exception e) {
            // On a parse error the whole stop-job section is hidden.
            view.getStopJobLayout().setVisibility(View.GONE);
            e.getLocalizedMessage();
        }
    }

    public void refuseJobs(String jobId, final StopJobCallback callback) {
        view.showError("回绝中...");
        // jobId may be a single id or the comma-joined list built by refuseAllStopJobs.
        VolleyApi.request(context, "refuse_apply_job&job_ids=" + jobId, null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    view.dismissLoadingDialog();
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success") == true) {
                        JSONObject jsonData = json.optJSONObject("data");
                        String stopJobCnt = jsonData.optString("stop_job_num");
                        String applyCnt = jsonData.optString("stop_job_apply_num");
                        // callback may be null, in which case a successful refusal only closes the
                        // loading dialog.
                        if (callback != null) {
                            callback.onRefused(stopJobCnt, applyCnt);
                        }
                    } else {
                        ToastHelper.showToast(json.optString("msg"));
                    }
                } catch (Exception e) {
                    view.dismissLoadingDialog();
                    ToastHelper.showToast("回绝失败");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    public void refuseAllStopJobs(String jsondata) {
        try {
            JSONObject json = new JSONObject(jsondata);
            JSONArray listArr = json.optJSONArray("stop_job_list");
            // Ids are joined with a trailing comma, so jobs 7 and 9 give "7,9,"; an empty list
            // sends an empty job_ids value.
            String jobids = "";
            for (int i = 0; i < listArr.length(); i++) {
                JSONObject jsonItem = listArr.optJSONObject(i);
                jobids += jsonItem.optString("job_id") + ",";
            }
            // After refusing every stopped job, the list is reloaded from page 1 instead of being
            // trimmed locally.
            refuseJobs(jobids, new StopJobCallback() {
                @Override
                public void onRefused(String data, String msg) {
                    ToastHelper.showToast("回绝所有成功");
                    view.showLoadFailed("");
                    view.setPageNo(1);
                    view.showMessage(1, "");
                    loadApplyList();
                }
            });
        } catch (Exception e) {
            view.getStopJobLayout().setVisibility(View.GONE);
            e.getLocalizedMessage();
        }
    }

    /**
     * position indexes jobList, and the row is looked up by id when the list changed meanwhile.
     * The application with this id is rejected only after the dialog is confirmed.
     */
    public void markUnsuitable(final String id, final int position) {
        CommonDialog dialog = new CommonDialog(context, "确定设置此简历为不合适？", 2);
        dialog.show();
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                view.showError("不合适...");
                VolleyApi.request(context, "refuse_apply&id=" + id, null, new VolleyApi.ResponseListener() {
                    @Override
                    public void response(String response) {
                        try {
                            view.dismissLoadingDialog();
                            JSONObject json = new JSONObject(response);
                            if (json.optBoolean("success") == true) {
                                // Asks again for the stop-job info, apart from the local trimming
                                // below, so that section is redrawn from the server.
                                loadStopJobInfo();
                                ToastHelper.showToast("设置不合适成功");
                                int index = AppUtils.indexOfRow(jobList, position, "id", id);
                                JSONObject jsonItem = index >= 0 ? jobList.get(index) : null;
                                // Only a row whose status is 2 lowers the shared badge count, and
                                // that count is never taken below 0.
                                if (jsonItem != null && jsonItem.optInt("status") == 2) {
                                    if (AppPaths.pendingCount > 0) {
                                        AppPaths.pendingCount--;
                                        MainActivity.instance.refreshTabBadge(3);
                                    }
                                }
                                if (index >= 0) {
                                    jobList.remove(index);
                                    resumeList.remove(index);
                                }
                                // notReplyCount drops even when no row matched the id.
                                notReplyCount--;
                                view.showNotReplyCount(notReplyCount);
                                view.refreshList(jobList);
                                if (jobList.size() == 0) {
                                    // With no rows left, the state depends on the filter: filter
                                    // type 0 gives 4, and any other gives 3.
                                    view.showState(view.getFilterType() == 0 ? 4 : 3);
                                }
                            } else {
                                ToastHelper.showToast(json.optString("msg"));
                            }
                        } catch (Exception e) {
                            view.dismissLoadingDialog();
                            ToastHelper.showToast("设置不合适失败");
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

    public void removeApply(String applyId, String jobId) {
        try {
            // Both ids are required, and a row matches only when its resume_id equals applyId and
            // its job_id equals jobId.
            if (TextUtils.isEmpty(applyId) || TextUtils.isEmpty(jobId)) return;
            for (int i = 0; i < jobList.size(); i++) {
                JSONObject jsonItem = jobList.get(i);
                if (jsonItem.optString("resume_id").equals(applyId) && jsonItem.optString("job_id").equals(jobId)) {
                    if (jsonItem.optInt("status") == 2) {
                        if (AppPaths.pendingCount > 0) {
                            AppPaths.pendingCount--;
                            MainActivity.instance.refreshTabBadge(3);
                        }
                    }
                    jobList.remove(i);
                    resumeList.remove(i);
                    view.refreshList(jobList);
                    notReplyCount--;
                    view.showNotReplyCount(notReplyCount);
                    if (jobList.size() == 0) {
                        view.showState(view.getFilterType() == 0 ? 4 : 3);
                    }
                    // Stops at the first match, so at most one row is removed per call.
                    break;
                }
            }
            // Checked again outside the loop, so an empty list gets its empty state even when
            // nothing matched.
            if (jobList.size() == 0) {
                view.showState(view.getFilterType() == 0 ? 4 : 3);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public void updateStatuses(HashMap<String, String> statusMap) {
        try {
            if (statusMap == null || statusMap.size() <= 0) return;
            // Asks for the stop-job info again before the local statuses are applied.
            loadStopJobInfo();
            for (Map.Entry<String, String> entry : statusMap.entrySet()) {
                String resumeId = entry.getKey();
                String statusStr = entry.getValue();
                for (int i = 0; i < jobList.size(); i++) {
                    JSONObject jsonItem = jobList.get(i);
                    if (jsonItem.optString("resume_id").equals(resumeId)) {
                        // "-1" removes the row; any other value must parse as an integer and
                        // replaces the row's status, and a value that does not parse throws and
                        // skips the entries still left.
                        if (statusStr.equals("-1")) {
                            jobList.remove(i);
                            resumeList.remove(i);
                            notReplyCount--;
                            view.showNotReplyCount(notReplyCount);
                        } else {
                            jsonItem.put("status", (Object) Integer.valueOf(statusStr));
                        }
                        // Only the first row with this resume_id is changed, and the break also
                        // keeps the loop index from running past a removed row.
                        break;
                    }
                }
            }
            if (jobList.size() == 0) {
                view.showState(view.getFilterType() == 0 ? 4 : 3);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public boolean hasItems() {
        return jobList.size() > 0;
    }

    public void clearItems() {
        jobList.clear();
    }

    /**
     * Rebuilds jobList without this job's rows and subtracts the number dropped from
     * notReplyCount; for example, 5 rows with 2 for this job leave 3 rows and subtract 2.
     */
    private void removeJobItems(String jobId) {
        try {
            if (TextUtils.isEmpty(jobId) || jobList.isEmpty()) return;
            List<JSONObject> remainList = new ArrayList<>();
            for (int i = 0; i < jobList.size(); i++) {
                JSONObject jsonItem = jobList.get(i);
                if (!jsonItem.optString("job_id").equals(jobId)) {
                    remainList.add(jsonItem);
                }
            }
            notReplyCount -= jobList.size() - remainList.size();
            jobList.clear();
            if (remainList.size() > 0) {
                jobList.addAll(remainList);
            }
            // If the stop-job container has no entries left, the state is 1 when rows remain and 4
            // when none do; otherwise it is 2 or 3 on the same test.
            if (view.getStopJobLayout().getChildCount() == 0) {
                view.showState(jobList.size() > 0 ? 1 : 4);
            } else {
                view.showState(jobList.size() > 0 ? 2 : 3);
            }
            view.refreshList(jobList);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public void loadStopJobInfo() {
        VolleyApi.request(context, "get_notreply_info", null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success") == true) {
                        JSONObject jsonData = json.optJSONObject("data");
                        JSONArray stopJobArr = jsonData.optJSONArray("stop_job_list");
                        // If no stopped jobs remain, the section is not rebuilt, and the view
                        // state is set from whether any rows exist.
                        if (stopJobArr.length() > 0) {
                            showStopJobs(jsonData.toString());
                        } else {
                            view.showState(jobList.size() > 0 ? 1 : 4);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
