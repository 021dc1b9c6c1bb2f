/*
 * Binds applications listed as not a match, held as JSON objects, to swipeable list rows. getView
 * fills a recycled row with the candidate's photo, sex-dependent icons, age, work years, degree,
 * latest job and apply time. It switches the text to the after-look colour when AppUtils reports
 * the resume as viewed. The swipe menu's delete button closes the menu and asks the presenter to
 * delete the entry. Tapping the content opens the resume detail screen from the host fragment with
 * the presenter's full list, and both taps are counted with MiStatInterface.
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
import com.lorrera.recruit.presenter.RefuseApplyPresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.view.NotMatchFragment;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NotMatchListAdapter extends BaseAdapter {

    private List<JSONObject> items = new ArrayList<>();
    private Activity activity;

    private RefuseApplyPresenter listener;
    /**
     * startActivityForResult is called on this fragment so the detail screen's result comes back
     * to the fragment, not to the activity.
     */
    private NotMatchFragment host;
    private boolean swipeEnabled;
    private LayoutInflater inflater;


    public NotMatchListAdapter(Activity activity, RefuseApplyPresenter listener, NotMatchFragment host) {
        this.activity = activity;
        this.listener = listener;
        this.host = host;
        inflater=LayoutInflater.from(this.activity);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }


    /**
     * Only swaps the reference without notifying; a null list would make getCount throw.
     */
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        NotMatchViewHolder notMatchViewHolder;

        if (convertView == null) {
            notMatchViewHolder = new NotMatchViewHolder();
            convertView = inflater.inflate(R.layout.fragment_recive_fragment_not_match_list_view_item, null);

            notMatchViewHolder.avatar = convertView.findViewById(R.id.iv_header);
            notMatchViewHolder.hopePosition = convertView.findViewById(R.id.tv_hope_position);
            notMatchViewHolder.name = convertView.findViewById(R.id.tv_name);
            notMatchViewHolder.sexIcon = convertView.findViewById(R.id.iv_sex);
            notMatchViewHolder.age = convertView.findViewById(R.id.tv_age);
            notMatchViewHolder.workYears = convertView.findViewById(R.id.tv_work_years);
            notMatchViewHolder.education = convertView.findViewById(R.id.tv_edu);
            notMatchViewHolder.lastJobAndYears = convertView.findViewById(R.id.tv_last_job_and_years);
            notMatchViewHolder.resumeExpiredNotice = convertView.findViewById(R.id.tv_resume_expired_notice);
            notMatchViewHolder.interviewTime = convertView.findViewById(R.id.tv_interview_time);
            notMatchViewHolder.resumeRefreshTime = convertView.findViewById(R.id.tv_resume_refresh_time);
            notMatchViewHolder.deleteButton = convertView.findViewById(R.id.tv_not_match_del);
            notMatchViewHolder.swipeMenu = convertView.findViewById(R.id.swipeMenuLayout);
            notMatchViewHolder.contentLayout = convertView.findViewById(R.id.rl_content);
            convertView.setTag(notMatchViewHolder);
        } else {
            notMatchViewHolder = (NotMatchViewHolder) convertView.getTag();
        }
        final JSONObject jsonObject = items.get(position);
        // Both are hidden on every bind and nothing in this adapter shows them again, so every row
        // keeps them hidden, including recycled ones.
        notMatchViewHolder.resumeExpiredNotice.setVisibility(View.GONE);
        notMatchViewHolder.interviewTime.setVisibility(View.GONE);
        // Only the exact value "男" (male) selects the male icons; any other value, including a
        // missing sex, falls to the female avatar and sex icon.
        boolean isBoy = jsonObject.optString("sex").equals("男");
        int resId = isBoy ? R.mipmap.head_male_icon : R.mipmap.head_female_icon;
        // The sex-based placeholder is set first and is also passed to ImageLoader as the
        // fallback, so a recycled row does not keep the previous candidate's photo.
        notMatchViewHolder.avatar.setImageResource(resId);
        String photo = jsonObject.optString("photo");
        if (!TextUtils.isEmpty(photo)) {
            // The tag carries this row's photo URL, or an empty string when there is none, so it
            // always matches the current record.
            notMatchViewHolder.avatar.setTag(photo);
            ImageLoader.getInstance().display(activity, photo, notMatchViewHolder.avatar, resId, true);
        } else {
            notMatchViewHolder.avatar.setTag("");
        }

        notMatchViewHolder.name.setText(jsonObject.optString("user_name"));
        notMatchViewHolder.sexIcon.setImageResource(isBoy ? R.mipmap.find_male_icon : R.mipmap.find_female_icon);

        notMatchViewHolder.age.setText(jsonObject.optString("age"));
        notMatchViewHolder.workYears.setText(jsonObject.optString("work_year"));
        notMatchViewHolder.education.setText(jsonObject.optString("degree"));
        notMatchViewHolder.resumeRefreshTime.setText(jsonObject.optString("apply_time"));
        // Example: last_work_station "Cashier" and last_work_time "3 years" give "最近职位：Cashier(3
        // years)"; missing keys leave the brackets empty, as "最近职位：()".
        notMatchViewHolder.lastJobAndYears.setText("最近职位：" + jsonObject.optString("last_work_station") +
                "(" + jsonObject.optString("last_work_time") + ")");
        notMatchViewHolder.hopePosition.setText(jsonObject.optString("station"));
        final String id = jsonObject.optString("id");
        final String applyId = jsonObject.optString("apply_id");
        final String resumeId = jsonObject.optString("resume_id");
        boolean isViewed = AppUtils.isResumeViewed(resumeId);
        // One colour, chosen by viewed state, is applied to all five fields on each bind, so
        // recycled rows never keep the other colour.
        int isAfterReadColor = ContextCompat.getColor(activity, isViewed ?
                R.color.color_base_font_after_look : R.color.color_base_font);
        notMatchViewHolder.hopePosition.setTextColor(isAfterReadColor);
        notMatchViewHolder.name.setTextColor(isAfterReadColor);
        notMatchViewHolder.age.setTextColor(isAfterReadColor);
        notMatchViewHolder.workYears.setTextColor(isAfterReadColor);
        notMatchViewHolder.education.setTextColor(isAfterReadColor);

        // A final copy is needed because notMatchViewHolder is assigned in both branches of the
        // if/else and so cannot be captured by the anonymous listener.
        final NotMatchViewHolder swipeHolder=notMatchViewHolder;
        notMatchViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiStatInterface.recordCountEvent("点击不合适删除", "click_not_match_delete");
                // The open menu is closed first, then the presenter deletes by id and by the
                // position captured when this row was bound.
                swipeHolder.swipeMenu.smoothClose();
                listener.deleteResume(id, position);
            }
        });
        notMatchViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MiStatInterface.recordCountEvent("简历管理-不合适-列表", "resume_not-match-item");
                Intent intent = new Intent(activity, ResumeDetailSlideActivity.class);
                Bundle bundle = new Bundle();
                // The presenter's whole list travels with this row's resume and apply ids,
                // matching what InterviewListAdapter sends to the same screen.
                bundle.putSerializable("resumeSlideDataList", listener.getResumeMaps());
                bundle.putString("resume_id", resumeId);
                bundle.putString("apply_id", applyId);
                intent.putExtras(bundle);
                // Request code 340 is the same value InterviewListAdapter uses, and the result is
                // delivered to the host fragment's onActivityResult.
                host.startActivityForResult(intent, 340);
            }
        });

        return convertView;
    }

    /**
     * Stored in the row's tag so the fourteen findViewById lookups run only when a row is first
     * inflated.
     */
    class NotMatchViewHolder {
        private RoundedImageView avatar;
        private ImageView sexIcon;
        private TextView hopePosition;
        private TextView name;
        private TextView age;
        private TextView workYears;
        private TextView education;
        private TextView lastJobAndYears;
        private TextView resumeExpiredNotice;
        private TextView interviewTime;
        private TextView resumeRefreshTime;
        private RelativeLayout contentLayout;
        private SwipeMenuLayout swipeMenu;
        private TextView deleteButton;
    }
}
