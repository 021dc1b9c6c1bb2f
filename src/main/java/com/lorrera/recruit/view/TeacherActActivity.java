/*
 * Lists the activities published by one lecturer in a paged, pull-to-refresh XListView. The
 * lecturer id arrives as the intent extra "teacherId". A LecturerPresenter from RepositoryFactory,
 * given this activity as its CompanyListView, loads with loadLecturerActivities(teacherId). The
 * activity hands out page and keyword through getPageIndex and getKeyword, and receives results in
 * showResumeList, setResumeState and showStatusMessage.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.LecturerPresenter;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.view.adapater.ActivityListAdapter;
import com.lorrera.recruit.view.contract.CompanyListView;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

public class TeacherActActivity extends BaseActivity implements CompanyListView {

  private XListView listView;
  private ActivityListAdapter adapter;
  private LecturerPresenter presenter;

  private int page = 1;
  private String keyword = "";
  private String teacherId = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_teacher_act);
    presenter = RepositoryFactory.getInstance().createLecturerPresenter();
    // The presenter is set up before initViews and loadData, because the list listeners and
    // loadData both call it.
    presenter.init(this, this);
    initViews();
    // loadData runs after initViews, which sets teacherId. In the other order the request would
    // use the empty default.
    loadData();
  }

  private void initViews() {
    initLoadingLayout();
    initList();
    // The listeners registered above read teacherId only when they fire, so setting it after
    // initList is enough. It is null if the extra is absent.
    teacherId = getIntent().getStringExtra("teacherId");
    findViewById(R.id.iv_back).setOnClickListener(this);
    TextView title = (TextView) findViewById(R.id.tv_titleSearchMoreResume);
    title.setText("发布的活动");
  }

  private void initList() {
    listView = (XListView) findViewById(R.id.mListView);
    adapter = new ActivityListAdapter(this);
    listView.setAdapter(adapter);
    listView.setOnRefreshListener(new XListView.RefreshListener() {
      @Override
      public void onRefresh() {
        // Refresh resets to page 1 and clears the keyword before reloading.
        page = 1;
        keyword = "";
        presenter.loadLecturerActivities(teacherId);
        listView.runRefreshAnimation();
      }
    });
    listView.setOnLoadListener(new XListView.LoadMoreListener() {
      @Override
      public void onLoadMore() {
        // page is advanced before the request, so getPageIndex reports the page being fetched.
        page++;
        presenter.loadLecturerActivities(teacherId);
        listView.resetFooter();
      }
    });
  }

  private void loadData() {
    // A request is sent only while the presenter has no data.
    if (!presenter.hasData()) {
      showStatusMessage(1, "");
      presenter.loadLecturerActivities(teacherId);
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Back closes the screen, and super.onClick still runs afterwards.
    if (id == R.id.iv_back) {
      finish();
    }
    super.onClick(v);
  }

  @Override
  public void onLoadRetryClick() {
    // Retry repeats the first load without resetting page or keyword.
    showStatusMessage(1, "");
    presenter.loadLecturerActivities(teacherId);
    super.onLoadRetryClick();
  }

  @Override
  public void showStatusMessage(int state, String message) {
    showLoadingState(state, listView, message);
  }

  @Override
  public int getPageIndex() {
    return page;
  }

  @Override
  public void showLoadFailed(String keyWord) {
    // The value is kept as keyword and returned by getKeyword until a refresh clears it.
    keyword = keyWord;
  }

  @Override
  public String getKeyword() {
    return keyword;
  }

  @Override
  public void showResumeList(List<JSONObject> resumeList) {
    adapter.setItems(resumeList);
    adapter.notifyDataSetChanged();
  }

  @Override
  public void setResumeState(int state, boolean hasData) {
    // An empty first page passes 14 in place of state. For example, page 1 with no data calls
    // checkLoadEnd(1, 15, 14).
    if (page == 1 && !hasData) {
      listView.checkLoadEnd(page, 15, 14);
    } else {
      listView.checkLoadEnd(page, 15, state);
    }
  }
}
