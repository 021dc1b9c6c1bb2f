/*
 * Fetches the signed-in account's company resource from the server, stores selected fields in
 * AppPrefs and passes the data to a FormView. It also drives an interview status label through a
 * RefreshPresenter. attach must be called first, because it stores the activity and view and
 * builds the status presenter that bindInterviewStatus uses. loadCompanyResource does nothing
 * until an account id is stored. Its callback always saves the person fields, saves the company
 * and account fields only for a bound account, and then fills the form and the ad lists.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.contract.FormView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyResourcePresenter {
    private Activity activity;
    private FormView companyView;
    /**
     * Built in attach by RepositoryFactory; bindInterviewStatus dereferences it, so calling that
     * before attach throws a NullPointerException.
     */
    private RefreshPresenter statusManager;

    public void attach(Activity activity, FormView view, RefreshPresenter.RefreshView statusView) {
        this.activity = activity;
        this.companyView = view;
        // Each attach call builds a new status presenter and attaches the status view to it,
        // replacing the one from any earlier attach.
        this.statusManager = RepositoryFactory.getInstance().createRefreshPresenter();
        this.statusManager.attachView(activity, statusView);
    }

    public void loadCompanyResource() {
        // With no stored account id, no request is sent and the view keeps its current contents.
        if (TextUtils.isEmpty(AppPrefs.getAccountId()))
            return;
        VolleyApi.request(activity, "get_company_resource", null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // Bound only when the field is exactly the string "1"; "0", an empty value
                        // or an absent field all give false.
                        boolean isBoundAccount = data.optString("is_related_company").equals("1");
                        data.optJSONArray("fair_service_list");
                        String personPhoto = data.optString("person_photo");
                        String personName = data.optString("person_name");
                        // optInt yields 0 for a missing or non-numeric count, so such a response
                        // counts as having no company photo.
                        boolean hasPhoto = data.optInt("company_photo_count") > 0;
                        // These three values are written whether or not the account is bound; an
                        // absent field comes back from optString as "" and overwrites the stored
                        // value.
                        AppPrefs.setPersonPhoto(personPhoto);
                        AppPrefs.setPersonName(personName);
                        AppPrefs.setBindAccount(isBoundAccount);
                        if (companyView != null)
                            companyView.showDetail(data);
                        String companyName = data.optString("company_name");
                        String companyShortName = data.optString("company_shortname");
                        String companyLogoPath = data.optString("logo_path");
                        String auditState = data.optString("is_audit");
                        String accountUserName = data.optString("account_user_name");
                        String accountName = data.optString("account_name");
                        String accountPhoto = data.optString("account_photo");
                        String hasPubJobNum = data.optString("has_pub_job_num");
                        int perfectCompanyInfo = data.optInt("company_percent");
                        // Any non-zero count, negative included, turns the message tip on.
                        boolean showMsgTips = data.optInt("new_interview_msg_num") != 0;
                        // For an unbound account the stored company and account values below are
                        // left as they were.
                        if (isBoundAccount) {
                            // Example: "3" stores true, while "0" or an empty string stores false.
                            if (!TextUtils.isEmpty(hasPubJobNum) && !hasPubJobNum.equals("0"))
                                AppPrefs.setReleasePosition(true);
                            else
                                AppPrefs.setReleasePosition(false);
                            AppPrefs.setCompanyShortName(companyShortName);
                            AppPrefs.setCompanyName(companyName);
                            AppPrefs.setCompanyLogoPath(companyLogoPath);
                            AppPrefs.setAccountUserName(accountUserName);
                            AppPrefs.setAccountPhoto(accountPhoto);
                        }
                        companyView.fillForm(auditState, showMsgTips, accountName, accountPhoto, companyName, perfectCompanyInfo, isBoundAccount, hasPhoto);
                        // Each ad entry adds its picture and its link at the same index, so the
                        // two lists stay the same length. A missing or empty list skips showTags.
                        JSONArray adArray = data.optJSONArray("ad_list");
                        if (adArray != null && adArray.length() > 0) {
                            List<String> img = new ArrayList<>();
                            List<String> url = new ArrayList<>();
                            for (int i = 0; i < adArray.length(); i++) {
                                JSONObject adItem = adArray.optJSONObject(i);
                                img.add(adItem.optString("picture"));
                                url.add(adItem.optString("link"));
                            }
                            companyView.showTags(img, url);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while parsing or applying the response is only logged; values
                    // already written to AppPrefs before the failure stay written.
                    Log.e("CompanyResourcePresenter", "loadCompanyResource failed", e);
                }
            }
        });
    }

    public void bindInterviewStatus(String jobId, View view) {
        statusManager.refreshJob(jobId, new RefreshPresenter.RefreshCallback() {
            @Override
            public void onResult(String result) {
                // The view is cast to TextView, so the caller must pass a TextView.
                if (view != null)  {
                    // This is a static flag in AppPaths, so it is visible outside this presenter;
                    // it becomes true only when the result is exactly "1".
                    AppPaths.showTips = result.equals("1");
                    ((TextView) view).setText("1".equals(result) ? "面试" : "");
                    view.setVisibility("1".equals(result) ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
}
