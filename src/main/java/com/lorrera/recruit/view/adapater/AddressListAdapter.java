/*
 * Shows address strings as plain text rows; tapping a row hands that address back to the activity
 * that started the hosting screen and closes that screen. setItems swaps in the list and refreshes
 * the view. getView builds each row's TextView in code and attaches the click that returns the
 * result.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @explain 地址列表适配器
 */

public class AddressListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Starts empty, so getCount returns 0 before setItems is called. setItems replaces it with the
     * caller's own list object, which must not be null because getCount calls size on it.
     */
    private List<String> items = new ArrayList<>();

    public AddressListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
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

    /**
     * Creates a new TextView on every call, with 14sp text, full width and wrapped height, and
     * centres the text vertically.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView textView = new TextView(activity);
        textView.setTextSize(14);
        String address = items.get(position);
        textView.setText(address);
        textView.setTextColor(ContextCompat.getColor(activity, R.color.color_333333));
        textView.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_ffffff));
        // Adds 3 pixels of extra spacing between lines and multiplies the normal line height by
        // 1.2.
        textView.setLineSpacing(3f, 1.2f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // dp2px converts 15dp of horizontal padding and 10dp of vertical padding into pixels for
        // the current screen.
        textView.setPadding(AppUtils.dp2px(15f), AppUtils.dp2px(10f), AppUtils.dp2px(15f), AppUtils.dp2px(10f));
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER_VERTICAL);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped address is returned under the extra key "address" with RESULT_OK, so
                // the caller reads it in onActivityResult. finish then closes the list screen
                // straight away.
                Intent intent = new Intent();
                intent.putExtra("address", address);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });

        return textView;
    }
}
