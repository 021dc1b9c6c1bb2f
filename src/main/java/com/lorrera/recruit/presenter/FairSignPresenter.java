/*
 * Loads pages of fair sign-ups into a list kept across calls and hands that list to a CalendarView
 * after each response. attach must run before loadFairSigns, because the request reads the page
 * index from the view and the callback reports back to it. A page index of 1 or lower replaces the
 * held rows, and later pages append to them.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.contract.CalendarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FairSignPresenter  {

    private Activity activity;
    private CalendarView view;
    private List<JSONObject> fairs = new ArrayList<>();
    private HashMap<String,String> params = new HashMap<>();

    public void attach(Activity activity, CalendarView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * 获取报名招聘会
     */
    public void loadFairSigns() {
        params.put("page_pageno",""+view.getPageIndex());
        params.put("page_pagesize", "15");
        VolleyApi.request(activity, "fair_sign_list", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    // The list is cleared before the response is parsed, so a failed first page
                    // leaves an empty list to show.
                    if(view.getPageIndex() <= 1) {
                        fairs.clear();
                    }
                    JSONObject object = new JSONObject(response);
                    if (object.optBoolean("success")) {
                        JSONObject page = object.optJSONObject("page");
                        boolean page_isnextpage = page.optBoolean("page_isnextpage");
                        if (view.getPageIndex() == 1)
                            view.showLoadFailed(page.optString("time"));
                        JSONArray arr_data = object.optJSONArray("data");
                        for (int i = 0; i < arr_data.length(); i++)
                            fairs.add(arr_data.optJSONObject(i));
                        view.setFavoriteState(arr_data.length(), page_isnextpage);
                        // Status 2 with empty text when any rows are held, else 3 with the no-info
                        // text; the count covers all pages held, not just this one.
                        view.showStatusMessage(fairs.size()>0? 2:3,fairs.size()>0?"":"暂无信息");
                    } else {
                        view.showStatusMessage(3,object.optString("msg"));
                    }
                } catch (Exception e) {
                    view.showStatusMessage(3,"");
                }finally {
                    // The finally block passes the list to the view after a success, an error
                    // reply or a parse exception alike.
                    view.showJobList(fairs);
                }
            }
        });
    }
}
