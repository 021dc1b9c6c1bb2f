// Stand-in for the NetEase NIM SDK: the in-process IM store that answers every service and calls the observers.
package com.netease.nimlib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the messages, recent contacts, blacklist and profiles of the logged-in account in memory.
 * Results reach callbacks and observers on the main thread, posted after the call returns.
 * The other side of a conversation acts through {@link NimPeer}. Each incoming message is also
 * shown in the status bar (one notification per sender, a tap opens the configured entrance with
 * the message) while notifications are on and NIMClient.init gave an entrance.
 */
public final class LocalNim implements AuthService, MsgService, MsgServiceObserve, FriendService, UserService {

    /** Failure codes of this stand-in. */
    public static final int CODE_BAD_LOGIN = 302;
    public static final int CODE_BAD_PARAM = 414;
    public static final int CODE_NOT_LOGGED_IN = 1000;
    public static final int CODE_IN_PEER_BLACKLIST = 7101;

    private static LocalNim instance;
    private static long lastTime;

    private Handler mainHandler;
    private Context context;
    private StatusBarNotificationConfig notificationConfig;
    private boolean notificationOn = true;
    private String account;
    /** The account the stored data belongs to; a login under another account starts empty. */
    private String owner;
    /**
     * Every list, map and set here lives only in memory and is lost with the process, whereas the
     * real SDK keeps messages and recent contacts in a local database.
     */
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Contact> contacts = new LinkedHashMap<>();
    private final Map<String, Profile> profiles = new HashMap<>();
    private final Set<String> blacklist = new HashSet<>();
    private final Set<String> blockedBy = new HashSet<>();

    private final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<MessageReceipt>>> receiptObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<RecentContact>>> contactObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<IMMessage>> statusObservers = new CopyOnWriteArrayList<>();

    private LocalNim() {
    }

    public static synchronized LocalNim get() {
        if (instance == null) {
            instance = new LocalNim();
        }
        return instance;
    }

    /** Message times strictly increase, so order by time equals order of creation. */
    private static synchronized long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private synchronized Handler main() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private void post(Runnable r) {
        main().post(r);
    }

    private <T> void dispatch(final List<Observer<T>> observers, final T event) {
        post(() -> {
            for (Observer<T> o : observers) {
                o.onEvent(event);
            }
        });
    }

    // ---- NIMClient

    public synchronized void init(Context context, StatusBarNotificationConfig config) {
        this.context = context.getApplicationContext();
        notificationConfig = config;
    }

    public synchronized void toggleNotification(boolean on) {
        notificationOn = on;
    }

    private void notifyIncoming(Message m, String title) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        nm.createNotificationChannel(new NotificationChannel("nim_message_channel", "消息提醒", NotificationManager.IMPORTANCE_DEFAULT));
        Intent tap = new Intent(context, notificationConfig.notificationEntrance).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", new ArrayList<>(Collections.singletonList((IMMessage) m)));
        nm.notify(m.fromAccount, 0, new Notification.Builder(context, "nim_message_channel")
                .setSmallIcon(notificationConfig.notificationSmallIconId).setContentTitle(title).setContentText(m.content).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, tap, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build());
    }

    // ---- messages built by MessageBuilder

    public IMMessage newOutgoing(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType, String content, MsgAttachment attachment) {
        Message m = new Message(UUID.randomUUID().toString(), sessionId, type, msgType, MsgDirectionEnum.Out, content, attachment, nextTime());
        m.fromAccount = account;
        m.status = MsgStatusEnum.sending;
        return m;
    }

    public IMMessage newAnchor(String sessionId, SessionTypeEnum type, long time) {
        return new Message("", sessionId, type, MsgTypeEnum.text, MsgDirectionEnum.Out, "", null, time);
    }

    // ---- AuthService

    @Override
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        // Any non-empty account and token logs in at once; the real SDK has its server check them,
        // and nothing in this class goes over the network.
        if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            return new Result<>(CODE_BAD_LOGIN, null);
        }
        synchronized (this) {
            if (!info.getAccount().equals(owner)) {
                messages.clear();
                contacts.clear();
                blacklist.clear();
                blockedBy.clear();
                owner = info.getAccount();
            }
            account = info.getAccount();
        }
        return new Result<>(0, info);
    }

    @Override
    public synchronized void logout() {
        account = null;
    }

    // ---- MsgService

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        // The resend flag is ignored: a message already stored is recognised in store by its uuid
        // instead. The message reaches no server and no peer; it is only stored and marked
        // success, or fail with the blacklist code when the peer has blocked this account, so none
        // of the real SDK's network delivery or later status changes happen.
        Message m = (Message) message;
        int code;
        RecentContact changed;
        synchronized (this) {
            if (account == null) {
                m.status = MsgStatusEnum.fail;
                return new Result<>(CODE_NOT_LOGGED_IN, null);
            }
            if (TextUtils.isEmpty(m.sessionId)) {
                m.status = MsgStatusEnum.fail;
                return new Result<>(CODE_BAD_PARAM, null);
            }
            m.fromAccount = account;
            m.inBlackList = blockedBy.contains(m.sessionId);
            m.status = m.inBlackList ? MsgStatusEnum.fail : MsgStatusEnum.success;
            code = m.inBlackList ? CODE_IN_PEER_BLACKLIST : 0;
            changed = store(m);
        }
        dispatch(statusObservers, (IMMessage) m);
        dispatch(contactObservers, Collections.singletonList(changed));
        return new Result<>(code, null);
    }

    /** Adds the message unless already stored (a resend) and returns a copy of its updated contact. */
    private RecentContact store(Message m) {
        boolean stored = false;
        for (Message old : messages) {
            if (old == m || old.uuid.equals(m.uuid)) {
                stored = true;
                break;
            }
        }
        if (!stored) {
            messages.add(m);
        }
        Contact c = contacts.get(m.sessionId);
        if (c == null) {
            c = new Contact(m.sessionId, m.sessionType);
            contacts.put(m.sessionId, c);
        }
        if (m.time >= c.time) {
            c.fromAccount = m.fromAccount;
            c.recentMessageId = m.uuid;
            c.content = m.msgType == MsgTypeEnum.image ? "[图片]" : m.msgType == MsgTypeEnum.audio ? "[语音]" : m.content;
            c.time = m.time;
        }
        if (!stored && m.direct == MsgDirectionEnum.In) {
            c.unreadCount++;
        }
        return copy(c);
    }

    private RecentContact copy(Contact c) {
        Contact r = new Contact(c.contactId, c.sessionType);
        r.fromAccount = c.fromAccount;
        Profile p = c.fromAccount == null ? null : profiles.get(c.fromAccount);
        r.fromNick = p != null && !TextUtils.isEmpty(p.name) ? p.name : c.fromAccount;
        r.recentMessageId = c.recentMessageId;
        r.unreadCount = c.unreadCount;
        r.content = c.content;
        r.time = c.time;
        return r;
    }

    @Override
    public synchronized void deleteRecentContact(RecentContact recent) {
        if (recent != null) {
            contacts.remove(recent.getContactId());
        }
    }

    @Override
    public synchronized InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<Contact> sorted = new ArrayList<>(contacts.values());
        Collections.sort(sorted, (a, b) -> Long.compare(b.time, a.time));
        List<RecentContact> result = new ArrayList<>();
        for (Contact c : sorted) {
            result.add(copy(c));
        }
        return new Result<>(0, result);
    }

    @Override
    public synchronized InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        List<Message> session = new ArrayList<>();
        int at = -1;
        for (Message m : messages) {
            if (m.sessionId.equals(anchor.getSessionId())) {
                if (m.uuid.equals(anchor.getUuid())) {
                    at = session.size();
                }
                session.add(m);
            }
        }
        boolean old = direction == QueryDirectionEnum.QUERY_OLD;
        long t = anchor.getTime();
        List<IMMessage> picked = new ArrayList<>();
        for (int i = 0; i < session.size(); i++) {
            Message m = session.get(i);
            boolean before = at >= 0 ? i < at : (t == 0 && old) || m.time < t;
            boolean after = at >= 0 ? i > at : m.time > t;
            if (old ? before : after) {
                picked.add(m);
            }
        }
        if (limit > 0 && picked.size() > limit) {
            picked = old ? picked.subList(picked.size() - limit, picked.size()) : picked.subList(0, limit);
        }
        List<IMMessage> result = new ArrayList<>(picked);
        if (!asc) {
            Collections.reverse(result);
        }
        return new Result<>(0, result);
    }

    @Override
    public synchronized InvocationFuture<List<IMMessage>> queryMessageListByUuid(List<String> uuids) {
        List<IMMessage> result = new ArrayList<>();
        for (Message m : messages) {
            if (uuids != null && uuids.contains(m.uuid)) {
                result.add(m);
            }
        }
        return new Result<>(0, result);
    }

    @Override
    public synchronized InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message) {
        // The receipt reaches no peer: it only marks this session's stored incoming messages up to
        // the given message's time as remote-read, while the real SDK sends it to the other side.
        if (account == null) {
            return new Result<>(CODE_NOT_LOGGED_IN, null);
        }
        if (message == null || message.getDirect() != MsgDirectionEnum.In || !message.getSessionId().equals(sessionId)) {
            return new Result<>(CODE_BAD_PARAM, null);
        }
        for (Message m : messages) {
            if (m.direct == MsgDirectionEnum.In && m.sessionId.equals(sessionId) && m.time <= message.getTime()) {
                m.remoteRead = true;
            }
        }
        return new Result<>(0, null);
    }

    @Override
    public void clearUnreadCount(String contactId, SessionTypeEnum sessionType) {
        RecentContact changed = null;
        synchronized (this) {
            Contact c = contacts.get(contactId);
            if (c != null && c.unreadCount > 0) {
                c.unreadCount = 0;
                changed = copy(c);
            }
        }
        if (changed != null) {
            dispatch(contactObservers, Collections.singletonList(changed));
        }
    }

    @Override
    public synchronized int getTotalUnreadCount() {
        int total = 0;
        for (Contact c : contacts.values()) {
            total += c.unreadCount;
        }
        return total;
    }

    // ---- MsgServiceObserve

    private static <T> void register(List<T> list, T observer, boolean register) {
        if (register) {
            if (!list.contains(observer)) {
                list.add(observer);
            }
        } else {
            list.remove(observer);
        }
    }

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        register(receiveObservers, observer, register);
    }

    @Override
    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        register(receiptObservers, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        register(contactObservers, observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        register(statusObservers, observer, register);
    }

    // ---- FriendService

    private InvocationFuture<Void> changeBlacklist(String peer, boolean add) {
        synchronized (this) {
            if (account == null) {
                return new Result<>(CODE_NOT_LOGGED_IN, null);
            }
            if (TextUtils.isEmpty(peer)) {
                return new Result<>(CODE_BAD_PARAM, null);
            }
            if (add) {
                // The blacklist is never synced to a server; its one effect here is that
                // receiveText drops messages from a listed peer.
                blacklist.add(peer);
            } else {
                blacklist.remove(peer);
            }
        }
        return new Result<>(0, null);
    }

    @Override
    public InvocationFuture<Void> addToBlackList(String peer) {
        return changeBlacklist(peer, true);
    }

    @Override
    public InvocationFuture<Void> removeFromBlackList(String peer) {
        return changeBlacklist(peer, false);
    }

    @Override
    public synchronized boolean isInBlackList(String peer) {
        return blacklist.contains(peer);
    }

    // ---- UserService

    @Override
    public synchronized NimUserInfo getUserInfo(String peer) {
        return profiles.get(peer);
    }

    @Override
    public synchronized InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        // Only profiles already put through putProfile come back, and unknown accounts are left
        // out, where the real SDK fetches them from its server.
        List<NimUserInfo> result = new ArrayList<>();
        if (accounts != null) {
            for (String a : accounts) {
                Profile p = profiles.get(a);
                if (p != null) {
                    result.add(p);
                }
            }
        }
        return new Result<>(0, result);
    }

    // ---- the other side, called through NimPeer

    IMMessage receiveText(String from, String text, Map<String, Object> remoteExtension) {
        Message m;
        RecentContact changed;
        boolean notify;
        synchronized (this) {
            if (account == null || TextUtils.isEmpty(from) || blacklist.contains(from)) {
                return null;
            }
            m = new Message(UUID.randomUUID().toString(), from, SessionTypeEnum.P2P, MsgTypeEnum.text, MsgDirectionEnum.In, text, null, nextTime());
            m.fromAccount = from;
            m.status = MsgStatusEnum.success;
            m.remoteExtension = remoteExtension;
            changed = store(m);
            notify = notificationOn && notificationConfig != null && notificationConfig.notificationEntrance != null;
        }
        dispatch(receiveObservers, Collections.<IMMessage>singletonList(m));
        dispatch(contactObservers, Collections.singletonList(changed));
        if (notify) {
            final String title = changed.getFromNick();
            post(() -> notifyIncoming(m, title));
        }
        return m;
    }

    long readByPeer(String peer) {
        long time = 0;
        synchronized (this) {
            for (Message m : messages) {
                if (m.direct == MsgDirectionEnum.Out && m.sessionId.equals(peer) && m.status == MsgStatusEnum.success) {
                    m.remoteRead = true;
                    time = Math.max(time, m.time);
                }
            }
        }
        if (time > 0) {
            dispatch(receiptObservers, Collections.singletonList(new MessageReceipt(peer, time)));
        }
        return time;
    }

    synchronized void putProfile(String peer, String name, String avatar) {
        profiles.put(peer, new Profile(peer, name, avatar));
    }

    synchronized void setBlockedBy(String peer, boolean blocked) {
        if (blocked) {
            blockedBy.add(peer);
        } else {
            blockedBy.remove(peer);
        }
    }

    // ---- data

    /** A finished request: code 0 succeeds with value, any other code fails with it. */
    private final class Result<T> implements InvocationFuture<T> {
        private final int code;
        private final T value;

        Result(int code, T value) {
            this.code = code;
            this.value = value;
        }

        @Override
        public void setCallback(final RequestCallback<T> callback) {
            if (callback == null) {
                return;
            }
            post(() -> {
                if (code == 0) {
                    callback.onSuccess(value);
                } else {
                    callback.onFailed(code);
                }
            });
        }
    }

    private static final class Message implements IMMessage {
        final String uuid;
        final String sessionId;
        final SessionTypeEnum sessionType;
        final MsgTypeEnum msgType;
        final MsgDirectionEnum direct;
        final String content;
        final MsgAttachment attachment;
        final long time;
        String fromAccount;
        MsgStatusEnum status;
        Map<String, Object> remoteExtension;
        Map<String, Object> pushPayload;
        boolean remoteRead;
        boolean inBlackList;

        Message(String uuid, String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, MsgDirectionEnum direct,
                String content, MsgAttachment attachment, long time) {
            this.uuid = uuid;
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            this.msgType = msgType;
            this.direct = direct;
            this.content = content;
            this.attachment = attachment;
            this.time = time;
        }

        @Override
        public String getUuid() {
            return uuid;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return msgType;
        }

        @Override
        public MsgStatusEnum getStatus() {
            return status;
        }

        @Override
        public void setStatus(MsgStatusEnum status) {
            this.status = status;
        }

        @Override
        public MsgDirectionEnum getDirect() {
            return direct;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public String getFromAccount() {
            return fromAccount;
        }

        @Override
        public MsgAttachment getAttachment() {
            return attachment;
        }

        @Override
        public Map<String, Object> getRemoteExtension() {
            return remoteExtension;
        }

        @Override
        public void setRemoteExtension(Map<String, Object> remoteExtension) {
            this.remoteExtension = remoteExtension;
        }

        @Override
        public void setPushPayload(Map<String, Object> pushPayload) {
            // The payload is only kept on the message; nothing in this class sends a push.
            this.pushPayload = pushPayload;
        }

        @Override
        public boolean isRemoteRead() {
            return remoteRead;
        }

        @Override
        public boolean isInBlackList() {
            return inBlackList;
        }
    }

    private static final class Contact implements RecentContact {
        final String contactId;
        final SessionTypeEnum sessionType;
        String fromAccount;
        String fromNick;
        String recentMessageId;
        int unreadCount;
        String content;
        long time;

        Contact(String contactId, SessionTypeEnum sessionType) {
            this.contactId = contactId;
            this.sessionType = sessionType;
        }

        @Override
        public String getContactId() {
            return contactId;
        }

        @Override
        public String getFromAccount() {
            return fromAccount;
        }

        @Override
        public String getFromNick() {
            return fromNick;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public String getRecentMessageId() {
            return recentMessageId;
        }

        @Override
        public int getUnreadCount() {
            return unreadCount;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public long getTime() {
            return time;
        }
    }

    private static final class Profile implements NimUserInfo {
        final String account;
        final String name;
        final String avatar;

        Profile(String account, String name, String avatar) {
            this.account = account;
            this.name = name;
            this.avatar = avatar;
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }
    }
}
