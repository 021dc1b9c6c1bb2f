/*
 * Sets up the app process at launch, filling the global context holder before anything else so
 * later code that reads AppContextHolder finds it set. The NetEase IM client is initialised in
 * every process, with notification taps opening WelcomeActivity. Every process other than the main
 * one returns right after that. The main process goes on to install the crash handler, create
 * directories, start LogService and set up push statistics, the WeChat and QQ SDK handles, the
 * received-message observer and emojis. It also counts started activities so that NimManager knows
 * when the whole app has gone to the background.
 */
package com.lorrera.recruit;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.lorrera.recruit.app.AppContextHolder;
import com.lorrera.recruit.service.LogService;
import com.lorrera.recruit.service.ReceivedMessageObserver;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.CrashHandler;
import com.lorrera.recruit.utils.FileUtils;
import com.lorrera.recruit.utils.NimManager;
import com.lorrera.recruit.utils.PushAnalytics;
import com.lorrera.recruit.view.WelcomeActivity;
import com.lorrera.recruit.widget.EmojiManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * 应用入口: 初始化全局Context、崩溃日志、统计、IM、定位及分享/支付SDK
 */
public class RecruitApplication extends Application {
    /**
     * Read by the WeChat SDK setup below, both when creating the API object and when registering
     * the app.
     */
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * Static handles shared app-wide. They are assigned only in the main process, so in any other
     * process they stay null.
     */
    public static IWXAPI wxApi;
    public static Tencent tencent;

    /**
     * 处于前台(已启动未停止)的页面数, 为0时IM消息按后台处理
     */
    private int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.init(this);
        // 云信在每个进程初始化; 通知栏提醒点开欢迎页, 它解析云信的通知参数
        SDKOptions options = new SDKOptions();
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        options.statusBarNotificationConfig.notificationEntrance = WelcomeActivity.class;
        options.statusBarNotificationConfig.notificationSmallIconId = R.mipmap.ic_launcher;
        NIMClient.init(this, null, options);
        // The IM SDK must be initialised before this check, because the check skips every later
        // step in secondary processes.
        if (!PushAnalytics.isMainProcess(this)) {
            return;
        }
        CrashHandler.getInstance().init(this);
        FileUtils.ensureDirectories();
        startService(new Intent(this, LogService.class));
        PushAnalytics.detectBrand(this);
        PushAnalytics.initMiStat(this);

        // The third argument asks the WeChat SDK to check the signature of the app it talks to.
        // registerApp must follow so the app id is known to WeChat.
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
        tencent = Tencent.createInstance(QQ_APP_ID, this);

        // Called only so the singleton exists from launch; the returned instance is not kept.
        ReceivedMessageObserver.getInstance();
        // Applies the user's saved chat-notification setting to the IM SDK at each launch.
        NIMClient.toggleNotification(AppPrefs.getChatNotify());
        EmojiManager.getInstance().loadEmojis();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // When one screen opens another, Android starts the new screen before it stops the
                // old one, so switching screens never lets the count reach 0. For example, A
                // started gives 1, B started gives 2, A stopped gives 1, and the app stays in the
                // foreground.
                startedActivities++;
                NimManager.getInstance().inBackground = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                // Using <= 0 rather than == 0 still marks the app as in the background if the
                // count ever goes below zero.
                NimManager.getInstance().inBackground = startedActivities <= 0;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
