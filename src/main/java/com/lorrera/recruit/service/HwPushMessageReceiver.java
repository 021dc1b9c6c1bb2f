/*
 * Receives Huawei push tokens through the NIM Huawei receiver. After the base class has handled
 * each token, it records "huawei" as the shared push brand, uploads the token and logs it.
 */
package com.lorrera.recruit.service;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lorrera.recruit.utils.PushAnalytics;
import com.netease.nimlib.sdk.mixpush.HWPushMessageReceiver;

public class HwPushMessageReceiver extends HWPushMessageReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        // Brand is a shared static field and is set just before the upload call.
        PushAnalytics.brand = "huawei";
        PushAnalytics.uploadNotificationToken(token);
        Log.v(PushAnalytics.TAG, "华为推送onToken " + token);
    }

}
