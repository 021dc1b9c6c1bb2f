/*
 * Pages through the course list for one filter and hands the growing list to a FilterView. Each
 * call sends the filter together with the view's page index and update flag. Page 1 or below
 * resets the list. Exactly page 1 passes the response's "time" to the view, and every successful
 * page updates the total count. The list is shown in finally, so the view is refreshed after any
 * outcome.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.contract.FilterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HR学习的课程列表 ("get_course_list"), filter "0" all courses, "1" 精品课程.
 */
public class CoursePresenter {

    private Activity activity;
    private FilterView view;
    private List<JSONObject> courses = new ArrayList<>();
    /**
     * Shared across calls. The filter key is overwritten each time, so the last filter passed is
     * the one sent.
     */
    private HashMap<String, String> params = new HashMap<>();

    public void init(Activity activity, FilterView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Each request carries the filter and the view's current page index and update flag, 15 rows
     * a page.
     */
    public void loadCourses(String filterType) {
        params.put("type", filterType);
        params.put("page_pageno", view.getPageIndex() + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getKeyword());
        VolleyApi.request(activity, "get_course_list", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    // A first page starts a fresh list before parsing, so switching the filter
                    // never shows the other filter's rows.
                    if (view.getPageIndex() <= 1) {
                        courses.clear();
                    }
                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("success")) {
                        boolean isNextPage = jo.optJSONObject("page").optBoolean("page_isnextpage");
                        JSONObject data = jo.optJSONObject("data");
                        if (view.getPageIndex() == 1) {
                            view.showLoadFailed(jo.optString("time"));
                        }
                        // The total comes from the response, not from the rows held, with "0" when
                        // the server leaves it out. For example, a first page of 15 rows can show
                        // a total of 40.
                        view.showNotice(data.optString("total_count", "0"));
                        JSONArray list = data.optJSONArray("list");
                        for (int i = 0; i < list.length(); i++) {
                            courses.add(list.getJSONObject(i));
                        }
                        // Gets this page's row count and whether the server reports a next page,
                        // so the view can decide whether to allow loading more.
                        view.updateItemState(list.length(), isNextPage);
                        view.showStatusMessage(courses.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.showStatusMessage(3, jo.optString("msg"));
                    }
                } catch (Exception e) {
                    // Covers malformed JSON and a missing "page" or "list", and shows status 3
                    // with no text.
                    view.showStatusMessage(3, "");
                    e.getLocalizedMessage();
                } finally {
                    view.showJobList(courses);
                }
            }
        });
    }

    /**
     * Reflects the rows kept so far, across all pages loaded since the last reset.
     */
    public boolean hasData() {
        return courses.size() > 0;
    }
}
