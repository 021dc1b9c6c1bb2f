/*
 * Drives a candidate search screen. searchResumes writes a paged query into the shared params map
 * and sends it to "find_resume", or to "get_read_job_resume" when sortField is "3". Both reply
 * handlers fill resumes and resumeEntries together and report to the DetailView. init must run
 * first, because it stores the activity and view and builds the RefreshPresenter that
 * setViewsVisible uses. The remaining methods each make one request (refresh info, home notice,
 * job refresh and search-job tabs) and pass the outcome to the view.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.ParamCache;
import com.lorrera.recruit.utils.PickerHelper;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.contract.DetailView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索候选人Presenter
 */
public class SearchPresenter {

    private Activity activity;
    private DetailView listView;
    /**
     * Created by RepositoryFactory in init and attached to the RefreshView passed there;
     * setViewsVisible relies on it.
     */
    private RefreshPresenter dataSource;

    private List<JSONObject> resumes = new ArrayList<>();
    /**
     * One map reused by every search; each call overwrites all seven keys before sending.
     */
    private HashMap<String, String> params = new HashMap<>();
    private PickerHelper helper = null;

    /**
     * Parallel to resumes, with one map per row whose resume_src is "search"; both lists are
     * filled together in one loop.
     */
    private ArrayList<HashMap<String, String>> resumeEntries = new ArrayList<>();

    public void init(Activity activity, DetailView listView, RefreshPresenter.RefreshView jobSource) {
        this.activity = activity;
        this.listView = listView;
        dataSource = RepositoryFactory.getInstance().createRefreshPresenter();
        dataSource.attachView(activity, jobSource);
        helper = RepositoryFactory.getInstance().createActivityHelper(activity);
    }

    public ArrayList<HashMap<String, String>> getResumeEntries() {
        return resumeEntries;
    }

    public void searchResumes(String jobFlag, String sortField, String mapX, String mapY) {
        // Captured once so both reply handlers act on the page that was requested, even if the
        // view's page index changes before the reply arrives.
        final int pageIndex = listView.getPageIndex();
        params.put("page_pageno", pageIndex + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", listView.getKeyword());
        params.put("job_flag", jobFlag);
        // A null or empty sortField falls back to "2".
        params.put("sort_field", !TextUtils.isEmpty(sortField) ? sortField : "2");
        // The caller's coordinates are used only when sortField is "1". For any other value,
        // including "3", the cached params "2" and "1" are sent instead.
        params.put("map_x", !TextUtils.equals("1", sortField) ? ParamCache.getParam("2") : mapX);
        params.put("map_y", !TextUtils.equals("1", sortField) ? ParamCache.getParam("1") : mapY);

        if ("3".equals(sortField)) {
            loadReadJobResumes(params, pageIndex);
            return;
        }

        VolleyApi.request(activity, "find_resume", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String result) {
                int count = 0;
                boolean success = false;
                try {
                    JSONObject json = new JSONObject(result);
                    success = json.optBoolean("success");

                    if (success) {
                        // Unlike in InvitePresenter, the lists are cleared only on success, so a
                        // failed first page leaves the previous rows visible.
                        if (pageIndex <= 1) {
                            resumes.clear();
                            resumeEntries.clear();
                            listView.showLoadFailed(json.optString("time"));
                        }
                        JSONObject pager = json.optJSONObject("page");
                        // showContact is called only when the server reports page "1". A missing
                        // "page" object throws here and falls into the catch block.
                        if ("1".equals(pager.optString("page_pageno"))) {
                            listView.showContact(pager);
                        }

                        JSONArray array = json.optJSONArray("data");
                        // Passed to setFavorite; it stays 0 when the request fails.
                        count = array.length();
                        for (int i = 0; i < array.length(); i++) {
                            resumes.add(array.getJSONObject(i));
                            HashMap<String, String> map = new HashMap<>();
                            map.put("resume_src", "search");
                            map.put("resume_id", array.getJSONObject(i).optString("resume_id"));
                            resumeEntries.add(map);
                        }
                    }
                    listView.setFavorite(success, count);
                    // The second argument is true for the first page, whether or not the request
                    // succeeded.
                    listView.showJobs(resumes, pageIndex <= 1);

                    // With rows cached, state 2 is shown and a failed later page only adds a
                    // toast. With no rows, state 3 shows the placeholder on success or the
                    // server's msg on failure.
                    if (resumes.size() > 0) {
                        listView.showStatusMessage(2, "");
                        if (!success) {
                            ToastHelper.showToast("加载数据失败!");
                        }
                    } else {
                        String msg = success ? "暂无信息" : json.optString("msg");
                        listView.showStatusMessage(3, msg);
                    }
                } catch (Exception e) {
                    // After any exception, the cached list is redrawn and state 3 is shown with
                    // empty text.
                    listView.showJobs(resumes, pageIndex <= 1);
                    listView.showStatusMessage(3, "");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    private void loadReadJobResumes(Map<String, String> params, final int pageIndex) {
        VolleyApi.request(activity, "get_read_job_resume", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String result) {
                int count = 0;
                boolean success = false;
                try {
                    JSONObject json = new JSONObject(result);
                    success = json.optBoolean("success");

                    if (success) {
                        if (pageIndex <= 1) {
                            resumes.clear();
                            resumeEntries.clear();
                            listView.showLoadFailed(json.optString("time"));
                        }
                        JSONObject pager = json.optJSONObject("page");
                        if ("1".equals(pager.optString("page_pageno"))) {
                            listView.showContact(pager);
                        }
                        // Either flag being "0" shows "never_have_position", stores whether
                        // pub_job_count is above zero, and returns before setFavorite and
                        // showJobs. On page 1, this happens after the lists were cleared. A
                        // missing or non-numeric count makes Integer.valueOf throw, and the catch
                        // block handles it.
                        if ("0".equals(pager.optString("has_pub_job")) || "0".equals(pager.optString("pub_job_count"))) {
                            listView.showStatusMessage(3, "never_have_position");
                            AppPrefs.setReleasePosition(Integer.valueOf(pager.optString("pub_job_count")) > 0 ? true : false);
                            return;
                        }

                        JSONArray array = json.optJSONArray("data");
                        count = array.length();
                        for (int i = 0; i < array.length(); i++) {
                            resumes.add(array.getJSONObject(i));
                            HashMap<String, String> map = new HashMap<>();
                            map.put("resume_src", "search");
                            map.put("resume_id", array.getJSONObject(i).optString("resume_id"));
                            resumeEntries.add(map);
                        }
                    }
                    listView.setFavorite(success, count);
                    listView.showJobs(resumes, pageIndex <= 1);

                    if (resumes.size() > 0) {
                        listView.showStatusMessage(2, "");
                        if (!success) {
                            ToastHelper.showToast("加载数据失败!");
                        }
                    } else {
                        // Uses the "no_people_look" key for an empty successful reply, instead of
                        // the placeholder used by searchResumes.
                        String msg = success ? "no_people_look" : json.optString("msg");
                        listView.showStatusMessage(3, msg);
                    }
                } catch (Exception e) {
                    listView.showJobs(resumes, pageIndex <= 1);
                    listView.showStatusMessage(3, "");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    public void loadRefreshInfo() {
        VolleyApi.request(activity, "get_refresh_info", null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Only a successful reply reaches the view, and only while listView is set;
                    // failures and parse errors show nothing.
                    if (json.optBoolean("success")) {
                        if (listView != null) {
                            listView.showDetail(json.optJSONObject("data"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void loadHomeNotice() {
        VolleyApi.request(activity, "get_home_notice", null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String result) {
                try {
                    new JSONObject(result).optBoolean("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setViewsVisible(String isOpen, final View head, final View tips) {
        // A result of "1" sets AppPaths.showTips and makes both views visible; any other value
        // hides them. Nothing changes when head is null, but tips must be non-null whenever head
        // is not, and data must not be null.
        dataSource.refreshJob(isOpen, new RefreshPresenter.RefreshCallback() {
            @Override
            public void onResult(String data) {
                if (head != null) {
                    AppPaths.showTips = data.equals("1");
                    head.setVisibility("1".equals(data) ? View.VISIBLE : View.GONE);
                    tips.setVisibility("1".equals(data) ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * 搜索职位
     */
    public void loadSearchJobs() {
        // Without a bound account, no request is made and the view gets tab state 2 with no data.
        if (!AppPrefs.getBindAccount()) {
            listView.showTabs(2, (JSONArray) null);
        } else {
            VolleyApi.request(activity, "get_search_job", null, body -> {
                parseSearchJobs(body);
            });
        }
    }

    private void parseSearchJobs(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // A missing "success" key throws here, so it is handled like a failed reply: state 0
            // with no data. Success passes state 1 with the "data" array, which may be null.
            if (json.getBoolean("success")) {
                JSONArray array = json.optJSONArray("data");
                listView.showTabs(1, array);
            } else {
                listView.showTabs(0, (JSONArray) null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listView.showTabs(0, (JSONArray) null);
        }
    }

    /**
     * Counts the rows cached across all loaded pages, not just the latest page.
     */
    public boolean hasResumes() {
        return resumes.size() > 0;
    }
}
