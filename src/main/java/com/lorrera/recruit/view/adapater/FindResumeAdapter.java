/*
 * Renders job-seeker resume summaries from JSONObjects into list rows and sends a tap either to
 * the resume detail screen or to a dialog. getView reuses rows through a holder and works out the
 * notOpen and noResume flags from is_open and has_resume. bindItem then fills every child view,
 * and onResumeClick handles the tap. A tap opens the details only when the account is bound and
 * the resume both exists and is public. The slide data list given to the constructor is passed to
 * the detail screen along with the row's ids.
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
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.widget.BindCompanyAccountDialog;
import com.lorrera.recruit.widget.CommonDialog;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * @explain 发现简历适配器
 */

public class FindResumeAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Passed as the "resumeSlideDataList" extra each time a resume detail is opened; the adapter
     * itself never reads or changes it.
     */
    private ArrayList<HashMap<String, String>> slideDataList = null;

    /**
     * Starts empty and is replaced only by a non-null list in setData.
     */
    private List<JSONObject> data = new ArrayList<>();

    public FindResumeAdapter(Activity activity, ArrayList<HashMap<String, String>> slideDataList) {
        this.activity = activity;
        this.slideDataList = slideDataList;
        inflater = LayoutInflater.from(activity);
    }

    //设置简历列表数据源
    public void setData(List<JSONObject> data) {
        // A null argument keeps the current list, but the view is still refreshed.
        if (data != null) {
            this.data = data;
        }
        notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        FindResumeHolder holder = null;
        // A new row inflates item_home_page and looks up its children once, keeping them in a
        // holder stored as the view's tag. Recycled rows read that holder back.
        if (convertView == null) {
            holder = new FindResumeHolder();
            convertView = inflater.inflate(R.layout.item_home_page, null);
            holder.imgHeader = convertView.findViewById(R.id.iv_header);
            holder.tvName = convertView.findViewById(R.id.tv_name);
            holder.tvWorkYears = convertView.findViewById(R.id.tv_work_years);
            holder.tvRefreshTime = convertView.findViewById(R.id.tv_resume_refresh_time);
            holder.tvLastJob = convertView.findViewById(R.id.tv_last_job_and_years);
            holder.tvHopePosition = convertView.findViewById(R.id.tv_hope_position);
            holder.tvSalary = convertView.findViewById(R.id.tv_salary);
            holder.tvEdu = convertView.findViewById(R.id.tv_edu);
            holder.imgSex = convertView.findViewById(R.id.iv_sex);
            holder.tvLastSeeJob = convertView.findViewById(R.id.tv_lastSeeJob);
            holder.tvResumeHide = convertView.findViewById(R.id.tv_resumeHide);
            holder.tvNoResume = convertView.findViewById(R.id.tv_noResume);
            holder.tvAge = convertView.findViewById(R.id.tv_age);
            holder.rlHaveResumeInfo = convertView.findViewById(R.id.rl_haveResumeInfo);
            convertView.setTag(holder); //存一个ViewHolder
        } else {
            holder = (FindResumeHolder) convertView.getTag(); //取出存储的ViewHolder
        }

        //取出列表的一项
        final JSONObject item = data.get(position);

        //取简历id字段
        final String resumeId = item.optString("resume_id");

        //是否公开
        boolean notOpen = "0".equals(item.optString("is_open"));
        //简历是否存在
        boolean noResume = "0".equals(item.optString("has_resume"));

        // Only the exact string "0" counts as not public or no resume. A missing field reads as ""
        // and counts as a public, existing resume.
        bindItem(item, holder, resumeId, notOpen, noResume);

        // The click listener is set again on every bind, so a recycled view acts on this row's
        // resume and not the one it showed before.
        convertView.setOnClickListener((v) -> {
            onResumeClick(noResume, notOpen, resumeId, item, v);
        });

        return convertView;
    }

    /**
     * 点击简历列表
     *
     * @param noResume
     * @param notOpen
     * @param resumeId
     * @param item
     * @param view
     */
    private void onResumeClick(boolean noResume, boolean notOpen, String resumeId, final JSONObject item, View view) {
        // The statistics event is recorded on every tap, before the account and resume checks.
        MiStatInterface.recordCountEvent("发现查看简历", "click_find_resume_detail");

        //是否绑定账号
        boolean isBindAccount = AppPrefs.getBindAccount();
        // The bound-account flag comes from stored preferences at tap time, so binding an account
        // takes effect on the next tap without rebinding rows.
        if (isBindAccount) { // 已经绑定账号
            // A missing resume and a private resume both show the same message dialog and stop
            // here.
            if (noResume || notOpen) { //简历不存在或未公开
                CommonDialog commonDialog = new CommonDialog(this.activity, "您查看的简历不存在或未向您公开", 1);
                commonDialog.show();
                return;
            }

            Intent intent = new Intent(activity, ResumeDetailSlideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("resumeSlideDataList", slideDataList);
            bundle.putString("resume_id", resumeId);
            bundle.putString("apply_id", item.optString("apply_id"));

            intent.putExtras(bundle);
            // Request code 354 lets the hosting activity recognise the result from the detail
            // screen.
            activity.startActivityForResult(intent, 354);
        } else { //未绑定账号
            // An unbound account gets the account-binding dialog whatever the resume's state.
            new BindCompanyAccountDialog(activity).show();
        }
    }

    /**
     * 绑定数据进列表项
     *
     * @param item
     * @param holder
     * @param resumeId
     * @param notOpen
     * @param noResume
     */
    private void bindItem(JSONObject item, FindResumeHolder holder, String resumeId, boolean notOpen, boolean noResume) {
        String url = item.optString("photo");

        // 按性别选择默认头像
        boolean isMale = item.optString("sex_name").equals("男");
        // Any sex_name other than "男", including an empty one, gets the female images. The default
        // avatar is set before loading, so a recycled row does not keep the previous user's photo
        // while the new one loads.
        int headerRes = isMale ? R.mipmap.head_male_icon : R.mipmap.head_female_icon;
        holder.imgHeader.setImageResource(headerRes);

        // The tag is set to the URL, or to "" when there is none, so each bind overwrites what the
        // previous row left.
        if (!TextUtils.isEmpty(url)) { //有头像地址，加载头像
            holder.imgHeader.setTag(url);
            ImageLoader.getInstance().display(activity, url, holder.imgHeader, headerRes, true);
        } else { //无头像地址，不加载头像
            holder.imgHeader.setTag("");
        }

        // 期望位置
        String hopePosition = item.optString("station");

        //性别
        holder.imgSex.setImageResource(isMale ? R.mipmap.find_male_icon : R.mipmap.find_female_icon);
        // 姓名
        holder.tvName.setText(item.optString("user_name"));
        // 工作年限
        holder.tvWorkYears.setText(item.optString("work_year"));
        // 学历
        holder.tvEdu.setText(item.optString("degree_name"));
        // 期望薪资
        holder.tvSalary.setText(item.optString("salary"));
        // 年龄
        holder.tvAge.setText(item.optString("age"));
        // 距离
        TextUtils.isEmpty(item.optString("distance"));

        //最近刷新时间
        holder.tvRefreshTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        // The compound drawables are cleared before the refresh time is set, so the text shows
        // without icons.
        holder.tvRefreshTime.setText(item.optString("refresh_time"));
        // 最近工作
        holder.tvLastJob.setText(item.optString("last_work_string"));
        // 求职职位
        holder.tvHopePosition.setText(TextUtils.isEmpty(hopePosition) ? "" : "希望从事：" + hopePosition);

        // 最近职位记录
        String lastSeeJob = item.optString("visit_station");
        // The "查看职位" line appears only when visit_station is non-empty and is removed from the
        // layout otherwise. Both branches run on every bind because the view may be recycled.
        if (!TextUtils.isEmpty(lastSeeJob)) {
            holder.tvLastSeeJob.setVisibility(View.VISIBLE);
            holder.tvLastSeeJob.setText(MessageFormat.format("查看职位：{0}", lastSeeJob));
        } else {
            holder.tvLastSeeJob.setVisibility(View.GONE);
        }

        //是否有简历，无简历的时候相关信息不可见
        holder.rlHaveResumeInfo.setVisibility(noResume ? View.INVISIBLE : View.VISIBLE);

        //是否没有简历
        holder.tvNoResume.setVisibility(noResume ? View.VISIBLE : View.GONE);
        // With no resume, the info block above turns INVISIBLE and keeps its space, the sex icon
        // hides the same way, and the no-resume notice shows instead.
        holder.imgSex.setVisibility(noResume ? View.INVISIBLE : View.VISIBLE);
        // The hidden-resume notice appears only when a resume exists and is_open is "0".
        holder.tvResumeHide.setVisibility(noResume ? View.GONE : (notOpen ? View.VISIBLE : View.GONE));

        //是否已经浏览过
        boolean isViewed = AppUtils.isResumeViewed(resumeId);

        // Resumes already viewed switch the name, age, years, education, salary and last job to
        // the after-look colour. Both colours are set explicitly, so recycled rows lose the old
        // state.
        int textColor = isViewed ? ContextCompat.getColor(activity, R.color.color_base_font_after_look) : ContextCompat.getColor(activity, R.color.color_base_font);

        holder.tvName.setTextColor(textColor);
        holder.tvAge.setTextColor(textColor);
        holder.tvWorkYears.setTextColor(textColor);
        holder.tvEdu.setTextColor(textColor);
        holder.tvSalary.setTextColor(textColor);
        holder.tvLastJob.setTextColor(textColor);
    }

    /**
     * Holds the child views of one item_home_page row, so getView looks them up only when the row
     * is first inflated.
     */
    public class FindResumeHolder {
        private ImageView imgHeader, imgSex;
        private TextView tvName, tvWorkYears, tvEdu, tvRefreshTime, tvLastJob, tvHopePosition, tvSalary, tvResumeHide, tvLastSeeJob, tvNoResume, tvAge;
        private RelativeLayout rlHaveResumeInfo;
    }
}
