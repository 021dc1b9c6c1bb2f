// Stand-in for the NetEase NIM SDK: one IM message; Serializable so a list of them can travel in an Intent.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;

public interface IMMessage extends Serializable {
    String getUuid();

    /** The peer's account: the receiver of an outgoing message, the sender of an incoming one. */
    String getSessionId();

    SessionTypeEnum getSessionType();

    MsgTypeEnum getMsgType();

    MsgStatusEnum getStatus();

    void setStatus(MsgStatusEnum status);

    MsgDirectionEnum getDirect();

    String getContent();

    long getTime();

    String getFromAccount();

    MsgAttachment getAttachment();

    Map<String, Object> getRemoteExtension();

    void setRemoteExtension(Map<String, Object> remoteExtension);

    void setPushPayload(Map<String, Object> pushPayload);

    /** For an outgoing message: the peer has read it. For an incoming one: a receipt for it was sent. */
    boolean isRemoteRead();

    /** The message was refused because the peer has this account in its blacklist. */
    boolean isInBlackList();
}
