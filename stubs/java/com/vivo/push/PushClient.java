// Stand-in for the vivo push SDK PushClient: there is no vivo push service on this device, so push is not supported.
package com.vivo.push;

import android.content.Context;

public class PushClient {

    private static PushClient instance;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public boolean isSupport() {
        return false;
    }
}
