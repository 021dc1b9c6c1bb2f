/*
 * Shows a paged list of sign-in records loaded by FairSignPresenter. The activity holds pageNum
 * and lastId. The presenter reads them through getPageIndex and getKeyword and updates lastId
 * through showLoadFailed. Results come back through showJobList and setFavoriteState.
 * Pull-to-refresh restarts at page 1 with an empty lastId, and load-more only advances the page.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.FairSignPresenter;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.view.adapater.SignListAdapter;
import com.lorrera.recruit.view.contract.CalendarView;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 签到列表
 */
public class RecruitSignListActivity extends BaseActivity implements CalendarView {
    private SignListAdapter adapter;
    private XListView listView;
    private FairSignPresenter presenter = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_list);
        presenter = RepositoryFactory.getInstance().createFairSignPresenter();
        presenter.attach(this, this);
        initView();
        loadData();
    }

    private void initView() {
        setTitleBar("招聘签到", "", true, true, "#ffffff");

        // The loading layout is set up before loadData shows state 1 through showStatusMessage.
        initLoadingLayout();

        listView = (XListView) findViewSafely(R.id.listView);

        adapter = new SignListAdapter(this);

        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                lastId = "";
                presenter.loadFairSigns(); // 调用Presenter加载数据
                listView.runRefreshAnimation();
            }
        });

        listView.setOnLoadListener(new XListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                pageNum++;
                presenter.loadFairSigns(); // 调用Presenter加载数据
                listView.resetFooter();
            }
        });

    }

    private void loadData() {
        showStatusMessage(1, "");
        presenter.loadFairSigns(); // 直接调用Presenter加载数据
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    /**
     * The presenter reads this paging state on every load. Field initialisers run during
     * construction, before onCreate, so both are set before the first request.
     */
    private int pageNum = 1;
    private String lastId = "";

    @Override
    public void showStatusMessage(int type, String msg) {
        showLoadingState(type, listView, msg);
    }

    @Override
    public String getKeyword() {
        return lastId;
    }

    /**
     * On page 1 a post selects position 1 once the list has laid out. Later pages only replace the
     * adapter data.
     */
    @Override
    public void showJobList(List<JSONObject> news) {
        if(pageNum == 1){
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.requestFocusFromTouch();
                    listView.setSelection(1);
                }
            });
		}
        adapter.setData(news);
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getPageIndex() {
        return pageNum;
    }

    /**
     * Stores the id the presenter returns, so getKeyword sends it with the next page.
     */
    @Override
    public void showLoadFailed(String lastId) {
        this.lastId = lastId;
    }

    /**
     * The first page with nothing more passes 14 as the count, one below 15. Otherwise
     * availableCount is passed.
     */
    @Override
    public void setFavoriteState(int availableCount, boolean hasMore) {
        if (pageNum == 1 && !hasMore) {
            listView.checkLoadEnd(pageNum, 15, 14);
        } else {
            listView.checkLoadEnd(pageNum, 15, availableCount);
        }
    }
}
