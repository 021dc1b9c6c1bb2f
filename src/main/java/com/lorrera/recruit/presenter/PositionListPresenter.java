/*
 * Loads pages of the employer's jobs with get_type 1, and handles deleting a job and opening its
 * resumes. The jobs list and the params map are fields reused across requests, so each load
 * overwrites the same keys and later pages append to the rows already held. A job is deleted
 * either through a confirm dialog and a delete request, or through selectPendingDelete followed by
 * deletePending, which share a position kept in the static AppPaths.lastPosition. attach must run
 * first, and activity must be a PositionManagementActivity, since the code casts it to report
 * counts.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.PositionManagementActivity;
import com.lorrera.recruit.view.contract.CompanyView;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PositionListPresenter  {

    private Activity activity;
    private CompanyView view;
    private List<JSONObject> jobs = new ArrayList<>();
    private HashMap<String,String> params = new HashMap<>();

    public void attach(Activity activity, CompanyView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * 获取职位列表
     */
    public void loadJobs() {
        // Page size is fixed at 15, and the view's keyword is sent as updateflag.
        params.put("page_pageno",""+view.getPageIndex());
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getKeyword());
        params.put("get_type","1");
        VolleyApi.request(activity, "get_jobs", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    if(view.getPageIndex() <= 1) {
                        jobs.clear();
                    }
                    JSONObject object = new JSONObject(response);
                    // getBoolean throws when success is missing or not a boolean, which lands in
                    // the catch and shows status 3 with empty text.
                    if (object.getBoolean("success")) {
                        JSONObject page = object.optJSONObject("page");
                        boolean page_isnextpage = page.optBoolean("page_isnextpage");
                        if (view.getPageIndex() == 1)
                            view.showLoadFailed(object.optString("time"));
                        JSONObject obj_data = object.optJSONObject("data");
                        String last_refresh_time = obj_data.optString("last_refresh_time");
                        String pub_count = obj_data.optString("pub_count");
                        String stop_count = obj_data.optString("stop_count");
                        String not_pass_count = obj_data.optString("not_pass_count");
                        ((PositionManagementActivity) activity).updateCounts(obj_data.optString("service_type"), last_refresh_time, pub_count, not_pass_count, stop_count + "");
                        JSONArray job_list = obj_data.optJSONArray("job_list");
                        for (int i = 0; i < job_list.length(); i++) {
                            jobs.add(job_list.optJSONObject(i));
                        }
                        // The view gets this page's row count, not the total, together with the
                        // next-page flag.
                        view.updateItemState(job_list.length(), page_isnextpage);
                        view.showMessage(jobs.size()>0? 2:3,"暂无信息");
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

    /**
     * hasResume picks the dialog: with unanswered resumes the delete also refuses them and sends
     * has_resume 1, otherwise the job name is shown highlighted and has_resume is empty. Nothing
     * is sent until the user confirms.
     */
    public void confirmDelete(final String jobId, boolean hasResume, final int index, String jobName) {
        if(hasResume) {
            CommonDialog dialog = new CommonDialog(activity, "当前有未回复的简历,是否回绝并删除", 2);
            dialog.setButtonTexts("回绝并删除","取消");
            dialog.show();
            dialog.setListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onConfirm() {
                    requestDelete(jobId,index,"1");
                }

                @Override
                public void onCancel() {

                }
            });
        }else {
            Spanned msg = Html.fromHtml("您是否要删除<font color=#4e74d9>『" + jobName + "』</font>职位，删除后该职位无法恢复");
            CommonDialog dialog = new CommonDialog(activity, msg, 2);
            dialog.setButtonTexts("删除", "取消");
            dialog.show();
            dialog.setListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onConfirm() {
                    requestDelete(jobId,index,"");
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    private void requestDelete(final String jobId, final int index, String hasResume) {
        view.showError("删除职位中...");
        // The job id and flag are appended to the action string and params are null. For example
        // jobId 42 with hasResume "1" gives delete_job&job_id=42&has_resume=1.
        VolleyApi.request(activity, "delete_job"+ "&job_id=" +jobId + "&has_resume=" + hasResume, null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    // The loading dialog opened by showError is closed before parsing, and again
                    // in the catch, so it closes on every response path.
                    view.dismissLoadingDialog();
                    JSONObject object = new JSONObject(response);
                    if(object.optBoolean("success")) {
                        ToastHelper.showToast("删除职位成功");
                        // The job is looked up again, as the list may have been reloaded.
                        int position = AppUtils.indexOfRow(jobs, index, "job_id", jobId);
                        if (position >= 0) {
                            jobs.remove(position);
                        }
                        view.showJobList(jobs);
                        ((PositionManagementActivity)activity).decreaseEndRecruit();
                        if(jobs.size() == 0) {
                            view.showMessage(3,"暂无信息");
                        }
                    }else {
                        ToastHelper.showToast(object.optString("msg"));
                    }
                } catch (Exception e) {
                    view.dismissLoadingDialog();
                    ToastHelper.showToast("删除职位失败");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    // 记住待删除的位置，删除成功后由 deletePending 移除
    public void selectPendingDelete(String companyName, int position) {
        // The position goes into a static field, where deletePending reads it later.
        AppPaths.lastPosition = position;
        view.showCompany(companyName);
    }

    public void deletePending() {
        // -1 means nothing is pending. The stored index is used as it is against the current list,
        // and the field is set back to -1 afterwards in every case.
        if(AppPaths.lastPosition >= 0) {
            jobs.remove(AppPaths.lastPosition);
            view.showJobList(jobs);
            ((PositionManagementActivity)activity).decreaseEndRecruit();
            if(jobs.size() == 0) {
                view.showMessage(3,"暂无信息");
            }
        }
        AppPaths.lastPosition = -1;
    }

    public void openResumes(String applyCount, String jobId, String jobName, int resumeType) {
        if(TextUtils.isEmpty(jobId)) return;
        // A null, empty or "0" applyCount shows a one-button tip instead of navigating. resumeType
        // 1 picks the pending-reply wording, and any other value picks the unprocessed wording.
        boolean isTip = (TextUtils.isEmpty(applyCount) || applyCount.equals("0"));
        String msg = (resumeType == 1 ? "当前职位没有待回复的简历" : "当前职位没有未处理的简历");
        if(isTip) {
            new CommonDialog(activity,msg,1).show();
        }else {
            Intent i = new Intent(activity, MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity forward and drops the activities above it.
            // Only resumeType 2 adds the unread state filter; other types send empty state extras.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("job_id", jobId);
            i.putExtra("job_name", jobName);
            i.putExtra("state_name", resumeType == 2 ? "未读":"");
            i.putExtra("state_code", resumeType == 2 ? "2":"");
            activity.startActivity(i);
        }
    }

    public boolean hasJobs() {
        return jobs.size() > 0;
    }

    /**
     * Empties the held rows without calling showJobList.
     */
    public void clearJobs() {
        jobs.clear();
    }
}
