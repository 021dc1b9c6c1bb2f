// Stand-in for the NetEase NIM SDK: an image attachment (local path; URLs only for images that came from a server).
package com.netease.nimlib.sdk.msg.attachment;

public class ImageAttachment implements MsgAttachment {

    private final String path;
    private final String thumbUrl;
    private final String url;

    public ImageAttachment(String path, String thumbUrl, String url) {
        this.path = path;
        this.thumbUrl = thumbUrl;
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getUrl() {
        return url;
    }
}
