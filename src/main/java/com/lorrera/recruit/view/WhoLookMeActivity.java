/*
 * Shows a paged list of resumes fetched from the "get_read_job_resume" endpoint, optionally
 * narrowed by a "jobFlag" intent extra. onCreate builds the views, then reads the extras and
 * starts a location request; the first page is requested from that callback. Pull-to-refresh and
 * load-more both change pageNo and updateFlag and call requestResumes. The response goes to
 * showLoadFailed, which rebuilds or extends resumeList and resumeMaps and pushes them to the
 * adapter. When the server reports no published job, an empty state with a publish button is
 * shown; the button opens the web job-publishing page, or a bind-account dialog if no account is
 * bound.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.LocationHelper;
import com.lorrera.recruit.utils.ParamCache;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.adapater.FindResumeAdapter;
import com.lorrera.recruit.widget.BindCompanyAccountDialog;
import com.lorrera.recruit.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WhoLookMeActivity extends BaseActivity {
    private TextView publishTextView;
    private XListView listView;
    private FindResumeAdapter adapter;
    private LinearLayout contentLayout;

    /**
     * Used both to launch the job-publishing web page and to match its result in onActivityResult.
     */
    private int requestCode = 514;
    private int pageNo = 1;
    /**
     * Empty before the first response and after a refresh; a successful first-page response stores
     * its "time" here, and later pages send it back as "updateflag".
     */
    private String updateFlag = "";
    private String jobFlag = "";
    /**
     * resumeList is what gets passed to adapter.setData, while resumeMaps is the list the adapter
     * was built with; both are cleared together, and only on a successful first-page response.
     */
    private List<JSONObject> resumeList = new ArrayList<>();
    private ArrayList<HashMap<String, String>> resumeMaps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who_look_me);
        initViews();
        readIntentExtras();
    }

    private void initViews() {
        contentLayout = (LinearLayout) findViewSafely(R.id.ll_content);
        publishTextView = (TextView) findAndBindClick(R.id.tv_generalizeOrIssuePosition, true);
        setTitleBar("谁看过我", "", true, true, "#ffffff");
        initLoadingLayout();
        initListView();
    }

    private void initListView() {
        listView = (XListView) findViewSafely(R.id.mListView);
        adapter = new FindResumeAdapter(this, resumeMaps);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this::refreshList);
        listView.setOnLoadListener(this::loadMore);
    }

    private void refreshList() {
        // Resetting pageNo to 1 before the request makes the response handler clear both lists
        // instead of appending to them.
        pageNo = 1;
        updateFlag = "";
        requestResumes();
        listView.runRefreshAnimation();
    }

    private void loadMore() {
        // Incremented before the request, because the response handler reads pageNo to decide
        // between replacing and appending.
        pageNo++;
        requestResumes();
        listView.resetFooter();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if(intent != null) {
            String jobFlagCache = intent.getStringExtra("jobFlag");
            if(!TextUtils.isEmpty(jobFlagCache)) {
                jobFlag = jobFlagCache;
            }
        }
        // Loading starts only after the extras are read, so the first request already carries
        // jobFlag.
        loadAfterCheck();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.tv_generalizeOrIssuePosition) {
            // Without a bound account, a bind dialog is shown instead, and its callback requests
            // the resumes again.
            if(!AppPrefs.getBindAccount()) {
                showLoginDialog();
            } else {
                Intent intent = new Intent(this, X5WebViewActivity.class);
                intent.putExtra("url", AppPaths.getMobileUrl() + "pub_job");
                startActivityForResult(intent, requestCode);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == this.requestCode) {
            if(resultCode == Activity.RESULT_OK) {
                // A successful return only redraws the current data; no new request is made here.
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void loadAfterCheck() {
        showLoadingState(1, contentLayout, "");
        // The resume request is sent from the location callback, so the first page waits for
        // location handling to finish; the success flag is not checked.
        LocationHelper.getInstance().requestLocation(this, this::onNetworkStateChanged);
    }

    private void onNetworkStateChanged(boolean success) {
        requestResumes();
    }

    private void requestResumes() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page_pageno", pageNo + "");
        // The page size of 15 must match the 15 passed to listView.checkLoadEnd in the response
        // handler.
        params.put("page_pagesize", "15");
        params.put("updateflag", updateFlag);
        params.put("job_flag", jobFlag);
        params.put("sort_field", "3");
        params.put("map_x", ParamCache.getParam("2"));
        params.put("map_y", ParamCache.getParam("1"));

        VolleyApi.request(this, "get_read_job_resume", params, this::showLoadFailed);
    }

    /**
     * Handles every response to requestResumes: on success it merges the page into the lists,
     * otherwise it shows state 3 with the server's "msg" or an empty message.
     */
    private void showLoadFailed(String response) {
        boolean isReleasedJob = false;
        try {
            JSONObject jsonObject = new JSONObject(response);
            if(jsonObject.optBoolean("success")) {
                // The first page replaces the list and remembers the server "time" for the
                // following pages.
                if(pageNo <= 1) {
                    resumeList.clear();
                    resumeMaps.clear();
                    updateFlag = jsonObject.optString("time");
                }
                // 检查是否已有在招职位
                JSONObject pageObject = jsonObject.optJSONObject("page");
                // If either field is "0", the no-job state is shown and the early return skips the
                // list data. The finally block still pushes the (possibly just cleared) list to
                // the adapter. Example: has_pub_job "0" with pub_job_count "2" stores true in
                // AppPrefs.
                if("0".equals(pageObject.optString("has_pub_job")) || "0".equals(pageObject.optString("pub_job_count"))) {
                    showNoJobState();
                    isReleasedJob = Integer.valueOf(pageObject.optString("pub_job_count")) > 0;
                    AppPrefs.setReleasePosition(isReleasedJob);
                    return;
                }
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    resumeList.add(jsonArray.getJSONObject(i));
                    HashMap<String, String> map = new HashMap<>();
                    map.put("resume_src", "search");
                    map.put("resume_id", jsonArray.getJSONObject(i).optString("resume_id"));
                    resumeMaps.add(map);
                }
                boolean hasNextPage = pageObject.optBoolean("page_isnextpage");
                // A single first page with no next page passes 14, one below the page size of 15,
                // instead of the real item count.
                if(pageNo == 1 && !hasNextPage) {
                    listView.checkLoadEnd(pageNo, 15, 14);
                } else {
                    listView.checkLoadEnd(pageNo, 15, jsonArray.length());
                }
                // State 2 shows the list; an empty result falls to state 3 with the no-job
                // message.
                showLoadingState(resumeList.size() > 0 ? 2 : 3, contentLayout, "您现在没有招聘中的职位哦");
            } else {
                showLoadingState(3, contentLayout, jsonObject.optString("msg"));
            }
        } catch (Exception e) {
            showLoadingState(3, contentLayout, "");
            Log.e("WhoLookMeActivity", "parse get_read_job_resume response failed", e);
        } finally {
            // The finally block runs after success, a server failure, a parse error and the early
            // no-job return. The scroll is posted, so it runs after the adapter update below it.
            if(pageNo == 1) {
                listView.post(this::scrollToTop);
            }
            adapter.setData(resumeList);
            adapter.notifyDataSetChanged();
        }
    }

    private void scrollToTop() {
        listView.requestFocusFromTouch();
        listView.setSelection(1);
    }

    private void showLoginDialog() {
        BindCompanyAccountDialog dialog = new BindCompanyAccountDialog(this);
        dialog.setCallback(() -> {
            requestResumes();
        });
        dialog.show();
    }

    private void showNoJobState() {
        showLoadingState(3, contentLayout, "您现在没有招聘中的职位哦");
        publishTextView.setText("立即发布");
        publishTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadingState(int loadingState, View parentLayout, String msg) {
        super.showLoadingState(loadingState, parentLayout, msg);
        // Only state 2 keeps contentLayout visible; every other state hides it behind the base
        // class's state view.
        contentLayout.setVisibility(2 == loadingState ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackClick() {
        finish();
    }
}
