// Stand-in for the NetEase NIM SDK: entry point handing out the in-process IM services (see com.netease.nimlib.LocalNim).
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.LocalNim;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {

    private NIMClient() {
    }

    /** Keeps the context and the status-bar settings; the stand-in logs in only through AuthService. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        LocalNim.get().init(context, options == null ? null : options.statusBarNotificationConfig);
    }

    /** Turns the status-bar notification of incoming messages on or off (on until called). */
    public static void toggleNotification(boolean on) {
        LocalNim.get().toggleNotification(on);
    }

    /**
     * Returns the service for one of the SDK's service interfaces: AuthService, MsgService,
     * MsgServiceObserve, FriendService or UserService. All are answered by one in-process store.
     */
    public static <T> T getService(Class<T> service) {
        LocalNim nim = LocalNim.get();
        if (!service.isInstance(nim)) {
            throw new IllegalArgumentException("no such service: " + service.getName());
        }
        return service.cast(nim);
    }
}
