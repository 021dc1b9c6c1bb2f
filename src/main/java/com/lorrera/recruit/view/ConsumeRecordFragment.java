/*
 * Shows a paged list of consumption records that the user can switch between two consume types
 * with two tab labels. The inflated view is built once and reused whenever the fragment's view is
 * recreated. Data loading goes through the presenter from RepositoryFactory. The presenter reads
 * back the page, keyword and type state through getPageIndex and getKeyword, then pushes results
 * into showJobList, updateItemState, showInfo and showLoadFailed. The fields pageNo, filterKey and
 * consumeType are shared between the UI callbacks and the presenter. They must be set before each
 * loadPage call, because the presenter reads them back through this view.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ConsumeListPresenter;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.view.adapater.ConsumeRecordAdapter;
import com.lorrera.recruit.view.contract.SubmitView;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 消费记录界面
 *
 */
public class ConsumeRecordFragment extends BaseFragment implements SubmitView {

    /**
     * The two tab labels; their backgrounds and text colours are swapped by toggleLoadingAnim to
     * mark the active consume type.
     */
    private TextView tuiGuangJinXiaoFei, yuEXiaoFei;

    private ConsumeListPresenter presenter;
    private XListView listView;
    private ConsumeRecordAdapter adapter;
    /**
     * Current page, starting at 1; the presenter reads it through getPageIndex, and showJobList
     * and updateItemState branch on whether it is 1.
     */
    private int pageNo = 1;
    /**
     * Returned to the presenter by getKeyword; showLoadFailed overwrites it and each refresh or
     * tab switch clears it.
     */
    private String filterKey = "";
    /**
     * Cached so a second onCreateView call returns the same view with its list and adapter instead
     * of inflating again.
     */
    private View rootView;
    /**
     * Changed only by toggleLoadingAnim, and passed to every loadPage call in this class.
     */
    private int consumeType = 1;//1：推广金消费2：余额消费

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, presenter creation, attach and view setup run only on the first call; later
        // calls reuse all of them.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_consume_record, null);
            presenter = RepositoryFactory.getInstance().createConsumeListPresenter();
            presenter.attach(getActivity(), this);
            initView();
        }
        // A view can have only one parent, so the cached view is detached from its old container
        // before being returned; adding a view that already has a parent throws
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) {
            parent.removeView(rootView);
        }
        // Runs on every onCreateView, but loadData only fetches when the presenter holds no items.
        loadData();
        return rootView;
    }

    private void initView() {
        bindLoadingViews(rootView);
        listView = (XListView) rootView.findViewById(R.id.mListView);
        tuiGuangJinXiaoFei = (TextView) rootView.findViewById(R.id.tv_tui_guang_jin_xiao_fei);
        yuEXiaoFei = (TextView) rootView.findViewById(R.id.tv_yu_e_xiao_fei);

        tuiGuangJinXiaoFei.setOnClickListener(this);
        yuEXiaoFei.setOnClickListener(this);
        initListView();
    }

    private void initListView() {
        listView = (XListView) rootView.findViewById(R.id.mListView);
        adapter = new ConsumeRecordAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Page and filter key are reset before loadPage, so getPageIndex and getKeyword
                // report the first page with no key.
                pageNo = 1;
                filterKey = "";
                presenter.loadPage(consumeType);
                listView.runRefreshAnimation();
            }
        });
        listView.setOnLoadListener(new XListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more advances the page and keeps the current filter key, unlike refresh,
                // which resets both.
                pageNo++;
                presenter.loadPage(consumeType);
                listView.resetFooter();
            }
        });
    }

    private void loadData() {
        // Shows the loading state (type 1) and loads with the current pageNo, which is 1 unless a
        // load-more has already run.
        if (!presenter.hasItems()) {
            showStatusMessage(1, "");
            presenter.loadPage(consumeType);
        }
    }

    @Override
    public void onClick(View v) {
            // Tapping the tab that is already active does nothing here; only a switch to the other
            // type reloads.
            switch (v.getId()) {
                case R.id.tv_tui_guang_jin_xiao_fei:
                    if (consumeType != 1) {
                        toggleLoadingAnim(true);
                    }
                    break;
                case R.id.tv_yu_e_xiao_fei:
                    if (consumeType != 2) {
                        toggleLoadingAnim(false);
                    }
                    break;
            }
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True selects type 1 (left tab highlighted), false selects type 2; either way the list
     * restarts from page 1 with no key.
     */
    private void toggleLoadingAnim(boolean isRecommend) {
        if (isRecommend) {
            consumeType = 1;
            tuiGuangJinXiaoFei.setBackground(getResources().getDrawable(R.drawable.shape_fragment_resume_left_select_title));
            yuEXiaoFei.setBackground(getResources().getDrawable(R.drawable.shape_fragment_resume_right_unselect_title));
            tuiGuangJinXiaoFei.setTextColor(getResources().getColor(R.color.color_ffffff));
            yuEXiaoFei.setTextColor(getResources().getColor(R.color.color_4e74d9));
        } else {
            consumeType = 2;
            tuiGuangJinXiaoFei.setBackground(getResources().getDrawable(R.drawable.shape_fragment_resume_left_unselect_title));
            yuEXiaoFei.setBackground(getResources().getDrawable(R.drawable.shape_fragment_resume_right_select_title));
            tuiGuangJinXiaoFei.setTextColor(getResources().getColor(R.color.color_4e74d9));
            yuEXiaoFei.setTextColor(getResources().getColor(R.color.color_ffffff));
        }
        pageNo = 1;
        filterKey = "";
        presenter.loadPage(consumeType);
    }

    @Override
    public void showStatusMessage(int type, String message) {
        // The list view is passed as the content view for showState to show or hide around the
        // status message.
        showState(type,listView, message);
    }

    @Override
    public void onRetry() {
        // Retry reloads with the current pageNo and filterKey; it does not reset them.
        showStatusMessage(1, "");
        presenter.loadPage(consumeType);
        super.onRetry();
    }

    @Override
    public int getPageIndex() {
        return pageNo;
    }

    @Override
    public void showLoadFailed(String message) {
        // The message is kept as the filter key that getKeyword returns.
        filterKey = message;
    }

    @Override
    public String getKeyword() {
        return filterKey;
    }

    @Override
    public void updateItemState(int pageSize, boolean refresh) {
        // On page 1 of a load that is not a refresh, the fixed 14 is passed instead of the
        // reported pageSize; every other case passes pageSize, e.g. page 3 with 15 items gives
        // checkLoadEnd(3, 15, 15).
        if (pageNo == 1 && !refresh) {
            listView.checkLoadEnd(pageNo, 15, 14);
        } else {
            listView.checkLoadEnd(pageNo, 15, pageSize);
        }
    }

    @Override
    public void showJobList(List<JSONObject> data) {
        //第一页数据请求成功，滚动到顶部
        if (pageNo == 1) {
            // Posted so the selection runs after the list has processed the new data; it scrolls
            // to position 1.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.requestFocusFromTouch();
                    listView.setSelection(1);

                }
            });
        }
        adapter.setItems(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showInfo(String zonghekouyue, String neitui, String yue) {
        ((MoneyManageActivity) getActivity()).setMoneyValues(zonghekouyue, neitui, yue);
    }
}
