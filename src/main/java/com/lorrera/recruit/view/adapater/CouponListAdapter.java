/*
 * Lists coupons from JSON objects. Each row shows the amount used in a highlight colour through
 * HTML markup, the face value, the expiry time and a status badge. setItems swaps in the caller's
 * list, and rows are recycled through a holder stored as the view tag.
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

public class CouponListAdapter extends BaseAdapter{
    private Activity context;
    /**
     * Starts empty, so getCount returns 0 until setItems gives it the caller's list reference. A
     * null list makes getCount throw.
     */
    private List<JSONObject> items = new ArrayList<>();
    private LayoutInflater inflater;

    public CouponListAdapter(Activity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<JSONObject> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponViewHolder holder;
        // A row is inflated only when no recycled view is offered, and its widgets are looked up
        // once and stored in the holder.
        if (convertView == null) {
            holder = new CouponViewHolder();
            convertView = inflater.inflate(R.layout.fragment_tui_guamg_jin_listview_item, null);
            holder.usedText = (TextView) convertView.findViewById(R.id.tv_use_money);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_state);
            holder.totalText = (TextView) convertView.findViewById(R.id.tv_all_money);
            holder.endTimeText = (TextView) convertView.findViewById(R.id.tv_end_time);
            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }
        final JSONObject item = items.get(position);
        // Html.fromHtml turns the font tag into a colour span, so only the amount and its unit are
        // highlighted. For example, used "20" shows the label followed by "20元" in that colour.
        holder.usedText.setText(Html.fromHtml("已使用：<font color=#ff5105>"+item.optString("used")+"元</font>"));
        holder.totalText.setText("面值："+item.optString("total"));
        holder.endTimeText.setText("过期时间："+item.optString("end_time"));

        // Status is compared with two exact labels. Any other value, including the empty string
        // from a missing key, hides the badge.
        String status = item.optString("status");
        // VISIBLE is restored first because a recycled row may still have GONE from an earlier
        // coupon.
        holder.statusText.setVisibility(View.VISIBLE);
        if(status.equals("有效")){
            holder.statusText.setTextColor(context.getResources().getColor(R.color.color_4e74d9));
            holder.statusText.setText("有效");
            holder.statusText.setBackground(context.getResources().getDrawable(R.drawable.shape_solid_dee8ff_stroke_4e74d9_corners2));
        } else if(status.equals("无效")){
            holder.statusText.setTextColor(context.getResources().getColor(R.color.color_cccccc));
            holder.statusText.setText("无效");
            holder.statusText.setBackground(context.getResources().getDrawable(R.drawable.shape_solid_f3f3f3_stroke_cccccc_corners2));
        } else{
            holder.statusText.setVisibility(View.GONE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return convertView;
    }

    /**
     * Holds the row's widgets so a recycled view skips the findViewById lookups.
     */
    public class CouponViewHolder {
        private TextView usedText;
        private TextView statusText;
        private TextView totalText;
        private TextView endTimeText;
    }
}
