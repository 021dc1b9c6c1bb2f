/*
 * Writes non-empty text to the verbose Android log under a fixed tag and also queues it on
 * LogQueue.logQueue.
 */
package com.lorrera.recruit.utils;

import android.text.TextUtils;
import android.util.Log;

import com.lorrera.recruit.service.LogQueue;

/**
 * 输出log方法
 */
public class Logger {

    /**
     * 输出普通log
     */
    public static void logV(String info) {
        if (!TextUtils.isEmpty(info)) {
            Log.v("APPEXPECTION:", info);
            LogQueue.logQueue.offer(info);
        }
    }
}
