/*
 * Lists the courses published by one lecturer in a paged, pull-to-refresh XListView. The lecturer
 * id comes from the intent extra "teacherId". A LecturerCoursePresenter from RepositoryFactory is
 * attached with this activity as its CollectListView and loads with loadCourses(teacherId). page
 * and keyword are handed out through getPageIndex and getKeyword, and results come back through
 * showResumeList, setCollectState and showStatusMessage.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.LecturerCoursePresenter;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.view.adapater.CourseListAdapter;
import com.lorrera.recruit.view.contract.CollectListView;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

public class TeacherClassActivity extends BaseActivity implements CollectListView {

  private XListView listView;
  private CourseListAdapter adapter;
  private LecturerCoursePresenter presenter;

  private int page = 1;
  private String keyword = "";
  private String teacherId = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_teacher_class);
    presenter = RepositoryFactory.getInstance().createLecturerCoursePresenter();
    // The presenter is attached before initViews and loadData, since the list listeners and
    // loadData call it.
    presenter.attachView(this, this);
    initViews();
    // This must follow initViews, where teacherId is read; before that it is still the empty
    // default.
    loadData();
  }

  private void initViews() {
    initLoadingLayout();
    initList();
    // The listeners use teacherId only when triggered, so reading it after initList is fine. It is
    // null when the extra is missing.
    teacherId = getIntent().getStringExtra("teacherId");
    findViewById(R.id.iv_back).setOnClickListener(this);
    TextView title = (TextView) findViewById(R.id.tv_titleSearchMoreResume);
    title.setText("发布的课程");
  }

  private void initList() {
    listView = (XListView) findViewById(R.id.mListView);
    adapter = new CourseListAdapter(this);
    listView.setAdapter(adapter);
    listView.setOnRefreshListener(new XListView.RefreshListener() {
      @Override
      public void onRefresh() {
        // Pull-to-refresh returns to page 1 with an empty keyword.
        page = 1;
        keyword = "";
        presenter.loadCourses(teacherId);
        listView.runRefreshAnimation();
      }
    });
    listView.setOnLoadListener(new XListView.LoadMoreListener() {
      @Override
      public void onLoadMore() {
        // The page number grows before the request, so getPageIndex gives the page being fetched.
        page++;
        presenter.loadCourses(teacherId);
        listView.resetFooter();
      }
    });
  }

  private void loadData() {
    // The first load is skipped when the presenter already has courses.
    if (!presenter.hasCourses()) {
      showStatusMessage(1, "");
      presenter.loadCourses(teacherId);
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // After finish, super.onClick is still called.
    if (id == R.id.iv_back) {
      finish();
    }
    super.onClick(v);
  }

  @Override
  public void onLoadRetryClick() {
    // Retry reloads without touching page or keyword.
    showStatusMessage(1, "");
    presenter.loadCourses(teacherId);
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
    // Stored as keyword, which getKeyword returns until the next refresh.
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
  public void setCollectState(int state, boolean hasData) {
    // With no data on page 1, 14 replaces state. For example, this calls checkLoadEnd(1, 15, 14),
    // while page 2 calls checkLoadEnd(2, 15, state).
    if (page == 1 && !hasData) {
      listView.checkLoadEnd(page, 15, 14);
    } else {
      listView.checkLoadEnd(page, 15, state);
    }
  }
}
