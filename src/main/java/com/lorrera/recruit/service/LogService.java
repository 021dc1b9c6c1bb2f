package com.lorrera.recruit.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.FileUtils;

/**
 * 日志写入服务
 */
public class LogService extends Service {

    private Thread logThread;

    @Override
    public void onCreate() {
        logThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Loops until the service is destroyed, and take blocks until a line arrives.
                while (true) {
                    try {
                        String log = LogQueue.logQueue.take();
                        // Each entry rewrites the whole file as the old text, a newline and the
                        // new line. The cost of each write grows with the file size.
                        String oldLog = FileUtils.readFile(AppPaths.logFile);
                        if (!TextUtils.isEmpty(oldLog)) {
                            FileUtils.writeFile(AppPaths.logFile, oldLog + "\n" + log);
                        } else {
                            FileUtils.writeFile(AppPaths.logFile, log);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt means the service is gone, so the thread ends.
                        return;
                    } catch (Exception e) {
                        // Any other failure drops that entry and the loop carries on.
                        e.getLocalizedMessage();
                    }
                }
            }
        };
        logThread.start();
    }

    @Override
    public void onDestroy() {
        if (logThread != null) {
            logThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
