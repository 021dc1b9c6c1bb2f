/*
 * Keeps one mutable ChatContactRelative per chat ID in a HashMap, creating it the first time any
 * update method touches that ID. Each update method fetches or creates the entry under the cache's
 * lock, then writes its fields after the lock is released. Profile, job and company data, and
 * last-message state can therefore arrive in any order and still land on the same object.
 * getContact returns the stored object itself, or null for an ID that no update has reached.
 */
package com.lorrera.recruit.model;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 聊天联系人联系资料缓存器
 */
public class ChatContactCache {

    private HashMap<String, ChatContactRelative> contacts = new HashMap<>(); // chat_id <-- contact

    /**
     * The lookup and put share the instance lock, so two first updates for the same chat ID end up
     * on one entry instead of one replacing the other.
     */
    private synchronized ChatContactRelative getOrCreateContact(String chatId) {
        ChatContactRelative contact = contacts.get(chatId);
        if (contact == null) {
            contact = new ChatContactRelative();
            contacts.put(chatId, contact);
        }
        return contact;
    }

    /**
     * 根据 聊天ID账号 更新昵称和头像
     */
    public void updateUserInfo(String chatId, NimUserInfo userInfo) {
        ChatContactRelative contact = getOrCreateContact(chatId);
        // userInfo must not be null. The setters run outside the lock, so concurrent updates to
        // one contact are not ordered.
        contact.setContactName(userInfo.getName());
        contact.setAvatar(userInfo.getAvatar());
    }

    /**
     * 根据 聊天ID账号 更新职位、状态和公司资料
     */
    public void updateContactInfo(String chatId, JSONObject contactInfo) {
        ChatContactRelative contact = getOrCreateContact(chatId);
        // Missing keys fall back to org.json defaults: optString gives an empty string, and the
        // two optInt calls give 0.
        contact.setJobId(contactInfo.optString("job_id"));
        contact.setJobName(contactInfo.optString("station"));
        contact.setStatus(contactInfo.optInt("chat_status", 0));
        contact.setCompanyNames(contactInfo.optString("company_name"));
        contact.setCommunicate(contactInfo.optInt("is_communication", 0));
    }

    public void updateMessage(String chatId, IMMessage message) {
        ChatContactRelative contact = getOrCreateContact(chatId);
        contact.setLastMessage(message);
        // Only an outgoing message takes the remote-read flag. For example, an outgoing unread
        // message gives false, while an incoming message or null gives true.
        if (message != null && message.getDirect() == MsgDirectionEnum.Out)
            contact.setHasRead(message.isRemoteRead());
        else
            contact.setHasRead(true);
    }

    public synchronized ChatContactRelative getContact(String chatId) {
        return contacts.get(chatId);
    }

    public synchronized void removeContact(String chatId) {
        contacts.remove(chatId);
    }

    public synchronized void clearAll() {
        contacts.clear();
    }
}
