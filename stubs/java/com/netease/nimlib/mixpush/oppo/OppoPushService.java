// Stand-in for the NetEase NIM SDK: base of the app's OPPO push service; no vendor push here, so it handles nothing.
package com.netease.nimlib.mixpush.oppo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.mcssdk.mode.CommandMessage;

public class OppoPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, CommandMessage message) {
    }
}
