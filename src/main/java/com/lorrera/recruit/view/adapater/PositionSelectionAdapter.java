/*
 * Shows a list of names for the user to pick from and returns the chosen entry to the calling
 * activity as its result. The type given at construction sets the mode. With "1" the list shows
 * tag names and also returns tag ids. With any other value it shows account names. A tap sets
 * RESULT_OK with the entry's ids and names and then finishes the activity.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*分类选择*/
public class PositionSelectionAdapter extends BaseAdapter {

    private List<JSONObject> items = new ArrayList<>();
    private Activity activity;
    /**
     * Must not be null, since getView calls equals on it; "1" selects tag mode.
     */
    private String tagMode;

    public PositionSelectionAdapter(Activity context, String type) {
        this.activity = context;
        this.tagMode = type;
    }

    /**
     * A null list is ignored and the current items stay; otherwise the list is replaced and the
     * ListView is told to redraw.
     */
    public void setItems(List<JSONObject> data) {
        if (null != data) {
            this.items = data;
            PositionSelectionAdapter.this.notifyDataSetChanged();
        }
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.activity_position_selection_listview_item, null);
            holder.nameLayout = convertView.findViewById(R.id.ll_position_name);
            holder.stateLayout = convertView.findViewById(R.id.ll_position_state_and_number);
            holder.nameText = convertView.findViewById(R.id.tv_position_name);
            holder.stopText = convertView.findViewById(R.id.tv_position_stop);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final JSONObject json = items.get(position);
        // The state and stop views are hidden on every bind, so only the name is visible.
        holder.stateLayout.setVisibility(View.GONE);

        holder.stopText.setVisibility(View.GONE);
        // In tag mode, for example, a record {"tag_name":"Design"} shows "Design"; a missing key
        // shows an empty row.
        holder.nameText.setText(json.optString(tagMode.equals("1") ? "tag_name" : "account_name"));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (tagMode.equals("1")) {//查看标签
                    intent.putExtra("tag_name", json.optString("tag_name"));
                    intent.putExtra("tag_id", json.optString("tag_id"));
                }
                // Account id and name are added in both modes; missing keys become empty strings.
                intent.putExtra("account_id", json.optString("account_id"));
                intent.putExtra("account_name", json.optString("account_name"));
                // The result is set before finish so the caller's onActivityResult receives
                // RESULT_OK together with this intent.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });

        return convertView;
    }



    public class ViewHolder {
        public LinearLayout nameLayout;
        public LinearLayout stateLayout;
        public TextView nameText;
        public TextView stopText;
    }
}
