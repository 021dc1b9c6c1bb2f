/*
 * Pages through the activities a lecturer has published and hands the list to a CompanyListView.
 * The lecturer id goes into the request URL, and the view's page index and update flag go into the
 * shared parameters. A reply for page 1 or below resets the list, and later pages append. The
 * view's showResumeList always runs in finally, so the view is refreshed after success, a server
 * error or a parse failure.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.contract.CompanyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 讲师发布的活动 ("lecturer_activity"), the twin of LecturerCoursePresenter.
 */
public class LecturerPresenter {

    private Activity activity;
    private CompanyListView view;
    private List<JSONObject> activities = new ArrayList<>();
    /**
     * Reused across calls. Only the paging and flag keys are written, and the id travels in the
     * URL.
     */
    private HashMap<String, String> params = new HashMap<>();

    public void init(Activity activity, CompanyListView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Each request carries the view's current page index and update flag, 15 rows a page.
     */
    public void loadLecturerActivities(String teacherId) {
        params.put("page_pageno", view.getPageIndex() + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getKeyword());
        // teacherId is concatenated as is, so a null id is sent as the text "null".
        VolleyApi.request(activity, "lecturer_activity&resume_id=" + teacherId, params,
                new VolleyApi.ResponseListener() {
                    @Override
                    public void response(String response) {
                        try {
                            // Reset before parsing, so a first page that fails to parse leaves the
                            // list empty.
                            if (view.getPageIndex() <= 1) {
                                activities.clear();
                            }
                            JSONObject jo = new JSONObject(response);
                            if (jo.getBoolean("success")) {
                                // A reply without "page" throws a NullPointerException, which the
                                // catch turns into status 3 with no text.
                                boolean isNextPage = jo.optJSONObject("page").optBoolean("page_isnextpage");
                                // Only page 1 passes the response's "time" to the view.
                                if (view.getPageIndex() == 1) {
                                    view.showLoadFailed(jo.optString("time"));
                                }
                                JSONArray list = jo.optJSONObject("data").optJSONArray("list");
                                for (int i = 0; i < list.length(); i++) {
                                    activities.add(list.getJSONObject(i));
                                }
                                // Gets this page's row count and the next-page flag, which lets
                                // the view stop loading more when the server reports no further
                                // page.
                                view.setResumeState(list.length(), isNextPage);
                                // Status 2 when any row is held and 3 when empty. A later empty
                                // page still gives 2 if earlier rows remain.
                                view.showStatusMessage(activities.size() > 0 ? 2 : 3, "暂无信息");
                            } else {
                                view.showStatusMessage(3, jo.optString("msg"));
                            }
                        } catch (Exception e) {
                            view.showStatusMessage(3, "");
                            e.getLocalizedMessage();
                        } finally {
                            view.showResumeList(activities);
                        }
                    }
                });
    }

    /**
     * True once any row is held since the last first-page reset.
     */
    public boolean hasData() {
        return activities.size() > 0;
    }
}
