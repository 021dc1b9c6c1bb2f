/*
 * Lists resumes the user has already invited, requesting pages through the invite-apply presenter
 * and redrawing the list when it calls back through ResumeListView. The fragment keeps
 * queryParams, pageIndex and keyword as its query state. Job picks, time picks and pull-to-refresh
 * reset the page to 1 and the keyword to empty before reloading, load-more advances the page, and
 * retry keeps it. Counts pushed in by setCounts and showPageCount feed the filter popup, which
 * belongs to the ReceiveResumeFragment found in R.id.fl_content. The presenter is created and
 * bound once, together with the root view, and cleared on detach.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.InviteApplyPresenter;
import com.lorrera.recruit.utils.PickerHelper;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.view.adapater.AlreadyInvitationAdapter;
import com.lorrera.recruit.view.contract.ResumeListView;
import com.lorrera.recruit.widget.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AlreadyInvitationFragment extends BaseFragment implements MainActivity.BackPressListener, ResumeListView {

    private View rootView;
    private TextView invitedTabText;// 已邀请
    // 查询
    private RelativeLayout jobConditionLayout, stateConditionLayout, changeResumeLayout;
    private TextView jobConditionText, stateConditionText;

    private XListView listView;
    private AlreadyInvitationAdapter invitationAdapter;
    private InviteApplyPresenter dataManager;

    /**
     * Filters shared by every load. The job and time pickers add job_id and time, and these stay
     * set until replaced, so a refresh or a next page keeps the current filters.
     */
    private HashMap<String, String> queryParams = new HashMap<>();

    /**
     * The presenter reads the page through getPageIndex. keyword is written by showLoadFailed and
     * read by getKeyword. Every new filter resets both.
     */
    private int pageIndex = 1;// 当前页
    private String keyword = "";
    private int invitationCount, waitReplyCount, notMatchCount, filterCount;// 各列表的简历数，简历筛选浮层显示

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view and the presenter are kept for the fragment's life, so later calls
        // reuse them instead of binding a second presenter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_already_invitation, null);
            dataManager = RepositoryFactory.getInstance().createInviteApplyPresenter();
            dataManager.init(getActivity(), this);
            initViews();
        }
        // A cached root may still be attached to the container from an earlier call. Android
        // allows a view only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every view creation, but loadData only requests a page when the presenter holds
        // no data yet.
        loadData();
        return rootView;
    }

    private void initViews() {
        invitedTabText = (TextView) rootView.findViewById(R.id.tv_changeResume);
        invitedTabText.setText("已邀请");

        jobConditionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_selectAllJobCondition);
        stateConditionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_select_all_state_condition);
        // Both filter rows and the tab row send clicks to this fragment's onClick, which passes
        // each click on to BaseFragment afterwards.
        jobConditionLayout.setOnClickListener(this);
        stateConditionLayout.setOnClickListener(this);

        jobConditionText = (TextView) rootView.findViewById(R.id.tv_select_all_job_condition);
        stateConditionText = (TextView) rootView.findViewById(R.id.tv_select_all_state_condition);
        stateConditionText.setText("时间不限");
        changeResumeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_changeResume);
        changeResumeLayout.setOnClickListener(this);

        // 初始化加载动画
        bindLoadingViews(rootView);

        initListView();
        // Registers for back presses so that onBack can close the filter popup.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBackPressListener(this);
        }
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        listView = (XListView) rootView.findViewById(R.id.mListView);
        invitationAdapter = new AlreadyInvitationAdapter(getActivity(), dataManager, this);
        listView.setAdapter(invitationAdapter);
        // 刷新监听器
        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from the first page and keeps the filters already in
                // queryParams.
                pageIndex = 1;
                keyword = "";
                dataManager.loadApplies(queryParams);
                listView.runRefreshAnimation();
            }
        });
        // 加载监听器
        listView.setOnLoadListener(new XListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before loading, so getPageIndex already returns the new page.
                pageIndex += 1;
                dataManager.loadApplies(queryParams);
                // The footer is reset right after the request is issued, not when the page
                // arrives.
                listView.resetFooter();// 结束加载
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Shows the loading state and requests the first page only when the presenter holds
        // nothing; otherwise the cached items stay and the content state is shown.
        if (!dataManager.hasData()) {
            showMessage(1, "");
            dataManager.loadApplies(queryParams);
        } else {
            showMessage(2, "");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_changeResume:
                showResumeMenu(view);
                break;
            case R.id.rl_selectAllJobCondition:
                // Any open filter popup is closed before another picker opens.
                dismissResumeSelection();
                Intent intent1 = new Intent(getActivity(), PositionSelectionActivity.class);
                intent1.putExtra("apiName", "get_invite_jobs");
                // 0x101 is the request code that onActivityResult matches to read the picked job.
                startActivityForResult(intent1, 0x101);
                break;
            case R.id.rl_select_all_state_condition:
                dismissResumeSelection();
                dataManager.bindStatus(stateConditionText, new PickerHelper.OnConfirmedListener() {
                    @Override
                    public void onConfirmed() {
                        // The picker leaves the chosen value in the text view's tag; with no tag,
                        // "0" is sent as the time filter.
                        String time = stateConditionText.getTag() == null ? "0" : stateConditionText.getTag().toString();
                        pageIndex = 1;
                        keyword = "";
                        showMessage(1, "");
                        queryParams.put("time", time);
                        dataManager.loadApplies(queryParams);
                    }
                });
                break;
        }
        super.onClick(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A job result is applied only when positionName is non-empty. The jobFlag extra becomes
        // job_id even if it is null, which HashMap accepts.
        if (requestCode == 0x101 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String jobTitle = data.getStringExtra("positionName");
                String flag = data.getStringExtra("jobFlag");
                if (!TextUtils.isEmpty(jobTitle)) {
                    showMessage(1, "");
                    pageIndex = 1;
                    keyword = "";
                    jobConditionText.setText(jobTitle);
                    queryParams.put("job_id", flag);
                    dataManager.loadApplies(queryParams);
                }
            }
            // Returns without calling super for the job result, while other request codes fall
            // through to super.onActivityResult.
            return;
        } else if (requestCode == 0x154 && resultCode == Activity.RESULT_OK) {
            // A 0x154 result carries a map of resumes for the presenter to drop, plus an optional
            // list position to scroll back to.
            HashMap<String, String> resultMap = (HashMap<String, String>) data.getSerializableExtra("returnResumeListData");
            dataManager.removeResumes(resultMap);
            String positionStr = resultMap.get("position");
            if (!TextUtils.isEmpty(positionStr)) {
                final int position = Integer.valueOf(positionStr);
                // Example: position "5" posts setSelection(5) to run after the current pass, once
                // the adapter has been notified; "0" or "1" leaves the scroll where it is.
                if (position > 1) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.requestFocusFromTouch();
                            listView.setSelection(position);
                        }
                    });
                }
            }
            // 更新列表
            invitationAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRetry() {
        showMessage(1, "");
        dataManager.loadApplies(queryParams);
        super.onRetry();
    }

    private ReceiveResumeFragment findResumeFragment() {
        // Only the fragment currently in R.id.fl_content is checked. Any other type there yields
        // null, and callers then skip the popup action.
        Fragment tmpFragment = getFragmentManager().findFragmentById(R.id.fl_content);
        if (tmpFragment != null && tmpFragment instanceof ReceiveResumeFragment) {
            return (ReceiveResumeFragment) tmpFragment;
        }
        return null;
    }

    /**
     * The popup shows the counts last stored by setCounts.
     */
    private void showResumeMenu(View view) {
        ReceiveResumeFragment fragment = findResumeFragment();
        if (fragment != null) {
            fragment.showFilterPopup(1, view, invitationCount, waitReplyCount, notMatchCount, filterCount);
        }
    }

    @Override
    public void showMessage(int status, String message) {
        showState(status, listView, message);
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public void showLoadFailed(String message) {
        keyword = message;
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public void updateItemState(int newSize, boolean isRefresh) {
        // On the first page outside a refresh, a fixed 14 is passed as the item count in place of
        // newSize. Every other load passes the real newSize, always against a page size of 15.
        if (pageIndex == 1 && !isRefresh) {
            listView.checkLoadEnd(pageIndex, 15, 14);
        } else {
            listView.checkLoadEnd(pageIndex, 15, newSize);
        }
    }

    @Override
    public void showPageCount(int count) {
        // Example: a count of 0 shows the plain label, and 12 shows "已邀请(12)". The count also
        // becomes invitationCount for the popup.
        invitedTabText.setText(count == 0 ? "已邀请" : "已邀请(" + count + ")");
        invitationCount = count;
    }

    @Override
    public void setCounts(int invitationCount, int waitReplyCount, int notMatchCount, int filterCount) {
        this.invitationCount = invitationCount;
        this.waitReplyCount = waitReplyCount;
        this.notMatchCount = notMatchCount;
        this.filterCount = filterCount;
    }

    private void dismissResumeSelection() {
        ReceiveResumeFragment fragment = findResumeFragment();
        if (fragment != null) {
            fragment.dismissFilterPopup();
        }
    }

    @Override
    public void showJobList(List<JSONObject> jobList) {
        invitationAdapter.setItems(jobList);
        invitationAdapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String msg) {
        showLoading(getActivity(), msg);
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void onDetach() {
        if (dataManager != null) {
            // Clears the presenter when the fragment leaves its activity. The cached rootView
            // keeps referring to this same presenter.
            dataManager.clear();
        }
        super.onDetach();
    }

    @Override
    public void onBack() {
        dismissResumeSelection();
        // Re-registers this fragment as the activity's back listener after it handles a back
        // press.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBackPressListener(this);
        }
    }
}
