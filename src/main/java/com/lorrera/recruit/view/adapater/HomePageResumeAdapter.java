/*
 * Binds home-page resume entries, each a JSONObject, into rows of one item layout, and lets the
 * user send feedback on a person from a row. The listType string passed with each load decides
 * which extras a row shows. Distance can replace the refresh time only for "1", the
 * viewed-position line appears only for "3", and "0" hides the refresh-time view. Feedback runs
 * from the row's button through a FeedbackDialog and a Volley request to its response. On success
 * the person id joins feedbackPersonIds and the row is rebound to show the success label. That set
 * is emptied by setNewResumes or clearFeedback, while replaceResumes keeps it.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.HomePageFragment;
import com.lorrera.recruit.widget.FeedbackDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageResumeAdapter extends JSONQuickAdapter {

    private Activity activity;
    private HomePageFragment fragment;
    /**
     * Person ids whose feedback the server accepted; their rows show the success label instead of
     * the feedback button. Lookups use List.contains, a linear scan on every bind.
     */
    private ArrayList<String> feedbackPersonIds = new ArrayList<>();
    /**
     * Set with each load and compared against the strings "0", "1" and "3" in bindResumeItem.
     */
    private String listType;

    /**
     * The parent adapter is extended without a type argument, so items arrive as Object and are
     * cast to JSONObject here.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindResume(helper,(JSONObject) item);
    }

    public HomePageResumeAdapter(Activity activity, HomePageFragment fragment) {
        super(R.layout.item_home_page);
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Clears accepted feedback before handing the list to the base adapter, so a fresh load shows
     * the feedback button again for every person.
     */
    public void setNewResumes(List<JSONObject> newData, String listType) {
        this.listType = listType;
        clearFeedback();
        super.setNewData(newData);
    }

    /**
     * Unlike setNewResumes, this keeps feedbackPersonIds, so rows already answered stay marked.
     */
    public void replaceResumes(List<JSONObject> data, String listType){
        this.listType = listType;
        super.replaceData(data);
    }

    protected void bindResume(BaseViewHolder holder,JSONObject resumeItem){
        // The item is read again from mData at the holder's adapter position rather than taken
        // from resumeItem. An is_open of "0" marks the resume hidden, and a has_resume of "0"
        // marks no resume.
        JSONObject item = (JSONObject) mData.get(holder.getAdapterPosition());
        String id = item.optString("resume_id");
        bindResumeItem(item,holder,id,"0".equals(item.optString("is_open")),"0".equals(item.optString("has_resume")));
    }

    private void bindResumeItem(JSONObject item, BaseViewHolder holder,String id, boolean newHidden, boolean newNoResume){
        String headerUrl = item.optString("photo");
        RoundedImageView rivAvatar = (RoundedImageView) holder.getView(R.id.iv_header);
        boolean isMale = item.optString("sex_name").equals("男");
        // The gender default icon is set first so a recycled row never keeps the previous person's
        // photo while the new one loads. The same icon is the placeholder handed to the loader.
        int headResend = isMale ? R.mipmap.head_male_icon : R.mipmap.head_female_icon;
        rivAvatar.setImageResource(headResend);
        if (!TextUtils.isEmpty(headerUrl)){
            // The tag is always overwritten, with the URL or with an empty string, so the view
            // never carries a previous row's tag.
            rivAvatar.setTag(headerUrl);
            ImageLoader.getInstance().display(activity, headerUrl, rivAvatar, headResend, true);
        }else {
            rivAvatar.setTag("");
        }
        //希望从事
        String hopePosition = item.optString("station");

        holder.setImageResource(R.id.iv_sex,isMale ? R.mipmap.find_male_icon : R.mipmap.find_female_icon);
        holder.setText(R.id.tv_work_years,item.optString("work_year"));
        holder.setText(R.id.tv_edu,item.optString("degree_name"));
        holder.setText(R.id.tv_salary,item.optString("salary"));
        holder.setText(R.id.tv_age,item.optString("age"));
        holder.setText(R.id.tv_name,item.optString("user_name"));

        //距离或简历刷新时间
        String stationTime = item.optString("distance");
        TextView tvRefreshTime = (TextView) holder.getView(R.id.tv_resume_refresh_time);
        // Example: listType "1" with a non-empty distance shows that distance with the
        // find_icon_shifted drawable at the start. Any other list type, or an empty distance,
        // clears the drawable and shows refresh_time. Both branches set the drawable because rows
        // are recycled.
        if (!TextUtils.isEmpty(stationTime) && "1".equals(listType)){
            tvRefreshTime.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.find_icon_shifted,0,0,0);
            holder.setText(R.id.tv_resume_refresh_time,stationTime);
        }else {
            tvRefreshTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
            holder.setText(R.id.tv_resume_refresh_time,item.optString("refresh_time"));
        }
        //最后一份工作
        holder.setText(R.id.tv_last_job_and_years, item.optString("last_work_string"));
        //希望从事职位
        holder.setText(R.id.tv_hope_position, TextUtils.isEmpty(hopePosition) ? "" : "希望从事：" + hopePosition);
        //查看过的职位
        String lastSeeJob = item.optString("visit_station");
        // The viewed position appears only for list type "3" and only when visit_station is
        // non-empty.
        if ("3".equals(listType) && !TextUtils.isEmpty(lastSeeJob)){
            holder.setVisible(R.id.tv_lastSeeJob,true);
            holder.setText(R.id.tv_lastSeeJob,"查看职位：" + lastSeeJob);
        }else {
            holder.setGone(R.id.tv_lastSeeJob,false);
        }
        // With no resume, the info block becomes INVISIBLE so it keeps its space while the
        // no-resume text shows. The hidden label appears only when a resume exists and is_open is
        // "0".
        View haveResumeInfo = holder.getView(R.id.rl_haveResumeInfo);
        haveResumeInfo.setVisibility(newNoResume ? View.INVISIBLE : View.VISIBLE);
        View noResumeText = holder.getView(R.id.tv_noResume);
        noResumeText.setVisibility(newNoResume ? View.VISIBLE : View.GONE);
        View sexView = holder.getView(R.id.iv_sex);
        sexView.setVisibility(newNoResume ? View.INVISIBLE : View.VISIBLE);
        View item_resumeHide = holder.getView(R.id.tv_resumeHide);
        item_resumeHide.setVisibility(!newNoResume && newHidden ? View.VISIBLE : View.GONE);
        // Rows whose resume id AppUtils reports as viewed get the after-look color on the six main
        // text views; all others get the base color.
        boolean isLook = AppUtils.isResumeViewed(id);
        int textColor = ContextCompat.getColor(activity, isLook ? (R.color.color_base_font_after_look) : (R.color.color_base_font));
        holder.setTextColor(R.id.tv_name, textColor);
        holder.setTextColor(R.id.tv_age, textColor);
        holder.setTextColor(R.id.tv_work_years, textColor);
        holder.setTextColor(R.id.tv_edu, textColor);
        holder.setTextColor(R.id.tv_salary, textColor);
        holder.setTextColor(R.id.tv_last_job_and_years, textColor);
        // The feedback views appear only when both AppPrefs flags are true. The click listener is
        // reassigned on each bind so it captures this row's item and holder.
        if(AppPrefs.getBindAccount() && AppPrefs.getReleasePosition()){
            String personId = item.optString("person_id");
            boolean isFeedback = feedbackPersonIds.contains(personId);
            holder.getView(R.id.iv_feedback).setVisibility(isFeedback ? View.GONE : View.VISIBLE);
            holder.getView(R.id.tv_feedbackSuccess).setVisibility(isFeedback ? View.VISIBLE : View.GONE);
            holder.getView(R.id.iv_feedback).setOnClickListener(v -> showFeedbackDialog(item,holder,v));
        }else {
            holder.getView(R.id.iv_feedback).setVisibility(View.GONE);
            holder.getView(R.id.tv_feedbackSuccess).setVisibility(View.GONE);
        }
        // setGone shows the new-resume badge only when is_new is "1".
        holder.setGone(R.id.iv_newResume,"1".equals(item.optString("is_new")));
        // List type "0" hides the refresh-time view entirely, whatever text was set above.
        if ("0".equals(listType)){
            holder.getView(R.id.tv_resume_refresh_time).setVisibility(View.GONE);
        }else {
            holder.getView(R.id.tv_resume_refresh_time).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A new dialog is created per click, and its listener forwards the chosen type together with
     * this row's holder.
     */
    private void showFeedbackDialog(JSONObject item,BaseViewHolder holder,View view){
        FeedbackDialog feedbackDialog = new FeedbackDialog(activity);
        feedbackDialog.setFeedbackListener(feedbackType -> {
            onFeedbackSelected(item, holder, feedbackDialog, feedbackType);
        });
        feedbackDialog.show();
    }

    private void onFeedbackSelected(JSONObject item,BaseViewHolder holder,FeedbackDialog feedbackDialog,String feedbackType){
        // The position is read when a type is chosen, not when the button was bound.
        int position = holder.getAdapterPosition();
        submitFeedback(item,feedbackType,position,feedbackDialog);
    }

    public void clearFeedback() {
        feedbackPersonIds.clear();
    }

    /**
     * Shows the fragment's loading dialog, then posts person_id, resume_id, the fragment's job
     * flag and the chosen type to add_recommend_feedback. Only the response callback hides the
     * loading dialog again.
     */
    private void submitFeedback(JSONObject item, String type, int position, Dialog dialog){
        fragment.showLoading(activity, "正在反馈...");
        Map<String, String> params = new HashMap<>();
        final String personId = item.optString("person_id");
        params.put("person_id", personId);
        params.put("resume_id", item.optString("resume_id"));
        params.put("job_flag", fragment.getJobFlag());
        params.put("feedback_type", type);
        VolleyApi.request(activity, "add_recommend_feedback", params,result -> {
            onFeedbackResponse(personId, position, dialog, result);
        });
    }

    /**
     * Only a body that parses as JSON with success true records the person, rebinds the row at the
     * saved position and closes the feedback dialog. On false or unparsable results the dialog
     * stays open. The finally block hides the loading dialog in every case.
     */
    private void onFeedbackResponse(String personId, int position, Dialog dialog, String result){
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optBoolean("success", false)) {
                feedbackPersonIds.add(personId);
                notifyItemChanged(position);
                dialog.dismiss();
            }
        } catch (JSONException e) {
            e.getLocalizedMessage();
        } finally {
            fragment.dismissLoadingDialog();
        }
    }

}
