// Stand-in for Xiaomi MiStat HttpEvent: one recorded HTTP request.
package com.xiaomi.mistatistic.sdk.data;

public class HttpEvent {
}
