/*
 * Lists a talent-market sign-in schedule from JSON rows, showing booth type, date, weekday and a
 * signed or unsigned label. Tapping a signed row opens TalentMarketScanSignActivity with the row
 * serialized as JSON; tapping an unsigned row only shows a toast.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.view.TalentMarketScanSignActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SignListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<JSONObject> items = new ArrayList<>();
    private Activity activity;

    public SignListAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps the list by reference without notifying; call notifyDataSetChanged afterwards.
     */
    public void setData(List<JSONObject> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SignListHolder holder = null;
        if (convertView == null){
            holder = new SignListHolder();
            convertView = inflater.inflate(R.layout.sign_list_item, null);
            holder.boothTypeView = (TextView)convertView.findViewById(R.id.tv_booth_type);
            holder.recruitTimeView = (TextView)convertView.findViewById(R.id.tv_recruit_time);
            holder.weekDayView = (TextView) convertView.findViewById(R.id.tv_week_day);
            holder.signTypeView = (TextView) convertView.findViewById(R.id.tv_sign_type);

            convertView.setTag(holder);
        }else {
            holder = (SignListHolder) convertView.getTag();
        }

        final JSONObject item = this.items.get(position);


        //判断是否签到
        final String isSign = item.optString("is_sign");
        // Only is_sign equal to "1" counts as signed; "0", other values or a missing key read as
        // "" get the unsigned text and color. Both text and color are set on every bind because
        // rows are recycled.
        holder.signTypeView.setText(isSign.equals("1") ? "已签到" : "未签到");
        holder.signTypeView.setTextColor(isSign.equals("1") ? this.activity.getResources().getColor(R.color.color_25ba8e) : this.activity.getResources().getColor(R.color.color_ff5105));

        holder.weekDayView.setText(item.optString("week"));
        holder.recruitTimeView.setText(item.optString("scene_date"));
        holder.boothTypeView.setText(item.optString("booth_type_name"));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Uses the same isSign captured at bind time, so the label and the click
                    // behavior always agree.
                    if (isSign.equals("1")){
                        // Puts result_type "1" on the item itself before serializing, so the
                        // object held in the list keeps this key after the tap. A JSONException
                        // from put is caught below.
                        item.put("result_type","1");
                        Intent intent = new Intent(activity,TalentMarketScanSignActivity.class);
                        // The extra's key is the target activity's class name, and its value is
                        // the whole row as a JSON string.
                        intent.putExtra("TalentMarketScanSignActivity",item.toString());
                        activity.startActivity(intent);
                    }else {
                        ToastHelper.showToast("您还没有签到，请到服务台扫码签到");
                    }
                }catch (Exception e){
                    e.getLocalizedMessage();
                }
            }
        });
        return convertView;
    }

    class SignListHolder {
        private TextView boothTypeView;//展位类型
        private TextView recruitTimeView;//招聘时间
        private TextView weekDayView;//星期
        private TextView signTypeView;//是否签到
    }
}
