/*
 * Shows consumption records, each a JSONObject, as rows of type, amount and time. setItems swaps
 * the whole list, and getView reads it by position and reuses row views through a holder kept in
 * each view's tag.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConsumeRecordAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private Activity activity;

    private List<JSONObject> items = new ArrayList<>();

    public ConsumeRecordAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
    }

    /**
     * Replaces the backing list by reference without a redraw, so callers must call
     * notifyDataSetChanged afterwards for the ListView to show the new rows.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ConsumeRecordHolder holder;
        if (convertView == null) {
            holder = new ConsumeRecordHolder();
            // With a null parent, the row is inflated without its parent's layout params, so any
            // layout_ attributes on the row's root are not applied.
            convertView = inflater.inflate(R.layout.fragment_consume_record_listview_item, null);
            holder.consumeTypeText = convertView.findViewById(R.id.tv_name);
            holder.consumeMoneyText = convertView.findViewById(R.id.tv_money);
            holder.createTimeText = convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ConsumeRecordHolder) convertView.getTag();
        }

        JSONObject item = items.get(i);

        holder.consumeTypeText.setText(item.optString("consume_type"));
        // Missing keys read as empty strings, so consume "12.5" gives "￥12.5元" and an absent value
        // gives "￥元".
        holder.consumeMoneyText.setText("￥" + item.optString("consume") + "元");
        holder.createTimeText.setText(item.optString("create_time"));

        return convertView;
    }

    public class ConsumeRecordHolder {
        private TextView consumeTypeText;
        private TextView consumeMoneyText;
        private TextView createTimeText;
    }
}
