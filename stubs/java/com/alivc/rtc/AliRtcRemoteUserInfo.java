// Stand-in for the AliRTC SDK AliRtcRemoteUserInfo: a remote user in the channel with the canvases their streams show in.
package com.alivc.rtc;

public class AliRtcRemoteUserInfo {
    private final String userId;
    private final String displayName;
    private final AliRtcEngine.AliVideoCanvas cameraCanvas;
    private final AliRtcEngine.AliVideoCanvas screenCanvas;

    AliRtcRemoteUserInfo(String userId, String displayName,
                         AliRtcEngine.AliVideoCanvas cameraCanvas, AliRtcEngine.AliVideoCanvas screenCanvas) {
        this.userId = userId;
        this.displayName = displayName;
        this.cameraCanvas = cameraCanvas;
        this.screenCanvas = screenCanvas;
    }

    public String getUserID() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public AliRtcEngine.AliVideoCanvas getCameraCanvas() {
        return cameraCanvas;
    }

    public AliRtcEngine.AliVideoCanvas getScreenCanvas() {
        return screenCanvas;
    }
}
