/*
 * Runs the server actions of a resume detail screen. Each public method builds request parameters
 * and calls VolleyApi with an action name. Its response callback parses the JSON reply, checks the
 * success flag, and then updates the ActionView, shows a toast or dialog, or starts another
 * activity. init must run first, because every method reads the view and activity it stores. Some
 * flows chain calls: pickInterviewResult opens one or two option pickers before updateApplyStatus,
 * and payToChat and downloadResume call themselves again with a new code after the user confirms a
 * dialog. Each method that shows a loading message through showError closes it in its callback's
 * finally block, so the dialog also closes when parsing fails.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.Config;
import com.lorrera.recruit.utils.PickerHelper;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.RechargeActivity;
import com.lorrera.recruit.view.ResumeDetailRecommendOtherHrActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.view.contract.ActionView;
import com.lorrera.recruit.widget.CommonDialog;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简历详情Presenter
 */
public class ResumeDetailPresenter {

    private ActionView view;
    private Activity activity;
    /**
     * Only updateApplyStatus uses this map, and it clears the map on every call. The other methods
     * build their own local maps, so this one holds only the latest status update's parameters.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Stays null until init builds it from the activity, so pickInterviewResult needs init to have
     * run.
     */
    private PickerHelper resultPicker = null;


    /**
     * Must be called before any other method, since none of them check view, activity or
     * resultPicker for null.
     */
    public void init(ActionView view, Activity activity) {
        this.view = view;
        this.activity = activity;
        resultPicker = new PickerHelper(activity);
    }

    /**
     * 获取简历详情
     */
    public void loadResumeDetail(HashMap<String, String> params) {
        // On success the "data" object goes to showDetail; optJSONObject gives null if that key is
        // missing or not an object. A server failure shows message type 3 with the server's msg,
        // and unparsable JSON shows type 3 with empty text.
        VolleyApi.request(activity, "get_resume_detail", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // optBoolean gives false when "success" is missing or not a boolean, so such
                    // replies take the failure branch.
                    if (object.optBoolean("success")) {
                        JSONObject dataObj = object.optJSONObject("data");
                        view.showDetail(dataObj);
                    } else {
                        view.showMessage(3, object.optString("msg"));
                    }
                } catch (JSONException e) {
                    view.showMessage(3, "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置简历已读
     */
    public void setResumeRead(String resumeId, String applyId) {
        Map<String, String> params = new HashMap<>();
        params.put("resume_id", resumeId);
        params.put("apply_id", applyId);
        // The reply is handled in handleReadResponse, which refreshes the view only on success and
        // otherwise does nothing visible.
        VolleyApi.request(activity, "set_apply_resume_read", params, response -> handleReadResponse(response));
    }

    private void handleReadResponse(String result) {
        try {
            // 已读成功后刷新页面
            if (new JSONObject(result).optBoolean("success")) {
                view.refresh();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 更新状态（不传取消类型）
     *
     * @param status 状态值：1:待定 2：不合适 3.已通知 4.面试结果 5删除
     */
    public void updateApplyStatusNoCancel(int status, String resumeId, String applyId, String inviteId, String statusCode, String interviewTimeString, String jobId) {
        // Passes an empty cancel type, so updateApplyStatus leaves cancel_type out of the request.
        updateApplyStatus(status, resumeId, applyId, inviteId, statusCode, interviewTimeString, jobId, "");
    }

    /**
     * 设置不合适
     */
    public void setUnsuitable(String personAccountId) {
        Map<String, String> params = new HashMap<>();
        params.put("person_account_id", personAccountId);
        view.showError("正在设置...");
        // handleUnsuitableResponse closes the loading message in its finally block, whatever the
        // reply.
        VolleyApi.request(activity, "chat_set_unsuitable", params, response -> handleUnsuitableResponse(response));
    }

    private void handleUnsuitableResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optBoolean("success")) {
                // On success the view receives "-1", the same value updateApplyStatus sends after
                // its "not suitable" and "notified" updates.
                view.showCompany("-1");
                ToastHelper.showToast("已设置为不合适");
            } else {
                ToastHelper.showToast(jsonObject.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            view.dismissLoadingDialog();
        }
    }

    /**
     * 更新简历状态
     *
     * @param status         待定1 不合适2 已通知3
     * @param resumeId       resume_id
     * @param applyId        apply_id
     * @param inviteId       invite_id
     * @param statusCode     状态码/面试结果
     * @param interviewTime  面试时间
     * @param shareData      推荐给其他HR时传递的分享数据
     * @param userCancelType 未参加面试的原因类型，为空时不传
     */
    public void updateApplyStatus(final int status, final String resumeId, final String applyId, final String inviteId, final String statusCode, final String interviewTime, final String shareData, String userCancelType) {
        // Clearing is needed because the map is reused: without it, a cancel_type left from an
        // earlier interview-result call would be sent with a later update that has no cancel type.
        params.clear();
        // The int status is sent as text, so status 4 becomes "4".
        params.put("bottom_id", status + "");
        params.put("resume_id", resumeId);
        params.put("apply_id", applyId);
        params.put("invite_id", inviteId);
        params.put("audition_result", statusCode);// 面试结果
        params.put("audition_time", interviewTime);// 面试时间
        if (!TextUtils.isEmpty(userCancelType)) {
            params.put("cancel_type", userCancelType);
        }
        view.showError("加载中...");
        VolleyApi.request(activity, "set_more_bottom", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optBoolean("success")) {
                        // The follow-up depends on status: 5 is delete, 1 to 3 set a list state, 4
                        // records an interview result and 7 opens the recommend-to-other-HR
                        // screen. Any other status only closes the loading message.
                        if (status == 5) {
                            view.showCompany("-1");
                            ToastHelper.showToast("删除成功");
                            // The cast fails when the host activity is not
                            // ResumeDetailSlideActivity, and a non-numeric position fails in
                            // Integer.valueOf. Both are caught, so the decrement is skipped and
                            // the delete flow goes on to showRetry.
                            try {
                                // 删除成功后，position减1
                                HashMap<String, String> resumeDetailsMap = ((ResumeDetailSlideActivity) activity).resumeDetailsMap;
                                String s = AppUtils.getMapValue(resumeDetailsMap, "position");
                                if (!TextUtils.isEmpty(s)) {
                                    int mCurPosition = Integer.valueOf(s);
                                    // Example: a stored position of "3" becomes "2". An empty or
                                    // missing position is left unchanged.
                                    resumeDetailsMap.put("position", String.valueOf(mCurPosition - 1));
                                }
                            } catch (Exception e) {
                                e.getLocalizedMessage();
                            }
                            view.showRetry();
                        } else if (status == 1) {
                            view.showCount(status);
                            // Pending sends "10" to showCompany. The two branches below send "-1".
                            view.showCompany("10");
                            ToastHelper.showToast("设置待定成功");
                        } else if (status == 2) {
                            view.showCount(status);
                            view.showCompany("-1");
                            ToastHelper.showToast("设置不合适成功");
                        } else if (status == 3) {
                            view.showCount(status);
                            view.showCompany("-1");
                            ToastHelper.showToast("设置已通知成功");
                        } else if (status == 4) {
                            // The view receives the chosen interview result code itself, such as
                            // "3".
                            view.showCompany(statusCode);
                            // Only cancel type "2" triggers the warning share. Other reasons, or
                            // none, just show the toast.
                            if (!TextUtils.isEmpty(userCancelType) && userCancelType.equals("2")) {
                                view.openShare(activity, "已警告该求职者，后续爽约会影响其求职成功率");
                            }
                            ToastHelper.showToast("设置面试结果成功");
                        } else if (status == 7) {
                            JSONArray jsonArray = object.optJSONArray("data");
                            // The recommendation screen opens only when the reply has a non-empty
                            // data array. It gets the array as a JSON string plus resume_id and
                            // share_data.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                Intent intent = new Intent(activity, ResumeDetailRecommendOtherHrActivity.class);
                                intent.putExtra("data", jsonArray.toString());
                                intent.putExtra("resume_id", resumeId);
                                intent.putExtra("share_data", shareData);
                                activity.startActivity(intent);
                            }
                        }
                    } else {
                        ToastHelper.showToast(object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    view.dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 选择面试结果并设置
     */
    public void pickInterviewResult(final View anchorView, final int status, final String resumeId, final String applyId, final String inviteId, String jobId, final String interviewTimeString, final String shareData) {
        // Result codes are the picker index plus one, so the first option sends "1". Index 2 opens
        // a second picker for the reason. Example: choosing the third result and then the second
        // reason sends audition_result "3" with cancel_type "2".
        resultPicker.showOptionPickerForView(
                "面试结果",
                Config.INTERVIEW_RESULTS,
                anchorView,
                (selectedValue, selectedIndex) -> {
                    // An empty selected value does nothing, so no request is sent.
                    if (!TextUtils.isEmpty(selectedValue))
                        if (selectedIndex == 2) {//面试结果选择未参加需要选择原因
                            resultPicker.showOptionPickerForView(
                                    "未参加面试原因",
                                    Config.NOT_ATTEND_REASONS,
                                    anchorView,
                                    (reason, reasonIndex) -> {
                                        // The int addition runs before string concatenation, so
                                        // with index 2 it yields 3 and then "3", not "21".
                                        updateApplyStatus(status, resumeId, applyId, inviteId, selectedIndex + 1 + "", interviewTimeString, shareData, reasonIndex + 1 + "");
                                    }
                            );
                        } else {
                            updateApplyStatusNoCancel(status, resumeId, applyId, inviteId, selectedIndex + 1 + "", interviewTimeString, shareData);
                        }
                }
        );
    }

    /**
     * 收藏人才
     *
     * @param isCancel 功能是收藏或者取消收藏人才
     */
    public void toggleFavorite(final boolean isCancel, final String tagId, final String tagName, final String resumeId) {
        // The loading text, and both toasts below, depend on isCancel because one action name
        // serves both favorite and unfavorite.
        view.showError(isCancel ? "取消中..." : "收藏中...");
        // Parameters go into the action string as query text and the params map is null. Only
        // tagName is URI-encoded; resumeId and tagId are inserted as given.
        VolleyApi.request(activity, "fav_resume&resume_id=" + resumeId + "&tag_id=" + tagId + "&tag_name=" + Uri.encode(tagName), null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optBoolean("success")) {
                        ToastHelper.showToast(isCancel ? "取消收藏成功" : "收藏简历成功");
                        view.showEmpty();
                    } else {
                        ToastHelper.showToast(isCancel ? "取消收藏失败" : "收藏简历失败");
                    }
                } catch (Exception e) {
                    ToastHelper.showToast(isCancel ? "取消收藏失败" : "收藏简历失败");
                    e.getLocalizedMessage();
                } finally {
                    view.dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 举报简历
     */
    public void reportResume(String checkedId, String resumeId) {
        view.showError("举报中...");
        VolleyApi.request(activity, "report_resume&resume_id=" + resumeId + "&report_id=" + checkedId, null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")) {
                        // On success the server's msg appears in a one-button CommonDialog and
                        // hideEmpty is called on the view.
                        new CommonDialog(activity, jsonObject.optString("msg"), 1).show();
                        view.hideEmpty();
                    } else {
                        ToastHelper.showToast(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    ToastHelper.showToast("举报失败");
                    e.getLocalizedMessage();
                } finally {
                    view.dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 聊一聊付费确认
     */
    public void payToChat(String resumeId, String buttonCode, SuccessCallback callback) {
        // The server decides whether a payment prompt is needed. A reply with no button_info calls
        // the callback straight away. Otherwise a dialog shows one or two buttons. When the first
        // button's code is "2" it opens recharge; any other code records a stats event and calls
        // payToChat again with button code "1". This repeats until a reply carries no buttons, and
        // the same callback is passed through.
        HashMap<String, String> params = new HashMap<>();
        params.put("resume_id", resumeId);
        params.put("button_code", buttonCode);// 按钮代码
        view.showError("加载中...");
        VolleyApi.request(activity, "get_chat_pay", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optBoolean("success")) {
                        JSONObject dataObj = object.optJSONObject("data");
                        // If "data" is missing, dataObj is null and this line throws. The catch
                        // swallows it without a toast, and the callback is not called.
                        JSONArray array = dataObj.optJSONArray("button_info");
                        if (array == null || array.length() == 0) {
                            if (callback != null) {
                                callback.success();
                            }
                        } else {
                            if (array.length() > 0) {
                                // The button count is the array length, so a two-entry button_info
                                // gives a two-button dialog.
                                final CommonDialog dialog = new CommonDialog(activity, object.optString("msg"), array.length());
                                final JSONObject firstButton = array.optJSONObject(0);
                                // The second label is filled only when there are at least two
                                // entries; otherwise it is empty text.
                                dialog.setButtonTexts(firstButton.optString("button_name"), array.length() > 1 ? array.optJSONObject(1).optString("button_name") : "");
                                dialog.setListener(new CommonDialog.CommonDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Only the first entry's button_code is read, so any
                                        // second button's code has no effect on confirm.
                                        if ("2".equals(firstButton.optString("button_code"))) {//去充值
                                            AppUtils.startActivity(activity, RechargeActivity.class);
                                        } else {//确认，再次询问后台
                                            MiStatInterface.recordCountEvent("简历详情-聊一聊确认扣费", "resume_detail-get_chat");
                                            payToChat(resumeId, "1", callback);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                                dialog.show();
                            } else {
                                ToastHelper.showToast(object.optString("msg"));
                            }
                        }
                    } else {
                        ToastHelper.showToast(object.optString("msg"));
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                } finally {
                    view.dismissLoadingDialog();
                }
            }
        });
    }


    /**
     * 免费获取联系方式并拨打电话
     */
    public void fetchFreeContact(final TextView tvUnlock, String personId, String applyId, final String phone) {
        // With an empty phone or a null tvUnlock, nothing happens: no request and no loading
        // message.
        if (!TextUtils.isEmpty(phone) && tvUnlock != null) {
            view.showError("获取中...");
            VolleyApi.request(activity, "set_get_linkway&person_id=" + personId + "&apply_id=" + applyId, null, new VolleyApi.ResponseListener() {
                @Override
                public void response(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.optBoolean("success")) {
                            // On success the view's tag becomes "4".
                            tvUnlock.setTag("4");
                            Uri uri = Uri.parse("tel:" + phone);
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            activity.startActivity(intent);
                        } else {
                            ToastHelper.showToast("免费获取联系方式失败");
                        }
                    } catch (Exception e) {
                        ToastHelper.showToast("免费获取联系方式失败");
                        e.getLocalizedMessage();
                    } finally {
                        view.dismissLoadingDialog();
                    }
                }
            });
        }
    }

    /**
     * 下载简历
     */
    public void downloadResume(final String resumeId, final String downloadType, final String title, final String recommendId) {
        view.showError("下载中...");
        // Downloading takes two steps. A "check" call may show a dialog whose confirm either opens
        // recharge or calls this method again with "download". Any type other than "check" is
        // treated as the real download.
        VolleyApi.request(activity, "download_resume&resume_id=" + resumeId + "&download_type=" + downloadType + "&recommend_id=" + recommendId, null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optBoolean("success")) {
                        if (downloadType.equals("check")) {//检测作用
                            JSONObject dataObj = object.optJSONObject("data");
                            // Per the code's own comment, code "113" means a recharge is needed,
                            // so confirm opens RechargeActivity instead of downloading.
                            final boolean isNeedCharge = dataObj.optString("code").equals("113");// code为113时需要充值
                            String msg = dataObj.optString("button_msg");
                            final JSONArray buttonsArray = dataObj.optJSONArray("button_info");
                            // With an empty button_msg the check ends silently, with no dialog and
                            // no download.
                            if (!TextUtils.isEmpty(msg)) {
                                // The dialog has at least one button. Example: an empty
                                // button_info gives one default button whose confirm only
                                // dismisses. A missing button_info makes buttonsArray null, so
                                // length() throws and the catch shows the failure toast.
                                final CommonDialog dialog = new CommonDialog(activity, msg, Math.max(buttonsArray.length(), 1));
                                if (buttonsArray.length() > 0) {
                                    dialog.setButtonTexts(buttonsArray.optJSONObject(0).optString("button_name"), buttonsArray.length() > 1 ? buttonsArray.optJSONObject(1).optString("button_name") : "");
                                }
                                dialog.show();
                                dialog.setListener(new CommonDialog.CommonDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        if (buttonsArray.length() == 0) {
                                            dialog.dismiss();
                                        } else {
                                            if (isNeedCharge) {
                                                AppUtils.startActivity(activity, RechargeActivity.class);
                                            } else {
                                                // The second call skips the check branch and ends at
                                                // showDetailWithTitle with the same title.
                                                downloadResume(resumeId, "download", title, recommendId);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                            }
                        } else {
                            view.showDetailWithTitle(object.optJSONObject("data"), title);
                            ToastHelper.showToast("简历下载成功");
                        }
                    } else {
                        // A failure with code "-7" offers to open the H5 "callus" page in
                        // X5WebViewActivity. Any other failure just toasts msg.
                        if ("-7".equals(object.optString("code"))) {// code为-7时提示联系我们
                            CommonDialog dialog = new CommonDialog(activity, object.optString("msg"), 2);
                            dialog.setButtonTexts("立即联系", "取消");
                            dialog.setListener(new CommonDialog.CommonDialogListener() {
                                @Override
                                public void onConfirm() {
                                    AppUtils.startActivityWithExtra(activity, X5WebViewActivity.class, "url", AppPaths.getH5Url() + "callus");
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            dialog.show();
                        } else {
                            ToastHelper.showToast(object.optString("msg"));
                        }
                    }
                } catch (Exception e) {
                    ToastHelper.showToast("下载简历失败");
                    e.getLocalizedMessage();
                } finally {
                    view.dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 跳转到聊天页面
     */
    public void startChat(String targetUserId, String targetUserName, String imTargetUserHead, String jobId, String resumeId, String applyId, String releaseJobName, String msg_template_content) {
        try {
            // Without both a target id and a name, the chat screen is not started.
            if (!TextUtils.isEmpty(targetUserId) && !TextUtils.isEmpty(targetUserName)) {
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("im_targetUserId", targetUserId);// 对方聊天的id
                paramMap.put("im_targetUserName", targetUserName);// 对方聊天的姓名
                paramMap.put("im_targetUserHead", imTargetUserHead);
                paramMap.put("msg_template_content", msg_template_content);
                paramMap.put("RELATIVE_JOB_NAME", releaseJobName);
                // This inner try lets a failure while building the card leave cardInfo out while
                // still opening the chat.
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The card is a JSON string of type "1" carrying the job, resume and apply
                    // ids, and it travels inside param_map.
                    jsonObject.put("chatCardType", "1");
                    jsonObject.put("job_id", jobId);
                    jsonObject.put("resume_id", resumeId);
                    jsonObject.put("apply_id", applyId);
                    paramMap.put("cardInfo", jsonObject.toString());
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("param_map", paramMap);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }


    /**
     * Fired by payToChat when the server reply has no button_info, meaning no payment prompt is
     * needed.
     */
    public interface SuccessCallback {
        void success();
    }

}
