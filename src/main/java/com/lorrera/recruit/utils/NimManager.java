/*
 * Single entry point to the NIM SDK: login with the credentials kept in AppPrefs, profile fetches,
 * unread counts, read receipts, paged history queries and recent-contact observation. Services are
 * looked up from NIMClient on each call, not held. Recent-contact changes pass through one
 * observer field to whichever listener was set last, so the owning screen must pair
 * observeRecentContacts with unobserveRecentContacts. Async lookups either hand the SDK callback
 * through or adapt it with the two private callback classes, which turn failures into null.
 */
package com.lorrera.recruit.utils;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 网易云信(NIM)的统一入口: 登录、最近联系人、历史消息、已读回执、未读数、用户资料
 */
public class NimManager {

    /**
     * 每次向前拉取的历史消息条数
     */
    private static final int HISTORY_PAGE_SIZE = 20;

    /**
     * Created on the first getInstance call; the synchronized getter stops two threads that call
     * it at the same time from creating two instances.
     */
    private static NimManager instance;

    /**
     * 应用是否在后台运行
     */
    public boolean inBackground = false;

    /**
     * The screen now receiving recent-contact changes; null when none is registered, in which case
     * events are dropped.
     */
    private RecentContactsListener recentContactsListener;

    /**
     * One observer object for the whole process, so registering again on every resume does not
     * add a second one.
     */
    private final Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recentContacts) {
            // Copying the field into a local means a concurrent unobserveRecentContacts cannot
            // null it between the check and the call.
            RecentContactsListener listener = recentContactsListener;
            if (listener != null && recentContacts != null) {
                listener.onRecentContacts(recentContacts);
            }
        }
    };

    /**
     * 最近联系人变化通知
     */
    public interface RecentContactsListener {
        void onRecentContacts(List<RecentContact> recentContacts);
    }

    /**
     * 异步取值回调, 失败时 value 为 null
     */
    public interface ValueCallback<T> {
        void onCallback(T value);
    }

    private NimManager() {
    }

    public static synchronized NimManager getInstance() {
        if (instance == null) {
            instance = new NimManager();
        }
        return instance;
    }

    private static MsgService msgService() {
        return NIMClient.getService(MsgService.class);
    }

    private static MsgServiceObserve msgObserve() {
        return NIMClient.getService(MsgServiceObserve.class);
    }

    private static UserService userService() {
        return NIMClient.getService(UserService.class);
    }

    /**
     * 用登录时保存的网易云账号和签名登录IM; 未保存账号时不登录
     */
    public void login() {
        String account = AppPrefs.getNeteaseImUserId();
        String token = AppPrefs.getNeteaseImUserSig();
        // Both the account and the token must be present; the login request's result is not
        // observed here.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token)) {
            return;
        }
        NIMClient.getService(AuthService.class).login(new LoginInfo(account, token));
    }

    public void logout() {
        NIMClient.getService(AuthService.class).logout();
    }

    /**
     * 拉取对方资料, 之后 UserService.getUserInfo 可直接取到
     */
    public void requestUserInfo(String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        // The returned request gets no callback, so the caller is not told when the fetch finishes
        // or fails.
        userService().fetchUserInfo(Collections.singletonList(account));
    }

    /**
     * account_list 为一个或多个用逗号分隔的账号, 成功时回调 List&lt;NimUserInfo&gt;
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void fetchUserInfo(String accounts, RequestCallback callback) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(accounts)) {
            // Pieces are trimmed and empty ones dropped, e.g. " a, ,b" becomes [a, b]; null or
            // empty text sends an empty list.
            for (String account : accounts.split(",")) {
                if (!TextUtils.isEmpty(account.trim())) {
                    list.add(account.trim());
                }
            }
        }
        userService().fetchUserInfo(list).setCallback(callback);
    }

    public void fetchUserInfoValue(String account, final ValueCallback<NimUserInfo> callback) {
        // The account is sent as given; the callback receives the first returned profile, or null
        // on failure or an empty result.
        userService().fetchUserInfo(Collections.singletonList(account)).setCallback(new FirstItemCallback<>(callback));
    }

    public void clearUnread(String account) {
        // Only the peer-to-peer session with this account is cleared.
        msgService().clearUnreadCount(account, SessionTypeEnum.P2P);
    }

    public int getUnreadCount() {
        return msgService().getTotalUnreadCount();
    }

    /**
     * 告知对方此消息及之前的消息已读
     */
    public void sendReadReceipt(String account, IMMessage message) {
        if (TextUtils.isEmpty(account) || message == null) {
            return;
        }
        msgService().sendMessageReceipt(account, message);
    }

    /**
     * 历史查询的起点: 时间为0的空消息, 从最新一条开始向前查
     */
    public IMMessage createEmptyMessage(String account) {
        return MessageBuilder.createEmptyMessage(account, SessionTypeEnum.P2P, 0);
    }

    /**
     * Up to 20 messages older than the anchor, newest first; onSuccess gets a List&lt;IMMessage&gt;.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void queryHistoryMessages(IMMessage anchor, RequestCallback callback) {
        // Results come back through the raw callback without conversion; to page further back,
        // pass the oldest message already loaded as the next anchor.
        msgService().queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, HISTORY_PAGE_SIZE, false).setCallback(callback);
    }

    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        // register is handed straight to the SDK: true starts delivery to this observer, false
        // stops it.
        msgObserve().observeMessageReceipt(observer, register);
    }

    /**
     * Only the last listener passed receives the changes.
     */
    public void observeRecentContacts(RecentContactsListener listener) {
        recentContactsListener = listener;
        // The listener is set before registering, so the first event after registration already
        // has a target.
        msgObserve().observeRecentContact(recentContactObserver, true);
    }

    public void unobserveRecentContacts() {
        // The observer is removed before the listener is cleared; any event that still arrives in
        // between finds a null listener and is ignored.
        msgObserve().observeRecentContact(recentContactObserver, false);
        recentContactsListener = null;
    }

    public void fetchRecentContacts(final ValueCallback<List<RecentContact>> callback) {
        // A failed query reaches the callback as null rather than as an error code.
        msgService().queryRecentContacts().setCallback(new ValueRequestCallback<>(callback));
    }

    public void fetchMessagesByUuids(List<String> uuids, ValueCallback<List<IMMessage>> callback) {
        msgService().queryMessageListByUuid(uuids).setCallback(new ValueRequestCallback<>(callback));
    }

    public void fetchMessageByUuid(String uuid, ValueCallback<IMMessage> callback) {
        // The single uuid is wrapped in a list and the first match is returned, or null when none
        // matches.
        msgService().queryMessageListByUuid(Collections.singletonList(uuid)).setCallback(new FirstItemCallback<>(callback));
    }

    /**
     * Hands the result to a ValueCallback, or null when the request failed.
     */
    private static class ValueRequestCallback<T> implements RequestCallback<T> {
        private final ValueCallback<T> callback;

        ValueRequestCallback(ValueCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(T value) {
            callback.onCallback(value);
        }

        @Override
        public void onFailed(int code) {
            // Failure codes and exceptions are dropped, so a null given to the callback does not
            // tell it why the request failed.
            callback.onCallback(null);
        }

        @Override
        public void onException(Throwable exception) {
            callback.onCallback(null);
        }
    }

    /**
     * Hands the first item of the result list to a ValueCallback, or null when there is none.
     */
    private static class FirstItemCallback<T> implements RequestCallback<List<T>> {
        private final ValueCallback<T> callback;

        FirstItemCallback(ValueCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(List<T> values) {
            // A null or empty list gives null, the same as a failure.
            callback.onCallback(values == null || values.isEmpty() ? null : values.get(0));
        }

        @Override
        public void onFailed(int code) {
            callback.onCallback(null);
        }

        @Override
        public void onException(Throwable exception) {
            callback.onCallback(null);
        }
    }
}
