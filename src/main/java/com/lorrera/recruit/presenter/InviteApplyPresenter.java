/*
 * Manages the list of invited applications for a ResumeListView. Paged loads fill two parallel
 * lists: the raw JSON rows and, at the same index, a small resume map that the detail screen uses.
 * Deleting one row on the server, or dropping rows the detail screen reports as gone, removes from
 * both lists at the same index and lowers the invited count shown by the view. init must come
 * first, because it creates the time picker and binds the activity used by every request and
 * dialog.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.widget.TextView;

import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.Config;
import com.lorrera.recruit.utils.PickerHelper;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.contract.ResumeListView;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the already-invited applications ("get_invite_apply"). The view reports the page and the
 * update flag, and stores the flag through showLoadFailed. For each row a resume map is built in
 * resumeMaps, in the same order as items.
 */
public class InviteApplyPresenter {

    /**
     * Used for the picker, requests, confirm dialog and toasts, so it must not be null when any of
     * them run.
     */
    private Activity activity;
    private ResumeListView view;
    private PickerHelper timePicker;
    /**
     * items and resumeMaps must stay the same length and order. Every add and remove in this class
     * touches both at the same index.
     */
    private List<JSONObject> items = new ArrayList<>();
    private ArrayList<HashMap<String, String>> resumeMaps = new ArrayList<>();
    /**
     * Invited total from the server, lowered by one for each local delete or removal.
     */
    private int inviteNum = 0;

    /**
     * Must run before bindStatus, which uses the picker created here.
     */
    public void init(Activity activity, ResumeListView view) {
        this.activity = activity;
        this.view = view;
        timePicker = RepositoryFactory.getInstance().createActivityHelper(activity);
    }

    /**
     * 面试时间筛选, 选中的下标写入 tvStatus 的 tag
     */
    public void bindStatus(TextView tvStatus, PickerHelper.OnConfirmedListener listener) {
        timePicker.showOptionPickerWithConfirm("面试时间", Config.interviewTimeOptions, tvStatus, listener);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<HashMap<String, String>> getResumeMaps() {
        return resumeMaps;
    }

    /**
     * 加载已邀请列表. The paging keys are written into the caller's map; a null map sends nothing.
     */
    public void loadApplies(HashMap<String, String> params) {
        // Without a map nothing is sent and the view is not touched, so the list keeps what it
        // had.
        if (params == null) return;
        params.put("page_pageno", view.getPageIndex() + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getKeyword());

        // The caller's map is sent with the paging keys added, so filter values the caller put in
        // travel with each page.
        VolleyApi.request(activity, "get_invite_apply", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    // Cleared before parsing, so a failed first page ends with an empty list.
                    if (view.getPageIndex() <= 1) {
                        // Both parallel lists are reset together, so their indices stay aligned
                        // from the first row.
                        items.clear();
                        resumeMaps.clear();
                    }
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("success")) {
                        // A missing "page" object throws here, which the catch shows as status 3
                        // with an empty message.
                        boolean nextPage = object.optJSONObject("page").optBoolean("page_isnextpage");
                        if (view.getPageIndex() == 1) {
                            view.showLoadFailed(object.optString("time"));
                        }
                        JSONObject dataObject = object.optJSONObject("data");
                        JSONArray array = dataObject.optJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            items.add(item);
                            HashMap<String, String> resume = new HashMap<>();
                            // Each map marks its source as "apply" and keeps the resume, apply and
                            // invite ids, which is what a detail screen needs to reopen this row.
                            resume.put("resume_src", "apply");
                            resume.put("resume_id", item.optString("resume_id"));
                            resume.put("apply_id", item.optString("apply_id"));
                            resume.put("invite_id", item.optString("invite_id"));
                            resumeMaps.add(resume);
                        }
                        // When the status block is absent, the counts are not updated and
                        // inviteNum keeps its last value.
                        JSONObject statObj = dataObject.optJSONObject("apply_status_data");
                        if (statObj != null) {
                            // Counts arrive as integer strings; a non-numeric value ends in the
                            // catch below.
                            inviteNum = Integer.valueOf(statObj.optString("invite_num", "0"));
                            int notReply = Integer.valueOf(statObj.optString("not_reply_num", "0"));
                            int refuse = Integer.valueOf(statObj.optString("refuse_num", "0"));
                            int automatic = Integer.valueOf(statObj.optString("automatic_num", "0"));
                            view.setCounts(inviteNum, notReply, refuse, automatic);
                        }
                        // The invited total is shown from inviteNum rather than items.size(), so
                        // it can exceed the rows loaded so far. For example, 40 invited with 15
                        // rows loaded shows 40.
                        view.showPageCount(inviteNum);
                        view.updateItemState(array.length(), nextPage);
                        view.showMessage(items.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.showMessage(3, object.optString("msg"));
                    }
                } catch (Exception e) {
                    view.showMessage(3, "");
                    e.getLocalizedMessage();
                } finally {
                    view.showJobList(items);
                }
            }
        });
    }

    /**
     * 删除简历. id is the row's "id", which finds the row again if position no longer does.
     */
    public void deleteResume(final String id, final int position) {
        // A confirm dialog. Nothing is sent unless the user confirms, and cancelling does nothing.
        CommonDialog dialog = new CommonDialog(activity, "确定要删除此简历？", 2);
        dialog.show();
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                // The view shows the progress text here and hides it first thing in the reply, on
                // both the normal and the error path.
                view.showError("删除中...");
                VolleyApi.request(activity, "delete_resume&id=" + id + "&type=apply", null,
                        new VolleyApi.ResponseListener() {
                            @Override
                            public void response(String response) {
                                try {
                                    view.dismissLoadingDialog();
                                    JSONObject object = new JSONObject(response);
                                    // optBoolean treats a missing "success" as false, so such a
                                    // reply shows the server's msg rather than reaching the catch.
                                    if (object.optBoolean("success")) {
                                        ToastHelper.showToast("删除成功");
                                        // The index found is applied to both lists so the resume
                                        // map goes with its row.
                                        int index = AppUtils.indexOfRow(items, position, "id", id);
                                        if (index >= 0) {
                                            items.remove(index);
                                            resumeMaps.remove(index);
                                        }
                                        // The count drops once per successful delete. For example,
                                        // 40 becomes 39 and the view shows 39.
                                        inviteNum--;
                                        view.showPageCount(inviteNum);
                                        view.showJobList(items);
                                        // Deleting the last row switches the view to its empty
                                        // state.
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
     * Removes the rows whose resume_id maps to "-1" in the detail screen's result.
     */
    public void removeResumes(HashMap<String, String> data) {
        try {
            if (data == null || data.size() == 0) return;
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (!"-1".equals(entry.getValue())) {
                    continue;
                }
                for (int j = 0; j < items.size(); j++) {
                    // The break stops at the first matching row, so each "-1" entry removes at
                    // most one row, count decrement and refresh.
                    if (items.get(j).optString("resume_id").equals(entry.getKey())) {
                        items.remove(j);
                        resumeMaps.remove(j);
                        inviteNum--;
                        view.showPageCount(inviteNum);
                        view.showJobList(items);
                        break;
                    }
                }
                // Checked after each entry, so the empty state appears as soon as the last row
                // goes, even with entries still left.
                if (items.size() == 0) {
                    view.showMessage(3, "暂无信息");
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public boolean hasData() {
        return items.size() > 0;
    }

    /**
     * Empties both lists together but leaves inviteNum and the view as they are. Callers must
     * reload or refresh the view themselves.
     */
    public void clear() {
        items.clear();
        resumeMaps.clear();
    }
}
