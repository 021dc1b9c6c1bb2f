/*
 * Runs a one-to-one recruiting chat screen on top of the NetEase NIM SDK. It reads the chat
 * partner and job context from the launching intent and loads message history page by page, newest
 * first. Outgoing text, image and audio messages each carry a shared remote-extension map that
 * holds both users' details and the current card info. It also makes HTTP calls through VolleyApi
 * for blacklist status, chat base info, resume download, phone lookup, interview results and chat
 * details. init and initList must both run before load, because load reads the activity's intent
 * and fills the adapter.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AddressUtils;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.InviteMessageTracker;
import com.lorrera.recruit.utils.Logger;
import com.lorrera.recruit.utils.NimManager;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VoiceManager;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.RechargeActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.view.adapater.ChatMessageAdapter;
import com.lorrera.recruit.view.contract.ImagePickView;
import com.lorrera.recruit.widget.ChatReportDialog;
import com.lorrera.recruit.widget.CommonDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatPresenter {

    /**
     * Host activity; it supplies the intent and is the context for every dialog, HTTP request and
     * activity launch.
     */
    private Activity activity;
    /**
     * showError is called with progress text before each HTTP request, and dismissLoadingDialog is
     * called in that request's finally block; showLoadFailed receives the current resume id, or ""
     * when there is no card.
     */
    private ImagePickView chatView;
    private RecyclerView recyclerView;
    private ChatMessageAdapter adapter;

    /**
     * Must be called before load, because loadIntentParams reads activity.getIntent() straight
     * away.
     */
    public void init(Activity activity, ImagePickView chatView) {
        this.activity = activity;
        this.chatView = chatView;
    }

    /**
     * Must also be called before load, because loadMyInfo and loadHistory use the adapter and
     * recyclerView.
     */
    public void initList(RecyclerView recyclerView, ChatMessageAdapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    /**
     * The intent is read first so that targetUserId and targetUserHead are set before loadMyInfo
     * passes avatars to the adapter and before loadHistory builds its anchor message for that
     * user.
     */
    public void load() {
        loadIntentParams();
        loadMyInfo();
        loadHistory();
        NimManager.getInstance().requestUserInfo(targetUserId);
    }

    /**
     * The partner id can come from three places, tried in this order: a serialized "param_map"
     * extra, the NIM notification extra, or a plain "im_targetUserId" string extra.
     */
    private void loadIntentParams() {
        Intent intent = activity.getIntent();
        if (intent == null) {
            activity.finish();
            return;
        }
        // Keys read from param_map go into fields that other methods use later, such as the
        // template text, the job id and name, and the card JSON.
        HashMap paramMap = (HashMap) intent.getSerializableExtra("param_map");
        if (paramMap != null) {
            targetUserId = AppUtils.getParamString(paramMap, "im_targetUserId");
            targetUserName = AppUtils.getParamString(paramMap, "im_targetUserName");
            targetUserHead = AppUtils.getParamString(paramMap, "im_targetUserHead");
            templateContent = AppUtils.getParamString(paramMap, "msg_template_content");
            jobId = AppUtils.getParamString(paramMap, "RELATIVE_JOB_FLAG");
            jobName = AppUtils.getParamString(paramMap, "RELATIVE_JOB_NAME");
            whichPage = AppUtils.getParamString(paramMap, "whichPage");
            // If the card JSON is malformed, the exception is caught and cardInfo stays null;
            // refreshCardFields then reports an empty resume id.
            try {
                String cardJson = AppUtils.getParamString(paramMap, "cardInfo");
                if (!TextUtils.isEmpty(cardJson)) {
                    cardInfo = new JSONObject(cardJson);
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        } else {
            // When the screen is opened from a notification, the extra holds a list of IMMessage
            // and the partner is the sender of its first element.
            ArrayList notifyContent = (ArrayList) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            if (notifyContent != null) {
                targetUserId = ((IMMessage) notifyContent.get(0)).getFromAccount();
            } else {
                targetUserId = intent.getStringExtra("im_targetUserId");
            }
        }

        // Without a partner id there is no chat to show, so the activity is finished before any
        // user info, unread clearing or base-info request happens.
        if (TextUtils.isEmpty(targetUserId)) {
            activity.finish();
            return;
        }
        NimManager.getInstance().requestUserInfo(targetUserId);
        // If the intent lacked a name or avatar, the locally cached NIM profile fills both; when
        // no profile is cached, the previous values stay.
        if (TextUtils.isEmpty(targetUserName) || TextUtils.isEmpty(targetUserHead)) {
            NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(targetUserId);
            if (userInfo != null) {
                targetUserName = userInfo.getName();
                targetUserHead = userInfo.getAvatar();
            }
        }
        NimManager.getInstance().clearUnread(targetUserId);
        // Puts the partner's name, avatar and id under "userInfoSecond" and stores the current
        // cardInfo, even if it is null, in the shared extension that sendText, sendImage and
        // sendAudio attach.
        try {
            JSONObject obj = new JSONObject();
            obj.put("name", targetUserName);
            obj.put("url", targetUserHead);
            obj.put("id", targetUserId);
            remoteExtension.put("userInfoSecond", obj);
            remoteExtension.put("cardInfo", cardInfo);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        // refreshCardFields runs before loadChatBaseInfo so that the request posts the job id
        // taken from the card.
        refreshCardFields();
        loadChatBaseInfo();
    }

    /**
     * Reads the signed-in user's profile from preferences into "userInfoFirst" of the shared
     * extension. It runs after loadIntentParams so the adapter gets the partner avatar together
     * with our own.
     */
    private void loadMyInfo() {
        try {
            myName = AppPrefs.getAccountUserName();
            myAvatar = AppPrefs.getAccountPhoto();
            myId = AppPrefs.getNeteaseImUserId();
            JSONObject obj = new JSONObject();
            obj.put("name", myName);
            obj.put("url", myAvatar);
            obj.put("id", AppPrefs.getNeteaseImUserId());
            remoteExtension.put("userInfoFirst", obj);
            adapter.setAvatarUrls(targetUserHead, myAvatar);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Called with the newest message of the first history page. When the intent brought no card,
     * the card is recovered from that message's "cardInfo" extension. Card fields are refreshed
     * only if jobId is still empty, so a job id from the intent is kept. Any exception while
     * reading the extension is caught, so the card is still stored and the read receipt is still
     * sent.
     */
    private void attachCardInfo(IMMessage message) {
        if (message == null) return;
        try {
            if (cardInfo == null) {
                JSONObject cardJson = AddressUtils.toJsonObject((HashMap) message.getRemoteExtension().get("cardInfo"));
                if (cardJson != null) {
                    cardInfo = cardJson;
                    if (TextUtils.isEmpty(jobId)) {
                        refreshCardFields();
                    }
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        remoteExtension.put("cardInfo", cardInfo);
        NimManager.getInstance().sendReadReceipt(targetUserId, message);
    }

    /**
     * Copies the card's ids into fields. optString yields "" for a missing key, so for example a
     * card without "apply_id" sets applyId to "".
     */
    private void refreshCardFields() {
        if (cardInfo == null) {
            chatView.showLoadFailed("");
            return;
        }
        resumeId = cardInfo.optString("resume_id");
        jobId = cardInfo.optString("job_id");
        applyId = cardInfo.optString("apply_id");
        activityId = cardInfo.optString("activity_id");
        downResumeFlag = cardInfo.optString("isDownResume");
        chatView.showLoadFailed(resumeId);
    }

    /**
     * Pages history backward from oldestMessage. On the first call an empty message for the
     * partner serves as the anchor. The fetching flag makes a call that arrives while a query is
     * pending do nothing.
     */
    public void loadHistory() {
        if (oldestMessage == null) {
            oldestMessage = NimManager.getInstance().createEmptyMessage(targetUserId);
        }
        // The count is captured before the query so the callback can tell whether this is the very
        // first page.
        int prevCount = adapter.getMessageCount();
        if (!fetching) {
            fetching = true;
            adapter.setUpFetching(true);
            NimManager.getInstance().queryHistoryMessages(oldestMessage, new RequestCallback() {
                public void onSuccess(Object param) {
                    handleMessages((List<IMMessage>) param);
                }

                public void handleMessages(List<IMMessage> messages) {
                    fetching = false;
                    // A null or empty page means no older history remains, so pull-to-load-more is
                    // switched off.
                    if (messages == null || messages.size() == 0) {
                        adapter.setUpFetchEnable(false);
                        return;
                    }
                    adapter.setUpFetching(false);
                    // Each message is inserted at index 0 in list order, so a page [c, b, a] ends
                    // up as a, b, c ahead of the existing rows. updateTimeTag then compares the
                    // inserted message with the one now at index 1.
                    for (int i = 0; i < messages.size(); i++) {
                        IMMessage msg = messages.get(i);
                        adapter.addMessage(0, msg);
                        updateTimeTag(true, msg);
                    }
                    // The row now at index 0 becomes the anchor for the next page.
                    oldestMessage = adapter.getMessage(0);
                    adapter.notifyDataSetChanged();
                    // Both conditions hold only when the list was empty before and now holds
                    // exactly this page. In that case the last row is the newest message, and it
                    // is used to recover card info and send the read receipt.
                    if (prevCount == 0 && adapter.getMessageCount() == messages.size()) {
                        attachCardInfo(adapter.getMessage(adapter.getMessageCount() - 1));
                    }
                    // Scrolls to the last row of the page just added, plus header rows. After the
                    // first page this is the bottom of the list; after later pages it keeps the
                    // reader near where they were.
                    recyclerView.scrollToPosition(messages.size() + adapter.getHeaderLayoutCount() - 1);
                }

                @Override
                public void onFailed(int code) {
                    // Clearing the flag on failure lets the user trigger another history fetch.
                    fetching = false;
                    adapter.showUpFetchFailed();
                }

                @Override
                public void onException(Throwable exception) {
                    fetching = false;
                    adapter.showUpFetchFailed();
                }
            });
        }
    }

    /**
     * Sends the template text from the intent tagged with chatType "1"; it does nothing when no
     * template was passed.
     */
    public void sendTemplateMessage() {
        if (!TextUtils.isEmpty(templateContent)) {
            sendTextWithType(templateContent, "1");
        }
    }

    /**
     * The shared extension is copied into a new map, so "chatType" is set only on this message and
     * not on later ones built from remoteExtension.
     */
    public void sendTextWithType(String content, String chatType) {
        IMMessage message = MessageBuilder.createTextMessage(targetUserId, SessionTypeEnum.P2P, content);
        Map<String, Object> extension = new HashMap(remoteExtension);
        extension.put("chatType", chatType);
        message.setRemoteExtension(extension);
        sendMessage(message);
    }

    public void sendText(String content) {
        if (TextUtils.isEmpty(content)) return;
        IMMessage message = MessageBuilder.createTextMessage(targetUserId, SessionTypeEnum.P2P, content);
        // Attaches the shared map itself rather than a copy, so later changes to remoteExtension
        // are made on this same instance.
        message.setRemoteExtension(remoteExtension);
        sendMessage(message);
    }

    public void sendImage(String path) {
        if (TextUtils.isEmpty(path)) return;
        File file = new File(path);
        // The file's own name is used as the image's display name.
        IMMessage message = MessageBuilder.createImageMessage(targetUserId, SessionTypeEnum.P2P, file, file.getName());
        message.setRemoteExtension(remoteExtension);
        sendMessage(message);
    }

    /**
     * Sends the most recent recording from VoiceManager with its recorded duration; nothing is
     * sent when there is no recording file.
     */
    public void sendAudio() {
        File audioFile = VoiceManager.getInstance().getRecordFile();
        if (audioFile == null) return;
        IMMessage message = MessageBuilder.createAudioMessage(targetUserId, SessionTypeEnum.P2P, audioFile, VoiceManager.getInstance().getRecordDuration());
        message.setRemoteExtension(remoteExtension);
        sendMessage(message);
    }

    /**
     * Shows the message at once, then reports the send result. The blocked-by-partner notice is
     * shown first but does not stop the send. The message is appended, given a time label and
     * scrolled into view, and then marked sending; each SDK callback updates the status and
     * refreshes the adapter so the row redraws.
     */
    private void sendMessage(IMMessage message) {
        showBlockedNotice();
        // A fixed push payload entry is set on every outgoing message.
        Map<String, Object> vivoPayload = new HashMap();
        vivoPayload.put("vivoField", "{\"classification\":1}");
        message.setPushPayload(vivoPayload);
        adapter.addMessage(message);
        updateTimeTag(false, message);
        adapter.notifyDataSetChanged();
        // Scrolls to the last row: message count plus header rows minus one.
        recyclerView.scrollToPosition(adapter.getMessageCount() + adapter.getHeaderLayoutCount() - 1);
        message.setStatus(MsgStatusEnum.sending);
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                handleSuccess(param);
            }

            public void handleSuccess(Void param) {
                message.setStatus(MsgStatusEnum.success);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int code) {
                message.setStatus(MsgStatusEnum.fail);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onException(Throwable exception) {
                message.setStatus(MsgStatusEnum.fail);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The icon's tag holds the current state, where "1" means the partner is blacklisted. The
     * dialog text is picked to match, and confirming asks for the opposite state. The name is
     * HTML-encoded before it goes into Html.fromHtml so that it shows as text; String.valueOf
     * turns a null name into "null".
     */
    public void toggleBlacklist(ImageView imageView) {
        if (!TextUtils.isEmpty(targetUserId)) {
            final boolean inBlacklist = TextUtils.equals("1", AppUtils.getViewTag(imageView));
            Spanned confirmContent = Html.fromHtml("你确定要将<font color=#ff5105> " + TextUtils.htmlEncode(String.valueOf(targetUserName)) + " </font>解除黑名单\n解除黑名单后，您可以继续与他沟通");
            Spanned addContent = Html.fromHtml("你确定要将<font color=#ff5105> " + TextUtils.htmlEncode(String.valueOf(targetUserName)) + " </font>加入黑名单\n加入黑名单后，他将无法与你沟通");
            CommonDialog dialog = new CommonDialog(activity, !inBlacklist ? addContent : confirmContent, 2);
            dialog.show();
            dialog.setListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onConfirm() {
                    setBlacklist(!inBlacklist, imageView);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Uses the NIM friend service to add or remove the partner. Only on success are the tag, icon
     * and blacklisted flag changed. On failure a toast is shown and the tag is left as it was, so
     * the next tap asks the same question.
     */
    public void setBlacklist(boolean add, ImageView imageView) {
        if (add) {
            NIMClient.getService(FriendService.class).addToBlackList(targetUserId).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    handleSuccess(param);
                }

                public void handleSuccess(Void param) {
                    blacklisted = true;
                    imageView.setTag("1");
                    imageView.setImageResource(R.mipmap.chat_remove_blacklist_icon);
                    ToastHelper.showToast(targetUserName + "加入黑名单成功");
                }

                @Override
                public void onFailed(int code) {
                    ToastHelper.showToast(targetUserName + "加入黑名单失败");
                }

                @Override
                public void onException(Throwable exception) {
                    ToastHelper.showToast(targetUserName + "加入黑名单失败");
                }
            });
        } else {
            NIMClient.getService(FriendService.class).removeFromBlackList(targetUserId).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    handleSuccess(param);
                }

                public void handleSuccess(Void param) {
                    imageView.setTag("0");
                    blacklisted = false;
                    imageView.setImageResource(R.mipmap.chat_add_blacklist_icon);
                    ToastHelper.showToast(targetUserName + "解除黑名单成功");
                }

                @Override
                public void onFailed(int code) {
                    ToastHelper.showToast(targetUserName + "解除黑名单失败");
                }

                @Override
                public void onException(Throwable exception) {
                    ToastHelper.showToast(targetUserName + "解除黑名单失败");
                }
            });
        }
    }

    // A time label is shown only when two messages are more than five minutes apart.
    public String formatTime(long current, long next, boolean isFirstFetch) {
        // A message with no successor, such as the only message in the list, always gets a label
        // when it has a time.
        if (next == 0 && current != 0) {
            return AppUtils.formatDate("yyyy-MM-dd HH:mm", current);
        }
        // 300000 ms is five minutes. For example, current 1,000,000 and next 1,400,000 differ by
        // 400,000, so a label is made from current during history loading and from next when
        // sending. A gap of exactly 300000, or a negative gap, gives "".
        if (next - current > 300000) {
            return AppUtils.formatDate("yyyy-MM-dd HH:mm", isFirstFetch ? current : next);
        }
        return "";
    }

    /**
     * Stores the label under the message's uuid in messageTimes. For history the message sits at
     * index 0 and is compared with index 1; for a sent message it is compared with the row just
     * before it. In both cases the label shows the message's own time. A lone message is compared
     * against 0, so it always gets a label.
     */
    public void updateTimeTag(boolean isFirstFetch, IMMessage msg) {
        if (isFirstFetch) {
            if (adapter.getMessageCount() >= 2) {
                messageTimes.put(msg.getUuid(), formatTime(msg.getTime(), adapter.getMessage(1).getTime(), true));
            } else {
                messageTimes.put(msg.getUuid(), formatTime(adapter.getMessage(0).getTime(), 0, true));
            }
        } else if (adapter.getMessageCount() >= 2) {
            messageTimes.put(msg.getUuid(), formatTime(adapter.getMessage(adapter.getMessageCount() - 2).getTime(), msg.getTime(), false));
        } else {
            messageTimes.put(msg.getUuid(), formatTime(adapter.getMessage(0).getTime(), 0, false));
        }
    }

    /**
     * Asks the server for the blacklist relation with the partner. check_type "1" or "3" sets
     * blacklisted and shows a dialog; "2" or "3" sets blockedByOther.
     */
    public void checkBlacklist(ImageView imageView) {
        VolleyApi.request(activity, "check_black_list&to_identifier=" + targetUserId, null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optBoolean("success")) {
                        String data = obj.optJSONObject("data").optString("check_type");
                        // blockNoticeShown is set true and then reset to false only in the
                        // blocked-by-partner case, so showBlockedNotice fires on the next send
                        // only then.
                        blockNoticeShown = true;
                        if (data.equals("1") || data.equals("3")) {
                            blacklisted = true;
                            new CommonDialog(activity, "您已将对方加入黑名单,无法收到对方信息,如欲正常沟通,请点击右上角解除黑名单", 1).show();
                        }
                        if (data.equals("2") || data.equals("3")) {
                            blockedByOther = true;
                            blockNoticeShown = false;
                        }
                        // The tag and icon are set to match the blacklisted flag, which is the
                        // same tag toggleBlacklist reads.
                        imageView.setTag(blacklisted ? "1" : "0");
                        imageView.setImageResource(blacklisted ? R.mipmap.chat_remove_blacklist_icon : R.mipmap.chat_add_blacklist_icon);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the partner id and current job id. The response fills resumeId only when it is empty
     * or "0", fills jobName only when it is empty, and stores the report list.
     */
    public void loadChatBaseInfo() {
        Map body = new HashMap();
        body.put("person_account_id", targetUserId);
        body.put("job_id", jobId);
        VolleyApi.request(activity, "chat_base_info", body, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optBoolean("success")) {
                        JSONObject data = obj.optJSONObject("data");
                        if (data != null) {
                            if (TextUtils.isEmpty(resumeId) || TextUtils.equals("0", resumeId)) {
                                resumeId = data.getString("resume_id");
                                chatView.showLoadFailed(resumeId);
                            }
                            if (TextUtils.isEmpty(jobName)) {
                                jobName = data.optString("station");
                            }
                            reportList = data.optJSONArray("report_list");
                            boolean reported = TextUtils.equals(data.optString("is_report"), "1");
                            // 8 and 0 are View.GONE and View.VISIBLE. The report icon is hidden
                            // when there are no report reasons. Otherwise its tag is "1" when the
                            // partner has not been reported yet and "0" when already reported.
                            if (reportList == null || reportList.length() <= 0) {
                                chatView.getImageView().setVisibility(8);
                            } else {
                                chatView.getImageView().setVisibility(0);
                                chatView.getImageView().setImageResource(reported ? R.mipmap.chat_report_disable : R.mipmap.chat_report_enable);
                                chatView.getImageView().setTag(!reported ? "1" : "0");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the report list and resume id from loadChatBaseInfo; reportList is still null if that
     * response has not arrived.
     */
    public void showReportDialog() {
        ChatReportDialog dialog = new ChatReportDialog(activity, reportList, resumeId);
        dialog.show();
        dialog.setListener(() -> resetReportIcon(dialog));
    }

    /**
     * After a report is submitted, the icon switches to its disabled image and tag "0".
     */
    private void resetReportIcon(ChatReportDialog dialog) {
        chatView.getImageView().setImageResource(R.mipmap.chat_report_disable);
        chatView.getImageView().setTag("0");
        dialog.dismiss();
    }

    /**
     * Shows the blocked notice at most once after each reset by checkBlacklist. It does not cancel
     * the message being sent.
     */
    private void showBlockedNotice() {
        if (blockedByOther && !blockNoticeShown) {
            blockNoticeShown = true;
            CommonDialog dialog = new CommonDialog(activity, "你已被" + targetUserName + "屏蔽，对方将收不到你发的消息", 1);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * resume_src is "apply" only when there is an apply id. The job id and job name go along so
     * the detail screen keeps the chat's job context.
     */
    public void openResumeDetail() {
        HashMap resumeMap = new HashMap();
        resumeMap.put("resume_id", resumeId);
        resumeMap.put("apply_id", applyId);
        resumeMap.put("invite_id", "");
        resumeMap.put("resume_src", !TextUtils.isEmpty(applyId) ? "apply" : "");
        resumeMap.put("isShowChart", "1");
        ResumeDetailSlideActivity.startWithDetails(activity, resumeMap, resumeId, applyId, "3", jobId, jobName);
    }

    /**
     * Same as openResumeDetail but takes the resume and apply ids from the caller, for example
     * from a card in a message; the job context still comes from the presenter.
     */
    public void openResumeDetailById(String rid, String aid) {
        HashMap resumeMap = new HashMap();
        resumeMap.put("resume_id", rid);
        resumeMap.put("apply_id", aid);
        resumeMap.put("invite_id", "");
        resumeMap.put("resume_src", !TextUtils.isEmpty(aid) ? "apply" : "");
        resumeMap.put("isShowChart", "1");
        ResumeDetailSlideActivity.startWithDetails(activity, resumeMap, rid, aid, "3", jobId, jobName);
    }

    /**
     * Only after the user confirms is the partner reported as unsuitable to the server; the
     * loading view is dismissed in finally whatever the response.
     */
    public void markUnsuitable() {
        CommonDialog dialog = new CommonDialog(activity, "是否向求职者反馈不合适？", 2);
        dialog.setButtonTexts("不合适", "取消");
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                Map body = new HashMap();
                body.put("person_account_id", targetUserId);
                chatView.showError("正在设置...");
                VolleyApi.request(activity, "chat_set_unsuitable", body, s -> handleUnsuitableResult(s));
            }

            private void handleUnsuitableResult(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optBoolean("success")) {
                        ToastHelper.showToast("已设置为不合适");
                    } else {
                        ToastHelper.showToast(obj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    chatView.dismissLoadingDialog();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * A flag of "1" means the resume is already downloaded. Any open web view instance is closed,
     * then the invite page opens with request code 262. Otherwise the download check runs first,
     * with "invite" as the follow-up action.
     */
    public void inviteResume() {
        if (TextUtils.equals(downResumeFlag, "1")) {
            if (X5WebViewActivity.instance != null && !X5WebViewActivity.instance.isFinishing()) {
                X5WebViewActivity.instance.finish();
            }
            AppUtils.openActivity(activity, X5WebViewActivity.class, "url", AppPaths.getMobileUrl() + "invite&resume_id=" + resumeId + "&apply_id=" + applyId + "&job_id=" + jobId, 262);
        } else {
            downloadResume(resumeId, "check", "invite");
        }
    }

    /**
     * A number cached by an earlier lookup or download is dialed directly without a request.
     */
    public void callPhone() {
        if (!TextUtils.isEmpty(mobilePhone)) {
            AppUtils.callNumber(activity, mobilePhone);
            return;
        }
        Map body = new HashMap();
        body.put("rong_id", targetUserId);
        body.put("resume_id", resumeId);
        chatView.showError("正在获取电话...");
        VolleyApi.request(activity, "get_mobilephone", body, s -> handleMobilePhone(s));
    }

    /**
     * mobile_type 1 gives a number to cache and dial. Type 2 starts the resume download check with
     * "phone" as the follow-up. Any other value, including a missing field that defaults to 0,
     * shows a no-contact toast.
     */
    private void handleMobilePhone(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.optBoolean("success")) {
                JSONObject data = obj.optJSONObject("data");
                if (data != null) {
                    String phone = data.optString("mobile_phone");
                    int mobileType = data.optInt("mobile_type", 0);
                    if (mobileType == 1) {
                        if (!TextUtils.isEmpty(phone)) {
                            mobilePhone = phone;
                            AppUtils.callNumber(activity, phone);
                        }
                    } else if (mobileType == 2) {
                        downloadResume(resumeId, "check", "phone");
                    } else {
                        ToastHelper.showToast("暂无联系方式");
                    }
                }
            } else {
                ToastHelper.showToast(obj.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            chatView.dismissLoadingDialog();
        }
    }

    /**
     * Works in two phases. "check" shows the server's message with as many buttons as button_info
     * holds. Confirming either closes the dialog when there are no buttons, opens recharge when
     * the code is "113", or repeats the call with "download". A successful "download" caches the
     * phone, marks the resume downloaded and runs nextAction.
     */
    public void downloadResume(String resumeId, String downloadType, String nextAction) {
        chatView.showError("下载中...");
        VolleyApi.request(activity, "download_resume&resume_id=" + resumeId + "&download_type=" + downloadType, null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optBoolean("success")) {
                        JSONObject data = obj.optJSONObject("data");
                        if (downloadType.equals("check")) {
                            boolean isCode113 = data.optString("code").equals("113");
                            String buttonMsg = data.optString("button_msg");
                            JSONArray buttonInfo = data.optJSONArray("button_info") != null ? data.optJSONArray("button_info") : new JSONArray();
                            if (!TextUtils.isEmpty(buttonMsg)) {
                                CommonDialog dialog = new CommonDialog(activity, buttonMsg, buttonInfo.length());
                                dialog.setButtonTexts(buttonInfo.length() > 0 ? buttonInfo.optJSONObject(0).optString("button_name") : "", buttonInfo.length() > 1 ? buttonInfo.optJSONObject(1).optString("button_name") : "");
                                dialog.show();
                                dialog.setListener(new CommonDialog.CommonDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        if (buttonInfo.length() == 0) {
                                            dialog.dismiss();
                                        } else if (isCode113) {
                                            AppUtils.openActivity(activity, RechargeActivity.class);
                                        } else {
                                            downloadResume(resumeId, "download", nextAction);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                            }
                        } else {
                            ToastHelper.showToast("简历下载成功");
                            mobilePhone = data.optString("mobile_phone");
                            downResumeFlag = "1";
                            if ("invite".equals(nextAction)) {
                                Intent intent = new Intent(activity, X5WebViewActivity.class);
                                intent.putExtra("url", AppPaths.getMobileUrl() + "invite&resume_id=" + resumeId + "&apply_id=" + applyId);
                                activity.startActivity(intent);
                            } else if ("phone".equals(nextAction)) {
                                AppUtils.callNumber(activity, mobilePhone);
                            }
                        }
                    } else if ("-7".equals(obj.optString("code"))) {
                        CommonDialog dialog = new CommonDialog(activity, obj.optString("msg"), 2);
                        dialog.setButtonTexts("立即联系", "取消");
                        dialog.setListener(new CommonDialog.CommonDialogListener() {
                            @Override
                            public void onConfirm() {
                                String h5Url = AppPaths.getH5Url();
                                AppUtils.openActivity(activity, X5WebViewActivity.class, "url", h5Url + "callus");
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        dialog.show();
                    } else if ("-22".equals(obj.optString("code"))) {
                        downResumeFlag = "1";
                        if ("invite".equals(nextAction)) {
                            Intent intent = new Intent(activity, X5WebViewActivity.class);
                            intent.putExtra("url", AppPaths.getMobileUrl() + "invite&resume_id=" + resumeId + "&apply_id=" + applyId);
                            activity.startActivity(intent);
                        }
                    } else {
                        ToastHelper.showToast(obj.optString("msg"));
                    }
                } catch (Exception e) {
                    ToastHelper.showToast("下载简历失败");
                    e.getLocalizedMessage();
                } finally {
                    chatView.dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Sends "1" for a passed interview and "2" for a failed one; an empty invite id sends nothing.
     */
    public void setAuditionResult(boolean inviteResult, String inviteId) {
        if (TextUtils.isEmpty(inviteId)) return;
        Map body = new HashMap();
        body.put("id", inviteId);
        body.put("value", inviteResult ? "1" : "2");
        chatView.showError("设置中...");
        VolleyApi.request(activity, "set_audition_result", body, s -> handleAuditionResult(inviteResult, inviteId, s));
    }

    /**
     * On success the invite's step is recorded as 5 (passed) or 6 (failed) in
     * InviteMessageTracker, and the adapter is refreshed so the invite rows redraw.
     */
    private void handleAuditionResult(boolean inviteResult, String inviteId, String response) {
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.optBoolean("success")) {
                ToastHelper.showToast("设置面试结果成功");
                int targetStep = inviteResult ? 5 : 6;
                InviteMessageTracker.getInstance().putInviteStep(inviteId, targetStep);
                adapter.notifyDataSetChanged();
            } else {
                ToastHelper.showToast(obj.optString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            chatView.dismissLoadingDialog();
        }
    }

    /**
     * Stores the server's detail object under the message id in chatDetails; a missing "data"
     * stores null. The adapter is refreshed in finally, so it redraws even when the request fails.
     */
    public void loadChatDetail(final String messageId, final ChatMessageAdapter messageAdapter) {
        Map body = new HashMap();
        body.put("job_id", jobId);
        body.put("rong_id", targetUserId);
        body.put("type", "1");
        VolleyApi.request(activity, "get_chat_detail", body, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optBoolean("success")) {
                        JSONObject data = obj.optJSONObject("data");
                        chatDetails.put(messageId, data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    messageAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * jobId and jobName change only when a new job id is given, but applyId and the card always
     * take the new values. When there is no card yet, a new one with chatCardType "1" is built
     * from the current fields. Putting a null value into a JSONObject removes that key, so a
     * still-null downResumeFlag leaves out "isDownResume". The card is put back into the shared
     * extension so later messages carry it.
     */
    public void updateJobInfo(String newJobId, String newApplyId, String newJobName) {
        if (!TextUtils.isEmpty(newJobId)) {
            jobId = newJobId;
            jobName = newJobName;
        }
        applyId = newApplyId;
        try {
            if (cardInfo != null) {
                cardInfo.put("job_id", newJobId);
                cardInfo.put("apply_id", newApplyId);
            } else {
                cardInfo = new JSONObject();
                cardInfo.put("chatCardType", "1");
                cardInfo.put("job_id", newJobId);
                cardInfo.put("resume_id", resumeId);
                cardInfo.put("apply_id", newApplyId);
                cardInfo.put("isDownResume", downResumeFlag);
            }
            remoteExtension.put("cardInfo", cardInfo);
        } catch (Exception e) {
            Logger.logV(e.getLocalizedMessage());
        }
    }

    /**
     * Returns the resume, job and partner ids that identify this chat's resume.
     */
    public HashMap<String, String> getResumeParams() {
        HashMap resumeMap = new HashMap();
        resumeMap.put("resume_id", resumeId);
        resumeMap.put("job_id", jobId);
        resumeMap.put("rong_id", targetUserId);
        return resumeMap;
    }

    /**
     * Returns the live map that loadChatDetail fills, not a copy.
     */
    public HashMap<String, JSONObject> getChatDetails() {
        return chatDetails;
    }

    /**
     * Returns the live map from message uuid to time label; "" means the message gets no label.
     */
    public Map<String, String> getMessageTimes() {
        return messageTimes;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public String getMyName() {
        return myName;
    }

    public String getMyId() {
        return myId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public String getTargetUserHead() {
        return targetUserHead;
    }

    public String getJobName() {
        return jobName;
    }

    /**
     * The id and text fields start as "" rather than null, so TextUtils checks and URL building
     * see an empty string until they are loaded.
     */
    private String resumeId = "";
    private String applyId = "";
    private String jobId = "";
    private String activityId = "";
    private Map<String, String> messageTimes = new HashMap();
    private HashMap<String, JSONObject> chatDetails = new HashMap();
    private boolean blacklisted = false;
    private boolean blockedByOther = false;
    /**
     * True while a history query is pending; it is cleared in every callback path.
     */
    private boolean fetching = false;
    /**
     * Oldest loaded message, used as the anchor for the next history page.
     */
    private IMMessage oldestMessage = null;
    /**
     * Whether the blocked-by-partner notice has already been shown since the last blacklist check.
     */
    private boolean blockNoticeShown = false;
    private String targetUserId = "";
    private String targetUserName = "";
    private String targetUserHead = "";
    private String whichPage = "";
    private String myAvatar = "";
    private String myName = "";
    private String myId = "";
    private String jobName = "";
    private String templateContent = "";
    /**
     * Card context sent with messages. It is filled from the intent, recovered from history, or
     * built by updateJobInfo.
     */
    private JSONObject cardInfo = null;
    /**
     * Extension map with the keys "userInfoFirst", "userInfoSecond" and "cardInfo", shared by
     * every outgoing message.
     */
    private Map<String, Object> remoteExtension = new HashMap();
    private String mobilePhone = "";
    private JSONArray reportList = null;
    /**
     * "1" once the resume is known to be downloaded; null until it is read from a card.
     */
    private String downResumeFlag;
}
