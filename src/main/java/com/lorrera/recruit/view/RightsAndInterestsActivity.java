/*
 * Fetches the company's resource quotas from get_company_resource and shows the membership level,
 * expiry text and a four-column grid of count and title tiles. A loading dialog is shown before
 * the request and dismissed in the response handler's finally block. Which tiles appear depends on
 * service_type: "0" gives three, "2" and any other value give seven different sets. Several tiles
 * show a "left/total" pair as a styled HTML span. The handler also stores in AppPrefs whether the
 * company has published jobs.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// 服务与权益
public class RightsAndInterestsActivity extends BaseActivity {
    private ResourceAdapter resourceAdapter;
    private TextView vipNameView;
    private TextView vipTimeOutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rights_and_interests);
        setTitleBar("我的权益", "", true, false, "#ffffff");
        initViews();
        loadResources();
    }
    /**
     *初始化视图
     */
    private void initViews() {
        vipNameView = (TextView) findViewSafely(R.id.tv_vipName);
        vipTimeOutView = (TextView) findViewSafely(R.id.tv_vipTimeOut);
        RecyclerView recyclerView = (RecyclerView) findViewSafely(R.id.rv_countData);
        //设置管理器
        GridLayoutManager gridLayoutManager= new  GridLayoutManager(this,4);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Starts empty and is refilled on each successful response.
        resourceAdapter = new ResourceAdapter(new ArrayList<ResourceItem>());
        //设置适配器
        recyclerView.setAdapter(resourceAdapter);
    }


    /**
     * 加载服务
     */
    public void loadResources() {
        showLoadingDialog(this, "加载中...");
        // No parameters are sent; the raw response string goes to showLoadFailed, which parses it.
        VolleyApi.request(this, "get_company_resource", null, response -> showLoadFailed(response));
    }

    //返回的服务
    private void showLoadFailed(String response) {
        try {
            JSONObject jsonResult = new JSONObject(response);
            // When success is false nothing is shown; only the dialog is dismissed in finally.
            if (jsonResult.optBoolean("success")) {
                JSONObject jsonData = jsonResult.optJSONObject("data");
                // Data is shown only for a related company ("1"); otherwise a toast asks to bind
                // one. A missing data object throws and is caught below.
                if (jsonData.optString("is_related_company").equals("1")) {
                    String serviceType = jsonData.optString("service_type");
                    String levelName = jsonData.optString("level_name");
                    String vipTime = jsonData.optString("vip_end_time");
                    String is_over = jsonData.optString("vip_is_over");
                    String canPublishTotalNum = jsonData.optString("total_job_num");
                    String freeTotalJobNum = jsonData.optString("free_job_num");
                    String freeNum = jsonData.optString("pricing_free_job_num");
                    String qualityTotalJobNum = jsonData.optString("qulity_job_num");
                    String qualityNum = jsonData.optString("pricing_job_boutique");
                    String lastRefreshJob = jsonData.optString("last_refresh_point");
                    String lastZhiLianNum = jsonData.optString("last_sub_account_num");
                    String zhiLianNum = jsonData.optString("sub_account_num");
                    String lastTalk = jsonData.optString("last_chat_point");
                    String lastSms = jsonData.optString("last_sms_num");
                    String lastJob = jsonData.optString("last_job_point");
                    String optExtension = jsonData.optString("spread_overage");
                    String canPublishNum = jsonData.optString("can_pub_job_num");
                    String lastResumeDownPoint = jsonData.optString("over_resume_down_num");
                    // First number blue, second grey. Example: can_pub_job_num 3 and total_job_num
                    // 10 read "3/10" with the 3 in blue. The other three spans follow the same
                    // pattern with their own field pairs.
                    CharSequence canPublishHtml = AppUtils.parseHtml("<font color=#426fe6>" + canPublishNum + "</font>/<font color=#333333>" + canPublishTotalNum + "</font>");
                    CharSequence zhiLianNumHtml = AppUtils.parseHtml("<font color=#426fe6>" + lastZhiLianNum + "</font>/<font color=#333333>" + zhiLianNum + "</font>");
                    CharSequence freeNumHtml = AppUtils.parseHtml("<font color=#426fe6>" + freeTotalJobNum + "</font>/<font color=#333333>" + freeNum + "</font>");
                    CharSequence qualityNumHtml = AppUtils.parseHtml("<font color=#426fe6>" + qualityTotalJobNum + "</font>/<font color=#333333>" + qualityNum + "</font>");
                    String check_receive_resume = jsonData.optString("has_pub_job_num");
                    // Empty or "0" stores false; any other value, even a non-numeric one, stores
                    // true.
                    if (TextUtils.isEmpty(check_receive_resume) || check_receive_resume.equals("0")) {
                        AppPrefs.setReleasePosition(false);
                    } else {
                        AppPrefs.setReleasePosition(true);
                    }
                    // An empty end time stays empty. With vip_is_over "0" the time gets "到期"
                    // appended, e.g. T becomes "T到期". Any other value replaces it with "已过期".
                    if (!TextUtils.isEmpty(vipTime)) {
                        if (is_over.equals("0")) {
                            vipTime += "到期";
                        } else {
                            vipTime = "已过期";
                        }
                    }
                    vipNameView.setText(levelName);
                    vipTimeOutView.setText(vipTime);
                    // Cleared first so a reload does not duplicate tiles.
                    resourceAdapter.clearItems();
                    // String literal first, so a missing service_type ("" from optString) falls to
                    // the last branch rather than throwing.
                    if ("0".equals(serviceType)) {
                        resourceAdapter.addData(new ResourceItem(canPublishHtml,"可发布职位"));
                        resourceAdapter.addData(new ResourceItem(optExtension,"推广金"));
                        resourceAdapter.addData(new ResourceItem(lastResumeDownPoint,"简历点"));
                    } else if ("2".equals(serviceType)) {
                        resourceAdapter.addData(new ResourceItem(freeNumHtml,"免费职位"));
                        resourceAdapter.addData(new ResourceItem(qualityNumHtml,"精品职位"));
                        resourceAdapter.addData(new ResourceItem(optExtension,"推广金"));
                        resourceAdapter.addData(new ResourceItem(lastResumeDownPoint,"简历点"));
                        resourceAdapter.addData(new ResourceItem(lastRefreshJob,"刷新点"));
                        resourceAdapter.addData(new ResourceItem(lastJob,"精品点"));
                        resourceAdapter.addData(new ResourceItem(zhiLianNumHtml,"直聘账号"));
                    } else {
                        resourceAdapter.addData(new ResourceItem(canPublishHtml,"可发布职位"));
                        resourceAdapter.addData(new ResourceItem(optExtension,"推广金"));
                        resourceAdapter.addData(new ResourceItem(lastResumeDownPoint,"简历点"));
                        resourceAdapter.addData(new ResourceItem(lastRefreshJob,"刷新点"));
                        resourceAdapter.addData(new ResourceItem(lastTalk,"聊一聊"));
                        resourceAdapter.addData(new ResourceItem(lastSms,"短信数"));
                        resourceAdapter.addData(new ResourceItem(zhiLianNumHtml,"直聘账号"));
                    }
                } else {
                    ToastHelper.showToast("您还没有绑定企业");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dismissLoadingDialog();
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    //服务图标(使用用来存储数据）
    private static class ResourceItem {
        public CharSequence count;
        public String title;

        public ResourceItem(CharSequence count, String title) {
            this.count = count;
            this.title = title;
        }
    }

    //服务适配器（实体参数）
    private static class ResourceAdapter extends BaseQuickAdapter<ResourceItem, BaseViewHolder> {
        @Override
        protected void convert(BaseViewHolder baseViewHolder, ResourceItem resourceItem) {
            bindItem(baseViewHolder,resourceItem);
        }

        ResourceAdapter(List<ResourceItem> data) {
            // Each item is bound into item_rights_and_interests through convert.
            super(R.layout.item_rights_and_interests, data);
        }

        protected void bindItem(BaseViewHolder vh, ResourceItem data) {
            vh.setText(R.id.tv_count, data.count);
            vh.setText(R.id.tv_title, data.title);
        }
        /**
         * Empties the adapter's own data list in place and redraws.
         */
        public void clearItems() {
            getData().clear();
            notifyDataSetChanged();
        }
    }

}
