/*
 * Shows the results of a people search and lets the user refine them with filter conditions.
 * onCreate attaches SearchResumePresenter and builds the views, then restoreSearchParams reloads
 * the parameters passed in the intent and asks LocationHelper for a location. The location
 * callback starts the first search whatever its outcome. After that, FilterConditionManager
 * changes, pull-to-refresh, load-more and retry each call searchResumes with searchParams. The
 * presenter reads pageNo and keyword through getPageIndex and getKeyword, and delivers results
 * through showJobList and setItemChecked.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.SearchResumePresenter;
import com.lorrera.recruit.utils.AddressUtils;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.FilterConditionManager;
import com.lorrera.recruit.utils.LocationHelper;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.view.adapater.SearchResumeAdapter;
import com.lorrera.recruit.view.contract.MessageView;
import com.lorrera.recruit.widget.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果页 - 找人搜索的结果
 */
public class FindSearchResumeActivity extends BaseActivity implements MessageView {
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance is alive.
     */
    public static FindSearchResumeActivity instance = null;
    private XListView listView;
    private SearchResumeAdapter adapter;
    private FilterConditionManager filterHelper;
    private SearchResumePresenter presenter = null;

    private TextView searchText;
    private View lineView;
    /**
     * One-based page number that the presenter reads through getPageIndex. It is reset to 1 on
     * refresh and incremented on load-more.
     */
    private int pageNo = 1;
    /**
     * Returned by getKeyword. It is set by showLoadFailed and cleared on refresh.
     */
    private String keyword = "";
    // 传递的值
    private HashMap<String, String> searchParams = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_find_search_resume);

        // Created before initViews because the adapter is built with the presenter.
        presenter = RepositoryFactory.getInstance().createSearchResumePresenter();
        presenter.attach(this, this);
        initViews();
        // Must run after initViews, since it uses filterHelper, searchText and adapter.
        restoreSearchParams();
    }

    private void initViews() {
        filterHelper = new FilterConditionManager(this, params -> onConditionChanged(params));

        searchText = (TextView) findAndBindClick(R.id.tv_titleSearch, true);
        lineView = findAndBindClick(R.id.view_line, true);
        findAndBindClick(R.id.iv_back, true);

        initLoadingLayout();
        initListView();
    }

    private void onConditionChanged(HashMap params) {
        // Replaces the map reference instead of merging, so keys missing from params are dropped.
        searchParams = params;
        showStatusMessage(1, "");
        refreshData();
    }

    private void initListView() {
        listView = (XListView) findViewSafely(R.id.mListView);
        adapter = new SearchResumeAdapter(this, presenter, this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(() -> refreshData());
        listView.setOnLoadListener(() -> loadMore());
    }

    private void loadMore() {
        // Incremented before the request, so the presenter asks for the next page, for example
        // page 2 after page 1.
        pageNo++;
        presenter.searchResumes(searchParams);
        listView.resetFooter();
    }

    private void restoreSearchParams() {
        HashMap<String, String> savedParams = AppUtils.getIntentParams(this);
        // A null or empty intent map starts from an empty filter, and the filter UI and title are
        // not restored.
        if (savedParams == null || savedParams.isEmpty()) {
            searchParams = new HashMap<>();
        } else {
            searchParams = savedParams;
            // 恢复UI状态
            filterHelper.restoreConditions(savedParams);

            String keywordValue = savedParams.get("keyword");
            if (!TextUtils.isEmpty(keywordValue)) {
                searchText.setText(keywordValue);
            }
            // Passed to the adapter even when it is null or empty.
            adapter.setKeyword(keywordValue);
        }

        // 初始化 状态
        showStatusMessage(1, "");

        // No search is issued here. The first searchResumes call comes from the location callback.
        observeConditions();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.tv_titleSearch:
                // A tap first closes an open popup. Only when no popup was open does it reopen
                // SearchResumeActivity and finish this screen.
                if (!filterHelper.dismissPopup()) {
                    AppUtils.startActivity(this, SearchResumeActivity.class);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 354 && resultCode == Activity.RESULT_OK) {
            HashMap<String, String> returnSearchConditionData = (HashMap<String, String>) data.getSerializableExtra("returnResumeListData");
            // Any numeric position is selected, including 0. A non-numeric value makes
            // Integer.valueOf throw NumberFormatException.
            String position = AppUtils.getValue(returnSearchConditionData, "position");
            if (!TextUtils.isEmpty(position)) {
                final int pos = Integer.valueOf(position);
                // Posting delays the selection until the list has finished its pending layout.
                listView.post(new Runnable() {   //防止页面尚未加载，数据尚未刷新直接跳转导致跳转失败
                    @Override
                    public void run() {
                        listView.requestFocusFromTouch();
                        listView.setSelection(pos);
                    }
                });
            }
            adapter.notifyDataSetChanged();
        } else if (requestCode == 261 && resultCode == Activity.RESULT_OK) {
            String jobContentData = data.getStringExtra("data");
            if (!TextUtils.isEmpty(jobContentData)) {
                try {
                    // Joins the "code" field of each JSON element with commas. Malformed JSON is
                    // only logged, and the job filter is left as it was.
                    String sort = AddressUtils.joinValues(new JSONArray(jobContentData), ",", "code");
                    filterHelper.setJobSorts(jobContentData, sort);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // An empty result clears both the job JSON and the joined codes.
                filterHelper.setJobSorts("", "");
            }
        }
    }

    private void observeConditions() {
        // The success flag is not used, so the search runs whether the location request succeeds
        // or fails.
        LocationHelper.getInstance().requestLocation(this, isSuccess -> onNetworkStateChanged(isSuccess));
    }

    private void onNetworkStateChanged(boolean isLocationSuccess) {
        presenter.searchResumes(searchParams);
    }

    private void refreshData() {
        // Both values are reset before the request because the presenter reads them back during
        // the search.
        pageNo = 1;
        keyword = "";
        presenter.searchResumes(searchParams);
        listView.runRefreshAnimation();
    }

    // 重试
    @Override
    public void onLoadRetryClick() {
        showStatusMessage(1, "");
        presenter.searchResumes(searchParams);
        super.onLoadRetryClick();
    }

    @Override
    public void showStatusMessage(int state, String msg) {
        showLoadingState(state, listView, msg);

        // Only state 3 with exactly this message moves focus to the divider line.
        if (state == 3 && "暂无信息".equals(msg)) {
            lineView.requestFocusFromTouch();
        }
    }

    @Override
    public int getPageIndex() {
        return pageNo;
    }

    @Override
    public void showLoadFailed(String kw) {
        keyword = kw;
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public void showJobList(List<JSONObject> items) {
        // A first-page result scrolls to position 1 once layout is done; later pages keep the
        // current scroll.
        if (pageNo == 1) {
            listView.post(new Runnable() {   //防止页面尚未加载，数据尚未刷新直接跳转导致跳转失败
                @Override
                public void run() {
                    listView.requestFocusFromTouch();
                    listView.setSelection(1);
                }
            });
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setItemChecked(int checkedCount, boolean isToBottom) {
        if (pageNo == 1 && !isToBottom) {
            // On the first page when isToBottom is false, the fixed value 14 replaces
            // checkedCount. In every case 15 is the second argument.
            listView.checkLoadEnd(pageNo, 15, 14);
        } else {
            listView.checkLoadEnd(pageNo, 15, checkedCount);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back key first closes an open filter popup, and only a second press leaves the
        // screen.
        if (filterHelper.dismissPopup()) {
            return;
        }
        super.onBackPressed();
    }

    public void hideLoadingDialog() {}

}
