/*
 * Lists blacklist entries in a paged, pull-to-refresh XListView backed by a BlacklistPresenter
 * from RepositoryFactory. Loads start from onCreate, pull-down, pull-up and retry. Each one
 * changes only pageIndex or keyword before calling loadBlacklist. The presenter reports back
 * through showMessage, showJobList and setItemChecked.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.BlacklistPresenter;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.view.adapater.BlackListAdapter;
import com.lorrera.recruit.view.contract.ListRefreshView;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

/**
 * The presenter pulls its paging inputs back through getPageIndex and getKeyword.
 */
public class ChatBlackActivity extends BaseActivity implements ListRefreshView {

	private String keyword = "";// 搜索关键字
	private int pageIndex = 1;// 当前页页码
	private XListView listView;
	private BlackListAdapter adapter;
	private BlacklistPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_black);
		presenter = RepositoryFactory.getInstance().createBlacklistPresenter();
		presenter.init(this, this);
		initView();
		loadData();
	}

	private void initView() {
		setTitleBar("黑名单", "", true, true, "#ffffff");
		initLoadingLayout();
		initListView();
	}
	
	private void initListView(){
		listView = (XListView) findViewById(R.id.mListView);
		adapter = new BlackListAdapter(this, presenter);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new XListView.RefreshListener() {// 下拉刷新 重新初始化
			@Override
			public void onRefresh() {
				// Clears the keyword and returns to page 1 before loading, because the presenter
				// reads both through the getters.
				keyword = "";
				pageIndex = 1;
				presenter.loadBlacklist();
				listView.runRefreshAnimation();
			}
		});

		listView.setOnLoadListener(new XListView.LoadMoreListener() {// 上拉加载
			@Override
			public void onLoadMore() {
				// The page number goes up before the load, so getPageIndex already returns the
				// next page when the presenter asks.
				pageIndex += 1;
				presenter.loadBlacklist();
				listView.resetFooter();
			}
		});
	}
	
	private void loadData(){
		showMessage(1, "");
		presenter.loadBlacklist();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onLoadRetryClick() {
        // Puts the list back into the loading state, then reloads with the current page and
        // keyword.
        showMessage(1, "");
        presenter.loadBlacklist();
        super.onLoadRetryClick();
    }

	@Override
	public void onBackClick() {
		finish();
		super.onBackClick();
	}

	@Override
	public void showMessage(int type, String msg) {
		showLoadingState(type, listView, msg);
	}

	@Override
	public void showJobList(List<JSONObject> items) {
		adapter.setData(items);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void showError(String msg) {
		showLoadingDialog(this, msg);
	}

	@Override
	public void dismissLoadingDialog() {
		super.dismissLoadingDialog();
	}

	@Override
	public int getPageIndex() {
		return this.pageIndex;
	}

	@Override
	public String getKeyword() {
		return this.keyword;
	}

	@Override
	public void setItemChecked(int count, boolean isSuccess) {
		// After a failed first page, 14 is passed instead of the reported count; in every other
		// case the presenter's count is passed with the current page.
		if (pageIndex == 1 && !isSuccess) {
			listView.checkLoadEnd(pageIndex, 15, 14);
		} else {
			listView.checkLoadEnd(pageIndex, 15, count);
		}
	}

	@Override
	public void showLoadFailed(String msg) {
		// Stores msg as the keyword that getKeyword hands to the presenter on its next load.
		this.keyword = msg;
	}
}
