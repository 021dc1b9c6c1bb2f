/*
 * Shows a paged list in an XListView whose data comes from SpreadListPresenter, which calls back
 * through the ChatView methods here. The presenter reads the page number and keyword from
 * getPageIndex and getKeyword. It then delivers results to showJobList and updateItemState. The
 * root view is inflated once and reused across onCreateView calls. Summary figures and notices go
 * to the host activity, which must be a MoneyManageActivity because of the casts.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.SpreadListPresenter;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.view.adapater.CouponListAdapter;
import com.lorrera.recruit.view.contract.ChatView;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

public class TuiGuangjinRecordFragment extends BaseFragment implements ChatView {

    private View rootView;
    private XListView listView;

    private CouponListAdapter adapter;
    private int page = 1;//页码
    private String keyword="";
    private SpreadListPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view, the presenter and the list are created only on the first onCreateView, and
        // later calls reuse them.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tui_guang_jin, null);
            presenter = RepositoryFactory.getInstance().createSpreadListPresenter();
            presenter.attachView(getActivity(),this);
            initViews();
        }

        // A reused root view may still be attached to its previous container, and a view cannot be
        // added to a second parent.
        ViewGroup group = (ViewGroup) rootView.getParent();
        if (group != null) {
            group.removeView(rootView);
        }
        // Runs on every onCreateView call, but a request is made only when the presenter holds no
        // items.
        loadFirstPageIfEmpty();
        return rootView;
    }

    private void initViews(){
       bindLoadingViews(rootView);
       initListView();
    }

    private void initListView(){
        listView = (XListView) rootView.findViewById(R.id.mListView);
        adapter = new CouponListAdapter(getActivity());

        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.RefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1 and clears the keyword that showLoadFailed
                // may have set.
                page=1;
                keyword="";
                presenter.loadSpreadList();
                listView.runRefreshAnimation();
            }
        });
        listView.setOnLoadListener(new XListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is incremented before loading, because the presenter reads it through
                // getPageIndex.
                page++;
                presenter.loadSpreadList();
                listView.resetFooter();
            }
        });
    }

    private void loadFirstPageIfEmpty() {
        if (!presenter.hasItems()) {
            showStatusMessage(1, "");
            presenter.loadSpreadList();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vID = v.getId();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onTitleRightClick() {
        getActivity().finish();
        super.onTitleRightClick();
    }

    @Override
    public void showStatusMessage(int state, String hint) {
        showState(state, listView, hint);
    }

    @Override
    public int getPageIndex() {
        return page;
    }

    @Override
    public void showLoadFailed(String hint) {
        // The failure hint is stored as the keyword, so getKeyword returns it until the next
        // refresh clears it.
        keyword = hint;
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public void updateItemState(int count, boolean isSucceed) {
        // After a failed first page, checkLoadEnd gets a fixed count of 14 instead of the real
        // count. In every other case it gets the count that was delivered.
        if (page == 1 && !isSucceed) {
            listView.checkLoadEnd(page, 15, 14);
        } else {
            listView.checkLoadEnd(page, 15, count);
        }
    }

    @Override
    public void showJobList(List<JSONObject> items) {
        if (page == 1) {
            // Posting defers the selection until the list has handled the new items, then moves
            // the list to position 1.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.requestFocusFromTouch();
                    listView.setSelection(1);
                }
            });
        }
        // The adapter receives the whole list each time, and notifyDataSetChanged redraws it.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showInfo(String totalCoupon, String totalFts, String yesterdayFts) {
        ((MoneyManageActivity) getActivity()).setMoneyValues(totalCoupon, totalFts, yesterdayFts);
    }

    @Override
    public void showNotice(String remark) {
        ((MoneyManageActivity) getActivity()).showLoadFailed(remark);
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // A retry shows the same status and makes the same request as the first load.
        showStatusMessage(1, "");
        presenter.loadSpreadList();
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

}
