// Stand-in for the NetEase NIM SDK: the attachment of an image or audio message.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {
}
