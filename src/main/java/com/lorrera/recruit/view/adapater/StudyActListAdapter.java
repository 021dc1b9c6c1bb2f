package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 汇博活动列表 Adapter
 */
public class StudyActListAdapter extends BaseAdapter {

	private Activity activity;

	private List<JSONObject> items = new ArrayList<>();

	private LayoutInflater inflater;

	public StudyActListAdapter(Activity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActivityViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ActivityViewHolder();
			convertView = inflater.inflate(R.layout.fragment_study_act_listview_item, null);
			viewHolder.stateIcon = (ImageView) convertView.findViewById(R.id.iv_act_state); //活动状态
			viewHolder.content = (TextView) convertView.findViewById(R.id.tv_actContent);
			viewHolder.signUp = (TextView) convertView.findViewById(R.id.tv_actSignUp);
			viewHolder.actName = (TextView) convertView.findViewById(R.id.tv_act_name);
			viewHolder.sponsor = (TextView) convertView.findViewById(R.id.tv_act_sponsor);
			viewHolder.teacher = (TextView) convertView.findViewById(R.id.tv_act_teacher);
			viewHolder.address = (TextView) convertView.findViewById(R.id.tv_act_address);
			viewHolder.startTime = (TextView) convertView.findViewById(R.id.tv_act_time);
			viewHolder.price = (TextView) convertView.findViewById(R.id.tv_act_price);
			viewHolder.image = (RoundedImageView) convertView.findViewById(R.id.ri_act_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ActivityViewHolder) convertView.getTag();
		}

		final JSONObject item = items.get(position);

		//处理活动图片
		String imgUrl = item.optString("activity_img_url");
		// The default picture is set as the background, not the image, before any load, so an
		// empty or failed URL still shows it.
		viewHolder.image.setBackgroundResource(R.mipmap.activity_default_img);
		if (!TextUtils.isEmpty(imgUrl)) {
			// The tag records which URL this view expects and is reset when there is none, so a
			// recycled view does not keep an old URL.
			viewHolder.image.setTag(imgUrl);
			ImageLoader.getInstance().display(activity, imgUrl, viewHolder.image, R.mipmap.activity_default_img, true);
		} else {
			viewHolder.image.setTag("");
		}

		setStatusIcon(item.optString("status_type"), viewHolder);

		String sponsor = item.optString("sponsor");  //主办方
		String address = item.optString("add_info"); //地址

		viewHolder.actName.setText(item.optString("activity_name")); //活动名称
		//去除前面的地点
		sponsor = !TextUtils.isEmpty(stripCityPrefix(sponsor)) ? stripCityPrefix(sponsor) : sponsor;
		viewHolder.sponsor.setText(sponsor);
		viewHolder.teacher.setText("讲师：" + item.optString("teacher_name"));
		//去除前面的地点
		address = !TextUtils.isEmpty(stripCityPrefix(address)) ? stripCityPrefix(address) : address;
		viewHolder.address.setText(address);
		viewHolder.startTime.setText(item.optString("start_time")); //时间

		//费用，为空时显示免费
		String fee_type = item.optString("money");
		// An empty value and the literal "免费" both show "免费"; any other text is shown as given.
		if (TextUtils.isEmpty(fee_type) || fee_type.equals("免费")) {
			viewHolder.price.setText("免费");
		} else {
			viewHolder.price.setText(fee_type);
		}

		viewHolder.content.setText(item.optString("short_desc")); //活动介绍
		// Hidden when empty so a row without a description leaves no blank line.
		viewHolder.content.setVisibility(TextUtils.isEmpty(item.optString("short_desc")) ? View.GONE : View.VISIBLE);
		// Example: attend_count 12 and total_count 50 show "已报名：12/50"; missing fields show
		// "已报名：/".
		viewHolder.signUp.setText("已报名：" + item.optString("attend_count") + "/" + item.optString("total_count"));

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MiStatInterface.recordCountEvent("汇博活动-列表", "click_act_detail");
				// The id is appended as is, with no URL encoding, to whatever AppPaths.getH5Url()
				// returns.
				String url = AppPaths.getH5Url() + "activity_detail&id=" + item.optString("id");
				AppUtils.openWebPage(activity, X5WebViewActivity.class, "url", url);
			}
		});

		return convertView;
	}

	//活动状态
	private void setStatusIcon(String statusType, ActivityViewHolder viewHolder) {
		// Made visible first because a recycled row may have been hidden by the last branch.
		viewHolder.stateIcon.setVisibility(View.VISIBLE);
		if ("2".equals(statusType)) { //已结束
			viewHolder.stateIcon.setImageResource(R.mipmap.activity_finish_img);
		} else if ("1".equals(statusType)) { //未开始
			viewHolder.stateIcon.setImageResource(R.mipmap.activity_no_started_img);
		} else if ("3".equals(statusType)) { //已中止
			viewHolder.stateIcon.setImageResource(R.mipmap.activity_abort_img);
		} else {
			// Any status other than "1", "2" or "3", including a missing one, shows no icon.
			viewHolder.stateIcon.setVisibility(View.GONE);
		}
	}

	//去除开头多余的城市名，如"重庆市重庆市"；无可去除时返回空串
	private String stripCityPrefix(String source){
		String info = "";
		try {
			if (!TextUtils.isEmpty(source)) {
				// Longer prefixes are tested first; otherwise "重庆市" would match "重庆市重庆市…" and
				// leave "重庆市…". Each length check keeps the remainder non-empty.
				if (source.startsWith("重庆市重庆市") && source.length() > 6) {
					info = source.substring(6, source.length());
				} else if (source.startsWith("重庆市重庆") && source.length() > 5) {
					info = source.substring(5, source.length());
				} else if (source.startsWith("重庆重庆市") && source.length() > 5) {
					info = source.substring(5, source.length());
				} else if (source.startsWith("重庆市") && source.length() > 3) {
					info = source.substring(3, source.length());
				} else if (source.startsWith("重庆") && source.length() > 2) {
					info = source.substring(2, source.length());
				}
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
		return info;
	}

	public class ActivityViewHolder {

		private ImageView stateIcon;
		private TextView content;
		private TextView signUp;
		private TextView actName;
		private TextView sponsor;
		private TextView teacher;
		private TextView address;
		private TextView startTime;
		private TextView price;
		private RoundedImageView image;
	}

}
