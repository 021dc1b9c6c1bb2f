/*
 * Binds resume search results, each a JSONObject, to list rows and opens a result's detail when
 * the row is tapped. setItems supplies the rows and setKeyword supplies the search term. getView
 * recycles rows through a holder, fills the labels and avatar, and attaches a click handler for
 * the row's record. The handler opens ResumeDetailSlideActivity only when AppPrefs reports a bound
 * account, and otherwise shows a binding dialog. The detail activity is started from
 * FindSearchResumeActivity, with the presenter's result list, a source marker and the keyword.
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
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.SearchResumePresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.view.FindSearchResumeActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.widget.BindCompanyAccountDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*简历搜索*/
public class SearchResumeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<JSONObject> items = new ArrayList<>();
    private Activity activity;
    /**
     * Supplies the full result list that is handed to the detail screen.
     */
    private SearchResumePresenter callback;
    /**
     * Starts the detail activity, so the result for request code 354 comes back to this screen.
     */
    private FindSearchResumeActivity searchActivity;
    /**
     * Stays null until setKeyword is called, and is forwarded unchanged to the detail screen.
     */
    private String keyword;//搜索关键字

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public SearchResumeAdapter(Activity activity, SearchResumePresenter callback, FindSearchResumeActivity searchActivity) {
        this.activity = activity;
        this.callback = callback;
        this.searchActivity = searchActivity;
        inflater = LayoutInflater.from(this.activity);
    }

    /**
     * Stores the caller's list without notifying the ListView; a redraw needs a separate
     * notifyDataSetChanged call.
     */
    public void setItems(List<JSONObject> data) {
        this.items = data;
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
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_home_page, null);
            viewHolder.avatar = convertView.findViewById(R.id.iv_header);
            viewHolder.nameText = convertView.findViewById(R.id.tv_name);
            viewHolder.workYearsText = convertView.findViewById(R.id.tv_work_years);
            viewHolder.refreshTimeText = convertView.findViewById(R.id.tv_resume_refresh_time);
            viewHolder.lastWorkText = convertView.findViewById(R.id.tv_last_job_and_years);
            viewHolder.hopePositionText = convertView.findViewById(R.id.tv_hope_position);
            viewHolder.salaryText = convertView.findViewById(R.id.tv_salary);
            viewHolder.ageText = convertView.findViewById(R.id.tv_age);
            viewHolder.eduText = convertView.findViewById(R.id.tv_edu);
            viewHolder.sexIcon = convertView.findViewById(R.id.iv_sex);
            viewHolder.lastSeeJobText = convertView.findViewById(R.id.tv_lastSeeJob);
            viewHolder.newResumeIcon = convertView.findViewById(R.id.iv_newResume);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final JSONObject json = items.get(position);

        final String photo = json.optString("photo");
        // This list reads sex_name; "男" gives the male icons, and any other or missing value gives
        // the female ones.
        final boolean isMan = json.optString("sex_name").equals("男");
        final int headIcon = isMan ? R.mipmap.head_male_icon : R.mipmap.head_female_icon;
        viewHolder.avatar.setImageResource(headIcon);

        // The tag records the photo URL this avatar was loaded for, with an empty string meaning
        // the row has no photo.
        if (!TextUtils.isEmpty(photo)) {
            viewHolder.avatar.setTag(photo);
            ImageLoader.getInstance().display(activity, photo, viewHolder.avatar, headIcon, true);
        } else {
            viewHolder.avatar.setTag("");
        }

        viewHolder.workYearsText.setText(json.optString("work_year"));
        viewHolder.nameText.setText(json.optString("user_name"));
        viewHolder.ageText.setText(json.optString("age"));
        viewHolder.eduText.setText(json.optString("degree_name"));
        viewHolder.refreshTimeText.setText(json.optString("refresh_time"));
        // Zero resource ids remove any drawable on all four sides of the time label.
        viewHolder.refreshTimeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        viewHolder.lastWorkText.setText(json.optString("last_work_string"));
        final String station = json.optString("station");
        // An empty station shows nothing rather than a bare prefix; "Driver" shows "希望从事：Driver".
        viewHolder.hopePositionText.setText(TextUtils.isEmpty(station) ? "" : ("希望从事：" + station));
        viewHolder.salaryText.setText(json.optString("salary"));

        //是否是新简历
        String isNew = json.optString("is_new");
        // Only the exact string "1" shows the new-resume icon; a missing or other value hides it,
        // which also clears a recycled row.
        viewHolder.newResumeIcon.setVisibility("1".equals(isNew) ? View.VISIBLE : View.GONE);

        viewHolder.sexIcon.setImageResource(isMan ? R.mipmap.find_male_icon : R.mipmap.find_female_icon);
        // The last-seen label is hidden on every bind, so it never shows in search results.
        viewHolder.lastSeeJobText.setVisibility(View.GONE);

        final String resumeId = json.optString("resume_id");
        // Rows whose resume has already been opened get the viewed colour on these six labels.
        final boolean isSee = AppUtils.isResumeViewed(resumeId);
        final int color = ContextCompat.getColor(activity, isSee ? R.color.color_base_font_after_look : R.color.color_base_font);
        viewHolder.nameText.setTextColor(color);
        viewHolder.ageText.setTextColor(color);
        viewHolder.workYearsText.setTextColor(color);
        viewHolder.eduText.setTextColor(color);
        viewHolder.lastWorkText.setTextColor(color);
        viewHolder.salaryText.setTextColor(color);

        // A new listener is set on each bind so it captures this row's resumeId and json, not the
        // record a recycled row showed before.
        convertView.setOnClickListener((v) -> openResumeDetail(resumeId, json, v));

        return convertView;
    }

    /**
     * Starts the detail screen only when AppPrefs.getBindAccount() is true; otherwise it shows
     * BindCompanyAccountDialog and nothing is started.
     */
    private void openResumeDetail(String resumeId, JSONObject json, View v) {
        if (AppPrefs.getBindAccount()) {
            Intent intent = new Intent(activity, ResumeDetailSlideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("resumeSlideDataList", callback.getResumes());
            bundle.putString("resume_id", resumeId);
            bundle.putString("apply_id", json.optString("apply_id"));
            // Source "2" and the search keyword go along with the list; the keyword is null if
            // setKeyword was never called.
            bundle.putString("resumeSource", "2");
            bundle.putString("searchResumeKeyword", keyword);
            intent.putExtras(bundle);
            // The request code is 354, and FindSearchResumeActivity's onActivityResult receives
            // it.
            searchActivity.startActivityForResult(intent, 354);
        } else {
            new BindCompanyAccountDialog(activity).show();
        }
    }

    /**
     * Caches the row's child views so that binding a recycled row skips findViewById.
     */
    public class ViewHolder {
        private ImageView avatar;
        private TextView nameText;
        private TextView workYearsText;
        private TextView eduText;
        private TextView salaryText;
        private TextView refreshTimeText;
        private TextView lastWorkText;
        private TextView hopePositionText;
        private TextView lastSeeJobText;
        private ImageView sexIcon;
        private TextView ageText;
        private ImageView newResumeIcon;
    }
}
