// Stand-in for the NetEase NIM SDK: the options given to NIMClient.init (only the status-bar settings here).
package com.netease.nimlib.sdk;

public class SDKOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
