/*
 * Persists the signed-in account's session data, guide flags, settings and assorted timestamps in
 * the app's default SharedPreferences, each value under its own string key that static methods
 * write and read. Every accessor gets the preferences through AppContextHolder.getContext(), so
 * that context has to exist before any call. saveLoginInfo spreads one login result over the
 * individual setters. clearSession undoes a login: it tears down in-memory state, sends a logout
 * request and writes empty or default values over the session keys. isLogin decides the logged-in
 * state solely from whether the stored token is non-empty, which links the other two.
 */
package com.lorrera.recruit.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.lorrera.recruit.app.AppContextHolder;
import com.lorrera.recruit.view.HomePageFragment;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;

/**
 * 存储简单数据
 */

public class AppPrefs {

    /**
     * 保存登录信息
     * @param companyCheckStatus 未使用
     */
    public static void saveLoginInfo(String accountToken, boolean companyReleasePosition, boolean accountBind,
                                     String company_name, String company_short_name, String company_logo_path, String accountUserName,
                                     String accountPhoto, String person_name, String person_photo,
                                     String netease_im_user_id, String netease_im_user_sign, String companyCheckStatus, boolean companyInfoFull,
                                     boolean accountStatus, String accountType) {
        // Each setter opens and finishes its own editor, so these fifteen values are saved as
        // separate edits, not one atomic batch. Most of them use apply, which updates the
        // in-memory map before returning, so a getter called right after this method already sees
        // the new values. setBindAccount uses commit and blocks until its write is done.
        AppPrefs.setAccountToken(accountToken);//记录登录令牌
        AppPrefs.setReleasePosition(companyReleasePosition);//状态 是否发布过职位
        AppPrefs.setBindAccount(accountBind);//是否绑定账号
        AppPrefs.setCompanyName(company_name);
        AppPrefs.setCompanyShortName(company_short_name);
        AppPrefs.setCompanyLogoPath(company_logo_path);
        AppPrefs.setAccountUserName(accountUserName);
        AppPrefs.setAccountPhoto(accountPhoto);
        AppPrefs.setPersonName(person_name);
        AppPrefs.setPersonPhoto(person_photo);//传用户的个人头像
        AppPrefs.setNeteaseImUserId(netease_im_user_id);//网易聊天账号id
        AppPrefs.setNeteaseImUserSig(netease_im_user_sign);//网易聊天账号签名
        AppPrefs.setCompanyInfoFull(companyInfoFull);
        // accountStatus is stored under the companyAudit key, so after a login getCompanyAudit
        // returns this argument.
        AppPrefs.setCompanyAudit(accountStatus);
        AppPrefs.setAccountType(accountType);
    }



    /**
     * 清除登录信息
     */
    public static void clearSession() {
        // In-memory and remote state is torn down before any stored key is overwritten. The static
        // job list on HomePageFragment is emptied in place, then the NimManager singleton is
        // logged out.
        HomePageFragment.jobList.clear();
        NimManager.getInstance().logout();
        // The logout request goes out with null arguments while the stored token is still present,
        // because setAccountToken("") only runs further down. Moving the token reset above this
        // call changes what the store holds when the request is made.
        VolleyApi.request(null, "logout", null, null);
        // The view cached under index 5 may be null, so it is checked before being hidden; calling
        // setVisibility on a missing entry would throw a NullPointerException.
        if (AppPaths.viewCache.get(5)!=null)
            AppPaths.viewCache.get(5).setVisibility(View.GONE);
        // The static counters and flags kept on AppPaths are put back to zero and false, so their
        // values from the old session do not carry into the next login.
        AppPaths.totalCount=0;
        AppPaths.unreadCount=0;
        AppPaths.pendingCount = 0;
        AppPaths.debugLog = false;
        AppPaths.uploadPending = false;
        // Writing an empty token is what makes isLogin return false from this point on.
        setAccountToken("");
        setReleasePosition(false);
        setBindAccount(false);
        setCompanyName("");
        setCompanyShortName("");
        setCompanyLogoPath("");
        setAccountUserName("");
        setAccountPhoto("");
        setPersonName("");
        setPersonPhoto("");
        // ryId, ryToken, accountId, personId, the push tokens and the self push token are reset
        // here, although saveLoginInfo does not write them. Keys this method leaves alone, such as
        // loginUserName, privacyPolicy, chatNotify, the guide flags and the saved show times, keep
        // their values across logout.
        setRyId("");
        setRyToken("");
        setAccountId("");
        setMySelfPushToken("");
        // companyInfoFull and companyAudit are reset to true, the same value their getters return
        // for a missing key, so after logout they read as they do on a fresh install.
        setCompanyInfoFull(true);
        // Passing an empty string here also sets PushAnalytics.enabled to false, as a side effect
        // of setPushToken.
        setPushToken("");
        setPushOriginalToken("");
        setCompanyAudit(true);
        setAccountType("");
        setPersonId("");
        setPerfectPersonInfo(true);
        // All four not-member flags are set to false. For notMemberTypeAreaNoPosition this differs
        // from its getter default of true, so after logout getNotMemberTypeAreaNoPosition returns
        // false, while on a fresh install it returns true.
        setNotMemberTypeAreaHavePosition(false);
        setNotMemberTypeAreaNoPosition(false);
        setNotMemberHavePosition(false);
        setNotMemberNoPosition(false);
    }

    /**
     * 企业信息是否完善
     */
    public static void setCompanyInfoFull(boolean val) {
        // Most setters follow the same pattern: a fresh editor from the default preferences, one
        // put, then apply. apply updates memory at once and writes to disk in the background
        // without reporting a failure. Repeated calls with the same key simply overwrite the
        // earlier value.
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putBoolean("companyInfoFull", val);
        editor.apply();
    }
    public static boolean getCompanyInfoFull() {
        // Returns true when the key was never written, so before the first login or clearSession
        // the company reads as complete.
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getBoolean("companyInfoFull", true);
    }

    /**
     * 企业是否审核中
     */
    public static void setCompanyAudit(boolean val) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putBoolean("companyAudit", val);
        editor.apply();
    }
    public static boolean getCompanyAudit() {
        // Also returns true when the key has never been written.
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getBoolean("companyAudit", true);
    }

    /**
     * 储存当前账户登录token
     */
    public static void setAccountToken(String s) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("accountToken", s);
        editor.apply();
    }
    public static String getAccountToken() {
        // A missing key yields "" rather than null, and putString with a null value removes the
        // key, so even setAccountToken(null) reads back as "". Callers never get null from this
        // getter.
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getString("accountToken", "");
    }//获取登录令牌

    /**
     * 是否已登录（有登录令牌）
     */
    public static boolean isLogin() {
        // TextUtils.isEmpty treats null and "" alike, so the user counts as logged out after
        // clearSession or on a fresh install. Any non-empty string counts as logged in, with no
        // further check.
        return !TextUtils.isEmpty(getAccountToken());
    }

    /**
     * 账号是否已切换
     */
    public static void setAccountChanged(boolean b) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putBoolean("accountChanged", b);
        editor.apply();
    }

    public static void setGuideFlag(boolean flag) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putBoolean("guideFlag", flag);
        editor.apply();
    }

    /**
     * 存储是否有已发布的职位
     */
    public static void setReleasePosition(boolean b) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putBoolean("releasePosition", b);
        editor.apply();
    }

    public static boolean getReleasePosition() {
        // Returns false until a login or another caller stores a value.
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getBoolean("releasePosition", false);
    }

    /**
     * 登录用户名
     */
    public static void setLoginUserName(String userName) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("loginUserName", userName);
        editor.apply();
    }

    public static String getLoginUserName() {
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getString("loginUserName", "");
    }

    public static void setRyToken(String ryToken) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("ryToken", ryToken);
        editor.apply();
    }

    public static void setRyId(String ryId) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("ryId", ryId);
        editor.apply();
    }

    public static void setCompanyShortName(String companyShortName) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("companyShortName", companyShortName);
        editor.apply();
    }

    public static String getCompanyName() {
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getString("companyName", "");
    }

    public static void setCompanyName(String companyName) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("companyName", companyName);
        editor.apply();
    }

    public static String getAccountUserName() {
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getString("accountUserName", "");
    }

    public static void setAccountUserName(String accountUserName) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("accountUserName", accountUserName);
        editor.apply();
    }

    public static void setAccountType(String accountType) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("accountType", accountType);
        editor.apply();
    }

    public static void setChatNotify(boolean b) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putBoolean("chatNotify", b);
        // commit, unlike apply, writes to disk synchronously on the calling thread and returns a
        // success flag, which is ignored here. setBindAccount and setPerfectPersonInfo use commit
        // the same way.
        editor.commit();
    }

    public static boolean getChatNotify() {
        // Defaults to true when never set, and clearSession does not reset it.
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getBoolean("chatNotify", true);
    }

    /**
     * 存储该账号是否已绑定账号
     */
    public static void setBindAccount(boolean b) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putBoolean("bindAccount", b);
        editor.commit();
    }
    public static boolean getBindAccount() {
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getBoolean("bindAccount", false);
    }

    /**
     * 存储企业logo
     */
    public static void setCompanyLogoPath(String path) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("company_logo_path", path);
        editor.apply();
    }

    public static void setAccountPhoto(String photo) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("accountPhoto", photo);
        editor.apply();
    }

    public static String getAccountPhoto() {
        // Same lookup as the other getters, written with the class-qualified PreferenceManager
        // call instead of the static import.
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).getString("accountPhoto", "");
    }

    public static void setPersonName(String name) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("person_name", name);
        editor.apply();
    }

    public static void setPersonPhoto(String url) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("person_photo", url);
        editor.apply();
    }

    public static String getPersonId() {
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getString("person_id", "");
    }

    public static void setPersonId(String person_id) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("person_id", person_id);
        editor.apply();
    }

    public static String getAccountId() {
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getString("account_id", "");
    }

    public static void setAccountId(String account_id) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("account_id", account_id);
        editor.apply();
    }
    public static String getMySelfPushToken() {
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getString("my_self_push_token", "");
    }
    public static void setMySelfPushToken(String selfPushToken) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("my_self_push_token", selfPushToken);
        editor.apply();
    }
    public static void setPerfectPersonInfo(boolean flag){
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putBoolean("perfectPersonInfo", flag);
        editor.commit();
    }
    //收到简历 引导图
    public static void setResumeReceiveResumeGuide(boolean resumeReceiveResumeGuide){
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putBoolean("resumeReceiveResumeGuide", resumeReceiveResumeGuide);
        editor.apply();
    }
    public static boolean getResumeReceiveResumeGuide() {
        // Defaults to false, so it reads false until setResumeReceiveResumeGuide stores true.
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).getBoolean("resumeReceiveResumeGuide", false);
    }

    //简历滑动 引导图
    public static void setResumeSlideDetailGuideFlag(boolean b) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putBoolean("resumeSlideDetailGuideFlag", b);
        editor.apply();
    }
    public static boolean getResumeSlideDetailGuideFlag() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).getBoolean("resumeSlideDetailGuideFlag", false);
    }

    public static String getNeteaseImUserId() {
        // Returns "" until saveLoginInfo or another caller has stored an IM user id.
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getString("neteaseIMUserId","");
    }

    public static void setNeteaseImUserId(String neteaseImUserId) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("neteaseIMUserId",neteaseImUserId);
        editor.apply();
    }

    public static String getNeteaseImUserSig() {
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getString("neteaseIMUserSig","");
    }

    public static void setNeteaseImUserSig(String neteaseImUserSig) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("neteaseIMUserSig",neteaseImUserSig);
        editor.apply();
    }
    /**
     * 存储引导图是否已经显示
     */
    public static void setFindGuideFlag(boolean b) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putBoolean("findGuideFlag", b);
        editor.apply();
    }

    /**
     * 最后一次登录
     */
    public static void setLastLoginTimeFlag(long i){
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putLong("lastLoginTimeFlag", i);
        editor.apply();
    }
    public static long getLastLoginTimeFlag(){
        // 0 means no time was ever stored. The value is kept exactly as passed, so the caller
        // decides its unit.
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getLong("lastLoginTimeFlag", 0);
    }
    /**
     * 广告索引
     */
    public static void setAdvertisementIndex(int i) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putInt("advertisementIndex", i);
        editor.apply();
    }

    public static int getAdvertisementIndex() {
        // Returns 0 when never set. The index is stored without any range check, so callers must
        // keep it within the bounds of whatever they index.
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getInt("advertisementIndex", 0);
    }
    //im聊天界面引导图
    public static void setChatGuideFlag(boolean b) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putBoolean("chatGuideFlag", b);
        editor.apply();
    }

    /**
     * 存储推送token
     */
    public static void setPushToken(String pushToken) {
        // The analytics switch is derived from the token before the token is stored: null or ""
        // turns PushAnalytics off, and any non-empty token turns it on. The switch changes at
        // once, even though the preference write itself goes through apply.
        PushAnalytics.enabled = !TextUtils.isEmpty(pushToken);
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("push_token", pushToken);
        editor.apply();
    }

    public static void setPushOriginalToken(String token) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("push_original_token", token);
        editor.apply();
    }


    public static long getShowNotificationTime() {
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getLong("showNotificationTime", 0);
    }

    public static void setShowNotificationTime(long time) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putLong("showNotificationTime", time);
        editor.apply();
    }

    public static void setNotMemberTypeAreaHavePosition(boolean b) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putBoolean("notMemberTypeAreaHavePosition", b);
        editor.apply();
    }

    public static boolean getNotMemberTypeAreaHavePosition() {
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getBoolean("notMemberTypeAreaHavePosition", false);
    }

    public static void setNotMemberTypeAreaNoPosition(boolean b) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putBoolean("notMemberTypeAreaNoPosition", b);
        editor.apply();
    }

    public static boolean getNotMemberTypeAreaNoPosition() {
        // Unlike getNotMemberTypeAreaHavePosition, this getter returns true when the key was never
        // written.
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getBoolean("notMemberTypeAreaNoPosition", true);
    }

    public static void setNotMemberHavePosition(boolean b) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putBoolean("notMemberHavePosition", b);
        editor.apply();
    }

    public static void setNotMemberNoPosition(boolean b) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putBoolean("notMemberNoPosition", b);
        editor.apply();
    }


    public static void setFirstStart259LoginOut(boolean b) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putBoolean("firstStart259LoginOut", b);
        editor.apply();
    }

    public static boolean getFirstStart259LoginOut() {
        // Defaults to true, so on an install where no value was stored it reads true until a
        // caller writes false.
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getBoolean("firstStart259LoginOut", true);
    }

    public static void setMessageCameraAndMicShowTime(long time) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putLong("messageCameraAndMicShowTime", time);
        editor.apply();
    }
    public static long getMessageCameraAndMicShowTime() {
        // Returns -1 rather than 0 when never stored, so a stored time of 0 can still be told
        // apart from no value at all.
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getLong("messageCameraAndMicShowTime", -1);
    }

    public static void setPrivacyPolicy(boolean b) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putBoolean("privacyPolicy", b);
        editor.apply();
    }
    public static boolean getPrivacyPolicy() {
        // Defaults to false, and clearSession leaves this key alone, so a stored answer survives
        // logout.
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getBoolean("privacyPolicy", false);
    }


    public static String getLoginUserInfo(){
        // The stored string is returned as is; "" means nothing was saved, so any caller that
        // parses it has to handle that case.
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getString("loginUserInfo","");
    }

    public static void setLoginUserInfo(String v){
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("loginUserInfo",v);
        editor.apply();
    }


    public static void setAutoPhrasesFlag(boolean b) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putBoolean("autoPhrasesFlag", b);
        editor.apply();
    }
    public static boolean getAutoPhrasesFlag(){
        // Defaults to false when never set.
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getBoolean("autoPhrasesFlag", false);
    }

    public static void setSoftKeyboardHeight(int softKeyboardHeight) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putInt("softKeyboardHeight", softKeyboardHeight);
        editor.apply();
    }
    public static int getSoftKeyboardHeight(){
        // Returns 0 before any height has been stored, so a caller needs its own fallback for that
        // value.
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getInt("softKeyboardHeight", 0);
    }

    public static long getCompanyInfoFullFlagShowTime() {
        // Each show-time getter below returns 0 when its key is missing, and its setter stores the
        // caller's long unchanged. A stored 0 therefore reads back the same as a missing key.
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getLong("companyInfoFullFlagShowTime", 0);
    }

    public static void setCompanyInfoFullFlagShowTime(long time) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putLong("companyInfoFullFlagShowTime", time);
        editor.apply();
    }

    public static long getCompanyAuditShowTime() {
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getLong("companyAuditShowTime", 0);
    }

    public static void setCompanyAuditShowTime(long time) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putLong("companyAuditShowTime", time);
        editor.apply();
    }

    public static long getNotMemberTypeAreaNoPositionShowTime() {
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getLong("notMemberTypeAreaNoPositionShowTime", 0);
    }

    public static void setNotMemberTypeAreaNoPositionShowTime(long time) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putLong("notMemberTypeAreaNoPositionShowTime", time);
        editor.apply();
    }

    public static long getNotMemberTypeAreaHavePositionShowTime() {
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getLong("notMemberTypeAreaHavePositionShowTime", 0);
    }

    public static void setNotMemberTypeAreaHavePositionShowTime(long time) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putLong("notMemberTypeAreaHavePositionShowTime", time);
        editor.apply();
    }

    public static long getNeedEnterpriseMemberShowPositionTime() {
        return getDefaultSharedPreferences(AppContextHolder.getContext()).getLong("needEnterpriseMemberShowPositionTime", 0);
    }

    public static void setNeedEnterpriseMemberShowPositionTime(long time) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putLong("needEnterpriseMemberShowPositionTime", time);
        editor.apply();
    }
}
