/*
 * Builds and submits keyword top-placement entries for a job. Rows in a LinearLayout each own one
 * JSON entry in `selectedItems`, matched by an "id". renderTimeItems adds rows for existing
 * placements that can be extended, and addTimeItem adds new rows. The rows' listeners and
 * adjustDays edit the matching entry in place. submitTopMarketing then validates the entries and
 * filters out the inactive ones, which also sets `totalDays`. It confirms the price in a dialog,
 * posts the entries to "consume_top", and returns the server's top list to the calling activity.
 * attachView must come first, and rows must exist before submitting.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.contract.LoadingView;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopMarketingPresenter {

    private Activity activity;
    private LoadingView view;
    /**
     * One object per row, keyed by "id". Listeners search it by id on every event instead of
     * keeping a reference, because removing a row replaces the whole array.
     */
    private JSONArray selectedItems = new JSONArray();
    /**
     * Only valid after filterActiveItems has run, since that method resets it and recomputes it
     * from the entries it keeps.
     */
    private int totalDays = 0;

    public void attachView(Activity activity, LoadingView view) {
        this.activity = activity;
        this.view = view;
    }

    public void submitTopMarketing(String jobId, String perprice) {
        String errorStr = validateItems();
        if (!TextUtils.isEmpty(errorStr)) {
            showToast(errorStr);
        } else {
            // This call must stay before the totalDays check and the price text, because it is
            // what sets totalDays.
            final JSONArray items = filterActiveItems();
            // With nothing active to submit, the screen closes without a request and without
            // setting a result.
            if (items.length() <= 0) {
                activity.finish();
            } else {
                // Exits silently, with no dialog or message, when there is no unit price or no
                // days in total.
                if (TextUtils.isEmpty(perprice) || totalDays <= 0) return;

                // Price is days times the unit price: with totalDays 3 and perprice "20" the text
                // reads "置顶3天应付60元". A non-numeric perprice throws here and is not caught.
                CommonDialog dlg = new CommonDialog(activity, "置顶" + totalDays + "天应付" +
                        (totalDays * Integer.valueOf(perprice)) + "元", 2);
                dlg.show();
                dlg.setListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Loading is shown through showError, and every branch of the callback
                        // dismisses it.
                        view.showError("加载中...");
                        HashMap<String, String> params = new HashMap<>();
                        // The full filtered array is sent as one JSON string under "data". This
                        // includes the bookkeeping fields is_delay and cancle_delay.
                        params.put("data", items.toString());
                        VolleyApi.request(activity, "consume_top", params, new VolleyApi.ResponseListener() {
                            @Override
                            public void response(String response) {
                                try {
                                    JSONObject jo = new JSONObject(response);
                                    if (jo.optBoolean("success")) {
                                        view.dismissLoadingDialog();
                                        ToastHelper.showToast("设置置顶推广成功");
                                        Intent intent = new Intent();
                                        intent.putExtra("job_id", jobId);
                                        // The caller receives the job id and data.top_list as a
                                        // string. If either object is missing the call throws, the
                                        // catch shows the failure toast, and the screen stays
                                        // open.
                                        intent.putExtra("top_list", jo.optJSONObject("data")
                                                .optJSONArray("top_list").toString());
                                        activity.setResult(Activity.RESULT_OK, intent);
                                        activity.finish();
                                    } else {
                                        ToastHelper.showToast(jo.optString("msg"));
                                        view.dismissLoadingDialog();
                                    }
                                } catch (Exception e) {
                                    view.dismissLoadingDialog();
                                    ToastHelper.showToast("设置置顶推广失败");
                                    e.getLocalizedMessage();
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }
    }

    /**
     * Fills ll with one read-only row per existing placement and registers an entry for each with
     * is_delay "1" and cancle_delay "0". Such entries are left out of submission until the user
     * taps the delay option. ll is emptied first, but the entries already in selectedItems are
     * kept.
     */
    public void renderTimeItems(final LinearLayout ll, JSONArray tops, final String jobId) {
        try {
            if (null == ll || null == tops || tops.length() < 0)
                return;
            ll.removeAllViews();
            int count = tops.length();
            for (int i = 0; i < tops.length(); i++) {
                final JSONObject top = tops.optJSONObject(i);
                final JSONObject submitTop = new JSONObject();
                final String keywords = top.optString("keyword");
                final String endTime = top.optString("end_time");
                final String id = top.optString("id");
                final View layout = LayoutInflater.from(activity).inflate(
                        R.layout.activity_top_marketing_slect_time, null);
                // The keyword of an existing placement is shown but cannot be edited or focused.
                final EditText et = (EditText) layout.findViewById(R.id.et_top_marketing_keywords);
                et.setFocusable(false);
                et.setFocusable(false);
                et.setEnabled(false);
                et.setClickable(false);
                final TextView time = (TextView) layout.findViewById(R.id.tv_top_time);
                final RelativeLayout rlNoTop = (RelativeLayout) layout.findViewById(R.id.rl_no_top);
                final RelativeLayout rlAlreadyTop = (RelativeLayout) layout.findViewById(R.id.rl_already_top);
                final TextView tvAlreadyTopTime = (TextView) layout.findViewById(R.id.tv_already_top_time);
                ImageView imgRemove = (ImageView) layout.findViewById(R.id.iv_remove_top);

                final TextView cancleDelay = (TextView) layout.findViewById(R.id.tv_already_top_cancle_delay);
                TextView tvDelay = (TextView) layout.findViewById(R.id.tv_already_top_delay);

                imgRemove.setVisibility(View.GONE);
                rlNoTop.setVisibility(View.GONE);
                rlAlreadyTop.setVisibility(View.VISIBLE);
                et.setText(keywords);
                tvAlreadyTopTime.setText("延期至 " + endTime);
                tvDelay.setTag("1");
                // Opening the delay option shows the day picker with "0" and sets cancle_delay to
                // "1" on this row's entry. That makes filterActiveItems include the entry and
                // makes validateItems require a positive day count for it.
                tvDelay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        time.setText("0");
                        rlNoTop.setVisibility(View.VISIBLE);
                        rlAlreadyTop.setVisibility(View.GONE);
                        cancleDelay.setVisibility(View.VISIBLE);
                        for (int j = 0; j < selectedItems.length(); j++) {
                            JSONObject item = selectedItems.optJSONObject(j);
                            if (item.optString("id").equals(id)) {
                                try {
                                    item.put("cancle_delay", "1");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });

                // Undoing the delay restores the end-time panel and sets cancle_delay back to "0",
                // so the entry, and any days picked for it, drop out of submission.
                cancleDelay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        time.setText("0");
                        rlNoTop.setVisibility(View.GONE);
                        rlAlreadyTop.setVisibility(View.VISIBLE);
                        tvAlreadyTopTime.setText("延期至 " + endTime);
                        for (int j = 0; j < selectedItems.length(); j++) {
                            JSONObject item = selectedItems.optJSONObject(j);
                            if (item.optString("id").equals(id)) {
                                try {
                                    item.put("cancle_delay", "0");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });

                // The keyword passed to adjustDays is fixed at render time, because the field
                // cannot be edited.
                layout.findViewById(R.id.iv_top_add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adjustDays(time, true, id, keywords);
                    }
                });

                layout.findViewById(R.id.iv_top_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adjustDays(time, false, id, keywords);
                    }
                });
                // The entry is put into selectedItems after the listeners are attached, which
                // works because listeners only look it up by id when clicked. delay_day stays
                // empty until the first +/− tap.
                submitTop.put("end_time", endTime);
                submitTop.put("job_id", jobId);
                submitTop.put("keyword", keywords);
                submitTop.put("delay_day", "");
                submitTop.put("id", id);
                submitTop.put("is_delay", "1");
                submitTop.put("cancle_delay", "0");
                selectedItems.put(submitTop);
                ll.addView(layout);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Adds an editable row for a new placement under a fresh id and registers an entry with
     * is_delay "0". imgAddEntry is hidden once ll has 3 or more children and shown again below
     * that.
     */
    public void addTimeItem(final LinearLayout ll, final ImageView imgAddEntry, final String jobId) {
        if (null == ll) {
            return;
        }

        try {
            final View layout = LayoutInflater.from(activity).inflate(
                    R.layout.activity_top_marketing_slect_time, null);
            final EditText et = (EditText) layout.findViewById(R.id.et_top_marketing_keywords);
            ImageView imgDel = (ImageView) layout.findViewById(R.id.iv_top_del);
            ImageView imgAdd = (ImageView) layout.findViewById(R.id.iv_top_add);
            ImageView imgRemove = (ImageView) layout.findViewById(R.id.iv_remove_top);
            final TextView time = (TextView) layout.findViewById(R.id.tv_top_time);
            final String id = AppUtils.generateId();
            imgAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Days cannot be changed until a keyword is typed, so adjustDays always writes
                    // a non-empty keyword for new rows.
                    if (TextUtils.isEmpty(et.getText().toString())) {
                        showToast("请先输入置顶关键词");
                    } else {
                        adjustDays(time, true, id, et.getText().toString());
                    }
                }
            });

            imgDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(et.getText().toString())) {
                        showToast("请先输入置顶关键词");
                    } else {
                        adjustDays(time, false, id, et.getText().toString());
                    }
                }
            });

            // Removing a row rebuilds selectedItems without this id rather than deleting in place,
            // then re-evaluates the 3-row limit for the add button.
            imgRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ll.removeView(layout);
                    JSONArray temp = new JSONArray();
                    for (int j = 0; j < selectedItems.length(); j++) {
                        JSONObject item = selectedItems.optJSONObject(j);
                        if (!item.optString("id").equals(id)) {
                            temp.put(item);
                        }
                    }
                    selectedItems = temp;
                    imgAddEntry.setVisibility(ll.getChildCount() >= 3 ? View.GONE : View.VISIBLE);
                }
            });

            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    for (int j = 0; j < selectedItems.length(); j++) {
                        JSONObject item = selectedItems.optJSONObject(j);
                        if (item.optString("id").equals(id)) {
                            try {
                                item.put("keyword", et.getText().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            // Registered with the field's current text, which is empty for a freshly inflated row,
            // so validateItems rejects the row until a keyword is entered.
            JSONObject submitTop = new JSONObject();
            submitTop.put("end_time", "");
            submitTop.put("job_id", jobId);
            submitTop.put("keyword", et.getText().toString());
            submitTop.put("delay_day", "");
            submitTop.put("id", id);
            submitTop.put("is_delay", "0");
            submitTop.put("cancle_delay", "0");
            selectedItems.put(submitTop);
            ll.addView(layout);
            imgAddEntry.setVisibility(ll.getChildCount() >= 3 ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Messages are shown in a CommonDialog of type 1, not as a system toast.
     */
    private void showToast(String msg) {
        new CommonDialog(activity, msg, 1).show();
    }

    /**
     * Reads the day count shown in `time`, treating empty as 0, and steps it within 0 to 5. It
     * then stores the new count and the keyword on the entry with the matching id. For example "4"
     * with inc goes to "5" and delay_day becomes "5". At "5" an increment returns before touching
     * the entry, and at "0" a decrement leaves the text and still writes "0".
     */
    private void adjustDays(TextView time, boolean inc, String id, String kerwords) {
        if (null != time) {
            try {
                String timeValue = time.getText().toString();
                int value = TextUtils.isEmpty(timeValue) ? 0 : Integer.valueOf(timeValue);

                if (inc) {
                    if (value >= 5)
                        return;
                    else
                        time.setText(String.valueOf(++value));
                } else {
                    if (value == 0)
                        ;
                    else
                        time.setText(String.valueOf(--value));
                }

                for (int i = 0; i < selectedItems.length(); i++) {
                    JSONObject item = selectedItems.optJSONObject(i);
                    if (item.optString("id").equals(id)) {
                        item.put("delay_day", String.valueOf(value));
                        item.put("keyword", kerwords);
                    }
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
    }

    // Returns an error message for the first invalid item, or an empty string if all are valid.
    private String validateItems() {
        // New entries need a keyword and a positive delay_day. Existing ones are checked only when
        // cancle_delay is "1", and then need a positive delay_day. Scanning stops at the first
        // failure, so only one message is returned.
        String errorStr = "";
        try {
            for (int i = 0; i < selectedItems.length(); i++) {
                JSONObject top = selectedItems.optJSONObject(i);
                String isDelay = top.optString("is_delay");
                String delayDay = top.optString("delay_day");
                String keyWords = top.optString("keyword");
                String cancleDelay = top.optString("cancle_delay");

                if (isDelay.equals("0")) {
                    if (TextUtils.isEmpty(keyWords))
                        return "请输入置顶关键字";

                    if (TextUtils.isEmpty(delayDay) || Integer.valueOf(delayDay) <= 0) {
                        return "请选择置顶时间";
                    }
                } else if (isDelay.equals("1")) {
                    if (null != cancleDelay && cancleDelay.equals("1")) {
                        if (TextUtils.isEmpty(delayDay) || Integer.valueOf(delayDay) <= 0) {
                            return "请选择延期时间";
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return errorStr;
    }

    // Collects new items and delayed items that were not cancelled, and sums their days into totalDays.
    private JSONArray filterActiveItems() {
        // Example: a new row with delay_day "2", a delay row with cancle_delay "1" and "3", and a
        // delay row with cancle_delay "0" give two entries and totalDays 5.
        JSONArray checkedId = new JSONArray();
        try {
            for (int i = 0; i < selectedItems.length(); i++) {
                JSONObject top = selectedItems.optJSONObject(i);
                String isDelay = top.optString("is_delay");
                String cancleDelay = top.optString("cancle_delay");
                if (isDelay.equals("1")) {
                    if (!cancleDelay.equals("0")) {
                        checkedId.put(top);
                    }
                } else {
                    checkedId.put(top);
                }
            }

            totalDays = 0;
            for (int i = 0; i < checkedId.length(); i++) {
                JSONObject top = checkedId.optJSONObject(i);
                String delayDay = top.optString("delay_day");
                // Entries whose delay_day is still empty add nothing, instead of failing to parse.
                if (!TextUtils.isEmpty(delayDay)) {
                    totalDays += Integer.valueOf(delayDay);
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        return checkedId;
    }
}
