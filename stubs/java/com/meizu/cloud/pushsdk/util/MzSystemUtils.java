// Stand-in for the Meizu push SDK MzSystemUtils: tells the device's maker from its build properties.
package com.meizu.cloud.pushsdk.util;

import android.content.Context;
import android.os.Build;

public class MzSystemUtils {

    private MzSystemUtils() {
    }

    public static boolean isBrandMeizu(Context context) {
        return isMaker("meizu");
    }

    public static boolean isHuaWei() {
        return isMaker("huawei");
    }

    public static boolean isXiaoMi() {
        return isMaker("xiaomi");
    }

    private static boolean isMaker(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }
}
