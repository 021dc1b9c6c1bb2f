/*
 * Feeds a ListView with activity entries held as JSON objects, and fills one recycled row per
 * position from the object at that index. setItems replaces the whole list, and the caller must
 * refresh the view afterwards because no observer is notified here. getView caches the row widgets
 * in a holder stored as the view tag and loads the picture through the shared ImageLoader. It also
 * picks the status badge in bindStatus and trims a leading city name from the sponsor and address
 * with stripCityPrefix. Tapping a row closes any open web-view screen and opens the detail page
 * for that entry's id.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityListAdapter extends BaseAdapter{
    private Activity context;
    /**
     * Starts empty, so getCount returns 0 before setItems is called. setItems keeps the caller's
     * list reference as it is, so later changes to that list appear at the next redraw, and a null
     * list makes getCount throw.
     */
    private List<JSONObject> items = new ArrayList<>();
    private LayoutInflater inflater;

    public ActivityListAdapter(Activity context) {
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
        // The position doubles as the id, so ids follow list order and change if setItems brings a
        // reordered list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActivityViewHolder holder;
        // A row is inflated only when the ListView offers no recycled view. On reuse, the holder
        // saved as the tag avoids repeating the findViewById lookups.
        if (convertView == null) {
            holder = new ActivityViewHolder();
            convertView = inflater.inflate(R.layout.activity_teacher_act_listview_item, null);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_act_state);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_act_name);
            holder.sponsorText = (TextView) convertView.findViewById(R.id.tv_act_sponsor);
            holder.teacherText = (TextView) convertView.findViewById(R.id.tv_act_teacher);
            holder.addressText = (TextView) convertView.findViewById(R.id.tv_act_address);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_act_time);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_act_price);
            holder.image = (RoundedImageView) convertView.findViewById(R.id.ri_act_img);
            convertView.setTag(holder);
        } else {
            holder = (ActivityViewHolder) convertView.getTag();
        }

        final JSONObject item = items.get(position);
        String imgUrl = item.optString("activity_img_url");
        // The placeholder is set before any load because a recycled row may still show the
        // previous entry's picture. The URL is kept as the image view's tag, and an empty tag
        // marks a row with no picture.
        holder.image.setImageResource(R.mipmap.default_img_);
        if (!TextUtils.isEmpty(imgUrl)) {
            holder.image.setTag(imgUrl);
            ImageLoader.getInstance().display(context, imgUrl, holder.image, R.mipmap.default_img_,true);
        } else {
            holder.image.setTag("");
        }

        bindStatus(item.optString("status_type"), holder);

        String sponsor = item.optString("sponsor");
        String address = item.optString("add_info");

        holder.nameText.setText(item.optString("activity_name"));
        // stripCityPrefix returns "" when no prefix matches or the text is nothing but a prefix,
        // and in those cases the raw value is shown. For example, "重庆江北区" matches the
        // two-character rule and shows as "江北区".
        holder.sponsorText.setText("主办：" + (!TextUtils.isEmpty(stripCityPrefix(sponsor))?stripCityPrefix(sponsor):sponsor));
        holder.teacherText.setText("讲师：" + item.optString("teacher_name"));
        holder.addressText.setText("地址：" + (!TextUtils.isEmpty(stripCityPrefix(address))?stripCityPrefix(address):address));
        holder.timeText.setText("时间：" + item.optString("start_time"));
        // The price is shown as the raw string with no label in front.
        holder.priceText.setText(item.optString("money"));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static instance field is read at tap time, not at bind time. A web-view
                // screen that exists and is not already finishing is closed before the new one
                // starts.
                if(X5WebViewActivity.instance!=null&& !X5WebViewActivity.instance.isFinishing()){
                    X5WebViewActivity.instance.finish();
                }
                // The item is captured as a final, so the listener uses the entry bound on this
                // call. For example, an id of 15 gives the H5 base followed by
                // "activity_detail&id=15&can_jump=0".
                AppUtils.startActivity(context, X5WebViewActivity.class,"url", AppPaths.getH5Url()+"activity_detail&id="+item.optString("id")+"&can_jump=0");
            }
        });
        return convertView;
    }

    /**
     * Shows a coloured badge for status codes "1", "2" and "3", and hides it for any other value,
     * including the empty string optString returns for a missing key. Visibility is reset to
     * VISIBLE first because a recycled row may have had the badge hidden.
     */
    private void bindStatus(String statusType, ActivityViewHolder holder) {
        holder.statusText.setVisibility(View.VISIBLE);
        if ("2".equals(statusType)) {
            holder.statusText.setText("已结束");
            holder.statusText.setTextColor(context.getResources().getColor(R.color.color_999999));
            holder.statusText.setBackground(context.getResources().getDrawable(R.drawable.shape_solid_f3f3f3_corners2));
        } else if ("1".equals(statusType)) {
            holder.statusText.setText("未开始");
            holder.statusText.setTextColor(context.getResources().getColor(R.color.color_ffffff));
            holder.statusText.setBackground(context.getResources().getDrawable(R.drawable.shape_solid_4e74d9_corners2));
        } else if ("3".equals(statusType)) {
            holder.statusText.setText("报名截止");
            holder.statusText.setTextColor(context.getResources().getColor(R.color.color_ffffff));
            holder.statusText.setBackground(context.getResources().getDrawable(R.drawable.shape_solid_ff910f_corners2));
        } else {
            // 其它情况不显示
            holder.statusText.setVisibility(View.GONE);
        }

    }

    /**
     * Removes a leading city name written in one of five forms and returns the rest, or returns ""
     * when the input is empty or matches none of the forms. The length checks on the shorter forms
     * stop an input that is only that form from matching, so it falls through to a later rule. For
     * example, "重庆市重庆" is exactly five characters, so it skips the five-character rule, and the
     * three-character rule gives "重庆".
     */
    private String stripCityPrefix(String address) {
        String result = "";
        try {
            if (!TextUtils.isEmpty(address)) {
                // Longer prefixes are tested first. For example, "重庆市重庆市渝北区" loses all six
                // characters and gives "渝北区", where the three-character rule would leave "重庆市渝北区".
                // An input that is exactly "重庆市" or "重庆市重庆市" gives "".
                if (address.startsWith("重庆市重庆市")) {
                    result = address.substring(6, address.length());
                } else if (address.startsWith("重庆市重庆") && address.length() > 5) {
                    result = address.substring(5, address.length());
                } else if (address.startsWith("重庆重庆市") && address.length() > 5) {
                    result = address.substring(5, address.length());
                } else if (address.startsWith("重庆市")) {
                    result = address.substring(3, address.length());
                } else if (address.startsWith("重庆") && address.length() > 2) {
                    result = address.substring(2, address.length());
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        return result;
    }

    /**
     * Holds the row's widgets, looked up once when the row is inflated and reused each time the
     * row view is recycled.
     */
    public class ActivityViewHolder {
        private TextView statusText;
        private TextView nameText;
        private TextView sponsorText;
        private TextView teacherText;
        private TextView addressText;
        private TextView timeText;
        private TextView priceText;
        private RoundedImageView image;
    }
}
