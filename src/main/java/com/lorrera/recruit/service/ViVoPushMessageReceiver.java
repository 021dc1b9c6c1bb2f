/*
 * Receives vivo push registration IDs, sets "vivo" as the shared brand, uploads the ID and logs
 * it. Every broadcast is logged after base handling, and notification clicks are ignored.
 */
package com.lorrera.recruit.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorrera.recruit.utils.PushAnalytics;
import com.netease.nimlib.sdk.mixpush.VivoPushMessageReceiver;
import com.vivo.push.model.UPSNotificationMessage;

public class ViVoPushMessageReceiver extends VivoPushMessageReceiver {
    @Override
    public void onReceiveRegId(Context context, String regId) {
        PushAnalytics.brand = "vivo";
        PushAnalytics.uploadNotificationToken(regId);
        Log.v(PushAnalytics.TAG, "ViVo Token " + regId);
    }

    /**
     * Empty override, so a notification click triggers nothing here.
     */
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class handles the intent first, and the log line follows.
        super.onReceive(context, intent);
        Log.v(PushAnalytics.TAG, "ViVo Token onReceive" + intent.toString());
    }

}
