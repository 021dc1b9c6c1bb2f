/*
 * Binds JSON rows to a picker list and returns the tapped row to whichever screen started the
 * hosting Activity. The type string passed to the constructor decides which JSON keys supply each
 * row's label and flag, and whether the stop badge and the state/count line are shown. getView
 * reuses inflated rows through PositionSelectionHolder. Each row's click handler puts the chosen
 * name, flag and position into a result Intent, then finishes the Activity.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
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

public class PositionSelectionAdapter2 extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;

    /**
     * Selects the branch that getView runs; a value matching no branch leaves every row with an
     * empty name and an empty jobFlag.
     */
    private String type = "";

    private List<JSONObject> items = new ArrayList<JSONObject>();

    public PositionSelectionAdapter2(Activity activity, String type) {
        this.activity = activity;
        this.type = type;

        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps the caller's list by reference and does not notify; the list redraws only after
     * notifyDataSetChanged is called.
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
        // The row position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PositionSelectionHolder holder = null;
        // Views are looked up once per inflated row, and the holder is stored on the view's tag so
        // recycled rows skip the lookups.
        if (convertView == null) {
            holder = new PositionSelectionHolder();
            convertView = inflater.inflate(R.layout.activity_position_selection_listview_item, null);

            holder.llPositionName = (LinearLayout)convertView.findViewById(R.id.ll_position_name);
            holder.llPositionStateAndNumber = (LinearLayout)convertView.findViewById(R.id.ll_position_state_and_number);

            holder.tvPositionName = (TextView)convertView.findViewById(R.id.tv_position_name);
            holder.tvPositionStop = (TextView)convertView.findViewById(R.id.tv_position_stop);
            holder.tvPositionNumber = (TextView)convertView.findViewById(R.id.tv_position_number);
            holder.tvPositionState = (TextView)convertView.findViewById(R.id.tv_position_state);

            convertView.setTag(holder);
        }else {
            holder = (PositionSelectionHolder)convertView.getTag();
        }

        JSONObject item = this.items.get(position);

        // Both start empty, so an unmatched type or a missing key (optString returns "") still
        // yields a usable string for the label and the result Intent.
        String name = "";
        String jobFlag = "";
        // Each branch sets the stop badge and the state/number line itself, because a recycled row
        // may still carry settings from another item.
        if (type.equals("get_search_job")) {//我的所有职位
            name = item.optString("station");
            // Only this type reads job_flag; the other types that return a flag read job_id, or
            // tag_id for tags.
            jobFlag = item.optString("job_flag");

            holder.llPositionStateAndNumber.setVisibility(View.GONE);

            // Only an is_stop of exactly "0" hides the badge; "1", any other value, or a missing
            // key (read as "") shows it.
            holder.tvPositionStop.setVisibility(item.optString("is_stop").equals("0") ? View.GONE : View.VISIBLE);
        }else if (type.equals("get_invite_station")) {//邀请职位
            // Invite-station rows set no jobFlag, so their result carries an empty flag.
            name = item.optString("station");

            holder.llPositionStateAndNumber.setVisibility(View.GONE);

            holder.tvPositionStop.setVisibility(View.GONE);
        }else if (type.equals("get_apply_jobs")) {//应聘职位
            name = item.optString("station");
            jobFlag = item.optString("job_id");

            holder.tvPositionStop.setVisibility(item.optString("is_stop").equals("0") ? View.GONE : View.VISIBLE);

            holder.llPositionStateAndNumber.setVisibility(View.VISIBLE);
            // The state text is fixed for each type, and the count comes from a type-specific key:
            // not_reply_num here, then invite_num, automatic_num and refuse_num in the branches
            // below.
            holder.tvPositionState.setText("待回复");
            holder.tvPositionNumber.setText(item.optString("not_reply_num"));
        }else if (type.equals("get_fav_tag")) {//标签筛选
            name = item.optString("tag_name");
            jobFlag = item.optString("tag_id");

            holder.tvPositionStop.setVisibility(View.GONE);

            holder.llPositionStateAndNumber.setVisibility(View.GONE);
        }else if (type.equals("get_recommend_jobs")) {//推荐职位
            name = item.optString("station");
            jobFlag = item.optString("job_id");

            holder.tvPositionStop.setVisibility(item.optString("is_stop").equals("0") ? View.GONE : View.VISIBLE);

            holder.llPositionStateAndNumber.setVisibility(View.GONE);
        }else if (type.equals("get_invite_jobs")) {//邀请职位
            name = item.optString("station");
            jobFlag = item.optString("job_id");

            holder.tvPositionStop.setVisibility(item.optString("is_stop").equals("0") ? View.GONE : View.VISIBLE);

            holder.llPositionStateAndNumber.setVisibility(View.VISIBLE);
            holder.tvPositionState.setText("已邀请");
            holder.tvPositionNumber.setText(item.optString("invite_num"));
        }else if (type.equals("get_automatic_jobs")) {
            name = item.optString("station");
            jobFlag = item.optString("job_id");

            holder.tvPositionStop.setVisibility(item.optString("is_stop").equals("0") ? View.GONE : View.VISIBLE);

            holder.llPositionStateAndNumber.setVisibility(View.VISIBLE);
            holder.tvPositionState.setText("已过滤");
            holder.tvPositionNumber.setText(item.optString("automatic_num"));
        }else if (type.equals("get_refuse_jobs")) {//不合适
            name = item.optString("station");
            jobFlag = item.optString("job_id");

            holder.tvPositionStop.setVisibility(item.optString("is_stop").equals("0") ? View.GONE : View.VISIBLE);

            holder.llPositionStateAndNumber.setVisibility(View.VISIBLE);
            holder.tvPositionState.setText("不合适");
            holder.tvPositionNumber.setText(item.optString("refuse_num"));
        } else if (TextUtils.equals("selectMyOwnData", type)) {
            name = item.optString("station");
            jobFlag = item.optString("job_id");

            holder.llPositionStateAndNumber.setVisibility(View.GONE);
            holder.tvPositionStop.setVisibility(View.GONE);
        }

        // The row named 全部职位 gets a flat color, and every other row gets the click-effect
        // drawable; both are set on every bind because rows are recycled.
        if (name.equals("全部职位")) {
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.color_f3f3f3));
        }else {
            convertView.setBackground(activity.getResources().getDrawable(R.drawable.shape_click_effect_ffffff_f3f3f3));
        }

        holder.tvPositionName.setText(name);

        // Copies into finals for the listener, which is replaced on every bind, so a recycled view
        // always returns its current row.
        final String finalName = name;
        final String finalJobFlag = jobFlag;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("positionName", finalName);
                intent.putExtra("jobFlag", finalJobFlag);
                intent.putExtra("position", position);
                // RESULT_OK plus finish hands the extras positionName, jobFlag and position back
                // to the Activity that started this one for a result.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });

        return convertView;
    }

    public class PositionSelectionHolder {
        public LinearLayout llPositionName;
        public LinearLayout llPositionStateAndNumber;

        public TextView tvPositionName;
        public TextView tvPositionStop;
        public TextView tvPositionNumber;
        public TextView tvPositionState;
    }
}
