/*
 * Displays one candidate's resume and turns taps on it into presenter requests. onCreateView
 * inflates and wires the view once and caches it, then loadArguments reads the serialized
 * parameter map and asks the presenter for the detail. The presenter answers through the
 * ActionView callbacks: showDetail feeds bindDetailData, which fills each section and stores the
 * ids, flags and arrays that the click handlers read later. Contact state is kept as a string tag
 * on tvGetContactInfo. bottomButtons, isFavorite and isReported change after actions through
 * showCount, showEmpty and hideEmpty. showRetry hands the host activity's resumeDetailsMap and the
 * read ids back to its caller and finishes it.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ResumeDetailPresenter;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.Logger;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.view.contract.ActionView;
import com.lorrera.recruit.widget.ActiveChatPopup;
import com.lorrera.recruit.widget.AutoLineFeedWidget;
import com.lorrera.recruit.widget.ChatPositionPopup;
import com.lorrera.recruit.widget.CollectionTagDialog;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.HighlightTextView;
import com.lorrera.recruit.widget.ReportDialog;
import com.lorrera.recruit.widget.ResumeDetailDialog;
import com.lorrera.recruit.widget.ShareDialog;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one resume inside ResumeDetailSlideActivity. It loads the detail through the presenter,
 * binds each section, and routes chat, call, invite, favorite, report and remark actions. Results
 * are collected in the host activity's resumeDetailsMap.
 */
public class ResumeDetailFragment  extends BaseFragment implements View.OnClickListener ,ActionView,ResumeDetailDialog.ActionListener {
    /**
     * Inflated once and kept across onCreateView calls, so every view field found in initViews
     * stays valid when the fragment's view is recreated.
     */
    private View rootView;
    /**
     * Created together with rootView. Every load and action request goes through it, and it
     * reports back through the ActionView methods of this fragment.
     */
    private ResumeDetailPresenter presenter;
    private LinearLayout jobIntentArea;
    private LinearLayout workArea;
    private LinearLayout eduArea;
    private LinearLayout appraiseArea;
    private LinearLayout lifePhotosArea;
    private LinearLayout projectArea;
    private LinearLayout languageArea;
    private LinearLayout skillArea;
    private LinearLayout certificateArea;
    private LinearLayout workContentArea;
    private LinearLayout historyInfoArea;
    private LinearLayout achievementPhotosArea;
    private LinearLayout resumeVideoArea;
    private LinearLayout winningArea ;
    private LinearLayout pictureResumeArea;
    private LinearLayout resumeFileArea;
    private ImageView ivHeader;
    private ImageView ivSex;
    private TextView tvResumeName;
    private TextView tvResumePeopleName;
    private HighlightTextView tvUserBaseInfo;
    private TextView tvSalaryAndState;
    private HighlightTextView tvIntentionJob;
    private TextView tvNotMatch ;
    private View notMatchLine;
    private HighlightTextView tvHopeAddress;
    private HighlightTextView tvVocationLevel;
    private TextView tvChat;
    private HighlightTextView tvHopeIndustry;
    private HighlightTextView tvAppraise;
    private TextView tvGetContactInfo;
    private HighlightTextView tvAddress;
    private TextView tvWarnMsg;
    private TextView tvUploadInfo;
    private TextView tvLoginNotice;
    private TextView tvShowNotice;
    private RatingBar ratingBar;
    private ImageView ivGetMore;//更多操作
    private ImageView ivSendResume;//转发简历
    private RelativeLayout applyBlueCollarLayout;// 快米
    private RelativeLayout uploadInfoArea;//认证
    private AutoLineFeedWidget lifePhotosWidget;//生活相册
    private AutoLineFeedWidget achievementWidget;
    private AutoLineFeedWidget videoWidget;
    private AutoLineFeedWidget pictureResumeWidget;
    private ScrollView scrollView;
    private RelativeLayout bottomBtnLayout;// 底部布局
    private RelativeLayout chatLayout;//立即沟通布局
    private String email;

    /**
     * Replaced by the map from the "data" argument in loadArguments. It is sent to
     * loadResumeDetail after chat_job_id, and for searches search_keyword, are added.
     */
    private HashMap<String, String> params = new HashMap<String, String>();
    /**
     * Read by onCollect to choose between the remove confirmation and the tag dialog, and passed
     * to ResumeDetailDialog. Set from is_fav and inverted by showEmpty.
     */
    private boolean isFavorite = false;
    /**
     * Set from is_report in bindBasicInfo and forced true by hideEmpty. When true, onReport shows
     * a notice instead of the reason list.
     */
    private boolean isReported = false;
    /**
     * Key for read marks, resumeDetailsMap entries and nearly every presenter call. It stays empty
     * until loadArguments reads resume_id.
     */
    private String resumeId="";// 简历id
    private String applyId = "";
    private String inviteId = "";// 面试邀请id
    private String extraStatus = "";
    private String extraRemark="";
    private String personId = "";//简历人的id
    private String mobilePhone = "";//手机号
    private String jobId = "";//职位id
    private String rongId = "";//聊天账号id
    private String rongName = "";//聊天名称
    private String rongImage = "";//聊天头像
    private String recommendId = "";
    /**
     * Handed to ResumeDetailDialog by the more button. showCount swaps it for a filtered copy
     * after invite and interview actions.
     */
    private JSONArray bottomButtons = null;//简历详情底部按钮使用
    private JSONArray markTags = null;//收藏标签
    private JSONArray reportReasons = null;
    /**
     * Starts as "0", so until other_data arrives the invite button goes through downloadResume
     * instead of opening the invite page.
     */
    private String showLinkway="0";
    private JSONObject shareData=null;
    /**
     * Kept after binding so that a remark returned from the remark page can be put in front and
     * the history rebound without a reload.
     */
    private JSONArray historyList=null;
    private String position="";
    /**
     * When "1", the chat button closes the detail page through showRetry instead of starting a
     * chat.
     */
    private String isShowChat;//isShowChart
    /**
     * Any non-empty value blocks chat, invite, call, unsuitable and forward actions with a toast
     * of this text. It is also handed to the more-actions dialog.
     */
    private String auditMessage;
    /**
     * When non-empty, a chat tap only shows this text as a toast.
     */
    private String outAreaWord;
    /**
     * Built lazily on the first chat tap that has no chat job id, then reused for later taps.
     */
    private ChatPositionPopup chatJobPopup = null;
    /**
     * Null or empty makes startChat refuse with a toast before any picker or chat start.
     */
    private JSONArray chatJobs = null;
    private String resumeSource;//简历来源
    private String chatJobName;//当前看的岗位name
    private String releaseJobFlag ;
    private String chatJobId ;//岗位id
    private String searchKeyword;//当前搜索关键词
    private String jobStateText;//当前求职状态
    private ActiveChatPopup activePopup;//活跃提示
    /**
     * Must be set before the binders run, because every setHighlightText call in them passes it.
     * loadArguments chooses it from resumeSource, and bindDetailData falls back to the chat job
     * name.
     */
    public String highlightKeyword = "";
    private String activeTime;//活跃时间
    /**
     * True when activte_time is non-empty. setUserVisibleHint uses it to show the active popup
     * again each time the page becomes visible.
     */
    private boolean showActiveAnim = false;//是否显示活跃提示
    /**
     * True unless near_login_app is exactly "1", so a missing key also counts as offline. It makes
     * the chat button offer a phone call first.
     */
    private boolean offlineRecently = false;//近期未登录app
    /**
     * Sent with the next chat start and then cleared, so the template goes out only once per
     * fragment instance.
     */
    private String templateMessage;//模板消息
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, presenter creation and view lookup happen only once per fragment instance.
        // Later calls reuse the cached tree.
        if(rootView==null){
            rootView= LayoutInflater.from(getActivity()).inflate(R.layout.fragment_resume_detail, null);
            presenter=RepositoryFactory.getInstance().createResumeDetailPresenter();
            presenter.init(this,getActivity());
            initViews();
        }
        // The cached root may still be attached to the container from the previous view creation.
        // A View can have only one parent, so it is detached before being returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Arguments are read again and the detail is requested again on every view creation,
        // including when the cached view is reused.
        loadArguments();
        return rootView;
    }
    /**
     * Finds every view the binders and handlers use. Those fields stay null until this runs, so
     * showMessage and all binders depend on onCreateView having run first.
     */
    private void initViews() {
        bindLoadingViews(rootView);

        tvResumeName = (TextView) rootView.findViewById(R.id.tv_resume_name);
        tvResumePeopleName = (TextView) rootView.findViewById(R.id.tv_resumePeopleName);

        ratingBar=(RatingBar)rootView.findViewById(R.id.ratingBar);

        tvUserBaseInfo = (HighlightTextView) rootView.findViewById(R.id.tv_userBaseInfo);
        tvAddress = (HighlightTextView) rootView.findViewById(R.id.tv_address);
        ivHeader = (ImageView) rootView.findViewById(R.id.iv_header);
        ivSex = (ImageView) rootView.findViewById(R.id.iv_sex);
        tvWarnMsg = (TextView) findView(rootView,R.id.tv_warnMsg);
        tvUploadInfo = (TextView) findViewAndBindClick(rootView,R.id.tv_uploadInfo,true);
        tvShowNotice = (TextView) findView(rootView,R.id.tv_showNotice);
        tvNotMatch  = (TextView)findViewAndBindClick(rootView,R.id.tv_notMatch,true);
        notMatchLine = findView(rootView,R.id.view_notMatchLine);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);

        bottomBtnLayout = (RelativeLayout) rootView.findViewById(R.id.rl_bottomBtn);
        workContentArea= (LinearLayout) rootView.findViewById(R.id.ll_workContentArea);
        jobIntentArea = (LinearLayout) rootView.findViewById(R.id.jobIntentArea);
        tvIntentionJob = (HighlightTextView) rootView.findViewById(R.id.tv_intentionJob);
        tvHopeIndustry = (HighlightTextView) rootView.findViewById(R.id.tv_hopehangye);
        tvHopeAddress = (HighlightTextView) rootView.findViewById(R.id.tv_hopeAddress);
        tvVocationLevel = (HighlightTextView) rootView.findViewById(R.id.tv_vocationLevel);

        tvLoginNotice = (TextView) findView(rootView,R.id.tv_loginNotice);
        tvSalaryAndState = (TextView) findView(rootView,R.id.tv_salaryAndState);

        uploadInfoArea= (RelativeLayout) findView(rootView,R.id.rl_uploadInfoArea);
        appraiseArea= (LinearLayout) rootView.findViewById(R.id.ll_appraiseArea);
        tvAppraise = (HighlightTextView) rootView.findViewById(R.id.tv_appreaise);

        workArea= (LinearLayout) rootView.findViewById(R.id.ll_workArea);
        winningArea= (LinearLayout) findViewAndBindClick(rootView,R.id.ll_winningArea,false);
        eduArea= (LinearLayout) rootView.findViewById(R.id.eduArea);

        resumeVideoArea= (LinearLayout) rootView.findViewById(R.id.resumeVideoArea);
        resumeFileArea= (LinearLayout) rootView.findViewById(R.id.ll_resumeFileArea);
        lifePhotosArea= (LinearLayout) rootView.findViewById(R.id.lifePhotosArea);
        projectArea= (LinearLayout) rootView.findViewById(R.id.projectArea);
        languageArea= (LinearLayout) rootView.findViewById(R.id.languageArea);
        skillArea= (LinearLayout) rootView.findViewById(R.id.skillArea);
        certificateArea= (LinearLayout) rootView.findViewById(R.id.certificateArea);
        historyInfoArea= (LinearLayout) rootView.findViewById(R.id.ll_historyInfoArea);
        achievementPhotosArea= (LinearLayout) rootView.findViewById(R.id.ll_achievementPhotosArea);
        pictureResumeArea= (LinearLayout) rootView.findViewById(R.id.ll_pictureResumeArea);
        lifePhotosWidget = (AutoLineFeedWidget) rootView.findViewById(R.id.autoLineFeedWidgetPictureResume);
        achievementWidget = (AutoLineFeedWidget) rootView.findViewById(R.id.autoLineFeedWidget_achievement);
        videoWidget = (AutoLineFeedWidget) rootView.findViewById(R.id.videoAutoLineFeedWidget);
        pictureResumeWidget = (AutoLineFeedWidget) rootView.findViewById(R.id.al_pictureResume);
        applyBlueCollarLayout = (RelativeLayout) rootView.findViewById(R.id.rl_applyBlueCollar);
        chatLayout = (RelativeLayout) rootView.findViewById(R.id.rl_chat);
        // Back, contact, invite and chat buttons route to this fragment's onClick switch.
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        tvGetContactInfo = (TextView) rootView.findViewById(R.id.tv_getContactInfo);
        tvGetContactInfo.setOnClickListener(this);
        rootView.findViewById(R.id.tv_invite).setOnClickListener(this);
        tvChat = (TextView) rootView.findViewById(R.id.tv_chat);
        tvChat.setOnClickListener(this);

        ivGetMore = (ImageView) findViewAndBindClick(rootView, R.id.iv_getMore, true);
        ivSendResume = (ImageView) findViewAndBindClick(rootView, R.id.iv_sendResume, true);
        // The unsuitable button and its divider stay hidden until applyContactInfo sees
        // is_show_linkway equal to "1".
        tvNotMatch .setVisibility(View.GONE);
        notMatchLine.setVisibility(View.GONE);
        
    }
    private void loadArguments() {
        try {
            // State 1 is shown first. The scroll content and action icons stay hidden until
            // bindDetailData ends with state 2.
            showMessage(1, "");
            Bundle bundle = getArguments();
            if (bundle != null) {
                // The "data" extra must be a HashMap of strings. Any other Serializable type fails
                // the cast and lands in the catch below, which shows the no-info state.
                params = (HashMap<String, String>) bundle.getSerializable("data");
                // A missing or empty map shows the not-found message and sends no request.
                if (params == null || params.isEmpty()) {
                    showMessage(3, "对不起没找到你要的简历");
                    return;
                }
                resumeId = AppUtils.getParam(params, "resume_id");
                applyId = AppUtils.getParam(params, "apply_id");
                inviteId = AppUtils.getParam(params, "invite_id");
                position = AppUtils.getParam(params, "position");
                isShowChat= AppUtils.getParam(params, "isShowChart");
                recommendId = AppUtils.getParam(params, "recommend_id");
                chatJobId= AppUtils.getParam(params, "releaseJobId");
                resumeSource= AppUtils.getParam(params, "resumeSource");
                chatJobName = AppUtils.getParam(params, "releaseJobName");
                releaseJobFlag= AppUtils.getParam(params, "releaseJobFlag");
                searchKeyword = AppUtils.getParam(params, "searchResumeKeyword");
                // chat_job_id is always added to the request, carrying whatever releaseJobId
                // produced.
                params.put("chat_job_id", chatJobId);
                // Sources "1" and "3" highlight the chat job name. Source "2" highlights the
                // search keyword and also sends it as search_keyword. Any other source leaves
                // highlightKeyword unchanged.
                if (TextUtils.equals(resumeSource, "1")||TextUtils.equals(resumeSource, "3")) {
                    highlightKeyword = chatJobName;
                }else if (TextUtils.equals(resumeSource, "2")) {
                    highlightKeyword = searchKeyword;
                    params.put("search_keyword", highlightKeyword);
                }
                // The result does not return here. It arrives later through showDetail, or through
                // the other ActionView callbacks on failure.
                presenter.loadResumeDetail(params);
            }
        } catch (Exception e) {
            showMessage(3, "暂无信息");
            e.getLocalizedMessage();
        }

    }
    //绑定详情数据
    private void bindDetailData(JSONObject reqData) {
        try {
            // The answer is asynchronous. If the fragment was detached in the meantime, nothing is
            // bound and no state is shown.
            if (!isAdded())
                return;
            // Only a page the user is currently looking at is marked read here. A page that is not
            // visible yet is marked later, in setUserVisibleHint.
            if (getUserVisibleHint()) {
                AppUtils.readResumeIds.put(resumeId, resumeId);//当前简历已 查看
                if (presenter != null) {
                    presenter.setResumeRead(resumeId,applyId);
                }
            }
            ((ResumeDetailSlideActivity) getActivity()).resumeDetailsMap.put("position", position);

            // A null payload shows the no-info state and leaves every section and stored field as
            // before.
            if (reqData == null) {
                showMessage(3, "暂无信息");
            } else {
                JSONObject chat_job_info = reqData.optJSONObject("chat_job_info");
                // When either the chat job id or the chat job name is missing from the arguments,
                // both are taken from chat_job_info. The job name becomes the highlight only if
                // resumeSource chose none.
                if (chat_job_info!=null  && (TextUtils.isEmpty(chatJobId)||TextUtils.isEmpty(chatJobName))){
                    chatJobName = chat_job_info.optString("station");
                    chatJobId = chat_job_info.optString("job_id");
                    if (TextUtils.isEmpty(highlightKeyword)) {
                        highlightKeyword  =chatJobName;
                    }
                }
                // bindBasicInfo runs first because it sets jobStateText, which bindExpectInfo
                // appends after the salary. It also stores the favorite, report, audit and online
                // flags that later clicks read.
                bindBasicInfo(reqData.optJSONObject("basic_data"));
                bindExpectInfo(reqData.optJSONObject("exp"));
                bindTopDesc(reqData.optString("resume_top_desc"));
                // Each list binder below hides its own area when its array is null or empty. A
                // reload therefore does not leave sections from earlier data on screen.
                bindWorkList(reqData.optJSONArray("resume_works"));//工作经历
                bindEduList(reqData.optJSONArray("resume_edus"),reqData.optJSONArray("resume_trains")); // 教育信息

                bindProjectList(reqData.optJSONArray("resume_projects"));//项目经历

                bindLanguageList(reqData.optJSONArray("resume_languages")); //语言

                bindSkillList(reqData.optJSONArray("resume_skills"));//技能

                bindWinningList(reqData.optJSONArray("winning_list"));//大赛获奖

                bindCertificateList(reqData.optJSONArray("resume_certificates"));//证书
                bindVideoList(reqData.optJSONArray("resume_video"));//视频简历
                bindLifePhotoList(reqData.optJSONArray("resume_albums"));//生活相册
                bindAchievementList(reqData.optJSONArray("resume_achievements"));//作品集
                bindResumeFiles(reqData.optJSONObject("annex_data"));//简历文件
                // Stored before binding so that onActivityResult can put a new remark in front of
                // the same list.
                historyList=reqData.optJSONArray("history_list");
                bindHistoryList(historyList);//历史记录
                applyContactInfo(reqData.optJSONObject("other_data"));
                applyRongInfo(reqData.optJSONObject("rong_data"));
                // These arrays and objects are only stored here. The collection, report,
                // more-actions and share dialogs and the chat job picker read them when the user
                // opens them.
                markTags = reqData.optJSONArray("mark_data");
                reportReasons = reqData.optJSONArray("report_data");
                bottomButtons = reqData.optJSONArray("bottom_botton2");
                shareData=reqData.optJSONObject("share_data");
               chatJobs = reqData.optJSONArray("chat_jobs");

                // Content is revealed only after every section is bound. An exception above skips
                // this and shows the no-info message instead.
                showMessage(2, "");
            }

        } catch (Exception e) {
            showMessage(3, "暂无信息");
            e.getLocalizedMessage();
        }
    }

    //历史记录的数据绑定
    private void bindHistoryList(JSONArray jsonArray){
        try {

            // A missing or empty history hides the whole block.
            if (jsonArray == null || jsonArray.length() <= 0) {
                historyInfoArea.setVisibility(View.GONE);
                return;
            }
            historyInfoArea.setVisibility(View.VISIBLE);
            final LinearLayout historyTotal = (LinearLayout) rootView.findViewById(R.id.ll_historyTotal);
            final TextView moreText = (TextView) rootView.findViewById(R.id.tv_historyMore);
            final LinearLayout moreLayout = (LinearLayout) rootView.findViewById(R.id.ll_historyMore);

            // The container is cleared first because rebinding after a new remark reuses it.
            historyTotal.removeAllViews();
            // More than two entries start collapsed to two rows, with the tag set to false to
            // record that state for the click listener. For example, five entries show two rows,
            // one tap shows all five, and a second tap shows two again.
            if (jsonArray.length() > 2) {
                moreLayout.setVisibility(View.VISIBLE);
                moreLayout.setTag(false);
                fillHistoryItems(2, jsonArray, historyTotal);
            } else {
                moreLayout.setVisibility(View.GONE);
                fillHistoryItems(jsonArray.length(), jsonArray, historyTotal);
            }
            // A new listener replaces the old one on every bind, so it always works on the array
            // passed to this call.
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only a tag of false expands. A null tag, which occurs when the list was
                    // never longer than two, goes to the collapse branch.
                    if (view.getTag() != null && ((Boolean) view.getTag()) == false) {
                        moreLayout.setTag(true);
                        historyTotal.removeAllViews();

                        // The arrow icon flips to point up while the list is expanded. Bounds must
                        // be set by hand because setCompoundDrawables, unlike the intrinsic-bounds
                        // variant, does not size the drawable.
                        Drawable moredrawable = getResources().getDrawable(R.mipmap.arrow_up_icon);
                        moredrawable.setBounds(0, 0, moredrawable.getMinimumWidth(), moredrawable.getMinimumHeight());
                        moreText.setCompoundDrawables(null, null, moredrawable, null);
                        moreText.setCompoundDrawablePadding(6);
                        fillHistoryItems(jsonArray.length(), jsonArray, historyTotal);
                    } else {
                        moreLayout.setTag(false);
                        historyTotal.removeAllViews();
                        Drawable moredrawable = getResources().getDrawable(R.mipmap.mod_btn_lowe);
                        moredrawable.setBounds(0, 0, moredrawable.getMinimumWidth(), moredrawable.getMinimumHeight());
                        moreText.setCompoundDrawables(null, null, moredrawable, null);
                        moreText.setCompoundDrawablePadding(6);
                        fillHistoryItems(2, jsonArray, historyTotal);
                    }

                }
            });
        } catch (Exception e) {
            // Any failure while binding hides the whole history block instead of showing part of
            // it.
            historyInfoArea.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Adds the first length entries in order. Callers pass 2 only when the array has more than two
     * entries. A missing or non-object entry makes optJSONObject return null, and the next line
     * then throws to the caller.
     */
    private void fillHistoryItems(int length, JSONArray jsonArray, LinearLayout historyTotal) {

        for (int k = 0; k < length; k++) {
            JSONObject historyObj = jsonArray.optJSONObject(k);
            View itemView = createHistoryItemView();
            TextView tvDate = (TextView) itemView.findViewById(R.id.tv_historyTime);
            TextView tvWorkName = (TextView) itemView.findViewById(R.id.tv_historyPosition);
            tvDate.setText(historyObj.optString("time"));
            tvWorkName.setText(historyObj.optString("content"));
            historyTotal.addView(itemView);
        }

    }

    // 绑定基本信息的数据
    private void bindBasicInfo(JSONObject jsonObject) {
        try {
            // An object with two or fewer keys is treated as no data, and the header keeps
            // whatever it showed before.
            if (jsonObject== null  || jsonObject.length()<=2)
                return;
            // Any value other than "1", including a missing key, counts as not recently online.
            // That makes the chat button offer a phone call first.
            offlineRecently = !TextUtils.equals(jsonObject.optString("near_login_app"),"1");
            personId = jsonObject.optString("person_id");
            //姓名
            tvResumeName.setText(jsonObject.optString("user_name"));
            //性别
            String sexText = jsonObject.optString("sex_text").trim();
            // Only the trimmed text 男 selects the male icon. Any other value, including empty,
            // selects the female icon. The default avatar below uses the same rule.
            ivSex.setImageResource(("男").equals(sexText) ? R.mipmap.resume_boy_icon : R.mipmap.resume_girl_icon);
            tvResumePeopleName.setText(jsonObject.optString("user_name"));
            // An empty or non-numeric resume_level shows as a zero rating.
            ratingBar.setRating((float) jsonObject.optDouble("resume_level", 0));
            String str6 = jsonObject.optString("age");
            String degree = jsonObject.optString("degree");
            String str3 = jsonObject.optString("work_year");
            String height = jsonObject.optString("stature");
            String weight = jsonObject.optString("avoirdupois");
            // Work years, degree, age, height and weight are joined with " · ", and empty parts
            // are skipped. Work years are appended unconditionally, so the separator test uses the
            // builder length. Example: work years empty, degree D and age A give "D · A".
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(str3);
            if(!TextUtils.isEmpty(degree)){
                stringBuilder.append(stringBuilder.length() > 0 ? " · " : "");
                stringBuilder.append(degree);
            }
            if(!TextUtils.isEmpty(str6)){
                stringBuilder.append(stringBuilder.length() > 0 ? " · " : "");
                stringBuilder.append(str6);
            }
            if(!TextUtils.isEmpty(height)){
                stringBuilder.append(stringBuilder.length() > 0 ? " · " : "");
                stringBuilder.append(height);
            }
            if(!TextUtils.isEmpty(weight)){
                stringBuilder.append(stringBuilder.length() > 0 ? " · " : "");
                stringBuilder.append(weight);
            }
            tvUserBaseInfo.setHighlightText(stringBuilder.toString(),highlightKeyword);
            //地址
            String cur_area_name=jsonObject.optString("cur_area_name");
            // The prefix is always part of the text, so visibility depends on the raw area name
            // rather than on the text that was set.
            tvAddress.setHighlightText("现居地: "+cur_area_name,highlightKeyword);
            tvAddress.setVisibility(TextUtils.isEmpty(cur_area_name)?View.GONE:View.VISIBLE);

            // optString never returns null, so a missing is_fav or is_report key reads as false.
            isFavorite=jsonObject.optString("is_fav").equals("1");
            isReported=jsonObject.optString("is_report").equals("1");
            //进行图像加载
            String imgUrl = jsonObject.optString("photo");

            // audit_data is read without a null check. If it is absent, the catch below ends the
            // method, and the avatar, its click handler, the active time and jobStateText are left
            // unset.
            JSONObject authenticationJsonObject = jsonObject.optJSONObject("audit_data");
            // Only code "1" shows the certification area with its warning text and upload link.
            uploadInfoArea.setVisibility("1".equals(authenticationJsonObject.optString("code")) ? View.VISIBLE : View.GONE);
            // Stored for isAuditBlocked and the more-actions dialog. Any non-empty value blocks
            // most actions on this page.
            auditMessage =authenticationJsonObject.optString("audit_msg");
            tvWarnMsg.setText(authenticationJsonObject.optString("content"));
            String title = authenticationJsonObject.optString("title");
            tvUploadInfo.setText(title);
            tvUploadInfo.setVisibility(TextUtils.isEmpty(title) ? View.GONE:View.VISIBLE);
            int defaultResId = sexText.equals("男")? R.mipmap.head_male_icon:R.mipmap.head_female_icon;
            // The photo key decides whether an image is loaded at all. The viewer receives photo
            // as the small image and big_photo as the original.
            if (!TextUtils.isEmpty(imgUrl)) {
                String originImgUrl = jsonObject.optString("big_photo");
                final String smallImgUrl = jsonObject.optString("photo");
                ImageLoader.getInstance().display(getActivity(),smallImgUrl,ivHeader,defaultResId);
                ivHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LookAtTheBigPictureActivity.startWithUrls(getActivity(), smallImgUrl, originImgUrl);
                    }
                });
            }else{
                ivHeader.setImageResource(defaultResId);
            }
            activeTime = jsonObject.optString("activte_time");
            showActiveAnim = !TextUtils.isEmpty(activeTime);
            // Shows or hides the active popup right away. Inside, the layout callback also checks
            // the visible hint, so a page that is not visible yet shows nothing.
            toggleLoadingAnim(showActiveAnim);
            // Set last but read by bindExpectInfo, which bindDetailData calls right after this
            // method.
            jobStateText = jsonObject.optString("job_state_text");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void bindWinningList(JSONArray jsonArray){
        try {
            if (jsonArray == null || jsonArray.length() <= 0) {
                winningArea.setVisibility(View.GONE);
                return;
            }
            winningArea.setVisibility(View.VISIBLE);
            LinearLayout winning_content_area = (LinearLayout) rootView.findViewById(R.id.winning_content_area);
            winning_content_area.removeAllViews();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject eduObject = jsonArray.optJSONObject(i);
                // Inflating against the container with attachToRoot false keeps the item's layout
                // params from XML without adding it twice.
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.common_resume_language_content, winning_content_area, false);
                HighlightTextView tv_content = (HighlightTextView) itemView.findViewById(R.id.tv_content);
                String shortTime = eduObject.optString("short_time");
                String winning_name = eduObject.optString("winning_name");
                String winning_desc = eduObject.optString("winning_desc");
                StringBuilder sb = new StringBuilder(shortTime);
                // The bullet appears only when both time and name are present, and the description
                // follows in parentheses when non-empty. Example: time T, name N and description D
                // give "T • N(D)"; an empty time gives "N(D)".
                sb.append(sb.length() > 0 && !TextUtils.isEmpty(winning_name) ? " • ":"").append(winning_name).append(TextUtils.isEmpty(winning_desc) ? "" : "("+winning_desc+")");
                tv_content.setHighlightText(sb.toString(),highlightKeyword);
                winning_content_area.addView(itemView);
            }
        } catch (Exception e) {
            // Any failure hides the whole awards block.
            winningArea.setVisibility(View.GONE);
        }
    }

    //期望工作信息
    private void bindExpectInfo(JSONObject jsonObject) {
        try {
            // Same two-key threshold as the basic info. A smaller object leaves jobIntentArea in
            // whatever state it had.
            if (jsonObject== null  || jsonObject.length()<=2)
                return;
            jobIntentArea.setVisibility(View.VISIBLE);
            //意向职位
            rootView.findViewById(R.id.ll_intentionJob).setVisibility(TextUtils.isEmpty(jsonObject.optString("exp_job")) ? View.GONE : View.VISIBLE);
            tvIntentionJob.setHighlightText(jsonObject.optString("new_exp_job"),highlightKeyword);
            //期望行业
            rootView.findViewById(R.id.ll_hopehangye).setVisibility(TextUtils.isEmpty(jsonObject.optString("str_expect_callings")) ? View.GONE : View.VISIBLE);
            tvHopeIndustry.setHighlightText(jsonObject.optString("str_expect_callings"),highlightKeyword);
            //期望工作地点
            rootView.findViewById(R.id.ll_hopeAddress).setVisibility(TextUtils.isEmpty(jsonObject.optString("exp_area_names")) ? View.GONE : View.VISIBLE);
            tvHopeAddress.setHighlightText(jsonObject.optString("exp_area_names"),highlightKeyword);
            //期望职位等级
            rootView.findViewById(R.id.ll_vocationLevel).setVisibility(TextUtils.isEmpty(jsonObject.optString("exp_job_level")) ? View.GONE : View.VISIBLE);
            // When a lower level is present, it is appended in grey parentheses through HTML.
            // Example: level L and lower level M give "L (M)" with the parenthesised part grey.
            tvVocationLevel.setHighlightText(Html.fromHtml(jsonObject.optString("exp_job_level") + (TextUtils.isEmpty(jsonObject.optString("lower_job_level")) ? "" :
                            ("<font color='#666666'> (" + jsonObject.optString("lower_job_level") + ")</font>"))
                     ),highlightKeyword);
            //薪资和状态
            String salary = jsonObject.optString("exp_salary");
            // The salary is wrapped in red even when it is empty, and the dot separator appears
            // only with a salary. Example: salary S and state T give "S · T"; no salary gives just
            // "T".
            String salaryAndState = "<font color=#ff4148>"+salary+"</font>" + (TextUtils.isEmpty(salary)?"":" · ") + jobStateText;
            tvSalaryAndState.setText(AppUtils.fromHtml(salaryAndState));
        } catch (Exception e) {
           e.printStackTrace();
        }

    }

    private void bindTopDesc(String content) {
        try {
            // An empty description hides the block, and failures also hide it instead of showing a
            // half-bound area.
            if (TextUtils.isEmpty(content)) {
                appraiseArea.setVisibility(View.GONE);
                return;
            }
            appraiseArea.setVisibility(View.VISIBLE);
            tvAppraise.setHighlightText(content,highlightKeyword);

        } catch (Exception e) {
            this.appraiseArea.setVisibility(View.GONE);
            e.printStackTrace();

        }
    }

    //工作经历
    private void bindWorkList(JSONArray jsonArray) {
        try {
            if (jsonArray == null || jsonArray.length() <= 0) {
                workArea.setVisibility(View.GONE);
                return;
            }
            workArea.setVisibility(View.VISIBLE);
            // Old rows are removed first, so rebinding replaces the list rather than appending to
            // it.
            workContentArea.removeAllViews();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject workObject = jsonArray.optJSONObject(i);
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_resume_detail_work_year, null);
                HighlightTextView tvWorkName = (HighlightTextView) itemView.findViewById(R.id.tv_positionAndSalary);
                HighlightTextView tvDate = (HighlightTextView) itemView.findViewById(R.id.tv_workTime);
                HighlightTextView tvCompanyName = (HighlightTextView) itemView.findViewById(R.id.tv_companyName);
                HighlightTextView tvCompanyDescribe = (HighlightTextView) itemView.findViewById(R.id.tv_companyDescribe);
                HighlightTextView tvWorkContent = (HighlightTextView) itemView.findViewById(R.id.tv_workContent);
                AutoLineFeedWidget alLabel = (AutoLineFeedWidget) itemView.findViewById(R.id.al_label);

                ////职位
                tvWorkName.setHighlightText(workObject.optString("station"),highlightKeyword);
                //时间
                String startTime = workObject.optString("start_time");
                String endTime = workObject.optString("end_time");
                // An empty end time means the job continues to the present, shown as 今. Example:
                // start A with an empty end gives "A 至 今".
                String time = startTime + " 至 " + (TextUtils.isEmpty(endTime) ? "今" : endTime) ;
                tvDate.setHighlightText(time,highlightKeyword);
                //公司名称
                String jobType = workObject.optString("job_type");
                tvCompanyName.setHighlightText(workObject.optString("company_name"),highlightKeyword);
                // job_type "3" adds the red end icon. A resource id of 0 means no drawable in that
                // position.
                tvCompanyName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, jobType.equals("3") ? R.mipmap.resume_internship_red_icon : 0, 0);
                //公司描述
                String companySize = workObject.optString("com_size_name");
                String industryName = workObject.optString("calling_name");
                String comChildrens = "" + workObject.optString("com_property_name");
                comChildrens =  comChildrens + (!TextUtils.isEmpty(comChildrens) && !TextUtils.isEmpty(companySize) ?  " | " : "") + companySize;
                comChildrens = comChildrens + (!TextUtils.isEmpty(comChildrens) && !TextUtils.isEmpty(industryName) ?  " | " : "") + industryName;
                tvCompanyDescribe.setHighlightText(comChildrens,highlightKeyword);
                tvCompanyDescribe.setVisibility(TextUtils.isEmpty(comChildrens) ? View.GONE : View.VISIBLE);
                //工作内容
                String workContent = workObject.optString("work_content");
                tvWorkContent.setHighlightText(workContent,highlightKeyword);
                if (TextUtils.isEmpty(workContent)) {
                    tvWorkContent.setVisibility(View.GONE);
                } else {
                    tvWorkContent.setVisibility(View.VISIBLE);
                }
                JSONArray workTags = workObject.optJSONArray("work_tags");
                // Tags show as wrapped chips only when the array has entries. The chip widget is
                // cleared before each refill.
                if (workTags == null ||workTags.length() == 0) {
                    alLabel.setVisibility(View.GONE);
                } else {
                    alLabel.setVisibility(View.VISIBLE);
                    alLabel.setSpacing(10,10);
                    alLabel.removeAllViews();
                    for (int j = 0; j < workTags.length(); j++) {
                        View childItemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_resume_detail_label, null);
                        TextView tvCompanyLabel = (TextView) childItemView.findViewById(R.id.tv_companyLabel);
                        String tagName = workTags.optString(j);
                        tvCompanyLabel.setText(tagName);
                        alLabel.addView(childItemView);
                    }
                }

                workContentArea.addView(itemView);
            }
        } catch (Exception e) {
            // Any failure hides the whole work block.
            workArea.setVisibility(View.GONE);
            e.getLocalizedMessage();
        }
    }
    // 教育信息
    private void bindEduList(JSONArray jsonArray,JSONArray jsonArray1) {
        try {
            // Without education entries the block is hidden, and trainings are not shown either.
            if (jsonArray==null||jsonArray.length()<=0) {
                eduArea.setVisibility(View.GONE);
                return;
            }else {
                eduArea.setVisibility(View.VISIBLE);
                LinearLayout contentArea = (LinearLayout) rootView.findViewById(R.id.edu_content_area);
                contentArea.removeAllViews();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject eduObject = jsonArray.optJSONObject(i);
                    View itemView = createEduItemView();
                    HighlightTextView tvStartAndEndTime = (HighlightTextView) itemView.findViewById(R.id.tv_01);
                    HighlightTextView tvInfoSchool = (HighlightTextView) itemView.findViewById(R.id.tv_02);
                    HighlightTextView tvSchoolDuty =  (HighlightTextView) itemView.findViewById(R.id.tv_04);
                    HighlightTextView tvScore =  (HighlightTextView) itemView.findViewById(R.id.tv_03);
                    // The score row is hidden when the score is empty, but its text is set in
                    // either case.
                    tvScore.setVisibility(TextUtils.isEmpty(eduObject.optString("school_score"))? View.GONE:View.VISIBLE);
                    tvScore.setHighlightText("在校成绩: "+eduObject.optString("school_score"),highlightKeyword);
                    // An end time that is empty or equal to 在读 shows as 今. Example: start A with
                    // end 在读 gives "A - 今".
                    tvStartAndEndTime.setHighlightText(eduObject.optString("start_time")+" - "+(eduObject.optString("end_time").equals("")||eduObject.optString("end_time").equals("在读")?"今":eduObject.optString("end_time")),highlightKeyword);
                    String major_desc = eduObject.optString("major_desc");
                    // Degree and school are always joined with " • ", and the major is added with
                    // its own separator only when non-empty. Example: degree D, school S and no
                    // major give "D • S".
                    tvInfoSchool.setHighlightText(Html.fromHtml(eduObject.optString("degree_text")+" • "+eduObject.optString("school")+(TextUtils.isEmpty(major_desc) ? "" : " • ")+major_desc), highlightKeyword);

                    if (TextUtils.isEmpty(eduObject.optString("duty"))) {
                        tvSchoolDuty.setVisibility(View.GONE);
                        }else {
                        tvSchoolDuty.setVisibility(View.VISIBLE);
                        tvSchoolDuty.setHighlightText("校内职务: "+eduObject.optString("duty"),highlightKeyword);}
                    contentArea.addView(itemView);
                }

                // Training entries are rendered only when at least one education entry exists. A
                // null trainings array adds no training entries.
                for (int i = 0; jsonArray1 != null && i < jsonArray1.length(); i++) {
                    JSONObject eduObject = jsonArray1.optJSONObject(i);
                    View itemView = createEduItemView();
                    HighlightTextView tvStartAndEndTime = (HighlightTextView) itemView.findViewById(R.id.tv_01);
                    HighlightTextView tvCourse = (HighlightTextView) itemView.findViewById(R.id.tv_02);
                    HighlightTextView tvCertificate =  (HighlightTextView) itemView.findViewById(R.id.tv_03);
                    HighlightTextView tvSchoolresult =  (HighlightTextView) itemView.findViewById(R.id.tv_04);

                    // Trainings reuse the education item layout: the second line holds course and
                    // institution, the third holds the certificate, and the fourth is hidden.
                    tvSchoolresult.setVisibility(View.GONE);
                    tvStartAndEndTime.setHighlightText(eduObject.optString("start_time")+" - "+(eduObject.optString("end_time").equals("")?"今":eduObject.optString("end_time")),highlightKeyword);
                    // The bullet between course and institution appears only when both are
                    // non-empty.
                    tvCourse.setHighlightText(Html.fromHtml(eduObject.optString("course") + ((TextUtils.isEmpty(eduObject.optString("institution")) || TextUtils.isEmpty(eduObject.optString("course"))) ? "" : " • ") + eduObject.optString("institution")), highlightKeyword);
                    tvCertificate.setHighlightText(eduObject.optString("certificate"),highlightKeyword);
                    tvCertificate.setVisibility(TextUtils.isEmpty(eduObject.optString("certificate"))? View.GONE:View.VISIBLE);
                    contentArea.addView(itemView);
                }
            }

        } catch (Exception e) {
            eduArea.setVisibility(View.GONE);
            e.printStackTrace();

        }
    }

    // 项目经历
    private void bindProjectList(JSONArray jsonArray) {
        // Only JSONException is caught here. getJSONObject throws it for a non-object element.
        // Other exceptions go on to bindDetailData's catch, which shows the no-info state.
        try {
            if (jsonArray==null || jsonArray.length() <= 0) {
                projectArea.setVisibility(View.GONE);
                return;
            }
            projectArea.setVisibility(View.VISIBLE);
            LinearLayout contentArea = (LinearLayout) rootView.findViewById(R.id.project_content_area);
            contentArea.removeAllViews();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject projectObject = jsonArray.getJSONObject(i);
                View itemView = createEduItemView();
                HighlightTextView tvStartAndEndTime = (HighlightTextView) itemView.findViewById(R.id.tv_01);
                HighlightTextView tvInfoSchool = (HighlightTextView) itemView.findViewById(R.id.tv_02);
                HighlightTextView tvSchoolresult = (HighlightTextView) itemView.findViewById(R.id.tv_03);
                HighlightTextView  tvProjectIntroduction = (HighlightTextView) itemView.findViewById(R.id.tv_04);
                // Project items reuse the education layout: the third line is always hidden and
                // the fourth holds the project detail.
                tvSchoolresult.setVisibility(View.GONE);
                tvStartAndEndTime.setHighlightText(projectObject.optString("start_time")+" - "+(projectObject.optString("end_time").equals("")?"今":projectObject.optString("end_time")),highlightKeyword);
                // The bullet is placed inside a light grey font span and appears only when a duty
                // is present. The duty text follows outside the span.
                tvInfoSchool.setHighlightText(Html.fromHtml(projectObject.optString("project_name")+
                        " <font color=#F1F1F1> " +
                                (TextUtils.isEmpty(projectObject.optString("duty")) ? "" : " • ") +
                                " </font>"+
                                projectObject.optString("duty")), highlightKeyword);
                String projectDetail = projectObject.optString("project_detail");
                if (!TextUtils.isEmpty(projectDetail)) {
                    tvProjectIntroduction.setVisibility(View.VISIBLE);
                    tvProjectIntroduction.setHighlightText(projectDetail,highlightKeyword);
                } else {
                    tvProjectIntroduction.setVisibility(View.GONE);
                }

                contentArea.addView(itemView);
            }
        } catch (JSONException e) {
            projectArea.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    // 语言
    private void bindLanguageList(JSONArray jsonArray) {
        try {
            if (jsonArray == null || jsonArray.length() <= 0) {
                languageArea.setVisibility(View.GONE);
                return;
            }
            languageArea.setVisibility(View.VISIBLE);
            LinearLayout languageContentArea = (LinearLayout) rootView.findViewById(R.id.language_content_area);
            languageContentArea.removeAllViews();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject languageObject = jsonArray.getJSONObject(i);
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.common_resume_language_content, languageContentArea, false);
                HighlightTextView tv_content = (HighlightTextView) itemView.findViewById(R.id.tv_content);
                String languageName = languageObject.optString("language_text");
                String languageLevel = languageObject.optString("skill_level_text");
                String certName = languageObject.optString("cert_name");
                // Level and certificate each get a leading bullet only when non-empty. Example:
                // language L with empty level and certificate C gives "L • C".
                String content = languageName + (TextUtils.isEmpty(languageLevel) ? "" : " • " + languageLevel) + (TextUtils.isEmpty(certName) ? "" : " • " + certName);
                tv_content.setHighlightText(Html.fromHtml(content),highlightKeyword);
                languageContentArea.addView(itemView);
            }
        } catch (JSONException e) {
            languageArea.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    // 技能
    private void bindSkillList(JSONArray jsonArray) {
        try {
            if (jsonArray == null || jsonArray.length() <= 0) {
                skillArea.setVisibility(View.GONE);
                return;
            }
            skillArea.setVisibility(View.VISIBLE);
            LinearLayout skillContentArea = (LinearLayout) rootView.findViewById(R.id.skill_content_area);
            skillContentArea.removeAllViews();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject skillObject = jsonArray.getJSONObject(i);
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.common_resume_language_content, skillContentArea, false);
                HighlightTextView tv_content = (HighlightTextView) itemView.findViewById(R.id.tv_content);
                String skillName = skillObject.optString("skill_name");
                String skillLevel = skillObject.optString("skill_level_text");

                // With plain string arguments, MessageFormat just concatenates the three parts.
                // The bullet needs both name and level. Example: name N with an empty level gives
                // "N".
                CharSequence content = MessageFormat.format("{0}{1}{2}", skillName, (TextUtils.isEmpty(skillName) || TextUtils.isEmpty(skillLevel)) ? "" : " • ", skillLevel);
                tv_content.setHighlightText(content ,highlightKeyword);
                skillContentArea.addView(itemView);
            }
        } catch (JSONException e) {
            skillArea.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    // 证书
    public void bindCertificateList(JSONArray jsonArray) {
        try {
            if (jsonArray== null || jsonArray.length() <= 0) {
                certificateArea.setVisibility(View.GONE);
                return;
            }
            certificateArea.setVisibility(View.VISIBLE);
            LinearLayout certificateContentArea = (LinearLayout) rootView.findViewById(R.id.certificate_content_area);
            certificateContentArea.removeAllViews();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject certificateObject = jsonArray.getJSONObject(i);
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.common_resume_language_content, certificateContentArea, false);
                HighlightTextView tv_content = (HighlightTextView) itemView.findViewById(R.id.tv_content);
                String certificateName = certificateObject.optString("certificate_name");
                String getTime = certificateObject.optString("gain_time");

                // The bullet needs both the name and the gain time. Example: certificate C with an
                // empty time gives "C".
                CharSequence content = MessageFormat.format("{0}{1}{2}", certificateName, (TextUtils.isEmpty(certificateName) || TextUtils.isEmpty(getTime)) ? "" : " • ", getTime);
                tv_content.setHighlightText(content,highlightKeyword);
                certificateContentArea.addView(itemView);
            }
        } catch (JSONException e) {
            certificateArea.setVisibility(View.GONE);
            e.printStackTrace();
        }

    }
    //视频简历显示
    private  void bindVideoList(JSONArray jsonArray){
        // This binder has no try block. A non-object element throws straight to bindDetailData's
        // catch.
        if (jsonArray==null||jsonArray.length()<=0){
            resumeVideoArea.setVisibility(View.GONE);
            return;
        }
        resumeVideoArea.setVisibility(View.VISIBLE);
        videoWidget.removeAllViews();
        // The widget is cleared and its spacing set before items are added, so rebinding does not
        // duplicate covers.
        videoWidget.setSpacing(8,15);
        for (int i=0;i<jsonArray.length();i++){
            JSONObject videoObject=jsonArray.optJSONObject(i);
            String videoCoverUrl = videoObject.optString("video_image_url");
            final String videoUrl = videoObject.optString("video_url");

            View hItemView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_resume_detail_video_item, null);
            ImageView imageLoad = (ImageView) hItemView.findViewById(R.id.iv_image);
            ImageLoader.getInstance().display(getActivity(), videoCoverUrl, imageLoad, R.mipmap.weijiazaizhaopianx1);
            // Each item holds its own final copy of the video URL and opens the player with it.
            hItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AppUtils.openActivity(getActivity(), PLVideoTextureActivity.class, "videoUrl", videoUrl);
                }
            });

            videoWidget.addView(hItemView);
        }

    }
    // 生活相册
    private void bindLifePhotoList(final JSONArray jsonArray) {
        if (jsonArray== null||jsonArray.length()<=0){
            lifePhotosArea.setVisibility(View.GONE);
            return;
        }
        try {
            // Both lists are filled in the loop and shared by every item's listener, so a tap
            // opens the viewer at that item's index over the whole album.
            final ArrayList<String> imgUrlList = new ArrayList<String>();
            final ArrayList<String> originImgUrlList = new ArrayList<String>();

            lifePhotosArea.setVisibility(View.VISIBLE);
            lifePhotosWidget.removeAllViews();
            lifePhotosWidget.setSpacing(8, 15);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject photoObject = jsonArray.optJSONObject(i);
                View hItemView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_resume_detail_life_photo_item, null);
                ImageView imageLoad = (ImageView) hItemView.findViewById(R.id.iv_image);
                String smallImgUrl =  photoObject.optString("thumb_img");
                String originImgUrl = photoObject.optString("img");
                imgUrlList.add(smallImgUrl);
                originImgUrlList.add(originImgUrl);
                ImageLoader.getInstance().display(getActivity(), smallImgUrl, imageLoad, R.mipmap.weijiazaizhaopianx1);
                hItemView.setTag(i);
                // The loop index is copied into a final local so the listener sees this item's
                // position rather than the changing counter.
                final int curPosition = i;
                hItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LookAtTheBigPictureActivity.start(getActivity(), curPosition, imgUrlList, originImgUrlList);
                    }
                });
                lifePhotosWidget.addView(hItemView);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    // 简历文件
    private void bindResumeFiles(JSONObject jsonObject) {

        // A null annex object only hides the file area. Both notices keep whatever visibility they
        // had before.
        if (jsonObject == null) {
            pictureResumeArea.setVisibility(View.GONE);
            return;
        }
        // Both notices are reset before deciding which one to show.
        tvLoginNotice.setVisibility(View.GONE);
        tvShowNotice.setVisibility(View.GONE);
        JSONArray pic_list = jsonObject.optJSONArray("pic_list");
        JSONArray doc_list = jsonObject.optJSONArray("doc_list");
        boolean noPics = pic_list == null || pic_list.length() <= 0;
        boolean noDocs = doc_list == null || doc_list.length() <= 0;
        // The area is shown when either list has entries.
        pictureResumeArea.setVisibility((noPics && noDocs) ?View.GONE: View.VISIBLE);
        // Documents take precedence. When any exist they are listed, the picture grid is hidden,
        // the login notice is shown, and the method returns without binding pictures.
        if (doc_list != null && doc_list.length() > 0) {
            try {
                resumeFileArea.removeAllViews();
                for (int docIndex = 0; docIndex < doc_list.length(); docIndex++) {
                    JSONObject docObj = doc_list.optJSONObject(docIndex);
                    View docItemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_resume_file, resumeFileArea, false);
                    TextView tvFileName = (TextView) docItemView.findViewById(R.id.tv_fileName);
                    tvFileName.setText(docObj.optString("file_name"));
                    final String docUrl = docObj.optString("url");
                    docItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each row keeps its own URL and opens the file through
                            // AppUtils.openFile.
                            AppUtils.openFile(docUrl, getActivity());
                        }
                    });

                    resumeFileArea.addView(docItemView);
                }
                pictureResumeWidget.setVisibility(View.GONE);
                tvLoginNotice.setVisibility(View.VISIBLE);
                return;
            } catch (Exception e) {
                Logger.logV(e.getLocalizedMessage());
                // A failure while listing documents hides the area and then continues to the
                // picture branch below.
                pictureResumeArea.setVisibility(View.GONE);
            }

        }


        if (pic_list != null && pic_list.length() > 0) {
            try {
                final ArrayList<String> peimgUrlList = new ArrayList<String>();
                pictureResumeWidget.removeAllViews();
                pictureResumeWidget.setSpacing(10, 10);
                for (int i = 0; i < pic_list.length(); i++) {
                    JSONObject photoObject = pic_list.optJSONObject(i);
                    View hItemView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_resume_detail_life_photo_item, null);
                    ImageView imageLoad = (ImageView) hItemView.findViewById(R.id.iv_image);
                    String smallImgUrl = photoObject.optString("url");
                    peimgUrlList.add(smallImgUrl);
                    ImageLoader.getInstance().display(getActivity(), smallImgUrl, imageLoad, R.mipmap.weijiazaizhaopianx1);
                    hItemView.setTag(i);
                    final int curPosition = i;
                    hItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // pic_list entries carry one url each, so the same list serves as both
                            // the small and the original images.
                            LookAtTheBigPictureActivity.start(getActivity(), curPosition, peimgUrlList, peimgUrlList);
                        }
                    });
                    pictureResumeWidget.addView(hItemView);
                }
                tvShowNotice.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.getLocalizedMessage();
                pictureResumeArea.setVisibility(View.GONE);
            }
        }
    }

    // 作品展示
    private void bindAchievementList(final JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() <= 0) {
            achievementPhotosArea.setVisibility(View.GONE);
            return;
        }
        try {
            // Same pattern as the life album: the shared lists let each tap open the viewer at its
            // own index with thumbnails and originals.
            final ArrayList<String> imgUrlList = new ArrayList<String>();
            final ArrayList<String> originImgUrlList = new ArrayList<String>();

            achievementPhotosArea.setVisibility(View.VISIBLE);
            achievementWidget.removeAllViews();
            achievementWidget.setSpacing(8, 15);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject photoObject = jsonArray.optJSONObject(i);
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_resume_detail_life_photo_item, null);
                ImageView imageLoad = (ImageView) itemView.findViewById(R.id.iv_image);
                String smallImgUrl = photoObject.optString("thumb_img");
                String originImgUrl = photoObject.optString("img");
                imgUrlList.add(smallImgUrl);
                originImgUrlList.add(originImgUrl);
                ImageLoader.getInstance().display(getActivity(), smallImgUrl, imageLoad, R.mipmap.weijiazaizhaopianx1);
                itemView.setTag(i);
                final int curPosition = i;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LookAtTheBigPictureActivity.start(getActivity(), curPosition, imgUrlList, originImgUrlList);
                    }
                });
                achievementWidget.addView(itemView);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }
    // 联系方式
    private void applyContactInfo(JSONObject other_data) {
        // A null object returns early, and every contact field and button keeps its previous
        // value.
        if (other_data==null) {
            return;
        }
        // is_kuaimi equal to "1" shows applyBlueCollarLayout.
        applyBlueCollarLayout.setVisibility(other_data.optString("is_kuaimi").equals("1")?View.VISIBLE:View.GONE);
        outAreaWord = other_data.optString("is_out_area_word");
        mobilePhone = other_data.optString("mobile_phone");
        showLinkway = other_data.optString("is_show_linkway");
        jobId = other_data.optString("job_id");
        email = other_data.optString("email");
        templateMessage = other_data.optString("msg_template_content");
        // Any is_first_chat value other than "1" labels the button as continuing an existing
        // conversation.
        String btnTxt = !TextUtils.equals(other_data.optString("is_first_chat"),"1") ? "继续沟通" : "立即沟通";
        tvChat.setText(btnTxt);
        ratingBar.setVisibility("1".equals(other_data.optString("show_resume_level")) ? View.VISIBLE : View.GONE);
        // The tag encodes what callPhone does: "1" means a phone number was obtained; "2" means
        // only an email exists; "3" means contact was obtained but neither exists; "4" means
        // contact is shown but not yet obtained; "5" means contact is not shown. Example:
        // is_show_linkway "1" and has_get_linkway "0" give "4".
        if ("1".equals(showLinkway)) {//是否显示联系方式
            if ("1".equals(other_data.optString("has_get_linkway"))){
                if (!TextUtils.isEmpty(mobilePhone)) {
                    tvGetContactInfo.setTag("1");//已获取，直接拨打手机号
                } else {
                    tvGetContactInfo.setTag(!TextUtils.isEmpty(email) ? "2" : "3");//显示邮箱 没有联系方式
                }
            } else {
                tvGetContactInfo.setTag("4");
            }
            // The unsuitable action is offered only together with visible contact details.
            tvNotMatch .setVisibility(View.VISIBLE);
            notMatchLine.setVisibility(View.VISIBLE);
        } else {
            tvGetContactInfo .setTag("5");
            tvNotMatch .setVisibility(View.GONE);
            notMatchLine.setVisibility(View.GONE);

        }

    }


    @Override
    public void onClick(View v) {
        // BaseFragment gets the click first, then the switch below handles this page's ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                // Back does not just pop the page. It returns the collected results to the caller
                // and finishes the host activity.
                showRetry();
                break;
            case R.id.iv_getMore:
                // The dialog takes the current buttons and flags, so changes from showCount,
                // showEmpty and hideEmpty appear the next time it opens. This fragment receives
                // its actions.
                ResumeDetailDialog bdd = new ResumeDetailDialog(getActivity(), bottomButtons, isFavorite, isReported);
                bdd.setBlockMessage(auditMessage);
                bdd.setActionListener(this);
                bdd.show();
                break;
            case R.id.iv_sendResume:
                sendResumeToHr();
                break;
            case R.id.tv_chat:
                // The checks run in order: the close flag, the audit block, the out-of-area text,
                // then the offline prompt. Each one stops the chat when it applies.
                if (TextUtils.equals("1", isShowChat)) {
                    showRetry();
                    return;
                }
                if (isAuditBlocked()) return;
                if (!TextUtils.isEmpty(outAreaWord)) {
                    ToastHelper.showToast(outAreaWord);
                    return;
                }
                // For a candidate who was not recently online, confirm places a call and cancel
                // still goes on to chat.
                if (offlineRecently) {
                    CommonDialog commonDialog = new CommonDialog(getActivity(), "求职者近期未在线，拨打电话效率更高哦~", 2);
                    commonDialog.setButtonTexts("打电话", "立即沟通");
                    commonDialog.setListener(new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onConfirm() {
                            callPhone();
                        }
                        @Override
                        public void onCancel() {
                            // startChat runs only when the presenter invokes this callback.
                            presenter.payToChat(resumeId, "0", ()->startChat());
                        }
                    });
                    commonDialog.show();
                }else{
                    presenter.payToChat(resumeId, "0", ()->startChat());
                }
                break;
            case R .id.tv_invite://邀请面试
                if (isAuditBlocked()) return;
                MiStatInterface.recordCountEvent("简历详情-邀请面试", "resume_detail-invite");
                // With contact shown, the invite page opens directly with request 513. Its OK
                // result records the resume in resumeDetailsMap and prunes the buttons. Otherwise
                // the request goes through downloadResume with the "invite" function, which
                // showDetailWithTitle also handles.
                if (showLinkway.equals("1")) {
                    Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
                    intent.putExtra("url", AppPaths.getMobileUrl() + "invite&resume_id=" + resumeId + "&apply_id=" + applyId);
                    startActivityForResult(intent,513);
                } else {
                    MiStatInterface.recordCountEvent("简历详情-邀请面试-立即获取", "resume_detail-down_resume");
                    presenter.downloadResume(resumeId, "check", "invite", recommendId);
                }
                break;
            //立即联系
            case R.id.tv_getContactInfo:
                callPhone();
                break;
            case R .id.tv_notMatch://不合适
                // Same audit rule as isAuditBlocked, written inline because this case uses break
                // instead of return.
                if (!TextUtils.isEmpty(auditMessage)) {
                    ToastHelper.showToast(auditMessage);
                    break;
                }
                final CommonDialog commonDialog = new CommonDialog(getActivity(), "确定该简历不符合应聘职位的要求，不需要参加面试？", 2);
                commonDialog.setButtonTexts("确定", "取消");
                commonDialog.show();
                // The listener is set after show. That still works because the dialog reads it
                // only when a button is pressed.
                commonDialog.setListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onConfirm() {
                        // setUnsuitable is given the rongId stored from rong_data.
                        presenter.setUnsuitable(rongId);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R .id.tv_uploadInfo://提交认证信息
                AppUtils.openActivity(getActivity(),X5WebViewActivity.class,"url",AppPaths.getMobileUrl()+"company_audit");
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1380 comes from onInvite. On success it records "-1" for this resume, prunes
        // buttons 1 to 3, and returns so the later checks are skipped.
        if (requestCode == 1380 && resultCode == Activity.RESULT_OK) {
            showCompany("-1");
            showCount(3);
            return;
        }
        // Request 85 is not started in this class. Its result replaces jobId, which
        // showDetailWithTitle's chat branch uses.
        if (requestCode == 85 && resultCode == Activity.RESULT_OK) {
            jobId = data.getStringExtra("job_id");
        }
        // Request 513 comes from the invite page. On success it prunes buttons 1 to 3 and records
        // "-1" for this resume.
        if (requestCode == 513 && resultCode == Activity.RESULT_OK) {
            showCount(2);
            showCompany("-1");
        }
        // Request 1385 comes from onMark. Any result code is accepted as long as data carries a
        // non-empty mark.
        if (requestCode == 1385 && data != null) {
            try {
                String mark = data.getStringExtra("mark");
                if (!TextUtils.isEmpty(mark)) {
                    if (historyList == null) {
                        historyList = new JSONArray();
                    }
                    // The mark is parsed before the list is touched, so an unparsable string
                    // leaves the history as it was.
                    JSONObject markObject = new JSONObject(mark);
                    // 新备注插到历史记录最前面
                    historyList.put(new Object());
                    for (int index = historyList.length() - 1; index > 0; index--) {
                        historyList.put(index, historyList.optJSONObject(index - 1));
                    }
                    historyList.put(0, markObject);
                    // Rebinding keeps the expand state logic, so the new remark appears as the
                    // first row.
                    bindHistoryList(historyList);
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
    }

    private void callPhone(){
        if (isAuditBlocked()) return;
        MiStatInterface.recordCountEvent("简历详情-打电话", "resume_detail-call_phone");
                // The tag set by applyContactInfo decides the action. A missing tag reads as empty
                // and matches no branch, so the tap only records the statistic.
                String isShowLintway = tvGetContactInfo.getTag() != null ? tvGetContactInfo.getTag().toString() : "";
                // Dialing needs both tag "1" and a non-empty number.
                if (isShowLintway.equals("1") && !TextUtils.isEmpty(mobilePhone)) {
                    Uri phoneNumber = Uri.parse("tel:" + mobilePhone);
                    // ACTION_DIAL only opens the dialer with the number filled in. The user still
                    // places the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, phoneNumber);
                    getActivity().startActivity(callIntent);
                } else if (isShowLintway.equals("2")) {
                    showConfirmDialog(getActivity(), "该简历没有联系电话,请通过邮件联系:" + email);
                } else if (isShowLintway.equals("3")) {
                    ToastHelper.showToast("暂无联系方式");
                } else if (isShowLintway.equals("4")) {
                    // An empty number ends with a toast before any request is sent.
                    if (TextUtils.isEmpty(mobilePhone)) {
                        ToastHelper.showToast("暂无联系方式");
                        return;
                    }
                    MiStatInterface.recordCountEvent("简历详情-打电话-立即获取", "resume_detail-get_contact");
                    // The presenter receives the contact button along with the person, apply id
                    // and number.
                    presenter.fetchFreeContact(tvGetContactInfo, personId, applyId, mobilePhone);
                } else if (isShowLintway.equals("5")) {
                    // Requests the resume with the "phone" function. showDetailWithTitle has a
                    // matching "phone" branch that dials.
                    presenter.downloadResume(resumeId, "check", "phone", recommendId);
                }
  }
    private void startChat() {
        // Without any open job the chat cannot be linked to a position, so it stops here.
        if(chatJobs==null || chatJobs.length()==0){
            ToastHelper.showToast("当前无在招职位，无法使用聊一聊");
            return ;
        }
        // With a known job the chat starts directly. templateMessage is cleared afterwards so the
        // template goes out only once.
        if (!TextUtils.isEmpty(chatJobId)) {
            presenter.startChat(rongId, rongName, rongImage, chatJobId, resumeId, applyId, chatJobName, templateMessage);
            templateMessage = "";
        } else {
            // The picker is built once from the chatJobs of that moment. Later taps just show it
            // again.
            if (chatJobPopup == null) {
                chatJobPopup = new ChatPositionPopup(getActivity(), chatJobs);
                chatJobPopup.showAtLocation(tvChat, Gravity.BOTTOM, 0, 0);
                // The chosen job goes to onChatJobSelected, which starts the chat and closes the
                // picker.
                chatJobPopup.setJobSelectListener((selectedJobId, selectedJobName)->onChatJobSelected(selectedJobId, selectedJobName));
            } else {
                chatJobPopup.showAtLocation(tvChat, Gravity.BOTTOM, 0, 0);
            }
        }
    }
    private void onChatJobSelected(String selectedJobId, String selectedJobName) {
        // The choice is stored, so later chat taps skip the picker and start directly with this
        // job.
        chatJobId = selectedJobId;
        chatJobName = selectedJobName;
        presenter.startChat(rongId, rongName, rongImage, chatJobId, resumeId, applyId, chatJobName, templateMessage);
        templateMessage = "";
        chatJobPopup.dismiss();
    }
    /**
     * Returns true and shows the audit text whenever one is stored. Callers then abandon their
     * action.
     */
    private boolean isAuditBlocked() {
        if (!TextUtils.isEmpty(auditMessage)) {
            ToastHelper.showToast(auditMessage);
            return true;
        }
        return false;
    }

    /**
     * Shared by education, training and project rows. Callers choose which of its four text lines
     * to show.
     */
    private View createEduItemView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_resume_detail_item_content, null);
    }
    private View createHistoryItemView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_resume_detail_history_list_item, null);
    }
    //绑定聊天账号信息
    private void applyRongInfo(JSONObject rong_data) {
        // rong_data must be present. A null here throws into bindDetailData's catch, which then
        // shows the no-info message.
        rongId = rong_data.optString("rong_id");
        rongImage = rong_data.optString("rong_image");
        rongName = rong_data.optString("rong_name");
    }
    @Override
    public void showMessage(int type, String message) {
        // Only type 2 reveals the content, the bottom bar and the forward and more icons. Every
        // other type hides them, and showState renders that state over the scroll view with the
        // message.
        scrollView.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        bottomBtnLayout.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        ivSendResume.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        ivGetMore.setVisibility(type == 2 ? View.VISIBLE : View.GONE);

        showState(type, scrollView, message);
    }

    @Override
    public void showCompany(String companyName) {
        ((ResumeDetailSlideActivity) getActivity()).resumeDetailsMap.put( resumeId, companyName);
    }

    public void goBack() {
        // Leaves the page the same way as the back button.
        showRetry();
    }

    @Override
    public void showDetail(JSONObject jsonObject) {
        bindDetailData(jsonObject);

    }

    @Override
    public void onShare() {
        // Without share_data from the last load nothing opens. The dialog reads four fields,
        // including the key share_tile as spelled.
        if (shareData != null) {
            new ShareDialog(getActivity(),"",shareData.optString("share_tile"),shareData.optString("share_img"),shareData.optString("share_desc"),shareData.optString("share_link")).show();
        }
    }

    @Override
    public void showError(String message) {
        // Errors are shown through the loading helper with the given message.
        showLoading(getActivity(),message);

    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();

    }

    @Override
    public void showCount(int operationId) {
        // bottom_id is read with optInt, so a missing id counts as 0. Operation 1 drops id 1.
        // Operations 2 and 3 drop ids 1, 2 and 3. Any other operation keeps nothing. Example: ids
        // [1, 2, 3, 4] become [2, 3, 4] for operation 1 and [4] for operation 2.
        if (bottomButtons != null && bottomButtons.length() > 0) {
            JSONArray newArray = new JSONArray();
            for (int i = 0; i < bottomButtons.length(); i++) {
                JSONObject jsonObject = bottomButtons.optJSONObject(i);
                int bottom_id = jsonObject.optInt("bottom_id");
                if (operationId == 1 && bottom_id != 1){
                    newArray.put(jsonObject);
                } else if ((operationId == 2 || operationId == 3) && bottom_id != 2 && bottom_id != 3 && bottom_id !=1) {
                    newArray.put(jsonObject);
                }
            }
            // The filtered copy replaces the field as a new array instead of the old one being
            // edited in place.
            bottomButtons = null;
            bottomButtons = newArray;
        }
    }

    @Override
    public void showRetry() {
        // The caller receives the map of per-resume results and the read ids with RESULT_OK. Then
        // the host activity finishes, closing every page in it.
        Intent intent = new Intent();
        intent.putExtra("returnResumeListData",((ResumeDetailSlideActivity) getActivity()).resumeDetailsMap);
        intent.putStringArrayListExtra("hasReadResumeList",((ResumeDetailSlideActivity) getActivity()).getRecordedIds());
        getActivity().setResult(Activity.RESULT_OK,intent);
        getActivity().finish();
    }

    @Override
    public void refresh() {
        ((ResumeDetailSlideActivity) getActivity()).showLoadFailed(resumeId);
        // The shared pending count is decremented only while positive, so it never goes below
        // zero. MainActivity.instance must exist when it is.
        if(AppPaths.pendingCount>0){
            AppPaths.pendingCount--;
            MainActivity.instance.refreshTabBadge(3);
        }

    }

    @Override
    public void openShare(Activity activity, String user_tip) {
        // The tip is shown in a confirm dialog over the given activity.
        showConfirmDialog(activity,user_tip);
    }

    @Override
    public void showLoadFailed(String message) {

    }

    @Override
    public int getPageIndex() {
        // This page has no paging, so index 0 is returned.
        return 0;
    }

    @Override
    public String getKeyword() {
        return null;
    }

    @Override
    public void onChangeStatus(int type) {
        // The status type comes from the more-actions dialog. extraStatus and extraRemark are
        // never changed in this class, so they are always sent empty.
        presenter.updateApplyStatusNoCancel(type,resumeId,applyId,inviteId,extraStatus,extraRemark,null);

    }
    @Override
    public void onSetAuditionResult() {
        // Interview result code 4 is sent with the more icon as the anchor and an empty status.
        presenter.pickInterviewResult(ivGetMore, 4,resumeId,applyId,inviteId,"",extraRemark,null);
    }

    @Override
    public void onRetry() {
        // Retrying repeats the whole load from the fragment arguments, including the loading
        // state.
        loadArguments();
    }
    public void sendResumeToHr(){
        if (isAuditBlocked()) return;
        MiStatInterface.recordCountEvent("简历详情-转发同事", "resume_detail_send_hr");
        // Forwarding uses status 7 and passes share_data as a JSON string, or null when none was
        // loaded.
        presenter.updateApplyStatusNoCancel(7,resumeId,applyId,inviteId,extraStatus,extraRemark,shareData == null ? null : shareData.toString());
    }

    @Override
    public void onInvite() {
        Intent intent = new Intent(getActivity(), ResumeDetailInviteInterview.class);
        intent.putExtra("resume_id", resumeId);
        intent.putExtra("apply_id", applyId);
        intent.putExtra("invite_id", inviteId);
        // The invite page's OK result is handled in onActivityResult under request 1380.
        startActivityForResult(intent, 1380);
    }

    @Override
    public void onMark() {
        Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
        intent.putExtra("url",AppPaths.getMobileUrl() + "remark&resume_id=" + resumeId);
        // The page's result carries the new remark as a JSON string in "mark", which
        // onActivityResult puts at the front of the history.
        startActivityForResult(intent, 1385);
    }

    @Override
    public void onReport() {
        // A resume already reported only shows a notice. Otherwise the chosen reason key is sent,
        // and hideEmpty later sets the flag.
        if (isReported) {
            new CommonDialog(getActivity(), "您已举报过该简历了,我们会仔细核实", 1).show();
        } else {
            new ReportDialog(getActivity(), reportReasons, new ReportDialog.ReportSelectListener() {
                @Override
                public void onReportSelected(String key) {
                    presenter.reportResume(key, resumeId);
                }
            }).show();
        }
    }

    @Override
    public void onCollect() {
        // Removing a favorite asks for confirmation. Adding one goes through the tag dialog, which
        // shows the stored markTags and the displayed name.
        if (isFavorite) {
            CommonDialog dialog = new CommonDialog(getActivity(), "是否取消收藏", 2);
            dialog.setButtonTexts( "确定", "取消");
            dialog.setListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onConfirm() {
                    // The current flag is passed as is, and the presenter decides add or remove
                    // from it. showEmpty flips it afterwards.
                    presenter.toggleFavorite(isFavorite, "", "", resumeId);
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();

        }else{
            MiStatInterface.recordCountEvent("简历详情-收藏", "resume_detail_collection");
            CollectionTagDialog collectionDialog = new CollectionTagDialog(getActivity(), markTags, tvResumeName.getText().toString(), new CollectionTagDialog.TagSelectListener() {
                @Override
                public void onTagConfirmed(String tagKey, String tagRemark) {
                    presenter.toggleFavorite(isFavorite, tagKey, tagRemark, resumeId);
                }
            });
            collectionDialog.show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The page start here is paired with the page end in onPause, so each visible stretch is
        // recorded once.
        MiStatInterface.recordPageStart(getActivity(), "");
    }

    @Override
    public void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }

    @Override
    public void onDestroyView() {
        // The active popup is attached to the window, not the view tree, so it is dismissed before
        // the view goes away.
        if (activePopup != null) {
            activePopup.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void showEmpty() {
        // Takes no data; its only effect here is inverting the favorite flag that onCollect and
        // the more dialog read.
        isFavorite = !isFavorite;
    }

    @Override
    public void hideEmpty() {
        // Its only effect here is marking the resume as reported, so onReport stops offering
        // reasons.
        isReported = true;
    }

    @Override
    public void showDetailWithTitle(JSONObject data, String fun) {
        if(data != null) {
            try {
                // Forcing both flags to "1" makes applyContactInfo set tag "1", "2" or "3", so
                // later contact taps act without another request.
                data.put("is_show_linkway", "1");
                data.put("has_get_linkway", "1");
                applyContactInfo(data);
                // Dials the mobile_phone that applyContactInfo just stored from the same data.
                if(fun.equals("phone")){
                    Uri phoneNumber = Uri.parse("tel:" + mobilePhone);
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, phoneNumber);
                    getActivity().startActivity(callIntent);
                } else if (fun.equals("invite")) {
                    Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
                    intent.putExtra("url",AppPaths.getMobileUrl() + "invite&resume_id=" + resumeId + "&apply_id=" + applyId);
                    startActivityForResult(intent,513);
                } else if (fun.equals("chat")) {
                    // An empty jobId falls back to startChat, which uses chatJobId or the picker.
                    // Otherwise the chat starts with the jobId from the data and the template
                    // message.
                    if (TextUtils.isEmpty(jobId)) {
                        startChat();
                    } else {
                        presenter.startChat(rongId, rongName, rongImage, jobId, resumeId, applyId, chatJobName, templateMessage);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible its resume is recorded as read, using the resumeId
        // from the arguments.
        if (getUserVisibleHint()) {
            AppUtils.readResumeIds.put(resumeId, resumeId);
        }
        // A hidden page drops its active popup and skips the read request.
        if (!isVisibleToUser){
            toggleLoadingAnim(false);
            return;
        }
        // A page that becomes visible again re-shows the popup when the last bind found an active
        // time, and asks the presenter to mark it read.
        toggleLoadingAnim(showActiveAnim);
        if (presenter != null) {
            presenter.setResumeRead(resumeId,applyId);
        }
    }

    private void toggleLoadingAnim(boolean visible) {
        // The popup appears only when the chat layout is visible. Otherwise any existing popup is
        // dismissed.
        if (visible && chatLayout.getVisibility() == View.VISIBLE) {
            // A one-shot layout listener waits until chatLayout has a size and position. It
            // removes itself at the end of the first callback.
            chatLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Checked again inside the callback because layout may finish after the page
                    // was swiped away or the fragment detached.
                    if (getActivity() != null && getUserVisibleHint()) {
                        // The popup is built once with the active time of the first bind and
                        // reused afterwards.
                        if (activePopup == null) {
                            activePopup = new ActiveChatPopup(getActivity(), activeTime);
                        }
                        int[] attachViewLocation = new int[2];
                        chatLayout.getLocationOnScreen(attachViewLocation);
                        Rect rect = new Rect();
                        Window window = getActivity().getWindow();
                        window.getDecorView().getWindowVisibleDisplayFrame(rect);
                        int visibleBottom = rect.bottom;
                        // 获取屏幕尺寸
                        AppUtils.prepareScreenSize(getActivity());
                        DisplayMetrics metrics = AppUtils.getScreenMetrics(getActivity());
                        int screenHeight = metrics.heightPixels;
                        int offsetY = chatLayout.getHeight() + 10;
                        // x is the horizontal centre of chatLayout minus 150 px, and y is the chat
                        // height plus 10 px above the bottom. Example: left 40 and width 600 give
                        // x 190; height 120 gives y 130.
                        activePopup.showAtLocation(rootView, Gravity.START | Gravity.BOTTOM, chatLayout.getLeft() + chatLayout.getWidth() / 2 - 150, offsetY);
                    }
                    chatLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            // Dismissing here covers both a hidden page and a bind without an active time.
            if (activePopup != null) {
                activePopup.dismiss();
            }
        }
    }

}
