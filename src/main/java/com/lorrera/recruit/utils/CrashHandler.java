/*
 * Installs itself as the process-wide handler for uncaught exceptions and keeps the previous
 * handler. On a crash it shows a toast from a new looper thread and gathers account, app version
 * and device details into a map. It then rewrites the crash log file with that data and every
 * stack trace in the cause chain, waits three seconds and kills the process. init must have run
 * before a crash for any of this to happen.
 */
package com.lorrera.recruit.utils;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 捕捉异常信息
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;

    private static CrashHandler instance = new CrashHandler();

    private Context context;

    private Map<String, String> deviceInfo = new HashMap<>();

    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * The current default handler is saved before it is replaced, so it can still be delegated to.
     */
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, and only then does the saved
        // handler get the crash; a null throwable with no saved handler also reaches the kill
        // branch.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The pause lets the toast thread show its message before the process is killed.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // Toast needs a Looper on the calling thread, so this worker prepares one and loops to
        // keep the message shown.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(
                        context,
                        "很抱歉,程序出现异常,即将退出."
                        , Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        // 收集设备参数信息
        collectDeviceInfo(context);
        // 保存日志文件
        saveCrashLog(ex);
        return true;
    }

    /**
     * Failures while reading preferences or build data are swallowed, and any entries already
     * stored stay in the map.
     */
    public void collectDeviceInfo(Context context) {

        try {
            // 记录账号信息
            deviceInfo.put("账号名称", AppPrefs.getLoginUserName());
            deviceInfo.put("用户名", AppPrefs.getLoginUserName() + "");
            // 记录软件版本信息
            deviceInfo.put("App版本名称", AppUtils.getVersionName());
            deviceInfo.put("App版本号", AppUtils.getVersionCode() + "");
            String brand = Build.MANUFACTURER;
            String model = Build.MODEL;
            String sdkVersion = Build.VERSION.RELEASE;
            // 设备型号
            deviceInfo.put("手机型号", brand + " " + model);
            // 手机系统版本
            deviceInfo.put("手机系统版本号", sdkVersion);

        } catch (Exception e) {
            e.getLocalizedMessage();
        }


    }

    private void saveCrashLog(Throwable ex) {
        StringBuffer info = new StringBuffer();
        info.append("----------------当前crash日志所属App：示例招聘全职App\n---------------");
        // The log file's earlier contents are appended after the header, so each crash rewrites
        // the file with all previous entries plus the new one.
        info.append(FileUtils.readFile(AppPaths.crashLogFile));
        for (Map.Entry<String, String> entry : deviceInfo
                .entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            info.append(key + " :" + value + "\n");
        }
        info.append("=========================\n");
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Each nested cause's trace is printed too, following getCause until it returns null.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        info.append(dateFormat.format(new Date()) + result + "=========================");

        try {
            FileUtils.writeFile(AppPaths.crashLogFile, info.toString());
        } catch (Exception e) {
            // 如果文件保存错误也不用管
        }
    }

}
