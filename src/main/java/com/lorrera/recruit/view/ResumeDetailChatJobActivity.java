/*
 * Shows the jobs tied to one chat contact through a ChatJobPresenter. onCreate attaches the
 * presenter, builds the list with an adapter that receives the presenter, and then passes the
 * intent extras to setChatParams before loadChatJobs. The presenter reports back through
 * showStatusMessage and showJobList, and a retry repeats the same load with the stored parameters.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ChatJobPresenter;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.view.adapater.ResumeDetailChatAdapter;
import com.lorrera.recruit.view.contract.ReportView;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 沟通过的职位列表
 */
public class ResumeDetailChatJobActivity extends BaseActivity implements ReportView {

    private XListView listView;
    private ResumeDetailChatAdapter adapter;
    private ChatJobPresenter dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_detail_chat_job);
        // The presenter must exist and be attached before initListView, because the adapter is
        // constructed with it.
        dataManager = RepositoryFactory.getInstance().createChatJobPresenter();
        dataManager.attachView(this, this);
        initListView();
        // This runs after the list and adapter are set up, so a showJobList callback always finds
        // an adapter to fill.
        loadIntentData();
    }

    private void initListView() {
        listView = (XListView) findViewById(R.id.mListView);
        initLoadingLayout();
        setTitleBar("适合的职位", "", true, true, "#ffffff");
        adapter = new ResumeDetailChatAdapter(this, dataManager);
        listView.setAdapter(adapter);
    }

    /**
     * 接收传来的数据
     */
    private void loadIntentData() {
        showStatusMessage(1, "");
        Intent intent = getIntent();
        String targetId = intent.getStringExtra("targetId");
        String targetUrl = intent.getStringExtra("targetUrl");
        String targetName = intent.getStringExtra("targetName");
        String resumeId = intent.getStringExtra("resumeId");
        String applyId = intent.getStringExtra("applyId");
        String jobId = intent.getStringExtra("jobId");
        String isDownResume = intent.getStringExtra("isDownResume");
        // getStringExtra returns null for any extra the caller did not put, so the presenter can
        // receive nulls here.
        dataManager.setChatParams(targetId, targetName, targetUrl, resumeId, applyId, jobId, isDownResume);
        dataManager.loadChatJobs();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoadRetryClick() {
        // The parameters set in loadIntentData are still held by the presenter, so the retry only
        // needs to reload.
        showLoadingState(1, listView, "");
        dataManager.loadChatJobs();
        super.onLoadRetryClick();
    }

    @Override
    public void onBackClick() {
        finish();
        super.onBackClick();
    }

    @Override
    public void showStatusMessage(int state, String message) {
        showLoadingState(state, listView, message);
    }

    @Override
    public void showJobList(List<JSONObject> list) {
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // The presenter reference is dropped when the activity is destroyed. Any later callback
        // that uses dataManager in this class would find null.
        dataManager = null;
        super.onDestroy();
    }
}
