/*
 * Loads an employer's job list page by page for a BrowseView, deletes a job after a confirmation
 * dialog, and removes a job that was selected earlier. The jobs list is shared by every method and
 * is what the view always receives, and params is reused for every list request. selectJob writes
 * the static AppPaths.lastPosition, and removeSelectedJob later reads and resets it. Several paths
 * cast the Activity to PositionManagementActivity to update its counters, so attachView must be
 * given that activity type.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.text.Html;

import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.PositionManagementActivity;
import com.lorrera.recruit.view.contract.BrowseView;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 核心处理 PositionManagementActivity 的网络请求、数据处理和业务逻辑
 */
public class PositionPresenter {
    
    private Activity activity;
    private BrowseView view;
    private List<JSONObject> jobs = new ArrayList<>();
    /**
     * Reused across requests; each loadJobs call overwrites the same four keys rather than
     * building a new map.
     */
    private HashMap<String, String> params = new HashMap<>();
    
    public void attachView(Activity activity, BrowseView view) {
        this.activity = activity;
        this.view = view;
    }
    
    /**
     * 获取职位列表（核心）
     */
    public void loadJobs() {
        // Page size is fixed at 15, and the keyword is sent under the key updateflag.
        params.put("page_pageno", view.getPageIndex() + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getKeyword());
        params.put("get_type", "2");
        
        VolleyApi.request(activity, "get_jobs", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String content) {
                try {
                    // The page index is read when the response arrives, not when the request was
                    // sent. Page 1 or lower replaces the list and later pages append, e.g. two
                    // pages of 15 give 30 rows.
                    if (view.getPageIndex() <= 1) {
                        jobs.clear();
                    }
                    
                    JSONObject obj = new JSONObject(content);
                    if (obj.getBoolean("success")) {
                        JSONObject jobObj = obj.optJSONObject("page");
                        // A missing "page" object makes jobObj null, so this line throws and the
                        // catch block shows status 3 with an empty message.
                        boolean isNextPager = jobObj.optBoolean("page_isnextpage");
                        
                        // 获取更新时间
                        if (view.getPageIndex() == 1) {
                            // Only the first page passes the server "time" value to the view.
                            view.showLoadFailed(obj.optString("time"));
                        }
                        
                        JSONObject dataObj = obj.optJSONObject("data");
                        String lastRefreshTime = dataObj.optString("last_refresh_time");
                        String pubCount = dataObj.optString("pub_count");
                        String stopCount = dataObj.optString("stop_count");
                        String noPassCount = dataObj.optString("not_pass_count");
                        // These counts go next to the activity cast as PositionManagementActivity;
                        // any other activity type throws ClassCastException and lands in the
                        // catch.
                        String serviceType = dataObj.optString("service_type");
                        
                        ((PositionManagementActivity) activity).updateCounts(serviceType, 
                            lastRefreshTime, pubCount, noPassCount, stopCount);
                        
                        JSONArray jobListArray = dataObj.optJSONArray("job_list");
                        for (int i = 0; i < jobListArray.length(); i++) {
                            JSONObject item = jobListArray.optJSONObject(i);
                            jobs.add(item);
                        }
                        
                        // The view gets the size of this page only, not the running total,
                        // together with the next-page flag.
                        view.updateItemState(jobListArray.length(), isNextPager);
                        // The status depends on the whole list, so an empty later page still shows
                        // status 2 when earlier rows exist.
                        view.showMessage(jobs.size() > 0 ? 2 : 3, "暂无信息");
                        
                    } else {
                        view.showMessage(3, obj.optString("msg"));
                    }
                    
                } catch (Exception e) {
                    view.showMessage(3, "");
                    e.getLocalizedMessage();
                } finally {
                    // Runs in every case, so the view is redrawn even after a failed or unparsable
                    // response.
                    view.showJobList(jobs);
                }
            }
        });
    }
    
    /**
     * 删除职位（带确认对话框）
     */
    public void confirmDeleteJob(String jobId, int position, String jobName) {
        // jobName is inserted into HTML markup as is, and Html.fromHtml then renders the colored
        // span.
        String messageHtml = "您是否要删除<font color=#4e74d9>『" + jobName + "』</font>职位，删除后该职位无法恢复";
        CommonDialog dialog = new CommonDialog(activity, Html.fromHtml(messageHtml), 2);
        dialog.setButtonTexts("删除", "取消");
        dialog.show();
        
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                // 显示Loading对话框
                view.showError("删除职位中...");
                // The delete request is sent only from onConfirm, so cancelling the dialog sends
                // nothing.
                VolleyApi.request(activity, "delete_job&job_id=" + jobId, null, new VolleyApi.ResponseListener() {
                    @Override
                    public void response(String content) {
                        try {
                            // The loading dialog is dismissed before parsing, so it closes on
                            // success and failure alike.
                            view.dismissLoadingDialog();
                            JSONObject obj = new JSONObject(content);
                            if (obj.optBoolean("success")) {
                                ToastHelper.showToast("删除职位成功");
                                // A reload while the dialog or request is open changes what
                                // position refers to, so the job is looked up again.
                                int index = AppUtils.indexOfRow(jobs, position, "job_id", jobId);
                                // indexOfRow returns a negative value when the job is not found,
                                // and the list is then left unchanged.
                                if (index >= 0) {
                                    jobs.remove(index);
                                }
                                // The list is redrawn and the activity counter is lowered on every
                                // successful delete, even if no row was removed locally.
                                view.showJobList(jobs);
                                ((PositionManagementActivity) activity).decreaseNoPass();
                                // Deleting the last row switches the view to the empty state.
                                if (jobs.size() == 0) {
                                    view.showMessage(3, "暂无信息");
                                }
                            } else {
                                ToastHelper.showToast(obj.optString("msg"));
                            }
                        } catch (Exception e) {
                            view.dismissLoadingDialog();
                            ToastHelper.showToast("删除职位失败");
                            e.getLocalizedMessage();
                        }
                    }
                });
            }
            
            @Override
            public void onCancel() {
                // 取消删除
            }
        });
    }
    
    /**
     * 处理职位选择
     */
    public void selectJob(String jobId, int position) {
        // The position is stored in a static field rather than on this presenter, so
        // removeSelectedJob can use it later.
        com.lorrera.recruit.utils.AppPaths.lastPosition = position;
        view.showCompany(jobId);
    }
    
    /**
     * 移除已选择的职位
     */
    public void removeSelectedJob() {
        // A value below zero means nothing is selected. Removal uses the stored index, not a job
        // id, and so relies on the list not having changed since selectJob.
        if (com.lorrera.recruit.utils.AppPaths.lastPosition >= 0) {
            jobs.remove(com.lorrera.recruit.utils.AppPaths.lastPosition);
            view.showJobList(jobs);
            ((PositionManagementActivity) activity).decreaseNoPass();
            if (jobs.size() == 0) {
                view.showMessage(3, "暂无信息");
            }
        }
        // Always reset, so a second call without a new selectJob does nothing.
        com.lorrera.recruit.utils.AppPaths.lastPosition = -1;
    }
    
    /**
     * 检查是否有数据
     */
    public boolean hasJobs() {
        return jobs.size() > 0;
    }
    
    /**
     * 清空数据
     */
    public void clearJobs() {
        // Clears the data without notifying the view; the screen keeps its old rows until
        // showJobList is called again.
        jobs.clear();
    }
}
