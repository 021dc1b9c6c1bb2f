/*
 * Drives an invitation list screen. loadInvites fetches pages through VolleyApi and keeps two
 * parallel lists: invites holds the raw JSON rows and inviteEntries holds one small map per row,
 * aligned by index. The view receives results through showJobList, showMessage and setShareState.
 * init must run before any other method, because pickers, requests and callbacks all use the
 * activity, view and PickerHelper it stores. Setting an interview result, deleting an invite and
 * updateInviteStatuses each change the cached rows in place, so the list is redrawn without a
 * reload.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.Config;
import com.lorrera.recruit.utils.PickerHelper;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.contract.ShareView;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvitePresenter {

    private Activity activity;
    private ShareView pageView;
    /**
     * Stays null until init creates it, so the picker methods fail if called before init.
     */
    private PickerHelper pickerHelper = null;

    /**
     * Rows in display order; every add or remove must be mirrored in inviteEntries so index i
     * refers to the same invite in both lists.
     */
    private List<JSONObject> invites = new ArrayList<>();
    /**
     * One map per row with resume_src fixed to "invite" plus the row's resume_id and invite_id.
     */
    private ArrayList<HashMap<String, String>> inviteEntries = new ArrayList<>();

    public void init(Activity activity, ShareView pageView) {
        this.activity = activity;
        this.pageView = pageView;
        pickerHelper = new PickerHelper(this.activity);
    }

    public void showStatusPicker(TextView tv, PickerHelper.OnConfirmedListener listener) {
        pickerHelper.showOptionPickerWithConfirm("状态", Config.statusOptions, tv, listener);
    }

    /**
     * A time of "1" selects interviewTimeOptions and any other string selects the other set; time
     * must not be null because equals is called on it.
     */
    public void showInterviewTimePicker(TextView view, PickerHelper.OnConfirmedListener listener, String time) {
        pickerHelper.showOptionPickerWithConfirm("面试时间", time.equals("1") ? Config.interviewTimeOptions : Config.otherInterviewTimeOptions, view, listener);
    }

    /**
     * Returns the live list rather than a copy, so callers see later reloads and removals.
     */
    public ArrayList<HashMap<String, String>> getInviteEntries() {
        return inviteEntries;
    }

    /**
     * A null condition sends nothing. Otherwise the caller's map is changed in place: the view's
     * page number, a fixed page size of 15 and the keyword are added before sending.
     */
    public void loadInvites(HashMap<String, String> condition) {
        if (condition == null) return;
        condition.put("page_pageno", pageView.getPageIndex() + "");
        condition.put("page_pagesize", "15");
        condition.put("updateflag", pageView.getKeyword());

        VolleyApi.request(activity, "get_invite_list", condition, new VolleyApi.ResponseListener() {
            @Override
            public void response(String result) {
                boolean hasNextPage = false;
                try {
                    // Clearing happens before the reply is parsed, so on page 1 even a failed or
                    // unparsable reply empties both lists, and the finally block then shows the
                    // empty list.
                    if (pageView.getPageIndex() <= 1) {
                        invites.clear();
                        inviteEntries.clear();
                    }
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        JSONObject pager = json.optJSONObject("page");
                        // If "page" is absent, this dereference throws and the catch block reports
                        // state 3 with empty text.
                        hasNextPage = pager.optBoolean("page_isnextpage");
                        if (pageView.getPageIndex() == 1) {
                            pageView.showLoadFailed(json.optString("time"));
                        }
                        // A missing "data" object makes getJSONObject throw, which also lands in
                        // the catch block.
                        JSONArray array = json.getJSONObject("data").optJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            invites.add(object);

                            HashMap<String, String> map = new HashMap<>();
                            map.put("resume_src", "invite");
                            map.put("resume_id", object.optString("resume_id"));
                            map.put("invite_id", object.optString("invite_id"));
                            inviteEntries.add(map);
                        }

                        // Receives the row count of this page only, not the total, together with
                        // the next-page flag.
                        pageView.setShareState(array.length(), hasNextPage);
                        // State 2 when any rows are cached, counting earlier pages, and state 3
                        // with placeholder text otherwise.
                        pageView.showMessage(invites.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        // On a server-side failure for page 2 or later, the rows of earlier pages
                        // stay cached and are still shown by the finally block.
                        pageView.showMessage(3, json.optString("msg"));
                    }
                } catch (Exception e) {
                    pageView.showMessage(3, "");
                    e.getLocalizedMessage();
                } finally {
                    // Runs on every path, so the view always gets the current list even after an
                    // exception.
                    pageView.showJobList(invites);
                }
            }
        });
    }

    public void dialPhone(String number) {
        // A null or empty number shows a toast. Otherwise ACTION_DIAL opens the dialer with the
        // number filled in, without placing the call.
        if (!TextUtils.isEmpty(number)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            activity.startActivity(intent);
        } else {
            ToastHelper.showToast("暂无联系方式");
        }
    }

    public void chooseInterviewResult(View view, final String inviteId, String status, final int position) {
        // Status "9" blocks setting a result; the dialog only offers deletion, using the same
        // inviteId and position.
        if (status.equals("9")) {
            CommonDialog dialog = new CommonDialog(activity, "对方已放弃,不能设置面试结果", 2);
            dialog.setButtonTexts("删除", "取消");
            dialog.show();
            dialog.setListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onConfirm() {
                    deleteInvite(inviteId, position);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            // An empty selected value is ignored. Index 2 opens a second picker for the absence
            // reason; any other index is sent directly with type -1.
            pickerHelper.showOptionPickerForView("面试结果", Config.interviewResultOptions, view, new PickerHelper.OnItemSelectedListener() {
                @Override
                public void onItemSelected(String value, final int index) {
                    if (!TextUtils.isEmpty(value)) {
                        if (index == 2) {
                            pickerHelper.showOptionPickerForView("未参加面试原因", Config.absenceReasonOptions, view, new PickerHelper.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(String value, int i) {
                                    setInterviewResult(inviteId, 2, i);
                                }
                            });
                        } else {
                            setInterviewResult(inviteId, index, -1);
                        }
                    }
                }
            });
        }
    }

    /**
     * index and type are zero-based picker positions, and the server receives each plus one. For
     * example, index 2 with reason 0 sends value "3" and cancel_type "1". cancel_type is added
     * only for index 2.
     */
    private void setInterviewResult(final String inviteId, final int index, final int type) {
        HashMap<String, String> condition = new HashMap<>();
        condition.put("id", inviteId);
        condition.put("value", String.valueOf(index + 1));
        if (index == 2) {
            condition.put("cancel_type", String.valueOf(type + 1));
        }

        // showError receives the progress text before the request; both branches of the response
        // call dismissLoadingDialog first.
        pageView.showError("设置面试结果...");
        VolleyApi.request(activity, "set_audition_result", condition, new VolleyApi.ResponseListener() {
            @Override
            public void response(String result) {
                try {
                    pageView.dismissLoadingDialog();
                    JSONObject json = new JSONObject(result);
                    if (json.optBoolean("success")) {
                        // Only reachable through the reason picker, because every other path
                        // passes -1.
                        if (type == 1) {
                            pageView.showShareLink("已警告该求职者，后续爽约会影响其求职成功率");
                        }
                        ToastHelper.showToast("设置面试结果成功");

                        // Updates the first row whose "id" matches, so the redraw shows the new
                        // status without reloading.
                        for (int i = 0; i < invites.size(); i++) {
                            JSONObject object = invites.get(i);
                            if (object.optString("id").equals(inviteId)) {
                                object.put("status", index + 1);
                                break;
                            }
                        }
                        pageView.showJobList(invites);
                    } else {
                        ToastHelper.showToast(json.optString("msg"));
                    }
                } catch (Exception e) {
                    pageView.dismissLoadingDialog();
                    ToastHelper.showToast("设置面试结果失败");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    public void deleteInvite(String inviteId, final int position) {
        pageView.showError("删除中...");
        // The id and type are appended to the action string, and no parameter map is sent.
        VolleyApi.request(activity, "delete_resume&id=" + inviteId + "&type=invite", null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String result) {
                try {
                    pageView.dismissLoadingDialog();
                    JSONObject json = new JSONObject(result);
                    if (json.optBoolean("success")) {
                        ToastHelper.showToast("删除成功");
                        // The row is looked up again, as the list may have been reloaded while
                        // the request ran.
                        int index = AppUtils.indexOfRow(invites, position, "id", inviteId);
                        // A negative index skips removal from both lists, which keeps them
                        // aligned.
                        if (index >= 0) {
                            invites.remove(index);
                            inviteEntries.remove(index);
                        }
                        pageView.showJobList(invites);
                        // When the last row is removed, the empty state 3 is shown.
                        if (invites.size() == 0) {
                            pageView.showMessage(3, "暂无信息");
                        }
                    } else {
                        ToastHelper.showToast(json.optString("msg"));
                    }
                } catch (Exception e) {
                    pageView.dismissLoadingDialog();
                    ToastHelper.showToast("删除失败");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * Keys are resume ids and values are new statuses. The value "-1" removes the matching row
     * from both lists, and any other value overwrites its status. The break after the first match
     * keeps the removal from disturbing the loop. A null or empty map changes nothing and does not
     * redraw.
     */
    public void updateInviteStatuses(HashMap<String, String> changedStatus) {
        try {
            if (changedStatus != null && changedStatus.size() > 0) {
                for (Map.Entry<String, String> set : changedStatus.entrySet()) {
                    String key = set.getKey();
                    String value = set.getValue();

                    for (int i = 0; i < invites.size(); i++) {
                        JSONObject object = invites.get(i);
                        if (object.optString("resume_id").equals(key)) {
                            if (value.equals("-1")) {
                                invites.remove(i);
                                inviteEntries.remove(i);
                            } else {
                                object.put("status", value);
                            }
                            break;
                        }
                    }
                }
                pageView.showJobList(invites);
                // Uses state 1 for the empty list, unlike the state 3 used by the other methods.
                if (invites.size() == 0) pageView.showMessage(1, "暂无信息");
            }
        } catch (Exception e) {
            // Any exception, including a null value hitting equals, ends the method silently; if
            // it occurs inside the loop, the redraw is skipped.
            e.getLocalizedMessage();
        }
    }
}
