/*
 * Lists courses from JSON objects, showing a cover image, name, lecturer, read count, a boutique
 * icon and a price display chosen by fee type. Rows are recycled through a holder kept in the view
 * tag. A tap records an event, closes any open web-view screen and opens the course detail page by
 * course id.
 */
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

public class CourseListAdapter extends BaseAdapter{
    private Activity context;
    /**
     * Starts empty, so getCount returns 0 until setItems gives it the caller's list reference. A
     * null list makes getCount throw.
     */
    private List<JSONObject> items = new ArrayList<>();
    private LayoutInflater inflater;

    public CourseListAdapter(Activity context) {
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseViewHolder holder;
        // A row is inflated only when no recycled view is offered, and its widgets are looked up
        // once and cached in the holder.
        if (convertView == null) {
            holder = new CourseViewHolder();
            convertView = inflater.inflate(R.layout.fragment_study_class_listview_item, null);
            holder.classNameText = (TextView) convertView.findViewById(R.id.tv_class_name);
            holder.teacherText = (TextView) convertView.findViewById(R.id.tv_class_teacher);
            holder.learnCountText = (TextView) convertView.findViewById(R.id.tv_class_learn_count);
            holder.originPriceText = (TextView) convertView.findViewById(R.id.tv_class_price);
            holder.salePriceText = (TextView) convertView.findViewById(R.id.tv_class_sale_price);
            holder.image = (RoundedImageView) convertView.findViewById(R.id.ri_act_img);
            holder.boutiqueIcon = (ImageView) convertView.findViewById(R.id.iv_boutique);
            convertView.setTag(holder);
        } else {
            holder = (CourseViewHolder) convertView.getTag();
        }
        final JSONObject item = items.get(position);
        String imgUrl = item.optString("image_url");
        // The placeholder is reset first so a recycled row does not show the previous course's
        // cover. The URL, or "" when there is none, is kept as the view's tag.
        holder.image.setImageResource(R.mipmap.default_img_);
        if (!TextUtils.isEmpty(imgUrl)) {
            holder.image.setTag(imgUrl);
            ImageLoader.getInstance().display(context, imgUrl, holder.image, R.mipmap.default_img_,true);
        } else {
            holder.image.setTag("");
        }

        holder.classNameText.setText(item.optString("course_name"));
        holder.teacherText.setText("讲师：" + item.optString("lecturer_name"));
        // Only the read count takes the colour from the font tag, and the trailing text keeps the
        // view's own colour.
        holder.learnCountText.setText(Html.fromHtml("<font color=#00c0c7>"+item.optString("course_read_number")+"</font>人学过"));
        // The icon shows only when course_attr is exactly "1". Any other value, including a
        // missing key, hides it.
        holder.boutiqueIcon.setVisibility(item.optString("course_attr").equals("1")? View.VISIBLE : View.GONE);
        // Every branch sets the visibility of both price views, because a recycled row may still
        // hold the state of another branch. Values other than "1" and "2", including "", hide
        // both.
        String feeType = item.optString("fee_type");
        if(feeType.equals("1")){//免费
            holder.salePriceText.setText("免费");
            holder.salePriceText.setBackgroundResource(R.mipmap.activity_free_but);
            holder.salePriceText.setVisibility(View.VISIBLE);
            holder.originPriceText.setVisibility(View.GONE);
        } else if(feeType.equals("2")){//付费
            holder.salePriceText.setVisibility(View.VISIBLE);
            holder.originPriceText.setVisibility(View.VISIBLE);
            holder.salePriceText.setBackgroundResource(R.mipmap.activity_charge_but);
            holder.salePriceText.setText(item.optString("now_fee"));
            holder.originPriceText.setText("原价："+item.optString("origin_fee"));
            // setFlags replaces all of the paint's flags with exactly these two, giving
            // struck-through, anti-aliased original-price text.
            holder.originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG| Paint.ANTI_ALIAS_FLAG);
        } else {
            holder.salePriceText.setVisibility(View.GONE);
            holder.originPriceText.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static instance is read at tap time. A web-view screen that exists and is
                // not already finishing is closed before the new one starts.
                if(X5WebViewActivity.instance!=null&& !X5WebViewActivity.instance.isFinishing()){
                    X5WebViewActivity.instance.finish();
                }
                MiStatInterface.recordCountEvent("示例课堂详情","click_class_detail");
                // For example, course_id 42 gives the H5 base followed by
                // "coursor_detail&course_id=42&enable_player=false".
                AppUtils.startActivity(context, X5WebViewActivity.class,"url", AppPaths.getH5Url()+"coursor_detail&course_id="+item.optString("course_id")+"&enable_player=false");
            }
        });

        return convertView;
    }

    /**
     * Holds the row's widgets so a recycled view skips the findViewById lookups.
     */
    public class CourseViewHolder {
        private TextView classNameText;
        private TextView teacherText;
        private TextView learnCountText;
        private TextView originPriceText;
        private TextView salePriceText;
        private RoundedImageView image;
        private ImageView boutiqueIcon;
    }
}
