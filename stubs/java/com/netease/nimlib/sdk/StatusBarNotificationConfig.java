// Stand-in for the NetEase NIM SDK: the status-bar notification settings (the screen a tap opens, the icon).
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {
    public Class<? extends Activity> notificationEntrance;
    public int notificationSmallIconId;
}
