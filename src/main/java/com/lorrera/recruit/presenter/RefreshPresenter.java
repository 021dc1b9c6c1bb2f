/*
 * Asks the server whether a job refresh may go ahead and reacts to the returned refresh_code by
 * opening the refresh web page, offering a recharge, or asking to pay for another refresh. The
 * flow is refreshJob to check_refresh_job. Codes 403 to 405 lead to showRechargeDialog type 2, and
 * confirming it calls consumeRefresh, which sends consume_refresh_job. Code 406 leads to
 * showRechargeDialog type 1, which opens RechargeActivity. attachView must run first. Both
 * requests call showLoading before sending and hideLoading in a finally block. Either request may
 * also show a share dialog when the server asks for one.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.text.Html;

import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.RechargeActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.SharePositionNoticeDialog;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理刷新职位的逻辑
 */
public class RefreshPresenter {
    
    private RefreshView view;
    private Activity activity;
    
    /**
     * Hooks for the loading indicator; every showLoading here is paired with a hideLoading in the
     * response handler.
     */
    public interface RefreshView {
        void showLoading();
        void hideLoading();
    }
    
    /**
     * Receives the refresh_type value the server returns, which may differ from the type that was
     * requested.
     */
    public interface RefreshCallback {
        void onResult(String refreshType);
    }
    
    public void attachView(Activity activity, RefreshView view) {
        this.view = view;
        this.activity = activity;
    }
    
    /**
     * 开始刷新职位
     */
    public void refreshJob(String refreshType, RefreshCallback callback) {
        view.showLoading();
        
        // refreshType is appended to the action string as given.
        VolleyApi.request(activity, "check_refresh_job&refresh_type=" + refreshType, null,
            new VolleyApi.ResponseListener() {
                @Override
                public void response(String content) {
                    try {
                        JSONObject obj = new JSONObject(content);
                        JSONObject dataObj = obj.optJSONObject("data");
                        // Parsed before the success check because the failure branch needs it too.
                        // A non-numeric value or a missing "data" object counts as zero.
                        int notRefreshNum = dataObj == null ? 0 : dataObj.optInt("not_refresh_num", 0);
                        
                        if (obj.optBoolean("success")) {
                            String refreshCode = dataObj.optString("refresh_code");
                            String type = dataObj.optString("refresh_type");
                            
                            if (callback != null) {
                                // The callback runs before any refresh_code handling, and it gets
                                // an empty string when refresh_type is absent.
                                callback.onResult(type);
                            }
                            
                            // Codes 402 and 408 are handled the same way: open the page (only if
                            // notRefreshNum > 0), show a success toast and record a statistics
                            // event. Any code outside 402 to 406 and 408 does nothing besides the
                            // callback and the share check.
                            if (refreshCode.equals("402")) {
                                openRefreshPage(notRefreshNum);
                                ToastHelper.showToast("刷新成功");
                                MiStatInterface.recordCountEvent("刷新职位成功", "click_refresh_position_success");
                                
                            } else if (refreshCode.equals("406")) {
                                // 余额不足
                                showRechargeDialog(1, "", "", "");
                                
                            } else if (refreshCode.equals("403") || refreshCode.equals("404") || refreshCode.equals("405")) {
                                // 需要消耗推广金
                                String spreadOverage = dataObj.optString("spread_overage");
                                // Missing values become empty strings, so the dialog would show
                                // the currency unit with no amount.
                                String accountOverage = dataObj.optString("account_overage");
                                String consume = dataObj.optString("consume");
                                showRechargeDialog(2, spreadOverage, accountOverage, consume);
                                
                            } else if (refreshCode.equals("408")) {
                                openRefreshPage(notRefreshNum);
                                ToastHelper.showToast("刷新成功");
                                MiStatInterface.recordCountEvent("刷新职位成功", "click_refresh_position_success");
                            }
                            
                            // 检查是否需要分享
                            if (dataObj.optString("need_share").equals("1")) {
                                // The share dialog appears only when need_share is "1" and the
                                // image list is non-empty. This check runs after the code branch,
                                // so it can come in the same response as a recharge dialog.
                                JSONArray shareArray = dataObj.optJSONArray("share_img_list");
                                if (shareArray != null && shareArray.length() > 0) {
                                    List<String> imageList = new ArrayList<>();
                                    for (int i = 0; i < shareArray.length(); i++) {
                                        // optString turns non-string entries into their text form
                                        // and missing ones into an empty string.
                                        imageList.add(shareArray.optString(i));
                                    }
                                    new SharePositionNoticeDialog(activity, imageList).show();
                                }
                            }
                            
                        } else {
                            // When the check fails but the server still reports unrefreshed jobs,
                            // the refresh page opens instead of showing the server message.
                            if (notRefreshNum > 0) {
                                openRefreshPage(notRefreshNum);
                            } else {
                                ToastHelper.showToast(obj.optString("msg"));
                            }
                        }
                        
                    } catch (Exception e) {
                        // Covers unparsable responses and a missing "data" object on success;
                        // hideLoading still runs in finally.
                        ToastHelper.showToast("刷新失败");
                        e.getLocalizedMessage();
                    } finally {
                        view.hideLoading();
                    }
                }
            });
    }
    
    /**
     * 消耗刷新
     */
    private void consumeRefresh() {
        // Reached only from confirming the type-2 dialog; the request carries no job or amount,
        // just the action name.
        view.showLoading();
        VolleyApi.request(activity, "consume_refresh_job", null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String content) {
                try {
                    JSONObject obj = new JSONObject(content);
                    if (obj.optBoolean("success")) {
                        JSONObject dataObj = obj.optJSONObject("data");
                        // A missing "data" object throws here, giving the failure toast even
                        // though success was true.
                        openRefreshPage(dataObj.optInt("not_refresh_num", 0));
                        ToastHelper.showToast("刷新成功");
                        
                        // 检查是否需要分享
                        if (dataObj.optString("need_share").equals("1")) {
                            // Same share handling as in refreshJob.
                            JSONArray shareArray = dataObj.optJSONArray("share_img_list");
                            if (shareArray != null && shareArray.length() > 0) {
                                List<String> imageList = new ArrayList<>();
                                for (int i = 0; i < shareArray.length(); i++) {
                                    imageList.add(shareArray.optString(i));
                                }
                                new SharePositionNoticeDialog(activity, imageList).show();
                            }
                        }
                    } else {
                        ToastHelper.showToast("刷新失败");
                    }
                } catch (Exception e) {
                    ToastHelper.showToast("刷新失败");
                    e.getLocalizedMessage();
                } finally {
                    view.hideLoading();
                }
            }
        });
    }
    
    /**
     * 显示充值/消费确认对话框
     */
    private void showRechargeDialog(int type, String spreadOverage, String accountOverage, String consume) {
        // Type 1 gets the recharge buttons and any other value gets the continue-refresh buttons.
        // The message branch below tests for 2, so only 1 and 2 give matching text and buttons.
        String confirmText = type == 1 ? "去充值" : "继续刷新";
        String cancelText = type == 1 ? "取消" : "取消刷新";
        
        CharSequence message;
        if (type == 2) {
            // The free allowance of one refresh is fixed in the text; the three amounts are
            // inserted as the server sent them.
            String htmlMsg = "今日免费刷新次数(1次)已经用完，继续刷新将花费<font color=#ff5105>" + consume + 
                "元</font>，当前推广金：<font color=#ff5105>" + spreadOverage + 
                "元</font>，当前账户余额：<font color=#ff5105>" + accountOverage + 
                "元</font>，优先使用推广金进行支付，如果推广金不足将在余额中扣掉差价";
            message = Html.fromHtml(htmlMsg);
        } else {
            message = "余额不足，请先充值";
        }
        
        // The numeric mode is passed to CommonDialog, the same mode the delete dialog in
        // PositionPresenter uses.
        CommonDialog dialog = new CommonDialog(activity, message, 2);
        dialog.setButtonTexts(confirmText, cancelText);
        dialog.show();
        
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                // Type 1 opens the recharge screen; otherwise consumeRefresh sends the paid
                // refresh request.
                if (type == 1) {
                    // 打开充值页面
                    AppUtils.startActivity(activity, RechargeActivity.class);
                } else {
                    // 继续刷新
                    consumeRefresh();
                }
            }
            
            @Override
            public void onCancel() {
                // 取消刷新
            }
        });
    }
    
    /**
     * 打开刷新页面
     */
    private void openRefreshPage(int notRefreshNum) {
        // Zero or negative counts open nothing, while callers may still show a success toast, e.g.
        // code 402 with not_refresh_num 0 gives the toast but no page.
        if (notRefreshNum > 0) {
            try {
                // The page URL is the mobile base URL from AppPaths with refresh_single_job
                // appended.
                AppUtils.startActivityWithExtra(activity, X5WebViewActivity.class, "url",
                        com.lorrera.recruit.utils.AppPaths.getMobileUrl() + "refresh_single_job");
            } catch (Exception e) {
                // A failure to start the page is swallowed, so the caller's success toast still
                // appears.
                e.getLocalizedMessage();
            }
        }
    }
}
