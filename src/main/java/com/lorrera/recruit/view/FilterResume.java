/*
 * Shows the filtered resumes for one chosen job, loaded page by page through AutoApplyPresenter.
 * onCreateView builds the view and presenter once, then calls requestData on every creation. The
 * presenter reads pageNo and keyWord back through getPageIndex and getKeyword, and it pushes
 * results in through showJobList, updateItemState and showCount. searchParams holds the job_id
 * filter and is shared by every load. The filter popup is owned by the ReceiveResumeFragment found
 * in the fl_content container, so opening and dismissing it are delegated to that fragment.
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
import com.lorrera.recruit.presenter.AutoApplyPresenter;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.view.adapater.NotMatchResumeAdapter;
import com.lorrera.recruit.view.contract.InterviewView;
import com.lorrera.recruit.widget.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 已过滤简历
 */
public class FilterResume extends BaseFragment implements MainActivity.BackPressListener, InterviewView {
    /**
     * Kept across onCreateView calls, so the layout, the presenter and the listeners are created
     * only on the first call.
     */
    private View rootView;
    private RelativeLayout selectJobConditionButton;
    private RelativeLayout view_filter_popup_bg;
    private TextView selectJobCondition;
    private XListView mXListView;
    private TextView viewFilterPopup;
    /**
     * One-based page number that the presenter reads through getPageIndex. It is reset to 1 on
     * refresh and on a job change, and incremented on load-more.
     */
    private int pageNo = 1;
    private NotMatchResumeAdapter adapter;
    /**
     * Passed to the filter popup. setCounts stores all four values, and showCount replaces only
     * selectCount.
     */
    private int invitationCount, waitReplyCount, notMatchCount, selectCount;
    /**
     * Sent with every loadApplies call. It stays empty until a job is picked, after which it holds
     * the job_id key.
     */
    private HashMap<String, String> searchParams = new HashMap();
    /**
     * Returned by getKeyword. It is set by showLoadFailed and cleared to "" on refresh and on a
     * job change.
     */
    private String keyWord = "";

    private AutoApplyPresenter presenter; // P层

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_filter, null);
            presenter = RepositoryFactory.getInstance().createAutoApplyPresenter();
            presenter.attach(getActivity(), this);
            initViews();
        }
        // A cached rootView may still be attached to the previous container, and Android throws
        // IllegalStateException when a view that already has a parent is added again, so it is
        // detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Runs on every view creation, so returning to the fragment reuses presenter data instead
        // of always reloading.
        requestData();
        return rootView;
    }

    private void initViews() {
        viewFilterPopup = (TextView) rootView.findViewById(R.id.tv_changeResume);
        selectJobConditionButton = (RelativeLayout) rootView.findViewById(R.id.rl_selectAllJobCondition);

        rootView.findViewById(R.id.rl_select_all_state_condition).setVisibility(View.GONE);

        viewFilterPopup.setText("已过滤");

        selectJobCondition = (TextView) rootView.findViewById(R.id.tv_select_all_job_condition);
        // This fragment is the click listener for both layouts, and onClick routes each click by
        // view id.
        selectJobConditionButton.setOnClickListener(this);
        selectJobConditionButton.setVisibility(View.VISIBLE);

        view_filter_popup_bg = (RelativeLayout) rootView.findViewById(R.id.rl_changeResume);
        view_filter_popup_bg.setOnClickListener(this);

        bindLoadingViews(rootView);

        initListView();
        // Registers for back presses only when the host is MainActivity. onBack registers again
        // each time it runs.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBackPressListener(this);
        }
    }

    private void initListView() {
        mXListView = (XListView) rootView.findViewById(R.id.mListView);
        adapter = new NotMatchResumeAdapter(getActivity(), presenter, this);
        mXListView.setAdapter(adapter);
        // The page is reset before loadApplies because the presenter reads the page number through
        // getPageIndex during the request.
        mXListView.setOnRefreshListener(() -> {
            pageNo = 1;
            keyWord = "";
            presenter.loadApplies(searchParams);
            mXListView.runRefreshAnimation();
        });
        mXListView.setOnLoadListener(() -> {
            // The page is incremented before the request, so after page 1 the presenter asks for
            // page 2.
            pageNo = pageNo + 1;
            presenter.loadApplies(searchParams);
            mXListView.resetFooter();
        });
    }

    private void requestData() {
        // Loads only when the presenter holds no items; otherwise it shows state 2 over the items
        // already held.
        if (!presenter.hasItems()) {
            showMessage(1, "");
            presenter.loadApplies(searchParams);
        } else {
            showMessage(2, "");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_changeResume:
                showFilterPopup(v);
                break;
            case R.id.rl_selectAllJobCondition:
                // Closes the parent's popup before the job picker opens over it.
                refreshReceiveFragment();
                Intent intent = new Intent(getActivity(), PositionSelectionActivity.class);
                intent.putExtra("apiName", "get_automatic_jobs");
                startActivityForResult(intent, 0x101);
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing result or an empty job name leaves the current filter and list unchanged.
        if (requestCode == 0x101 && data != null) {
            String jobName = data.getStringExtra("positionName");
            String jobId = data.getStringExtra("jobFlag");
            if (TextUtils.isEmpty(jobName)) {
                return;
            }
            showMessage(1, "");
            pageNo = 1;
            keyWord = "";
            selectJobCondition.setText(jobName);
            // Overwrites any previous job_id while other keys in searchParams are kept.
            searchParams.put("job_id", jobId);
            presenter.loadApplies(searchParams);
            // This early return skips super.onActivityResult for the job-picker result.
            return;
        } else if (requestCode == 340 && resultCode == Activity.RESULT_OK) {
            // The returned map is used twice: to remove resumes from the presenter and to read the
            // scroll position.
            HashMap<String, String> map = (HashMap<String, String>) data.getSerializableExtra("returnResumeListData");
            presenter.removeResumes(map);
            final String position = map.get("position");
            if (!TextUtils.isEmpty(position)) {
                // A non-numeric position makes Integer.valueOf throw NumberFormatException.
                final int pos = Integer.valueOf(position);
                // Only positions above 1 scroll the list; 0 or 1 leaves it where it is.
                if (pos > 1) {
                    mXListView.post(new Runnable() { //防止页面尚未加载，数据尚未刷新直接跳转导致跳转失败
                        @Override
                        public void run() {
                            mXListView.requestFocusFromTouch();
                            mXListView.setSelection(pos);
                        }
                    });
                }
            }
            // Notified after removeResumes so the adapter redraws without the removed resumes.
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 重试
    @Override
    public void onRetry() {
        // A retry reloads with the same searchParams and the current pageNo.
        showMessage(1, "");
        presenter.loadApplies(searchParams);
        super.onRetry();
    }

    @Override
    public void showMessage(int state, String msg) {
        showState(state, mXListView, msg);
    }

    @Override
    public int getPageIndex() {
        return pageNo;
    }

    @Override
    public void showLoadFailed(String msg) {
        keyWord = msg;
    }

    @Override
    public String getKeyword() {
        return keyWord;
    }

    @Override
    public void updateItemState(int position, boolean isToBottom) {
        // On the first page when isToBottom is false, the fixed value 14 replaces the reported
        // position. In every case 15 is the second argument.
        if (pageNo == 1 && !isToBottom) {
            mXListView.checkLoadEnd(pageNo, 15, 14);
        } else {
            mXListView.checkLoadEnd(pageNo, 15, position);
        }
    }

    @Override
    public void showCount(int count) {
        // For example, a count of 5 gives the label with "(5)" appended, while 0 shows the bare
        // label.
        viewFilterPopup.setText(count == 0 ? "已过滤" : "已过滤(" + count + ")");
        selectCount = count;
    }

    @Override
    public void setCounts(int invitationCount, int waitReplyCount, int notMatchCount, int selectCount) {
        this.invitationCount = invitationCount;
        this.waitReplyCount = waitReplyCount;
        this.notMatchCount = notMatchCount;
        this.selectCount = selectCount;
    }

    /**
     * Only dismisses the parent's filter popup and does nothing when no ReceiveResumeFragment is
     * found.
     */
    private void refreshReceiveFragment() {
        ReceiveResumeFragment receiveResumeFragment = findReceiveFragment();
        if (receiveResumeFragment != null) {
            receiveResumeFragment.dismissFilterPopup();
        }
    }

    @Override
    public void showJobList(List<JSONObject> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String msg) {
        showLoading(getActivity(), msg);
    }

    // 隐藏对话框
    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    private ReceiveResumeFragment findReceiveFragment() {
        // Returns null when fl_content is empty or holds a different fragment type.
        Fragment f = getFragmentManager().findFragmentById(R.id.fl_content);
        if (f != null && f instanceof ReceiveResumeFragment) {
            return (ReceiveResumeFragment) f;
        }
        return null;
    }

    private void showFilterPopup(View v) {
        ReceiveResumeFragment receiveResumeFragment = findReceiveFragment();
        if (receiveResumeFragment != null) {
            // Passes 3 and the last stored counts. Nothing is shown when the parent fragment is
            // not found.
            receiveResumeFragment.showFilterPopup(3, v, invitationCount, waitReplyCount, notMatchCount, selectCount);
        }
    }

    @Override
    public void onDetach() {
        // The presenter is null if the view was never created.
        if (presenter != null) {
            presenter.clear();
        }
        super.onDetach();
    }

    @Override
    public void onBack() {
        refreshReceiveFragment();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBackPressListener(this);
        }
    }

}
