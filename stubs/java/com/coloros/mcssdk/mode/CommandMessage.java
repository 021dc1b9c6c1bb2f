// Stand-in for the OPPO push SDK (ColorOS mcssdk) CommandMessage: the result of a push command (12289 register, 12290 unregister).
package com.coloros.mcssdk.mode;

public class CommandMessage {
    private final int command;
    private final String content;
    private final int responseCode;

    public CommandMessage(int command, String content, int responseCode) {
        this.command = command;
        this.content = content;
        this.responseCode = responseCode;
    }

    public int getCommand() {
        return command;
    }

    /** The register token for a register command. */
    public String getContent() {
        return content;
    }

    /** 0 on success. */
    public int getResponseCode() {
        return responseCode;
    }
}
