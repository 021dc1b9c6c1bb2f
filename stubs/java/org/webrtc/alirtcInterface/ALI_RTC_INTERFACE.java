// Stand-in for the AliRTC SDK ALI_RTC_INTERFACE: holder of the client-role and statistics types the engine callbacks carry.
package org.webrtc.alirtcInterface;

public class ALI_RTC_INTERFACE {

    public enum AliRTCSDK_Client_Role {
    }

    public static class AliRtcStats {
    }
}
