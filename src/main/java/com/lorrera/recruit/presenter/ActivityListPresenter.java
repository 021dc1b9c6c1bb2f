/*
 * Pages through the HR learning activity list and hands the growing list to a SearchResultView.
 * The view supplies the page index and update flag for each request. A response for page 1 or
 * below resets the list, and other pages append to it. Exactly page 1 also refreshes the view's
 * timestamp and the advert banner. The view's showJobList runs in finally, so every response ends
 * with the current list shown, even after a failure.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.contract.SearchResultView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HR学习的活动列表 ("get_activity_list"). The first page also carries the advert banner
 * (data.ad_list[] {picture, link}).
 */
public class ActivityListPresenter {

    private Activity activity;
    private SearchResultView view;
    private List<JSONObject> activities = new ArrayList<>();
    /**
     * Reused for every request, so each call overwrites the same three keys.
     */
    private HashMap<String, String> params = new HashMap<>();

    public void init(Activity activity, SearchResultView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Each request carries the view's current page index and update flag, 15 rows a page.
     */
    public void loadActivities() {
        // The page index is read from the view again inside the response. If the view changes it
        // before the reply arrives, clearing and appending follow the new value.
        params.put("page_pageno", view.getPageIndex() + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getKeyword());
        VolleyApi.request(activity, "get_activity_list", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    // A first page starts a fresh list before parsing, so a failed first load
                    // leaves the list empty rather than stale.
                    if (view.getPageIndex() <= 1) {
                        activities.clear();
                    }
                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("success")) {
                        // A response without a "page" object throws a NullPointerException here,
                        // which the catch turns into status 3 with an empty message.
                        boolean isNextPage = jo.optJSONObject("page").optBoolean("page_isnextpage");
                        JSONObject data = jo.optJSONObject("data");
                        // Only page 1 sends the response's "time" to the view and rebuilds the
                        // banner. Later pages leave both as they are.
                        if (view.getPageIndex() == 1) {
                            view.showLoadFailed(jo.optString("time"));
                            showAdverts(data.optJSONArray("ad_list"));
                        }
                        JSONArray list = data.optJSONArray("list");
                        for (int i = 0; i < list.length(); i++) {
                            activities.add(list.getJSONObject(i));
                        }
                        view.updateItemState(list.length(), isNextPage);
                        // Status 2 means rows are present and 3 means empty. For example, a first
                        // page with 0 rows gives status 3 with "暂无信息", and a page-2 reply with 0
                        // rows after 15 earlier rows still gives 2.
                        view.showStatusMessage(activities.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.showStatusMessage(3, jo.optString("msg"));
                    }
                } catch (Exception e) {
                    view.showStatusMessage(3, "");
                    e.getLocalizedMessage();
                } finally {
                    // Runs on success, server failure and parse error alike, so the view always
                    // receives the current list.
                    view.showJobList(activities);
                }
            }
        });
    }

    /**
     * Image paths and links stay index-aligned; a missing banner hides the area.
     */
    private void showAdverts(JSONArray ads) {
        // A banner entry that is not a JSON object is skipped in both lists, which keeps the
        // indices paired.
        List<String> pictures = new ArrayList<>();
        List<String> links = new ArrayList<>();
        if (ads != null) {
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.optJSONObject(i);
                if (ad != null) {
                    pictures.add(ad.optString("picture"));
                    links.add(ad.optString("link"));
                }
            }
        }
        view.showTags(pictures, links);
    }

    /**
     * True as soon as any row has been kept. A failed first page cleared the list, so it then
     * returns false.
     */
    public boolean hasData() {
        return activities.size() > 0;
    }
}
