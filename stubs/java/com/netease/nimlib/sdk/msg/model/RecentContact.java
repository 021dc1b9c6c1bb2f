// Stand-in for the NetEase NIM SDK: one conversation in the recent-contacts list, with its last message and unread count.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

public interface RecentContact extends Serializable {
    String getContactId();

    /** The sender of the last message. */
    String getFromAccount();

    String getFromNick();

    SessionTypeEnum getSessionType();

    String getRecentMessageId();

    int getUnreadCount();

    String getContent();

    long getTime();
}
