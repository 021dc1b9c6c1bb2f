/*
 * Builds the message list from two sources. One is interaction summaries loaded from the server
 * and merged into a cache file per type; the other is recent chat contacts filtered by
 * ChatContactFilter. attach must run first: it creates the contacts manager and the filter, and
 * registers this presenter so that filter results call refreshList. loadInteractionMessages
 * rebuilds the summaries through onMessagesLoaded and recomputes AppPaths.totalCount. refreshList
 * puts the summaries ahead of the contacts only when no filter is active. The job list is fetched
 * once unless forced, gets an "all" entry first, and is annotated with per-job counts for the
 * filter view.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ChatContactFilter;
import com.lorrera.recruit.utils.FileUtils;
import com.lorrera.recruit.utils.RecentContactsManager;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.contract.TagView;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagePresenter implements ChatContactFilter.FilterResultListener {
    private RecentContactsManager sessionHelper;
    private ChatContactFilter contactManager;
    /**
     * Holds a mix of RecentContact entries and JSONObject summaries, which is why its element type
     * is Object.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * At most one summary per loaded type, "2" or "3", and only when that type's cache has a last
     * message.
     */
    private List<JSONObject> interactionMsgs = new ArrayList<>();

    private JSONArray jobList;
    private JSONArray jobFilterList;

    private Activity activity;
    private TagView messageView;

    public void attach(Activity activity, TagView tagView) {
        this.activity = activity;
        this.messageView = tagView;
        this.sessionHelper = new RecentContactsManager(this.activity);
        this.contactManager = new ChatContactFilter(this.sessionHelper);
        this.contactManager.setFilterListener(this);
    }

    public void loadInteractionMessages() {
        VolleyApi.request(this.activity, "get_interaction_msg", null, new VolleyApi.ResponseListener(){
            @Override
            public void response(String result) {
                // Both start as null, so the finally block still runs onMessagesLoaded after a
                // failure; with null arrays, appendMessages only re-reads the cached data.
                JSONArray companyMsgs = null, hrMsgs = null;
                try {
                    JSONObject data = new JSONObject(result);
                    if (data.optBoolean("success")) {
                        data = data.optJSONObject("data");
                        companyMsgs = data.optJSONArray("company_msg_list");
                        hrMsgs = data.optJSONArray("hr_msg_list");
                    }
                } catch(Exception e) {
                    messageView.showStatusMessage(3, "");
                    e.printStackTrace();
                } finally {
                    // Summaries and totalCount are rebuilt from the cache even when the request or
                    // parsing failed; the list itself is not redrawn until refreshList.
                    onMessagesLoaded(companyMsgs, hrMsgs);
                    stopSession();
                }
            }
        });
    }

    public void stopSession() {
        sessionHelper.fetchPersonStatus(null);
    }

    public void loadChatJobList(boolean force) {
        // A non-null jobList skips the request unless force is set; a failed load leaves it null,
        // so the next call tries again.
        if (!force && jobList != null) return;
        VolleyApi.request(this.activity, "chat_job_list", null, result -> onJobListLoaded(result));
    }

    private void onJobListLoaded(String result) {
        try {
            JSONObject data = new JSONObject(result);
            if (data.getBoolean("success")) {
                jobList = data.optJSONArray("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // In the finally block, so the filter list with its "all" entry is built and shown
            // even when loading fails.
            buildJobFilter();
        }
    }

    private void buildJobFilter() {
        try {
            jobFilterList = new JSONArray();
            JSONObject job = new JSONObject();
            job.put("station", "全部");
            // The "all" entry uses an empty job_id; getJobListJson therefore gives it whatever
            // count the map holds under "".
            job.put("job_id", "");
            jobFilterList.put(job);
            if (jobList != null && jobList.length() > 0) {
                for (int i = 0; i < jobList.length(); ++i) {
                    jobFilterList.put(jobList.optJSONObject(i));
                }
            }
            messageView.showTagList(jobFilterList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void appendMessages(JSONArray msgs, String type) {
        try {
            // Each type has its own cache file holding "is_new", "time", "last_message" and
            // "data".
            String content = FileUtils.readFile(AppPaths.getMessageFilePath(type));
            JSONObject cache;
            JSONArray cached;
            if (TextUtils.isEmpty(content)) {
                cache = new JSONObject();
                cached = new JSONArray();
            } else {
                cache = new JSONObject(content);
                cached = cache.optJSONArray("data");
            }
            // The unread count accumulates across loads until onTypeUpdated empties the file.
            int isNew = cache.optInt("is_new", 0);
            if (msgs != null && msgs.length() > 0) {
                String lastMsg = "", lastTime = "";
                if (msgs.length() > 0) {
                    JSONArray newMsg = new JSONArray();
                    JSONObject msg;
                    // New messages go first in server order, followed by the cached ones, and the
                    // first new message supplies last_message and time.
                    for (int i = 0; i < msgs.length(); i++) {
                        msg = msgs.optJSONObject(i);
                        if (i == 0) {
                            lastMsg = msg.optString("msg");
                            lastTime = msg.optString("create_time");
                        }
                        newMsg.put(msg);
                    }
                    for (int j = 0; j < cached.length(); j++) {
                        msg = cached.optJSONObject(j);
                        newMsg.put(msg);
                    }
                    // Example: a cached is_new of 2 plus three new messages writes 5, and 5 is
                    // added to totalCount.
                    isNew += msgs.length();
                    cache.put("is_new", isNew);
                    cache.put("time", lastTime);
                    cache.put("last_message", lastMsg);
                    cache.put("data", newMsg);
                    FileUtils.writeFile(AppPaths.getMessageFilePath(type), cache.toString());
                }
            }
            // Added even when nothing new arrived, so totalCount sums the stored unread counts of
            // every type processed.
            AppPaths.totalCount += isNew;
            if (!TextUtils.isEmpty(cache.optString("last_message"))) {
                JSONObject interactiveMessage = new JSONObject();
                interactiveMessage.put("type", type);
                interactiveMessage.put("is_new", isNew);
                interactiveMessage.put("last_message", cache.optString("last_message"));
                interactiveMessage.put("sent_time", AppUtils.formatTime("yyyy-MM-dd HH:mm:ss", cache.optString("time")));
                interactionMsgs.add(interactiveMessage);
            }
        } catch (Exception e) {
            messageView.showStatusMessage(3, "");
            e.getLocalizedMessage();
        }
    }

    public void refreshList() {
        try {
            // Rebuilt from scratch on each call from the current filtered contacts and the
            // summaries.
            items.clear();
            List<RecentContact> FilteredChatLists = contactManager.getFilteredContacts();
            if (FilteredChatLists != null && FilteredChatLists.size() > 0)
                items.addAll(FilteredChatLists);
            // 是过滤状态就不添加消息状态与互动消息
            if (!contactManager.hasActiveFilter()) {
                // Inserted at index 0, so the summaries appear above the chat contacts.
                if (interactionMsgs != null && interactionMsgs.size() > 0)
                    items.addAll(0, interactionMsgs);
            }
            if (!AppUtils.isNetworkConnected())
                ToastHelper.showToast("无法获取网络");
            messageView.showHistory(items);
        } catch (Exception e) {
            // Still shows whatever items were built before the failure.
            messageView.showHistory(items);
            e.getLocalizedMessage();
        }
    }

    public void onTypeUpdated(String type, String id) {
        try {
            // Type "1" removes a chat contact by id. Types "2" and "3" empty that type's cache
            // file, which resets its unread count and history, and drop its summaries. Any other
            // type does nothing.
            if (type.equals("1")) {
                if (!TextUtils.isEmpty(id)) {
                    sessionHelper.removeContact(id);
                    refreshList();
                }
            } else if (type.equals("2") || type.equals("3")) {
                // An empty file makes the next appendMessages start from a fresh cache with is_new
                // 0.
                FileUtils.writeFile(AppPaths.getMessageFilePath(type), "");
                Iterator iterator = interactionMsgs.iterator();
                while(iterator.hasNext()) {
                    JSONObject item = (JSONObject) iterator.next();
                    if (type.equals(item.optString("type"))) {
                        iterator.remove();
                    }
                }
                refreshList();
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public void showTags(HashMap<String, String> msgMap) {
        messageView.showFilters(msgMap);
    }

    public String getJobListJson() {
        if (jobFilterList != null && jobFilterList.length() > 0) {
            try {
                // Counts are looked up by job_id, and jobs with no entry get 0. The entries are
                // changed in place, so getJobFilterList also returns the counts.
                Map<String, Integer> map = contactManager.getCompanyCounts();
                for (int i = 0; i < jobFilterList.length(); i++) {
                    JSONObject data = jobFilterList.optJSONObject(i);
                    Integer count = map.get(data.optString("job_id"));
                    if (count != null)
                        data.put("waitReplyNum", count);
                    else
                        data.put("waitReplyNum", 0);
                }
                return jobFilterList.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Returns an empty string until buildJobFilter has produced a list.
        return "";
    }

    public boolean hasItems() {
        return items.size() > 0;
    }

    public void onMessagesLoaded(JSONArray leaveMsg, JSONArray hrChatMsg) {
        try {
            // The old summaries are removed from items before the list is cleared, so stale
            // entries do not stay in items.
            if (interactionMsgs.size() > 0) {
                items.removeAll(interactionMsgs);
                interactionMsgs.clear();
            }
            // Reset before appending, so the total covers only this load's types.
            AppPaths.totalCount = 0;
            // Type "2" is read and counted only for a bound account; otherwise its cache file is
            // left untouched.
            if (AppPrefs.getBindAccount())
                appendMessages(leaveMsg, "2");
            appendMessages(hrChatMsg, "3");
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public void showToast(String msg) {
        messageView.showNotice(msg);
    }

    public ChatContactFilter getContactManager() {
        return contactManager;
    }

    public RecentContactsManager getSessionHelper() {
        return sessionHelper;
    }

    public JSONArray getJobFilterList() {
        return jobFilterList;
    }

    @Override
    public void onFilterResult(List<RecentContact> result) {
        refreshList();
    }
}
