// Stand-in for the AliRTC SDK AliParticipantInfo: describes a participant in engine callbacks.
package org.webrtc.alirtcInterface;

public class AliParticipantInfo {
}
