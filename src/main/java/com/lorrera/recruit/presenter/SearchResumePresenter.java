/*
 * Runs a paged resume search through "search_resume" and keeps the result rows in items, with a
 * parallel list of resume maps that callers read through getResumes. Besides the caller's filters
 * and the paging keys, it adds two map coordinates taken from ParamCache. Unlike the other list
 * loaders, the old rows are cleared only after a successful response, so a failed or malformed
 * reply keeps the earlier results. attach must run first.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.ParamCache;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.contract.MessageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResumePresenter {

    private Activity activity;
    private MessageView view;
    private List<JSONObject> items = new ArrayList<>();
    private ArrayList<HashMap<String, String>> resumes = new ArrayList<>();

    public void attach(Activity activity, MessageView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * 搜索简历
     */
    public void searchResumes(HashMap<String, String> params) {
        // A null map returns without sending a request or updating the view.
        if (params == null) return;
        // The caller's map is changed in place with the paging keys and the keyword.
        params.put("page_pageno", view.getPageIndex() + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getKeyword());
        // map_x takes the value cached under "2" and map_y the value cached under "1".
        params.put("map_x", ParamCache.getParam("2"));
        params.put("map_y", ParamCache.getParam("1"));

        VolleyApi.request(activity, "search_resume", params,
                new VolleyApi.ResponseListener() {
                    @Override
                    public void response(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getBoolean("success")) {
                                // Clearing only after success keeps page 1's previous rows when
                                // the new search fails.
                                if (view.getPageIndex() <= 1) {
                                    items.clear();
                                    resumes.clear();
                                }
                                boolean nextPage = object.optJSONObject("page").
                                        optBoolean("page_isnextpage");
                                if (view.getPageIndex() == 1) {
                                    view.showLoadFailed(object.optString("time"));
                                }
                                int count = 0;
                                JSONObject dataObject = object.optJSONObject("data");
                                // A missing data object or resume_list is accepted: count stays 0
                                // and no rows are added.
                                if (dataObject != null) {
                                    JSONArray array = dataObject.optJSONArray("resume_list");
                                    if (array != null) {
                                        count = array.length();
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject objx = array.optJSONObject(i);
                                            HashMap<String, String> resume = new HashMap<>();
                                            // Each map carries resume_src "search" and the row's
                                            // resume_id, added at the same index as the row in
                                            // items.
                                            resume.put("resume_src", "search");
                                            resume.put("resume_id", objx.optString("resume_id"));
                                            resumes.add(resume);
                                            items.add(objx);
                                        }
                                    }
                                }
                                // count is this page's length, not the total, and is passed with
                                // the next-page flag.
                                view.setItemChecked(count, nextPage);
                                view.showStatusMessage(items.size() > 0 ? 2 : 3, "暂无信息");
                            } else {
                                view.showStatusMessage(3, object.optString("msg"));
                            }
                        } catch (Exception e) {
                            // After an exception, status 2 is shown while rows remain; otherwise
                            // status 3.
                            if (items != null && items.size() > 0) {
                                view.showStatusMessage(2, "");
                            } else {
                                view.showStatusMessage(3, "");
                            }
                            e.getLocalizedMessage();
                        } finally {
                            // Runs in every outcome, so the view always gets the current list.
                            view.showJobList(items);
                        }
                    }
                });
    }

    public ArrayList<HashMap<String, String>> getResumes() {
        return resumes;
    }
}
