// Stand-in for Xiaomi MiStat URLStatsRecorder: HTTP statistics are not recorded here, so these calls do nothing.
package com.xiaomi.mistatistic.sdk;

import com.xiaomi.mistatistic.sdk.controller.HttpEventFilter;

public class URLStatsRecorder {

    private URLStatsRecorder() {
    }

    public static void enableAutoRecord() {
    }

    public static void setEventFilter(HttpEventFilter filter) {
    }
}
