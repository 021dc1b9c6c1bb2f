/*
 * Exposes methods that page script in X5WebViewActivity calls through @JavascriptInterface, and
 * turns each call into a native action. The actions are setting a result and finishing the page,
 * opening other screens, starting chats, sharing, photo upload, payment and storing preferences.
 * Every method except setChatNotify and perfectPersonInfo works through the static
 * X5WebViewActivity.instance, so those calls need that activity to be alive. The upload calls pass
 * their options through static fields of X5WebViewActivity, which are set before the photo picker
 * starts. Arguments come from the page as strings or numbers and are checked for emptiness only
 * where the code tests them.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.LoginActivity;
import com.lorrera.recruit.view.MoneyManageActivity;
import com.lorrera.recruit.view.PLVideoTextureActivity;
import com.lorrera.recruit.view.TeacherHomePage;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.widget.BindCompanyAccountDialog;
import com.lorrera.recruit.widget.ShareDialog;
import com.netease.nimlib.sdk.NIMClient;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsBridge {
    /*
     *h5调用原生登录页面余回跳的intent_value 解除绑定
     * */
    public static final String INTENT_VALUE_UNBIND_COMPANY = "UNBIND_COMPANY";

    /*
     *h5返回的通用方法
     * */
    @JavascriptInterface
    public void commonReturn(String message) {
        //设置返回结果，最后finish当前活动
        if(!TextUtils.isEmpty(message)){
            // A message of "0" finishes the page without setting a result, and so does an empty
            // one; any other text goes back to the caller under "result" with RESULT_OK.
            if(!message.equals("0")){
                Intent intent = new Intent();
                intent.putExtra("result", message);
                X5WebViewActivity.instance.setResult(Activity.RESULT_OK, intent);
            }
        }
        X5WebViewActivity.instance.finish();
    }
    /*
     *简历筛选h5返回的方法
     * */
    @JavascriptInterface
    public void resumeDetailMark(String message) {

        // Only a non-empty mark is returned, but the page is closed either way.
        if(!TextUtils.isEmpty(message)){
            Intent intent = new Intent();
            intent.putExtra("mark", message);
            X5WebViewActivity.instance.setResult(Activity.RESULT_OK, intent);
        }
        X5WebViewActivity.instance.finish();
    }

    /*
     *js调用拨打电话
     * */
    @JavascriptInterface
    public  void callPhone(String phone){
        if(!TextUtils.isEmpty(phone)){
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            Uri telUrl = Uri.parse("tel:" + phone);
            /* 获得Intent实例 */
            Intent intent = new Intent(Intent.ACTION_DIAL, telUrl);
            X5WebViewActivity.instance.startActivity(intent);
        }
    }

    /**
     * 内部跳聊天
     * targetUserId 目标用户id（必传）
     * targetUserName 目标用户名称（必传）
     * targetUserHead 目标用户头像(路径)
     * cardInfo 聊天卡片信息（json）
     * chatcardtype 类型1为职位卡片
     * */
    @JavascriptInterface
    public  void chat(String targetUserId ,String targetUserName,String targetUserHead,String cardInfo){

        try{
            // Both the id and the name are required; if either is empty, nothing happens.
            if(!TextUtils.isEmpty(targetUserId) && !TextUtils.isEmpty(targetUserName)){

                Map<String, String> map = new HashMap<>();
                map.put("im_targetUserId", targetUserId);
                map.put("im_targetUserName", targetUserName);
                map.put("im_targetUserHead", targetUserHead);
                // Type 1 marks a job-position card; it is stored both at the top level of the map
                // and inside the cardInfo JSON.
                map.put("chatCardType", "1");
                try{
                    // If cardInfo is null or not valid JSON, the map simply has no cardInfo entry
                    // and the chat still opens.
                    JSONObject json = new JSONObject(cardInfo);
                    json.put("chatCardType", "1");
                    map.put("cardInfo", json.toString());
                }catch(Exception e){
                    e.getLocalizedMessage();
                }

                Intent intent = new Intent(X5WebViewActivity.instance, ChatActivity.class);
                // HashMap is Serializable, so the whole map travels as one extra under param_map.
                intent.putExtra("param_map", (Serializable)map);
                X5WebViewActivity.instance.startActivity(intent);
            }
        }catch (Exception e){
            e.getLocalizedMessage();

        }

    }


    /*
     * 聊天人才测评card卡片需要活动Id
     * chatcardtype 类型2为人才测评卡片
     * */
    @JavascriptInterface
    public  void personChat(String targetUserId ,String targetUserName,String targetUserHead,String activity_id){
        try{
            if(!TextUtils.isEmpty(targetUserId) && !TextUtils.isEmpty(targetUserName)){
                Map<String, String> map = new HashMap<>();
                map.put("im_targetUserId", targetUserId);
                map.put("im_targetUserName", targetUserName);
                map.put("im_targetUserHead", targetUserHead);
                // Unlike chat, the card JSON is built here from scratch with type 2 and the
                // activity_id, so no page-supplied JSON is parsed.
                JSONObject json = new JSONObject();
                //判断消息属于人才测评的消息
                json.put("chatCardType", "2");
                //人才测评id数据
                json.put("activity_id", activity_id);
                map.put("cardInfo", json.toString());

                Intent intent = new Intent(X5WebViewActivity.instance, ChatActivity.class);
                intent.putExtra("param_map", (Serializable)map);
                X5WebViewActivity.instance.startActivity(intent);
            }
        }catch (Exception e){
            e.getLocalizedMessage();

        }
    }

    @JavascriptInterface
    public  void setChatNotify(String openOrStop){
        // Any value other than "0" turns notifications on; the stored preference is read back, so
        // the NIM setting matches what was saved.
        AppPrefs.setChatNotify(!openOrStop.equals("0"));
        NIMClient.toggleNotification(AppPrefs.getChatNotify());
    }

    /*
     *原生方法调用钱包
     * */
    @JavascriptInterface
    public void moneyManager(){
        AppUtils.startActivity(X5WebViewActivity.instance,MoneyManageActivity.class);
    }
    /*
    *h5调用原生的通用图片上传
    * tag用于区分上传结果的回调数据
    * */
    @JavascriptInterface
    public void commonUploadImage(final String tag){
        // Stores the upload options in static fields before starting the picker; posterMode false
        // selects an ordinary upload, and uploadSource keeps whatever an earlier call set.
        X5WebViewActivity.posterMode = false;
        X5WebViewActivity.uploadTag = tag;
        PhotoSelectAndUploadUtils.getInstance().photoSelect(X5WebViewActivity.instance);
    }

    /**
     * 扩展通用图片上传，传入source参数区分上传来源
     */
    @JavascriptInterface
    public void commonUploadImage(final String tag,final String source){
        // Same as the one-argument form, but it also records the source of this upload.
        X5WebViewActivity.uploadSource = source;
        X5WebViewActivity.posterMode = false;
        X5WebViewActivity.uploadTag = tag;
        PhotoSelectAndUploadUtils.getInstance().photoSelect(X5WebViewActivity.instance);
    }


    @JavascriptInterface
    public void commonUploadPosterImage(final String tag){
        // Poster variant: sets posterMode to true and leaves uploadSource untouched.
        X5WebViewActivity.posterMode = true;
        X5WebViewActivity.uploadTag = tag;
        PhotoSelectAndUploadUtils.getInstance().photoSelect(X5WebViewActivity.instance);
    }

    /*
    *h5调用退出登录的扩展接口
    * */
    @JavascriptInterface
    public void loginCommonOut(){
        // Clears the session first, then opens the login screen for a result with request code 872
        // and closes the web page.
        AppPrefs.clearSession();
        //跳转到登录页面，关闭当前页面
        ToastHelper.showToast("您的账号在别处登录");
        Intent intent = new Intent(X5WebViewActivity.instance,LoginActivity.class);
        X5WebViewActivity.instance.startActivityForResult(intent,872);
        X5WebViewActivity.instance.finish();
    }

    /**
     * 分享实现
     * @param shareTitle
     * @param shareMessage
     * @param shareLogUrl
     * @param shareUrl
     * @param shareMode
     */
    @JavascriptInterface
    public void share(String shareTitle, String shareMessage, String shareLogUrl, String shareUrl,String shareMode){
        // The argument order differs from this method's: ShareDialog takes the mode first, then
        // the title, logo URL, message and URL.
        ShareDialog shareDialog = new ShareDialog(X5WebViewActivity.instance,shareMode,shareTitle,shareLogUrl,shareMessage,shareUrl);
        shareDialog.show();
    }

    /**
     * 海报分享
     * @param posterUrl
     */
    @JavascriptInterface
    public void sharePosterPicture(String posterUrl){
        // Uses the single-URL ShareDialog constructor for sharing a poster image.
        ShareDialog shareDialog = new ShareDialog(X5WebViewActivity.instance,posterUrl);
        shareDialog.show();
    }

    /**
     * @param switchStatus  0：使用解除绑定参数跳转到登录页面，其余跳转到绑定提示框
     * */
    @JavascriptInterface
    public void isBindCompnyAccount(String switchStatus){
        // "0" sets AppPaths.uploadPending and opens login with the unbind value under
        // BindCompanyAccount. Any other value opens login with BindCompanyAccountDialog's simple
        // class name under the same key.
        if(switchStatus.equals("0")){
            AppPaths.uploadPending = true;
            AppUtils.startActivity(X5WebViewActivity.instance,LoginActivity.class, "BindCompanyAccount", INTENT_VALUE_UNBIND_COMPANY);
        }else{
            AppUtils.startActivity(X5WebViewActivity.instance,LoginActivity.class, "BindCompanyAccount", BindCompanyAccountDialog.class.getSimpleName());
        }
    }

    /**
     * 学习中心跳到首页
     * @param payType
     */
    @JavascriptInterface
    public void goLearnActivity(String payType){
        // payType only decides whether the call runs; its value is not used otherwise. The method
        // sends a MAIN_ACTION broadcast with CHANGE_FRAGMENT_VALUE 3 to its receiver, then closes
        // the web page.
        if(!TextUtils.isEmpty(payType)){
            Intent intentToMain = new Intent();
            intentToMain.setAction("MAIN_ACTION");
            intentToMain.putExtra("CHANGE_FRAGMENT_VALUE", 3);
            X5WebViewActivity.instance.sendBroadcast(intentToMain);
            X5WebViewActivity.instance.finish();
        }
    }

    /**
     * 跳转到讲师简介
     * @param teacherId
     */
    @JavascriptInterface
    public void goLecturerInfoActivity(String teacherId){
        if(!TextUtils.isEmpty(teacherId)){
            Intent intent = new Intent(X5WebViewActivity.instance,TeacherHomePage.class);
            intent.putExtra("teacherId", teacherId);
            X5WebViewActivity.instance.startActivity(intent);
        }
    }

    /**
     * 调用播放外链
     * @param videoUrl  视频地址
     * @param isPerfectInfo 是否完善了个人信息 => 0未完善 1已完善
     * @param currentPlayTime 视频播放的时间
     */
    @JavascriptInterface
    public void playH5Video(String videoUrl, int isPerfectInfo, long currentPlayTime,int classId,int chapterId,int coursewareId){
        if(!TextUtils.isEmpty(videoUrl)){
            //重置完善个人信息标识
            AppPrefs.setPerfectPersonInfo(false);
            Intent intent = new Intent(X5WebViewActivity.instance,PLVideoTextureActivity.class);
            intent.putExtra("videoUrl", videoUrl);
            intent.putExtra("isPerfectInfo", isPerfectInfo);
            intent.putExtra("currentPlayTime", currentPlayTime);
            intent.putExtra("classId", classId);
            intent.putExtra("chapterId", chapterId);
            intent.putExtra("coursewareId", coursewareId);
            X5WebViewActivity.instance.startActivity(intent);
        }
    }

    /**
     * 完善个人信息通知方法
     * @param isPerfectInfo 是否完善了个人信息 => 0未完善 1已完善
     */
    @JavascriptInterface
    public void perfectPersonInfo(int isPerfectInfo){
        // Only 1 stores true; 0 or any other number stores false.
        AppPrefs.setPerfectPersonInfo(isPerfectInfo == 1 ? true : false);
    }

    /**
     * 调用系统浏览器打开pdf
     * @param url
     */
    @JavascriptInterface
    public void openPdf(String url){
        if(!TextUtils.isEmpty(url)){
            Intent intent = new Intent();
            // A plain ACTION_VIEW lets the system choose whichever app handles the URL's scheme.
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            X5WebViewActivity.instance.startActivity(intent);
        }
    }

    /**
     * 学习中心微信支付
     * @param order_id
     */
    @JavascriptInterface
    public void studyWeChatPay(String order_id){
        // Hands one combined string, with order_id appended as a query parameter, to the
        // activity's showLoadFailed.
        X5WebViewActivity.instance.showLoadFailed("hr_weixin_pay" +
                "&order_id=" + order_id);
    }
    /**
     * 发布职位成功后 要分享h5的返回
     */
    @JavascriptInterface
    public void releasePosition(String message,String shareArray){
        // Unlike commonReturn, the result is set and the page closed even when message or
        // shareArray is null or empty.
        Intent intent = new Intent();
        intent.putExtra("result", message);
        intent.putExtra("shareArray", shareArray);
        X5WebViewActivity.instance.setResult(Activity.RESULT_OK, intent);
        X5WebViewActivity.instance.finish();
    }

    /**
     * 海报h5返回
     * @param posterArray
     */
    @JavascriptInterface
    public void posterReturnData(String posterArray){
        if (posterArray != null && posterArray.length() > 0){
            Intent intent = new Intent();
            // posterArray is already a String, so toString returns it unchanged; a null or empty
            // array finishes the page without a result.
            intent.putExtra("posterArray", posterArray.toString());
            X5WebViewActivity.instance.setResult(Activity.RESULT_OK, intent);
        }
        X5WebViewActivity.instance.finish();
    }

    /**
     * H5注册成功之后返回的账号和密码
     * @param loginName
     * @param loginPwd
     */
    @JavascriptInterface
    public void registerCompanySuccess(String loginName,String loginPwd){
        // Stores one string made of a fixed prefix, the login name, '#', the current time in
        // milliseconds and the password, then opens the login screen.
        AppPrefs.setLoginUserInfo("sda" + loginName
                + "#" + System.currentTimeMillis() +
                loginPwd);

        //跳转到登录页面
        AppUtils.startActivity(X5WebViewActivity.instance,LoginActivity.class);
    }
}
