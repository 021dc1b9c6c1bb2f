/*
 * Loads a lecturer's courses page by page and shows them through a CollectListView. attachView
 * must run first, because loadCourses reads both the view and the activity. loadCourses sends
 * paging and keyword parameters with the "lecturer_course" action, which carries the resume id.
 * Its callback rebuilds or extends the `courses` list, reports paging and status to the view, and
 * always hands the current list back. hasCourses reports whether any items have been collected so
 * far.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.contract.CollectListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LecturerCoursePresenter {

    private List<JSONObject> courses = new ArrayList<>();
    /**
     * The same map is reused on every call, so each request overwrites the same three keys;
     * nothing else is ever put in it.
     */
    private HashMap<String, String> params = new HashMap<>();
    private CollectListView view;
    private Activity activity;

    public void attachView(Activity activity, CollectListView view) {
        this.activity = activity;
        this.view = view;
    }

    public void loadCourses(String resumeId) {
        params.put("page_pageno", view.getPageIndex() + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getKeyword());
        // The resume id is appended to the action string as an extra query pair rather than sent
        // through params.
        VolleyApi.request(activity, "lecturer_course&resume_id=" + resumeId,
                params, new VolleyApi.ResponseListener() {
                    @Override
                    public void response(String response) {
                        try {
                            // A page index of 1 or lower starts a fresh list; later pages append
                            // to what earlier responses collected.
                            if (view.getPageIndex() <= 1) {
                                courses.clear();
                            }
                            JSONObject jo = new JSONObject(response);
                            if (jo.getBoolean("success")){
                                JSONObject jpage = jo.optJSONObject("page");
                                boolean isNextPage = jpage.optBoolean("page_isnextpage");
                                if (view.getPageIndex() == 1) {
                                    view.showLoadFailed(jo.optString("time"));
                                }
                                JSONObject jsonObject = jo.optJSONObject("data");
                                JSONArray Jarrary = jsonObject.optJSONArray("list");
                                for (int i = 0; i < Jarrary.length(); i++) {
                                    courses.add(Jarrary.getJSONObject(i));
                                }
                                view.setCollectState(Jarrary.length(), isNextPage);
                                // Status 2 is used when the list holds items and status 3
                                // otherwise, with the fixed text; on page 2 the status counts all
                                // pages so far, not only this one.
                                view.showStatusMessage(courses.size() > 0 ? 2 : 3, "暂无信息");
                            } else {
                                view.showStatusMessage(3, jo.optString("msg"));
                            }
                        } catch (Exception e) {
                            view.showStatusMessage(3, "");
                            e.getLocalizedMessage();
                        } finally {
                            // Runs on success, on a server error and on a parse exception alike,
                            // so the view always receives the list, possibly unchanged or empty.
                            view.showResumeList(courses);
                        }
                    }
                });
    }

    public boolean hasCourses() {
        return courses.size() > 0;
    }
}
