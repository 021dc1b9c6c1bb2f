/*
 * Lists favourited resumes as swipeable rows and forwards their actions to a FavoritePresenter.
 * getView binds each JSONObject to a cached holder: avatar, name, sex icon, age, work years,
 * degree, refresh time, last job and station. These texts switch to the after-look colour once
 * AppUtils reports the resume as viewed. The delete and remarks buttons in the swipe menu close it
 * and call deleteFavorite or openFavorite. Tapping the content also calls openFavorite, with a
 * different first argument.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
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
import com.lorrera.recruit.presenter.FavoritePresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InvitationAdapter extends BaseAdapter {

    private Activity activity;

    private LayoutInflater inflater;

    private List<JSONObject> items = new ArrayList<>();

    /**
     * Receives every row action; each call carries the row's position along with its ids.
     */
    private FavoritePresenter listener;

    public InvitationAdapter(Activity activity, FavoritePresenter listener) {
        this.activity = activity;
        this.listener = listener;
        inflater = LayoutInflater.from(this.activity);
    }

    /**
     * Holds the list by reference and does not redraw; callers must call notifyDataSetChanged to
     * show new data.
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        InvitationHolder holder;
        if (convertView == null) {
            holder = new InvitationHolder();

            convertView = inflater.inflate(R.layout.fragment_recive_fragment_already_invitation_list_view_item, null);
            holder.headImage = convertView.findViewById(R.id.iv_header);
            holder.positionText = convertView.findViewById(R.id.tv_hope_position);
            holder.nameText = convertView.findViewById(R.id.tv_name);
            holder.sexIcon = convertView.findViewById(R.id.iv_sex);
            holder.ageText = convertView.findViewById(R.id.tv_age);
            holder.workYearsText = convertView.findViewById(R.id.tv_work_years);
            holder.educationText = convertView.findViewById(R.id.tv_edu);
            holder.lastJobText = convertView.findViewById(R.id.tv_last_job_and_years);
            holder.resumeExpiredText = convertView.findViewById(R.id.tv_resume_expired_notice);
            holder.interviewTimeText = convertView.findViewById(R.id.tv_interview_time);
            holder.refreshTimeText = convertView.findViewById(R.id.tv_resume_refresh_time);
            holder.deleteText = convertView.findViewById(R.id.tv_already_invitation_del);
            holder.remarksText = convertView.findViewById(R.id.tv_already_invitation_remarks);
            holder.swipeMenu = convertView.findViewById(R.id.swipeMenuLayout);
            holder.contentLayout = convertView.findViewById(R.id.rl_content);
            convertView.setTag(holder);
        } else {
            holder = (InvitationHolder) convertView.getTag();
        }

        JSONObject item = items.get(position);

        // These two lines are hidden on every bind and are never set visible in this adapter.
        holder.resumeExpiredText.setVisibility(View.GONE);
        holder.interviewTimeText.setVisibility(View.GONE);

        String smallPhoto = item.optString("photo");

        // Only a sex_name of "男" counts as male. Anything else, including a missing value, picks
        // the female avatar and icon.
        boolean sexIsMale = item.optString("sex_name").equals("男");

        int defaultPhotoId = sexIsMale ? R.mipmap.head_male_icon : R.mipmap.head_female_icon;
        // The default avatar is set first, so a row with no photo, or a recycled row, starts from
        // it rather than from the previous candidate's photo.
        holder.headImage.setImageResource(defaultPhotoId);
        if (!TextUtils.isEmpty(smallPhoto)) {
            // The tag holds the URL requested for this row, or an empty string when there is none.
            holder.headImage.setTag(smallPhoto);
            ImageLoader.getInstance().display(activity, smallPhoto, holder.headImage, defaultPhotoId, true);
        } else {
            holder.headImage.setTag("");
        }

        if (holder.headImage.getTag() == null) {
            holder.headImage.setImageResource(defaultPhotoId);
        } else if (!holder.headImage.getTag().toString().equals(smallPhoto)) {
            holder.headImage.setImageResource(defaultPhotoId);
        }

        holder.nameText.setText(item.optString("user_name"));
        holder.sexIcon.setImageResource(sexIsMale ? R.mipmap.find_male_icon : R.mipmap.find_female_icon);
        holder.ageText.setText(item.optString("age"));
        holder.workYearsText.setText(item.optString("work_year"));
        holder.educationText.setText(item.optString("degree_name"));
        holder.refreshTimeText.setText(item.optString("short_time"));
        // Missing fields read as empty strings, so a row with neither station nor time shows
        // "最近职位：()".
        holder.lastJobText.setText("最近职位：" + item.optString("last_work_station")
                + "(" + item.optString("last_work_time") + ")");
        holder.positionText.setText(item.optString("station"));

        final String status = item.optString("status");
        // Status "1" adds the undisclosed label at the end of the station text. Any other value
        // clears it, which recycled rows need.
        if (status.equals("1")) {
            holder.positionText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.label_undisclosed_icon, 0);
        } else {
            holder.positionText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        // id, resume_id and fav_id are captured, with position and status, by the three listeners
        // and passed to the presenter unchanged.
        final String id = item.optString("id");

        final String resumeId = item.optString("resume_id");

        final String favId = item.optString("fav_id");

        final InvitationHolder finalHolder = holder;
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiStatInterface.recordCountEvent("点击收藏的简历删除", "click_collect_resume_delete");
                finalHolder.swipeMenu.smoothClose();
                listener.deleteFavorite(id, position);
            }
        });

        holder.remarksText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalHolder.swipeMenu.smoothClose();
                // openFavorite gets 1 from the remarks button and 2 from a content tap, with the
                // same status and ids, so the presenter can tell which control was used.
                listener.openFavorite(1, status, id, position, resumeId, favId);
            }
        });

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openFavorite(2, status, id, position, resumeId, favId);
            }
        });

        // Viewed resumes switch station, name, age, work years and degree to the after-look
        // colour. The others get the base colour, so recycled rows are reset either way.
        boolean readStatus = AppUtils.isResumeViewed(resumeId);
        holder.positionText.setTextColor(ContextCompat.getColor(activity, readStatus ? R.color.color_base_font_after_look : R.color.color_base_font));
        holder.nameText.setTextColor(ContextCompat.getColor(activity, readStatus ? R.color.color_base_font_after_look : R.color.color_base_font));
        holder.ageText.setTextColor(ContextCompat.getColor(activity, readStatus ? R.color.color_base_font_after_look : R.color.color_base_font));
        holder.workYearsText.setTextColor(ContextCompat.getColor(activity, readStatus ? R.color.color_base_font_after_look : R.color.color_base_font));
        holder.educationText.setTextColor(ContextCompat.getColor(activity, readStatus ? R.color.color_base_font_after_look : R.color.color_base_font));

        return convertView;
    }

    /**
     * Caches each view a row binds; it is stored in the row's tag and read back when the row is
     * recycled.
     */
    class InvitationHolder {
        private RoundedImageView headImage;
        private TextView positionText;
        private TextView nameText;
        private ImageView sexIcon;
        private TextView ageText;
        private TextView workYearsText;
        private TextView educationText;
        private TextView lastJobText;
        private TextView resumeExpiredText;
        private TextView interviewTimeText;
        private TextView refreshTimeText;
        private TextView deleteText;
        private TextView remarksText;
        private SwipeMenuLayout swipeMenu;
        private RelativeLayout contentLayout;
    }
}
