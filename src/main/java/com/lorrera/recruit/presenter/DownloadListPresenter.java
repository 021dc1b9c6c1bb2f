/*
 * Loads the downloaded-resume list one page at a time from "get_download_list" into two lists that
 * share indexes: items holds the raw rows and downloads holds one map per row for callers of
 * getDownloads. The shared params map is exposed through getParams, so a caller can add filter
 * keys that are sent with the next load, while the paging keys are overwritten on each call.
 * resumeCount holds the server's total and is lowered when deleteResume succeeds. attach must run
 * before any other method.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.contract.ApplyView;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadListPresenter {

    private Activity activity;
    private ApplyView view;
    private List<JSONObject> items = new ArrayList<>();
    private int resumeCount = 0;
    /**
     * This live map is returned by getParams, and changes made to it are sent with the next
     * request.
     */
    private HashMap<String, String> params = new HashMap<>();
    private ArrayList<HashMap<String, String>> downloads = new ArrayList<>();

    public void attach(Activity activity, ApplyView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * 加载下载列表
     */
    public void loadDownloads() {
        // Page number, fixed size 15 and keyword are written over any earlier values under the
        // same keys.
        params.put("page_pageno", view.getPageIndex() + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getKeyword());

        VolleyApi.request(activity, "get_download_list", params,
                new VolleyApi.ResponseListener() {
                    @Override
                    public void response(String response) {
                        try {
                            // Clearing waits for the response, so page 0 or 1 replaces the old
                            // rows only once an answer arrives, even one that later fails to
                            // parse.
                            if (view.getPageIndex() <= 1) {
                                items.clear();
                                downloads.clear();
                            }
                            JSONObject object = new JSONObject(response);
                            if (object.getBoolean("success")) {
                                boolean nextPage = object.optJSONObject("page").
                                        optBoolean("page_isnextpage");
                                if (view.getPageIndex() == 1) {
                                    view.showLoadFailed(object.optString("time"));
                                }
                                JSONObject dataObject = object.optJSONObject("data");
                                JSONArray array = dataObject.optJSONArray("list");
                                for (int i = 0; i < array.length(); i++) {
                                    // A non-object element adds null here, and the optString call
                                    // on the next line then throws into the catch.
                                    items.add(array.optJSONObject(i));
                                    HashMap<String, String> resume = new HashMap<>();
                                    resume.put("resume_src", "download");
                                    // Each map carries resume_src "download" and the row's
                                    // resume_id, or "" if the id is missing.
                                    resume.put("resume_id", array.optJSONObject(i).optString("resume_id"));
                                    downloads.add(resume);
                                }
                                // optInt gives 0 for a missing or non-numeric resume_count, so this
                                // page's rows are still shown and the load-end check still runs.
                                resumeCount = dataObject.optInt("resume_count");
                                view.showCount(resumeCount);
                                view.updateItemState(array.length(), nextPage);
                                view.showMessage(items.size() > 0 ? 2 : 3, "暂无信息");
                            } else {
                                view.showMessage(3, object.optString("msg"));
                            }
                        } catch (Exception e) {
                            // Any exception shows status 3, even when rows from earlier pages are
                            // still in the list.
                            view.showMessage(3, "");
                            e.getLocalizedMessage();
                        } finally {
                            // Runs in every outcome, so the view always gets the current list.
                            view.showJobList(items);
                        }
                    }
                });
    }

    /**
     * 删除简历
     */
    public void deleteResume(final String resumeId, final int position) {
        // The request is sent only from onConfirm, and cancelling does nothing.
        CommonDialog dialog = new CommonDialog(activity, "确定要删除此简历？", 2);
        dialog.show();
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                view.showError("删除中...");
                VolleyApi.request(activity, "delete_resume&id=" +
                                resumeId + "&type=download", null,
                        new VolleyApi.ResponseListener() {
                            @Override
                            public void response(String response) {
                                try {
                                    // Closed before parsing so a malformed body still closes the
                                    // dialog. The catch block closes it again.
                                    view.dismissLoadingDialog();
                                    JSONObject object = new JSONObject(response);
                                    if (object.optBoolean("success")) {
                                        ToastHelper.showToast("删除成功");
                                        // The row is looked up again, as the list may have been
                                        // reloaded while the request ran.
                                        int index = AppUtils.indexOfRow(items, position, "id", resumeId);
                                        // If the row is gone after a reload, both lists stay
                                        // unchanged, but the count is still lowered.
                                        if (index >= 0) {
                                            items.remove(index);
                                            // Removing from downloads at the same index keeps it
                                            // lined up with items.
                                            downloads.remove(index);
                                        }
                                        resumeCount = resumeCount - 1;
                                        // The stored count can go below zero, but the shown value
                                        // is clamped. Example: resumeCount 0 becomes -1 and 0 is
                                        // shown. The next load replaces the stored value with the
                                        // server's.
                                        view.showCount(resumeCount < 0 ? 0 : resumeCount);
                                        view.showJobList(items);
                                        if (items.size() == 0) {
                                            view.showMessage(3, "暂无信息");
                                        }
                                    } else {
                                        ToastHelper.showToast(object.optString("msg"));
                                    }
                                } catch (Exception e) {
                                    view.dismissLoadingDialog();
                                    ToastHelper.showToast("删除失败");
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

    public HashMap<String, String> getParams() {
        return params;
    }

    public ArrayList<HashMap<String, String>> getDownloads() {
        return downloads;
    }
}
