/*
 * Shows the list loaded by RefuseApplyPresenter.loadRefuseList in a pull-to-refresh, load-more
 * XListView. The presenter takes paging and filter input from this view through getPageIndex
 * (status) and getKeyword (title), plus the shared params map. It returns results through
 * showJobList, updateItemState, showCount and setCounts. Picking a job in
 * PositionSelectionActivity stores it in params under "job_id" and restarts at page 1. The filter
 * popup and its counts belong to a ReceiveResumeFragment found in the fl_content container, which
 * this fragment asks to show or dismiss that popup.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.RefuseApplyPresenter;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.view.adapater.NotMatchListAdapter;
import com.lorrera.recruit.view.contract.OfferView;
import com.lorrera.recruit.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NotMatchFragment extends BaseFragment implements MainActivity.BackPressListener, OfferView {

    private View view;
    private XListView mListView;
    private List<String> interviews = new ArrayList<>();
    private NotMatchListAdapter adapter;
    private RefuseApplyPresenter presenter;
    /**
     * Page number sent through getPageIndex. It is 1 for the first page or a refresh and is increased
     * for each load-more.
     */
    private int status = 1;
    /**
     * Reset to "" on refresh and on filter change, set by showLoadFailed, and read back by the
     * presenter through getKeyword.
     */
    private String title = "";
    private TextView tv_changeResume, tv_select_all_job_condition;
    private RelativeLayout rl_changeResume,rl_selectAllJobCondition;
    /**
     * Latest counts from setCounts, passed to ReceiveResumeFragment.showFilterPopup; notMatchCount
     * is also updated by showCount.
     */
    private int invitationCount = 0, waitReplyCount = 0, notMatchCount = 0, filterCount = 0;
    /**
     * Kept across loads, so a selected "job_id" still applies to later refreshes, retries and
     * load-more pages.
     */
    private HashMap<String, String> params = new HashMap<>();

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_not_match, null);
            presenter = RepositoryFactory.getInstance().createRefuseApplyPresenter();
            presenter.attach(getActivity(), this);
            initViews();
        }

        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // Runs on every onCreateView, not only on first inflation; when the presenter already
        // holds items, no request is made.
        loadFirstPage();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter is null until the first onCreateView. Swipe is enabled only while this page
        // is visible.
        if(adapter != null) {
            adapter.setSwipeEnabled(isVisibleToUser);
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        tv_changeResume = (TextView) view.findViewById(R.id.tv_changeResume);
        tv_changeResume.setText("不合适");

        rl_selectAllJobCondition = (RelativeLayout) view.findViewById(R.id.rl_selectAllJobCondition);
        rl_selectAllJobCondition.setVisibility(View.VISIBLE);
        View rl_select_all_state_condition = view.findViewById(R.id.rl_select_all_state_condition);
        rl_select_all_state_condition.setVisibility(View.GONE);
        tv_select_all_job_condition = (TextView) view.findViewById(R.id.tv_select_all_job_condition);

        rl_selectAllJobCondition.setOnClickListener(this);
        rl_changeResume = (RelativeLayout) view.findViewById(R.id.rl_changeResume);
        rl_changeResume.setOnClickListener(this);

        bindLoadingViews(view);
        initList();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBackPressListener(this);
        }
    }

    private void initList() {
        mListView = (XListView) view.findViewById(R.id.mListView);
        adapter = new NotMatchListAdapter(getActivity(), presenter, this);
        mListView.setAdapter(adapter);
        // 实现下拉刷新接口
        mListView.setOnRefreshListener(new XListView.RefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh goes back to page 1 before the request, because the presenter reads the
                // page number through getPageIndex.
                status = 1;
                title = "";
                presenter.loadRefuseList(params);
                mListView.runRefreshAnimation();
            }
        });
        // 实现上拉加载更多接口
        mListView.setOnLoadListener(new XListView.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The page number is raised before the request so the presenter asks for the next
                // page. For example, 1 becomes 2.
                status++;
                presenter.loadRefuseList(params);
                mListView.resetFooter();
            }
        });
    }

    private void loadFirstPage() {
        // showMessage(1) is shown before a fresh load. When cached items exist, showMessage(2) is
        // shown and no request is sent.
        if (!presenter.hasResumes()) {
            showMessage(1, "");
            presenter.loadRefuseList(params);
        }else{//如果有缓存就刷新条目选择显示
            showMessage(2, "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_changeResume:
                openResumeChange(v);
                break;
            case R.id.rl_selectAllJobCondition:
                //直接关闭选择框
                openJobSelection();
                //打开岗位选择
                Intent selectPosition = new Intent(getActivity(), PositionSelectionActivity.class);
                // The apiName extra tells PositionSelectionActivity which job list to fetch. The
                // result comes back under request code 0x101.
                selectPosition.putExtra("apiName", "get_refuse_jobs");//调用不合适岗位接口
                startActivityForResult(selectPosition, 0x101);
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0x101 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String posName = data.getStringExtra("positionName");
                String jobFlag = data.getStringExtra("jobFlag");
                // An empty position name leaves the filter unchanged. Otherwise paging and title
                // are reset and jobFlag replaces any earlier "job_id".
                if (!TextUtils.isEmpty(posName)) {
                    showMessage(1,"");
                    status = 1;
                    title = "";
                    tv_select_all_job_condition.setText(posName);
                    params.put("job_id", jobFlag);
                    presenter.loadRefuseList(params);
                }
            }
            return;
        }else if (requestCode == 0x154 && resultCode == Activity.RESULT_OK) {
            // data must carry the "returnResumeListData" map; the processed resumes are then
            // removed from the presenter before the list is redrawn.
            HashMap<String, String> resultData = (HashMap<String, String>) data.getSerializableExtra("returnResumeListData");
            presenter.removeResumes(resultData);
            String position = resultData.get("position");//返回的条目索引值
            if(!TextUtils.isEmpty(position)){
                final int index = Integer.valueOf(position);
                // Only an index above 1 scrolls. For example, "5" selects row 5, while "0" or "1"
                // stays put. The scroll is posted so it runs after the list has been laid out.
                if(index>1){
                    mListView.post(new Runnable(){
                        @Override
                        public void run() {
                            mListView.requestFocusFromTouch();
                            mListView.setSelection(index);//移动到指定的位置
                        }
                    });
                }
            }
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRetry() {
        showMessage(1, "");
        presenter.loadRefuseList(params);
        super.onRetry();
    }

    @Override
    public void showMessage(int state, String message) {
        showState(state, mListView, message);
    }

    @Override
    public int getPageIndex() {
        return status;
    }

    @Override
    public void showLoadFailed(String apiTitle) {
        title=apiTitle;
    }

    @Override
    public String getKeyword() {
        return title;
    }

    @Override
    public void updateItemState(int code, boolean isCheckCode) {
        // 停止刷新或停止加载更多
        if (status == 1) {
            if(isCheckCode){
                // On page 1, the server code is used only when isCheckCode is true; otherwise a
                // fixed 14 is passed. Later pages always pass the code, with 15 given as the page
                // size.
                mListView.checkLoadEnd(status, 15, code);
            }else{
                mListView.checkLoadEnd(status, 15, 14);
            }
        } else {
            mListView.checkLoadEnd(status, 15, code);
        }
    }

    @Override
    public void showCount(int count) {
        // A count of 0 shows "不合适"; a count of 3 shows "不合适(3)".
        tv_changeResume.setText(count == 0 ? "不合适" : "不合适(" + count + ")");
        notMatchCount = count;
    }

    @Override
    public void setCounts(int invitationCount, int waitReplyCount, int notMatchCount, int filterCount) {
        this.invitationCount = invitationCount;
        this.waitReplyCount = waitReplyCount;
        this.notMatchCount = notMatchCount;
        this.filterCount = filterCount;
    }

    private void openJobSelection(){
        // Closes the ReceiveResumeFragment filter popup if that fragment is in fl_content;
        // otherwise it does nothing.
        ReceiveResumeFragment receiveResumeFragment = findReceiveFragment();
        if(receiveResumeFragment!=null){
            receiveResumeFragment.dismissFilterPopup();
        }
    }

    @Override
    public void showJobList(List<JSONObject> jobs) {
        adapter.setItems(jobs);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String msg) {
        showLoading(getActivity(), msg);
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    private ReceiveResumeFragment findReceiveFragment() {
        // Returns null when fl_content is empty or holds a fragment of another type, so callers
        // must check for null.
        Fragment fragmentObj = getFragmentManager().findFragmentById(R.id.fl_content);
        if (fragmentObj != null && (fragmentObj instanceof ReceiveResumeFragment)) {
            ReceiveResumeFragment fragment = (ReceiveResumeFragment) fragmentObj;
            return fragment;
        }
        return null;
    }

    private void openResumeChange(View anchorView) {
        ReceiveResumeFragment receiveResumeFragment = findReceiveFragment();
        if (receiveResumeFragment != null) {
            receiveResumeFragment.showFilterPopup(2, anchorView, invitationCount, waitReplyCount, notMatchCount, filterCount);
        }
    }

    @Override
    public void onDetach() {
        if(presenter!=null){
            // The presenter's resumes are cleared on detach.
            presenter.clearResumes();
        }
        super.onDetach();
    }

    @Override
    public void onBack() {
        // On back, the filter popup is dismissed and this fragment registers itself again as
        // MainActivity's back-press listener.
        openJobSelection();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBackPressListener(this);
        }
    }
}
