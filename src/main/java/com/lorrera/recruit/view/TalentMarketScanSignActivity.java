/*
 * Shows the result of a talent-market scan sign-in, built from one JSON string passed in the
 * intent extra "TalentMarketScanSignActivity". onCreate binds the views first. fillData then
 * parses the JSON, fills in the company, time, booth, fee and counselor text, and keeps mobile and
 * call_phone for the two dial rows. showSignResult uses result_type to choose which top and bottom
 * panels are visible. The activity finishes itself when the extra is empty or when filling throws.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;

import org.json.JSONObject;

/**
 * 扫码签到页面
 *
 */
public class TalentMarketScanSignActivity extends BaseActivity {

  private TextView tvCompanyName;
  private TextView tvSignTime;
  private TextView tvSignSuccessBottom;
  private TextView tvCounselorName;
  private TextView tvCounselorPhone;
  private TextView tvCounselorTel;
  private TextView tvPlaceNumber;
  private TextView tvScanPayMoney;
  private TextView tvScanEmptyMsg;
  private TextView tvStandNumber;

  private RelativeLayout rlSignFailBottom;
  private RelativeLayout rlScanFailTop;
  private RelativeLayout rlScanEmptyTop;
  private RelativeLayout rlCounselorPhone;
  private RelativeLayout rlSignSuccessTop;

  /**
   * Read from "mobile". It stays empty when the key is missing, and then the mobile row is hidden.
   */
  private String mobile = "";
  /**
   * Read from "call_phone" and dialed by the landline row. That row's text shows "tel_phone",
   * which is a separate key.
   */
  private String callPhone = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_talent_market_scan_sign);
    initViews();
    fillData();
  }

  private void initViews() {
    setTitleBar("签到", "", true, false, "#ffffff");
    tvCompanyName = (TextView) findViewSafely(R.id.tv_company_name);
    tvSignTime = (TextView) findViewSafely(R.id.tv_sign_time);
    tvSignSuccessBottom = (TextView) findViewSafely(R.id.tv_signSuccessBottom);
    tvCounselorName = (TextView) findViewSafely(R.id.tv_counselor_name);
    tvCounselorPhone = (TextView) findViewSafely(R.id.tv_counselor_phone);
    tvCounselorTel = (TextView) findViewSafely(R.id.tv_counselor_tel);
    tvPlaceNumber = (TextView) findViewSafely(R.id.tv_placeNumber);
    tvScanPayMoney = (TextView) findViewSafely(R.id.tv_scan_pay_money);
    tvScanEmptyMsg = (TextView) findViewSafely(R.id.tv_scanEmptyMsg);
    rlSignFailBottom = (RelativeLayout) findViewSafely(R.id.rl_signFailBottom);
    rlScanFailTop = (RelativeLayout) findViewSafely(R.id.rl_scanFailTop);
    rlScanEmptyTop = (RelativeLayout) findViewSafely(R.id.rl_scanEmptyTop);
    rlSignSuccessTop = (RelativeLayout) findViewSafely(R.id.rl_signSuccessTop);
    rlCounselorPhone = (RelativeLayout) findViewSafely(R.id.rl_counselor_phone);
    tvStandNumber = (TextView) findViewSafely(R.id.tv_standNumber);
    // Only the two counselor rows get click listeners. The landline row is looked up here and not
    // kept in a field.
    findViewSafely(R.id.rl_counselor_phone).setOnClickListener(this);
    findViewSafely(R.id.rl_counselor_tel).setOnClickListener(this);
  }

  private void fillData() {
    try {
      String intentData = getIntent().getStringExtra("TalentMarketScanSignActivity");
      // A null or empty extra closes the screen at once.
      if (!TextUtils.isEmpty(intentData)) {
        JSONObject jsonObject = new JSONObject(intentData);
        // optString returns an empty string for a missing key, so a missing field shows as a blank
        // label instead of throwing. A missing result_type gives an empty string, which matches
        // none of "0", "1" or "2".
        String resultType = jsonObject.optString("result_type");
        tvCompanyName.setText(jsonObject.optString("company_name"));
        tvSignTime.setText("签到时间:" + jsonObject.optString("sign_time"));
        tvPlaceNumber.setText("展位:" + jsonObject.optString("booth_ids"));
        String needPayMoney = jsonObject.optString("need_pay_money");
        // For example, need_pay_money "200" shows as "200元", and a missing value shows only "元".
        tvScanPayMoney.setText(needPayMoney + "元");
        tvCounselorName.setText(jsonObject.optString("user_name"));
        tvCounselorTel.setText("座机 : " + jsonObject.optString("tel_phone"));
        mobile = jsonObject.optString("mobile");
        tvCounselorPhone.setText("手机 : " + mobile);
        // The mobile row is hidden when there is no number, so it can only be tapped when there is
        // something to dial.
        rlCounselorPhone.setVisibility(TextUtils.isEmpty(mobile) ? View.GONE : View.VISIBLE);
        tvScanEmptyMsg.setText(jsonObject.optString("sign_msg"));
        // The stand-count line is always hidden here, even though its text is set below.
        tvStandNumber.setVisibility(View.GONE);
        tvStandNumber
            .setText("您的特展剩余定展次数 " + jsonObject.optString("booth_last_count") + " 次");
        showSignResult(resultType);
        // Any exception before this point finishes the activity, so callPhone matters only after a
        // full, successful fill.
        callPhone = jsonObject.optString("call_phone");
      } else {
        finish();
      }
    } catch (Exception e) {
      // Any parse or view error closes the screen, and the exception is not rethrown.
      finish();
      e.getLocalizedMessage();
    }
  }

  @Override
  public void onBackClick() {
    super.onBackClick();
    finish();
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.rl_counselor_phone:
        // Both dial cases skip an empty number. ACTION_DIAL only opens the dialer with the number
        // filled in, so no call-phone permission is needed.
        if (!TextUtils.isEmpty(mobile)) {
          Uri uri = Uri.parse("tel:" + mobile);
          Intent intent = new Intent(Intent.ACTION_DIAL, uri);
          startActivity(intent);
        }
        break;
      case R.id.rl_counselor_tel:
        if (!TextUtils.isEmpty(callPhone)) {
          Uri uri = Uri.parse("tel:" + callPhone);
          Intent intent = new Intent(Intent.ACTION_DIAL, uri);
          startActivity(intent);
        }
        break;
    }
  }

  private void showSignResult(String resultType) {
    // result_type "1" shows the success top and the first tip, "2" shows the scan-fail top and the
    // payment tip, and "0" shows the empty top and the fail bottom. Any other value hides all
    // three top panels and both bottom views.
    rlSignSuccessTop.setVisibility(resultType.equals("1") ? View.VISIBLE : View.GONE);
    rlScanFailTop.setVisibility(resultType.equals("2") ? View.VISIBLE : View.GONE);
    rlScanEmptyTop.setVisibility(resultType.equals("0") ? View.VISIBLE : View.GONE);
    // Every value except "1" gets the payment tip text, but only "2" makes it visible.
    tvSignSuccessBottom.setText(resultType.equals("1") ?
        "温馨提示:\n 1.请在自己的展位上进行招聘。\n 2.请不要在场内通道,入口拉人发传单"
        : "温馨提示:\n 如果使用手机支付,请提前打开手机客户端,可以提高签到效率");
    tvSignSuccessBottom.setVisibility(
        resultType.equals("1") || resultType.equals("2") ? View.VISIBLE : View.GONE);
    rlSignFailBottom.setVisibility(resultType.equals("0") ? View.VISIBLE : View.GONE);
  }
}
