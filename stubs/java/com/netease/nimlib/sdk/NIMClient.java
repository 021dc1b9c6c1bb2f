// Stand-in for the NetEase NIM SDK: entry point handing out the in-process IM services (see com.netease.nimlib.LocalNim).
package com.netease.nimlib.sdk;

import com.netease.nimlib.LocalNim;

public class NIMClient {

    private NIMClient() {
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
