/*
 * Loads paged consumption records into items from one of two requests, chosen by type, and passes
 * the balance figures in the response to the view. params is a field, so it is reused across
 * calls: the three paging keys are overwritten on each load. attach must run first. Each response
 * adds this page's rows to the list or resets it, then always hands the full list to the view.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.contract.SubmitView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumeListPresenter {

    private Activity activity;
    private SubmitView view;
    private List<JSONObject> items = new ArrayList<>();
    private HashMap<String, String> params = new HashMap<>();

    public void attach(Activity activity, SubmitView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * type: 1 = 推广消费记录, 其他 = 现金消费记录
     */
    public void loadPage(int type) {
        // Example: type 1 requests "spread_consume_list"; 0, 2 or any other value requests
        // "cash_consume_list".
        String listName = type == 1 ? "spread_consume_list" : "cash_consume_list";
        params.put("page_pageno", view.getPageIndex() + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getKeyword());

        // On page 1 the list is cleared and status 1 is shown before the request is sent. The
        // response clears the list again for pages up to 1, and that second clear is the only one
        // that covers page 0.
        if (view.getPageIndex() == 1) {
            items.clear();
            view.showStatusMessage(1, "");
        }

        VolleyApi.request(activity, listName, params,
                new VolleyApi.ResponseListener() {
                    @Override
                    public void response(String response) {
                        try {
                            if (view.getPageIndex() <= 1) {
                                items.clear();
                            }
                            JSONObject object = new JSONObject(response);
                            if (object.getBoolean("success")) {
                                boolean nextPage = object.optJSONObject("page").
                                        optBoolean("page_isnextpage");
                                if (view.getPageIndex() == 1) {
                                    view.showLoadFailed(object.optString("time"));
                                }
                                JSONObject dataObj = object.optJSONObject("data");
                                JSONArray array = dataObj.optJSONArray("list");
                                JSONObject resourceObj = dataObj.optJSONObject("resource");
                                // A missing data or list object throws; the catch keeps any rows
                                // already added. A missing resource only skips the balance values.
                                for (int i = 0; i < array.length(); i++) {
                                    // getJSONObject throws on an element that is not an object,
                                    // and the catch keeps the rows added before it.
                                    items.add(array.getJSONObject(i));
                                }
                                if (resourceObj != null) {
                                    String account = resourceObj.optString("account_overage");
                                    String spread = resourceObj.optString("spread_overage");
                                    String coupon = resourceObj.optString("coupon_count");
                                    view.showInfo(account, spread, coupon);
                                }
                                // The view gets this page's row count and the server's next-page
                                // flag.
                                view.updateItemState(array.length(), nextPage);
                                view.showStatusMessage(items.size() > 0 ? 2 : 3, "暂无信息");
                            } else {
                                view.showStatusMessage(3, object.optString("msg"));
                            }
                        } catch (Exception e) {
                            // Unlike a failed response, an exception shows status 2 when earlier
                            // rows remain, so an existing list is not reported as empty.
                            view.showStatusMessage(items.size() > 0 ? 2 : 3, "");
                            e.getLocalizedMessage();
                        } finally {
                            view.showJobList(items);
                        }
                    }
                });
    }

    /**
     * 判断列表是否有数据
     */
    public boolean hasItems() {
        return items.size() > 0;
    }
}
