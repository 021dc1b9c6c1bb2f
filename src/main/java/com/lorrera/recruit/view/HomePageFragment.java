/*
 * Drives an employer home screen: a list of candidate resumes filtered by a selected recruiting
 * position and sorted by one of several tabs, plus shortcut entries, account prompts and
 * membership dialogs. The fragment is the view for SearchPresenter, which it creates once together
 * with the cached root view. The presenter answers through showTabs, showJobs, setFavorite,
 * showDetail, showContact and showStatusMessage, and the fragment supplies page, keyword and job
 * flag through getters. Resume searches wait for one successful location fix, then carry jobFlag,
 * sortType and the mapX/mapY pair of the selected position, which is read by index from the static
 * jobList so positions outlive view recreation. Screens started for a result come back through
 * onActivityResult, keyed by the request-code fields, and mostly reload tabs or resumes.
 */
package com.lorrera.recruit.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorrera.recruit.R;
import com.lorrera.recruit.app.JobInfo;
import com.lorrera.recruit.presenter.RefreshPresenter;
import com.lorrera.recruit.presenter.SearchPresenter;
import com.lorrera.recruit.utils.AndroidPermissionManager;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.LocationHelper;
import com.lorrera.recruit.utils.Logger;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.contract.DetailView;
import com.lorrera.recruit.view.adapater.HomePageResumeAdapter;
import com.lorrera.recruit.widget.BindCompanyAccountDialog;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.CompleteInfoDialog;
import com.lorrera.recruit.widget.OpenMemberDialog;
import com.lorrera.recruit.widget.ProtocolDialog;
import com.lorrera.recruit.widget.SharePositionNoticeDialog;
import com.lorrera.recruit.widget.TabIndicator;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four callback interfaces so one instance receives presenter list and tab results,
 * permission results and account-binding results.
 */
public class HomePageFragment extends BaseFragment implements RefreshPresenter.RefreshView, AndroidPermissionManager.PermissionCallback, DetailView, BindCompanyAccountDialog.BindResultListener {

    // MARK: - 静态变量
    public static List<JobInfo> jobList = new ArrayList<>();  // 招聘中职位列表（静态变量）
    /**
     * Shared across instances; onCreateView resets it to false whenever it inflates a new root
     * view.
     */
    public static boolean firstLoad = false;
    
    // MARK: - 常量定义
    private final int releaseJobRequestCode = 0x202;           // 发布职位请求码
    /**
     * These request codes must stay distinct, because onActivityResult tells the returning screens
     * apart only by comparing against these values and the literal codes 0x103 and 0x162.
     */
    private final int selectJobRequestCode = 0x102;         // 选择职位请求码
    private final int completeCompanyRequestCode = 0x302;           // 完善公司信息请求码
    private final int uploadLicenseRequestCode = 0x303;           // 上传营业执照请求码
    private final int generalizeJobRequestCode = 0x203;           // 推广/发布职位请求码
    private final int selectAddressRequestCode = 0x401;           // 切换地址请求码
    
    // MARK: - 视图资源
    private View rootView;                        // 根视图
    private TextView tvDistance;                    // 距离排序按钮
    private TextView tvRefresh;                    // 刷新排序按钮
    private TextView tvRecommend;                    // 推荐按钮
    private TextView tvFreeRefresh;                    // 免费/待刷新标识
    private TextView tvWarnMsg;                    // 警告信息显示
    private TextView tvUploadInfo;                    // 上传信息按钮
    private TextView tvInterviewNewMsg;                    // 新面试消息小红点
    private TextView tvLoadingRecommend;                    // 加载推荐简历提示
    private TextView tvGeneralizeOrIssue;                    // 发布/推广职位按钮
    private TextView tvReleaseJob;                    // 职位加载状态提示（无职位时可去发布）
    private TextView tvSelectedAddress;                    // 选中地址按钮
    private View viewGradient;                        // 渐变遮罩
    private ImageView ivSpreadJob;                   // 推广职位图标
    private LinearLayout llGeneralizeNotice;                // 推广职位通知区域
    private LinearLayout llLoadingRecommend;                   // 加载推荐职位区域
    private RelativeLayout rlSelectedAddress;           // 当前位置容器
    private RelativeLayout rlUploadInfoArea;            // 上传信息区域
    private ImageView ivLoadingProgress;                   // 加载推荐简历进度图标
    private TabIndicator jobTabIndicator;            // 职位标签指示器
    private RecyclerView rvResumeList;                // 简历列表
    private SwipeRefreshLayout swipeRefreshLayout;          // 下拉刷新控件
    
    // MARK: - 业务数据
    private HomePageResumeAdapter resumeAdapter;  // 简历列表适配器
    /**
     * Created in onCreateView only when the root view is first inflated and set to null in
     * onDestroy; click, refresh and result handlers call it directly, so they rely on running
     * between those two points.
     */
    private SearchPresenter presenter = null;
    /**
     * 1-based page number: refresh, tab changes and reloads reset it to 1, loadMore increments it,
     * and getPageIndex hands it out through the RefreshView contract.
     */
    private int pageIndex = 1;              // 当前页码
    /**
     * Sort tab code: "1" distance, "2" refresh, "0" recommend, and "3" after a promotion screen
     * returns OK; it starts on the refresh tab and is passed to the adapter with each new list.
     */
    private String sortType = "2";          // 当前排序标签
    private String keyword = "";
    /**
     * Taken from JobInfo.getTitle (the job_flag field) in selectJob, reset to empty when showTabs
     * finds no positions, and sent with every search.
     */
    private String jobFlag = "";            // 当前选中职位标识
    /**
     * Index into the static jobList; openResumeDetail and the address result read jobList at this
     * index, so it must stay below jobList.size when those run.
     */
    private int selectedJobIndex = 0;       // 当前选中职位下标
    /**
     * Resumes last handed over by showJobs; showStatusMessage uses its size to choose between
     * keeping the list and showing the empty or failure panel, and status 1 clears it.
     */
    private List<JSONObject> resumeList = new ArrayList<>();
    /**
     * Chosen by showStatusMessage and read by the tv_generalizeOrIssuePosition click: 0 opens the
     * publish page, 1 opens position management.
     */
    private int generalizeMode = 0;         // 0-去发布职位，1-去推广职位
    /**
     * Null until showDetail runs; onRefreshPositionClick treats only "0" as the in-place refresh
     * plan, so while this is null the click goes to position management.
     */
    private String serviceType; // 服务类型
    private boolean needLocation = true;    // 首次请求前先定位
    /**
     * Map coordinates sent with each search; empty until a position is selected or an address is
     * picked, and copied into the selected JobInfo's contact and remark fields when an address
     * comes back.
     */
    private String mapX = "";
    private String mapY = "";
    
    // MARK: - 展示次数（商业化功能）
    private boolean jobDisplayed = false;
    /**
     * Filled by parseHomeNotice only when is_job_display is "1", so a later response with the flag
     * off keeps the previous count and station; both go to OpenMemberDialog.
     */
    private int jobDisplayCount = 0;               // 展示次数
    private String jobDisplayStation = "";           // 展示职位

    // MARK: - 视图生命周期
    
    /** 创建视图 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and cached in the field; later calls, such as after the
        // fragment's view is destroyed and recreated, reuse it with its listeners, presenter and
        // loaded data in place.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_page, container, false);
            presenter = RepositoryFactory.getInstance().createSearchPresenter();
            presenter.init(getActivity(), this, this);
            initViews();
            firstLoad = false;
            loadInitialData();
        }
        // The cached view can still be attached to a previous container; Android throws
        // IllegalStateException when a view that already has a parent is added again, so it is
        // detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) parent.removeView(rootView);
        
        // These two run on every call, not just the first, so returning to the fragment rebuilds
        // the position tabs (from the static list when present) and requests the home notice
        // again.
        loadJobTabs();
        loadHomeNotice(); // 加载首页通知
        return rootView;
    }
    
    /** 初始化视图 */
    private void initViews() {
        // Each id bound with findViewAndBindClick in this method has a matching case in the
        // onClick switch below.
        tvDistance = (TextView) findViewAndBindClick(rootView, R.id.tv_distanceTop, true);
        tvRefresh = (TextView) findViewAndBindClick(rootView, R.id.tv_refreshTop, true);
        tvRecommend = (TextView) findViewAndBindClick(rootView, R.id.tv_recommendTop, true);
        tvFreeRefresh = (TextView) findView(rootView, R.id.tv_freeRefreshTop);
        tvSelectedAddress = (TextView) findViewAndBindClick(rootView, R.id.tv_selectedAddress, true);
        tvInterviewNewMsg = (TextView) findView(rootView, R.id.tv_interviewManagementNewMsgTop);
        rvResumeList = (RecyclerView) findView(rootView, R.id.rv_resumeList);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(rootView, R.id.swipeRefreshLayout);

        ivSpreadJob = (ImageView) findViewAndBindClick(rootView, R.id.iv_spreadAdvertisingJobTop,true);
        tvReleaseJob = (TextView) findViewAndBindClick(rootView,R.id.tv_releaseJobTop,true);
        viewGradient = findView(rootView, R.id.view_gradientTop);

        // TabIndicator 职位标签指示器
        jobTabIndicator = (TabIndicator) findView(rootView,R.id.ti_advertisingJobTop);
        // A tab tap goes straight to selectJob with the tab index, which equals the jobList index
        // because showTabs builds titles in the same order as jobList.
        jobTabIndicator.setOnTabSelectedListener(this::selectJob);
        rvResumeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is false only at the very top; pull-to-refresh is
                // enabled just there, so a downward drag mid-list scrolls the list instead of
                // starting a refresh.
                if (!rvResumeList.canScrollVertically(-1)) {
                    // 已经到顶
                    swipeRefreshLayout.setEnabled(true); // 支持下拉刷新
                } else {
                    // 还可以向上滚动
                    swipeRefreshLayout.setEnabled(false); // 禁止下拉刷新
                }
            }
        });
        // 推广说明文字
        ((TextView) findView(rootView, R.id.tv_notice1)).setText(AppUtils.fromHtml("<font color=#4066f3>精准推广：</font>展示在首页及搜索列表顶端，点击付费"));
        ((TextView) findView(rootView, R.id.tv_notice2)).setText(AppUtils.fromHtml("<font color=#4066f3>置顶：</font>展示在搜索列表精准推广之后，展示即付费"));
        ((TextView) findView(rootView, R.id.tv_notice3)).setText(AppUtils.fromHtml("<font color=#4066f3>急聘：</font>急聘专区展示，特殊搜索条件，展示即付费"));
        findViewAndBindClick(rootView,R.id.iv_scan, true);
        findViewAndBindClick(rootView,R.id.tv_titleSearchMoreResume, true);
        findViewAndBindClick(rootView,R.id.rl_refreshPositionTop,true);
        findViewAndBindClick(rootView,R.id.rl_releasePositionTop,true);
        findViewAndBindClick(rootView,R.id.rl_positionManagementTop,true);
        findViewAndBindClick(rootView,R.id.rl_interviewManagementTop,true);
        findViewAndBindClick(rootView,R.id.rl_whoLookMeTop,true);
        rlSelectedAddress = (RelativeLayout) findView(rootView, R.id.rl_selectedAddress);
        llLoadingRecommend = (LinearLayout) findView(rootView, R.id.ll_loadingRecommendPosition);
        ivLoadingProgress = (ImageView) findView(rootView,R.id.iv_loadingRecommendResumeProgress);
        tvLoadingRecommend = (TextView) findViewAndBindClick(rootView,R.id.tv_loadingRecommendResume,true);
        llGeneralizeNotice = (LinearLayout) findView(rootView, R.id.ll_positionGeneralizeNotice);
        tvGeneralizeOrIssue = (TextView) findViewAndBindClick(rootView,R.id.tv_generalizeOrIssuePosition,true);
        rlUploadInfoArea = (RelativeLayout) findView(rootView, R.id.rl_uploadInfoArea);
        tvWarnMsg = (TextView) findView(rootView,R.id.tv_warnMsg);
        tvUploadInfo = (TextView) findViewAndBindClick(rootView,R.id.tv_uploadInfo,true);
        
        // showJobTabs and selectJob show the recommend tab once positions exist, and the address
        // bar is made visible only on the distance tab.
        tvRecommend.setVisibility(View.GONE); // 推荐按钮默认隐藏
        rlSelectedAddress.setVisibility(View.GONE); // 当前位置默认隐藏
        initRecyclerView();
    }
    /**
     * 初始化推荐列表
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initRecyclerView() {
        // Returns before the adapter exists when the fragment is detached; showStatusMessage
        // checks for a null adapter for this case.
        if (getActivity() == null) return;
        resumeAdapter = new HomePageResumeAdapter(getActivity(), this);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.base_color));
        rvResumeList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvResumeList.setAdapter(resumeAdapter);
        swipeRefreshLayout.setOnRefreshListener(this::refreshData);

        // With a preload number of 1 the adapter asks for more as the list nears its final item;
        // loadMore then bumps the page and searches, and setFavorite reports the outcome back to
        // the adapter.
        resumeAdapter.setEnableLoadMore(true);
        resumeAdapter.setPreLoadNumber(1);
        resumeAdapter.setOnLoadMoreListener(this::loadMore, rvResumeList);
        resumeAdapter.setOnItemClickListener(this::openResumeDetail);
    }
    // MARK: - 列表数据管理
    
    /** 刷新数据 */
    private void refreshData() {
        // Pull-to-refresh restarts at page 1 with no keyword and also refetches positions; both
        // branches fetch, but with no cached positions the tab strip first switches to its loading
        // text.
        pageIndex = 1;
        keyword = "";
        requestResumes();
        if(jobList!=null && jobList.size() > 0){
            presenter.loadSearchJobs();
        }else {
            setJobLoadState("0");
            presenter.loadSearchJobs();
        }
    }
    
    /** 加载更多 */
    private void loadMore() {
        // The page is advanced before the request so getPageIndex returns the new number while it
        // is in flight; results arrive in showJobs with isRefresh false.
        pageIndex += 1;
        requestResumes();
    }
    
    /** 打开简历详情 */
    private void openResumeDetail(BaseQuickAdapter adapter, View view, int position) {
        // The click is counted for statistics before the login check, so guests sent to the bind
        // dialog are counted too.
        MiStatInterface.recordCountEvent("发现查看简历", "click_find_resume_detail");
        if (!AppPrefs.isLogin()) {
            showLoginDialog();
            return;
        }

        // A resume is refused when has_resume or is_open is "0": with both at "1" the detail
        // screen opens, while either at "0" shows the notice dialog instead.
        JSONObject json = (JSONObject) resumeAdapter.getData().get(position);
        String resumeId = json.optString("resume_id");
        boolean isHidden = "0".equals(json.optString("is_open")); // 简历是否隐藏
        
        if ("0".equals(json.optString("has_resume")) || isHidden) {
            CommonDialog dialog = new CommonDialog(getActivity(), "您查看的简历不存在或未向您公开", 1);
            dialog.show();
            return;
        }

        Intent intent = new Intent(getContext(), ResumeDetailSlideActivity.class);
        Bundle bundle = new Bundle();
        // The detail screen gets the presenter's whole resume list for sliding plus the tapped
        // resume's ids; source extras are added only when positions are loaded, with
        // releaseJobName taken from getCompany, which showTabs fills from station.
        bundle.putSerializable("resumeSlideDataList", presenter.getResumeEntries());
        bundle.putString("resume_id", resumeId);
        bundle.putString("apply_id", json.optString("apply_id"));

        // 来源职位信息处理
        if (jobList != null && jobList.size() > 0) {
            bundle.putString("resumeSource", "1");
            bundle.putString("releaseJobName", jobList.get(selectedJobIndex).getCompany());
            bundle.putString("releaseJobFlag", jobFlag);
            bundle.putString("releaseJobId", jobList.get(selectedJobIndex).getId());
        }
        intent.putExtras(bundle);
        // Request code 0x162 returns to onActivityResult, which only redraws the adapter.
        startActivityForResult(intent, 0x162);
    }
    
    // MARK: - 数据预加载
    
    /** 预加载职位列表 */
    private void loadJobTabs() {
        // With positions cached in the static list the tabs are rebuilt locally from the full
        // company names; otherwise the strip shows its loading state and the presenter fetches
        // positions, answering in showTabs.
        if (jobList != null && jobList.size() > 0) {
            List<String> list = new ArrayList<>();
            for (JobInfo jobInfo : jobList) list.add(jobInfo.getCompany());
            showJobTabs(list);
        }else {
            setJobLoadState("0");
            presenter.loadSearchJobs();
        }
    }
    
    /** 加载初始数据 */
    private void loadInitialData() {
        // When the presenter already holds resumes the panel goes to the finished state instead of
        // loading, and status 2 with an empty resumeList falls through to the "暂无信息" empty panel.
        // Either way a search (or first a location request) is sent and the presenter loads the
        // home notice.
        showStatusMessage(!presenter.hasResumes() ? 1 : 2, "");
        requestResumes();
        presenter.loadHomeNotice(); // 加载首页通知
    }
    /**
     * 请求简历列表
     */
    private void requestResumes() {
        // No search is sent until one location request has succeeded. If location fails, the
        // failure state shows and the flag stays true, so the next request tries location again.
        if (needLocation) {
            LocationHelper.getInstance().requestLocation(getActivity(), this::onLocationReady);
        } else {
            presenter.searchResumes(jobFlag, sortType, mapX, mapY);
        }
    }
    
    /** 位置获取完成回调 */
    private void onLocationReady(boolean success) {
        // The flag is checked again because several location requests can be pending. Only the
        // first successful callback clears it and sends the search; a failure before it shows the
        // failure state, and callbacks after it are ignored.
        if (needLocation && success) {
            needLocation = false;
            presenter.searchResumes(jobFlag, sortType, mapX, mapY);
        } else if (needLocation) {
            showStatusMessage(3, "");
        }
    }
    
    // MARK: - 事件响应
    
    @Override
    public void onClick(View v) {
        // Entries that act for the account check AppPrefs.isLogin first and show the bind dialog
        // instead; the sort tabs, scan, search, retry, address, generalize and upload entries skip
        // this check.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_spreadAdvertisingJobTop://去推广
                if (!AppPrefs.isLogin()) {
                    showLoginDialog();
                    return;
                }
                Intent intent = new Intent(getActivity(), PositionSelectionActivity.class);
                intent.putExtra("apiName", "get_search_job");
                startActivityForResult(intent, selectJobRequestCode);
                break;
            
            case R.id.iv_scan:
                // 检测相机权限
                AndroidPermissionManager.getInstance().setPermissionCallback(this);
                // The permission manager is a shared instance, so this fragment registers itself
                // as its callback just before the request, which makes checkPermissionCallBack
                // below receive the result.
                AndroidPermissionManager.getInstance().requestPermission(getActivity(), 1792);
                break;
            case R.id.rl_interviewManagementTop:
                if (!AppPrefs.isLogin()) {
                    showLoginDialog();
                    return;
                }
                AppUtils.startActivity(getActivity(), InterviewManagerActivity.class);
                // The red dot is hidden locally as soon as the interview screen opens; onResume
                // sets it again from AppPaths.debugLog.
                if(tvInterviewNewMsg.getVisibility() == View.VISIBLE){
                    tvInterviewNewMsg.setVisibility(View.INVISIBLE);// 隐藏小红点
                }
                break;
            case R.id.rl_positionManagementTop:
                if (!AppPrefs.isLogin()) {
                    showLoginDialog();
                    return;
                }
                // The freeRefresh extra is "1" only when the badge reads "免费", which showDetail
                // sets when refresh_type is "1"; a "待刷新" or empty badge gives "0".
                AppUtils.startActivity(getActivity(), PositionManagementActivity.class,"freeRefresh", "免费".equals(tvFreeRefresh.getText().toString().trim()) ? "1":"0");
                break;
            case R.id.rl_refreshPositionTop:
                onRefreshPositionClick();
                break;
            case R.id.rl_releasePositionTop:
                if (!AppPrefs.isLogin()) {
                    showLoginDialog();
                    return;
                }
                Intent intent2 = new Intent(getActivity(), X5WebViewActivity.class);
                intent2.putExtra("url", AppPaths.getMobileUrl() +"pub_job");
                startActivityForResult(intent2,releaseJobRequestCode);
                break;
            case R.id.rl_whoLookMeTop:
                if (!AppPrefs.isLogin()) {
                    showLoginDialog();
                    return;
                }
                AppUtils.startActivity(getActivity(), WhoLookMeActivity.class, "jobFlag", jobFlag);
                break;
            case R.id.tv_distanceTop:
                switchTab("1");
                break;
            case R.id.tv_generalizeOrIssuePosition:
                // generalizeMode comes from the empty-list panel: the never_have_position case
                // opens the publish page and the no_people_look case opens position management;
                // both return under generalizeJobRequestCode, which switches to tab "3".
                if (generalizeMode==0) {
                    Intent pubJobIntent = new Intent(getActivity(), X5WebViewActivity.class);
                    pubJobIntent.putExtra("url",AppPaths.getMobileUrl() + "pub_job");
                    startActivityForResult(pubJobIntent, generalizeJobRequestCode);
                } else {
                    Intent intent3 = new Intent(getActivity(), PositionManagementActivity.class);
                    intent3.putExtra("freeRefresh","免费".equals(tvFreeRefresh.getText().toString().trim()) ? "1":"0");
                    startActivityForResult(intent3, generalizeJobRequestCode);
                }
                break;
            case R.id.tv_loadingRecommendResume:
                onRetry();
                break;
            case R.id.tv_recommendTop:
                switchTab("0");
                break;
            case R.id.tv_refreshTop:
                switchTab("2");
                break;
            case R.id.tv_releaseJobTop:
                // 加载失败时重试，无在招职位时去发布
                String jobLoadError = AppUtils.getTagText(tvReleaseJob);
                if("1".equals(jobLoadError)){
                    loadJobTabs();
                }else if("2".equals(jobLoadError)) {
                    if (!AppPrefs.isLogin()) {
                        showLoginDialog();
                        return;
                    }
                    Intent pubJobIntent = new Intent(getActivity(), X5WebViewActivity.class);
                    pubJobIntent.putExtra("url", AppPaths.getMobileUrl() +"pub_job");
                    startActivityForResult(pubJobIntent, releaseJobRequestCode);
                }
                break;
            case R.id.tv_selectedAddress:
                // The address screen gets the selected index and returns the picked address to
                // onActivityResult under selectAddressRequestCode.
                Intent intent1 = new Intent(getActivity(), HomePageAddressActivity.class);
                intent1.putExtra("selectedJobPosition", selectedJobIndex);
                startActivityForResult(intent1, selectAddressRequestCode);
                break;
            case R.id.tv_titleSearchMoreResume:
                AppUtils.startActivity(getActivity(), SearchResumeActivity.class);
                break;
            case R.id.tv_uploadInfo:
                // The tag holds the h5_apiname stored by showContact from audit_data; it is
                // appended to the mobile base URL, and an empty tag makes the button do nothing.
                if (!TextUtils.isEmpty(AppUtils.getTagText(tvUploadInfo))) {
                    AppUtils.startActivity(getActivity(), X5WebViewActivity.class,"url",AppPaths.getMobileUrl() + AppUtils.getTagText(tvUploadInfo));
                }
                break;
        }
    }
    
    // MARK: - Activity 结果处理
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each handled OK result returns early, so super.onActivityResult runs only after the
        // address result and for codes or result values not matched here.
        if (requestCode == selectJobRequestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // selectJob overwrites this flag when the position is in range; when it is out of
                // range selectJob returns early, and the returned flag stays without a reload.
                jobFlag = data.getStringExtra("jobFlag");
                int position = data.getIntExtra("position", 0);
                selectJob(position);
            }
            return;
        } else if (requestCode == releaseJobRequestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String result = data.getStringExtra("result");
                // Only a result of "1" counts as a published position: it marks the account as
                // having one, reloads tabs and resumes, and then offers sharing.
                if (!TextUtils.isEmpty(result) && result.equals("1")) {
                    AppPrefs.setReleasePosition(true);
                    loadJobTabs();
                    loadInitialData();

                    String shareArrayString = data.getStringExtra("shareArray");
                    if (!TextUtils.isEmpty(shareArrayString)) {
                        try {
                            JSONArray array = new JSONArray(shareArrayString);
                            if (array.length() > 0) {
                                // The share dialog is posted one second later on a Handler tied to
                                // the main thread's looper, after the reloads above have started;
                                // an unparseable share array skips the dialog.
                                new Handler().postDelayed(() -> showShareDialog(array), 1000);
                            }
                        } catch (JSONException e) {
                            e.getLocalizedMessage();
                        }
                    }
                }
            }
            return;
        } else if (requestCode == completeCompanyRequestCode && resultCode == Activity.RESULT_OK) {
            // Once the company or license page reports OK, its flag is set so checkCompanyInfo
            // skips that step and can move to the next prompt in its chain.
            AppPrefs.setCompanyInfoFull(true);
            checkCompanyInfo();
            return;
        } else if (requestCode == uploadLicenseRequestCode && resultCode == Activity.RESULT_OK) {
            AppPrefs.setCompanyAudit(true);
            checkCompanyInfo();
            return;
        } else if(requestCode == 0x103 && resultCode== Activity.RESULT_OK){
            // An OK result for request 0x103 is treated as an account switch: the release flag is
            // reset and both tabs and resumes reload for the new account.
            AppPrefs.setAccountChanged(true);
            AppPrefs.setReleasePosition(false);
            loadJobTabs();
            loadInitialData();
            return;
        }else if (requestCode == generalizeJobRequestCode && resultCode == Activity.RESULT_OK) {
            // Tab "3" colors none of the three sort buttons as selected and hides the address bar,
            // then reloads resumes with that sort code.
            switchTab("3");
            return;
        } else if (requestCode == 0x162 && resultCode == Activity.RESULT_OK) {
            // 从简历详情返回，刷新列表
            resumeAdapter.notifyDataSetChanged();
            return;
        } else if (requestCode == selectAddressRequestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String salary = data.getStringExtra("data");
                String location = data.getStringExtra("shortAddress");
                String newMapX = data.getStringExtra("mapX");
                String newMapY = data.getStringExtra("mapY");

                // A blank short address changes nothing. Otherwise the pick is written into the
                // selected JobInfo using the same field mapping as showTabs (contact map_x, remark
                // map_y, salary address_info, location short_address), so reselecting this
                // position restores it. This indexes jobList at selectedJobIndex, and the address
                // bar that leads here is shown only when positions exist.
                if (!TextUtils.isEmpty(location)) {
                    tvSelectedAddress.setText(location);
                    tvSelectedAddress.setTag(salary);
                    mapX = newMapX;
                    mapY = newMapY;
                    jobList.get(selectedJobIndex).setContact(mapX);
                    jobList.get(selectedJobIndex).setRemark(mapY);
                    jobList.get(selectedJobIndex).setSalary(salary);
                    jobList.get(selectedJobIndex).setLocation(location);
                    reloadWithTab(sortType);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    // MARK: - 私有方法
    
    /** 显示分享对话框 */
    private void showShareDialog(JSONArray shareArray) {
        // optString turns each array element into text, so non-string elements appear in their
        // string form.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < shareArray.length(); i++) {
            String item = shareArray.optString(i);
            list.add(item);
        }
        new SharePositionNoticeDialog(getActivity(), list).show();
    }
    
    /** 显示登录对话框 */
    private void showLoginDialog() {
        // Unlike the dialog in onRetry, this one registers both the bind-result listener and
        // reloadAll as its callback.
        BindCompanyAccountDialog dialog = new BindCompanyAccountDialog(getActivity());
        dialog.setListener(this);
        dialog.setCallback(this::reloadAll);
        dialog.show();
    }
    
    /** 重新加载所有数据 */
    private void reloadAll() {
        // Reloads position tabs and sends a search with the current page, sort and flag; unlike
        // reloadWithTab it neither resets the page nor shows the loading panel.
        loadJobTabs();
        requestResumes();
    }
    
    /** 点击刷新职位 */
    private void onRefreshPositionClick() {
        if (!AppPrefs.isLogin()) {
            showLoginDialog();
            return;
        }
        // serviceType "0" refreshes in place after checking that a position has been released; any
        // other value, including null before showDetail, opens position management with
        // freeRefresh "0".
        if ("0".equals(serviceType)) {
            // The release flag is set true when publishing returns "1" and false after an account
            // switch; without it the user is offered the publish page, whose result comes back
            // under releaseJobRequestCode.
            if (!AppPrefs.getReleasePosition()) {
                CommonDialog dialog = new CommonDialog(getActivity(), "当前没有在招职位，请先发布职位", 2);
                dialog.setButtonTexts("去发布", "取消");
                dialog.show();
                dialog.setListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
                        intent.putExtra("url", AppPaths.getMobileUrl() + "pub_job");
                        startActivityForResult(intent, releaseJobRequestCode);
                    }
                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                // The free flag follows the same rule as in onClick: "1" only while the badge
                // reads "免费".
                presenter.setViewsVisible("免费".equals(tvFreeRefresh.getText().toString().trim()) ? "1" : "0", tvFreeRefresh, tvFreeRefresh);
            }
        } else {
            AppUtils.startActivity(getActivity(), PositionManagementActivity.class, "freeRefresh", "0");
        }
    }
    
    /** 切换标签页 */
    private void switchTab(String type) {
        // While detached nothing happens, the reload included, because the colors need a Context;
        // any code other than "1", "2" or "0" leaves all three buttons grey.
        if (getActivity() != null) {
            // 颜色配置
            int normalColor = ContextCompat.getColor(getActivity(), R.color.color_999999);
            int selectedColor = ContextCompat.getColor(getActivity(), R.color.color_222222);
            tvDistance.setTextColor("1".equals(type) ? selectedColor : normalColor);
            tvRefresh.setTextColor("2".equals(type) ? selectedColor : normalColor);
            tvRecommend.setTextColor("0".equals(type) ? selectedColor : normalColor);

            // The address bar appears only on the distance tab and only when positions exist,
            // which keeps the jobList lookups in the address result within bounds.
            boolean showAddress = TextUtils.equals(type, "1") && jobList != null && jobList.size() > 0;
            rlSelectedAddress.setVisibility(showAddress ? View.VISIBLE : View.GONE);
            reloadWithTab(type);
        }
    }
    
    /** 根据标签页重新加载 */
    private void reloadWithTab(String tabId) {
        // sortType is set before showStatusMessage(1) because that call hands the emptied list to
        // the adapter together with sortType, so the adapter switches sort at the same moment.
        sortType = tabId;
        showStatusMessage(1, "");
        pageIndex = 1;
        keyword = "";
        requestResumes();
    }
    
    /** 选择职位 */
    private void selectJob(int position) {
        // Out-of-range or empty input returns without changes, for example position 3 with two
        // positions loaded; a null entry is skipped likewise.
        if (position < 0 || jobList == null || jobList.size() == 0 || (position >= jobList.size())) return;
        JobInfo jobInfo = jobList.get(position);
        if (jobInfo != null) {
            // The search parameters are copied from the position (job_flag and its stored
            // coordinates) before reloading, because reloadWithTab passes them straight to
            // requestResumes.
            jobFlag = jobInfo.getTitle();
            selectedJobIndex = position;
            mapX = jobInfo.getContact();
            mapY = jobInfo.getRemark();
            reloadWithTab(sortType);
            // Setting the tab here keeps the indicator in step when the selection comes from the
            // position-selection screen rather than a tab tap.
            jobTabIndicator.setSelectedTab(position);
            tvRecommend.setVisibility(View.VISIBLE);
            
            tvSelectedAddress.setText(jobInfo.getLocation());
            tvSelectedAddress.setTag(jobInfo.getSalary());
            
            // The address bar follows the current sort: visible only on the distance tab "1".
            boolean showAddress = TextUtils.equals(sortType, "1");
            rlSelectedAddress.setVisibility(showAddress ? View.VISIBLE : View.GONE);
        }
    }
    
    /** 职位加载状态：0-加载中，1-加载失败，2-无在招职位，其他-显示职位列表 */
    private void setJobLoadState(String state) {
        // The state is kept as the view's tag for the tv_releaseJobTop click. "0", "1" and "2"
        // show the message text in place of the tab strip, promotion icon and gradient; any other
        // value, such as the "3" from showJobTabs, shows the strip and hides the text.
        tvReleaseJob.setTag(state);
        if ("1".equals(state)) {
            tvReleaseJob.setVisibility(View.VISIBLE);
            tvReleaseJob.setText("在招职位加载失败，=_=");
            jobTabIndicator.setVisibility(View.GONE);
            ivSpreadJob.setVisibility(View.GONE);
            viewGradient.setVisibility(View.GONE);
        } else if ("0".equals(state)) {
            tvReleaseJob.setVisibility(View.VISIBLE);
            tvReleaseJob.setText("正在加载...");
            jobTabIndicator.setVisibility(View.GONE);
            ivSpreadJob.setVisibility(View.GONE);
            viewGradient.setVisibility(View.GONE);
        } else if ("2".equals(state)) {
            tvReleaseJob.setVisibility(View.VISIBLE);
            tvReleaseJob.setText(AppUtils.fromHtml("当前无在招职位，<font color=#4066F3>发布职位</font>精准高效匹配求职者"));
            jobTabIndicator.setVisibility(View.GONE);
            ivSpreadJob.setVisibility(View.GONE);
            viewGradient.setVisibility(View.GONE);
        } else {
            tvReleaseJob.setVisibility(View.GONE);
            jobTabIndicator.setVisibility(View.VISIBLE);
            ivSpreadJob.setVisibility(View.VISIBLE);
            viewGradient.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Without an account id the bind dialog opens with no listener or callback, so no reload is
     * wired to it from here; otherwise the panel switches to loading and a search (or location
     * request) is sent.
     */
    @Override
    public void onRetry() {
        super.onRetry();
        if (TextUtils.isEmpty(AppPrefs.getAccountId())) {
            BindCompanyAccountDialog dialog = new BindCompanyAccountDialog(getActivity());
            dialog.show();
        } else {
            showStatusMessage(1, "");
            requestResumes();
        }
    }
    
    /**
     * Status 1 is loading, 2 is finished and 3 is failed or empty; the promotion notice and
     * publish/promote button are hidden at the start of each call, and only two status-3 messages
     * show them again.
     */
    @Override
    public void showStatusMessage(int status, String message) {
        llGeneralizeNotice.setVisibility(View.GONE);
        tvGeneralizeOrIssue.setVisibility(View.GONE);
        // Finished with nothing to show becomes status 3 with "暂无信息", which lands in the default
        // branch below and shows that text with the no-information icon.
        if (status == 2) {
            // 加载完成
            if (resumeList.size() <= 0) {
                showStatusMessage(3, "暂无信息");  // 内容为空
            } else {
                llLoadingRecommend.setVisibility(View.GONE);
                toggleLoadingAnim(false);
            }
            swipeRefreshLayout.setRefreshing(false);
        } else if (status == 3) {
            // 加载失败
            if (resumeList.size() <= 0) {
                // A failure is shown only when the list is empty; with resumes on screen they stay
                // and only the refresh spinner stops.
                toggleLoadingAnim(false);
                llLoadingRecommend.setVisibility(View.VISIBLE);
                tvLoadingRecommend.setText(message);
                // Messages are matched in order: network text containing "网络不给力", the code
                // "NODATA", "never_have_position", "no_people_look", then any other text, where an
                // empty message falls back to a default text. The two named codes also set
                // generalizeMode for the button under the panel.
                if (message.contains("网络不给力")||message.contains("网络不给力，请稍后再试")) {
                    // 加载图标为无网络状态：
                    tvLoadingRecommend.setText(getResources().getString(R.string.loading_failed_network_error02));
                    tvLoadingRecommend.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.img_no_network, 0, 0);
                } else if (message.equals("NODATA")) {
                    // 加载文字为：暂无信息
                    tvLoadingRecommend.setText("暂无信息");
                    tvLoadingRecommend.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.img_no_information, 0, 0);
                } else if("never_have_position".equals(message)){
                    tvLoadingRecommend.setText("您现在没有招聘中的职位哦");
                    tvLoadingRecommend.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.img_no_information, 0, 0);
                    tvGeneralizeOrIssue.setText("立即发布");//跳转发布职位
                    generalizeMode =0;
                    tvGeneralizeOrIssue.setVisibility(View.VISIBLE);
                }else if("no_people_look".equals(message)){
                    generalizeMode =1;
                    tvLoadingRecommend.setText("还没有浏览记录哦:-(");
                    // 显示推广职位通知
                    llGeneralizeNotice.setVisibility(View.VISIBLE);
                    tvGeneralizeOrIssue.setVisibility(View.VISIBLE);
                    tvGeneralizeOrIssue.setText("我要推广");
                    tvLoadingRecommend.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
                    if(getActivity()!=null){
                        tvLoadingRecommend.setTextColor(ContextCompat.getColor(getActivity(),R.color.color_base_font));// 字体颜色
                    }
                } else {
                    // 加载文字为：对不起没找到你想要的信息
                    tvLoadingRecommend.setText(TextUtils.isEmpty(message) ? "对不起没找到你想要的信息" : message);
                    // 加载图标为无数据状态：
                    tvLoadingRecommend.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.img_no_information, 0, 0);
                }
                // The spinner image is hidden for each empty-list failure; status 1 shows it
                // again.
                ivLoadingProgress.setVisibility(View.GONE);
            }
            swipeRefreshLayout.setRefreshing(false);
        } else if (status == 1) {
            // 加载中
            llLoadingRecommend.setVisibility(View.VISIBLE);
            tvLoadingRecommend.setText("努力加载中...");
            tvLoadingRecommend.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            ivLoadingProgress.setVisibility(View.VISIBLE);
            
            // Emptying the list and pushing it to the adapter removes old resumes as soon as a new
            // search starts; the adapter can still be null during setup, hence the check.
            resumeList.clear();
            if (resumeAdapter != null) {
                resumeAdapter.setNewResumes(resumeList, sortType);
            }
            toggleLoadingAnim(true);
        }
    }
    
    /** 切换加载动画 */
    private void toggleLoadingAnim(boolean start) {
        // The progress image's background must be an AnimationDrawable, otherwise this cast throws
        // ClassCastException.
        AnimationDrawable anim = (AnimationDrawable) ivLoadingProgress.getBackground();
        if (start) {
            anim.start();
        } else {
            anim.stop();
        }
    }
    
    // MARK: - RefreshView 接口实现
    
    public String getJobFlag() {
        // Returns the selected position's flag, empty until a position is selected or after
        // showTabs finds none.
        return jobFlag;
    }

    
    /**
     * Returns the page set to 1 by refresh and reloads or incremented by loadMore.
     */
    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    
    /**
     * Stores the given keyword, which getKeyword returns until a refresh or reload clears it to
     * empty.
     */
    @Override
    public void showLoadFailed(String keyword) {
        this.keyword = keyword;
    }

    
    @Override
    public String getKeyword() {
        return keyword;
    }
    
    // MARK: - DetailView 接口实现
    
    @Override
    public void setFavorite(boolean status, int totalPage) {
        // Ends a page load on the adapter: success with totalPage above 0 keeps load-more armed,
        // success with 0 marks the end of data, and failure puts the footer into its load-failed
        // state.
        if (status) {
            if (totalPage > 0) {
                resumeAdapter.loadMoreComplete();
            } else {
                resumeAdapter.loadMoreEnd();
            }
        } else {
            resumeAdapter.loadMoreFail();
        }
    }
    
    @Override
    public void showDetail(JSONObject json) {
        // Badge text: refresh_type "1" gives "免费", else show_wait_refresh "1" gives "待刷新", else
        // empty. It is made invisible only when both are exactly "0"; missing fields read as empty
        // strings, so the badge then stays visible with no text.
        String refreshType = json.optString("refresh_type");
        String showWaitRefresh = json.optString("show_wait_refresh");
        tvFreeRefresh.setText("1".equals(refreshType) ? "免费" : ("1".equals(showWaitRefresh) ? "待刷新" : ""));
        tvFreeRefresh.setVisibility(("0".equals(refreshType) && "0".equals(showWaitRefresh)) ? View.INVISIBLE :View.VISIBLE);
        // serviceType decides what the refresh entry does in onRefreshPositionClick.
        serviceType =json.optString("service_type");
    }
    
    @Override
    public void showContact(JSONObject json) {
        // The distance sort tab is shown only when is_cq_city is "1".
        boolean isCqCity = "1".equals(json.optString("is_cq_city"));
        if (isCqCity) {
            tvDistance.setVisibility(View.VISIBLE);// cq city 显示
        }else {
            tvDistance.setVisibility(View.GONE);// cq city 隐藏
        }
        // The interview-message count is stored in the static AppPaths.debugLog flag so onResume
        // can restore the dot; any non-zero count, such as 3, turns it on. The static showTips
        // follows refresh_type "1".
        AppPaths.debugLog = json.optInt("new_interview_msg_num") != 0; // 面试消息通知
        AppPaths.showTips = "1".equals(json.optString("refresh_type"));
        tvInterviewNewMsg.setVisibility(AppPaths.debugLog ? View.VISIBLE : View.INVISIBLE);
        // 协议
        SettingActivity.agreement_url = json.optString("agreement_word");
        // The agreement URL is stored on SettingActivity even when no dialog shows; the dialog
        // needs need_agreement "1", a logged-in user and a non-empty URL.
        if ("1".equals(json.optString("need_agreement")) && AppPrefs.isLogin() && !TextUtils.isEmpty(SettingActivity.agreement_url)) {
            ProtocolDialog dialog = new ProtocolDialog(getActivity(), SettingActivity.agreement_url);
            dialog.show();
        }
        
        // The audit block drives the warning bar: code "1" shows it, content is the warning, title
        // labels the upload button (hidden when empty), and h5_apiname is kept as the tag that the
        // upload click appends to the mobile URL.
        JSONObject auditData = json.optJSONObject("audit_data");
        rlUploadInfoArea.setVisibility("1".equals(auditData.optString("code")) ? View.VISIBLE:View.GONE);
        tvWarnMsg.setText(auditData.optString("content"));
        String title = auditData.optString("title");
        tvUploadInfo.setText(title);
        tvUploadInfo.setVisibility(TextUtils.isEmpty(title)? View.GONE:View.VISIBLE);
        tvUploadInfo.setTag(auditData.optString("h5_apiname"));

        // The rating prompt appears when is_show_grade is "1"; confirming opens the showGrade page
        // and cancelling does nothing.
        if ("1".equals(json.optString("is_show_grade"))) {
            CommonDialog dialog = new CommonDialog(getActivity(), AppUtils.fromHtml("为了提升星聘服务品质，花<font color=#ff0000>10秒</font>给我们打个分吧"), 2);
            dialog.setTitle("满意度评价");
            dialog.setListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onConfirm() {
                    AppUtils.startActivity(getActivity(), X5WebViewActivity.class,"url",AppPaths.getMobileUrl() + "showGrade");
                }
                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        }
    }
    
    /**
     * resumeList takes the presenter's list itself; a refresh resets the adapter contents, while
     * load-more passes the whole list through replaceResumes with the current sortType.
     */
    @Override
    public void showJobs(List<JSONObject> resumes, boolean isRefresh) {
        resumeList = resumes;
        if (isRefresh) {
            // 刷新
            resumeAdapter.setNewResumes(resumeList, sortType);
        } else {
            // 加载更多
            resumeAdapter.replaceResumes(resumeList, sortType);
        }
    }
    
    /**
     * States 1 and 2 count as a successful load; any other state shows the failure text, whose
     * click reloads positions. On success the static jobList is cleared and rebuilt in array
     * order, so tab index i and jobList index i name the same position.
     */
    @Override
    public void showTabs(int state, JSONArray tabs) {
        if (!(state == 1 || state ==2)) {
            setJobLoadState("1");
            tvRecommend.setVisibility(View.GONE);
        } else {
            jobList.clear();
            if (tabs != null && tabs.length() != 0) {
                List<String> titles = new ArrayList<>(tabs.length());
                for (int i = 0; i < tabs.length(); i++) {
                    JSONObject tab = tabs.optJSONObject(i);
                    String company = tab.optString("station");
                    JobInfo jobInfo = new JobInfo();
                    // JobInfo fields are reused: salary holds address_info, location
                    // short_address, company station, title job_flag, contact map_x, remark map_y
                    // and type the index; selectJob and the address result depend on this mapping.
                    jobInfo.setId(tab.optString("job_id"));
                    jobInfo.setSalary(tab.optString("address_info"));
                    jobInfo.setLocation(tab.optString("short_address"));
                    jobInfo.setCompany(company);
                    jobInfo.setTitle(tab.optString("job_flag"));
                    jobInfo.setContact(tab.optString("map_x"));
                    jobInfo.setRemark(tab.optString("map_y"));
                    jobInfo.setType(i);
                    jobList.add(jobInfo);
                    
                    // Titles longer than 8 characters are cut to 8 plus "..": a 10-character
                    // station shows its first 8 and "..", while an 8-character one is kept whole.
                    String title = company.length() > 8 ? company.substring(0, 8) + ".." : company;
                    titles.add(title);
                }
                showJobTabs(titles);
            } else {
                // 无职位
                setJobLoadState("2");
                // With no positions the selection is reset so no stale index or flag goes out with
                // later searches, and the strip shows the publish hint.
                selectedJobIndex = 0;
                jobFlag = "";
                tvRecommend.setVisibility(View.GONE);
            }
        }
    }
    
    /** 显示职位标签 */
    private void showJobTabs(List<String> titles) {
        // Tabs are replaced only when the titles differ element by element, which keeps the user's
        // selection when the same list returns; on replacement selectedJobIndex is reapplied.
        // loadJobTabs passes untruncated names, so a station longer than 8 characters makes the
        // lists differ and the tabs are rebuilt.
        setJobLoadState("3");
        if (!titles.equals(jobTabIndicator.getTabTitles())) {
            jobTabIndicator.setTabTitles(titles);
            jobTabIndicator.setSelectedTab(selectedJobIndex);
        }
        tvRecommend.setVisibility(View.VISIBLE);
        rlSelectedAddress.setVisibility(TextUtils.equals(sortType, "1") ? View.VISIBLE : View.GONE);
    }
    
    /** 检查公司信息完整性 */
    private void checkCompanyInfo() {
        // Shows at most one prompt per call, in priority order: complete company info, upload
        // license, two membership notices chosen by whether positions were published, then the
        // display-count membership offer. Each prompt is limited to once per day by a timestamp
        // saved when it shows, and finishing the first two steps returns through onActivityResult,
        // which sets the flag and calls this again.
        if (AppPrefs.isLogin()) {
            if (!AppPrefs.getCompanyInfoFull() && !AppUtils.isToday(AppPrefs.getCompanyInfoFullFlagShowTime())) {
                CompleteInfoDialog dialog = new CompleteInfoDialog(getContext());
                dialog.show();
                dialog.setImage(R.mipmap.complete_company_info);
                dialog.setMessage(AppUtils.fromHtml("未完善<font color=#FC5C0E>企业资料</font><br>发布职位无法对外展示"));
                dialog.setNegativeButton("下次吧", null);
                dialog.setPositiveButton("去完善", this::onCompleteCompany);
                AppPrefs.setCompanyInfoFullFlagShowTime(System.currentTimeMillis());
            } else if (!AppPrefs.getCompanyAudit() && !AppUtils.isToday(AppPrefs.getCompanyAuditShowTime())) {
                CompleteInfoDialog dialog = new CompleteInfoDialog(getContext());
                dialog.show();
                dialog.setImage(R.mipmap.upload_company_qulification);
                dialog.setMessage(AppUtils.fromHtml("未上传<font color=#FC5C0E>营业执照</font><br>发布职位无法对外展示"));
                dialog.setNegativeButton("下次再传", null);
                dialog.setPositiveButton("去上传", this::onUploadLicense);
                AppPrefs.setCompanyAuditShowTime(System.currentTimeMillis());
            } else if (AppPrefs.getNotMemberTypeAreaNoPosition() && !AppUtils.isToday(AppPrefs.getNotMemberTypeAreaNoPositionShowTime())) {
                String message = "您还不是付费会员，您发布的职位将展示在付费会员之后，<font color=#ff5105>开通付费会员</font>立即优先展示";
                Spanned tips = Html.fromHtml(message);
                CommonDialog dialog = new CommonDialog(getActivity(), tips, 2);
                dialog.setButtonTexts("开通付费会员", "取消");
                dialog.show();
                dialog.setListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming clears the flag, so this notice stays away until
                        // parseHomeNotice sets it again.
                        AppPrefs.setNotMemberTypeAreaNoPosition(false);
                        AppUtils.startActivity(getActivity(), X5WebViewActivity.class, "url", AppPaths.getMobileUrl() +"vip_level");
                    }
                    @Override
                    public void onCancel() {
                        
                    }
                });
                AppPrefs.setNotMemberTypeAreaNoPositionShowTime(System.currentTimeMillis());
            } else if (AppPrefs.getNotMemberTypeAreaHavePosition() && !AppUtils.isToday(AppPrefs.getNotMemberTypeAreaHavePositionShowTime())) {
                Spanned tips = Html.fromHtml("您已发布职位，您的职位排列在付费会员职位之后，<font color=#ff5105>开通付费会员</font>立即优先展示");
                CommonDialog dialog = new CommonDialog(getActivity(), tips, 2);
                dialog.setButtonTexts("开通付费会员", "取消");
                dialog.show();
                dialog.setListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onConfirm() {
                        AppPrefs.setNotMemberTypeAreaHavePosition(false);
                        AppUtils.startActivity(getActivity(), X5WebViewActivity.class, "url", AppPaths.getMobileUrl() + "vip_level");
                    }
                    @Override
                    public void onCancel() {

                    }
                });
                AppPrefs.setNotMemberTypeAreaHavePositionShowTime(System.currentTimeMillis());
            } else if (jobDisplayed && !AppUtils.isToday(AppPrefs.getNeedEnterpriseMemberShowPositionTime())) {
                AppPrefs.setNeedEnterpriseMemberShowPositionTime(System.currentTimeMillis());
                // jobDisplayed is cleared so the offer does not repeat until a new home notice
                // sets it again.
                jobDisplayed = false;
                OpenMemberDialog dialog = new OpenMemberDialog(getActivity(), jobDisplayCount, jobDisplayStation);
                dialog.show();
                dialog.setListener(new OpenMemberDialog.MemberDialogListener() {
                    @Override
                    public void onOpenMember() {
                        AppUtils.startActivity(getActivity(), X5WebViewActivity.class, "url", AppPaths.getMobileUrl() +"vip_level");
                    }
                    @Override
                    public void onNotOpenMember() {
                        
                    }
                });
            }
        }
    }
    
    /** 完善公司信息 */
    private void onCompleteCompany(CompleteInfoDialog dialog) {
        // Opens the company page for a result; an OK result marks the info as complete and reruns
        // checkCompanyInfo.
        Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
        intent.putExtra("url", AppPaths.getMobileUrl() + "modify_company");
        startActivityForResult(intent, completeCompanyRequestCode);
    }
    
    /** 上传营业执照 */
    private void onUploadLicense(CompleteInfoDialog dialog) {
        // Opens the license page for a result; an OK result marks the company as audited and
        // reruns checkCompanyInfo.
        Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
        intent.putExtra("url", AppPaths.getMobileUrl() + "company_audit");
        startActivityForResult(intent, uploadLicenseRequestCode);
    }
    
    /** 加载首页通知 */
    private void loadHomeNotice() {
        // The response text goes to parseHomeNotice; this runs on every onCreateView call.
        VolleyApi.request(getActivity(),"get_home_notice", null, this::parseHomeNotice);
    }


    /**
     * Ignored once detached. Permissions are checked again through AndPermission, and scanning
     * starts only when that check passes, the callback reports success and CAMERA is among the
     * listed permissions.
     */
    @Override
    public void checkPermissionCallBack(Activity activity, List<String> list, boolean success) {
        if(getActivity() == null) return;
        if (com.yanzhenjie.permission.AndPermission.hasPermission((Context) getActivity(), list)) {
            if (success){
                // 权限已获取
                for (String itemPermission : list) {
                    if (itemPermission.equals(Manifest.permission.CAMERA)) {
                        MiStatInterface.recordCountEvent("首页-扫一扫", "home_page_scan");
                        // 扫二维码
                        AppUtils.startActivity(getActivity(), ErWeiMaScanActivity.class);
                    }
                }
            }
        }
    }


    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    /**
     * Shows BaseFragment's loading dialog with "刷新中..."; hideLoading above dismisses it.
     */
    @Override
    public void showLoading() {
        showLoading(getActivity(), "刷新中...");
    }

    /**
     * 解析首页通知数据
     */
    private void parseHomeNotice(String response) {
        // A response without success true is ignored. Any exception, such as an unparseable
        // response or a missing data object, stops parsing at that point and is logged.
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("success")) {
                JSONObject data = json.optJSONObject("data");

                // 获取会员状态
                boolean isMember = data.optString("is_member").equals("1");
                String accountType = data.optString("account_type");
                String pubJobCount = data.optString("pub_job_count");

                // 非会员时按账号类型记录提示状态
                if (!isMember) {
                    // Non-members are sorted into two flag pairs by account type, and within each
                    // by pub_job_count: any value other than "0", such as "2" or a missing field,
                    // counts as having published. These flags are only set true here, and the area
                    // pair feeds the membership prompts in checkCompanyInfo.
                    if (accountType.equals("NotMemberTypeArea") || accountType.equals("NotMemberTypeCalling")) {
                        if (!pubJobCount.equals("0")) {
                            // 发布过职位
                            AppPrefs.setNotMemberTypeAreaHavePosition(true);
                        } else {
                            // 未发布过职位
                            AppPrefs.setNotMemberTypeAreaNoPosition(true);
                        }
                    } else if (accountType.equals("NotMember")) {
                        if (!pubJobCount.equals("0")) {
                            // 发布过职位
                            AppPrefs.setNotMemberHavePosition(true);
                        } else {
                            // 未发布过职位
                            AppPrefs.setNotMemberNoPosition(true);
                        }
                    }
                }

                // 更新展示信息（用于商业化弹窗）
                jobDisplayed = TextUtils.equals(data.optString("is_job_display"), "1");
                // The count and station are read only when the flag is on; jobDisplayed itself is
                // rewritten on every successful response.
                if (jobDisplayed) {
                    jobDisplayCount = data.optInt("job_display_count");
                    jobDisplayStation = data.optString("job_display_station");
                }

                // 更新公司信息完整性状态
                AppPrefs.setCompanyInfoFull(!data.optString("is_info_full").equals("0"));
                // As on the line above, only an explicit "0" counts as not audited; a missing
                // is_audit reads as "" and counts as audited. checkCompanyInfo then picks which
                // prompt, if any, to show.
                AppPrefs.setCompanyAudit(!data.optString("is_audit").equals("0"));

                // 检查是否需要引导完善公司信息
                checkCompanyInfo();
            }
        } catch (Exception e) {
            Logger.logV(e.getLocalizedMessage());
        }
    }

    // MARK: - Lifecycle
    
    @Override
    public void onResume() {
        // Refresh info is requested only for logged-in users, and the interview dot is restored
        // from the static flag that showContact last stored.
        super.onResume();
        MiStatInterface.recordPageStart(getActivity(), "MainActivity");
        if(AppPrefs.isLogin()){
            presenter.loadRefreshInfo();
        }
        // 更新面试消息通知显示
        tvInterviewNewMsg.setVisibility(AppPaths.debugLog ? View.VISIBLE : View.GONE);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Pairs with recordPageStart in onResume for page-time statistics.
        MiStatInterface.recordPageEnd();
    }
    
    @Override
    public void onDestroy() {
        // Only the presenter is dropped here; the cached root view fields and the static jobList
        // stay.
        presenter = null;
        super.onDestroy();
    }
}
