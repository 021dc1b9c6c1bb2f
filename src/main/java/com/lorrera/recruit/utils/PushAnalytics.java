/*
 * Static helpers for push and analytics start-up: checking that code runs in the app's main
 * process, starting the statistics SDK, tagging the device with a vendor string from the push
 * SDKs' own checks, and sending a push token to the server. brand is shared state set by
 * detectBrand and used as a log prefix in uploadNotificationToken.
 */
package com.lorrera.recruit.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorrera.recruit.view.MainActivity;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.vivo.push.PushClient;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.xiaomi.mistatistic.sdk.URLStatsRecorder;
import com.xiaomi.mistatistic.sdk.controller.HttpEventFilter;
import com.xiaomi.mistatistic.sdk.data.HttpEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description: 统计分析工具类
 */
public class PushAnalytics {

    public static boolean initialized;
    public static boolean enabled;
    /**
     * Empty until detectBrand finds a match, and reset to empty when no check matches or a check
     * throws.
     */
    public static String brand = "";          //手机品牌
    public static final String TAG = "com.lorrera.recruit.utils.ag";

    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String mainProcess = context.getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                // The main process is the one whose process name equals the package name; matching
                // on pid as well picks out the calling process among the app's others.
                if (info.pid == myPid && mainProcess.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void initMiStat(Context context) {
        try {
            MiStatInterface.initialize(context, "YOUR_MISTAT_APP_ID", "YOUR_MISTAT_APP_KEY", "default channel");
            // Upload policy, logging and exception catching are set right after initialize; any
            // exception from the SDK is swallowed so start-up continues.
            MiStatInterface.setUploadPolicy(0, 0L);
            MiStatInterface.enableLog();
            MiStatInterface.enableExceptionCatcher(true);
            URLStatsRecorder.enableAutoRecord();
            // The filter returns each HTTP event unchanged, so every recorded request is kept.
            URLStatsRecorder.setEventFilter(new HttpEventFilter() {
                @Override
                public HttpEvent onEvent(HttpEvent e) {
                    return e;
                }
            });
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
    }

    /**
     * 判断手机的品牌
     */
    public static void detectBrand(Context context) {
        try {
            // Checks run in a fixed order and the first match wins, so a device passing several
            // checks is tagged by the earliest one.
            if (MzSystemUtils.isBrandMeizu(context)) {
                brand = "meizu";
            } else if (com.coloros.mcssdk.PushManager.isSupportPush(context)) {
                brand = "oppo";
            } else if (MzSystemUtils.isHuaWei()) {
                brand = "huawei";
            } else if (PushClient.getInstance(context).isSupport()) {
                brand = "vivo";
            } else if (MzSystemUtils.isXiaoMi()) {
                brand = "xiaomi";
            } else {
                brand = "";
            }
        } catch (Exception ex) {
            brand = "";
            ex.getLocalizedMessage();
        }
    }

    /**
     * 上传token到服务器
     */
    public static void uploadNotificationToken(final String token) {
        // Null or empty tokens are ignored without sending a request.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("notification_token", token);
        // The request uses MainActivity.instance as its context, so that static field has to be
        // set by the time this runs.
        VolleyApi.request(MainActivity.instance, "set_notification_token", params, new VolleyApi.ResponseListener() {

            @Override
            public void response(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // The token is saved locally only after the server answers with success true,
                    // so a failed upload leaves the stored token unchanged.
                    if (json.optBoolean("success")) {
                        AppPrefs.setPushToken(token);
                        Log.v(TAG, brand + "推送Token上传服务器成功");
                    } else {
                        Log.v(TAG, brand + "推送Token上传服务器失败" + json.optString("msg"));
                    }
                } catch (Exception ex) {
                    // Unparseable responses are logged and otherwise ignored.
                    Log.v(TAG, brand + "推送Token上传服务器失败异常 " + ex.getLocalizedMessage());
                    ex.getLocalizedMessage();
                }
            }
        });
    }
}
