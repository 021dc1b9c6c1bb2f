/*
 * Pages recommended resumes from the get_recommend_list API into an XListView, 15 per request.
 * pageNo, updateFlag and jobId are shared state that every request reads. Refresh and a new job
 * filter reset the first two so the next response replaces the rows instead of appending. Each
 * response fills two index-aligned lists: raw JSON rows for display and small id maps for the
 * detail slides. The adapter is rebound after every response. A result from request code 354
 * scrolls back to the row the user came from.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.adapater.RecommendResumeAdapter;
import com.lorrera.recruit.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 为您推荐的简历
 */

public class ResumeRecommendActivity extends BaseActivity {
    /**
     * 1-based page number sent with the next request.
     */
    private int pageNo = 1;
    private Integer resumeCount;
    private TextView resumeCountView;
    private TextView jobConditionView;
    private XListView listView;
    private RecommendResumeAdapter adapter;
    /**
     * "" for a fresh first page; afterwards holds the "time" value from the first page's response
     * and is sent with the following pages.
     */
    private String updateFlag = "";
    /**
     * Reused across requests; every key is overwritten before each call.
     */
    private HashMap<String, String> requestParams=new HashMap<>();//请求参数
    /**
     * Entry i here and entry i in recommendItems come from the same JSON member.
     */
    private List<JSONObject> recommendJsonList=new ArrayList<>();
    private ArrayList<HashMap<String, String>> recommendItems=new ArrayList<>();//传递的参数
    /**
     * Empty until a job is picked in PositionSelectionActivity.
     */
    private String jobId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_resume);
        initTitleAndViews();
        // State codes as used here: 1 before loading, 2 when rows exist, 3 for empty or failed.
        showLoadingState(1, listView, "");
        loadResumes();
    }

    private void initTitleAndViews() {
        setTitleBar("推荐的简历", "", true, false, "#ffffff");
        initLoadingLayout();
        resumeCountView = (TextView) findViewSafely(R.id.tv_resumeNumber);
        jobConditionView=(TextView)findAndBindClick(R.id.tv_selectAllJobCondition, true);
        initList();
    }

    private void initList() {
        listView = (XListView) findViewSafely(R.id.mListView);
        adapter = new RecommendResumeAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(new XListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page number is advanced before the request, so the response handler sees it
                // as more than 1 and appends.
                ResumeRecommendActivity.this.pageNo++;
                loadResumes();
                listView.resetFooter();
            }
        });
        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting both makes the response handler clear the old rows and capture a new
                // time flag.
                pageNo = 1;
                updateFlag = "";
                loadResumes();
                listView.runRefreshAnimation();
            }
        });
    }
    //点击事件
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.tv_selectAllJobCondition://选择职位
                Intent intent=new Intent(this,PositionSelectionActivity.class);
                intent.putExtra("apiName","get_recommend_jobs");
                // 257 is the request code matched in onActivityResult.
                startActivityForResult(intent,257);
                 break;
            default:
                break;
        }
    }
    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

     @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // jobId is taken from the result even when the name is empty, but a reload and label
        // update happen only with a non-empty name.
        if(requestCode==257&& resultCode==RESULT_OK&&data!=null){
            String jobName=data.getStringExtra("positionName");
            jobId=data.getStringExtra("jobFlag");
            if (!TextUtils.isEmpty(jobName)){
                pageNo=1;
                updateFlag="";
                loadResumes();
                jobConditionView.setText(jobName);
            }
        }
        // Request code 354 returns a map whose "position" key is the list row to scroll back to.
        if (requestCode ==354&&resultCode==RESULT_OK)
        {
            HashMap<String, String> dataMap=(HashMap<String, String>) data.getSerializableExtra("returnResumeListData");
            String drate_position= AppUtils.getStringValue(dataMap,"position");
            if (!TextUtils.isEmpty(drate_position))
            {
                final int position=Integer.valueOf(drate_position);
                // Posted so the selection is applied after the list's pending layout.
                listView.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        listView.requestFocusFromTouch();
                        listView.setSelection(position);
                    }
                });
            }
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showLoadingState(int loadingState, View hideView, String emptyMsg) {
        super.showLoadingState(loadingState, hideView, emptyMsg);
        // The resume count label is visible only in the content state.
        resumeCountView.setVisibility(loadingState == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoadingDialog(Activity activity, String title) {
        super.showLoadingDialog(activity, title);
    }

    @Override
    public void onLoadRetryClick() {
        // Retry keeps the current pageNo and updateFlag, so it repeats the request that failed.
        super.onLoadRetryClick();
        showLoadingState(1, listView, "");
        loadResumes();
    }

    // 获取推荐的简历
    private void loadResumes() {
        requestParams.put("page_pageno",""+pageNo);
        // Page size 15 is the same value passed to checkLoadEnd below.
        requestParams.put("page_pagesize","15");
        requestParams.put("updateflag",updateFlag);
        requestParams.put("job_id",jobId);
        VolleyApi.request(this, "get_recommend_list", requestParams, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject jsonResult = new JSONObject( response);
                    if (jsonResult.optBoolean("success")) {
                        // First page: store the server time and clear both lists so a reload
                        // replaces rows; pageNo is also clamped to 1.
                        if (pageNo <= 1) {
                            updateFlag = jsonResult.optString("time");
                            pageNo = 1;
                            recommendItems.clear();
                            recommendJsonList.clear();
                        }
                        JSONObject jsonPage = jsonResult.optJSONObject("page");
                        // A missing page, data or list object throws here; the catch shows the
                        // empty state and finally still rebinds the lists.
                        boolean isNextPage = jsonPage.optBoolean("page_isnextpage");
                        JSONObject jsonData = jsonResult.optJSONObject("data");
                        JSONArray jsonArrayList = jsonData.optJSONArray("list");
                        for (int i = 0; i < jsonArrayList.length(); i++) {
                            JSONObject jsonMember = jsonArrayList.optJSONObject(i);
                            recommendJsonList.add(jsonMember);
                            //构建简历列表数据
                            HashMap<String,String> recommendResumeMap= new HashMap<>();
                            recommendResumeMap.put("resume_src","fav");
                            recommendResumeMap.put("resume_id", jsonMember.optString("resume_id"));
                            recommendResumeMap.put("fav_id", jsonMember.optString("fav_id"));
                            recommendResumeMap.put("recommend_id",jsonMember.optString("recommend_id"));
                            recommendItems.add(recommendResumeMap);
                        }
                        // optInt gives 0 for an empty or non-numeric count, so this page's rows
                        // are still shown and the load-end check still runs.
                        resumeCount = jsonData.optInt("resume_count");
                        resumeCountView.setText(Html.fromHtml("简历共<font color=#ff5105>" + String.valueOf(resumeCount) + "</font>份"));
                        // When the server says page 1 has no next page, 14 (one below the page
                        // size) is passed instead of the row count. Example: 15 rows on page 1
                        // with page_isnextpage false are reported as 14. Other pages pass their
                        // real row count.
                        if (pageNo == 1 && !isNextPage) {
                            listView.checkLoadEnd(pageNo, 15, 14);
                        } else {
                            listView.checkLoadEnd(pageNo, 15, jsonArrayList.length());
                        }
                        // Checks rows gathered over all pages so far, not just this page.
                        showLoadingState(recommendJsonList.size() > 0 ? 2 : 3, listView, "暂无信息");
                    } else {
                        // On a server failure the message is shown and the lists are left as they
                        // were.
                        showLoadingState(3, listView, jsonResult.optString("msg"));
                    }
                } catch (Exception e) {
                    String str = e.getLocalizedMessage();
                    showLoadingState(3, listView, "暂无信息");
                } finally {
                    // Runs after every response, success or not, so the adapter always holds the
                    // current lists.
                    adapter.setItems(recommendJsonList);
                    adapter.setSlideDataList(recommendItems);//传递简历的Id，职位的flag
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

}
