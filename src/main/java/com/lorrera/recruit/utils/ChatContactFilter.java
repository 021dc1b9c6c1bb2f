/*
 * Filters the recent-contact list from RecentContactsManager on its own HandlerThread and posts
 * each result to a listener on the main thread. Filtering runs in two stages. The company stage
 * keeps contacts whose job id equals companyFilter, or every contact when it is empty, in
 * allContacts. The second stage applies status, type list and name text and produces
 * filteredContacts. Name or company changes and whole-list updates rerun both stages on a copy of
 * the manager's list; type or status changes rerun only the second stage over allContacts.
 * Single-item updates patch both lists and the summary counters in place.
 */
package com.lorrera.recruit.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.lorrera.recruit.model.ChatContactRelative;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Section:  联系人筛选类
 */
public class ChatContactFilter implements RecentContactsManager.RecentContactsListener {
    private RecentContactsManager contactManager; // 数据管理中心
    private FilterResultListener listener;

    private String nameFilter = "";         // 关键字匹配规则
    private String companyFilter = "";      // 公司筛选条件，空表示全部
    private int statusFilter = -1;          // 沟通状态筛选，-1 表示不筛选
    /**
     * These fields are written on the filter thread and read through getters from any thread,
     * hence volatile. Each of the lists is replaced by a new list rather than changed, so a reader
     * holding one never sees it change.
     */
    private volatile List<Integer> selectedTypes;  // 联系人状态筛选条件
    private volatile int typeOneCount = 0;       // 对我发起沟通计数
    private volatile int unreadCount = 0;        // 待我回复的未读联系人个数
    private volatile List<RecentContact> unreadContacts;
    private List<RecentContact> allContacts;      // 符合公司筛选的联系人列表
    /**
     * Result of both stages, in source order after a full pass; applyContactChange puts each
     * re-added contact at the front.
     */
    private List<RecentContact> filteredContacts = new ArrayList<>();
    /**
     * Snapshot handed to the main thread and to getFilteredContacts.
     */
    private volatile List<RecentContact> deliveredContacts = new ArrayList<>();
    private Handler filterHandler;   // 负责内容过滤的Handler，耗时任务在此线程执行
    private Handler mainHandler;     // 负责结果通知的Handler，在主线程回调

    /**
     * Every pass is posted to this one looper, so passes run one at a time in the order they were
     * requested.
     */
    public ChatContactFilter(RecentContactsManager manager) {
        HandlerThread filterThread = new HandlerThread("ChatContactFilterThread");
        filterThread.start();
        filterHandler = new Handler(filterThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        selectedTypes = new ArrayList<>();
        unreadContacts = new ArrayList<>();
        allContacts = new ArrayList<>();
        contactManager = manager;
        contactManager.addListener(this);
    }

    public void setNameFilter(String nameFilter) {
        // TextUtils.equals treats two nulls as equal, and an unchanged value skips the pass. A
        // null name counts as empty, so it turns the name rule off.
        if (TextUtils.equals(this.nameFilter, nameFilter)) return;
        this.nameFilter = nameFilter;
        requestFilter(contactManager.getContacts(), false);
    }

    // 对企业筛选操作（规则：只修改用户列表，不修改类型列表）
    public void setCompanyFilter(String companyId) {
        if (TextUtils.equals(companyFilter, companyId)) return;
        companyFilter = companyId;
        // false makes applyFilter rebuild allContacts from the manager's current list, because the
        // company rule changed.
        requestFilter(contactManager.getContacts(), false);
    }

    public void setTypeFilter(List<Integer> types) {
        if (selectedTypes.equals(types)) return;
        // The caller's list is copied so its later changes cannot reach the filter. true reuses
        // allContacts, since types do not affect the company stage.
        selectedTypes = new ArrayList<>(types);
        requestFilter(contactManager.getContacts(), true);
    }

    public void setStatusFilter(int newStateFilter) {
        if (statusFilter == newStateFilter) return;
        statusFilter = newStateFilter;
        // Status is a second-stage rule, so the company result in allContacts is reused.
        requestFilter(contactManager.getContacts(), true);
    }

    private boolean matchesCompany(ChatContactRelative chatContact) {
        if (chatContact == null) return false;
        boolean companyEmpty = TextUtils.isEmpty(companyFilter);
        // Compares the contact's job id with companyFilter. A null item never passes, and an empty
        // filter passes every non-null item.
        if (!companyEmpty && TextUtils.equals(chatContact.getJobId(), companyFilter)) {
            return true;
        } else {
            return companyEmpty;
        }
    }

    //  判断实体是否满足联系人筛选规则
    private boolean matchesAll(ChatContactRelative chatContact) {
        if (chatContact == null) return false;

        // 三个匹配规则：状态、状态列表、名字
        boolean nameEmpty = TextUtils.isEmpty(nameFilter);
        boolean typeEmpty = !hasTypeFilter();

        // Only -1 and 1 can pass. -1 passes every contact, 1 passes contacts whose
        // getCommunicate() is 1, and any other value makes every contact fail.
        boolean isStatusMatched = statusFilter == -1;
        if (statusFilter != -1 && statusFilter == 1 && chatContact.getCommunicate() == 1){
            isStatusMatched = true;
        }
        if (!isStatusMatched) {
            return false;
        }
        // The type rule is skipped when hasTypeFilter is false, that is, for an empty list or one
        // holding only -1.
        if (!typeEmpty) { // 状态筛选
            if (!matchesTypes(chatContact)) {
                return false;
            }
        }

        if (!TextUtils.isEmpty(nameFilter)) {
            if (!matchesName(chatContact)) return false;
        }
        return true;
    }

    private boolean matchesName(ChatContactRelative chatContact) {
        // Case-sensitive substring match tried against contact name, then job name, then company
        // names; a hit in any one passes.
        boolean matchesName = containsText(chatContact.getContactName(), nameFilter);
        if (matchesName) {
            return true;
        }

        matchesName = containsText(chatContact.getJobName(), nameFilter);
        if (matchesName) {
            return true;
        }

        matchesName = containsText(chatContact.getCompanyNames(), nameFilter);
        if (matchesName) {
            return true;
        }

        return false;
    }

    private boolean matchesTypes(ChatContactRelative chatContact) {
        boolean matchesStatus = false;
        // Passes when getStatus() equals any selected value.
        for (int value : selectedTypes) {
            if (chatContact.getStatus() == value) {
                matchesStatus = true;
                break;
            }
        }
        return matchesStatus;
    }

    // 全量Contact过滤
    private void requestFilter(List<RecentContact> sourceData, final boolean isLimit) {
        // The copy is taken on the calling thread, so changes to the manager's list after this
        // call do not affect the queued pass.
        final List<RecentContact> source = new ArrayList<>(sourceData);
        final ChatContactFilter self = this;
        filterHandler.post(new Runnable() {
            @Override
            public void run() {
                self.applyFilter(isLimit, source);
            }
        });
    }

    // 全量Contact过滤
    private void applyFilter(boolean isLimit, List<RecentContact> sourceData) {
        List<RecentContact> source = new ArrayList<>();
        // When true, source is allContacts itself. The loop adds to allContacts only when isLimit
        // is false, so iterating it here is safe from changes.
        if (isLimit) {
            source = allContacts;
        } else {
            allContacts.clear();
            source = sourceData;
        }
        filteredContacts.clear();
        int typeOne = 0;
        int unread = 0;
        List<RecentContact> unreadList = new ArrayList<>();
        for (RecentContact contact : source) {
            ChatContactRelative chatContact = contactManager.getChatItem(contact.getContactId());
            boolean currentSubmit = false;
            if (!isLimit) {
                currentSubmit = matchesCompany(chatContact);
                if (currentSubmit) {
                    allContacts.add(contact);
                }
            } else {
                currentSubmit = true;
            }
            if (currentSubmit && matchesAll(chatContact)) {
                filteredContacts.add(contact);
                if (chatContact.getCommunicate() == 1) typeOne++;      // 对我发起沟通
                // For example, a contact with status 8 and 2 unread messages counts once toward
                // unread and is added once to unreadList.
                if (chatContact.getStatus() == 8 && contact.getUnreadCount() > 0) {              // 待我回复未读联系人个数
                    unread++;
                    unreadList.add(contact);
                }
            }
        }

        // Counters and list are published only after the loop, each in a single assignment.
        typeOneCount = typeOne;
        unreadCount = unread;
        unreadContacts = unreadList;
        notifyResultChanged();
    }

    @Override
    public void onDataChanged(List<RecentContact> contacts) {
        requestFilter(contacts, false);
    }

    @Override
    public void onItemChanged(int operate, RecentContact contact, ChatContactRelative chatContact) {
        // The arguments are captured so the change runs on the filter thread in order with any
        // pending full pass.
        final RecentContact chat = contact;
        final ChatContactRelative item = chatContact;
        final int op = operate;
        final ChatContactFilter self = this;
        filterHandler.post(new Runnable() {
            @Override
            public void run() {
                self.applyContactChange(chat, op, item);
            }
        });
    }

    /**
     *  更新未筛选前的总数据，
     *  刷新筛选后的总数据,
     *  刷新与本地筛选规则相符合的筛选后的结果数据的显示
     */
    private void applyContactChange(RecentContact chat, int op, ChatContactRelative chatContact) {
        // Any entry with the same contact id is first removed from both lists. Op 3 stops there,
        // as a removal. Any other op re-adds the contact to allContacts if the company matches,
        // and to the front of filteredContacts if every rule matches. A notification goes out only
        // when something was removed or added.
        boolean isMatch = false;
        boolean isDataChange = false;
        Iterator<RecentContact> iterator = allContacts.iterator();
        while (iterator.hasNext()) {
            RecentContact existing = iterator.next();
            if (TextUtils.equals(existing.getContactId(), chat.getContactId())) {
                iterator.remove();
                filteredContacts.remove(existing);
                isDataChange = true;
                break;
            }
        }

        if (op != 3) {
            if (matchesCompany(chatContact)) {
                allContacts.add(chat);
                isMatch = true;
            }

            if (isMatch && matchesAll(chatContact)) {
                isDataChange = true;
                filteredContacts.add(0, chat);
            }
        }

        // The counters are adjusted from the item's own fields, and only on op 1, which
        // increments, and op 3, which decrements but never below 0.
        if (chatContact != null) {  // 更新brief信息
            if (chatContact.getCommunicate() == 1) {
                if (op == 1) {      // 记录沟通个数
                    typeOneCount++;
                } else if (op == 3 && typeOneCount > 0) {
                    typeOneCount--;
                }
            }

            if (chatContact.getStatus() == 8 && chat.getUnreadCount() > 0) {
                if (op == 1) {              // 记录
                    unreadCount++;
                    // The list is copied before it is changed, so a list already returned by
                    // getUnreadContacts stays as it was.
                    List<RecentContact> unreadList = new ArrayList<>(unreadContacts);
                    unreadList.add(chat);
                    unreadContacts = unreadList;
                } else if (op == 3 && unreadCount > 0) {
                    unreadCount--;
                    List<RecentContact> unreadList = new ArrayList<>(unreadContacts);
                    unreadList.remove(chat);
                    unreadContacts = unreadList;
                }
            }
        }

        if (isDataChange) {
            notifyResultChanged();
        }
    }

    /**
     * Each pass posts one dispatch, but the dispatch reads deliveredContacts only when it runs. If
     * several passes finish before the main thread gets to them, each dispatch may deliver the
     * newest snapshot.
     */
    private void notifyResultChanged() {
        // 在主线程通知结果
        deliveredContacts = new ArrayList<>(filteredContacts);
        final ChatContactFilter self = this;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                self.dispatchFilterResult();
            }
        });
    }

    private void dispatchFilterResult() {
        // With no listener set, the result is still available from getFilteredContacts.
        if (listener != null) {
            // This is a copy taken on the filter thread; later passes do not change it.
            listener.onFilterResult(deliveredContacts);
        }
    }

    public boolean hasActiveFilter() {
        return !TextUtils.isEmpty(nameFilter) || hasTypeFilter() || statusFilter != -1
                || !TextUtils.isEmpty(companyFilter);
    }

    // 状态列表仅含 -1 时表示未选择
    public boolean hasTypeFilter() {
        // The volatile field is read once, so both checks see the same list. For example, [-1]
        // gives false and [-1, 8] gives true.
        List<Integer> types = selectedTypes;
        return !types.isEmpty() && !(types.size() == 1 && types.get(0) == -1);
    }

    public List<RecentContact> getFilteredContacts() {
        return deliveredContacts;
    }

    public void setFilterListener(FilterResultListener listener) {
        this.listener = listener;
    }

    public int getTypeOneCount() {
        return typeOneCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public List<RecentContact> getUnreadContacts() {
        return unreadContacts;
    }

    /**
     * Runs on the calling thread over the manager's whole list and ignores every filter. It counts
     * contacts with unread messages per job id and stores the total under the key "".
     */
    public Map<String, Integer> getCompanyCounts() {
        Map<String, Integer> brief = new HashMap<>();
        int sum = 0;
        for (RecentContact contact : contactManager.getContacts()) {
            ChatContactRelative chatContact = contactManager.getChatItem(contact.getContactId());
            if (chatContact == null) continue;
            if (contact.getUnreadCount() > 0) {   // 显示 未读联系人个数
                sum++;
                Integer count = brief.get(chatContact.getJobId());
                brief.put(chatContact.getJobId(), count == null ? 1 : count + 1);
            }
        }
        brief.put("", sum);
        return brief;
    }

    private boolean containsText(String origin, String target) {
        // An empty target matches any non-empty origin, but matchesName is only reached when
        // nameFilter is not empty.
        return !TextUtils.isEmpty(origin) && origin.contains(target);
    }

    /**
     * Called on the main thread with the snapshot from the latest finished pass.
     */
    public interface FilterResultListener {
        void onFilterResult(List<RecentContact> result);
    }
}
