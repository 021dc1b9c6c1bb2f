/*
 * Loads and shows the details of a single interview invite. The invite id comes from the launching
 * intent and is sent alone to the get_invite_detail request through VolleyApi. On a successful
 * reply the data object is bound to the views, and the loading state of detailLayout moves from 1
 * to 2. A reply without success, or one that cannot be parsed, switches to state 3 with a message.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.VolleyApi;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InterviewNoteDetailActivity extends BaseActivity {

    private ImageView logoView;
    private TextView companyView;
    private TextView timeView;
    private TextView positionView;
    private TextView contactView;
    private TextView addressView;
    private TextView remarkTitleView;
    private TextView remarkView;
    private RelativeLayout detailLayout;

    private String inviteId = "";

    private HashMap<String, String> params = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_note_detail);

        initViews();
        readIntent();
        showLoadingState(1,detailLayout,"");
    }

    public void initViews() {
        // The loading layout is set up before the views are looked up, and before onCreate calls
        // showLoadingState on detailLayout.
        initLoadingLayout();

        setTitleBar("面试详情", "", true, false, "");

        logoView = (ImageView) findViewSafely(R.id.iv_companyLogo);
        companyView = (TextView) findViewSafely(R.id.tv_companyName);
        timeView = (TextView) findViewSafely(R.id.tv_interviewTime);
        positionView = (TextView) findViewSafely(R.id.tv_interviewPosition);
        contactView = (TextView) findViewSafely(R.id.tv_interviewContact);
        addressView = (TextView) findViewSafely(R.id.tv_interviewAddress);
        remarkTitleView = (TextView) findViewSafely(R.id.tv_interviewRemarkTitle);
        remarkView = (TextView) findViewSafely(R.id.tv_interviewRemark);
        detailLayout = (RelativeLayout) findViewSafely(R.id.rl_interviewDetail);

    }

    private void readIntent() {
        // getStringExtra gives null when the extra is absent, and that value goes into the request
        // as it is.
        inviteId = getIntent().getStringExtra("invite_id");
        requestDetail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }
    @Override
    public void onBackClick() {
        // finish() is called after the base back handling runs.
        super.onBackClick();
        finish();
    }


    private void requestDetail() {
        // The map is cleared first, so invite_id is the only parameter sent.
        params.clear();
        params.put("invite_id", inviteId);
        VolleyApi.request(this, "get_invite_detail", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optBoolean returns false when success is missing, so such a reply takes the
                    // failure branch. That branch shows msg, or "" when msg is absent.
                    if (jsonObject.optBoolean("success")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // Anything thrown while binding is caught inside bindDetail, so the state
                        // still moves to 2 afterwards.
                        bindDetail(data);
                        showLoadingState(2,detailLayout,"");
                    } else {
                        showLoadingState(3,detailLayout,jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    showLoadingState(3,detailLayout,"对不起,没找到你要的信息");
                }
            }
        });
    }



    /**
     * optString returns "" for missing keys, so absent fields show as empty text. A null data
     * object makes the first optString call throw, and that exception is printed and ignored.
     */
    private void bindDetail(JSONObject data) {
        try {
            ImageLoader.getInstance().display(InterviewNoteDetailActivity.this,
                    data.optString("logo_path"), logoView, R.mipmap.company_list_enterprise_img);
            companyView.setText(data.optString("company_name") + " 邀您面试");
            timeView.setText(data.optString("audition_time"));
            // The station is wrapped in a colored font tag, followed by two spaces and the salary,
            // and the whole string is rendered as HTML. For example, station "Cashier" with salary
            // "3000" becomes a colored "Cashier" followed by plain "3000".
            positionView.setText(AppUtils.fromHtml("<font color=#0ddfce>" + data.optString("station") + "</font>  "
                    + data.optString("salary")));
            contactView.setText(data.optString("audition_link_tel"));
            addressView.setText(data.optString("audition_address"));
            String remark = data.optString("audition_remark");
            // The remark title and body are hidden or shown together, so an empty remark leaves no
            // heading on its own.
            if(TextUtils.isEmpty(remark)){
                remarkView.setVisibility(View.GONE);
                remarkTitleView.setVisibility(View.GONE);
            }else{
                remarkTitleView.setVisibility(View.VISIBLE);
                remarkView.setVisibility(View.VISIBLE);
                remarkView.setText(remark);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
