/*
 * Lets the user create or edit a job's paid promotion: its bid, daily budget, end time and on/off
 * switch. The promotion arrives as a JSON string in the "precisionMarketingData" extra and is
 * saved through the "save_job_spread" request. onCreate runs initViews, bindData and
 * initTimePicker in that order, because bindData writes into views that initViews finds, and the
 * picker's listener writes into marketingStopTime. spreadData, isNewSpread, isEffect and
 * averageBid are shared state: bindData fills them, the switch and the save dialog flip isEffect,
 * and saveSpread reads them. On success, saveSpread writes the saved values back into spreadData
 * and returns it as the "data" result extra.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.Logger;
import com.lorrera.recruit.utils.TextLinkSpan;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.DateTimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 精准推广
 */
public class PrecisionMarketingActivity extends BaseActivity {
    private TextView marketingSwitch;
    private TextView marketingPosition;
    private TextView placeOfSort;
    private TextView dailyBudgetDescription;
    private TextView marketingStopDescription;
    private TextView marketingState;
    private TextView marketingStateDescription;
    private TextView averagePrice;
    private TextView consumeDailyBudget;
    private TextView marketingStopTime;
    private TextView myPriceHint;
    private TextView tips;
    private EditText inputMyPrice;
    private EditText inputDailyBudget;
    private LinearLayout myPriceDescription;
    private Button saveButton;
    private DateTimePicker timePicker;
    /**
     * Current time as "yyyy-MM-dd HH:mm", set in initTimePicker; it is both the earliest
     * selectable time and the time the picker opens at when no end time is shown.
     */
    private String defaultTime;
    /**
     * Promotion record parsed from the intent extra; stays null if the extra is empty, and after a
     * successful save it is updated in place and sent back to the caller.
     */
    private JSONObject spreadData = null;
    /**
     * The "avg_bid" value as text; empty means no average is known, which hides the average label
     * and turns off the low-bid hint.
     */
    private String averageBid = "";
    /**
     * Local on/off state of the promotion, read from "is_effect" and then flipped by the switch or
     * the save dialog; nothing is sent until save.
     */
    private boolean isEffect = false;
    /**
     * True when the record has no spread_id; new promotions hide the status views and are always
     * saved with is_effect "1".
     */
    private boolean isNewSpread = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_precision_marketing);
        initViews();
        bindData();
        initTimePicker();
    }

    /**
     * Finds the views and registers clicks on the switch, the end-time field, the save button and
     * the three description toggles. It fills the three description texts as HTML with the key
     * phrase in blue, and watches the bid input for the low-bid hint.
     */
    private void initViews() {
        setTitleBar("精准推广", "", true, true, "");

        marketingSwitch = findAndBindClick(R.id.tv_marketingSwitch, true);
        marketingPosition = findViewSafely(R.id.tv_marketingPosition);
        dailyBudgetDescription = findViewSafely(R.id.tv_dailyBudgetDescription);
        marketingStopDescription = findViewSafely(R.id.tv_marketingStopDescription);
        marketingState = findViewSafely(R.id.tv_marketingState);
        marketingStateDescription = findViewSafely(R.id.tv_marketingStateDescription);
        averagePrice = findViewSafely(R.id.tv_averagePrice);
        consumeDailyBudget = findViewSafely(R.id.tv_consumeDailyBudget);
        marketingStopTime = findAndBindClick(R.id.tv_selectMarketingStopTime, true);
        myPriceHint = findViewSafely(R.id.tv_myPriceHint);
        placeOfSort = findViewSafely(R.id.tv_placeOfSort);
        inputMyPrice = findViewSafely(R.id.et_inputMyPrice);
        inputDailyBudget = findViewSafely(R.id.et_inputDailyBudget);
        myPriceDescription = findViewSafely(R.id.ll_myPriceDescription);
        saveButton = findAndBindClick(R.id.btn_save, true);
        findAndBindClick(R.id.tv_showMyPriceDescription, true);
        findAndBindClick(R.id.tv_showDailyBudgetDescription, true);
        findAndBindClick(R.id.tv_showMarketingStopDescription, true);
        tips = findViewSafely(R.id.tv_tips);
        // Must run after tips is found, because it builds the link from the text already in that
        // view.
        initTipsLink();

        placeOfSort.setText(AppUtils.fromHtml("展示位置排名=<font color=#426fe6>出价*用户点击率</font>"));
        dailyBudgetDescription.setText(AppUtils.fromHtml("每日预算为当天最大消费金额，<font color=#426fe6>消费金额大于每日预算</font>，广告自动下线，第二天再自动开启(截止时间前)"));
        marketingStopDescription.setText(AppUtils.fromHtml("到达<font color=#426fe6>截止时间</font>后，广告将自动下线"));

        inputMyPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Shows myPriceHint when the bid is below the average plus one. For example, avg_bid
            // "2.5" with a typed 3 gives 3 < 3.5, so the hint shows, while 4 hides it; an empty
            // bid or an empty average also hides it.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String myPrice = inputMyPrice.getText().toString();
                if (!TextUtils.isEmpty(averageBid) && !TextUtils.isEmpty(myPrice)
                        && Integer.valueOf(myPrice) < Float.valueOf(averageBid) + 1) {
                    myPriceHint.setVisibility(View.VISIBLE);
                } else {
                    myPriceHint.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Fills the screen from the intent JSON. If the extra is empty, the activity closes and
     * returns before spreadData is set; any parse error is logged, and views after the failing
     * step keep their layout defaults.
     */
    private void bindData() {
        try {
            String data = getIntent().getStringExtra("precisionMarketingData");
            if (TextUtils.isEmpty(data)) {
                finish();
                return;
            }
            spreadData = new JSONObject(data);
            // optString yields "" for an absent key, so a record without spread_id is treated as
            // new.
            isNewSpread = TextUtils.isEmpty(spreadData.optString("spread_id"));
            marketingPosition.setText("推广职位:" + spreadData.optString("position"));
            // The three descriptions start hidden; the matching toggles in onClick show and hide
            // them.
            myPriceDescription.setVisibility(View.GONE);
            dailyBudgetDescription.setVisibility(View.GONE);
            marketingStopDescription.setVisibility(View.GONE);
            saveButton.setText(isNewSpread ? "立即开启" : "确认修改");

            //开启推广
            marketingSwitch.setVisibility(isNewSpread ? View.GONE : View.VISIBLE);
            // Only the exact string "1" counts as on; a missing is_effect reads as off.
            isEffect = spreadData.optString("is_effect").equals("1");
            marketingSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(isEffect ? R.mipmap.butten_on : R.mipmap.butten_off, 0, 0, 0);
            marketingSwitch.setText(isEffect ? "已开启" : "已关闭");
            //推广状态
            boolean isOnline = spreadData.optString("status").equals("1");
            marketingState.setVisibility(isNewSpread ? View.GONE : View.VISIBLE);
            marketingState.setText(isOnline ? "推广状态：已上线" : "推广状态：已下线");
            marketingStateDescription.setVisibility(isNewSpread ? View.GONE : View.VISIBLE);
            String downlineCourse = spreadData.optString("downline_course");
            // The offline reason appears in parentheses only while the promotion is offline and a
            // reason is present; otherwise the text is cleared.
            marketingStateDescription.setText(isOnline || TextUtils.isEmpty(downlineCourse) ? "" : "(" + downlineCourse + ")");
            //平均出价
            averageBid = spreadData.optString("avg_bid");
            averagePrice.setText(TextUtils.isEmpty(averageBid) ? "" : "(平均出价" + averageBid + "元)");
            // Hidden when the average is empty or exactly the string "0"; any other text, such as
            // "0.0", is shown.
            averagePrice.setVisibility((TextUtils.isEmpty(averageBid) || "0".equals(averageBid)) ? View.GONE : View.VISIBLE);
            //已消费金额
            String consumeDailyBudgetText = spreadData.optString("bid_consum");
            // A missing bid_consum is shown as a spent amount of 0.
            consumeDailyBudget.setText("(已消费" + (TextUtils.isEmpty(consumeDailyBudgetText) ? 0 : consumeDailyBudgetText) + "元)");
            consumeDailyBudget.setVisibility(isNewSpread ? View.GONE : View.VISIBLE);
            //截止时间
            String endTime = spreadData.optString("end_time");
            marketingStopTime.setText(endTime);

            // averageBid is already set at this point, so setting the bid text fires the
            // TextWatcher and shows the hint correctly for the loaded bid.
            inputMyPrice.setText(spreadData.optString("bid"));
            inputDailyBudget.setText(spreadData.optString("budget"));
        } catch (Exception e) {
            Logger.logV(e.getLocalizedMessage());
        }
    }

    /**
     * Builds the end-time picker. Its range runs from the current minute to the same minute ten
     * years later, both formatted "yyyy-MM-dd HH:mm", and a selection is written straight into
     * marketingStopTime.
     */
    private void initTimePicker() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 10);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // 格式化当前系统日期
        defaultTime = sdf.format(new Date());
        String endTime = sdf.format(calendar.getTimeInMillis());
        timePicker = new DateTimePicker(this, new DateTimePicker.DateSelectListener() {
            @Override
            public void onDateSelected(String time) {
                marketingStopTime.setText(time);
            }
        }, defaultTime, endTime);
        timePicker.setShowTime(true);
        timePicker.setScrollLoop(false);
    }

    /**
     * Handles the switch, the three description toggles, the end-time field and the save button;
     * every other id is left to the base class.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_marketingSwitch:
                // Only flips local state and the icon and label; the server sees the change on the
                // next save.
                isEffect = !isEffect;
                marketingSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(isEffect ? R.mipmap.butten_on : R.mipmap.butten_off, 0, 0, 0);
                marketingSwitch.setText(isEffect ? "已开启" : "已关闭");
                break;
            case R.id.tv_showMyPriceDescription:
                myPriceDescription.setVisibility(myPriceDescription.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.tv_showDailyBudgetDescription:
                dailyBudgetDescription.setVisibility(dailyBudgetDescription.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.tv_showMarketingStopDescription:
                marketingStopDescription.setVisibility(marketingStopDescription.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.tv_selectMarketingStopTime:
                // Opens the picker at the end time already shown, or at the current time when none
                // is set.
                String endTime = marketingStopTime.getText().toString();
                timePicker.show(TextUtils.isEmpty(endTime) ? defaultTime : endTime);
                break;
            case R.id.btn_save:
                onSaveClick();
                break;

            default:
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks the inputs in this order: empty bid, empty budget, then a budget below the bid. For
     * example, bid 5 with budget 3 is rejected, while bid 5 with budget 5 passes because the check
     * is strictly less-than.
     */
    private void onSaveClick() {
        final String price = inputMyPrice.getText().toString();
        final String budget = inputDailyBudget.getText().toString();
        final String endTime = marketingStopTime.getText().toString();

        if (TextUtils.isEmpty(price)) {
            showConfirmDialog("请输入最低1元的出价");
            return;
        } else if (TextUtils.isEmpty(budget)) {
            showConfirmDialog("请输入每日预算");
            return;
        } else if (Float.valueOf(budget) < Float.valueOf(price)) {
            showConfirmDialog("每日预算不能低于出价");
            return;
        }

        // New promotions and enabled ones are saved at once; only an existing, disabled promotion
        // makes the user choose first.
        String status = isNewSpread || isEffect ? "1" : "0";
        if (!status.equals("0")) {
            saveSpread(price, budget, endTime);
            return;
        }

        CommonDialog commonDialog = new CommonDialog(this, "当前推广未开启，推广无法生效，是否同时开启此推广？", 2);
        commonDialog.setButtonTexts("立即开启", "取消");
        commonDialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                // isEffect is false on this path, so the flip turns it on and saveSpread sends
                // is_effect "1".
                isEffect = !isEffect;
                marketingSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(isEffect ? R.mipmap.butten_on : R.mipmap.butten_off, 0, 0, 0);
                marketingSwitch.setText(isEffect ? "已开启" : "已关闭");
                saveSpread(price, budget, endTime);
            }

            @Override
            public void onCancel() {
                // Cancelling still saves the edits, with the promotion left disabled.
                saveSpread(price, budget, endTime);
            }
        });
        commonDialog.show();
    }

    /**
     * Sends the edited values with the current spread_id, which is empty for a new promotion.
     * is_effect is computed from the state at call time, so it reflects a flip made just before in
     * the dialog.
     */
    private void saveSpread(final String price, final String budget, final String endTime) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("spread_id", spreadData.optString("spread_id"));
        params.put("job_id", spreadData.optString("job_id"));
        params.put("is_effect", isNewSpread || isEffect ? "1" : "0");
        params.put("bid", price);
        params.put("budget", budget);
        // Adds seconds to the picker's minute format: a time ending 18:30 is sent as 18:30:00, and
        // an empty end time stays empty.
        params.put("end_time", TextUtils.isEmpty(endTime) ? "" : endTime + ":00");
        showLoadingDialog(this, "保存中...");
        VolleyApi.request(this, "save_job_spread", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.optBoolean("success")) {
                        // On success, takes the new spread_id and spread_string from the
                        // response's data object. The local end_time keeps the minute format
                        // without the added seconds, and status is marked online whenever the
                        // saved promotion is enabled.
                        spreadData.put("spread_id", jsonObject.optJSONObject("data").optString("spread_id"));
                        spreadData.put("bid", price);
                        spreadData.put("budget", budget);
                        spreadData.put("end_time", endTime);
                        spreadData.put("is_effect", params.get("is_effect"));
                        spreadData.put("status", isNewSpread || isEffect ? "1" : "0");
                        spreadData.put("spread_string", jsonObject.optJSONObject("data").optString("spread_string"));
                        ToastHelper.showToast("保存成功");
                        Intent intent = new Intent();
                        intent.putExtra("data", spreadData.toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastHelper.showToast(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    Logger.logV(e.getLocalizedMessage());
                    ToastHelper.showToast("保存失败");
                } finally {
                    // Runs on success, on a server error message and on a parse failure alike, so
                    // the loading dialog never stays up after a response.
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Sends the title-bar back button through the same exit confirmation as the system back key.
     */
    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    /**
     * Always asks before leaving, even with no edits. Confirming closes the screen without setting
     * a result, so the caller gets no updated data; cancelling keeps the screen open.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard();
        CommonDialog dialog = new CommonDialog(this, "您正在修改，是否直接退出", 2);
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * Turns the last four characters of the tips text into a link in the base color that opens
     * PromotionExampleActivity. The layout text must have at least four characters for the span
     * range to be valid, and LinkMovementMethod is what makes the span respond to taps.
     */
    private void initTipsLink() {
        String textContent = tips.getText().toString();
        SpannableString spStr = new SpannableString(textContent);
        TextLinkSpan link = new TextLinkSpan(ContextCompat.getColor(this, R.color.base_color));
        link.setClickHandler(new TextLinkSpan.TextClickHandler() {
            @Override
            public void textClick() {
                AppUtils.startActivity(PrecisionMarketingActivity.this, PromotionExampleActivity.class);
            }
        });
        spStr.setSpan(link, textContent.length() - 4, textContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tips.setText(spStr);
        tips.setMovementMethod(LinkMovementMethod.getInstance());

    }
}
