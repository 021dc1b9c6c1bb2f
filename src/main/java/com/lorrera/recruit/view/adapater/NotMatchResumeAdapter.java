/*
 * Binds filtered-out resume records, each a JSONObject, to swipeable ListView rows. The host
 * supplies the records through setItems. getView recycles rows through a holder and fills the
 * avatar and labels from the JSON fields. It also wires two actions. The swipe menu's delete
 * button hands the record id and row position to the AutoApplyPresenter. Tapping the row content
 * opens ResumeDetailSlideActivity with the presenter's full resume list, started from the
 * FilterResume screen so the result is delivered there.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.AutoApplyPresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.view.FilterResume;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*已过滤简历*/
public class NotMatchResumeAdapter extends BaseAdapter {
    /**
     * Starts as an empty list so getCount returns 0 before setItems is called; setItems stores the
     * caller's list reference, so both share the same list.
     */
    private List<JSONObject> items = new ArrayList<>();
    private Activity activity;
    /**
     * Receives delete requests and supplies the resume list that is handed to the detail screen.
     */
    private AutoApplyPresenter listener;
    private LayoutInflater inflater;
    /**
     * Starts the detail activity, so the result for request code 340 arrives in this screen's
     * onActivityResult rather than in the activity's.
     */
    private FilterResume filterResume;

    public NotMatchResumeAdapter(Activity context, AutoApplyPresenter listener, FilterResume filter) {
        this.activity = context;
        this.listener = listener;
        this.filterResume = filter;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Replaces the backing list but does not notify the ListView; a redraw needs a separate
     * notifyDataSetChanged call.
     */
    public void setItems(List<JSONObject> data) {
        this.items = data;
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
        // The row position doubles as the id, so an id names a slot, not a resume, and changes
        // when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NotMatchViewHolder holder;
        // Only a fresh row is inflated and has its children looked up; a recycled row reuses the
        // holder kept in its tag, which is why every view below is reset on each bind.
        if (convertView == null) {
            holder = new NotMatchViewHolder();
            convertView = inflater.inflate(R.layout.fragment_recive_fragment_not_match_list_view_item, null);
            holder.avatar = convertView.findViewById(R.id.iv_header);
            holder.hopePosition = convertView.findViewById(R.id.tv_hope_position);
            holder.nameText = convertView.findViewById(R.id.tv_name);
            holder.sexIcon = convertView.findViewById(R.id.iv_sex);
            holder.ageText = convertView.findViewById(R.id.tv_age);
            holder.workYearsText = convertView.findViewById(R.id.tv_work_years);
            holder.eduText = convertView.findViewById(R.id.tv_edu);
            holder.lastJobText = convertView.findViewById(R.id.tv_last_job_and_years);
            holder.expiredNoticeText = convertView.findViewById(R.id.tv_resume_expired_notice);
            holder.interviewTimeText = convertView.findViewById(R.id.tv_interview_time);
            holder.refreshTimeText = convertView.findViewById(R.id.tv_resume_refresh_time);
            holder.notMatchDelText = convertView.findViewById(R.id.tv_not_match_del);
            holder.swipeMenu = convertView.findViewById(R.id.swipeMenuLayout);
            holder.contentLayout = convertView.findViewById(R.id.rl_content);
            convertView.setTag(holder);
        } else {
            holder = (NotMatchViewHolder) convertView.getTag();
        }

        final JSONObject json = items.get(position);

        // A sex value of "男" selects the male icons; any other value, including a missing field
        // (optString returns ""), selects the female ones.
        final boolean isMan = json.optString("sex").equals("男");
        final int avatarResId = isMan ? R.mipmap.head_male_icon : R.mipmap.head_female_icon;
        // The placeholder is set first so a recycled row does not keep showing the previous
        // record's photo while the new one loads.
        holder.avatar.setImageResource(avatarResId);

        // Both labels are hidden on every bind because a recycled row keeps whatever visibility it
        // had before.
        holder.expiredNoticeText.setVisibility(View.GONE);
        holder.interviewTimeText.setVisibility(View.GONE);

        final String photo = json.optString("photo");
        // The tag records which photo URL the avatar belongs to, with an empty string marking a
        // row that has no photo.
        if (!TextUtils.isEmpty(photo)) {
            holder.avatar.setTag(photo);
            ImageLoader.getInstance().display(activity, photo, holder.avatar, avatarResId, true);
        } else {
            holder.avatar.setTag("");
        }

        if (null == holder.avatar.getTag()) {
            holder.avatar.setImageResource(avatarResId);
        } else {
            if (!holder.avatar.getTag().toString().equals(photo)) {
                holder.avatar.setImageResource(avatarResId);
            }
        }

        holder.nameText.setText(json.optString("user_name"));
        holder.sexIcon.setImageResource(isMan ? R.mipmap.find_male_icon : R.mipmap.find_female_icon);
        holder.ageText.setText(json.optString("age"));
        holder.workYearsText.setText(json.optString("work_year"));
        holder.eduText.setText(json.optString("degree"));
        holder.refreshTimeText.setText(json.optString("apply_time"));
        // For example, last_work_station "Sales" and last_work_time "2年" give "最近职位：Sales(2年)";
        // when both fields are missing the label reads "最近职位：()".
        holder.lastJobText.setText("最近职位：" + json.optString("last_work_station") + "(" + json.optString("last_work_time") + ")");
        holder.hopePosition.setText(json.optString("station"));

        final String id = json.optString("id");
        final String applyId = json.optString("apply_id");
        final String favId = json.optString("fav_id");
        final String resumeId = json.optString("resume_id");

        // Rows whose resume has already been opened get the viewed colour across these five
        // labels.
        final boolean isSee = AppUtils.isResumeViewed(resumeId);
        final int color = ContextCompat.getColor(activity, isSee ? R.color.color_base_font_after_look : R.color.color_base_font);
        holder.hopePosition.setTextColor(color);
        holder.nameText.setTextColor(color);
        holder.ageText.setTextColor(color);
        holder.workYearsText.setTextColor(color);
        holder.eduText.setTextColor(color);

        // A final copy of the holder so the listeners can close this row's swipe menu; position is
        // likewise captured at bind time.
        final NotMatchViewHolder holder1 = holder;
        holder.notMatchDelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiStatInterface.recordCountEvent("点击已过滤删除", "click_filter_delete");
                holder1.swipeMenu.smoothClose();
                // The menu is closed first, then the record id and the bind-time position go to
                // the presenter, which performs the removal.
                listener.deleteResume(id, position);

            }
        });

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiStatInterface.recordCountEvent("简历管理-已过滤-列表", "resume_filter_item");
                Intent intent = new Intent(activity, ResumeDetailSlideActivity.class);
                Bundle bundle = new Bundle();
                // Passes the presenter's full list rather than this adapter's items, so the detail
                // screen can slide between resumes; resume_id selects the one shown first.
                bundle.putSerializable("resumeSlideDataList", listener.getResumes());
                bundle.putString("resume_id", resumeId);
                bundle.putString("apply_id", json.optString("apply_id"));
                intent.putExtras(bundle);
                filterResume.startActivityForResult(intent, 340);
            }
        });

        return convertView;
    }


    /**
     * Caches the row's child views so that binding a recycled row skips findViewById.
     */
    class NotMatchViewHolder {
        private RoundedImageView avatar;
        private TextView nameText;
        private ImageView sexIcon;
        private TextView ageText;
        private TextView workYearsText;
        private TextView eduText;
        private TextView refreshTimeText;
        private TextView lastJobText;
        private TextView hopePosition;
        private TextView interviewTimeText;
        private TextView expiredNoticeText;
        private TextView notMatchDelText;
        private SwipeMenuLayout swipeMenu;
        private RelativeLayout contentLayout;
    }
}
