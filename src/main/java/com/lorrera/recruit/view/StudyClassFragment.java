/*
 * Shows a pull-to-refresh, paged list of courses that the user can switch between filter "0" and
 * filter "1" with two tab labels. A CoursePresenter from RepositoryFactory does the loading; the
 * FilterView callbacks getPageIndex and getKeyword hand it page and lastId, and it pushes results
 * back through showJobList, showNotice, updateItemState and showStatusMessage. The page, lastId
 * and filterType fields are the state shared by the list listeners, the tabs and the presenter.
 * Pull-to-refresh and a filter switch reset page and lastId before loading. The root view is built
 * once and reused each time the fragment's view is recreated.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.app.AppContextHolder;
import com.lorrera.recruit.presenter.CoursePresenter;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.view.adapater.ClassListAdapter;
import com.lorrera.recruit.view.contract.FilterView;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

public class StudyClassFragment extends BaseFragment implements FilterView {
  private View rootView;
  private XListView listView;
  private ClassListAdapter adapter;
  private CoursePresenter presenter;
  private TextView countText;
  private TextView allText;
  private TextView goodText;

  private int page = 1;
  private String lastId = "";
  private String filterType = "0";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflation, presenter setup and view wiring happen only on the first call. Later calls reuse
    // rootView, so the adapter and the list state survive.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_study_class, null);
      presenter = RepositoryFactory.getInstance().createCoursePresenter();
      presenter.init(getActivity(), this);
      initViews();
    }
    // A reused rootView may still be attached to the old container. Detaching it first keeps the
    // framework from failing when it adds the view to the new one.
    ViewGroup parent = (ViewGroup) rootView.getParent();
    if (parent != null) {
      parent.removeView(rootView);
    }
    // This runs on every onCreateView, but loadData only sends a request while the presenter
    // reports no data.
    loadData();
    return rootView;
  }

  private void initViews() {
    countText = (TextView) rootView.findViewById(R.id.tv_class_count);
    allText = (TextView) rootView.findViewById(R.id.tv_class_all);
    goodText = (TextView) rootView.findViewById(R.id.tv_class_good);
    allText.setOnClickListener(this);
    goodText.setOnClickListener(this);
    bindLoadingViews(rootView);
    initList();
  }

  private void initList() {
    listView = (XListView) rootView.findViewById(R.id.mListView);
    adapter = new ClassListAdapter(getActivity());
    listView.setAdapter(adapter);
    listView.setOnRefreshListener(new XListView.RefreshListener() {
      @Override
      public void onRefresh() {
        // Refresh goes back to page 1 and clears lastId, but keeps the current filterType.
        page = 1;
        lastId = "";
        presenter.loadCourses(filterType);
        listView.runRefreshAnimation();
      }
    });
    listView.setOnLoadListener(new XListView.LoadMoreListener() {
      @Override
      public void onLoadMore() {
        // The page is advanced before the request, so getPageIndex already returns the next page
        // while the load runs.
        page++;
        presenter.loadCourses(filterType);
        listView.resetFooter();
      }
    });
  }

  private void loadData() {
    if (!presenter.hasData()) {
      // Status 1 is shown before each load: here, in onRetry and in switchFilter.
      showStatusMessage(1, "");
      presenter.loadCourses(filterType);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Only the two filter labels change the filter. Any other id falls through to super.onClick,
      // which runs after the switch for every click.
      case R.id.tv_class_all:
        switchFilter("0");
        break;
      case R.id.tv_class_good:
        switchFilter("1");
        break;
    }
    super.onClick(v);
  }

  @Override
  public void onRetry() {
    showStatusMessage(1, "");
    presenter.loadCourses(filterType);
    super.onRetry();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void switchFilter(String type) {
    // The chosen tab gets white text on the solid background, and the other gets blue text on the
    // off image. For example, type "1" leaves allText blue on the off image and makes goodText
    // white on the solid background.
    allText.setTextColor(Color.parseColor(type.equals("0") ? "#ffffff" : "#4066f3"));
    allText.setBackground(ContextCompat.getDrawable(AppContextHolder.getContext(),
        type.equals("0") ? R.drawable.bg_solid_4066f3_corner : R.mipmap.activity_choice_off_icon));
    goodText.setTextColor(Color.parseColor(type.equals("1") ? "#ffffff" : "#4066f3"));
    goodText.setBackground(ContextCompat.getDrawable(AppContextHolder.getContext(),
        type.equals("1") ? R.drawable.bg_solid_4066f3_corner : R.mipmap.activity_choice_off_icon));
    // Tapping the tab that is already selected still reloads from page 1.
    showStatusMessage(1, "");
    page = 1;
    lastId = "";
    // filterType is set before the call so that loadCourses gets the new type, and later refresh
    // and load-more keep using it.
    filterType = type;
    presenter.loadCourses(filterType);
  }

  @Override
  public void showStatusMessage(int state, String message) {
    showState(state, listView, message);
  }

  @Override
  public int getPageIndex() {
    return page;
  }

  @Override
  public void showLoadFailed(String keyWord) {
    // The given string becomes lastId, and getKeyword returns it until a refresh or a filter
    // switch clears it.
    lastId = keyWord;
  }

  @Override
  public String getKeyword() {
    return lastId;
  }

  @Override
  public void showJobList(List<JSONObject> list) {
    adapter.setItems(list);
    adapter.notifyDataSetChanged();
  }

  @Override
  public void showNotice(String totalCount) {
    // For example, a totalCount of "12" reads as 共12节相关课程, with "12节" in blue.
    countText.setText(Html.fromHtml("共<font color=#4e74d9>" + totalCount + "节</font>相关课程"));
  }

  @Override
  public void updateItemState(int state, boolean hasData) {
    // An empty first page passes 14 in place of the presenter's state. For example, page 1 with no
    // data calls checkLoadEnd(1, 15, 14), while page 3 calls checkLoadEnd(3, 15, state).
    if (page == 1 && !hasData) {
      listView.checkLoadEnd(page, 15, 14);
    } else {
      listView.checkLoadEnd(page, 15, state);
    }
  }
}
