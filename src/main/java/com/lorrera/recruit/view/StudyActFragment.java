/*
 * Shows a paged, pull-to-refresh list of activities, with an advert carousel as the list header,
 * driven by an ActivityListPresenter. The fragment acts as the presenter's SearchResultView: it
 * exposes pageIndex and keyword through getPageIndex and getKeyword, and takes results back
 * through showJobList, updateItemState, showTags and showStatusMessage. The root view, presenter,
 * header and adapter are created once and reused when the view is recreated.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ActivityListPresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.view.adapater.StudyActListAdapter;
import com.lorrera.recruit.view.contract.SearchResultView;
import com.lorrera.recruit.widget.AdvertGallery;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

public class StudyActFragment extends BaseFragment implements SearchResultView {
    private View rootView;
    private XListView listView;
    private int pageIndex = 1;
    private ActivityListPresenter presenter;
    private StudyActListAdapter adapter;
    private String keyword = "";
    private AdvertGallery advertGallery;
    private LinearLayout dotsLayout;
    private RelativeLayout advertArea;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything is built only on the first call and kept in fields, so a recreated view
        // reuses the same list and presenter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_study_act, null);
            presenter = RepositoryFactory.getInstance().createActivityListPresenter();
            presenter.init(getActivity(), this);
            initAdvert();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A reused root may still sit in its previous container. A View can have only one parent,
        // so it is detached before being returned.
        if (parent != null) {
            parent.removeView(rootView);
        }
        // This runs on every onCreateView, but it loads only when the presenter reports no data.
        loadDataIfNeeded();
        return rootView;
    }
    private void initAdvert() {
        View record_ad_view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_study_act_adv, null);
        advertGallery = (AdvertGallery) record_ad_view.findViewById(R.id.adgallery);
        dotsLayout = (LinearLayout) record_ad_view.findViewById(R.id.ovalLayout);
        advertArea = (RelativeLayout) record_ad_view.findViewById(R.id.rl_adv_area);
        // listView and the loading views come from rootView, so this must run after rootView is
        // inflated. The header is added before initList sets the adapter.
        listView = (XListView) rootView.findViewById(R.id.mListView);
        this.bindLoadingViews(rootView);
        listView.addHeaderView(record_ad_view);
        initList();
    }

    /**
     * 初始化列表
     */
    private void initList() {
        adapter = new StudyActListAdapter(getActivity());
        listView.setAdapter(adapter);

        //刷新
        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets pageIndex to 1 and clears keyword before asking the presenter to
                // reload.
                pageIndex = 1;
                keyword = "";
                presenter.loadActivities();
                listView.runRefreshAnimation();
            }
        });

        //加载 载入下一页
        listView.setOnLoadListener(new XListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // pageIndex is advanced before the request, so getPageIndex already returns the
                // next page when loadActivities runs.
                pageIndex++;
                presenter.loadActivities();
                listView.resetFooter();
            }
        });
    }

    private void loadDataIfNeeded() {
        if (!presenter.hasData()) {
            showStatusMessage(1, "");
            presenter.loadActivities();
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
        super.onClick(v);
    }

    @Override
    public void onRetry() {
        // Retry shows the same status state as the first load, then reloads the current page and
        // keyword.
        showStatusMessage(1, "");
        presenter.loadActivities();
        super.onRetry();
    }

    private void updateAdverts(List<String> urls, final List<String> hrefs) {
        // The carousel is shown only when there is at least one image; otherwise the whole advert
        // area is hidden.
        if (urls.size() > 0) {
            advertArea.setVisibility(View.VISIBLE);
            advertGallery.start(getActivity(), urls, 3000, dotsLayout, R.drawable.dot_focused, R.drawable.dot_normal);
            advertGallery.setMyOnItemClickListener(new AdvertGallery.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // hrefs is matched to urls by position, so tapping image i opens hrefs.get(i)
                    // in X5WebViewActivity.
                    AppUtils.startActivity(getActivity(), X5WebViewActivity.class, "url", hrefs.get(position));
                }
            });
        } else {
            advertArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showStatusMessage(int i, String loadMsg) {
        showState(i, listView, loadMsg);
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public void showLoadFailed(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public void showJobList(List<JSONObject> list) {
        // The given list replaces the adapter's items, and the list is redrawn.
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateItemState(int totalItems, boolean success) {
        // After a failed first page, checkLoadEnd gets the fixed count 14 instead of totalItems.
        // Every other case passes the reported totalItems with pageIndex and 15.
        if (pageIndex == 1 && !success) {
            listView.checkLoadEnd(pageIndex, 15, 14);
        } else {
            listView.checkLoadEnd(pageIndex, 15, totalItems);
        }
    }

    @Override
    public void showTags(List<String> imgPaths, List<String> links) {
        updateAdverts(imgPaths, links);
    }
}
