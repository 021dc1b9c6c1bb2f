/*
 * Shows the recruiter's own center page: a header with the HR name, avatar and company, a rotating
 * advert banner, a refresh-position entry and a set of management shortcuts. onCreateView inflates
 * the layout and builds a CompanyResourcePresenter only once, then keeps that view for later
 * recreations. Each onResume asks the presenter to reload, and results come back through fillForm,
 * showDetail and showTags. Most shortcuts first check AppPrefs.getBindAccount() and open
 * BindCompanyAccountDialog when no company account is bound; that dialog's callback reloads the
 * data. The free-refresh state is passed between methods as a "1"/"0" tag on tv_freeRefresh.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.CompanyResourcePresenter;
import com.lorrera.recruit.presenter.RefreshPresenter;
import com.lorrera.recruit.utils.AndroidPermissionManager;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.utils.TextLinkSpan;
import com.lorrera.recruit.view.contract.FormView;
import com.lorrera.recruit.widget.AdvertGallery;
import com.lorrera.recruit.widget.BindCompanyAccountDialog;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.SharePositionNoticeDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCenterFragment extends BaseFragment implements RefreshPresenter.RefreshView, AndroidPermissionManager.PermissionCallback, FormView {

    /**
     * Cached root view, kept across onCreateView calls so the layout, presenter and listeners are
     * built only once.
     */
    private View view;
    private TextView tv_noBindCompanyAccount;
    private TextView tv_hrUserName;
    private TextView tv_hrCompanyName;
    private TextView tv_companyInfoPercent;
    private TextView tv_companyIntroduceTips;
    private TextView tv_interviewManagementNewMsg;
    private TextView tv_freeRefresh;
    private RoundedImageView iv_hrHead;

    // 广告相关
    private RelativeLayout rl_adv_area;         //广告区域
    private LinearLayout ovalLayout;   //放置小圆点数
    private AdvertGallery adgallery;              //广告滚动条
    private CompanyResourcePresenter presenter;
    /**
     * Copied from the detail JSON in showDetail. "0" makes the refresh-position click act in
     * place. Any other value, including null before the first detail arrives, opens position
     * management instead.
     */
    private String service_type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, presenter creation and view setup run only on the first call; later calls
        // reuse the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_center2, container, false);
            presenter = RepositoryFactory.getInstance().createCompanyResourcePresenter();
            presenter.attach(getActivity(), this, this);
            initViews(view);
            initEmpty();
        }
        // A view that still has a parent cannot be added to another container, so the cached view
        // is detached from its old parent before it is returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initEmpty() {

    }


    @Override
    public void onResume() {
        // The badge is redrawn from the current flag first, then a reload is requested on every
        // resume so returning from a sub-screen shows fresh data.
        showTabBadge();
        presenter.loadCompanyResource();
        super.onResume();
    }

    // 初始化基础组件
    private void initViews(View view) {
        iv_hrHead = (RoundedImageView) findView(view, R.id.iv_hrHead);
        tv_hrUserName = (TextView) findView(view, R.id.tv_hrUserName);
        tv_hrCompanyName = (TextView) findView(view, R.id.tv_companyName);
        tv_noBindCompanyAccount = (TextView) findView(view, R.id.tv_noBindCompanyAccount);
        tv_companyInfoPercent = (TextView) findView(view, R.id.tv_companyInfoPercent);
        tv_companyIntroduceTips = (TextView) findView(view, R.id.tv_companyIntroduceTips);
        tv_interviewManagementNewMsg = (TextView) findView(view, R.id.tv_interviewManagementNewMsg);
        tv_freeRefresh = (TextView) findView(view, R.id.tv_freeRefresh);
        rl_adv_area = (RelativeLayout) findView(view, R.id.rl_adv_area);
        ovalLayout = (LinearLayout) findView(view, R.id.ovalLayout);
        adgallery = (AdvertGallery) findView(view, R.id.adgallery);

        findViewAndBindClick(view, R.id.iv_titleSetting, true);
        findViewAndBindClick(view, R.id.iv_titleScan, true);
        findViewAndBindClick(view, R.id.cl_topInfo, true);
        findViewAndBindClick(view, R.id.rl_refreshPosition, true);
        findViewAndBindClick(view, R.id.tv_positionManagement, true);
        findViewAndBindClick(view, R.id.rl_interviewManagement, true);
        findViewAndBindClick(view, R.id.rl_companyInfo, true);
        findViewAndBindClick(view, R.id.rl_companyIntroduce, true);
        findViewAndBindClick(view, R.id.tv_myRightsAndInterests, true);
        findViewAndBindClick(view, R.id.tv_releasePosition, true);
        findViewAndBindClick(view, R.id.tv_evaluationManage, true);
        findViewAndBindClick(view, R.id.tv_jobFairSign, true);
        findViewAndBindClick(view, R.id.tv_contactSeller, true);
        findViewAndBindClick(view, R.id.tv_feedback, true);

        // The initial header comes from cached prefs so it shows before the network answer;
        // fillForm later overwrites it.
        final boolean result = AppPrefs.getBindAccount();
        // INVISIBLE keeps the company-name space in the layout, while the unbound hint is removed
        // entirely with GONE.
        tv_hrCompanyName.setVisibility(result ? View.VISIBLE : View.INVISIBLE);
        tv_noBindCompanyAccount.setVisibility(result ? View.GONE : View.VISIBLE);
        if (result) {
            tv_hrCompanyName.setText(AppPrefs.getCompanyName());
        } else {
            tv_hrUserName.setText("未绑定企业");
            iv_hrHead.setImageResource(R.mipmap.user_img);
        }
        // Must run after tv_noBindCompanyAccount is looked up, because it reads the hint text as
        // inflated from the layout.
        setupNoBindLinks();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_titleSetting:
                AppUtils.startActivity(getActivity(), SettingActivity.class);
                break;
            case R.id.iv_titleScan:
                // The callback is registered before the request so the result reaches
                // checkPermissionCallBack, which opens the scanner only if camera permission is
                // held.
                AndroidPermissionManager.getInstance().setPermissionCallback(this);
                AndroidPermissionManager.getInstance().requestPermission(getActivity(), 1792);
                break;
            case R.id.cl_topInfo:
                if (!AppPrefs.getBindAccount()) {
                    requireLogin();
                    return;
                }
                AppUtils.startActivityWithExtra(getActivity(), X5WebViewActivity.class, "url", AppPaths.getMobileUrl() + "company_account");
                break;
            case R.id.rl_refreshPosition:
                onRefreshPositionClick();
                break;
            case R.id.tv_positionManagement:
                if (!AppPrefs.getBindAccount()) {
                    requireLogin();
                    return;
                }
                // The tag is written in showDetail; before any detail has arrived it is not "1",
                // so "0" is passed.
                boolean isFreeRefresh = "1".equals(AppUtils.getViewTag(tv_freeRefresh));
                AppUtils.startActivityWithExtra(getActivity(), PositionManagementActivity.class, "freeRefresh", isFreeRefresh ? "1" : "0");
                break;
            case R.id.rl_interviewManagement:
                if (!AppPrefs.getBindAccount()) {
                    requireLogin();
                    return;
                }
                AppUtils.startActivity(getActivity(), InterviewManagerActivity.class);
                // Opening interview management clears the new-message flag and redraws the marker
                // and tab badge at once, without waiting for the next load.
                AppPaths.debugLog = false;
                showTabBadge();
                break;
            case R.id.rl_companyInfo:
                if (!AppPrefs.getBindAccount()) {
                    requireLogin();
                    return;
                }
                AppUtils.startActivityWithExtra(getActivity(), X5WebViewActivity.class, "url", AppPaths.getMobileUrl() + "company_info");
                break;
            case R.id.rl_companyIntroduce:
                if (!AppPrefs.getBindAccount()) {
                    requireLogin();
                    return;
                }
                AppUtils.startActivity(getActivity(), EnterpriseFeaturesActivity.class);
                break;
            case R.id.tv_myRightsAndInterests:
                if (!AppPrefs.getBindAccount()) {
                    requireLogin();
                    return;
                }
                AppUtils.startActivity(getActivity(), RightsAndInterestsActivity.class);
                break;
            case R.id.tv_releasePosition:
                if (!AppPrefs.getBindAccount()) {
                    requireLogin();
                    return;
                }
                Intent publishIntent = new Intent(getActivity(), X5WebViewActivity.class);
                publishIntent.putExtra("url", AppPaths.getMobileUrl() + "pub_job");
                // Started for a result so that onActivityResult, under request code 0x202, can
                // record a published position and offer the share dialog.
                startActivityForResult(publishIntent, 0x202);
                break;
            case R.id.tv_evaluationManage:
                if (!AppPrefs.getBindAccount()) {
                    requireLogin();
                    return;
                }
                AppUtils.startActivityWithExtra(getActivity(), X5WebViewActivity.class, "url", AppPaths.getMobileUrl() + "appraise");
                break;
            case R.id.tv_jobFairSign:
                if (!AppPrefs.getBindAccount()) {
                    requireLogin();
                    return;
                }
                AppUtils.startActivity(getActivity(), RecruitSignListActivity.class);
                break;
            case R.id.tv_contactSeller:
                AppUtils.startActivityWithExtra(getActivity(), X5WebViewActivity.class, "url", AppPaths.getH5Url() + "callus");
                break;
            case R.id.tv_feedback:
                AppUtils.startActivityWithExtra(getActivity(), X5WebViewActivity.class, "url", AppPaths.getH5Url() + "message");
                break;
            default:
                break;
        }
    }

    @Override
    public void fillForm(String isBidWxService, boolean accountDebug, String name, String avatarUrl, String companyName, int integrityPercent, boolean rightCD_HaveOpen, boolean is_freeRefresh) {
        // Stored in the shared AppPaths flag so that showTabBadge, which is also called from
        // onResume and the interview click, reads the same value.
        AppPaths.debugLog = accountDebug;
        showTabBadge();
        if (rightCD_HaveOpen) { // 绑定了企业账号
            if (!TextUtils.isEmpty(name)) {
                tv_hrUserName.setText(name);
            }
            if (!TextUtils.isEmpty(avatarUrl)) {
                ImageLoader.getInstance().display(getActivity(), avatarUrl, iv_hrHead, R.mipmap.user_img);
            } else {
                iv_hrHead.setImageResource(R.mipmap.user_img);
            }
            tv_hrCompanyName.setVisibility(View.VISIBLE);
            tv_noBindCompanyAccount.setVisibility(View.GONE);
            tv_hrCompanyName.setText(companyName);
            // Chooses the icon on the right of the company name: "2" uses my_audit_conduct, "1"
            // my_audit_success, "0" my_audit_not and "3" my_audit_fail. Other values leave the
            // current drawable. The value must be non-null, because a switch on a null String
            // throws NullPointerException.
            switch (isBidWxService) {
                case "2":
                    tv_hrCompanyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.my_audit_conduct, 0);
                    break;
                case "1":
                    tv_hrCompanyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.my_audit_success, 0);
                    break;
                case "0":
                    tv_hrCompanyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.my_audit_not, 0);
                    break;
                case "3":
                    tv_hrCompanyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.my_audit_fail, 0);
                default:
                    break;
            }
            // Completeness is shown only below 80. For example, 65 shows "完善度：65%", while 80 or
            // more hides the line.
            if (integrityPercent < 80) {
                tv_companyInfoPercent.setVisibility(View.VISIBLE);
                tv_companyInfoPercent.setText(MessageFormat.format("完善度：{0}%", integrityPercent));
            } else {
                tv_companyInfoPercent.setVisibility(View.GONE);
            }
        } else { // 未绑定企业账号
            tv_hrCompanyName.setVisibility(View.INVISIBLE);
            tv_noBindCompanyAccount.setVisibility(View.VISIBLE);
            tv_hrUserName.setText("未绑定企业");
            iv_hrHead.setImageResource(R.mipmap.user_img);
        }
        // This depends only on is_freeRefresh, so it applies to both the bound and the unbound
        // layout.
        if (is_freeRefresh) {
            tv_companyIntroduceTips.setVisibility(View.GONE);
        } else {
            tv_companyIntroduceTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showTags(List<String> imgPathList, List<String> linkList) {
        setupAdvert(imgPathList, linkList);
    }

    @Override
    public void showDetail(JSONObject jsonObject) {
        // optString yields "" for a missing key. For example, refresh_type "1" gives "免费" with tag
        // "1". Values "0" and "1" give "待刷新" with tag "0". Both "0" hide the label. Both missing
        // give empty visible text, because neither value equals "0".
        String free_refresh = jsonObject.optString("refresh_type");
        String show_wz = jsonObject.optString("show_wait_refresh");
        tv_freeRefresh.setText("1".equals(free_refresh) ? "免费" : "1".equals(show_wz) ? "待刷新" : "");
        tv_freeRefresh.setVisibility("0".equals(free_refresh) && "0".equals(show_wz) ? View.INVISIBLE : View.VISIBLE);
        tv_freeRefresh.setTag("1".equals(free_refresh) ? "1" : "0");
        service_type = jsonObject.optString("service_type");
    }

    @Override
    public void showError(String hint) {
        showLoading(getActivity(), "加载中...");
    }

    @Override
    public void hideLoading() {
        super.dismissLoadingDialog();
    }

    @Override
    public void showLoading() {
        showLoading(getActivity(), "加载中...");
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    private void setupAdvert(List<String> imgPathList, final List<String> linksList) {
        // imgPathList must be non-null. An empty list hides the whole banner area.
        if (imgPathList.size() > 0) {
            rl_adv_area.setVisibility(View.VISIBLE);
            adgallery.start(getActivity(), imgPathList, 3000, ovalLayout, R.drawable.dot_focused, R.drawable.dot_normal);
            // Clicked positions index into linksList, so both lists must line up by index. A link
            // list shorter than the image list makes openAdvertUrl throw
            // IndexOutOfBoundsException.
            adgallery.setMyOnItemClickListener(clickPosition -> openAdvertUrl(linksList, clickPosition));
        } else {
            rl_adv_area.setVisibility(View.GONE);
        }
    }

    private void openAdvertUrl(final List list, final int clickPosition) {
        AppUtils.startActivityWithExtra(getActivity(), X5WebViewActivity.class, "url", (String) list.get(clickPosition));
    }

    @Override
    public void checkPermissionCallBack(Activity activity, List<String> requestPermissions, boolean isAllAgree) {
        // The scanner opens only when every requested permission is held. It opens once for each
        // CAMERA entry in the list.
        if (com.yanzhenjie.permission.AndPermission.hasPermission((Context) activity, requestPermissions)) {
            for (String permission : requestPermissions) {
                if (permission.equals("android.permission.CAMERA")) {
                    AppUtils.startActivity(getActivity(), ErWeiMaScanActivity.class);
                }
            }
        }
    }

    public void showTabBadge() {
        // The new-message marker follows AppPaths.debugLog. MainActivity.instance must be set
        // before this runs, because it is dereferenced with no check.
        tv_interviewManagementNewMsg.setVisibility(AppPaths.debugLog ? View.VISIBLE : View.GONE);
        MainActivity.instance.refreshTabBadge(5);
    }

    private void onRefreshPositionClick() {
        if (!AppPrefs.getBindAccount()) {
            requireLogin();
            return;
        }
        // A value of "0" means that refreshing here requires a posted position. With none
        // recorded, a dialog offers to publish one; otherwise the presenter is called with the
        // current free flag and the label view.
        if ("0".equals(service_type)) {
            if (!AppPrefs.getReleasePosition()) {
                CommonDialog dialog = new CommonDialog(getActivity(), "当前没有在招职位，请先发布职位", 2);
                dialog.setButtonTexts("去发布", "取消");
                dialog.show();
                // Confirming takes the same route as the release-position shortcut, using request
                // code 0x202, so a successful publish is handled in onActivityResult.
                dialog.setListener(new CommonDialog.CommonDialogListener() {

                    @Override
                    public void onConfirm() {
                        Intent publishIntent = new Intent(getActivity(), X5WebViewActivity.class);
                        publishIntent.putExtra("url", AppPaths.getMobileUrl() + "pub_job");
                        startActivityForResult(publishIntent, 0x202);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                boolean isFree = "1".equals(AppUtils.getViewTag(tv_freeRefresh));
                presenter.bindInterviewStatus(isFree ? "1" : "0", tv_freeRefresh);
            }
        } else {
            AppUtils.startActivityWithExtra(getActivity(), PositionManagementActivity.class, "freeRefresh", "0");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the two reload cases the method returns early and skips super.onActivityResult; only
        // the 0x202 path and unmatched codes reach it.
        if (requestCode == 0x592 && resultCode == 0x592) {
            presenter.loadCompanyResource();
            return;
        } else if (requestCode == 0x101 && resultCode == Activity.RESULT_OK) {
            presenter.loadCompanyResource();
            return;
        } else if (requestCode == 0x202 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String status = data.getStringExtra("result");
                if (!TextUtils.isEmpty(status)) {
                    if (status.equals("1")) {
                        // Saving this flag lets the next refresh-position click skip the "no open
                        // position" dialog.
                        AppPrefs.setReleasePosition(true);
                        String shareArray = data.getStringExtra("shareArray");
                        if (!TextUtils.isEmpty(shareArray)) {
                            try {
                                // shareArray is read as a JSON array of strings. For example,
                                // ["a","b"] gives a two-item list for the share dialog. An empty
                                // array shows nothing, and malformed JSON is caught, so no dialog
                                // appears.
                                JSONArray shareList = new JSONArray(shareArray);
                                if (shareList.length() > 0) {
                                    List<String> list = new ArrayList<>();
                                    for (int i = 0; i < shareList.length(); i++) {
                                        list.add(shareList.optString(i));
                                    }
                                    new SharePositionNoticeDialog(getActivity(), list).show();
                                }
                            } catch (JSONException e) {
                                String s = e.getLocalizedMessage();
                            }
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void reloadData() {
        presenter.loadCompanyResource();
    }

    private void requireLogin() {
        BindCompanyAccountDialog dialog = new BindCompanyAccountDialog(getActivity());
        // reloadData is passed as the callback so the page refills once an account has been bound.
        dialog.setCallback(this::reloadData);
        dialog.show();
    }

    private void setupNoBindLinks() {
        String content = tv_noBindCompanyAccount.getText().toString();
        SpannableString spannableString = new SpannableString(content);
        TextLinkSpan bindSpan = new TextLinkSpan(Color.parseColor("#ffffff"));
        bindSpan.setClickHandler(this::checkLoginOnly);
        TextLinkSpan registerSpan = new TextLinkSpan(Color.parseColor("#ffffff"));
        registerSpan.setClickHandler(this::openRegister);
        // Link ranges are the phrase start plus its length: 4 characters for "点击绑定" and 6 for
        // "注册企业账号". If either phrase is missing from the layout text, indexOf returns -1 and
        // setSpan throws for the negative start.
        int bindStart = content.indexOf("点击绑定");
        int registerStart = content.indexOf("注册企业账号");
        int span = 17;
        spannableString.setSpan(bindSpan, bindStart, bindStart + 4, span);
        spannableString.setSpan(new UnderlineSpan(), bindStart, bindStart + 4, span);
        spannableString.setSpan(registerSpan, registerStart, registerStart + 6, span);
        spannableString.setSpan(new UnderlineSpan(), registerStart, registerStart + 6, span);
        tv_noBindCompanyAccount.setText(spannableString);
        // Without LinkMovementMethod the TextView does not deliver taps to the clickable spans.
        tv_noBindCompanyAccount.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void checkLoginOnly() {
        // The bind link opens the bind dialog only while no account is bound; otherwise tapping it
        // does nothing.
        if (!AppPrefs.getBindAccount()) {
            requireLogin();
        }
    }

    private void openRegister() {
        AppUtils.startActivityWithExtra(getActivity(), X5WebViewActivity.class, "url", AppPaths.getMobileUrl() + "register");
    }
}
