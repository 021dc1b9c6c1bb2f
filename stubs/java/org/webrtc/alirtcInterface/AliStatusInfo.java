// Stand-in for the AliRTC SDK AliStatusInfo: describes a participant's status in engine callbacks.
package org.webrtc.alirtcInterface;

public class AliStatusInfo {
}
