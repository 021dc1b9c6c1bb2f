// Stand-in for the OPPO push SDK (ColorOS mcssdk) PushManager: there is no OPPO push service on this device, so push is not supported.
package com.coloros.mcssdk;

import android.content.Context;

public class PushManager {

    private PushManager() {
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }
}
