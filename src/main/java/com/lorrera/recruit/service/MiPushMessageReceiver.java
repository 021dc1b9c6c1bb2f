/*
 * Handles Xiaomi push command results, branching on the command name. A successful "register"
 * uploads the first command argument as the token. A successful "set-alias" copies the app's own
 * push token into the stored push token. "unset-alias" and "unregister" only log their result, and
 * unknown commands are ignored.
 */
package com.lorrera.recruit.service;

import android.content.Context;
import android.util.Log;

import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.PushAnalytics;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import java.util.List;

public class MiPushMessageReceiver extends com.netease.nimlib.sdk.mixpush.MiPushMessageReceiver {

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        if ("register".equals(command)) {
            // Brand is set for every register result, including failed ones.
            PushAnalytics.brand = "xiaomi";
            String token = null;
            // A result code of 0 means success. If the argument list is null or empty, token stays
            // null and null is uploaded.
            if (message.getResultCode() == 0) {
                List<String> tokens = message.getCommandArguments();
                if (tokens != null && tokens.size() > 0) {
                    token = tokens.get(0);
                }
                PushAnalytics.uploadNotificationToken(token);
            }
            Log.v(PushAnalytics.TAG, "小米推送注册是否成功" + (message.getResultCode() == 0));
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                // Stores the value from AppPrefs.getMySelfPushToken, not the alias carried in the
                // message.
                AppPrefs.setPushToken(AppPrefs.getMySelfPushToken());
            }
            Log.v(PushAnalytics.TAG, "小米推送注册别名否成功" + (message.getResultCode() == 0) + "--" + AppPrefs.getMySelfPushToken());
        } else if ("unset-alias".equals(command)) {
            Log.v(PushAnalytics.TAG, "小米推送取消别名否成功" + (message.getResultCode() == 0));
        } else if ("unregister".equals(command)) {
            Log.v(PushAnalytics.TAG, "小米推送取消注册是否成功" + (message.getResultCode() == 0));
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Delegates entirely to the NIM base class.
        super.onReceiveRegisterResult(context, message);

    }

}
