/*
 * Fetches the jobs linked to a chat partner's application, hands them to a ReportView, and opens a
 * chat screen that carries a job card. attachView must run first to supply the Activity and view,
 * and setChatParams fills the partner and resume fields that loadChatJobs and startChat read
 * later. loadChatJobs appends server rows to the shared chatJobs list and passes that list to the
 * view. startChat returns the chosen job id to the calling screen, starts ChatActivity and
 * finishes the current activity.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.ResumeDetailChatJobActivity;
import com.lorrera.recruit.view.contract.ReportView;
import com.lorrera.recruit.utils.VolleyApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatJobPresenter {
    private Activity activity;

    private String targetUserId;
    private String targetUserName;
    private String targetUserHead;

    private String resumeId;
    private String isDownResume;
    private String jobId;
    private String applyId;

    private ReportView view = null;
    /**
     * Only attachView empties this list, so a second loadChatJobs call on the same attachment
     * appends the same rows again.
     */
    private List<JSONObject> chatJobs = new ArrayList<>();

    public void attachView(Activity activity, ReportView view) {
        this.activity = activity;
        this.view = view;
        this.chatJobs.clear();
    }

    public void setChatParams(String targetUserId, String targetUserName, String targetUserHead, String resumeId, String applyId, String jobId, String isDownResume) {
        this.targetUserId = targetUserId;
        this.applyId = applyId;
        this.resumeId = resumeId;
        this.targetUserName = targetUserName;
        this.targetUserHead = targetUserHead;
        this.jobId = jobId;
        this.isDownResume = isDownResume;
    }

    public void loadChatJobs() {
        // jobId and applyId come from setChatParams; if it has not run, string concatenation
        // writes the text "null" into the request.
        String url = "get_chat_jobs&job_id=" + jobId + "&apply_id=" + applyId;
        VolleyApi.request(activity, url, null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("success")) {
                        // 职位数据
                        JSONArray dataArray = obj.optJSONArray("data");
                        // If "data" is missing, optJSONArray returns null and length() throws, so
                        // the catch block reports status 3 instead.
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject item = dataArray.optJSONObject(i);
                            chatJobs.add(item);
                        }
                        // Status 2 means rows exist and 3 means empty, e.g. four rows give 2 and
                        // zero rows give 3 with the empty-state message.
                        view.showStatusMessage(chatJobs.size() > 0 ? 2 : 3, "暂无信息");

                    } else {
                        view.showStatusMessage(3, obj.optString("msg"));
                    }
                } catch (Exception e) {
                    view.showStatusMessage(3, "对不起,没找到你要的信息");
                    e.getLocalizedMessage();
                } finally {
                    // The finally block runs after success, server failure and exceptions, so the
                    // view always gets the list, which may be empty or only partly filled.
                    view.showJobList(chatJobs);
                }
            }
        });
    }

    public void startChat(String jobId) {
        try{
            // Nothing happens unless both the id and the name are non-empty; the head value is not
            // checked and may be empty or null.
            if (!TextUtils.isEmpty(targetUserId) && !TextUtils.isEmpty(targetUserName)) {
                HashMap<String, String> hashMap = new HashMap<>();
                try {
                    hashMap.put("im_targetUserId", targetUserId);
                    hashMap.put("im_targetUserName", targetUserName);
                    hashMap.put("im_targetUserHead", targetUserHead);

                    // The card fields are serialized to one string because the map passed to
                    // ChatActivity holds only strings.
                    JSONObject cardInfo = new JSONObject();
                    cardInfo.put("chatCardType", "1");
                    cardInfo.put("job_id", jobId);
                    cardInfo.put("resume_id", resumeId);
                    cardInfo.put("apply_id", applyId);
                    cardInfo.put("isDownResume", isDownResume);

                    hashMap.put("cardInfo", cardInfo.toString());

                    hashMap.put("whichPage", ResumeDetailChatJobActivity.class.getSimpleName());
                } catch (Exception e) {
                    // If building the card fails, the map may be missing entries, but the chat
                    // still starts with whatever was put.
                    e.getLocalizedMessage();
                }

                Intent intent = new Intent();
                intent.putExtra("job_id", jobId);
                // The result must be set before finish so the calling screen receives the chosen
                // job_id.
                activity.setResult(Activity.RESULT_OK, intent);

                Intent chatIntent = new Intent(activity, ChatActivity.class);
                chatIntent.putExtra("param_map", hashMap);
                activity.startActivity(chatIntent);
                // Finishing after startActivity closes this screen, so going back from the chat
                // skips it.
                activity.finish();
            }
        }catch (Exception e){
            e.getLocalizedMessage();
        }
    }
}
