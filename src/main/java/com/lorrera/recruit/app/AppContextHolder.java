package com.lorrera.recruit.app;

import android.content.Context;

/**
 * 全局Application Context持有者
 */
public class AppContextHolder {
    private static Context context;

    /**
     * Called once from Application.onCreate, before AppPaths or AppPrefs are first touched.
     * Only the application context is kept, so no Activity is leaked.
     */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    public static Context getContext() {
        return context;
    }
}
