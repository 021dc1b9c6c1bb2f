/*
 * Binds the waiting-for-reply resume list to swipeable ListView rows, with each record a
 * JSONObject. updateItems swaps the data and either invalidates the list or refreshes it. getView
 * recycles rows through a holder, fills the profile labels, and maps the numeric status to a
 * coloured label. It then wires three actions. The first swipe button opens a remark web page for
 * the resume. The second passes the record id and position to DownloadListPresenter for deletion.
 * Tapping the content opens ResumeDetailSlideActivity from GetResumeFragment with the presenter's
 * download list.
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
import com.lorrera.recruit.presenter.DownloadListPresenter;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.view.GetResumeFragment;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 待回复简历列表
 */

public class WaitReplyResumeAdapter extends BaseAdapter {
    /**
     * Starts as an empty list so getCount returns 0 before updateItems is first called.
     */
    private List<JSONObject> items = new ArrayList<>();
    private Activity activity;
    /**
     * Performs deletions and supplies, through getDownloads, the list handed to the detail screen.
     */
    private DownloadListPresenter callback;
    private LayoutInflater inflater;
    /**
     * Starts the detail activity so the result for request code 354 arrives in this fragment.
     */
    private GetResumeFragment fragment;

    public WaitReplyResumeAdapter(Activity context, DownloadListPresenter callback, GetResumeFragment fragment) {
        this.activity = context;
        this.callback = callback;
        this.fragment = fragment;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * A null list keeps the previous items but still notifies. An index of 1 calls
     * notifyDataSetInvalidated, telling the ListView the data is no longer valid. Any other index
     * calls notifyDataSetChanged, which redraws the rows from the current list.
     */
    public void updateItems(List<JSONObject> data, int index) {
        if (null != data) {
            this.items = data;
        }
        if (index == 1) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        WaitReplyViewHolder holder;
        // Only a fresh row is inflated and looked up; a recycled row reuses the holder from its
        // tag, so every view below is reset on each bind.
        if (convertView == null) {
            holder = new WaitReplyViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.fragment_recive_fragment_wait_reply_list_view_item, null);
            holder.avatar = convertView.findViewById(R.id.iv_header);
            holder.sexIcon = convertView.findViewById(R.id.iv_sex);
            holder.hopePosition = convertView.findViewById(R.id.tv_hope_position);
            holder.nameText = convertView.findViewById(R.id.tv_name);
            holder.ageText = convertView.findViewById(R.id.tv_age);
            holder.workYearsText = convertView.findViewById(R.id.tv_work_years);
            holder.eduText = convertView.findViewById(R.id.tv_edu);
            holder.lastJobText = convertView.findViewById(R.id.tv_last_job_and_years);
            holder.expiredNoticeText = convertView.findViewById(R.id.tv_resume_expired_notice);
            holder.interviewTimeText = convertView.findViewById(R.id.tv_interview_time);
            holder.refreshTimeText = convertView.findViewById(R.id.tv_resume_refresh_time);
            holder.contentLayout = convertView.findViewById(R.id.rl_content);//内容区
            holder.swipeMenu = convertView.findViewById(R.id.swipeMenuLayout);//菜单区
            holder.invitedText = convertView.findViewById(R.id.tv_wait_reply_alreay_invitation);
            holder.notMatchText = convertView.findViewById(R.id.tv_wait_reply_not_match);
            holder.resumeStatusText = convertView.findViewById(R.id.tv_resumeStatus);//简历状态
            convertView.setTag(holder);
        } else {
            holder = (WaitReplyViewHolder) convertView.getTag();
        }

        final JSONObject json = items.get(position);

        // A sex_name of "男" selects the male icons, and anything else, including a missing field,
        // selects the female ones.
        final boolean isMan = json.optString("sex_name").equals("男");
        final int avatarResId = isMan ? R.mipmap.head_male_icon : R.mipmap.head_female_icon;
        // The placeholder is set before loading so a recycled row does not keep the previous
        // record's photo.
        holder.avatar.setImageResource(avatarResId);

        // Both labels are hidden on every bind, since a recycled row keeps its previous
        // visibility.
        holder.interviewTimeText.setVisibility(View.GONE);
        holder.expiredNoticeText.setVisibility(View.GONE);

        final String photo = json.optString("photo");
        // The tag records the photo URL this avatar was loaded for, with an empty string meaning
        // the row has no photo.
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
        holder.eduText.setText(json.optString("degree_name"));
        holder.refreshTimeText.setText(json.optString("short_time"));
        // For example, station "Clerk" and time "1年" give "最近职位：Clerk(1年)"; missing fields leave
        // "最近职位：()".
        holder.lastJobText.setText("最近职位：" + json.optString("last_work_station") + "(" + json.optString("last_work_time") + ")");
        holder.hopePosition.setText(json.optString("station"));
        // optInt returns 0 for a missing or non-numeric status, which falls to the last branch and
        // blanks the label. Status 1 is drawn in red, and statuses 2 and 3 in the secondary
        // colour.
        int resumeStatus = json.optInt("status"); //简历状态（1：简历未公开；2：简历已删除；3：已邀请）
        if (resumeStatus == 1) {
            holder.resumeStatusText.setText("简历未公开");
            holder.resumeStatusText.setTextColor(ContextCompat.getColor(activity, R.color.color_base_red));
        } else if (resumeStatus == 3) {
            holder.resumeStatusText.setText("已邀请");
            holder.resumeStatusText.setTextColor(ContextCompat.getColor(activity, R.color.color_base_font_secondary));
        } else if (resumeStatus == 2) {
            holder.resumeStatusText.setText("简历已删除");
            holder.resumeStatusText.setTextColor(ContextCompat.getColor(activity, R.color.color_base_font_secondary));
        } else {
            holder.resumeStatusText.setText("");
        }

        final String id = json.optString("id");
        final String resumeId = json.optString("resume_id");

        // Rows whose resume has already been opened get the viewed colour on these five labels.
        final boolean isSee = AppUtils.isResumeViewed(resumeId);
        final int color = ContextCompat.getColor(activity, isSee ? R.color.color_base_font_after_look : R.color.color_base_font);
        holder.hopePosition.setTextColor(color);
        holder.nameText.setTextColor(color);
        holder.ageText.setTextColor(color);
        holder.workYearsText.setTextColor(color);
        holder.eduText.setTextColor(color);

        // A final copy of the holder so the listeners can close this row's swipe menu.
        final WaitReplyViewHolder holder1 = holder;
        // Both swipe buttons are labelled in code on every bind: this one reads "备注" and opens the
        // remark page, the next reads "删除" and deletes.
        holder.invitedText.setText("备注");
        holder.invitedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder1.swipeMenu.smoothClose();
                // The URL is the mobile base URL followed by "remark&resume_id=" and the id;
                // resume id "88" gives base + "remark&resume_id=88".
                AppUtils.startActivityWithExtra(activity, X5WebViewActivity.class, "url", AppPaths.getMobileUrl() + "remark&resume_id=" + resumeId);

            }
        });

        holder.notMatchText.setText("删除");
        holder.notMatchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击删除
                MiStatInterface.recordCountEvent("点击获取的简历删除", "click_get_resume_delete");
                holder1.swipeMenu.smoothClose();
                // The menu closes first, then the record id and the bind-time position go to the
                // presenter, which removes the entry.
                callback.deleteResume(id, position);

            }
        });


        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击主界面进入详情页
                MiStatInterface.recordCountEvent("点击获取的简历详情", "click_get_resume_detail");
                Intent intent = new Intent(activity, ResumeDetailSlideActivity.class);
                Bundle bundle = new Bundle();
                // Passes the presenter's download list rather than this adapter's items so the
                // detail screen can slide between resumes, with resume_id choosing the first one
                // shown.
                bundle.putSerializable("resumeSlideDataList", callback.getDownloads());
                bundle.putString("resume_id", resumeId);
                bundle.putString("apply_id", json.optString("apply_id"));
                intent.putExtras(bundle);
                // The request code is 354, and GetResumeFragment's onActivityResult receives it.
                fragment.startActivityForResult(intent, 354);

            }
        });


        return convertView;

    }


    /**
     * Caches the row's child views so that binding a recycled row skips findViewById.
     */
    class WaitReplyViewHolder {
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
        private TextView invitedText;
        private TextView notMatchText;
        private SwipeMenuLayout swipeMenu;
        private RelativeLayout contentLayout;
        private TextView resumeStatusText;//简历状态
    }

}
