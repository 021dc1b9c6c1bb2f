// Stand-in for the NetEase NIM SDK: the other side of a conversation, for tests and runs to act through.
package com.netease.nimlib;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

/**
 * What a remote IM account does to the logged-in account, as plain static calls:
 * <ul>
 * <li>{@link #receiveText}: a text message from {@code fromAccount} arrives. It is stored (history,
 * recent contact, unread count) and, on the main thread, goes to every observer registered with
 * {@code MsgServiceObserve.observeReceiveMessage}, e.g. the app's ReceivedMessageObserver.</li>
 * <li>{@link #readMessages}: the peer reads what it was sent; receipt observers are told.</li>
 * <li>{@link #setUserInfo}: the peer's profile, as UserService answers it.</li>
 * <li>{@link #setInBlackListOf}: the peer blacklists the logged-in account, so sending to it fails.</li>
 * </ul>
 */
public final class NimPeer {

    private NimPeer() {
    }

    /**
     * Delivers a text message from fromAccount, with the given remote extension (may be null).
     * Returns the stored message, or null when nobody is logged in or fromAccount is in the
     * logged-in account's blacklist (such messages are dropped).
     */
    public static IMMessage receiveText(String fromAccount, String text, Map<String, Object> remoteExtension) {
        return LocalNim.get().receiveText(fromAccount, text, remoteExtension);
    }

    /** Marks every message sent to account as read; returns the receipt time, 0 when there was none. */
    public static long readMessages(String account) {
        return LocalNim.get().readByPeer(account);
    }

    public static void setUserInfo(String account, String name, String avatar) {
        LocalNim.get().putProfile(account, name, avatar);
    }

    public static void setInBlackListOf(String account, boolean blacklisted) {
        LocalNim.get().setBlockedBy(account, blacklisted);
    }
}
