package com.lorrera.recruit.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.lorrera.recruit.model.ChatContactCache;
import com.lorrera.recruit.model.ChatContactRelative;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 维护与「最近联系人」相关的内存数据。
 */
public class RecentContactsManager {

    private static final String LOG_TAG = "l";

    private Activity activity;
    private ChatContactCache chatCache;
    private List<RecentContact> recentContacts;
    private JSONArray contactsJson;
    private String myAccount;
    private List<RecentContactsListener> listeners;

    public RecentContactsManager(Activity activity) {
        this.activity = activity;
        this.chatCache = new ChatContactCache();
        this.recentContacts = new ArrayList<>();
        this.listeners = new ArrayList<>();
        this.myAccount = AppPrefs.getNeteaseImUserId();
    }

    public void loadContacts(List<RecentContact> loadedContacts) {
        recentContacts.clear();
        if (loadedContacts == null || loadedContacts.size() == 0) {
            notifyDataChanged(recentContacts);
            return;
        }
        chatCache.clearAll();
        // 避免叠加
        AppPaths.unreadCount = 0;
        List<String> mineImMessageIds = new ArrayList<>();
        for (int i = 0; i < loadedContacts.size(); i++) {
            RecentContact contact = loadedContacts.get(i);
            if (contact.getSessionType() != SessionTypeEnum.P2P) {
                continue;
            }
            recentContacts.add(contact);
            loadUserInfo(contact.getContactId());
            if (TextUtils.equals(contact.getFromAccount(), myAccount)) {
                mineImMessageIds.add(contact.getRecentMessageId());
            }
            if (contact.getUnreadCount() > 0) {
                AppPaths.unreadCount += contact.getUnreadCount();
            }
        }
        cachePersonInfo();
        if (mineImMessageIds.size() > 0) {
            NimManager.getInstance().fetchMessagesByUuids(mineImMessageIds, messages -> attachMessages(loadedContacts, messages));
        } else {
            notifyDataChanged(recentContacts);
        }
    }

    private void attachMessages(List<RecentContact> contacts, List<IMMessage> messages) {
        if (messages == null) {
            return;
        }
        for (RecentContact contact : contacts) {
            for (IMMessage message : messages) {
                if (TextUtils.equals(contact.getRecentMessageId(), message.getUuid())) {
                    chatCache.updateMessage(contact.getContactId(), message);
                    break;
                }
            }
        }
        notifyDataChanged(recentContacts);
    }

    public void addContact(RecentContact newContact) {
        RecentContact existing = null;
        for (int i = 0; i < recentContacts.size(); i++) {
            RecentContact item = recentContacts.get(i);
            if (TextUtils.equals(item.getContactId(), newContact.getContactId())) {
                existing = item;
                break;
            }
        }
        int changeType;
        if (existing != null) {
            recentContacts.remove(existing);
            chatCache.updateMessage(existing.getContactId(), (IMMessage) null);
            changeType = 2; // 更新对话，局部更新最近联系人列表信息
        } else {
            changeType = 1; // 新增对话，同步刷新最近联系人列表信息
        }
        recentContacts.add(0, newContact);
        AppPaths.unreadCount += newContact.getUnreadCount() - (existing != null ? existing.getUnreadCount() : 0);
        if (changeType == 1) {
            loadUserInfo(newContact.getContactId());
            Map<String, String> params = new HashMap<>();
            params.put("person_id", newContact.getContactId());
            VolleyApi.request(activity, "chat_person_status", params,
                    response -> applyPersonStatus(changeType, newContact, response));
        }
        if (TextUtils.equals(newContact.getFromAccount(), myAccount)) {
            NimManager.getInstance().fetchMessageByUuid(newContact.getRecentMessageId(), message -> applyMessage(newContact, changeType, message));
        } else {
            ChatContactRelative item = chatCache.getContact(newContact.getContactId());
            notifyItemChanged(changeType, newContact, item);
        }
    }

    private void applyPersonStatus(int changeType, RecentContact recentContact, String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("success")) {
                JSONArray data = json.optJSONArray("data");
                if (data != null && data.length() > 0) {
                    JSONObject obj = data.optJSONObject(0);
                    if (obj != null) {
                        String imUserId = obj.optString("person_account");
                        chatCache.updateContactInfo(imUserId, obj);
                        ChatContactRelative item = chatCache.getContact(imUserId);
                        notifyItemChanged(changeType, recentContact, item);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logV(e.getLocalizedMessage());
        }
    }

    private void applyMessage(RecentContact newContact, int changeType, IMMessage message) {
        if (message != null) {
            chatCache.updateMessage(newContact.getContactId(), message);
            ChatContactRelative item = chatCache.getContact(newContact.getContactId());
            notifyItemChanged(changeType, newContact, item);
        }
    }

    /**
     * 更新已读回执
     */
    public void markReceipts(List<MessageReceipt> receipts) {
        boolean changed = false;
        for (int i = 0; i < receipts.size(); i++) {
            MessageReceipt receipt = receipts.get(i);
            for (RecentContact contact : recentContacts) {
                ChatContactRelative item = chatCache.getContact(contact.getContactId());
                if (item == null) {
                    continue;
                }
                IMMessage message = item.getLastMessage();
                if (message != null && receipt.getTime() >= message.getTime()) {
                    item.setHasRead(true);
                    changed = true;
                    break;
                }
            }
        }
        if (changed) {
            notifyDataChanged(recentContacts);
        }
    }

    public void fetchPersonStatus(List<String> personIds) {
        Map<String, String> params = new HashMap<>();
        if (personIds != null && personIds.size() > 0) {
            params.put("ids", TextUtils.join(",", personIds));
        }
        VolleyApi.request(activity, "chat_person_status", params,
                response -> parseStatusResponse(response));
    }

    private void parseStatusResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("success")) {
                contactsJson = json.getJSONArray("data");
            }
        } catch (Exception e) {
            Logger.logV(e.getLocalizedMessage());
        } finally {
            NimManager.getInstance().fetchRecentContacts(this::loadContacts);
        }
    }

    private void cachePersonInfo() {
        if (contactsJson != null && contactsJson.length() > 0) {
            for (int i = 0; i < contactsJson.length(); i++) {
                JSONObject item = contactsJson.optJSONObject(i);
                if (item != null) {
                    String imUserId = item.optString("person_account");
                    chatCache.updateContactInfo(imUserId, item);
                }
            }
        }
    }

    private void loadUserInfo(String contactId) {
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(contactId);
        if (userInfo != null) {
            chatCache.updateUserInfo(contactId, userInfo);
        } else {
            NimManager.getInstance().fetchUserInfoValue(contactId, value -> onUserInfoLoaded(contactId, value));
        }
    }

    private void onUserInfoLoaded(String userId, NimUserInfo userInfo) {
        if (userInfo != null) {
            chatCache.updateUserInfo(userId, userInfo);
        } else {
            Log.e(LOG_TAG, "联系人加载失败: " + userId);
        }
    }

    /**
     * 删除联系人
     */
    public void removeContact(String imId) {
        ChatContactRelative item = null;
        RecentContact removed = null;
        for (int i = 0; i < recentContacts.size(); i++) {
            RecentContact contact = recentContacts.get(i);
            if (contact.getContactId().equals(imId)) {
                NIMClient.getService(MsgService.class).deleteRecentContact(contact);
                item = chatCache.getContact(imId);
                recentContacts.remove(i);
                chatCache.removeContact(imId);
                removed = contact;
            }
        }
        if (removed != null) {
            notifyItemChanged(3, removed, item);
        }
    }

    public List<RecentContact> getContacts() {
        return recentContacts;
    }

    public ChatContactRelative getChatItem(String imId) {
        return chatCache.getContact(imId);
    }

    public void addListener(RecentContactsListener listener) {
        listeners.add(listener);
    }

    private void notifyDataChanged(List<RecentContact> contacts) {
        for (RecentContactsListener listener : listeners) {
            listener.onDataChanged(contacts);
        }
    }

    private void notifyItemChanged(int changeType, RecentContact contact, ChatContactRelative item) {
        for (RecentContactsListener listener : listeners) {
            listener.onItemChanged(changeType, contact, item);
        }
    }

    public interface RecentContactsListener {
        void onDataChanged(List<RecentContact> items);

        void onItemChanged(int changeType, RecentContact contact, ChatContactRelative item);
    }
}
