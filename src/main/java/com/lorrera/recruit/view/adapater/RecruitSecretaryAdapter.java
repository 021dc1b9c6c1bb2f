/*
 * Binds recruit-assistant messages, each a JSON row with text, a time, an optional title link and
 * an optional secondary action. The header icon follows the type given to the constructor, while a
 * tap on the title navigates according to each item's own type field. A title2 equal to 申诉 opens
 * an AppealDialog for the item's job_ids. Rows are reused through RecruitSecretaryHolder, and both
 * click listeners are rebound on every getView call.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.view.EnterpriseFeaturesActivity;
import com.lorrera.recruit.view.InterviewManagerActivity;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.PositionManagementActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.widget.AppealDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RecruitSecretaryAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;

    /**
     * Only chooses the header icon: "2" shows the job icon and any other value the study icon.
     * Inside getView a local variable with the same name hides this field after the icon is set.
     */
    private String type;

    private List<JSONObject> items = new ArrayList<JSONObject>();

    public RecruitSecretaryAdapter(Activity activity, String type) {
        this.activity = activity;
        this.type = type;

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
        RecruitSecretaryHolder holder = null;
        if (convertView == null) {
            holder = new RecruitSecretaryHolder();
            convertView = inflater.inflate(R.layout.activity_recruit_secretary_listview_item, null);

            holder.contentView = (TextView)convertView.findViewById(R.id.tv_content);
            holder.titleView = (TextView)convertView.findViewById(R.id.tv_title);
            holder.timeView = (TextView)convertView.findViewById(R.id.tv_time);
            holder.lineView = (View)convertView.findViewById(R.id.view_line);
            holder.appealView = (TextView)convertView.findViewById(R.id.tv_appeal);
            holder.headerView = (ImageView)convertView.findViewById(R.id.iv_header);

            convertView.setTag(holder);
        }else {
            holder = (RecruitSecretaryHolder)convertView.getTag();
        }

        final JSONObject item = this.items.get(position);

        holder.contentView.setText(item.optString("msg"));

        holder.timeView.setText(item.optString("create_time"));

        // Reads the adapter field, not the per-item type declared further down.
        holder.headerView.setImageResource("2".equals(type) ? R.mipmap.chat_job : R.mipmap.chat_study);

        final String jobIds = item.optString("job_ids");
        final String title = item.optString("title");
        final String title2 = item.optString("title2");
        final String h5Url = item.optString("h5_url");

        // An empty or missing title or title2 hides its view; the divider is hidden only when both
        // are empty. For example, title "" with title2 "申诉" keeps the line visible.
        holder.titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        holder.appealView.setVisibility(TextUtils.isEmpty(title2) ? View.GONE : View.VISIBLE);
        holder.lineView.setVisibility(TextUtils.isEmpty(title) && TextUtils.isEmpty(title2) ? View.GONE : View.VISIBLE);

        holder.appealView.setText(title2);
        holder.titleView.setText(title);

        // Hides the adapter field: from here on, type is the item's own code, which the title
        // listener switches on.
        final String type = item.optString("type");
        final String paramId = item.optString("param_id");
        holder.appealView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact text 申诉 opens the dialog; any other non-empty title2 is shown but
                // does nothing when tapped.
                if ("申诉".equals(title2)) {
                    new AppealDialog(activity, jobIds).show();
                }
            }
        });
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes 1 to 7 open web pages built from AppPaths.getMobileUrl() or h5_url, or
                // local screens; 11 to 13 open the resume, interview and feature screens; any
                // other code, 8 to 10 included, does nothing.
                switch (type) {
                    case "1":
                        AppUtils.startActivity(activity, X5WebViewActivity.class,"url",AppPaths.getMobileUrl()+"company_audit");
                        break;
                    case "2":
                        AppUtils.startActivity(activity, PositionManagementActivity.class);
                        break;
                    case "3":
                        AppUtils.startActivity(activity, X5WebViewActivity.class,"url",AppPaths.getMobileUrl()+"vip_level");
                        break;
                    case "4":
                        AppUtils.startActivity(activity, X5WebViewActivity.class,"url",AppPaths.getMobileUrl()+"pub_job");
                        break;
                    case "5":
                        // CLEAR_TOP brings an existing MainActivity in the task to the front and
                        // closes the activities above it, instead of stacking a new copy.
                        Intent intent = new Intent(activity,MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        break;
                    case "6":
                        AppUtils.startActivity(activity, X5WebViewActivity.class,"url",AppPaths.getMobileUrl()+"company_audit");
                        break;
                    //7.（跳转到H5页面）
                    case "7":
                        // The token is appended after "&", so h5_url is expected to carry a query
                        // string already.
                        AppUtils.startActivity(activity, X5WebViewActivity.class,"url",h5Url+"&token="+ AppPrefs.getAccountToken());
                        break;
                    case "11":
                        // The resume screen receives a map in which only resume_id is filled; the
                        // apply, invite and source keys are passed empty.
                        HashMap<String, String> talentMarket = new HashMap<>();
                        talentMarket.put("resume_id", paramId);
                        talentMarket.put("apply_id", "");
                        talentMarket.put("invite_id", "");
                        talentMarket.put("resume_src", "");
                        ResumeDetailSlideActivity.start(activity, talentMarket, paramId, "");
                        break;

                    case "12":
                        // Interview management requires a bound enterprise account; without one
                        // only a toast is shown.
                        if (!AppPrefs.getBindAccount()) {
                            ToastHelper.showToast("请先绑定企业账号");
                        } else {
                            AppUtils.startActivity(activity, InterviewManagerActivity.class);
                            // After the screen opens, the debugLog flag is cleared and tab badge 5
                            // is refreshed through the static MainActivity.instance, which must be
                            // set at that point.
                            AppPaths.debugLog = false;
                            // 刷新 面试管理的未读标签
                            MainActivity.instance.refreshTabBadge(5);
                        }
                        break;
                    case "13":
                        AppUtils.startActivity(activity, EnterpriseFeaturesActivity.class);
                        break;
                }
            }
        });

        return convertView;
    }

    /**
     * 招聘小秘书的holder
     */
    public class RecruitSecretaryHolder {
        private TextView contentView;
        private TextView titleView;
        private TextView timeView;
        private TextView appealView;
        private ImageView headerView;
        private View lineView;
    }
}
