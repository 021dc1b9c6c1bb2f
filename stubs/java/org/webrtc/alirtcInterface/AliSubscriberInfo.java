// Stand-in for the AliRTC SDK AliSubscriberInfo: describes a subscriber of the local streams in engine callbacks.
package org.webrtc.alirtcInterface;

public class AliSubscriberInfo {
}
