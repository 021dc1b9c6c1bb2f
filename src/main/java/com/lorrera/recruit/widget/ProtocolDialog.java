/*
 * Shows the app usage protocol in a scrolling dialog sized to three fifths of the screen height.
 * When the host activity is not a SettingActivity, the dialog cannot be cancelled and acts as a
 * gate: the user toggles the agree text, and only then does the submit button send an
 * add_agreement request through VolleyApi and close the dialog. From a SettingActivity, the agree
 * text and submit button are hidden and the dialog can be cancelled, so it is read-only.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.SettingActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用使用协议弹出框
 */
public class ProtocolDialog extends BaseDialog {

    private TextView agreeTextView;
    private Button submitButton;
    private LinearLayout parentLayout;
    private TextView protocolTextView;
    private ScrollView scrollView;
    private String protocolText;
    /**
     * Flipped by each tap on the agree text; submit does nothing while it is false.
     */
    private boolean agreed = false;
    private Activity activity;

    public ProtocolDialog(Activity activity, String protocolText) {
        super(activity, R.style.Alert_Dialog);
        this.protocolText = protocolText;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound in onCreate, so the protocol text is applied when the dialog is first
        // shown, not in the constructor.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_use_protocol);
        setupWindow();
        // Outside a SettingActivity, neither back nor an outside touch closes the dialog.
        setCanceledOnTouchOutside(activity instanceof SettingActivity);
        setCancelable(activity instanceof SettingActivity);
        initViews();
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        agreeTextView = (TextView) findViewById(R.id.tv_agreeProtocol);
        submitButton = (Button) findViewById(R.id.btn_submit);
        parentLayout = (LinearLayout) findViewById(R.id.ll_parentLayout);
        protocolTextView = (TextView) findViewById(R.id.tv_protocol);
        protocolTextView.setText(protocolText);

        agreeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreed = !agreed;
                agreeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(agreed ? R.mipmap.selection_box_on :
                        R.mipmap.selection_box_off,0,0,0);
                submitButton.setBackgroundResource(agreed ? R.drawable.common_submit_btn_click_style : R.drawable
                        .common_cancel_btn_click_style);
                submitButton.setTextColor(activity.getResources().getColor(agreed ? R.color.white : R.color.color_999999));
            }
        });

        if (activity instanceof SettingActivity) {
            agreeTextView.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);

        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(agreed){
                    VolleyApi.request(activity, "add_agreement",null, new VolleyApi
                            .ResponseListener() {
                        @Override
                        public void response(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Dismisses right after issuing the request, without waiting for its response.
                    dismiss();
                }
            }
        });
        // Runs last because it needs scrollView bound above.
        adjustHeight();
    }

    private void adjustHeight() {
        //设置该View占据屏幕的3/5
        DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics(activity);
        int screenHeight = displayMetrics.heightPixels;
        // The cast requires the scroll view's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        // Integer division comes before the multiply: a 1920 px screen gives 384 * 3 = 1152 px,
        // and a 1001 px screen gives 200 * 3 = 600 px.
        linearLayoutParams.height = screenHeight / 5 * 3;
        scrollView.setLayoutParams(linearLayoutParams);
    }
}
