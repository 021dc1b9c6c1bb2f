/*
 * Renders candidate chat rows, each a JSONObject with the candidate's profile, last message, and
 * work and project lists. setFastProcessData supplies two things: a map from person account to
 * FastProcessContact, which gives the row's state text and job id, and the list of accounts
 * already reported as unsuitable. getView binds the holder and fills the profile through
 * fillItemView. It wires three actions: tapping the row opens ResumeDetailSlideActivity, the chat
 * button opens ChatActivity with a card payload, and the not-match button asks for confirmation
 * and posts chat_set_unsuitable. A successful report adds the account to the shared feedback list,
 * so later binds show that row as already reported.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorrera.recruit.R;
import com.lorrera.recruit.model.FastProcessContact;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.Logger;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.FastProcessingAutoChatActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.widget.CommonDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FastProcessChatAdapter extends BaseAdapter {

    private Activity activity;

    private List<JSONObject> items = new ArrayList<>();

    private String placeholder = "";

    /**
     * Keyed by each row's person_account value. It starts empty, so getView finds no contact until
     * setFastProcessData is called.
     */
    private Map<String, FastProcessContact> contacts = new HashMap<>();

    /**
     * Person accounts already reported as unsuitable. getView checks membership, and
     * showUnsuitableDialog appends to it on success.
     */
    private List<String> feedbackAccounts = new ArrayList<>();

    public FastProcessChatAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Both collections are kept by reference without a redraw. The caller's list therefore sees
     * accounts added after a report, and callers must refresh the list themselves for new data to
     * show.
     */
    public void setFastProcessData(Map<String, FastProcessContact> contacts, List<String> feedbackAccounts) {
        this.contacts = contacts;
        this.feedbackAccounts = feedbackAccounts;
    }

    public void setItems(List<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FastChatHolder holder;
        if (view == null) {
            holder = new FastChatHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.item_fast_processing_chat, viewGroup, false);
            holder.avatarView = view.findViewById(R.id.iv_header);
            holder.sexIcon = view.findViewById(R.id.iv_sex);
            holder.nameText = view.findViewById(R.id.tv_resumePeopleName);
            holder.stateText = view.findViewById(R.id.tv_state);
            holder.notMatchText = view.findViewById(R.id.tv_notMatch);
            holder.userInfoText = view.findViewById(R.id.tv_userBaseInfo);
            holder.chatContentText = view.findViewById(R.id.tv_chatContent);
            holder.chatButton = view.findViewById(R.id.tv_chat);
            holder.positionContainer = view.findViewById(R.id.ll_addPositionInfo);
            holder.projectContainer = view.findViewById(R.id.ll_addProjectInfo);
            holder.positionIcon = view.findViewById(R.id.iv_experience);
            holder.projectIcon = view.findViewById(R.id.iv_project);
            view.setTag(holder);
        } else {
            holder = (FastChatHolder) view.getTag();
        }

        JSONObject item = items.get(i);

        final String personAccountId = item.optString("person_account");

        // A row with no contact entry gets an empty state text and an empty job id, which openChat
        // then sends as job_id.
        FastProcessContact data = contacts.get(personAccountId);

        String stateText = "";
        String jobId = "";
        if (data != null) {
            jobId = data.getJobId();
            stateText = data.getStateText();
        }

        final String name = item.optString("user_name");
        final String photo = item.optString("small_photo");
        final String resumeId = item.optString("resume_id");
        final String applyId = item.optString("apply_id");
        final String isDownResume = item.optString("is_show_linkway");

        holder.stateText.setText(stateText);

        fillItemView(holder, item);

        // The whole row opens the resume detail; the chat and not-match controls set their own
        // listeners below.
        view.setOnClickListener(v -> openResumeDetail(resumeId, applyId, v));

        final String finalJobId = jobId;
        holder.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChat(finalJobId, personAccountId, name, photo, resumeId, applyId, isDownResume);
            }
        });

        // Both branches reset tag, text and icon because rows are recycled. Tag "1" marks a
        // reported account and makes showUnsuitableDialog return at once; tag "0" allows the
        // dialog.
        if (feedbackAccounts.contains(personAccountId)) {
            holder.notMatchText.setTag("1");
            holder.notMatchText.setText("已反馈");
            holder.notMatchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            holder.notMatchText.setTag("0");
            holder.notMatchText.setText("");
            holder.notMatchText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.home_off_btn, 0, 0, 0);
        }
        final FastChatHolder finalHolder = holder;
        holder.notMatchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The TextView is passed in so that a successful request can switch this row to
                // the reported state without a full redraw.
                showUnsuitableDialog(finalHolder.notMatchText, personAccountId);
            }
        });

        return view;
    }

    /**
     * Passes resume_id and applyId to ResumeDetailSlideActivity.start both inside a map and as
     * separate arguments.
     */
    private void openResumeDetail(String resumeId, String applyId, View view) {

        HashMap<String, String> params = new HashMap<>();
        params.put("resume_id", resumeId);
        params.put("applyId", applyId);
        ResumeDetailSlideActivity.start(activity, params, resumeId, applyId);
    }

    /**
     * Caches every view a row binds, stored in the row's tag so recycled rows skip the
     * findViewById lookups.
     */
    private class FastChatHolder {
        private ImageView avatarView;
        private ImageView sexIcon;
        private TextView nameText;
        private TextView stateText;
        private TextView notMatchText;
        private TextView userInfoText;
        private TextView chatContentText;
        private TextView chatButton;
        private LinearLayout positionContainer;
        private LinearLayout projectContainer;
        private ImageView positionIcon;
        private ImageView projectIcon;
    }

    /**
     * 填充数据
     */
    private void fillItemView(FastChatHolder holder, JSONObject item) {
        // Any exception while binding is logged and swallowed, so a malformed item leaves the row
        // partly filled rather than stopping the list.
        try {
            String chatContent = item.optString("last_msg_content");
            holder.chatContentText.setText(chatContent);
            // The last-message line is hidden when empty so it takes no space.
            holder.chatContentText.setVisibility(TextUtils.isEmpty(chatContent) ? View.GONE : View.VISIBLE);

            holder.nameText.setText(item.optString("user_name"));
            holder.sexIcon.setVisibility(View.GONE);

            String sex = item.optString("sex");
            // Only sex "1" counts as male. Any other value, including a missing one, picks the
            // female default avatar below.
            String sexText = TextUtils.equals(sex, "1") ? "男" : "女";
            String ageText = item.optString("age");
            String eduText = item.optString("degree_text");
            String workYearsText = item.optString("work_year_text");
            String heightText = item.optString("stature");
            String weightText = item.optString("avoirdupois");
            String salaryText = item.optString("salary_text");

            // Joins work years, degree, salary and age with " · ", adding the separator only when
            // text is already present. For example, empty work years with degree "Bachelor" and
            // age "25" give "Bachelor · 25".
            StringBuilder infoBuilder = new StringBuilder();

            infoBuilder.append(workYearsText);

            if (!TextUtils.isEmpty(eduText)) {
                infoBuilder.append(infoBuilder.length() > 0 ? " · " : "");
                infoBuilder.append(eduText);
            }
            if (!TextUtils.isEmpty(salaryText)) {
                infoBuilder.append(infoBuilder.length() > 0 ? " · " : "");
                infoBuilder.append(salaryText);
            }
            if (!TextUtils.isEmpty(ageText)) {
                infoBuilder.append(infoBuilder.length() > 0 ? " · " : "");
                infoBuilder.append(ageText);
            }

            holder.userInfoText.setText(infoBuilder.toString());

            int defaultPhotoId = sexText.equals("男") ? R.mipmap.head_male_icon : R.mipmap.head_female_icon;

            String photo = item.optString("small_photo");
            // With a photo URL, Glide loads it circle-cropped and shows the default avatar while
            // it loads. Without one, the default is set directly, so a recycled row drops the
            // previous candidate's photo.
            if (!TextUtils.isEmpty(photo)) {
                Glide
                        .with(activity)
                        .load(photo)
                        .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                        .placeholder(defaultPhotoId)
                        .into(holder.avatarView);
            } else {
                holder.avatarView.setImageResource(defaultPhotoId);
            }

            // Cleared first because the holder is reused; otherwise a recycled row would keep the
            // previous candidate's entries and append the new ones after them.
            holder.positionContainer.removeAllViews();
            JSONArray positionArray = item.optJSONArray("work_list");
            if (positionArray != null && positionArray.length() > 0) {
                holder.positionContainer.setVisibility(View.VISIBLE);
                holder.positionIcon.setVisibility(View.VISIBLE);
                // Adds one inflated line per work_list entry; the work icon is shown only when
                // there is at least one entry.
                for (int j = 0; j < positionArray.length(); j++) {

                    View addView = LayoutInflater.from(activity).inflate(R.layout.layout_fast_auto_chat_item_1, null);
                    TextView positionText = addView.findViewById(R.id.tv_position);
                    TextView workTimeText = addView.findViewById(R.id.tv_workYears);

                    JSONObject tempObject = positionArray.optJSONObject(j);
                    final String companyName = tempObject.optString("station");
                    String titleName = tempObject.optString("company_name");

                    // The line reads station, then " · " only if station is non-empty, then
                    // company_name. Station "Cashier" with company_name "Shop" gives "Cashier ·
                    // Shop"; an empty station gives just "Shop".
                    positionText.setText(MessageFormat.format("{0}{1}{2}", companyName, TextUtils.isEmpty(companyName) ? "" : " · ", titleName));
                    workTimeText.setText(tempObject.optString("work_year_text"));

                    holder.positionContainer.addView(addView);
                }
            } else {
                holder.positionContainer.setVisibility(View.GONE);
                holder.positionIcon.setVisibility(View.GONE);
            }

            // Project entries follow the same clear-and-rebuild pattern as the work list, one line
            // per project_list entry.
            holder.projectContainer.removeAllViews();
            JSONArray projectArray = item.optJSONArray("project_list");
            if (projectArray != null && projectArray.length() > 0) {
                holder.projectContainer.setVisibility(View.VISIBLE);
                holder.projectIcon.setVisibility(View.VISIBLE);
                for (int j = 0; j < projectArray.length(); j++) {
                    JSONObject tempObject = projectArray.optJSONObject(j);

                    View addView = LayoutInflater.from(activity).inflate(R.layout.layout_fast_auto_chat_item_2, null);
                    TextView projectText = addView.findViewById(R.id.tv_companyNameInfo);

                    String companyName = tempObject.optString("project_name");
                    String titleName = tempObject.optString("duty");

                    // Follows the same rule as the work line: project_name, then " · " only when
                    // project_name is non-empty, then duty.
                    projectText.setText(companyName + (TextUtils.isEmpty(companyName) ? "" : " · ") + titleName);


                    holder.projectContainer.addView(addView);
                }
            } else {
                holder.projectContainer.setVisibility(View.GONE);
                holder.projectIcon.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Logger.logV(e.getLocalizedMessage());
        }
    }

    /**
     * 不合适
     */
    private void showUnsuitableDialog(final TextView notMatchText, final String personAccountId) {
        // Rows already tagged "1" have been reported, so a second tap opens no dialog.
        String tag = AppUtils.getViewTag(notMatchText);
        if (TextUtils.equals(tag, "1")) return;


        // The dialog's confirm button sends the report; its cancel button does nothing.
        final CommonDialog dialog = new CommonDialog(activity, "是否向求职者反馈不合适？", 2);
        dialog.setButtonTexts("不合适", "取消");
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                // The host activity must be a FastProcessingAutoChatActivity. Its loading dialog
                // is shown before the request and dismissed in the finally block, whether or not
                // the response parses.
                Map<String, String> params = new HashMap<>();
                params.put("person_account_id", personAccountId);
                ((FastProcessingAutoChatActivity) activity).showLoadingDialog(activity, "设置中...");
                VolleyApi.request(activity, "chat_set_unsuitable", params,
                        new VolleyApi.ResponseListener() {
                            @Override
                            public void response(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    boolean success = jsonObject.optBoolean("success");
                                    if (success) {
                                        // Adds the account to the shared feedback list as well as
                                        // retagging the view, so the reported state survives when
                                        // this row is recycled and rebound.
                                        feedbackAccounts.add(personAccountId);
                                        notMatchText.setTag("1");
                                        notMatchText.setText("已反馈");
                                        notMatchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    } else {
                                        ToastHelper.showToast(jsonObject.optString("msg"));
                                    }
                                } catch (Exception e) {
                                    Logger.logV(e.getLocalizedMessage());
                                } finally {
                                    ((FastProcessingAutoChatActivity) activity).dismissLoadingDialog();
                                }
                            }
                        });
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * 打开聊天
     */
    private void openChat(String jobId, String targetUserId, String targetUserName, String targetUserHead,
                          String resumeId, String applyId, String isDownResume) {
        try {
            // Nothing opens unless both the target user id and the name are non-empty.
            if (!TextUtils.isEmpty(targetUserId) && !TextUtils.isEmpty(targetUserName)) {
                HashMap<String, String> params = new HashMap<>();
                try {
                    params.put("im_targetUserId", targetUserId);
                    params.put("im_targetUserName", targetUserName); // 求职者name
                    params.put("im_targetUserHead", targetUserHead); // 求职者头像
                    // cardInfo is a JSON string nested in the map. It carries card type "1" with
                    // the job, resume and apply ids, plus the is_show_linkway value as
                    // isDownResume.
                    JSONObject param = new JSONObject();
                    param.put("chatCardType", "1");
                    param.put("job_id", jobId); // 招聘id
                    param.put("resume_id", resumeId); // 简历id
                    param.put("apply_id", applyId); // 申请id
                    param.put("isDownResume", isDownResume);
                    params.put("cardInfo", param.toString());
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }

                Intent intent = new Intent(activity, ChatActivity.class);
                // The HashMap travels as a Serializable extra under param_map.
                intent.putExtra("param_map", params);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

    }
}
