/*
 * Shows a paged job list that is driven by a PositionListPresenter. The presenter reads the page
 * number and keyword back through getPageIndex and getKeyword, and it answers through showJobList,
 * updateItemState, showMessage and showCompany. The root view and the presenter are built on the
 * first onCreateView and reused on later calls, so the loaded jobs last until onDetach clears
 * them. A successful return from the edit page that showCompany opens makes the presenter call
 * deletePending.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.PositionListPresenter;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.view.adapater.EndRecruitAdapter;
import com.lorrera.recruit.view.contract.CompanyView;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 已结束的职位列表
 */
public class RecuritEndFragment extends BaseFragment implements CompanyView {
    private View rootView;
    private XListView mListView;
    private EndRecruitAdapter adapter;
    /**
     * Current page number, starting at 1. The presenter reads it through getPageIndex when
     * loadJobs runs.
     */
    private int status = 1;
    /**
     * Value returned by getKeyword. It is cleared before every refresh and load-more, and only
     * showLoadFailed sets it.
     */
    private String title = "";
    private PositionListPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is created and attached before initViews because the adapter built there
        // receives it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_end_recurit, null);
            presenter = RepositoryFactory.getInstance().createPositionListPresenter();
            presenter.attach(getActivity(), this);
            initViews();
        }
        // A reused root view can still be attached to its old container, and adding a view that
        // already has a parent throws.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        loadData();
        return rootView;
    }

    private void initViews() {
        bindLoadingViews(rootView);
        initList();
    }

    private void initList() {
        mListView = (XListView) rootView.findViewById(R.id.mListView);
        adapter = new EndRecruitAdapter(getActivity(), presenter);
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                title = "";
                status = 1;
                presenter.loadJobs();
                mListView.runRefreshAnimation();
            }
        });
        mListView.setOnLoadListener(new XListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                title = "";
                // The increment comes before loadJobs so the presenter asks for the next page, for
                // example 1 becomes 2.
                status++;
                presenter.loadJobs();
                mListView.resetFooter();
            }
        });
    }

    private void loadData() {
        if (!presenter.hasJobs()) {
            showMessage(1, "");
            presenter.loadJobs();
        } else {
            showMessage(2, "");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
        super.onClick(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 513 is the request code that showCompany starts the edit page with, so only a RESULT_OK
        // from that page reaches deletePending.
        if (requestCode == 513 && resultCode == Activity.RESULT_OK) {
            presenter.deletePending();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRetry() {
        showMessage(1, "");
        presenter.loadJobs();
        super.onRetry();
    }

    @Override
    public void showMessage(int state, String msg) {
        showState(state, mListView, msg);
    }

    @Override
    public int getPageIndex() {
        return status;
    }

    @Override
    public void showLoadFailed(String title) {
        this.title = title;
    }

    @Override
    public String getKeyword() {
        return title;
    }

    @Override
    public void updateItemState(int loadState, boolean isrefresh) {
        // On page 1, unless the call comes from a refresh, checkLoadEnd gets the fixed 14 instead
        // of loadState.
        if (status == 1 && !isrefresh) {
            mListView.checkLoadEnd(status, 15, 14);
        }
        else {
            mListView.checkLoadEnd(status, 15, loadState);
        }
    }

    @Override
    public void showError(String msg) {
        showLoading(getActivity(), msg);
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void showCompany(String jobId) {
        Intent it = new Intent(getActivity(), X5WebViewActivity.class);
        String url = AppPaths.getMobileUrl() + "modify_job&job_id=" + jobId;
        it.putExtra("url", url);
        startActivityForResult(it, 513);
    }

    @Override
    public void showJobList(List<JSONObject> list) {
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        // Clearing the presenter's jobs here means the next onCreateView finds none, so loadData
        // fetches again.
        if (presenter != null) {
            presenter.clearJobs();
        }
        super.onDetach();
    }
}
