/*
 * Loads the blacklist page by page into one shared list and removes entries from it through the
 * NIM friend service. init must be called first, because both loadBlacklist and
 * removeFromBlacklist read the stored activity and view. loadBlacklist replaces the list on page 1
 * and appends to it on later pages. removeFromBlacklist drops one row after the service reports
 * success, then redraws the view with the same list.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.contract.ListRefreshView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 黑名单Presenter：加载黑名单列表、解除拉黑。
 */
public class BlacklistPresenter {

    private Activity activity;
    private ListRefreshView view;
    /**
     * Rows build up across pages and are handed to the view as this same list object on each
     * redraw.
     */
    private List<JSONObject> blacklist = new ArrayList<>();
    /**
     * Reused between calls, so each load writes over the same three keys instead of starting from
     * an empty map.
     */
    private Map<String, String> params = new HashMap<>();

    public void init(Activity activity, ListRefreshView view) {
        this.view = view;
        this.activity = activity;
    }

    public void loadBlacklist() {
        params.put("page_pageno", view.getPageIndex() + "");
        params.put("page_pagesize", "15");
        // The view's keyword is sent as updateflag; the reply's "time" value is handed back to the
        // view below.
        params.put("updateflag", view.getKeyword());

        VolleyApi.request(activity, "get_rong_blacklist", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success") == true) {
                        boolean isNextPage = json.optJSONObject("page").optBoolean("page_isnextpage");
                        String updateflag = json.optString("time");
                        view.showLoadFailed(updateflag);
                        JSONArray listArr = json.optJSONArray("data");
                        // Page 1 restarts the list and any other page appends to it; for example,
                        // two pages of 15 rows give 30 rows.
                        if (view.getPageIndex() == 1) {
                            blacklist.clear();
                        }
                        for (int i = 0; i < listArr.length(); i++) {
                            JSONObject itemData = listArr.optJSONObject(i);
                            blacklist.add(itemData);
                        }
                        view.setItemChecked(listArr.length(), isNextPage);
                        // Shows 2 when at least one row is held; otherwise shows 3 with the
                        // empty-list text.
                        view.showMessage(blacklist.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.showMessage(3, json.optString("msg"));
                    }
                } catch (Exception e) {
                    view.showMessage(3, "");
                    e.getLocalizedMessage();
                } finally {
                    // Runs after success, a server failure or a parse error, so the view is
                    // redrawn with the current list even when nothing new was added.
                    view.showJobList(blacklist);
                }
            }
        });
    }

    public void removeFromBlacklist(String id, final int position) {
        view.showError("");
        try {
            NIMClient.getService(FriendService.class).removeFromBlackList(id).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    // Finds the row by its rong_id, with position as the first guess; only a
                    // non-negative index is removed.
                    int index = AppUtils.indexOfRow(blacklist, position, "rong_id", id);
                    if (index >= 0) {
                        blacklist.remove(index);
                    }
                    view.showJobList(blacklist);
                    ToastHelper.showToast("解除黑名单成功");
                    if (blacklist.size() == 0) {
                        view.showMessage(3, "暂无信息");
                    }
                }

                @Override
                public void onFailed(int code) {
                    ToastHelper.showToast("解除黑名单失败");
                }

                @Override
                public void onException(Throwable exception) {
                    ToastHelper.showToast("解除黑名单失败");
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        } finally {
            // The loading dialog is closed when the try block ends, apart from when onSuccess or
            // the failure callbacks run.
            view.dismissLoadingDialog();
        }
    }
}
