// Stand-in for the AliRTC SDK AliRtcEngineNotify: notices about remote users and streams in the channel.
package com.alivc.rtc;

import org.webrtc.alirtcInterface.ALI_RTC_INTERFACE;
import org.webrtc.alirtcInterface.AliParticipantInfo;
import org.webrtc.alirtcInterface.AliStatusInfo;
import org.webrtc.alirtcInterface.AliSubscriberInfo;

public interface AliRtcEngineNotify {
    void onRemoteUserUnPublish(AliRtcEngine engine, String uid);

    void onRemoteUserOnLineNotify(String uid);

    void onRemoteUserOffLineNotify(String uid);

    void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack);

    void onSubscribeChangedNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack);

    void onAliRtcStats(ALI_RTC_INTERFACE.AliRtcStats stats);

    void onParticipantSubscribeNotify(AliSubscriberInfo[] subscribers, int count);

    void onParticipantUnsubscribeNotify(AliParticipantInfo[] participants, int count);

    void onParticipantStatusNotify(AliStatusInfo[] statuses, int count);

    void onFirstFramereceived(String userId, String sidType, String videoType, int framesPerSecond);

    void onBye(int reason);

    void onFirstPacketReceived(String userId, String sidType, String videoType, int framesPerSecond);

    void onFirstPacketSent(String sidType, String userId, String videoType, int framesPerSecond);
}
