/*
 * Holds app-wide flags, counters and caches as public static fields, builds the query-string
 * prefixes for the server endpoints, and fixes the storage paths for logs, voice, images, crash
 * logs and cached lists. The URL getters read debugMode and the stored token on every call, so
 * they follow later changes. The path constants are computed once, when the class is first loaded,
 * from the app context, external root and version name.
 */
package com.lorrera.recruit.utils;

import android.util.SparseArray;
import android.view.View;

import com.lorrera.recruit.R;
import com.lorrera.recruit.app.AppContextHolder;

import java.io.File;
import java.util.HashMap;

/**
 * 应用使用的所有相关路径集合
 */
public class AppPaths {
    /**
     * Shared state that any class may read or overwrite; nothing in this class resets these
     * fields, so they keep their values for the life of the process.
     */
    public static String listType = "2";
    public static boolean debugLog = false;
    public static boolean showTips = false;

    public static int totalCount = 0;
    public static int unreadCount = 0;
    public static int pendingCount = 0;

    public static boolean networkAvailable = false;
    public static boolean debugMode = false;
    public static boolean loginRequired = false;
    public static boolean uploadPending = false;

    public static SparseArray<View> viewCache = new SparseArray<>();
    public static HashMap<String, String> paramCache = new HashMap<>();

    public static int lastPosition = -1;

    /**
     * Picks the beta or live base by debugMode, then adds version, platform, a fixed debugmode=1,
     * the token and the push brand. The result ends in "&apiname=", so the caller appends the API
     * name directly; version 1.2 gives "...?ver=v1.2&mobilesys=android&debugmode=1&token=...".
     */
    public static String getApiUrl() {
        String url = debugMode ? "http://appcom.beta.example?" : "http://appcom.example?";
        url += "ver=v" + AppUtils.getVersionName();
        url += "&mobilesys=android";
        url += "&debugmode=1";
        url += "&token=" + AppPrefs.getAccountToken();
        url += "&phone_brand=" + PushAnalytics.brand;
        url += "&apiname=";
        return url;
    }

    public static String getMobileUrl() {
        String url = debugMode ? "http://m.beta.example/appcom/?" : "http://m.example/appcom/?";
        url += "ver=v" + AppUtils.getVersionName();
        url += "&mobilesys=android";
        url += "&token=" + AppPrefs.getAccountToken();
        url += "&apiname=";
        return url;
    }

    public static String getH5Url() {
        String url = debugMode ? "http://appcom.beta.example/h5/?" : "http://appcom.example/h5/?";
        url += "ver=v" + AppUtils.getVersionName();
        url += "&mobilesys=android";
        url += "&token=" + AppPrefs.getAccountToken();
        url += "&apiname=";
        return url;
    }

    /**
     * Like getApiUrl it always carries debugmode=1, but it ends in "&type=", so the caller appends
     * an upload type instead of an API name.
     */
    public static String getUploadUrl() {
        String url = debugMode ? "http://m.beta.example/activity/UploadImages?" : "http://m.example/activity/UploadImages?";
        url += "ver=v" + AppUtils.getVersionName();
        url += "&mobilesys=android";
        url += "&debugmode=1";
        url += "&token=" + AppPrefs.getAccountToken();
        url += "&type=";
        return url;
    }

    /**
     * Evaluated during class initialization, so the app context must already be obtainable the
     * first time any member of AppPaths is used.
     */
    public static final String appDir = AppContextHolder.getContext().getFilesDir() + "/AppFiles";

    public static final String userDir = AppUtils.getExternalRoot() + "/com.lorrera.qiye/";

    public static final String imageDir = appDir + "/image/";

    public static final String logFile = userDir + "/log.log";

    public static final String welcomeAdvCacheFile = appDir + "/welcomeAdvCache.txt";

    public static final String resumeDir = userDir + "resumeFile/";

    public static final String tempDataDir = userDir + "/tempData/";

    public static final String crashLogDir = userDir + "/crashLog/";

    public static final String logDir = userDir + "/log/";

    public static final String externalAppDir = AppContextHolder.getContext().getExternalCacheDir() + "/AppFiles/";

    public static final String externalCacheDir = AppContextHolder.getContext().getExternalCacheDir() + "/AppCacheFiles/";

    public static final String voiceDir = userDir + "/voice/";

    public static final String apkFile = userDir
            + File.separator
            + AppContextHolder.getContext().getResources()
            .getString(R.string.app_name)
            + AppUtils.getVersionName() + ".apk";

    // 找人才搜索条件记录文件
    public static final String searchConditionFile = externalAppDir + "/findSearchResumeCondition.txt";

    // 找职位搜索条件记录文件
    public static final String searchAddressFile = externalAppDir
            + "/searchHopeWorkAddress.txt";

    /**
     * The argument is compared only with "2" and "3": "2" gives a file named by the account id,
     * "3" a file named by the person id, and any other value, including null, returns an empty
     * string.
     */
    public static String getMessageFilePath(String url) {
        String path = "";
        if ("2".equals(url)) {// 企业消息列表
            path = externalAppDir + "/" + AppPrefs.getAccountId() + "company_message.txt";
        } else if ("3".equals(url)) {// 个人消息列表
            path = externalAppDir + "/" + AppPrefs.getPersonId() + "learn_message.txt";
        }
        return path;
    }

    /**
     * 崩溃日志文件路径
     */
    public static final String crashLogFile = crashLogDir + "/RecruitCrash.log";

}
