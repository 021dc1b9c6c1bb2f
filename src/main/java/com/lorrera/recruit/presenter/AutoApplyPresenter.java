/*
 * Loads the automatic-apply list one page at a time from the "get_automatic_apply" request and
 * keeps two lists that share indexes: the raw JSON rows in items and one small resume map per row
 * in resumes. Because both lists are always added to and removed from at the same index, row i in
 * the view matches resumes.get(i) for callers of getResumes. attach must run before any other
 * method, since every method uses activity and view. automaticNum holds the total reported by the
 * server, and deleteResume and removeResumes each lower it when they remove rows.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.contract.InterviewView;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoApplyPresenter {

    /**
     * Both fields are set only by attach and stay null until it is called.
     */
    private Activity activity;
    private InterviewView view;
    private List<JSONObject> items = new ArrayList<>();
    private ArrayList<HashMap<String, String>> resumes = new ArrayList<>();
    /**
     * Set from the server's apply_status_data and lowered by one for each local removal.
     */
    private int automaticNum = 0;

    public void attach(Activity activity, InterviewView view) {
        this.activity = activity;
        this.view = view;
    }

    public ArrayList<HashMap<String, String>> getResumes() {
        return resumes;
    }

    /**
     * 加载自动投递列表
     */
    public void loadApplies(HashMap<String, String> params) {
        // A null map returns at once, so no request is sent and the view is not updated.
        if (params == null) return;
        // The caller's map is changed in place: the page number comes from the view, page size is
        // fixed at 15, and updateflag takes the keyword. Any other filter keys the caller added
        // are sent unchanged.
        params.put("page_pageno", view.getPageIndex() + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getKeyword());

        VolleyApi.request(activity, "get_automatic_apply", params,
                new VolleyApi.ResponseListener() {
                    @Override
                    public void response(String response) {
                        try {
                            // Clearing waits for the response, so the old rows stay on screen
                            // until they are replaced. Page 0 and page 1 both reset, and the reset
                            // happens before parsing, so a bad body on page 1 leaves an empty
                            // list.
                            if (view.getPageIndex() <= 1) {
                                items.clear();
                                resumes.clear();
                            }
                            JSONObject object = new JSONObject(response);
                            if (object.getBoolean("success")) {
                                // A missing "page" object makes optJSONObject return null, and the
                                // NullPointerException goes to the catch block.
                                boolean nextPage = object.optJSONObject("page").
                                        optBoolean("page_isnextpage");
                                if (view.getPageIndex() == 1) {
                                    view.showLoadFailed(object.optString("time"));
                                }
                                JSONObject dataObject = object.optJSONObject("data");
                                JSONArray array = dataObject.optJSONArray("list");
                                // Each row adds one JSON object and one map. The map's resume_src
                                // is "apply", and a missing id becomes "" through optString.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject objx = array.optJSONObject(i);
                                    items.add(objx);
                                    HashMap<String, String> resume = new HashMap<>();
                                    resume.put("resume_src", "apply");
                                    resume.put("resume_id", objx.optString("resume_id"));
                                    resume.put("apply_id", objx.optString("apply_id"));
                                    resume.put("fav_id", objx.optString("fav_id"));
                                    resumes.add(resume);
                                }
                                JSONObject statObj = dataObject.optJSONObject("apply_status_data");
                                if (statObj != null) {
                                    // A missing key falls back to "0", but a non-numeric value
                                    // makes Integer.valueOf throw. The catch then runs, and the
                                    // rows from this page that were already added stay in the
                                    // list.
                                    int invite = Integer.valueOf(statObj.optString("invite_num", "0"));
                                    int notReply = Integer.valueOf(statObj.optString("not_reply_num", "0"));
                                    int refuse = Integer.valueOf(statObj.optString("refuse_num", "0"));
                                    automaticNum = Integer.valueOf(statObj.optString("automatic_num", "0"));
                                    view.setCounts(invite, notReply, refuse, automaticNum);
                                }
                                // If apply_status_data is absent, this shows the count kept from
                                // an earlier page, or 0.
                                view.showCount(automaticNum);
                                // The view gets this page's row count, not the running total,
                                // together with the server's next-page flag.
                                view.updateItemState(array.length(), nextPage);
                                view.showMessage(items.size() > 0 ? 2 : 3, "暂无信息");
                            } else {
                                view.showMessage(3, object.optString("msg"));
                            }
                        } catch (Exception e) {
                            // Any exception shows status 3 with an empty message, even when rows
                            // from earlier pages are still in items.
                            view.showMessage(3, "");
                            e.getLocalizedMessage();
                        } finally {
                            // Runs after success, failure and exception alike, so the view always
                            // gets the current list.
                            view.showJobList(items);
                        }
                    }
                });
    }

    /**
     * 删除简历
     */
    public void deleteResume(final String resumeId, final int position) {
        // Nothing is sent until the user confirms, and onCancel does nothing.
        CommonDialog dialog = new CommonDialog(activity, "确定要删除此简历？", 2);
        dialog.show();
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                view.showError("删除中...");
                // The id and type are added to the request name as query text, and no params map
                // is sent.
                VolleyApi.request(activity, "delete_resume&id=" +
                                resumeId + "&type=apply", null,
                        new VolleyApi.ResponseListener() {
                            @Override
                            public void response(String response) {
                                try {
                                    // The loading dialog is closed before parsing, so it also
                                    // closes when the body is malformed. The catch block closes it
                                    // again.
                                    view.dismissLoadingDialog();
                                    JSONObject object = new JSONObject(response);
                                    if (object.optBoolean("success")) {
                                        ToastHelper.showToast("删除成功");
                                        // The row is looked up again, as the list may have been
                                        // reloaded while the request ran.
                                        int index = AppUtils.indexOfRow(items, position, "id", resumeId);
                                        // If the row is no longer found, both lists stay
                                        // unchanged, but the count below is still lowered and the
                                        // list is shown again.
                                        if (index >= 0) {
                                            items.remove(index);
                                            // Removing from resumes at the same index keeps the
                                            // two lists lined up.
                                            resumes.remove(index);
                                        }
                                        automaticNum = automaticNum - 1;
                                        view.showCount(automaticNum);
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

    /**
     * 移除值为 -1 的简历
     */
    public void removeResumes(HashMap<String, String> data) {
        // Any exception, for example a null value in the map, stops the loop. Removals made before
        // it are kept.
        try {
            if (data != null && data.size() > 0) {
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    String id = entry.getKey();
                    String value = entry.getValue();
                    // Only entries with the value "-1" remove a row. Example: for
                    // {"12":"-1","15":"0"}, only the first row whose resume_id is "12" is removed,
                    // together with its resume map.
                    if (value.equals("-1")) {
                        for (int j = 0; j < items.size(); j++) {
                            JSONObject object = items.get(j);
                            if (object.optString("resume_id").equals(id)) {
                                automaticNum--;
                                view.showCount(automaticNum);
                                items.remove(j);
                                resumes.remove(j);
                                view.showJobList(items);
                                // The break removes at most one row per id, so the loop never
                                // reads past an index that was just removed.
                                break;
                            }
                        }
                        // This check runs after every "-1" entry, even when no row matched.
                        if (items.size() == 0) {
                            view.showMessage(3, "暂无信息");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 判断列表是否有数据
     */
    public boolean hasItems() {
        return items.size() > 0;
    }

    /**
     * Only items is cleared; resumes and automaticNum keep their values.
     */
    public void clear() {
        items.clear();
    }
}
