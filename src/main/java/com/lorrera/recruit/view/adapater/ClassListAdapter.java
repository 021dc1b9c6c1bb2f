package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.graphics.Paint;
import android.text.Html;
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
 * <p>汇博课堂列表 Adapter</p>
 */
public class ClassListAdapter extends BaseAdapter {

	private Activity activity;

	private List<JSONObject> items = new ArrayList<>();

	private LayoutInflater inflater;

	public ClassListAdapter(Activity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * Keeps the caller's list itself, not a copy. The caller must call notifyDataSetChanged after
	 * changing it.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ClassViewHolder();
			convertView = inflater.inflate(R.layout.fragment_study_class_listview_item, null);
			viewHolder.className = (TextView) convertView.findViewById(R.id.tv_class_name);
			viewHolder.lecturer = (TextView) convertView.findViewById(R.id.tv_class_teacher);
			viewHolder.learnCount = (TextView) convertView.findViewById(R.id.tv_class_learn_count);
			viewHolder.originPrice = (TextView) convertView.findViewById(R.id.tv_class_price);
			viewHolder.salePrice = (TextView) convertView.findViewById(R.id.tv_class_sale_price);
			viewHolder.image = (RoundedImageView) convertView.findViewById(R.id.ri_act_img);
			viewHolder.boutiqueIcon = (ImageView) convertView.findViewById(R.id.iv_boutique); //精品课程
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ClassViewHolder) convertView.getTag();
		}

		final JSONObject item = items.get(position);

		//课程图片
		String imgUrl = item.optString("image_url");
		// The placeholder is set before any load so a recycled row does not show the previous
		// course image.
		viewHolder.image.setImageResource(R.mipmap.default_img_);
		if (!TextUtils.isEmpty(imgUrl)) {
			viewHolder.image.setTag(imgUrl);
			ImageLoader.getInstance().display(activity, imgUrl, viewHolder.image, R.mipmap.default_img_, true);
		} else {
			viewHolder.image.setTag("");
		}

		viewHolder.className.setText(item.optString("course_name")); //课程名称

		viewHolder.lecturer.setText("讲师：" + item.optString("lecturer_name")); //讲师
		// The count goes into the HTML unescaped. Example: "35" renders as "35人学过" with only the
		// number in colour.
		viewHolder.learnCount.setText(Html.fromHtml("<font color=#426fe6>" + item.optString("course_read_number")
				+ "</font>人学过")); //学过
		// Only the exact value "1" shows the boutique icon.
		viewHolder.boutiqueIcon.setVisibility(item.optString("course_attr").equals("1") ? View.VISIBLE : View.GONE);

		//收费类型
		String fee_type = item.optString("fee_type");
		// "1" shows only "免费", and "2" shows the sale price with a struck-through original price.
		// Any other value, including a missing one, hides both prices.
		if (fee_type.equals("1")) { //免费
			viewHolder.salePrice.setText("免费");
			viewHolder.salePrice.setVisibility(View.VISIBLE); //现价
			viewHolder.originPrice.setVisibility(View.GONE);  //原价
		} else if (fee_type.equals("2")) { //优惠
			viewHolder.salePrice.setVisibility(View.VISIBLE);
			viewHolder.originPrice.setVisibility(View.VISIBLE);
			viewHolder.salePrice.setText(item.optString("now_fee"));
			viewHolder.originPrice.setText("原价:" + item.optString("origin_fee"));
			// setFlags replaces all paint flags, and the strike-through stays on this view after
			// it is recycled. That is harmless only because every other branch hides originPrice.
			viewHolder.originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		} else {
			viewHolder.salePrice.setVisibility(View.GONE);
			viewHolder.originPrice.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MiStatInterface.recordCountEvent("汇博课堂-列表", "click_class_detail");
				// course_id is appended with no URL encoding, and enable_player=false is always
				// added.
				String url = AppPaths.getH5Url() + "coursor_detail&course_id=" + item.optString("course_id")
						+ "&enable_player=false";
				AppUtils.openWebPage(activity, X5WebViewActivity.class, "url", url);
			}
		});
		return convertView;
	}

	public class ClassViewHolder {
		private TextView className;
		private TextView lecturer;
		private TextView learnCount;
		private TextView originPrice;
		private TextView salePrice;
		private RoundedImageView image;
		private ImageView boutiqueIcon;
	}
}
