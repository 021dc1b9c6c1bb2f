/*
 * Shows a paged list fetched through DownloadListPresenter, with a resume total and filters for
 * position, HR account and a date range. The fragment is the presenter's ApplyView: the presenter
 * reads pageIndex and keyword through getPageIndex and getKeyword, and sends results back through
 * showJobList, showCount, updateItemState and showMessage. Filters are stored in
 * presenter.getParams(). Each filter change, and each pull-to-refresh, resets pageIndex to 1 and
 * clears keyword before calling loadDownloads. The date panel's visibility is mirrored into the
 * static MainActivity.inSubPage, and back press, onPause and both date buttons close the panel.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.DownloadListPresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.PickerHelper;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.view.adapater.WaitReplyResumeAdapter;
import com.lorrera.recruit.view.contract.ApplyView;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.XListView;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class GetResumeFragment extends BaseFragment implements MainActivity.BackPressListener, ApplyView {

    /**
     * Kept across onCreateView calls until onDetach clears it, so a returning fragment reuses its
     * views and adapter.
     */
    private View rootView;// 使用缓存,防止重新加载Fragment

    private XListView listView;
    private WaitReplyResumeAdapter adapter;

    private TextView resumeNumberText;
    private TextView positionText;          // 全部职位
    private TextView dateText;
    private TextView downHrText;
    private TextView startDateText;
    private TextView endDateText;
    private LinearLayout dateConditionLayout;

    /**
     * One-based page number: set to 1 by refresh and every filter change, and incremented by
     * load-more. The presenter reads it through getPageIndex, and showJobList passes it to the
     * adapter.
     */
    private int pageIndex = 1;
    /**
     * Cleared before every fresh load so getKeyword returns an empty string for that request.
     */
    private String keyword = "";

    /**
     * The two request codes tell onActivityResult which params key and label to update.
     */
    private final int positionRequestCode = 0x101;
    private final int accountRequestCode = 0x102;

    private DownloadListPresenter presenter;

    // 日历相关
    private PickerHelper datePicker;
    /**
     * defaultDate seeds the picker when a date field is empty; startYear and endYear bound the
     * years the picker offers.
     */
    private String defaultDate;
    private int startYear, endYear;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view, presenter and listeners are built once per attach; later onCreateView calls
        // reuse the cached rootView but still run loadData.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_get_resume, null);
            // The presenter is created and attached before initViews because initListView hands it
            // to the adapter.
            presenter = RepositoryFactory.getInstance().createDownloadListPresenter();
            presenter.attach(getActivity(), this);
            initViews();
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup mParent = (ViewGroup) rootView.getParent();
        if (mParent != null) {
            mParent.removeView(rootView);
        }
        // Runs on every onCreateView, including cached reuse, but does not reset pageIndex or
        // keyword, so it reloads with whatever values they hold.
        loadData();
        return rootView;
    }

    private void initViews() {
        resumeNumberText = findView(rootView, R.id.tv_get_resume_number);
        positionText = findView(rootView, R.id.tv_allPosition);
        dateText = findView(rootView, R.id.tv_allDate);
        downHrText = findView(rootView, R.id.tv_allDownHR);
        startDateText = findView(rootView, R.id.tv_startDate);
        endDateText = findView(rootView, R.id.tv_endDate);

        // Kept in a field because its visibility is toggled and its background alpha is set below.
        dateConditionLayout = (LinearLayout) findViewAndBindClick(rootView, R.id.ll_dateCondition, true);

        findViewAndBindClick(rootView, R.id.ll_allPosition, true);
        findViewAndBindClick(rootView, R.id.ll_allDate, true);
        findViewAndBindClick(rootView, R.id.ll_allDownHR, true);
        findViewAndBindClick(rootView, R.id.ll_startDate, true);
        findViewAndBindClick(rootView, R.id.ll_endDate, true);
        findViewAndBindClick(rootView, R.id.btn_allDate, true);
        findViewAndBindClick(rootView, R.id.btn_submit, true);

        bindLoadingViews(rootView);// 绑定loading的页面

        initListView();

        // The back-press hook is registered only when hosted by MainActivity; onBack then closes
        // the date panel.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBackPressListener(this);
        }

        // 设置投递简历筛选条件背景
        dateConditionLayout.getBackground().setAlpha(150);
        // Starting hidden also sets MainActivity.inSubPage to false.
        setDateConditionVisible(false);
    }

    private void initListView() {
        listView = (XListView) rootView.findViewById(R.id.mListView);

        adapter = new WaitReplyResumeAdapter(getActivity(), presenter, this);

        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from page 1 but keeps every filter in the presenter's params.
                pageIndex = 1;
                keyword = "";
                presenter.loadDownloads();
                listView.runRefreshAnimation();
            }
        });
        listView.setOnLoadListener(new XListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before loading because getPageIndex() hands pageIndex out, and
                // showJobList passes the same value to the adapter.
                pageIndex++;
                presenter.loadDownloads();
                // Unlike the filter paths, load-more does not call showMessage first.
                listView.resetFooter();
            }
        });
    }

    private void loadData() {
        // initDefaults runs on every load, so the year range is recomputed from the current date
        // each time the view is created.
        initDefaults();
        // Status 1 with an empty text is passed to showState before every load in this class
        // except refresh and load-more.
        showMessage(1, "");
        presenter.loadDownloads();
    }

    private void initDefaults() {
        datePicker = RepositoryFactory.getInstance().createActivityHelper(getActivity());
        defaultDate = AppUtils.getDefaultDate();
        Calendar c = Calendar.getInstance();
        endYear = c.get(Calendar.YEAR);
        // 如果月份加3超出12,则年份少算一年
        startYear = (c.get(Calendar.MONTH) + 1 + 3) > 12 ? endYear - 1 : endYear;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_allPosition: {
                Intent allPositionIntent = new Intent(getActivity(), GetResumeConditionActivity.class);
                // The same activity is opened with "1" here and "2" for the HR filter. The request
                // code, not the extra, decides which result keys are read.
                allPositionIntent.putExtra("getResumeCondition", "1");
                startActivityForResult(allPositionIntent, positionRequestCode);
                break;
            }
            case R.id.ll_allDate: {
                // Toggles the panel; the visibility also goes into MainActivity.inSubPage.
                setDateConditionVisible(dateConditionLayout.getVisibility() != View.VISIBLE);
                break;
            }
            case R.id.ll_allDownHR: {
                Intent allHrIntent = new Intent(getActivity(), GetResumeConditionActivity.class);
                allHrIntent.putExtra("getResumeCondition", "2");
                startActivityForResult(allHrIntent, accountRequestCode);
                break;
            }
            case R.id.ll_startDate: {
                toggleLoadingAnim(true);
                break;
            }
            case R.id.ll_endDate: {
                toggleLoadingAnim(false);
                break;
            }
            case R.id.btn_allDate: {
                setDateConditionVisible(false);
                startDateText.setText("");
                endDateText.setText("");
                dateText.setText("全部时间");
                showMessage(1, "");
                // Clearing stores empty strings for both keys rather than removing them, so the
                // presenter still receives start_time and end_time.
                presenter.getParams().put("start_time", "");
                presenter.getParams().put("end_time", "");
                pageIndex = 1;
                keyword = "";
                presenter.loadDownloads();
                break;
            }
            case R.id.btn_submit: {
                String startDate = startDateText.getText().toString();
                String endDate = endDateText.getText().toString();
                // Both dates are required. The one-button dialog is shown and the method returns
                // with the panel open and params unchanged.
                if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) {
                    CommonDialog singleBtnDialog = new CommonDialog(getActivity(), "请选择开始时间或结束时间", 1);
                    singleBtnDialog.setButtonTexts("确定", "");
                    singleBtnDialog.setCanceledOnTouchOutside(false);
                    singleBtnDialog.show();
                    return;
                }
                setDateConditionVisible(false);
                // The label shows the range as "start-end" using the exact field texts that go
                // into params.
                dateText.setText(startDate + "-" + endDate);
                showMessage(1, "");
                presenter.getParams().put("start_time", startDate);
                presenter.getParams().put("end_time", endDate);
                pageIndex = 1;
                keyword = "";
                presenter.loadDownloads();
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //重新加载数据
        if (requestCode == 354 && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
            return;
        }

        // Cancelled or data-less results change nothing. An OK result with data for any other
        // request code still reloads from page 1 with unchanged params.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == positionRequestCode) {
                presenter.getParams().put("tag_id", data.getStringExtra("tag_id"));
                positionText.setText(data.getStringExtra("tag_name"));
            }

            if (requestCode == accountRequestCode) {
                presenter.getParams().put("account_id", data.getStringExtra("account_id"));
                downHrText.setText(data.getStringExtra("account_name"));
            }

            showMessage(1, "");
            pageIndex = 1;
            keyword = "";
            presenter.loadDownloads();
        }
    }

    /**
     * Chooses the start or end field; its current text, or defaultDate when empty, is the picker's
     * initial date.
     */
    private void toggleLoadingAnim(boolean isStart) {
        TextView targetText, resultText;
        targetText = isStart ? startDateText : endDateText;
        resultText = isStart ? startDateText : endDateText;
        String date = targetText.getText().toString();
        date = TextUtils.isEmpty(date) ? defaultDate : date;
        // The same field is passed as resultText, and the title string matches the chosen field.
        datePicker.showDatePicker(getActivity(), resultText, date, startYear, endYear, isStart ? "开始时间" : "结束时间");
    }

    @Override
    public void onRetry() {
        // Reloads before the base retry handling runs.
        showMessage(1, "");
        presenter.loadDownloads();
        super.onRetry();
    }

    @Override
    public void showMessage(int status, String keyword) {
        // The keyword parameter shadows the field and is only forwarded to showState; the field is
        // untouched.
        showState(status, listView, keyword);
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * The failure text is kept in keyword, which getKeyword() returns.
     */
    @Override
    public void showLoadFailed(String text) {
        keyword = text;
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public void showJobList(List<JSONObject> jobs) {
        // The adapter receives the page number with the items; notifyDataSetChanged then redraws
        // the list.
        adapter.updateItems(jobs, pageIndex);
        adapter.notifyDataSetChanged();
    }

    /**
     * 用于界面刷新状态管理
     */
    @Override
    public void updateItemState(int state, boolean isInit) {
        // On page 1 of a non-initial update, the fixed value 14 is passed instead of state.
        // Otherwise state passes through, and 15 is passed in both cases.
        if (pageIndex == 1 && !isInit) {
            listView.checkLoadEnd(pageIndex, 15, 14);
        } else {
            listView.checkLoadEnd(pageIndex, 15, state);
        }
    }

    @Override
    public void showCount(int count) {
        // A zero or negative count hides the label.
        if (count > 0) {
            resumeNumberText.setVisibility(View.VISIBLE);
            // The font tag, rendered by Html.fromHtml, colours only the number, e.g. count 8 shows
            // the red "8" inside the sentence.
            String number = "简历共<font color=#FC110E>" + count + "</font>份";
            resumeNumberText.setText(Html.fromHtml(number));
        } else {
            resumeNumberText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError(String error) {
        // Errors are shown through the base showLoading with the error text.
        showLoading(getActivity(), error);
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    private void setDateConditionVisible(boolean visible) {
        dateConditionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Keeps the static MainActivity.inSubPage equal to the panel's visibility.
        MainActivity.inSubPage = visible;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing on pause keeps inSubPage false while this fragment is not in front.
        setDateConditionVisible(false);
    }

    @Override
    public void onDetach() {
        // With both cleared, the next onCreateView after re-attach rebuilds the view, presenter,
        // adapter and listeners.
        presenter = null;
        rootView = null;
        super.onDetach();
    }

    @Override
    public void onBack() {
        setDateConditionVisible(false);
    }
}
