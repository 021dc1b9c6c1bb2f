// Stand-in for the Meizu push SDK PushSwitchStatus: whether notification and pass-through messages are switched on.
package com.meizu.cloud.pushsdk.platform.message;

/**
 * Holds only the two switches; the SDK class also carries a result code and message.
 */
public class PushSwitchStatus {
    private final boolean switchNotificationMessage;
    private final boolean switchThroughMessage;

    public PushSwitchStatus(boolean switchNotificationMessage, boolean switchThroughMessage) {
        this.switchNotificationMessage = switchNotificationMessage;
        this.switchThroughMessage = switchThroughMessage;
    }

    public boolean isSwitchNotificationMessage() {
        return switchNotificationMessage;
    }

    public boolean isSwitchThroughMessage() {
        return switchThroughMessage;
    }

    @Override
    public String toString() {
        return "PushSwitchStatus{switchNotificationMessage=" + switchNotificationMessage
                + ", switchThroughMessage=" + switchThroughMessage + "}";
    }
}
