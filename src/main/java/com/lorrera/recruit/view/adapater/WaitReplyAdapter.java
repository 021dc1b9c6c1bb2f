/*
 * Lists applications still waiting for a reply, each a JSONObject, in rows that have a swipe menu
 * offering "already notified" and "not suitable". getView reuses rows through a holder, fills the
 * candidate summary, works out the status label and binds three click actions. The notified button
 * opens the interview invite screen, the not-suitable button asks the presenter to mark the
 * application, and the row body opens the resume detail slider. Screens are started through the
 * fragment, so their results return to the fragment. setData does not refresh the list itself;
 * rows change only after notifyDataSetChanged.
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

import com.daimajia.swipe.SwipeLayout;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ResumeApplyPresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.view.ResumeDetailInviteInterview;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.WaitReplyFragment;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @explain 等待回复适配器
 */

public class WaitReplyAdapter extends BaseAdapter {

    private Activity activity;
    //回调接口
    private ResumeApplyPresenter callback;
    private LayoutInflater inflater;
    private WaitReplyFragment fragment;

    /**
     * setData replaces this with the caller's list, which must not be null because getCount calls
     * size on it.
     */
    private List<JSONObject> data = new ArrayList<>();
    private SwipeLayout openedSwipeLayout = null;
    /**
     * Resume ids whose unread status should move to unreplied. getView uses up each id once; see
     * the status step there.
     */
    private List<String> viewedIds = new ArrayList<>(); //已经浏览过的id列表

    public WaitReplyAdapter(Activity activity, ResumeApplyPresenter callback, WaitReplyFragment fragment) {
        this.activity = activity;
        this.callback = callback;
        this.fragment = fragment;
        inflater = LayoutInflater.from(this.activity);
    }

    //设置展示的数据
    public void setData(List<JSONObject> data) {
        this.data = data;
    }

    //设置已经浏览过的id列表
    public void setViewedIds(List<String> viewedIds) {
        // A null argument leaves the current list in place.
        if (viewedIds != null) {
            this.viewedIds = viewedIds;
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final WaitReplyHolder holder;

        // New rows are inflated and their children cached in a holder kept as the view's tag;
        // recycled rows read the holder back.
        if (convertView == null) {
            holder = new WaitReplyHolder();
            //加载列表项布局文件
            view = LayoutInflater.from(activity).inflate(R.layout.fragment_recive_fragment_wait_reply_list_view_item, null);
            //初始化控件
            holder.imgHeader = view.findViewById(R.id.iv_header);
            holder.imgSex = view.findViewById(R.id.iv_sex);
            holder.tvHopePosition = view.findViewById(R.id.tv_hope_position);
            holder.tvName = view.findViewById(R.id.tv_name);
            holder.tvAge = view.findViewById(R.id.tv_age);
            holder.tvWorkYears = view.findViewById(R.id.tv_work_years);
            holder.tvEdu = view.findViewById(R.id.tv_edu);
            holder.tvLastJob = view.findViewById(R.id.tv_last_job_and_years);
            holder.tvResumeExpired = view.findViewById(R.id.tv_resume_expired_notice);
            holder.tvInterviewTime = view.findViewById(R.id.tv_interview_time);
            holder.tvRefreshTime = view.findViewById(R.id.tv_resume_refresh_time);
            holder.rlContent = view.findViewById(R.id.rl_content);
            holder.swipeMenu = view.findViewById(R.id.swipeMenuLayout);
            holder.tvAlreadyInvited = view.findViewById(R.id.tv_wait_reply_alreay_invitation);
            holder.tvNotMatch = view.findViewById(R.id.tv_wait_reply_not_match);
            holder.tvResumeStatus = view.findViewById(R.id.tv_resumeStatus);
            view.setTag(holder);
        } else {
            //取出之前的holder
            view = convertView;
            holder = (WaitReplyHolder) view.getTag();
        }

        //列表适配
        final JSONObject item = data.get(position);
        final String resumeId = item.optString("resume_id");
        // Viewed resumes get the after-look colour on hope position, name, age, years and
        // education. The colours are set on every bind, so recycled rows do not keep the old
        // state.
        final boolean isViewed = AppUtils.isResumeViewed(resumeId);

        int textColor = isViewed ? ContextCompat.getColor(activity, R.color.color_base_font_after_look) : ContextCompat.getColor(activity, R.color.color_base_font);

        holder.tvHopePosition.setTextColor(textColor);
        holder.tvName.setTextColor(textColor);
        holder.tvAge.setTextColor(textColor);
        holder.tvWorkYears.setTextColor(textColor);
        holder.tvEdu.setTextColor(textColor);

        //男 or 女
        boolean isMale = item.optString("sex").equals("男");
        // Reads the "sex" field; any value other than "男" gets the female avatar and icon.
        int headerRes = isMale ? R.mipmap.head_male_icon : R.mipmap.head_female_icon;
        // The default avatar is set before loading, so a recycled row does not keep the previous
        // photo. The tag then records the URL, or "".
        holder.imgHeader.setImageResource(headerRes);

        //加载头像
        String url = item.optString("photo");
        if (!TextUtils.isEmpty(url)) { //加载头像
            holder.imgHeader.setTag(url);
            ImageLoader.getInstance().display(activity, url, holder.imgHeader, headerRes, true);
        } else { //不加载头像
            holder.imgHeader.setTag("");
        }

        //性别
        holder.imgSex.setImageResource(isMale ? R.mipmap.find_male_icon : R.mipmap.find_female_icon);

        //姓名
        holder.tvName.setText(item.optString("user_name"));

        //年龄
        holder.tvAge.setText(item.optString("age"));

        //工作年限
        holder.tvWorkYears.setText(item.optString("work_year"));

        //学历
        holder.tvEdu.setText(item.optString("degree"));

        //投递时间
        holder.tvRefreshTime.setText(item.optString("apply_time"));

        //最近职位
        String lastJob = "最近职位：" + item.optString("last_work_station") + "(" + item.optString("last_work_time") + ")";
        // Missing fields become empty strings, so with no work data the text reads "最近职位：()".
        holder.tvLastJob.setText(lastJob);

        //求职职位
        holder.tvHopePosition.setText(item.optString("station"));

        //面试时间
        holder.tvInterviewTime.setVisibility(View.GONE);

        //简历过期通知 - 承诺名字
        String promiseName = item.optString("promise_name");
        // This adapter always hides the interview time line. The expiry notice shows promise_name
        // and is visible only when that name is non-empty.
        holder.tvResumeExpired.setText(promiseName);
        holder.tvResumeExpired.setVisibility(TextUtils.isEmpty(promiseName) ? View.GONE : View.VISIBLE);

        // optInt gives 0 when status is missing, which falls through to the blank label below.
        int status = item.optInt("status");
        //列表中记录过的id，状态由2改为4
        if (status == 2 && viewedIds.contains(resumeId)) {
            // An unread application (status 2) whose resume id is in viewedIds is rewritten to 4
            // inside the JSON itself, and the id is removed, so later binds read 4 directly. For
            // example, status 2 with resume_id "R1" listed becomes 4 and shows "未回复", and "R1"
            // leaves the list.
            try {
                item.put("status", 4);
                status = 4;
                viewedIds.remove(resumeId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Status 2 shows "未读" and status 4 shows "未回复", both in red; status 10 shows "待定" in the
        // secondary colour. Any other value clears the label and the hope position's drawables.
        if (status == 2) {
            holder.tvResumeStatus.setText("未读");
            holder.tvResumeStatus.setTextColor(ContextCompat.getColor(activity, R.color.color_base_red));
        } else if (status == 4) {
            holder.tvResumeStatus.setText("未回复");
            holder.tvResumeStatus.setTextColor(ContextCompat.getColor(activity, R.color.color_base_red));
        } else if (status == 10) {
            holder.tvResumeStatus.setText("待定");
            holder.tvResumeStatus.setTextColor(ContextCompat.getColor(activity, R.color.color_base_font_secondary));
        } else {
            holder.tvResumeStatus.setText("");
            holder.tvHopePosition.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        // id is the application record id used by markUnsuitable. apply_id, invite_id and
        // resume_id go to the detail screens instead.
        final String id = item.optString("id");
        final String applyId = item.optString("apply_id");
        final String inviteId = item.optString("invite_id");

        //已通知
        holder.tvAlreadyInvited.setOnClickListener(new View.OnClickListener() {
            // Listeners are set again on every bind, so a recycled row acts on its current item
            // and position.
            @Override
            public void onClick(View v) {
                MiStatInterface.recordCountEvent("点击待回复已通知", "click_already_notice");

                // Closes the swipe menu first, then passes the resume, apply, invite and job ids
                // to the invite screen. Request code 1380 routes that screen's result to the
                // fragment's onActivityResult.
                holder.swipeMenu.smoothClose();
                Intent inteview = new Intent(activity, ResumeDetailInviteInterview.class);
                inteview.putExtra("resume_id", resumeId);
                inteview.putExtra("apply_id", applyId);
                inteview.putExtra("invite_id", inviteId);
                inteview.putExtra("job_id", item.optString("job_id"));
                fragment.startActivityForResult(inteview, 1380);
            }
        });

        //不合适
        holder.tvNotMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiStatInterface.recordCountEvent("点击待回复不合适", "click_not_match");

                holder.swipeMenu.smoothClose();
                // Closes the menu and passes the position captured at bind time, so the presenter
                // can update the matching row.
                callback.markUnsuitable(id, position);
            }
        });

        //点击整个list item
        holder.rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiStatInterface.recordCountEvent("简历管理-待回复-列表", "resume_wait_replay_item");
                openResumeDetail(resumeId, applyId);
            }
        });

        return view;
    }

    /**
     * 打开简历详情
     *
     * @param resumeId
     * @param applyId
     */
    private void openResumeDetail(String resumeId, String applyId) {
        // The slide list is fetched from the presenter at click time. whichPage marks the origin
        // as "WaitReplyFragment", and request code 514 sends the result back to the fragment.
        Intent intent = new Intent(activity, ResumeDetailSlideActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("resumeSlideDataList", callback.getResumeList());
        bundle.putString("resume_id", resumeId);
        bundle.putString("apply_id", applyId);
        bundle.putString("whichPage", "WaitReplyFragment");
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, 514);
    }

    //列表视图类
    class WaitReplyHolder {
        /**
         * Caches one row's child views, including the swipe menu that the action buttons close.
         */
        private RoundedImageView imgHeader;
        private ImageView imgSex;
        private TextView tvHopePosition, tvName, tvAge, tvWorkYears, tvEdu, tvLastJob, tvResumeExpired, tvInterviewTime, tvRefreshTime, tvResumeStatus;
        private RelativeLayout rlContent;
        private SwipeMenuLayout swipeMenu;
        private TextView tvAlreadyInvited, tvNotMatch;
    }
}
