// Stand-in for Xiaomi MiStat HttpEventFilter: decides which recorded HTTP events are kept.
package com.xiaomi.mistatistic.sdk.controller;

import com.xiaomi.mistatistic.sdk.data.HttpEvent;

public interface HttpEventFilter {
    HttpEvent onEvent(HttpEvent event);
}
