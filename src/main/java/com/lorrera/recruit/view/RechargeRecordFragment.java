/*
 * Shows a paged list of recharge records inside a host that must be a MoneyManageActivity. The
 * fragment keeps the paging state in pageNum and lastId, and the PayListPresenter reads it through
 * getPageIndex and getKeyword. The presenter pushes results back through showJobList,
 * updateItemState, showLoadFailed and showInfo. Pull-to-refresh resets both values to the first
 * page, and load-more advances the page. The inflated view is cached, so it is built once per
 * fragment instance.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.PayListPresenter;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.view.adapater.RechargeRecordAdapter;
import com.lorrera.recruit.view.contract.NoticeView;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

public class RechargeRecordFragment extends BaseFragment implements NoticeView {

    private View rootView;
    private XListView listView;
    RechargeRecordAdapter adapter;
    private int pageNum = 1;
    private String lastId = "";
    PayListPresenter recordManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view, presenter and list are built only once. On later calls the cached view is
        // first detached from its old parent, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recharge_record, null);
            recordManager = RepositoryFactory.getInstance().createPayListPresenter();
            recordManager.attach(getActivity(), this);
            initView();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every onCreateView, but the presenter loads only when it holds no items, so
        // coming back to the fragment keeps the old list.
        loadDataIfNeeded();
        return rootView;
    }

    private void initView() {
        bindLoadingViews(rootView);
        initListView();
    }

    private void initListView() {
        listView = (XListView) rootView.findViewById(R.id.mListView);
        adapter = new RechargeRecordAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                lastId = "";
                recordManager.loadPayList();
                listView.runRefreshAnimation();
            }
        });

        listView.setOnLoadListener(new XListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Only the page number advances here. lastId keeps the value last stored by
                // showLoadFailed.
                pageNum++;
                recordManager.loadPayList();
                listView.resetFooter();
            }
        });
    }

    private void loadDataIfNeeded() {
        if (!recordManager.hasItems()) {
            showStatusMessage(1, "");
            recordManager.loadPayList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRetry() {
        showStatusMessage(1, "");
        recordManager.loadPayList();
        super.onRetry();
    }

    @Override
    public void showStatusMessage(int type, String msg) {
        showState(type, listView, msg);
    }

    // NoticeView 实现
    @Override
    public int getPageIndex() {
        return pageNum;
    }

    /**
     * Stores the id the presenter hands back, which getKeyword returns on the next load.
     */
    @Override
    public void showLoadFailed(String lastId) {
        this.lastId = lastId;
    }

    @Override
    public String getKeyword() {
        return lastId;
    }

    /**
     * On the first page with nothing more, 14 is passed as the count instead of availableCount,
     * one below the 15 given as second argument. Otherwise the real count is passed.
     */
    @Override
    public void updateItemState(int availableCount, boolean hasMore) {
        if (pageNum == 1 && !hasMore) {
            listView.checkLoadEnd(pageNum, 15, 14);
        } else {
            listView.checkLoadEnd(pageNum, 15, availableCount);
        }
    }

    /**
     * Casts the host to MoneyManageActivity, so any other host throws ClassCastException here.
     */
    @Override
    public void showInfo(String type, String balance, String total) {
        ((MoneyManageActivity) getActivity()).setMoneyValues(type, balance, total);
    }

    @Override
    public void showJobList(List<JSONObject> payList) {
        // Only a first-page load queues a post that selects position 1 after the list lays out.
        // Later pages do not reset the selection.
        if (pageNum == 1) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.requestFocusFromTouch();
                    listView.setSelection(1);
                }
            });
        }
        adapter.setData(payList);
        adapter.notifyDataSetChanged();
    }
}
