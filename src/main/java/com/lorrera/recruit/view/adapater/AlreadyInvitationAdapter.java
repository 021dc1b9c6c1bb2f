/*
 * Binds invited job applicants, each stored as a JSON object, to swipeable list rows showing the
 * photo, personal details, wanted and last position, and interview time. Row text switches to a
 * second colour once AppUtils reports the resume as viewed. Each row has three tap targets. The
 * swipe-menu delete passes the item id and position to the InviteApplyPresenter, the remarks
 * action opens a web page for the resume and application, and the content area starts the resume
 * detail screen through the hosting fragment. The presenter also supplies the full resume list
 * handed to that screen.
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
import com.lorrera.recruit.presenter.InviteApplyPresenter;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.view.AlreadyInvitationFragment;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AlreadyInvitationAdapter extends BaseAdapter {

    private Activity context;
    /**
     * Starts empty, so getCount returns 0 until setItems gives it the caller's list reference. A
     * null list makes getCount throw.
     */
    private List<JSONObject> items = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Receives delete requests and supplies the resume list for the detail screen. getView uses it
     * only inside click listeners, so a null value fails only when a row is tapped.
     */
    private InviteApplyPresenter callback;
    /**
     * The detail screen is started through the fragment, so its onActivityResult receives the
     * result rather than the activity's.
     */
    private AlreadyInvitationFragment fragment;


    public AlreadyInvitationAdapter(Activity context, InviteApplyPresenter callback, AlreadyInvitationFragment fragment) {
        this.context = context;
        this.callback = callback;
        this.fragment = fragment;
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
        // The position doubles as the id, so ids change whenever the list is replaced in a
        // different order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AlreadyInvitationViewHolder holder = null;
        // A row is inflated only when no recycled view is offered. Otherwise the holder is read
        // back from the tag.
        if (convertView == null) {
            holder = new AlreadyInvitationViewHolder();
            convertView = inflater.inflate(R.layout.fragment_recive_fragment_already_invitation_list_view_item, null);
            holder.headImage = (RoundedImageView) convertView.findViewById(R.id.iv_header);
            holder.hopePosition = (TextView) convertView.findViewById(R.id.tv_hope_position);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.sexIcon = (ImageView) convertView.findViewById(R.id.iv_sex);
            holder.ageText = (TextView) convertView.findViewById(R.id.tv_age);
            holder.workYearsText = (TextView) convertView.findViewById(R.id.tv_work_years);
            holder.eduText = (TextView) convertView.findViewById(R.id.tv_edu);
            holder.lastJobText = (TextView) convertView.findViewById(R.id.tv_last_job_and_years);
            holder.expiredNotice = (TextView) convertView.findViewById(R.id.tv_resume_expired_notice);
            holder.interviewTime = (TextView) convertView.findViewById(R.id.tv_interview_time);
            holder.refreshTime = (TextView) convertView.findViewById(R.id.tv_resume_refresh_time);
            holder.deleteText = (TextView) convertView.findViewById(R.id.tv_already_invitation_del);
            holder.remarksText = (TextView) convertView.findViewById(R.id.tv_already_invitation_remarks);
            holder.swipeMenu = (SwipeMenuLayout) convertView.findViewById(R.id.swipeMenuLayout);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            convertView.setTag(holder);
        } else {
            holder = (AlreadyInvitationViewHolder) convertView.getTag();
        }
        final JSONObject item = items.get(position);
        // Any sex value other than exactly the male label falls to the female icons, including the
        // empty string from a missing key.
        boolean isMale = item.optString("sex").equals("男");
        int defaultIcon = isMale ? R.mipmap.head_male_icon : R.mipmap.head_female_icon;
        // The default avatar goes in before any network load, so a recycled row does not keep the
        // previous applicant's photo while loading or when this applicant has none.
        holder.headImage.setImageResource(defaultIcon);
        // The expiry notice is hidden on every bind and is never made visible in this adapter.
        holder.expiredNotice.setVisibility(View.GONE);
        String photo = item.optString("photo");
        if (!TextUtils.isEmpty(photo)) {
            holder.headImage.setTag(photo);
            ImageLoader.getInstance().display(context, photo, holder.headImage, defaultIcon, true);
        } else {
            holder.headImage.setTag("");
        }
        if (holder.headImage.getTag() == null) {
            holder.headImage.setImageResource(defaultIcon);
        } else if (!holder.headImage.getTag().toString().equals(photo)) {
            holder.headImage.setImageResource(defaultIcon);
        }
        holder.nameText.setText(item.optString("user_name"));
        holder.sexIcon.setImageResource(isMale ? R.mipmap.find_male_icon : R.mipmap.find_female_icon);
        holder.ageText.setText(item.optString("age"));
        holder.workYearsText.setText(item.optString("work_year"));
        holder.eduText.setText(item.optString("degree"));
        holder.refreshTime.setText(item.optString("apply_time"));
        // optString returns "" for a missing key, so the label and parentheses still appear, for
        // example "最近职位：()" when both fields are absent.
        holder.lastJobText.setText("最近职位：" + item.optString("last_work_station") + "(" + item.optString("last_work_time") + ")");
        holder.hopePosition.setText(item.optString("station"));
        holder.interviewTime.setText("面试：" + item.optString("audition_time"));
        // Captured as finals so the listeners below use the ids of the item bound on this call.
        // Each new bind replaces the listeners.
        final String itemId = item.optString("id");
        final String applyId = item.optString("apply_id");
        final String resumeId = item.optString("resume_id");
        // The viewed state comes from AppUtils by resume id. Only the five fields below take the
        // chosen colour, while the last job, interview time and refresh time are not recoloured.
        boolean lookSelf = AppUtils.isResumeLooked(resumeId);
        int tvColor = ContextCompat.getColor(context, lookSelf ? R.color.color_base_font_after_look : R.color.color_base_font);
        holder.hopePosition.setTextColor(tvColor);
        holder.nameText.setTextColor(tvColor);
        holder.ageText.setTextColor(tvColor);
        holder.workYearsText.setTextColor(tvColor);
        holder.eduText.setTextColor(tvColor);
        // An anonymous listener can capture only effectively final locals, and holder is assigned
        // in two branches above, so a final copy is taken.
        final AlreadyInvitationViewHolder capturedHolder = holder;
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is recorded and the swipe menu closed before the delete request goes
                // out. The position passed is the adapter index at the time of this bind.
                MiStatInterface.recordCountEvent("点击已邀请删除", "click_already_invite_delete");
                capturedHolder.swipeMenu.smoothClose();
                callback.deleteResume(itemId, position);
            }
        });
        holder.remarksText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, resume 7 and apply 9 give the mobile base followed by
                // "remark&resume_id=7&apply_id=9".
                AppUtils.startActivity(context, X5WebViewActivity.class, "url", AppPaths.getMobileUrl() + "remark&resume_id=" + resumeId + "&apply_id=" + applyId);
            }
        });
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiStatInterface.recordCountEvent("简历管理-已邀请-列表", "resume_already-invitation-item");
                Intent intent = new Intent(context, ResumeDetailSlideActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen receives the presenter's whole resume list along with the
                // tapped resume and apply ids. 340 is the request code the fragment receives back
                // in onActivityResult.
                bundle.putSerializable("resumeSlideDataList", callback.getResumeMaps());
                bundle.putString("resume_id", resumeId);
                bundle.putString("apply_id", item.optString("apply_id"));
                intent.putExtras(bundle);
                fragment.startActivityForResult(intent, 340);
            }
        });
        return convertView;
    }

    /**
     * Row widget cache, filled once at inflation and reused through the view tag.
     */
    class AlreadyInvitationViewHolder {
        private RoundedImageView headImage;
        private TextView hopePosition;
        private TextView nameText;
        private ImageView sexIcon;
        private TextView ageText;
        private TextView workYearsText;
        private TextView eduText;
        private TextView lastJobText;
        private TextView expiredNotice;
        private TextView interviewTime;
        private TextView refreshTime;
        private TextView deleteText;
        private TextView remarksText;
        private SwipeMenuLayout swipeMenu;
        private RelativeLayout contentLayout;
    }
}
