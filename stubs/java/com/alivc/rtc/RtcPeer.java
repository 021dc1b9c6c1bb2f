// Stand-in for the AliRTC SDK: the other side of a call (the remote user entering or leaving the channel), for tests and runs to act through.
package com.alivc.rtc;

/**
 * What the remote participant does to the channel the app has joined, as plain static calls. The
 * engine's notify listener hears of it as the real SDK's remote online/offline notices.
 */
public final class RtcPeer {

    private RtcPeer() {
    }

    /** The remote user uid enters the joined channel; false when no channel is joined. */
    public static boolean join(String uid) {
        AliRtcEngine engine = AliRtcEngine.current();
        return engine != null && engine.remoteUser(uid, true);
    }

    /** The remote user uid leaves the joined channel; false when no channel is joined. */
    public static boolean leave(String uid) {
        AliRtcEngine engine = AliRtcEngine.current();
        return engine != null && engine.remoteUser(uid, false);
    }
}
