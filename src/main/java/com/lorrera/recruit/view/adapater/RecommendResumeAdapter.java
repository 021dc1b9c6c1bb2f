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
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 为职位推荐求职者
 */
public class RecommendResumeAdapter extends BaseAdapter {

	private Activity activity;

	private List<JSONObject> items = new ArrayList<>();

	/**
	 * This list is sent whole to ResumeDetailSlideActivity. It is read when a row is clicked, so a
	 * later setSlideDataList also changes what rows already on screen send.
	 */
	private ArrayList<HashMap<String, String>> slideDataList = new ArrayList<>();

	public RecommendResumeAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setItems(List<JSONObject> items) {
		this.items = items;
	}

	public void setSlideDataList(ArrayList<HashMap<String, String>> slideDataList) {
		this.slideDataList = slideDataList;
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
		ResumeViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ResumeViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.fragment_receive_resume_common_item, null);
			viewHolder.headImage = (RoundedImageView) convertView.findViewById(R.id.iv_header);
			viewHolder.sexIcon = (ImageView) convertView.findViewById(R.id.iv_sex);
			viewHolder.hopePosition = (TextView) convertView.findViewById(R.id.tv_hope_position);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.age = (TextView) convertView.findViewById(R.id.tv_age);
			viewHolder.workYears = (TextView) convertView.findViewById(R.id.tv_work_years);
			viewHolder.education = (TextView) convertView.findViewById(R.id.tv_edu);
			viewHolder.lastJob = (TextView) convertView.findViewById(R.id.tv_last_job_and_years);
			viewHolder.expiredNotice = (TextView) convertView.findViewById(R.id.tv_resume_expired_notice);
			viewHolder.interviewTime = (TextView) convertView.findViewById(R.id.tv_interview_time);
			viewHolder.refreshTime = (TextView) convertView.findViewById(R.id.tv_resume_refresh_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ResumeViewHolder) convertView.getTag();
		}
		// This list never shows these two views; they are hidden on every bind, new or recycled.
		viewHolder.interviewTime.setVisibility(View.GONE);
		viewHolder.expiredNotice.setVisibility(View.GONE);

		final JSONObject item = items.get(position);

		String photoUrl = item.optString("photo");
		// Any value other than exactly "男", including a missing field, gets the female icons.
		boolean isMale = item.optString("sex_name").equals("男");

		// The default head is set before any load, so a recycled row never shows the previous
		// person's photo while loading or when there is no photo.
		int headIconRes = isMale ? R.mipmap.head_male_icon : R.mipmap.head_female_icon;
		viewHolder.headImage.setImageResource(headIconRes);
		if (!TextUtils.isEmpty(photoUrl)) {
			// The tag records which URL this view expects. It is reset when there is no photo so a
			// recycled view does not keep an old URL.
			viewHolder.headImage.setTag(photoUrl);
			ImageLoader.getInstance().display(this.activity, photoUrl, viewHolder.headImage, headIconRes, true);
		} else {
			viewHolder.headImage.setTag("");
		}

		viewHolder.sexIcon.setImageResource(isMale ? R.mipmap.find_male_icon : R.mipmap.find_female_icon);
		viewHolder.hopePosition.setText(item.optString("recommend_station")); //推荐职位

		viewHolder.userName.setText(item.optString("user_name"));
		viewHolder.age.setText(item.optString("age"));
		viewHolder.workYears.setText(item.optString("work_year"));
		viewHolder.education.setText(item.optString("degree_name"));
		// Example: station "A" and time "B" give "最近职位：A(B)"; missing fields leave "最近职位：()".
		viewHolder.lastJob.setText("最近职位：" + item.optString("last_work_station") + "(" + item.optString("last_work_time") + ")");
		viewHolder.refreshTime.setText(item.optString("short_time"));

		final String resumeId = item.optString("resume_id");
		final String recommendId = item.optString("recommend_id"); //推荐 ID
		//设置已查看简历未查看简历的不同颜色
		boolean isViewed = AppUtils.isViewed(resumeId);

		// Chosen on every bind because a resume's viewed state can change after it is opened.
		// refreshTime is left out and keeps its layout colour.
		int resID = isViewed ? R.color.color_base_font_after_look : R.color.color_base_font;

		int fontColor = ContextCompat.getColor(activity, resID);
		viewHolder.hopePosition.setTextColor(fontColor);
		viewHolder.userName.setTextColor(fontColor);
		viewHolder.age.setTextColor(fontColor);
		viewHolder.workYears.setTextColor(fontColor);
		viewHolder.education.setTextColor(fontColor);
		viewHolder.lastJob.setTextColor(fontColor);


		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MiStatInterface.recordCountEvent("点击推荐的简历详情", "click_recommend_resume_detail");
				//跳转到简历详情
				Intent intent = new Intent(activity, ResumeDetailSlideActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("resumeSlideDataList", slideDataList);
				bundle.putString("resume_id", resumeId);
				// apply_id is read from the item only at click time; a missing field is sent as an
				// empty string.
				bundle.putString("apply_id", item.optString("apply_id"));
				bundle.putString("recommend_id", recommendId);
				intent.putExtras(bundle);
				// The hosting activity must check for this same request code in onActivityResult
				// to recognise the detail screen's result.
				activity.startActivityForResult(intent, 354);
			}
		});

		return convertView;
	}

	class ResumeViewHolder {
		private RoundedImageView headImage;
		private ImageView sexIcon;
		private TextView hopePosition;
		private TextView userName;
		private TextView age;
		private TextView workYears;
		private TextView education;
		private TextView lastJob;
		private TextView expiredNotice; //简历过期提示
		private TextView interviewTime; //面试时间
		private TextView refreshTime;
	}

}
