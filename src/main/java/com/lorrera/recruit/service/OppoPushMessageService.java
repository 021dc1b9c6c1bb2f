/*
 * Extends NIM's OPPO push service, letting the base class process each command first and then
 * acting on two command codes. On a registration with response code 0 it uploads the message
 * content as the token. On unregistration it clears the PushAnalytics enabled and initialized
 * flags and blanks both stored tokens. All other codes are ignored.
 */
package com.lorrera.recruit.service;

import android.content.Context;
import android.util.Log;

import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.PushAnalytics;
import com.netease.nimlib.mixpush.oppo.OppoPushService;

public class OppoPushMessageService extends OppoPushService {
    @Override
    public void processMessage(Context context, com.coloros.mcssdk.mode.CommandMessage message) {
        super.processMessage(context, message);
        int code = message.getResponseCode();
        switch (message.getCommand()) {
            case 12289: // 注册
                String token = message.getContent();
                if (code == 0) {
                    PushAnalytics.uploadNotificationToken(token);
                }
                // The token is logged whether or not the upload ran.
                Log.v(PushAnalytics.TAG,  "Oppo推送注册推送是否成功: " + (code == 0) + " code=" + code + " token=" + token);
                break;
            case 12290: // 取消注册
                // Runs for any response code, so a failed unregistration still clears local push
                // state.
                PushAnalytics.enabled = false;
                PushAnalytics.initialized = false;
                AppPrefs.setPushToken("");
                AppPrefs.setPushOriginalToken("");
                Log.v(PushAnalytics.TAG, "Oppo推送取消注册推送是否成功" + (code == 0) + " code=" + code);
                break;
            default:
                break;
        }
    }
}
