/*
 * Loads a paged list of spread items from the "spread_list" action for a ChatView, together with
 * account figures sent alongside the list. attachView must be called before loadSpreadList, which
 * reads paging and keyword values from the view. The response callback keeps a running list across
 * pages and clears it when the first page is requested. It passes the "resource" values to the
 * view when present, then reports paging state and status. In every case it ends by handing the
 * list to showJobList. hasItems tells callers whether anything has been loaded.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.contract.ChatView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpreadListPresenter {

    /**
     * Accumulates items across pages; cleared only when a response arrives for page index 1 or
     * lower.
     */
    private List<JSONObject> courses = new ArrayList<>();
    /**
     * A single map that every request reuses; the same three keys are overwritten each time.
     */
    private HashMap<String, String> params = new HashMap<>();
    private ChatView view;
    private Activity activity;

    public void attachView(Activity activity, ChatView view) {
        this.activity = activity;
        this.view = view;
    }

    public void loadSpreadList() {
        params.put("page_pageno", view.getPageIndex() + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getKeyword());
        VolleyApi.request(activity, "spread_list", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    if (view.getPageIndex() <= 1) {
                        courses.clear();
                    }
                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("success")) {
                        JSONObject jpage = jo.optJSONObject("page");
                        boolean isNextPage = jpage.optBoolean("page_isnextpage");
                        // The "time" value is passed to the view only for the first page.
                        if (view.getPageIndex() == 1) {
                            view.showLoadFailed(jo.optString("time"));
                        }
                        JSONObject jsonObject = jo.optJSONObject("data");
                        JSONArray Jarrary = jsonObject.optJSONArray("list");
                        JSONObject jRes = jsonObject.optJSONObject("resource");
                        // Items are appended before the resource block is read, so a reply without
                        // resource still adds them and only skips the resource values.
                        for (int i = 0; i < Jarrary.length(); i++) {
                            courses.add(Jarrary.getJSONObject(i));
                        }

                        // All four values come from optString, so a missing key inside resource
                        // reaches the view as an empty string rather than failing.
                        if (jRes != null) {
                            String accountOverage = jRes.optString("account_overage");
                            String spreadOverage = jRes.optString("spread_overage");
                            String couponCount = jRes.optString("coupon_count");
                            String customerTel = jRes.optString("customer_tel");

                            view.showNotice(customerTel);
                            view.showInfo(accountOverage, spreadOverage, couponCount);
                        }
                        // Receives only this page's item count, while the status check below looks
                        // at the total across all pages.
                        view.updateItemState(Jarrary.length(), isNextPage);
                        view.showStatusMessage(courses.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.showStatusMessage(3, jo.optString("msg"));
                    }
                } catch (Exception e) {
                    // Unlike the server-error branch, a parse failure keeps status 2 when earlier
                    // pages already filled the list, so items already shown are not reported as
                    // empty.
                    view.showStatusMessage(courses.size() > 0 ? 2 : 3, "");
                    e.getLocalizedMessage();
                } finally {
                    // Always runs, including after an exception, so the view gets the list as it
                    // stands at that point.
                    view.showJobList(courses);
                }
            }
        });
    }

    public boolean hasItems() {
        return courses.size() > 0;
    }
}
