/*
 * Shows a job-management screen with three tabs (recruiting, ended, not passed), each backed by a
 * fresh fragment swapped into one container. selectTab restyles the tab labels and replaces the
 * fragment, while updateCounts and the decrease methods keep the counts shown in the tab labels.
 * The refresh button either prompts the user to publish a job, when AppPrefs records none as
 * released, or hands the refresh to the presenter. Publishing runs in a web view started with
 * request code 514, and a "1" result marks a job as released and may show a share dialog. A
 * company notice banner is fetched on start and fetched again after its web page (request code
 * 515) returns.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.RefreshPresenter;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.SharePositionNoticeDialog;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 职位管理页面
 */
public class PositionManagementActivity extends BaseActivity implements RefreshPresenter.RefreshView {
    private TextView recruitingTab;
    private TextView endRecruitTab;
    private TextView noPassTab;
    private TextView refreshTimeView;
    private RelativeLayout refreshLayout;
    private RefreshPresenter presenter;
    
    /**
     * Counts mirrored in the tab labels; the decrease methods never take them below zero.
     */
    private int recruitingCount = 0;
    private int endRecruitCount = 0;
    private int noPassCount = 0;
    /**
     * Intent extra passed unchanged to presenter.refreshJob; null if the caller did not supply it.
     */
    private String freeRefresh;
    
    private LinearLayout companyTipsLayout;
    private TextView companyTipsView;
    private TextView companyOperationView;
    /**
     * Set only when a notice with text arrives; while empty, clicks on the notice button do
     * nothing.
     */
    private String companyH5Url = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activty_position_managment);
        presenter = RepositoryFactory.getInstance().createRefreshPresenter();
        presenter.attachView(this, this);
        
        // Views must exist before initData, because selectTab writes to the tab views.
        initViews();
        initData();
    }
    
    private void initViews() {
        recruitingTab = (TextView) findViewSafely(R.id.tv_recruiting);
        endRecruitTab = (TextView) findViewSafely(R.id.tv_end_recruit);
        noPassTab = (TextView) findViewSafely(R.id.tv_recurit_no_pass);
        TextView titleView = (TextView) findViewSafely(R.id.tv_titleSearchMoreResume);
        TextView rightTitleView = (TextView) findViewSafely(R.id.tv_title_right);
        View titleBottomLine = findViewSafely(R.id.view_title_bottom_line);
        
        LinearLayout haveLayout = (LinearLayout) findViewSafely(R.id.ll_have_position);
        LinearLayout noLayout = (LinearLayout) findViewSafely(R.id.ll_no_position);
        refreshTimeView = (TextView) findViewSafely(R.id.tv_refresh_time);
        companyTipsLayout = (LinearLayout) findViewSafely(R.id.ll_headCompanyTips);
        companyTipsView = (TextView) findViewSafely(R.id.tv_companyTips);
        companyOperationView = (TextView) findAndBindClick(R.id.tv_companyOperation, true);
        refreshLayout = (RelativeLayout) findViewSafely(R.id.rl_refreshPosition);
        
        recruitingTab.setOnClickListener(this);
        endRecruitTab.setOnClickListener(this);
        noPassTab.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);
        findAndBindClick(R.id.iv_back, true);
        findAndBindClick(R.id.btn_refresh_position, true);
        
        titleBottomLine.setVisibility(View.GONE);
        titleView.setText("职位管理");
        rightTitleView.setText("发布职位");
        // This screen always shows the "has positions" layout and never the empty one.
        noLayout.setVisibility(View.GONE);
        haveLayout.setVisibility(View.VISIBLE);
    }
    
    private void initData() {
        freeRefresh = getIntent().getStringExtra("freeRefresh");
        // Starts on the recruiting tab, which also attaches its fragment.
        selectTab(0);
        loadNotice();
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
                
            case R.id.tv_title_right:
                // Opens the publish page with request code 514 so that onActivityResult can read
                // its result.
                String baseUrl = AppPaths.getMobileUrl();
                AppUtils.startActivityForResult(this, X5WebViewActivity.class, "url", baseUrl + "pub_job", 514);
                break;
                
            case R.id.btn_refresh_position:
                MiStatInterface.recordCountEvent("刷新职位", "click_refresh_position");
                
                // The flag becomes true in onActivityResult after a publish returns result "1";
                // until then the dialog offers the same publish page under the same request code.
                if (!AppPrefs.getReleasePosition()) {
                    CommonDialog dialog = new CommonDialog(this, "当前没有在招职位，请先发布职位", 2);
                    dialog.setButtonTexts("去发布", "取消");
                    dialog.show();
                    dialog.setListener(new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(PositionManagementActivity.this, X5WebViewActivity.class);
                            intent.putExtra("url", AppPaths.getMobileUrl() + "pub_job");
                            startActivityForResult(intent, 514);
                        }
                        
                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    // showTips ends up true only when the message equals "1"; any other message,
                    // including null, sets it false.
                    presenter.refreshJob(freeRefresh, new RefreshPresenter.RefreshCallback() {
                        @Override
                        public void onResult(String message) {
                            AppPaths.showTips = "1".equals(message);
                        }
                    });
                }
                break;
                
            case R.id.tv_end_recruit:
                selectTab(1);
                break;
                
            case R.id.tv_recurit_no_pass:
                selectTab(2);
                break;
                
            case R.id.tv_recruiting:
                selectTab(0);
                break;
                
            case R.id.tv_companyOperation:
                if (!TextUtils.isEmpty(companyH5Url)) {
                    AppUtils.startActivityForResult(this, X5WebViewActivity.class, "url", companyH5Url, 515);
                }
                break;
                
            default:
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // The publish page must finish with RESULT_OK, return data and a result of exactly "1" for
        // the released flag to be set.
        if (requestCode == 514 && resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra("result");
            if (!TextUtils.isEmpty(result) && result.equals("1")) {
                AppPrefs.setReleasePosition(true);
                
                // Expected to be a JSON array; each element is read with optString, so '["a","b"]'
                // yields two URLs, and the dialog appears only when the array has at least one
                // element.
                String shareArray = data.getStringExtra("shareArray");
                if (!TextUtils.isEmpty(shareArray)) {
                    try {
                        JSONArray array = new JSONArray(shareArray);
                        if (array.length() > 0) {
                            List<String> urls = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                urls.add(array.optString(i));
                            }
                            new SharePositionNoticeDialog(this, urls).show();
                        }
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                }
            }
        }
        
        // Any return from the notice page, whatever its result code, reloads the banner.
        if (requestCode == 515) {
            loadNotice();
        }
    }
    
    private void loadNotice() {
        // The request sends no parameters; its response is handed straight to showNotice.
        VolleyApi.request(this, "company_info_notice", null, response -> {
            showNotice(response);
        });
    }
    
    private void showNotice(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // When success is false the banner keeps whatever state it already had.
            if (object.optBoolean("success")) {
                JSONObject data = object.optJSONObject("data");
                // An empty or absent notice_text hides the whole banner.
                if (!TextUtils.isEmpty(data.optString("notice_text"))) {
                    companyTipsLayout.setVisibility(View.VISIBLE);
                    companyTipsView.setText(data.optString("notice_text"));
                    
                    String btnText = data.optString("btn_text");
                    companyOperationView.setText(btnText);
                    // The button is hidden when btn_text is empty, even though the URL below is
                    // still set.
                    companyOperationView.setVisibility(TextUtils.isEmpty(btnText) ? View.GONE : View.VISIBLE);
                    // A missing h5_apiname makes optString return "", so the URL becomes the
                    // mobile base URL alone; it is never empty here, so the onClick guard passes.
                    companyH5Url = AppPaths.getMobileUrl() + data.optString("h5_apiname");
                } else {
                    companyTipsLayout.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private void selectTab(int index) {
        // Index 0 to 2 picks the selected tab; for selectTab(1), only the ended tab gets the
        // bottom marker at 17sp bold, while the other two get no marker at 14sp normal.
        recruitingTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, index == 0 ? R.mipmap.activity_piece_icon : 0);
        endRecruitTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, index == 1 ? R.mipmap.activity_piece_icon : 0);
        noPassTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, index == 2 ? R.mipmap.activity_piece_icon : 0);
        
        recruitingTab.setTextSize(index == 0 ? 17 : 14);
        endRecruitTab.setTextSize(index == 1 ? 17 : 14);
        noPassTab.setTextSize(index == 2 ? 17 : 14);
        
        recruitingTab.setTypeface(index == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        endRecruitTab.setTypeface(index == 1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        noPassTab.setTypeface(index == 2 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        
        showFragment(index);
    }
    
    public void updateCounts(String pubJob, String refreshTime, String recruiting, String noPass, String endRecruit) {
        // A null or empty string counts as 0, so "" gives 0 and "12" gives 12.
        recruitingCount = Integer.valueOf(TextUtils.isEmpty(recruiting) ? "0" : recruiting);
        endRecruitCount = Integer.valueOf(TextUtils.isEmpty(endRecruit) ? "0" : endRecruit);
        noPassCount = Integer.valueOf(TextUtils.isEmpty(noPass) ? "0" : noPass);
        
        endRecruitTab.setText("结束招聘(" + endRecruitCount + ")");
        noPassTab.setText("审核未通过(" + noPassCount + ")");
        recruitingTab.setText("招聘中(" + recruitingCount + ")");
        // refreshTime is shown as given, so null appears as the text "null".
        refreshTimeView.setText("最近刷新时间：" + refreshTime);
        // The refresh row is shown only when pubJob is exactly "0".
        refreshLayout.setVisibility("0".equals(pubJob) ? View.VISIBLE : View.GONE);
    }
    
    public void decreaseRecruiting() {
        // Clamps at zero: a count of 3 becomes 2, while 1 and 0 both become 0.
        recruitingCount = recruitingCount - 1 > 0 ? recruitingCount - 1 : 0;
        recruitingTab.setText("招聘中(" + recruitingCount + ")");
    }
    
    public void decreaseEndRecruit() {
        endRecruitCount = endRecruitCount - 1 > 0 ? endRecruitCount - 1 : 0;
        endRecruitTab.setText("结束招聘(" + endRecruitCount + ")");
    }
    
    public void decreaseNoPass() {
        noPassCount = noPassCount - 1 > 0 ? noPassCount - 1 : 0;
        noPassTab.setText("审核未通过(" + noPassCount + ")");
    }
    
    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }
    
    @Override
    public void showLoading() {
        showLoadingDialog(this, "加载中...");
    }
    
    /**
     * A new fragment instance is built on every call, and replace removes the previous one, so
     * switching tabs does not keep the old tab's fragment.
     */
    private void showFragment(int index) {
        BaseFragment fragment = null;
        if (index == 0) {
            fragment = new RecruitFragment();
        } else if (index == 1) {
            fragment = new RecuritEndFragment();
        } else if (index == 2) {
            fragment = new RecuritNoPassFragment();
        }
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_position_content, fragment);
        transaction.commit();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        // Sets RESULT_OK on every pause, before super, so the calling screen receives OK however
        // this screen is left.
        setResult(RESULT_OK);
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
