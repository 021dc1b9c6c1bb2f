/*
 * Lists colleague accounts from a JSON array passed in the "data" extra and lets the user toggle
 * any of them. The right title button sends the resume to the chosen accounts. Each row keeps its
 * own selected flag in its view tag and updates selectedAccounts when tapped. A share button
 * appears only when the "share_data" extra is present, and it opens a share dialog built from that
 * JSON.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.ShareDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简历详情页面转发直聘账号
 */
public class ResumeDetailRecommendOtherHrActivity extends BaseActivity {

    private LinearLayout peopleArea;
    private ScrollView scrollView;
    /**
     * Holds the account ids of the selected rows in the order they were tapped. A row's id is
     * removed when the row is tapped again.
     */
    private List<String> selectedAccounts = new ArrayList<>();
    private String resumeId;
    private String shareData;
    private TextView shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_hr);
        initViews();
        loadHrList();
    }

    private void initViews() {
        initLoadingLayout();
        setTitleBar("转发给同事", "确定", true, true, "#ffffff");
        peopleArea = (LinearLayout) findViewById(R.id.ll_peopleArea);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        shareButton = (TextView) findViewById(R.id.tv_shareResume);
        findViewById(R.id.tv_title_right).setOnClickListener(this);
        shareButton.setOnClickListener(this);

    }

    private void loadHrList() {
        String data = getIntent().getStringExtra("data");
        resumeId = getIntent().getStringExtra("resume_id");
        shareData = getIntent().getStringExtra("share_data");
        // The share button stays hidden when share_data is absent, and onClick checks the same
        // condition again.
        shareButton.setVisibility(TextUtils.isEmpty(shareData) ? View.GONE :View.VISIBLE);
        if (!TextUtils.isEmpty(data)) {
            try {
                // Old rows are cleared before the array is parsed, so a reload does not leave
                // duplicate rows.
                peopleArea.removeAllViews();
                JSONArray array = new JSONArray(data);
                showLoadingState(2, scrollView, "");
                for (int i = 0 ;i < array.length(); i++) {
                    View itemView = LayoutInflater.from(this).inflate(R.layout.activity_recommend_other_hr_item, null);
                    JSONObject item = array.optJSONObject(i);
                    final String accountId = item.optString("account_id");
                    TextView peopleName = (TextView) itemView.findViewById(R.id.tv_peopleName);
                    RoundedImageView header = (RoundedImageView) itemView.findViewById(R.id.iv_header);
                    final ImageView selectView = (ImageView) itemView.findViewById(R.id.iv_hrSelect);
                    // The tag starts as false and flips on each tap, which drives both the icon
                    // and whether the id is added to or removed from selectedAccounts.
                    itemView.setTag(false);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!(boolean)view.getTag()) {
                                selectView.setImageResource(R.mipmap.other_hr_selected);
                                selectedAccounts.add(accountId);
                                view.setTag(true);
                            }
                            else {
                                selectView.setImageResource(R.mipmap.other_hr_unselected);
                                selectedAccounts.remove(accountId);
                                view.setTag(false);
                            }
                        }
                    });
                    peopleName.setText(item.optString("user_name"));
                    ImageLoader.getInstance().display(this, item.optString("head_photo"), header, R.mipmap.user_img_);
                    peopleArea.addView(itemView);
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
                // If parsing fails, the "no other accounts" state is shown, the same as when data
                // is empty.
                showLoadingState(3, scrollView, "没有其他直聘账号");
            }
        }
        else {
            showLoadingState(3, scrollView, "没有其他直聘账号");
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.tv_shareResume && !TextUtils.isEmpty(shareData)) {
            try {
                JSONObject item = new JSONObject(shareData);
                // The title, image, description and link are read from share_data. Any missing key
                // yields an empty string from optString.
                ShareDialog shareDialog = new ShareDialog(this, "", item.optString("share_tile"), item.optString("share_img"), item.optString("share_desc"), item.optString("share_link"));
                shareDialog.show();
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onRightTitleClick() {
        // The ids are joined with a trailing comma, so selecting "a" and then "b" sends "a,b,".
        if (selectedAccounts.size() > 0) {
            String account = "";
            for (int i = 0; i < selectedAccounts.size(); i++) {
                account += selectedAccounts.get(i) + ",";
            }
            showLoadFailed(account);
        }
        else {
            CommonDialog dialog = new CommonDialog(this, "请至少选择一个直聘帐号", 1);
            dialog.show();
        }
    }

    private void showLoadFailed(String accounts) {
        showLoadingDialog(this, "加载中...");
        // The resume id and the joined account list go into the action string itself, with no
        // separate params map.
        VolleyApi.request(this, "send_resume_to_other&resume_id=" + resumeId + "&account_list=" + accounts, null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    // On success the activity closes after the toast. On failure it stays open so
                    // the user can change the selection and try again.
                    if (json.optBoolean("success")) {
                        ToastHelper.showToast("推荐成功");
                        dismissLoadingDialog();
                        finish();
                    }
                    else {
                        ToastHelper.showToast(json.optString("msg"));
                    }
                } catch (final Exception ex) {
                    ToastHelper.showToast("转给其他直聘帐号失败");
                    ex.printStackTrace();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }
}
