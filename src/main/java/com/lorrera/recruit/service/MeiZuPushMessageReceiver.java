/*
 * Handles Meizu push callbacks through NIM's Meizu receiver base class. Only two callbacks change
 * state. onRegisterStatus sets the shared brand to "meizu" and uploads the push ID, and
 * onSubAliasStatus saves a non-empty alias as the stored push token. The other callbacks only log,
 * and onSubTagsStatus does nothing. None of the overrides call the base class.
 */
package com.lorrera.recruit.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.PushAnalytics;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.netease.nimlib.sdk.mixpush.MeiZuPushReceiver;

public class MeiZuPushMessageReceiver extends MeiZuPushReceiver {

    /**
     * Log tag used by the callbacks that do not log under PushAnalytics.TAG.
     */
    private String tag = "MeiZuPushMessageReceiver";

    /**
     * 推送状态回调
     *
     * @param pushSwitchStatus 推送状态
     */
    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        // pushSwitchStatus must not be null, because toString and both switch getters are called
        // on it directly.
        Log.v(tag, "onPushStatus--" + "PushSwitchStatus=" + pushSwitchStatus.toString() + "---isSwitchNotificationMessage="
                + pushSwitchStatus.isSwitchNotificationMessage() + "----isSwitchThroughMessage=" + pushSwitchStatus.isSwitchThroughMessage());
    }

    /**
     * 注册状态回调，上报当前注册id
     *
     * @param registerStatus 注册状态，包含当前注册id
     */
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        PushAnalytics.brand = "meizu";
        // The push ID goes out with no emptiness check, unlike the alias path below.
        PushAnalytics.uploadNotificationToken(registerStatus.getPushId());
        Log.v(PushAnalytics.TAG, "初始化注册魅族推送回调成功" + registerStatus.getPushId());
    }

    /**
     * 反注册状态回调
     *
     * @param unRegisterStatus 注销状态
     */
    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        Log.v(PushAnalytics.TAG, "魅族推送注册取消" + unRegisterStatus.isUnRegisterSuccess());
    }

    /**
     * 标签状态回调，不做处理
     */
    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

    }

    /**
     * 应用的别名回调处理，别名不为空时保存
     *
     * @param subAliasStatus 别名状态
     */
    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        Log.v(PushAnalytics.TAG, "魅族推送注册设置别名回调" + subAliasStatus.getAlias());
        // TextUtils.isEmpty treats both null and "" as empty, so a blank alias leaves the
        // previously saved token in place.
        if (!TextUtils.isEmpty(subAliasStatus.getAlias())) {
            AppPrefs.setPushToken(subAliasStatus.getAlias());
        }
    }

    /**
     * 成功注册后回调
     *
     * @param pushId  注册后得到的pushId
     */
    @Override
    public void onRegister(Context context, String pushId) {
        Log.v(tag, "onRegister--" + "pushId=" + pushId);
    }

    /**
     * 解除了注册的回调
     */
    @Override
    public void onUnRegister(Context context, boolean success) {
        // The value logged here is the boolean success flag.
        Log.v(tag, "onUnRegister--" + "pushId=" + success);
    }

}
