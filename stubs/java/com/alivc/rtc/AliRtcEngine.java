// Stand-in for the AliRTC SDK AliRtcEngine: there is no media server here, so joining succeeds into a channel that only the remote user played through RtcPeer enters; no camera, audio or video runs.
package com.alivc.rtc;

import android.content.Context;
import android.view.SurfaceView;

public class AliRtcEngine {

    public enum AliRtcVideoTrack {
        AliRtcVideoTrackNo, AliRtcVideoTrackCamera, AliRtcVideoTrackScreen, AliRtcVideoTrackBoth
    }

    public enum AliRtcAudioTrack {
        AliRtcAudioTrackNo
    }

    public enum AliRtcNetworkQuality {
    }

    public enum AliRtcRenderMode {
        AliRtcRenderModeAuto, AliRtcRenderModeFill
    }

    public enum AliRtcRenderMirrorMode {
        AliRtcRenderMirrorModeAllEnabled, AliRtcRenderMirrorModeAllDisable
    }

    public static class AliVideoCanvas {
        public SurfaceView view;
        public AliRtcRenderMode renderMode;
        public AliRtcRenderMirrorMode mirrorMode;
    }

    private static AliRtcEngine instance;

    private AliRtcEngineEventListener eventListener;
    private AliRtcEngineNotify engineNotify;
    private AliRtcAuthInfo joinedChannel;

    private AliRtcEngine() {
    }

    public static synchronized AliRtcEngine getInstance(Context context) {
        if (instance == null) {
            instance = new AliRtcEngine();
        }
        return instance;
    }

    public static void setH5CompatibleMode(int mode) {
    }

    public void setRtcEngineEventListener(AliRtcEngineEventListener listener) {
        this.eventListener = listener;
    }

    public void setRtcEngineNotify(AliRtcEngineNotify notify) {
        this.engineNotify = notify;
    }

    public void enableSpeakerphone(boolean enable) {
    }

    public void stopAudioCapture() {
    }

    public void stopAudioPlayer() {
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void setLocalViewConfig(AliVideoCanvas canvas, AliRtcVideoTrack track) {
    }

    public void setRemoteViewConfig(AliVideoCanvas canvas, String uid, AliRtcVideoTrack track) {
    }

    /** The remote user's stream info: no media streams run here, so null. */
    public AliRtcRemoteUserInfo getUserInfo(String uid) {
        return null;
    }

    /** Media statistics of a remote user's stream: none without a media server. */
    public String getMediaInfoWithUserId(String uid, AliRtcVideoTrack track, String[] keys) {
        return "";
    }

    public void setAutoPublish(boolean autoPublish, boolean autoSubscribe) {
    }

    public void joinChannel(AliRtcAuthInfo authInfo, String displayName) {
        joinedChannel = authInfo;
        if (eventListener != null) {
            eventListener.onJoinChannelResult(0);
        }
    }

    public void leaveChannel() {
        boolean wasJoined = joinedChannel != null;
        joinedChannel = null;
        if (wasJoined && eventListener != null) {
            eventListener.onLeaveChannelResult(0);
        }
    }

    static synchronized AliRtcEngine current() {
        return instance;
    }

    /** A remote user enters (online) or leaves the joined channel; called through RtcPeer. Returns whether a channel was joined. */
    boolean remoteUser(String uid, boolean online) {
        AliRtcEngineNotify notify = engineNotify;
        if (joinedChannel == null || notify == null) {
            return false;
        }
        if (online) {
            notify.onRemoteUserOnLineNotify(uid);
        } else {
            notify.onRemoteUserOffLineNotify(uid);
        }
        return true;
    }

    public void destroy() {
        leaveChannel();
        eventListener = null;
        engineNotify = null;
        synchronized (AliRtcEngine.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
