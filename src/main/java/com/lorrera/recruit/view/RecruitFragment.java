/*
 * Shows a paged list of job postings with a bar for selecting postings and refreshing them in one
 * request. PositionManagePresenter loads the jobs and owns the refreshable and selected id
 * collections. This fragment, its adapter and refreshSelectionState read and edit those
 * collections directly. refreshJobs sends the refresh request, and on success
 * updateJobsAfterRefresh marks the refreshed jobs in jobList. The server reply then decides
 * whether a web summary, a button dialog, a toast and a share dialog follow. Results from screens
 * opened for one job come back in onActivityResult and are written into the presenter's jobs.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.PositionManagePresenter;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.adapater.PositionManageAdapter;
import com.lorrera.recruit.view.contract.PositionView;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.SharePositionNoticeDialog;
import com.lorrera.recruit.widget.XListView;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecruitFragment extends BaseFragment implements PositionView {

    private View rootView;
    private XListView listView;
    private PositionManageAdapter adapter;
    private PositionManagePresenter manager;


    private int pageNum = 1;
    private String lastId = "";

    /**
     * Set by fillField when refreshBot is "1". The refresh-all bar is visible only while this is
     * true and the last state shown is 2.
     */
    private boolean hasRefreshAll;
    private RelativeLayout refreshAllArea;
    private TextView selectAllRefreshView, selectCountView;

    /**
     * Replaced on each showJobList call. The index given to refreshJobs refers to positions in
     * this list.
     */
    private List<JSONObject> jobList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and presenter are created once per fragment instance. Later calls reuse the
        // cached view after detaching it from its old parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recurit, null);
            manager = RepositoryFactory.getInstance().createPositionManagePresenter();
            manager.attach(getActivity(), this);
            // Must run before loadData below, which writes to selectCountView.
            initRefreshArea();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        loadData();
        return rootView;
    }

    private void initRefreshArea() {
        bindLoadingViews(rootView);
        refreshAllArea = (RelativeLayout) findView(rootView, R.id.rl_refreshAllPositionArea);
        selectAllRefreshView = (TextView) findViewAndBindClick(rootView, R.id.tv_selectAllPositionRefresh, true);
        selectCountView = (TextView) findView(rootView, R.id.tv_selectRefreshNum);
        findViewAndBindClick(rootView, R.id.tv_refreshAllPosition, true);
        initListView();
    }

    private void initListView() {
        listView = (XListView) rootView.findViewById(R.id.mListView);
        adapter = new PositionManageAdapter(getActivity(), manager, this);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                lastId = "";
                pageNum = 1;
                manager.loadJobs();
                listView.runRefreshAnimation();
            }
        });

        listView.setOnLoadListener(new XListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Unlike pull-to-refresh alone, lastId is also cleared for every further page. The
                // count view is then re-bound using the current select-all tag, which reads as
                // false when no tag is set yet.
                lastId = "";
                pageNum++;
                manager.loadJobs();
                listView.resetFooter();
                // 同步已选数量显示
                boolean selectAll = selectAllRefreshView.getTag() != null ?
                        (boolean) selectAllRefreshView.getTag() : false;
                manager.bindSelectCount(selectAll, selectCountView);
            }
        });
    }

    private void loadData() {
        manager.bindSelectCount(false, selectCountView);
        // If the presenter still holds jobs, for example after the view is recreated, state 2 is
        // shown at once without a request. onDetach clears the jobs, so a reattached fragment
        // loads again.
        if (!manager.hasJobs()) {
            showMessage(1, "");
            manager.loadJobs();
        } else {
            showMessage(2, "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_selectAllPositionRefresh: {
                // The tag is true only after refreshSelectionState found every refreshable job
                // selected, and that flag is passed to selectAll. When the flag is not set and no
                // job is refreshable, the adapter is not called.
                if (selectAllRefreshView.getTag() != null && (boolean) selectAllRefreshView.getTag()) {
                    adapter.selectAll(true);
                } else {
                    if (manager.getRefreshableIds().size() > 0) {
                        adapter.selectAll(false);
                    }
                }
                refreshSelectionState();
                break;
            }
            case R.id.tv_refreshAllPosition: {
                // Joins the selected ids with commas and drops the trailing one, so ids 12 and 34
                // become "12,34". They are sent as one batch with type "0" and index -1.
                if (manager.getSelectedIds().size() > 0) {
                    StringBuilder ids = new StringBuilder();
                    for (String item : manager.getSelectedIds()) {
                        ids.append(item).append(",");
                    }
                    if (!TextUtils.isEmpty(ids.toString())) {
                        refreshJobs(new StringBuilder(ids.substring(0, ids.length() - 1)).toString(), "0", -1);
                    }
                } else {
                    ToastHelper.showToast("请选择要刷新的职位");
                }
                break;
            }
        }
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 257 and 258 write the returned values into the presenter and return
        // without calling super. Code 259 falls through to super after its update.
        if (requestCode == 257) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String jobId = data.getStringExtra("job_id");
                String endTime = data.getStringExtra("urgent_end_time");
                manager.setUrgentEndTime(jobId, endTime);
            }
            return;
        } else if (requestCode == 258) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String jobId = data.getStringExtra("job_id");
                String topList = data.getStringExtra("top_list");
                manager.setTopList(jobId, topList);
            }
            return;
        } else if (requestCode == 259) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String spreadData = data.getStringExtra("data");
                try {
                    JSONObject spread = new JSONObject(spreadData);
                    // The returned JSON carries its own position in "index", which picks the job
                    // from the presenter's list. The whole object is then stored on that job under
                    // spread_data.
                    JSONObject job = (JSONObject) manager.getJobs().get(spread.optInt("index"));
                    job.put("spread_data", spread);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void refreshSelectionState() {
        // All-selected needs at least one selection and a count equal to the refreshable count.
        // For example, 3 of 3 sets the tag true and the on icon, while 0 of 0 or 2 of 3 sets false
        // and the off icon. The select-all click and load-more read this tag back.
        int selectCount = manager.getSelectedIds().size();
        // 更新已选数量显示
        selectCountView.setText(AppUtils.fromHtml(
                "已选<font color=#426fe6>" + selectCount + "</font>职位"));
        // 更新全选状态
        if (selectCount > 0 && selectCount == manager.getRefreshableIds().size()) {
            // 全部选中
            selectAllRefreshView.setTag(true);
            selectAllRefreshView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.mipmap.choiced_on_icon, 0, 0, 0);
        } else {
            // 部分选中或全不选
            selectAllRefreshView.setTag(false);
            selectAllRefreshView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.mipmap.choice_off_icon, 0, 0, 0);
        }
        // Redraws the rows after the selection collections changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新职位
     *
     * @param index  用于内存中修改职位信息
     */

    public void refreshJobs(final String jobIds, final String type, final int index) {
        // jobIds is one id or a comma-joined list. type is sent as button_code: "0" at first, and
        // "1" when the dialog's first button asks to resend. index is the job's position in
        // jobList, or -1 for a batch. The loading dialog shown here is closed in the finally block
        // whatever the reply.
        showError("刷新中");
        String url = "refresh_job_new&job_id=" + jobIds + "&button_code=" + type;
        VolleyApi.request(getActivity(), url, null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // If the data object is missing, the next lines throw. The catch swallows the
                    // exception and finally still closes the dialog.
                    if (json.optBoolean("success")) {
                        JSONObject dataJson = json.optJSONObject("data");
                        int noRefreshCount = dataJson.optInt("not_refresh_num");
                        JSONArray successJobList = dataJson.optJSONArray("success_jobs");
                        JSONArray buttonList = dataJson.optJSONArray("button_info");

                        // 执行刷新后续处理
                        if (successJobList != null && successJobList.length() > 0) {
                            updateJobsAfterRefresh(successJobList, index);
                        }

                        // 处理刷新结果
                        if (noRefreshCount > 0 && successJobList != null) {
                            // This branch runs when some jobs were not refreshed and success_jobs
                            // is present. A web page then shows the counts and id lists from the
                            // reply, and this takes priority over the button dialog and the toast.
                            AppUtils.openPage(getActivity(), X5WebViewActivity.class, "url", AppPaths.getMobileUrl() + "refresh_single_jobv2" +
                            		"&success_jobs=" + dataJson.optString("success_job_num") +
                                    "&not_refresh_num=" + dataJson.optString("not_refresh_num") +
                                    "&not_refresh_jobs=" + dataJson.optString("not_refresh_jobs") +
                                    "&not_need_refresh_jobs=" + dataJson.optString("not_need_refresh_jobs") +
                                    "&one_hourse_jobs=" + dataJson.optString("one_hourse_jobs"));
                        } else if (buttonList != null && buttonList.length() > 0) {
                            // The entry count is passed to the dialog and the first two entries'
                            // names become its labels. Confirm acts only on the first entry's
                            // button_code.
                            final CommonDialog commonDialog = new CommonDialog(getActivity(), json.optString("msg"), buttonList.length());

                            JSONObject buttonInfo1 = buttonList.optJSONObject(0);
                            final String buttonCode = buttonInfo1.optString("button_code");
                            commonDialog.setButtonTexts(buttonInfo1.optString("button_name"),
                                    buttonList.length() > 1 ? buttonList.optJSONObject(1).optString("button_name") : "");

                            commonDialog.setListener(new CommonDialog.CommonDialogListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onConfirm() {
                                    // Code "1" resends the same ids and index with type "1". Code
                                    // "2" opens the contact page and "3" the recharge screen, both
                                    // leaving the dialog open. Code "-1" only dismisses it.
                                    if ("1".equals(buttonCode)) {
                                        refreshJobs(jobIds, "1", index);
                                        commonDialog.dismiss();
                                    } else if ("2".equals(buttonCode)) {
                                        // 联系我们
                                        AppUtils.openPage(getActivity(),
                                                X5WebViewActivity.class,
                                                "url",
                                                AppPaths.getH5Url() + "callus");
                                    } else if ("3".equals(buttonCode)) {
                                        // 充值
                                        AppUtils.openPage(getActivity(), RechargeActivity.class);
                                    } else if ("-1".equals(buttonCode)) {
                                        commonDialog.dismiss();
                                    }
                                }
                            });
                            commonDialog.show();
                        } else {
                            // 显示描述
                            ToastHelper.showToast(json.optString("msg"));
                        }

                        // Checked after whichever of the three outcomes above ran, so the share
                        // dialog can open on top of it.
                        if (dataJson.optString("need_share").equals("1")) {
                            //分享
                            JSONArray shareList = dataJson.optJSONArray("share_img_list");
                            if (shareList != null && shareList.length() > 0) {
                                List<String> shareImgList = new ArrayList<>();
                                for (int i = 0; i < shareList.length(); i++) {
                                    shareImgList.add(shareList.optString(i));
                                }
                                new SharePositionNoticeDialog(getActivity(), shareImgList).show();
                            }
                        }
                    } else {
                        ToastHelper.showToast(json.optString("msg"));
                    }
                } catch (Exception ex) {
                    ex.getLocalizedMessage();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 重置职位状态
     */
    private void updateJobsAfterRefresh(final JSONArray successJobList, final int index) {
        try {
            // A single refresh edits jobList at index directly. A batch instead matches the
            // returned job_id values against jobList.
            if (index != -1) {
                JSONObject jsonObject = jobList.get(index);
                jsonObject.put("can_refresh", "0");
                jsonObject.put("refresh_time_text", "刚刚");
                jsonObject.put("not_refresh_notice", "一小时内不能重复刷新");
                // Removing the id from both presenter collections takes the job out of select-all
                // and out of the selected count.
                manager.getRefreshableIds().remove(jsonObject.optString("job_id"));
                manager.getSelectedIds().remove(jsonObject.optString("job_id"));
                refreshSelectionState();
            } else {
                List<String> successJobIds = new ArrayList<>();
                if (successJobList != null && successJobList.length() > 0) {
                    for (int i = 0; i < successJobList.length(); i++) {
                        JSONObject json = successJobList.optJSONObject(i);
                        successJobIds.add(json.optString("job_id"));
                    }

                    // Each match is removed from successJobIds, and the loop stops once none
                    // remain. For example, returned ids a and b over jobs a, c, b, d mark a and b
                    // and never read d.
                    for (int i = 0; i < jobList.size(); i++) {
                        JSONObject jsonObject = jobList.get(i);
                        String jobId = jsonObject.optString("job_id");
                        if (successJobIds.contains(jobId)) {
                            successJobIds.remove(jobId);
                            manager.getRefreshableIds().remove(jobId);
                            manager.getSelectedIds().remove(jobId);
                            jsonObject.put("can_refresh", "0");
                            jsonObject.put("refresh_time_text", "刚刚");
                            jsonObject.put("not_refresh_notice", "一小时内不能重复刷新");
                        }
                        if (successJobIds.size() == 0) {
                            break;
                        }
                    }
                    // Recounts the selection only when the reply listed refreshed jobs.
                    refreshSelectionState();
                }
            }
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
    }

    @Override
    public void onRetry() {
        showMessage(1, "");
        manager.loadJobs();
        super.onRetry();
    }

    @Override
    public void showMessage(int type, String msg) {
        // State 2 is the only one that can show the refresh-all bar, and every other state hides
        // it.
        showState(type, listView, msg);
        // 仅在hasRefreshAll为true且状态为2时显示刷新全部区域
        refreshAllArea.setVisibility((hasRefreshAll && type == 2) ? View.VISIBLE : View.GONE);
    }

    // PositionView 实现
    @Override
    public int getPageIndex() {
        return pageNum;
    }

    /**
     * Stores the id for getKeyword, then resets the count text to 0 and the select-all tag and
     * icon to off. The presenter's selected ids are not touched here.
     */
    @Override
    public void showLoadFailed(String lastId) {
        this.lastId = lastId;
        selectCountView.setText(AppUtils.fromHtml(
                "已选<font color=#426fe6>0</font>职位"));
        selectAllRefreshView.setTag(false);
        selectAllRefreshView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.mipmap.choice_off_icon, 0, 0, 0);
    }

    @Override
    public String getKeyword() {
        return lastId;
    }

    /**
     * Same rule as the record list. The first page with nothing more passes 14 against 15, and
     * every other case passes the available count.
     */
    @Override
    public void updateItemState(int availableCount, boolean hasMore) {
        if (pageNum == 1 && !hasMore) {
            listView.checkLoadEnd(pageNum, 15, 14);
        } else {
            listView.checkLoadEnd(pageNum, 15, availableCount);
        }
    }

    @Override
    public void fillField(String refreshBot, String status) {
        // A refreshBot of "1" enables the refresh-all bar, which becomes visible on the next
        // showMessage with state 2.
        this.hasRefreshAll = "1".equals(refreshBot);
        adapter.setStatus(status, refreshBot);
    }

    @Override
    public void fillAddress(String isCanTopPrice, String isCanTopMaxDay, String urgentPrice, String urgentMaxDay) {
        adapter.setPromotionParams(isCanTopPrice, isCanTopMaxDay, urgentPrice, urgentMaxDay);
    }

    @Override
    public void showError(String msg) {
        // Shows msg in a loading dialog, and refreshJobs calls this before its request.
        showLoading(getActivity(), msg);
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void showJobList(List<JSONObject> jobs) {
        jobList = jobs;
        adapter.setData(jobs);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        // Clearing the presenter's jobs makes loadData request them again if this instance is
        // attached later.
        if (manager != null) {
            manager.clearJobs();
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with recordPageEnd in onPause, so the stats SDK records each visible period of
        // this page.
        MiStatInterface.recordPageStart(getActivity(), "recruitFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }
}
