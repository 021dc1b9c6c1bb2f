// Stand-in for the NetEase NIM SDK: sending, history, recent contacts, unread counts and read receipts.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    void deleteRecentContact(RecentContact recent);

    /** Recent contacts, newest first. */
    InvocationFuture<List<RecentContact>> queryRecentContacts();

    /**
     * Up to limit messages of the anchor's session older (QUERY_OLD) or newer (QUERY_NEW) than the
     * anchor. An empty anchor with time 0 queried with QUERY_OLD starts from the newest message.
     * asc orders the result oldest first.
     */
    InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc);

    InvocationFuture<List<IMMessage>> queryMessageListByUuid(List<String> uuids);

    /** Tells the peer that the messages of this session up to the given one have been read. */
    InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message);

    void clearUnreadCount(String account, SessionTypeEnum sessionType);

    int getTotalUnreadCount();
}
