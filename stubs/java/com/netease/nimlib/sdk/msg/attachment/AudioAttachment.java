// Stand-in for the NetEase NIM SDK: a voice attachment (local path, optional URL, duration in ms).
package com.netease.nimlib.sdk.msg.attachment;

public class AudioAttachment implements MsgAttachment {

    private final String path;
    private final String url;
    private final long duration;

    public AudioAttachment(String path, String url, long duration) {
        this.path = path;
        this.url = url;
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }
}
