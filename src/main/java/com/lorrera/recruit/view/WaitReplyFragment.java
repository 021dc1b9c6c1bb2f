/*
 * Shows the list of job applications still waiting for a reply. It has job and status filters,
 * pull-to-refresh and load-more paging, and a list header with reply-rate figures and controls for
 * rejecting resumes of stopped jobs. The presenter is created once together with the root view and
 * then talks back through the ResumeEditView methods: it reads pageNo, the cursor and queryParams,
 * and it pushes list data, counts and header info in. Each filter change runs the same steps in
 * order: show status 1, reset pageNo to 1 and the cursor to "", write queryParams, then call
 * loadApplyList.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ResumeApplyPresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.PickerHelper;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.view.adapater.WaitReplyAdapter;
import com.lorrera.recruit.view.contract.ResumeEditView;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.XListView;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * List of applications still waiting for a reply. Paging, filters and header data go through a
 * ResumeApplyPresenter. Some ResumeEditView callbacks carry state the presenter reads or writes:
 * getPageIndex returns the page number, and getKeyword returns the paging cursor.
 */
public class WaitReplyFragment extends BaseFragment implements MainActivity.BackPressListener, ResumeEditView {
    /**
     * Kept across view recreation, so the layout, the presenter and the adapter are built only
     * once for each fragment instance.
     */
    private View rootView;
    private TextView jobConditionText, stateConditionText, changeResumeText, disposeRateText, disposeTimeText, stopJobText;
    private LinearLayout singleStopContainer, errorMsgContainer, stopAllPositionContainer;
    private RelativeLayout rejectStopAllLayout, resumeRateLayout;
    private XListView listView;
    private WaitReplyAdapter adapter;
    //分页数
    private int pageNo = 1;
    /**
     * The paging cursor is set through showLoadFailed and read back through getKeyword. Every fresh
     * first-page load resets it to "" together with pageNo = 1.
     */
    private String pageCursor = "";
    /**
     * Filters returned by getParams, which hands out this map itself. The keys used here are
     * "job_id" and "child_status".
     */
    private HashMap<String, String> queryParams = new HashMap<>();
    /**
     * Default labels for the two filter bars; updateHeaderByState writes them back into the filter
     * TextViews every time the header changes.
     */
    private String jobName = "全部职位", stateName = "状态不限";
    /**
     * Last stop-job payload received by fillField; the reject-all-stopped dialog sends it to
     * refuseAllStopJobs.
     */
    private String stopInfo = "";

    private ResumeApplyPresenter presenter;

    //点击查看简历时, 已读的简历ID列表
    private List<String> readResumeIds = new ArrayList<>();
    /**
     * Inflated on the first updateHeaderByState call; the null check there keeps it from being
     * added to the list twice.
     */
    View headerView;

    /**
     * Set through setCounts and passed unchanged to showFilterPopup.
     */
    private int invitationCount, waitReplyCount, notMatchCount, filterCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView can run again for the same fragment after its view was destroyed; reusing
        // rootView keeps the presenter, the adapter and the loaded items.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_wait_replay, null);
            presenter = RepositoryFactory.getInstance().createResumeApplyPresenter();
            presenter.init(getActivity(), this);
            initViews();
        }
        // A reused rootView may still hang under its old container, and a view with a parent
        // cannot be returned for attaching again, so it is detached here first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every view creation; a returning view whose presenter already holds items skips
        // the network call.
        loadInitialData();
        return rootView;
    }

    /**
     * Must run after the presenter exists, because initListView hands the presenter to the
     * adapter. Fragment arguments pre-select a job and, optionally, a status; the status needs
     * both a name and a code, so a name without a code keeps the default label.
     */
    private void initViews() {
        findViewAndBindClick(rootView, R.id.rl_selectAllJobCondition, true);
        findViewAndBindClick(rootView, R.id.rl_select_all_state_condition, true);
        findViewAndBindClick(rootView, R.id.rl_changeResume, true);
        changeResumeText = (TextView) rootView.findViewById(R.id.tv_changeResume);
        jobConditionText = (TextView) rootView.findViewById(R.id.tv_select_all_job_condition);
        stateConditionText = (TextView) rootView.findViewById(R.id.tv_select_all_state_condition);
        initListView();
        bindLoadingViews(rootView);
        changeResumeText.setText("待回复");
        if (getArguments() != null) {
            queryParams.put("job_id", getArguments().getString("job_id"));
            jobName = getArguments().getString("job_name");
            if (!TextUtils.isEmpty(getArguments().getString("state_name"))
                    && !TextUtils.isEmpty(getArguments().getString("state_code"))) {
                stateName = getArguments().getString("state_name");
                queryParams.put("child_status", getArguments().getString("state_code"));
            }
        }
        // Registers for back presses so that onBack can close the parent's filter popup.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBackPressListener(this);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Pull-to-refresh restarts at page 1 with an empty cursor. Load-more only raises pageNo and
     * keeps the cursor the presenter last set, so the next request goes on from it.
     */
    private void initListView() {
        listView = (XListView) rootView.findViewById(R.id.mListView);
        adapter = new WaitReplyAdapter(getActivity(), presenter, this);
        adapter.setViewedIds(readResumeIds);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                pageCursor = "";
                presenter.loadApplyList();
                listView.runRefreshAnimation();
            }
        });
        listView.setOnLoadListener(new XListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // For example, after pages 1 and 2 are loaded, pageNo becomes 3 and getPageIndex
                // reports 3 for this request.
                pageNo++;
                presenter.loadApplyList();
                listView.resetFooter();
            }
        });
    }

    /**
     * Status 1 is the one shown before every load in this class; status 2 is used when the
     * presenter still holds items from an earlier view.
     */
    private void loadInitialData() {
        if (!presenter.hasItems()) {
            showMessage(1, "");
            presenter.loadApplyList();
        } else {
            showMessage(2, "");
        }
    }

    /**
     * Handles clicks from the filter bars and from the two header buttons, which register this
     * fragment as their listener; super.onClick runs after every case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_changeResume:
                showChangeResumePopup(v);
                break;
            case R.id.rl_select_all_state_condition:
                // The parent's filter popup is dismissed before the status picker or the position
                // screen opens.
                closeResumePopup();
                presenter.bindStatus(stateConditionText, new PickerHelper.OnConfirmedListener() {
                    @Override
                    public void onConfirmed() {
                        stateName = stateConditionText.getText().toString();
                        // The picker leaves the chosen code in the view's tag; with no tag the
                        // filter falls back to "0".
                        String statusCode = stateConditionText.getTag() == null ? "0" : stateConditionText.getTag().toString();
                        showMessage(1, "");
                        pageNo = 1;
                        pageCursor = "";
                        queryParams.put("child_status", statusCode);
                        presenter.loadApplyList();
                    }
                });
                break;
            case R.id.tv_reject_resume://回绝剩余简历
                // Remaining resumes are refused only after confirmation; cancel does nothing.
                CommonDialog commentDialog = new CommonDialog(getActivity(), "是否回绝所有剩余简历?", 2);
                commentDialog.setButtonTexts("回绝", "取消");
                commentDialog.show();
                commentDialog.setListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onConfirm() {
                        MiStatInterface.recordCountEvent("简历管理-回绝剩余简历", "resume_wait_reply_reject");
                        presenter.refuseRemaining();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;

            case R.id.rl_selectAllJobCondition:
                closeResumePopup();
                Intent intent = new Intent(getActivity(), PositionSelectionActivity.class);
                intent.putExtra("apiName", "get_apply_jobs");
                // onActivityResult checks this request code; only 257 updates jobConditionText,
                // while 258 refilters without touching the label.
                startActivityForResult(intent, 257);
                break;
            case R.id.btn_reject_stop_all://回绝所有停招职位
                CommonDialog dialog = new CommonDialog(getActivity(), "是否回绝所有停招职位简历?", 2);
                dialog.setButtonTexts("回绝", "取消");
                dialog.show();
                dialog.setListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onConfirm() {
                        presenter.refuseAllStopJobs(stopInfo);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }
        super.onClick(v);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A position result is applied only when positionName is non-empty; jobFlag becomes the
        // job_id filter and the list reloads from page 1.
        if ((requestCode == 257 || requestCode == 258)
                && resultCode == Activity.RESULT_OK) {//选择的职位
            if (data != null) {
                String positionName = data.getStringExtra("positionName");
                String jobFlag = data.getStringExtra("jobFlag");
                if (!TextUtils.isEmpty(positionName)) {
                    jobName = positionName;
                    showMessage(1, "");
                    pageNo = 1;
                    pageCursor = "";
                    if (requestCode == 257) {
                        jobConditionText.setText(positionName);
                    }
                    queryParams.put("job_id", jobFlag);
                    presenter.loadApplyList();
                }
            }
        } else if (requestCode == 514 && resultCode == Activity.RESULT_OK) {//点击简历
            if (data != null) {
                final HashMap<String, String> returnData = (HashMap<String, String>) data.getSerializableExtra("returnResumeListData");
                ArrayList<String> hasReadResumeList = data.getStringArrayListExtra("hasReadResumeList");
                // Returned IDs are appended to the list the adapter was given; duplicates are not
                // filtered out.
                if (hasReadResumeList != null && hasReadResumeList.size() > 0) {
                    readResumeIds.addAll(hasReadResumeList);
                }
                // The position must be a decimal integer string; for example "7" leads to
                // setSelection(7), posted so it runs after the list has laid out its updated rows.
                // Values of 1 or less leave the scroll as it is.
                String positionText = returnData.get("position");
                if (!TextUtils.isEmpty(positionText)) {
                    final int position = Integer.valueOf(positionText);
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
                // Statuses are updated before notifyDataSetChanged so the redraw already shows
                // them.
                presenter.updateStatuses(returnData);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (requestCode == 1380 && resultCode == Activity.RESULT_OK) {//回绝简历
                String resume_id = data.getStringExtra("resume_id");
                String jobId = data.getStringExtra("job_id");
                // The presenter removes the rejected application by resume and job id, and the
                // adapter then redraws.
                presenter.removeApply(resume_id, jobId);
                String positionText = AppUtils.getMapValue(queryParams, "position");
                if (!TextUtils.isEmpty(positionText)) {
                    Integer.valueOf(positionText);
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.requestFocusFromTouch();
                        }
                    });
                }
                adapter.notifyDataSetChanged();
            }
            // Only this branch passes the result on to the superclass; the position and resume
            // results above are not forwarded.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onRetry() {
        showMessage(1, "");
        presenter.loadApplyList();
        super.onRetry();
    }

    /**
     * Returns null when another fragment occupies fl_content, which turns the popup calls below
     * into no-ops.
     */
    private ReceiveResumeFragment getReceiveResumeFragment() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fl_content);
        if (fragment != null && fragment instanceof ReceiveResumeFragment) {
            return (ReceiveResumeFragment) fragment;
        }
        return null;
    }

    private void showChangeResumePopup(View view) {
        ReceiveResumeFragment fragment = getReceiveResumeFragment();
        if (fragment != null) {
            // The counts come from setCounts, and waitReplyCount is also updated by
            // showNotReplyCount.
            fragment.showFilterPopup(0, view, invitationCount, waitReplyCount, notMatchCount, filterCount);
        }
    }

    private void closeResumePopup() {
        ReceiveResumeFragment fragment = getReceiveResumeFragment();
        if (fragment != null) {
            fragment.dismissFilterPopup();
        }
    }

    /**
     * The first call builds the header and wires its two buttons to onClick. Type 4 shows status 3
     * and hides only the stop-job sections, so the rate and error views keep their earlier
     * visibility. Any other type value changes nothing once the header exists.
     */
    private void updateHeaderByState(int type) {
        if (headerView == null) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_recive_resume_reject_stop_resume, null);
            listView.addHeaderView(headerView);
            stopJobText = (TextView) headerView.findViewById(R.id.tv_stop_job);
            headerView.findViewById(R.id.btn_reject_stop_all).setOnClickListener(this);
            rejectStopAllLayout = (RelativeLayout) headerView.findViewById(R.id.rl_reject_stop_all);
            singleStopContainer = (LinearLayout) headerView.findViewById(R.id.ll_reject_stop_single);
            // Cleared only when the header is created; the presenter fills it later through
            // getStopJobLayout, and getFilterType counts its rows.
            singleStopContainer.removeAllViews();
            errorMsgContainer = (LinearLayout) headerView.findViewById(R.id.ll_bottom_error_msg);
            resumeRateLayout = (RelativeLayout) headerView.findViewById(R.id.rl_resume_rate);
            disposeRateText = (TextView) headerView.findViewById(R.id.tv_dispose_rate);
            disposeTimeText = (TextView) headerView.findViewById(R.id.tv_dispose_time);
            stopAllPositionContainer = (LinearLayout) headerView.findViewById(R.id.ll_stopAllPosition);
            headerView.findViewById(R.id.tv_reject_resume).setOnClickListener(this);
        }
        if (type == 2) { // 回复率和停招职位都有
            rejectStopAllLayout.setVisibility(View.VISIBLE);
            singleStopContainer.setVisibility(View.VISIBLE);
            resumeRateLayout.setVisibility(View.VISIBLE);
            errorMsgContainer.setVisibility(View.GONE);
            jobConditionText.setText(jobName);
            stateConditionText.setText(stateName);
        } else if (type == 1) {  //只有回复率
            rejectStopAllLayout.setVisibility(View.GONE);
            singleStopContainer.setVisibility(View.GONE);
            resumeRateLayout.setVisibility(View.VISIBLE);
            errorMsgContainer.setVisibility(View.GONE);
            jobConditionText.setText(jobName);
            stateConditionText.setText(stateName);
        } else if (type == 3) {  //只有停招职位信息
            rejectStopAllLayout.setVisibility(View.VISIBLE);
            singleStopContainer.setVisibility(View.VISIBLE);
            resumeRateLayout.setVisibility(View.GONE);
            errorMsgContainer.setVisibility(View.VISIBLE);
            jobConditionText.setText(jobName);
            stateConditionText.setText(stateName);
        } else if (type == 4) {
            showMessage(3, "暂无信息");
            rejectStopAllLayout.setVisibility(View.GONE);
            singleStopContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(int status, String msg) {
        showState(status, listView, msg);
    }

    @Override
    public int getPageIndex() {
        return pageNo;
    }

    @Override
    public void showLoadFailed(String pageCursor) {
        this.pageCursor = pageCursor;
    }

    @Override
    public String getKeyword() {
        return pageCursor;
    }

    /**
     * On a first page that did not come from the network, 14 is passed in place of the real count,
     * one below the page size of 15 passed alongside it.
     */
    @Override
    public void updateItemState(int itemNumber, boolean isNetWorkResource) {
        if (pageNo == 1 && !isNetWorkResource) {
            listView.checkLoadEnd(pageNo, 15, 14);
        } else {
            listView.checkLoadEnd(pageNo, 15, itemNumber);
        }
    }

    @Override
    public void refreshList(List<JSONObject> dataList) {
        adapter.setData(dataList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Picks the header type: both strings non-empty gives 2, rate only gives 1, stop only gives 3,
     * neither gives 4. rateInfo is parsed as a JSON object, so {"reply_rate":"80"} shows "80%". A
     * parse error is caught after the header has already been switched.
     */
    @Override
    public void fillField(String rateInfo, String stopInfo) {
        try {
            // Stored before any parsing, so the reject-all-stopped dialog uses the newest payload
            // even when parsing fails.
            this.stopInfo = stopInfo;
            boolean hasRateInfo = !TextUtils.isEmpty(rateInfo);
            boolean hasStopInfo = !TextUtils.isEmpty(stopInfo);
            if (hasRateInfo && hasStopInfo) {
                updateHeaderByState(2);
            } else if (hasRateInfo && !hasStopInfo) {
                updateHeaderByState(1);
            } else if (!hasRateInfo && hasStopInfo) {
                updateHeaderByState(3);
            } else {
                updateHeaderByState(4);
            }
            if (hasRateInfo) {
                JSONObject jsonData = new JSONObject(rateInfo);
                disposeRateText.setText(jsonData.optString("reply_rate") + "%");
                disposeTimeText.setText(jsonData.optString("reply_avg_time"));
            }
            if (hasStopInfo) {
                presenter.showStopJobs(stopInfo);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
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
    public void showNotReplyCount(int count) {
        // A count of 0 shows the plain label; 5 shows "待回复(5)". The count is also kept for the
        // filter popup.
        changeResumeText.setText(count == 0 ? "待回复" : "待回复" + "(" + count + ")");
        waitReplyCount = count;
    }

    @Override
    public void setCounts(int invitationCount, int waitReplyCount, int notMatchCount, int filterCount) {
        this.invitationCount = invitationCount;
        this.waitReplyCount = waitReplyCount;
        this.notMatchCount = notMatchCount;
        this.filterCount = filterCount;
    }

    @Override
    public void showState(int type) {
        updateHeaderByState(type);
    }

    @Override
    public int getFilterType() {
        // Counts the stop-job rows in the header; it is 0 until the header has been built.
        return singleStopContainer != null ? singleStopContainer.getChildCount() : 0;
    }

    @Override
    public void setPageNo(int color) {
        // Overwrites the page number that getPageIndex returns.
        pageNo = color;
    }

    /**
     * key is shown as the job label and value becomes job_id; if either is empty, the call is
     * ignored and nothing reloads.
     */
    @Override
    public void fillPair(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            showMessage(1, "");
            jobName = key;
            pageNo = 1;
            pageCursor = "";
            queryParams.put("job_id", value);
            presenter.loadApplyList();
        }
    }

    @Override
    public HashMap<String, String> getParams() {
        return queryParams;
    }

    @Override
    public LinearLayout getStopJobLayout() {
        return singleStopContainer;
    }

    @Override
    public TextView getStopJobTitle() {
        return stopJobText;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Clearing the items makes hasItems false, so the next view creation loads the list again.
        if (presenter != null) {
            presenter.clearItems();
        }
        super.onDetach();
    }

    @Override
    public void onBack() {
        // Closes the popup, then registers this fragment again as the back listener.
        closeResumePopup();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBackPressListener(this);
        }
    }
}
