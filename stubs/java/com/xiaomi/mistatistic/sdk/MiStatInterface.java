// Stand-in for Xiaomi MiStat MiStatInterface: analytics are not sent anywhere here, so every call does nothing.
package com.xiaomi.mistatistic.sdk;

import android.content.Context;

public class MiStatInterface {

    private MiStatInterface() {
    }

    public static void initialize(Context context, String appId, String appKey, String channel) {
    }

    public static void setUploadPolicy(int policy, long value) {
    }

    public static void enableLog() {
    }

    public static void enableExceptionCatcher(boolean enable) {
    }

    public static void recordCountEvent(String category, String key) {
    }

    public static void recordPageStart(Context context, String pageName) {
    }

    public static void recordPageEnd() {
    }
}
