/*
 * Shows one tab of interview invites, either not expired or expired, as a paged list with filters
 * for position, status and time. Every filter is a key in params, which is handed whole to the
 * presenter on each load. Paging lives in page and lastId: anything that changes a filter sets
 * them back to 1 and "" before reloading, and load-more only raises page. The presenter sends its
 * results back through the ShareView callbacks: showJobList fills the adapter, showLoadFailed
 * stores the next lastId, and setShareState tells the list whether more pages remain.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.InvitePresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.PickerHelper;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.view.adapater.InterviewListAdapter;
import com.lorrera.recruit.view.contract.ShareView;
import com.lorrera.recruit.widget.XListView;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists interview invites for one tab. All filters live in params, and paging state is page plus
 * lastId, which the presenter reads back through getPageIndex and getKeyword.
 */
public class InterviewManagerActivity extends BaseActivity implements ShareView {

    private XListView listView;
    private InterviewListAdapter adapter;

    private TextView positionView;
    private TextView stateView;
    private TextView timeView;
    private TextView noExpiredView;
    private TextView expiredView;

    /**
     * Starts at 1 and is set back to 1 whenever the list restarts from the top. Only onLoadMore
     * raises it.
     */
    private int page = 1;
    /**
     * Holds whatever showLoadFailed last received. It is cleared together with page, so a
     * restarted list never carries on from an old position.
     */
    private String lastId = "";

    private InvitePresenter presenter = null;

    /**
     * Holds the filters sent with every loadInvites call: type and time come from the tab, station
     * from the position screen, and result from the status picker.
     */
    private HashMap<String, String> params = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_interview_managment);

        // The presenter has to exist before initViews runs, because the list adapter is built with
        // it.
        presenter = RepositoryFactory.getInstance().createInvitePresenter();
        presenter.init(this, this);

        initViews();
        // Runs after initViews because switching tabs writes to the tab, filter and list views.
        loadDefaultTab();

        // Records a count event with the statistics interface each time this screen is created.
        MiStatInterface.recordCountEvent("点击面试管理", "click_interview_manager");
    }

    private void initViews() {
        positionView = (TextView) findViewSafely(R.id.tv_interview_position);
        stateView = (TextView) findViewSafely(R.id.tv_interview_state);
        timeView = (TextView) findViewSafely(R.id.tv_interview_time);
        noExpiredView = (TextView) findViewSafely(R.id.tv_interview_no_expired);
        expiredView = (TextView) findViewSafely(R.id.tv_interview_expired);

        initLoadingLayout();

        findViewById(R.id.rl_interview_position).setOnClickListener(this);
        findViewById(R.id.rl_interview_state).setOnClickListener(this);
        findViewById(R.id.rl_interview_time).setOnClickListener(this);
        findViewSafely(R.id.iv_back).setOnClickListener(this);
        expiredView.setOnClickListener(this);
        noExpiredView.setOnClickListener(this);

        initList();
    }

    private void initList() {
        listView = (XListView) findViewSafely(R.id.mListView);
        adapter = new InterviewListAdapter(this, presenter, this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh keeps every filter and only resets the paging, then reloads.
                page = 1;
                lastId = "";
                presenter.loadInvites(params);
                listView.runRefreshAnimation();
            }
        });
        listView.setOnLoadListener(new XListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more leaves lastId as the last result set it, so the presenter can continue
                // after the previous page.
                page++;
                presenter.loadInvites(params);
                listView.resetFooter();
            }
        });
    }

    private void loadDefaultTab() {
        onNetworkStateChanged(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back://返回键
                finish();
                break;
            case R.id.rl_interview_position:
                Intent intent = new Intent(this, PositionSelectionActivity.class);
                intent.putExtra("apiName", "get_invite_station");
                // Passes the current tab type, "1" or "2", so the position screen can list
                // positions for that tab. The answer comes back in onActivityResult under request
                // code 257.
                intent.putExtra("type", params.get("type"));
                startActivityForResult(intent,
                        257);
                break;
            case R.id.rl_interview_state:
                presenter.showStatusPicker(stateView,new PickerHelper.OnConfirmedListener() {
                    @Override
                    public void onConfirmed() {
                        // The picker leaves the chosen value in the view's tag; no tag becomes an
                        // empty result filter.
                        String res = stateView.getTag() == null ? "" : stateView.getTag().toString();
                        InterviewManagerActivity.this.showMessage(1,"");
                        page = 1;
                        lastId = "";
                        params.put("result",res);
                        presenter.loadInvites(params);
                    }
                });
                break;
            case R.id.tv_interview_expired:
                // The two tab labels call the same switch with opposite flags. The active tab is
                // disabled there, so tapping it again does not reload.
                onNetworkStateChanged(true);
                break;
            case R.id.tv_interview_no_expired:
                onNetworkStateChanged(false);
                break;
            case R.id.rl_interview_time:
                // The current tab type goes to the picker, and the chosen value comes back in
                // timeView's tag, the same tag the tab switch presets.
                presenter.showInterviewTimePicker(timeView,
                        new PickerHelper.OnConfirmedListener() {
                            @Override
                            public void onConfirmed() {
                                String res = timeView.getTag() == null ? "" : timeView.getTag().toString();
                                InterviewManagerActivity.this.showMessage(1,"");
                                page = 1;
                                lastId = "";
                                params.put("time",res);
                                presenter.loadInvites(params);
                            }
                        },AppUtils.getValue(params, "type"));
                break;
        }
        // Runs for every id, including after finish() for the back button.
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An empty positionName leaves the filters and list as they are.
        if (requestCode == 257
                && resultCode == RESULT_OK) {
                if (data != null) {
                    String positionName = data.getStringExtra("positionName");
                    if(!TextUtils.isEmpty(positionName)){
                        showMessage(1,"");
                        page = 1;
                        lastId = "";
                        params.put("station",positionName);
                        positionView.setText(positionName);
                        presenter.loadInvites(params);
                    }
                }
                return;
        }else if (requestCode == 340
                && resultCode == RESULT_OK) {
                // Under request code 340 the result carries a map that the presenter uses to
                // update invite statuses. Its position entry must be a decimal integer string, and
                // values above 1 are scrolled to once the list has laid out.
                HashMap<String, String> returnResumeData = (HashMap<String, String>) data.getSerializableExtra("returnResumeListData");
                presenter.updateInviteStatuses(returnResumeData);
                String positionValue = returnResumeData.get("position");
                if(!TextUtils.isEmpty(positionValue)){
                    final int position = Integer.valueOf(positionValue) ;
                    if(position > 1){
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.requestFocusFromTouch();
                                listView.setSelection(position);
                            }
                        });
                    }

                }
                // Redraws rows so the statuses the presenter just updated appear.
                adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoadRetryClick() {
        showMessage(1,"");
        // Retries with the current params and paging unchanged.
        presenter.loadInvites(params);
        super.onLoadRetryClick();
    }

    @Override
    public void showMessage(int type, String msg) {
        showLoadingState(type, listView, msg);
    }

    @Override
    public int getPageIndex() {
        return page;
    }

    @Override
    public void showLoadFailed(String msg) {
        // The string given here is what getKeyword returns for the next page request.
        this.lastId = msg;
    }

    @Override
    public String getKeyword() {
        return this.lastId;
    }

    /**
     * On the first page, unless notSling is set, a fixed 14 goes to checkLoadEnd in place of
     * state. Every other call passes state as given.
     */
    @Override
    public void setShareState(int state, boolean notSling) {
        if(page ==1 && !notSling){
            listView.checkLoadEnd(page, 15, 14);
        }else {
            listView.checkLoadEnd(page, 15, state);
        }
    }

    @Override
    public void showError(String msg) {
        showLoadingDialog(this, msg);
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void showJobList(List<JSONObject> jobList) {
        // The scroll is posted, so it runs after setItems and the redraw below. This way a fresh
        // first page is shown from position 1.
        if(page == 1 ){
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.requestFocusFromTouch();
                    listView.setSelection(1);
                }
            });
        }

        adapter.setItems(jobList);
        adapter.notifyDataSetChanged();
    }

    // Switches between the expired (true) and not-expired (false) tab and reloads the list.
    private void onNetworkStateChanged(boolean isConnected) {
        int fontColor = getResources().getColor(R.color.color_base_font);
        int baseColor = getResources().getColor(R.color.base_color);

        noExpiredView.setTextColor(isConnected?fontColor:baseColor);
        expiredView.setTextColor(isConnected?baseColor:fontColor);

        noExpiredView.setEnabled(isConnected);
        expiredView.setEnabled(!isConnected);

        noExpiredView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,!isConnected? getResources().getDrawable(R.mipmap.activity_piece_icon) : null);
        expiredView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,isConnected? getResources().getDrawable(R.mipmap.activity_piece_icon) : null);

        // Clearing the map drops station and result as well, which is why the position and status
        // labels are reset just below.
        params.clear();
        params.put("type",isConnected ? "2" : "1");
        page = 1;
        lastId = "";
        positionView.setText("全部职位");
        stateView.setText("状态");
        // The tag is preset to match the time filter, so the time picker starts from the value
        // that is actually sent.
        timeView.setTag(isConnected?"0":"1");
        timeView.setText(isConnected?"不限":"今天");
        params.put("time",isConnected?"0":"1");
        showMessage(1,"");
        presenter.loadInvites(params);
    }

    @Override
    public void showShareLink(String url) {
        showConfirmDialog(url);
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

}
