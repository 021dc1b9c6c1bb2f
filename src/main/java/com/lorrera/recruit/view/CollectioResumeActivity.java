/*
 * Lists favourited resumes page by page and serves as the PagedListView that FavoritePresenter
 * drives. The page owns pageIndex, keyword and jobFlag. loadFavorites reads them back through
 * getPageIndex and getKeyword, and pushes results through showJobList, showResumeCount,
 * showMessage and setItemChecked. Pull-to-refresh returns to page 1, load-more raises the page
 * first, and choosing a job tag (request 257) resets paging and reloads with the new jobFlag.
 * Request 354 scrolls back to a row position handed back in the result map.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.FavoritePresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.view.adapater.InvitationAdapter;
import com.lorrera.recruit.view.contract.PagedListView;
import com.lorrera.recruit.widget.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 *   收藏的简历
 */
public class CollectioResumeActivity extends BaseActivity implements PagedListView {

    private XListView listView;
    private InvitationAdapter resumeAdapter; // 列表适配器

    private TextView resumeCountText, jobConditionText; // 简历总数文本 & 全部职位筛选

    /**
     * Starts at 1. The presenter reads it through getPageIndex, so this page holds the paging state.
     */
    private int pageIndex = 1;          // 当前页索引
    /**
     * Emptied on refresh and when a new job tag is picked. showLoadFailed stores the value passed
     * to it, and getKeyword returns that value.
     */
    private String keyword = "";

    /**
     * An empty value means no job filter. It is passed to every loadFavorites call.
     */
    private String jobFlag = "";// 职位Key

    private FavoritePresenter dataLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_resume);
        // The presenter must exist before initView, because initListView builds the adapter from
        // it.
        dataLoader = RepositoryFactory.getInstance().createFavoritePresenter();
        dataLoader.init(this, this);
        initView();
        loadResumes();
    }

    /** 初始化视图 */
    private void initView(){
        setTitleBar("收藏的简历","", true, false, "#ffffff");

        initLoadingLayout();

        resumeCountText = (TextView) findViewById(R.id.tv_get_resume_number);
        // The returned view is kept so that the chosen tag name can be written into it later.
        jobConditionText = (TextView) findAndBindClick(R.id.tv_select_all_job_condition, true);

        initListView();

    }

    //初始化listview
    private void initListView() {
        listView = (XListView) findViewById(R.id.mListView);
        resumeAdapter = new InvitationAdapter(this, dataLoader);
        listView.setAdapter(resumeAdapter);

        // 下拉刷新
        listView.setOnRefreshListener(new XListView.RefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh resets the page and the keyword but keeps the current job filter.
                pageIndex = 1;
                keyword = "";
                dataLoader.loadFavorites(jobFlag);
                listView.runRefreshAnimation();
            }
        });
        // 上拉加载
        listView.setOnLoadListener(new XListView.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The page number is raised before the request, so getPageIndex already reports the
                // next page during the load.
                pageIndex++;
                dataLoader.loadFavorites(jobFlag);
                listView.resetFooter();
            }
        });
    }


    /** 获取数据 */
    private void loadResumes(){
        showMessage(1,"");
        dataLoader.loadFavorites(jobFlag);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_all_job_condition: // 全部职位
                Intent itAll = new Intent(this, PositionSelectionActivity.class);
                itAll.putExtra("apiName", "get_fav_tag");
                // 257 is the request code that onActivityResult matches to read the chosen tag.
                startActivityForResult(itAll, 257);
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 257 && resultCode == RESULT_OK){
            if (data != null) {
                String positionName = data.getStringExtra("positionName");
                // jobFlag is overwritten even when positionName is empty, and in that case the
                // filter changes without a reload.
                jobFlag = data.getStringExtra("jobFlag");
                if (!TextUtils.isEmpty(positionName)) {
                    showMessage(1, "");
                    pageIndex = 1;
                    keyword = "";
                    jobConditionText.setText(positionName);
                    dataLoader.loadFavorites(jobFlag);

                }
            }
            // Returns before super.onActivityResult for this request code.
            return;
        } else if (requestCode == 354 && resultCode == RESULT_OK) {
            // 滚动回对应简历的位置
            HashMap<String, String> map = (HashMap<String, String>) data.getSerializableExtra("returnResumeListData");
            String position = AppUtils.getMapValue(map, "position");
            if (!TextUtils.isEmpty(position)) {
                final int position2 = Integer.valueOf(position);
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.requestFocusFromTouch();
                        listView.setSelection(position2);
                    }
                });
            }
            // The rows are refreshed even when no position came back.
            resumeAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onLoadRetryClick() {
        showMessage(1, "");
        dataLoader.loadFavorites(jobFlag);
        super.onLoadRetryClick();
    }

    @Override
    public void onBackClick() {
        finish();
        super.onBackClick();
    }

    @Override
    public void showResumeCount(int sum) {
        resumeCountText.setVisibility(View.VISIBLE);

        // Negative totals display as 0, so -1 shows "简历共0份" with the number in orange.
        resumeCountText.setText(Html.fromHtml("简历共<font color=#ff5105>" + (sum <= 0 ? 0 : sum) + "</font>份"));
    }

    @Override
    public void showMessage(int status, String msg) {
        // Status 3 hides the count while the failure state is shown.
        if (status == 3)
            resumeCountText.setVisibility(View.GONE);
        showLoadingState(status, listView, msg);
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
        return this.keyword;
    }

    @Override
    public void showJobList(List<JSONObject> positions) {
            resumeAdapter.setItems(positions);
            resumeAdapter.notifyDataSetChanged();
    }

    @Override
    public void setItemChecked(int titleListSize, boolean hasMore) {
        // On the first page with no more data, a fixed 14 (one below the page size 15) is passed
        // instead of the real row count.
        if (pageIndex == 1 && !hasMore) {
            listView.checkLoadEnd(pageIndex, 15, 14);
        } else {
            listView.checkLoadEnd(pageIndex, 15, titleListSize);
        }
    }

    @Override
    public void showError(String errorText) {
        // The error text is shown in a loading dialog rather than in the list's status area.
        showLoadingDialog(this, errorText);
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }
}
