/*
 * Shows recharge records from JSON rows, each with a time, an order number, an amount drawn in an
 * accent color, and a state badge styled by its charge_state code. setData swaps the list, and
 * getView binds rows and reuses inflated views through RechargeRecordHolder.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RechargeRecordAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;

    private List<JSONObject> items = new ArrayList<JSONObject>();

    public RechargeRecordAdapter(Activity activity) {
        this.activity = activity;

        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps the list by reference without notifying; call notifyDataSetChanged after setting it.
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
        RechargeRecordHolder holder;
        if (convertView == null) {
            holder = new RechargeRecordHolder();
            convertView = inflater.inflate(R.layout.activity_rechareg_record_listview_item, null);

            holder.moneyView = (TextView)convertView.findViewById(R.id.tv_money);
            holder.orderNumberView = (TextView)convertView.findViewById(R.id.tv_order_number);
            holder.timeView = (TextView)convertView.findViewById(R.id.tv_time);
            holder.stateView = (TextView)convertView.findViewById(R.id.tv_state);

            convertView.setTag(holder);
        }else {
            holder = (RechargeRecordHolder)convertView.getTag();
        }

        JSONObject item = this.items.get(position);

        holder.timeView.setText(item.optString("create_time"));

        holder.orderNumberView.setText("单号：" + item.optString("order_no"));

        String money = item.optString("charge_amount");
        // The amount is wrapped in HTML font markup so only the number is drawn in the accent
        // color.
        holder.moneyView.setText(Html.fromHtml("金额：<font color=#ff5105>" + money + "</font>"));

        String state = item.optString("charge_state");
        // Reset to visible first, because a recycled row may have been hidden by an earlier item
        // whose state was unknown.
        holder.stateView.setVisibility(View.VISIBLE);
        // "0" gets the blue pending style and "1" the gray success style; any other code,
        // including a missing field read as "", hides the badge.
        if (state.equals("0")) {
            holder.stateView.setTextColor(activity.getResources().getColor(R.color.color_4e74d9));
            holder.stateView.setText("未处理");
            holder.stateView.setBackground(activity.getResources().getDrawable(R.drawable.shape_solid_dee8ff_stroke_4e74d9_corners2));
        }else if (state.equals("1")) {
            holder.stateView.setText("交易成功");
            holder.stateView.setTextColor(activity.getResources().getColor(R.color.color_cccccc));
            holder.stateView.setBackground(activity.getResources().getDrawable(R.drawable.shape_solid_f3f3f3_stroke_cccccc_corners2));
        }else {
            holder.stateView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The holder's fields are private but still reachable from getView, since an outer class may
     * access an inner class's private members.
     */
    public class RechargeRecordHolder {
        private TextView timeView;
        private TextView orderNumberView;
        private TextView moneyView;
        private TextView stateView;
    }
}
