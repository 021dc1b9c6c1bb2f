/*
 * Binds interview invitation records, held as JSON objects, to list rows and routes taps to the
 * presenter or to the resume detail screen. getView fills a recycled row from the record, maps the
 * status code to a coloured badge, and switches the name and position to the after-look colour
 * when AppUtils reports the resume as viewed. Three listeners are attached on each bind: the
 * contact area asks the presenter to dial, the result area lets the presenter set a result only
 * while it is still open, and the row itself goes through handleItemClick. Resume detail screens
 * are started from the host activity so the result returns there.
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
import com.lorrera.recruit.presenter.InvitePresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.view.InterviewManagerActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InterviewListAdapter extends BaseAdapter {
    private List<JSONObject> items = new ArrayList<>();
    private Activity activity;
    private InvitePresenter listener;
    private LayoutInflater inflater;
    /**
     * Used only to start the detail screen for a result; activity serves inflation, resources,
     * image loading and the dialog.
     */
    private InterviewManagerActivity host;

    public InterviewListAdapter(Activity activity, InvitePresenter listener, InterviewManagerActivity host) {
        this.activity = activity;
        this.listener = listener;
        this.host = host;
        inflater = LayoutInflater.from(this.activity);
    }


    /**
     * Only swaps the reference; rows change on screen after notifyDataSetChanged or a new layout
     * pass. Passing null would make getCount throw.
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
        InterviewViewHolder interviewViewHolder;
        if (convertView == null) {
            interviewViewHolder = new InterviewViewHolder();
            convertView = inflater.inflate(R.layout.activity_interview_managment_listview_item, null);

            interviewViewHolder.avatar = convertView.findViewById(R.id.iv_header);
            interviewViewHolder.position = convertView.findViewById(R.id.tv_interview_position);
            interviewViewHolder.time = convertView.findViewById(R.id.tv_time);
            interviewViewHolder.interviewTime = convertView.findViewById(R.id.tv_interview_time);
            interviewViewHolder.state = convertView.findViewById(R.id.tv_interview_state);
            interviewViewHolder.contactLayout = convertView.findViewById(R.id.rl_interview_contact);
            interviewViewHolder.resultLayout = convertView.findViewById(R.id.rl_interview_resulet);
            interviewViewHolder.name = convertView.findViewById(R.id.tv_name);
            convertView.setTag(interviewViewHolder);
        } else {
            interviewViewHolder = (InterviewViewHolder) convertView.getTag();
        }
        final JSONObject jsonObject = items.get(position);
        // The placeholder is set first so a recycled row does not keep the previous candidate's
        // photo when this record has none.
        interviewViewHolder.avatar.setImageResource(R.mipmap.user_img_);
        String photo = jsonObject.optString("photo");
        if (!TextUtils.isEmpty(photo)) {
            // The tag always carries this row's photo URL, or an empty string, so it reflects the
            // current record rather than the one the recycled view last showed.
            interviewViewHolder.avatar.setTag(photo);
            ImageLoader.getInstance().display(activity, photo, interviewViewHolder.avatar,
                    R.mipmap.user_img_, true);
        } else {
            interviewViewHolder.avatar.setTag("");
        }
        interviewViewHolder.name.setText(jsonObject.optString("user_name") + " |");
        interviewViewHolder.position.setText(jsonObject.optString("station"));
        // Cleared on every bind because this adapter never fills it, and a recycled row would
        // otherwise keep stale text.
        interviewViewHolder.time.setText("");
        interviewViewHolder.interviewTime.setText("面试时间：" + jsonObject.optString("time"));

        // Restored before the branch because the final else hides the badge, and a row hidden for
        // one record must reappear when reused for another.
        interviewViewHolder.state.setVisibility(View.VISIBLE);
        // optString returns an empty string for a missing key, so status is never null and the
        // equals checks cannot throw; an empty code falls to the hidden badge.
        final String status = jsonObject.optString("status");
        // "1" shows passed in green, "2" not passed in orange, "3" no-show in grey, "4" result
        // pending in orange text on the grey background; any other code, including "0" and "9",
        // shows no badge.
        if (status.equals("1")) {
            interviewViewHolder.state.setText("通过面试");
            interviewViewHolder.state.setTextColor(activity.getResources().getColor(R.color.color_1c9e6e));
            interviewViewHolder.state.setBackground(activity.getResources().getDrawable(R.drawable.shape_solid_e6fff6_stroke_1c9e6e_corners2));
        } else if (status.equals("2")) {
            interviewViewHolder.state.setText("未通过面试");
            interviewViewHolder.state.setTextColor(activity.getResources().getColor(R.color.color_ff5105));
            interviewViewHolder.state.setBackground(activity.getResources().getDrawable(R.drawable.shape_solid_fdeae1_stroke_ff5105_corners2));
        } else if (status.equals("3")) {
            interviewViewHolder.state.setText("面试爽约");
            interviewViewHolder.state.setTextColor(activity.getResources().getColor(R.color.color_cccccc));
            interviewViewHolder.state.setBackground(activity.getResources().getDrawable(R.drawable.shape_solid_f3f3f3_stroke_cccccc_corners2));
        } else if (status.equals("4")) {
            interviewViewHolder.state.setText("面试结果待定");
            interviewViewHolder.state.setTextColor(activity.getResources().getColor(R.color.color_ff5105));
            interviewViewHolder.state.setBackground(activity.getResources().getDrawable(R.drawable.shape_solid_f3f3f3_stroke_cccccc_corners2));
        } else {
            interviewViewHolder.state.setVisibility(View.GONE);
        }

        final String mobilePhone = jsonObject.optString("mobile_phone");
        final String id = jsonObject.optString("id");
        final String resumeId = jsonObject.optString("resume_id");
        final String applyId = jsonObject.optString("apply_id");
        // Both colours are set on every bind, so a recycled row never carries the viewed or
        // unviewed colour of its previous record.
        boolean isViewed = AppUtils.isResumeViewed(resumeId);
        interviewViewHolder.position.setTextColor(ContextCompat.getColor(activity, isViewed ?
                R.color.color_base_font_after_look : R.color.color_base_font));
        interviewViewHolder.name.setTextColor(ContextCompat.getColor(activity, isViewed ?
                R.color.color_base_font_after_look : R.color.color_base_font));
        interviewViewHolder.contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.dialPhone(mobilePhone);
            }
        });

        interviewViewHolder.resultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only "4" and "0" can still receive a result; every other code, including "1" to
                // "3" and "9", just shows a toast that the result is already set and cannot be
                // changed.
                if (status.equals("4") || status.equals("0")) {
                    listener.chooseInterviewResult(view, id, status, position);
                } else {
                    ToastHelper.showToast("面试结果已设置,不能修改");
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemClick(id, status, position, resumeId, applyId);
            }
        });
        return convertView;
    }

    /**
     * 处理item点击
     *
     * @param id       id
     * @param status   面试状态
     * @param position 邀请列表位置
     * @param resumeId 简历id
     * @param applyId  求职投递id
     */
    private void handleItemClick(final String id, final String status, final int position, String resumeId, String applyId) {
        // Status "9" opens a dialog saying the candidate missed the interview and the resume
        // cannot be viewed, offering delete and cancel. Confirming asks the presenter to delete
        // the invite by id and list position, and cancelling does nothing. Any other status opens
        // the resume detail screen with the presenter's full invite list plus this row's resume
        // and apply ids.
        if (status.equals("9")) {
            CommonDialog dialog = new CommonDialog(activity, "对方已经面试爽约,无法查看简历详情", 2);
            dialog.setButtonTexts("删除", "取消");
            dialog.show();
            dialog.setListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onConfirm() {
                    listener.deleteInvite(id, position);
                }

                @Override
                public void onCancel() {}
            });
        } else {
            Intent intent = new Intent(activity, ResumeDetailSlideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("resumeSlideDataList", listener.getInviteEntries());
            bundle.putString("resume_id", resumeId);
            bundle.putString("apply_id", applyId);
            intent.putExtras(bundle);
            // Started from host rather than activity so the result, with request code 340, reaches
            // the interview manager's onActivityResult.
            host.startActivityForResult(intent, 340);
        }

    }

    /**
     * Stored in the row's tag so the findViewById lookups run once per inflated row and recycled
     * rows just read the cached views.
     */
    public class InterviewViewHolder {
        private ImageView avatar;
        private TextView name;
        private TextView position;
        private TextView time;
        private TextView interviewTime;
        private TextView state;
        private RelativeLayout contactLayout;
        private RelativeLayout resultLayout;
    }

}
