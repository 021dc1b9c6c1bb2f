/*
 * Shows the recruiter's chat contact list with pull-to-refresh, job tabs, a "communicating"
 * toggle, a status filter popup and a greeting card for unread contacts. A presenter from
 * RepositoryFactory is attached with this fragment as its view and does the loading and filtering,
 * while the TagView overrides here (showHistory, showTagList, showStatusMessage and others) render
 * its results. NimManager recent-contact and receipt updates are passed on to the presenter's
 * session helper. Observation starts in onResume and stops in onStop unless the app runs in the
 * background. Child screens are opened with request codes 257 to 260 and handled in
 * onActivityResult.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorrera.recruit.R;
import com.lorrera.recruit.model.ChatContactRelative;
import com.lorrera.recruit.model.FastProcessContact;
import com.lorrera.recruit.presenter.MessagePresenter;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ChatContactFilter;
import com.lorrera.recruit.utils.NimManager;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.view.adapater.MessageListAdapter;
import com.lorrera.recruit.view.contract.TagView;
import com.lorrera.recruit.widget.CircleBorderTransform;
import com.lorrera.recruit.widget.MessageStatusPopup;
import com.lorrera.recruit.widget.SListView;
import com.lorrera.recruit.widget.TabIndicator;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment implements Observer<List<MessageReceipt>>,
        NimManager.RecentContactsListener, NimManager.ValueCallback<List<RecentContact>>,
        TagView {

    private static final String TAG = "MessageFragment";
    private MessagePresenter chatDataManager;
    private View rootView;
    private SListView listView;
    private TextView filterStatusText;
    private TextView communicatingText;
    private MessageListAdapter adapter;
    private RelativeLayout greetCardLayout, messageFiltrateLayout, messageTabTitleLayout;
    private TextView greetNumText;
    private LinearLayout headPortraitLayout;
    private ImageView replyClickImg;
    private TabIndicator advertisingJobTabs;
    private View redPointView;
    /**
     * Only ever set to 1 in this class; handed to the adapter with each update and exposed through
     * getPageIndex.
     */
    private int pageIndex = 1;
    /**
     * Cleared on pull-to-refresh; showLoadFailed stores its message here and getKeyword returns
     * it.
     */
    private String searchKeyword = "";
    private MessageStatusPopup filterPopup;
    /**
     * Index of the chosen job tab; reapplied when tab titles change and sent to the quick-reply
     * screen.
     */
    private int selectedPosition = 0;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by onCreateView so the onResume that follows skips a second contact fetch right after
     * loadData.
     */
    private boolean needsRefresh = false;

    @Override
    public void onCallback(List<RecentContact> recentContacts) {// 网易的通知
        updateRecentContacts(recentContacts);
    }

    @Override
    public void onEvent(List<MessageReceipt> messageReceipts) {// 网易的通知
        updateReceipts(messageReceipts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view and the attached presenter are kept for the fragment's lifetime, so
        // they are built only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message, null);
            chatDataManager = RepositoryFactory.getInstance().createMessagePresenter();
            chatDataManager.attach(getActivity(), this);
            initViews();
        }
        // A cached view may still sit in the old container; returning it while it has a parent
        // makes Android throw IllegalStateException when it is added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        needsRefresh = true;
        loadData();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs once the view exists, whether the fragment is shown or hidden.
        if (adapter != null) {
            adapter.setKeepSwipeOpen(isVisibleToUser);
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        bindLoadingViews(rootView);
        listView = (SListView) rootView.findViewById(R.id.mListView);
        findViewAndBindClick(rootView, R.id.iv_spreadAdvertisingJob, true);
        findViewAndBindClick(rootView, R.id.iv_searchContact, true);
        findViewAndBindClick(rootView, R.id.ll_reply, true);
        communicatingText = findViewAndBindClick(rootView, R.id.tv_communicating, true);
        filterStatusText = findViewAndBindClick(rootView, R.id.tv_filterStatus, true);
        greetNumText = findView(rootView, R.id.tv_greetNum);
        greetCardLayout = findViewAndBindClick(rootView, R.id.rl_greetCard, true);
        messageFiltrateLayout = findView(rootView, R.id.rl_messageFiltrate);
        messageTabTitleLayout = findView(rootView, R.id.rl_messageTabTitle);
        // Both header bars stay hidden until showHistory first delivers data.
        messageFiltrateLayout.setVisibility(View.GONE);
        messageTabTitleLayout.setVisibility(View.GONE);
        headPortraitLayout = findView(rootView, R.id.ll_headPortrait);
        replyClickImg = findView(rootView, R.id.iv_replyClickImg);
        advertisingJobTabs = findView(rootView, R.id.ti_advertisingJob);
        redPointView = findView(rootView, R.id.view_communicatingRedPoint);
        refreshLayout = findView(rootView, R.id.srl_refreshChat);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.base_color));
        advertisingJobTabs.setOnTabSelectedListener(index -> MessageFragment.this.selectTab(index));
        advertisingJobTabs.setSwipeRefreshLayout(refreshLayout);
        initList();
    }

    private void initList() {
        listView = (SListView) rootView.findViewById(R.id.mListView);
        listView.setSwipeRefreshLayout(refreshLayout);
        adapter = new MessageListAdapter(getActivity(), chatDataManager);
        listView.setAdapter(adapter);
        // Pull-to-refresh goes through refreshData rather than loadData, so it resets paging and
        // keyword and skips the loading state.
        refreshLayout.setOnRefreshListener(() -> MessageFragment.this.refreshData());
    }

    private void refreshData() {
        pageIndex = 1;
        searchKeyword = "";
        chatDataManager.loadInteractionMessages();
        // Passes true here, while loadData and onRetry pass false.
        chatDataManager.loadChatJobList(true);
    }

    private void loadData() {
        // The loading state (1) is shown only when the presenter holds nothing, so a recreated
        // view keeps its existing list visible while reloading.
        if (!chatDataManager.hasItems()) {
            showStatusMessage(1, "");
        }
        chatDataManager.loadInteractionMessages();
        chatDataManager.loadChatJobList(false);
    }


    @Override
    public void onRetry() {
        showStatusMessage(1, "");
        chatDataManager.loadInteractionMessages();
        chatDataManager.loadChatJobList(false);
        // Shows the loading state and requests both lists before the base class handles the retry.
        super.onRetry();
    }

    @Override
    public void showStatusMessage(int i, String s) {
        // State 1 is shown before loads start, 2 when contacts arrive and 3 with an empty-list
        // message.
        showState(i, listView, s);
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public void showLoadFailed(String message) {
        searchKeyword = message;
    }

    @Override
    public String getKeyword() {
        return searchKeyword;
    }

    @Override
    public void showFilters(HashMap<String, String> data) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("param_map", data);
        // Result code -1 (Activity.RESULT_OK) for 257 stops the presenter's session in
        // onActivityResult.
        startActivityForResult(intent, 257);
    }

    @Override
    public void showHistory(List<Object> contacts) {
        messageTabTitleLayout.setVisibility(View.VISIBLE);
        messageFiltrateLayout.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
        // Null and an empty list both take the empty branch.
        if (contacts != null && contacts.size() > 0) {
            MainActivity.instance.refreshTabBadge(2);
            showStatusMessage(2, "");
            adapter.updateData(contacts, pageIndex);
        } else {
            // With no contacts and no active filter, the global counters are zeroed before
            // the badge refresh, so the tab shows no stale count.
            if (!chatDataManager.getContactManager().hasActiveFilter()) {
                AppPaths.unreadCount = 0;
                AppPaths.totalCount = 0;
                MainActivity.instance.refreshTabBadge(2);
            }
            // The empty text depends on connectivity: no data versus a poor-network message.
            showStatusMessage(3, AppUtils.isNetworkAvailable() ? "暂无信息" : "网络不给力，请稍后再试");
        }
        ChatContactFilter chatHelper = chatDataManager.getContactManager();
        redPointView.setVisibility(View.GONE);
        communicatingText.setText(MessageFormat.format("沟通中 {0}", chatHelper.getTypeOneCount()));
        // The unread count decides whether the greeting card appears; see showGreetCard.
        showGreetCard(chatHelper.getUnreadCount());
        Log.d(TAG, "slin adapterNotifyData: " + (contacts != null ? contacts.size() : contacts));
    }


    @Override
    public void showNotice(String result) {
        Intent intent = new Intent(getActivity(),
                RecruitSecretaryActivity.class);
        intent.putExtra("which", result);
        startActivityForResult(intent, 258);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; 257 and 260 stop the session, 259 selects the returned job
        // tab.
        if (requestCode == 257 && resultCode == -1) {
            chatDataManager.stopSession();
        } else if (requestCode == 258) {
            // The notice screen (258) triggers a reload whatever its result code.
            chatDataManager.onMessagesLoaded(null, null);
            chatDataManager.refreshList();
        } else if (requestCode == 259 && resultCode == -1) {
            if (data != null) {
                // Without the extra the first tab (0) is selected.
                selectTab(data.getIntExtra("JOB_RESULT_INDEX", 0));
            }
        } else if (requestCode == 260 && resultCode == -1) {//快速回复状态又改变了
            chatDataManager.stopSession();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_spreadAdvertisingJob:
                String jobData = chatDataManager.getJobListJson();
                Intent chooseJobIntent = new Intent(getContext(), ChatScreenPositionActivity.class);
                chooseJobIntent.putExtra("JOB_DATA_STR", jobData);
                startActivityForResult(chooseJobIntent, 259);
                break;
            case R.id.iv_searchContact:
                // The search screen reads the session helper from this static field, so it is set
                // before the activity starts.
                ChatSearchActivity.contactManager = chatDataManager.getSessionHelper();
                AppUtils.startActivity(getActivity(), ChatSearchActivity.class);
                break;
            case R.id.tv_communicating:
                toggleCommunicating();
                break;
            case R.id.tv_filterStatus:
                showFilterPopup();
                break;
            case R.id.rl_greetCard://打招呼点击快速回复页面
            case R.id.ll_reply:
                Intent replyIntent = new Intent(getContext(), FastProcessingAutoChatActivity.class);
                replyIntent.putExtra("key_select_job_position", selectedPosition);
                ArrayList<FastProcessContact> contacts = new ArrayList<>();
                // Each unread contact becomes a FastProcessContact; contacts without a chat item
                // get empty job id and name but keep their recent message id.
                for (RecentContact recentContact : chatDataManager.getContactManager().getUnreadContacts()) {
                    ChatContactRelative contactRelative = chatDataManager.getSessionHelper().getChatItem(recentContact.getContactId());
                    if (contactRelative != null) {
                        contacts.add(new FastProcessContact(recentContact.getContactId(), contactRelative.getJobId(), contactRelative.getJobName(), recentContact.getRecentMessageId()));
                    } else {
                        contacts.add(new FastProcessContact(recentContact.getContactId(), "", "", recentContact.getRecentMessageId()));
                    }
                }
                replyIntent.putParcelableArrayListExtra("wait_process_contact_ids", contacts);
                startActivityForResult(replyIntent, 260);
                break;
            default:
                break;
        }
    }

    private void toggleCommunicating() {
        if (getContext() == null) {
            return;
        }
        // The text view's tag holds the toggle: "1" means on; each click flips it, restyles the
        // view and sends 1 (on) or -1 (off) as the status filter.
        if (TextUtils.equals("1", AppUtils.getViewTag(communicatingText))) {
            communicatingText.setTag("0");
            communicatingText.setBackgroundResource(R.drawable.shape_solid_f6f7f9_corners4);
            communicatingText.setTextColor(ContextCompat
                    .getColor(getContext(), R.color.color_base_font));
            chatDataManager.getContactManager().setStatusFilter(-1);
        } else {
            communicatingText.setTag("1");
            communicatingText.setBackgroundResource(R.drawable.shape_solid_blue_corners4);
            communicatingText.setTextColor(ContextCompat
                    .getColor(getContext(), R.color.white));
            chatDataManager.getContactManager().setStatusFilter(1);
        }
    }

    private void selectTab(int selectedIndex) {
        // Rejects out-of-range indexes; with three jobs, indexes 0 to 2 pass and 3 or -1 is
        // ignored, leaving the filter and selection unchanged.
        if (selectedIndex >= 0 && chatDataManager.getJobFilterList() != null
                && chatDataManager.getJobFilterList().length() != 0 && selectedIndex < chatDataManager.getJobFilterList().length()) {
            JSONObject job = chatDataManager.getJobFilterList().optJSONObject(selectedIndex);
            if (job != null) {
                selectedPosition = selectedIndex;
                // The job's "job_id" becomes the contact manager's company filter; tab highlight
                // and selectedPosition are updated only when the entry is a JSON object.
                chatDataManager.getContactManager().setCompanyFilter(job.optString("job_id"));
                advertisingJobTabs.setSelectedTab(selectedIndex);
            }
        }
    }

    private void showFilterPopup() {
        // The popup is built on first use and reused, so its listener is registered once.
        if (filterPopup == null) {
            final Activity context = getActivity();
            if (context != null) {
                filterPopup = new MessageStatusPopup(context);
                filterPopup.setOnSelectStatusListener(selectedStatusList -> {
                    applyFilter(context, selectedStatusList);
                });
            }
        }
        // A second click on the filter label closes an open popup.
        if (filterPopup.isShowing()) {
            filterPopup.dismiss();
        } else {
            filterPopup.showBelow(filterStatusText);
        }
    }

    private void applyFilter(Activity context, List<Integer> selectedStatusList) {
        // The view is styled from hasTypeFilter after the update, so choosing no statuses returns
        // the label to its plain style.
        chatDataManager.getContactManager().setTypeFilter(selectedStatusList);
        boolean selected = chatDataManager.getContactManager().hasTypeFilter();
        filterStatusText.setBackgroundResource(selected ? R.drawable.shape_solid_blue_corners4 :
                R.drawable.shape_solid_f6f7f9_corners4);
        filterStatusText.setTextColor(ContextCompat.getColor(context, selected ? R.color.white : R.color.color_base_font));
    }

    private void showGreetCard(int unreadCount) {
        // The card appears only above 10 unread contacts; with 12 unread it shows "12人向你打招呼~" and
        // up to 7 avatars.
        if (unreadCount > 10) {
            greetCardLayout.setVisibility(View.VISIBLE);
            greetNumText.setText(MessageFormat.format("{0}人向你打招呼~", unreadCount));
            Glide.with(this).load(R.drawable.reply_click).into(replyClickImg);
            // Old avatars are removed first so repeated updates don't stack duplicates.
            headPortraitLayout.removeAllViews();
            List<RecentContact> contacts = chatDataManager.getContactManager().getUnreadContacts();
            for (int i = 0; i < contacts.size(); i++) {
                if (i >= 7) {
                    break;
                }
                RecentContact contact = contacts.get(i);
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                        AppUtils.dpToPx(20f), AppUtils.dpToPx(20f));
                if (i > 0) {
                    // Each avatar after the first is pulled 7dp left over its 20dp neighbour,
                    // giving a 13dp step between overlapping circles.
                    linearParams.leftMargin = -AppUtils.dpToPx(7f);
                }
                imageView.setLayoutParams(linearParams);
                headPortraitLayout.addView(imageView);
                ChatContactRelative userProfile = chatDataManager.getSessionHelper().getChatItem(contact.getContactId());
                // Contacts with no chat item or an empty avatar URL get the default image directly
                // instead of a Glide load.
                if (userProfile != null && !TextUtils.isEmpty(userProfile.getAvatar())) {
                    Glide.with(this).load(userProfile.getAvatar())
                            .transform(new CircleBorderTransform(getContext(), 2, Color.parseColor("#ffffff")))
                            .placeholder(R.mipmap.chat_user_default)
                            .into(imageView);
                } else {
                    imageView.setImageResource(R.mipmap.chat_user_default);
                }
            }
        } else {
            greetCardLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTagList(JSONArray tagList) {
        // A null or empty list leaves the current tabs untouched.
        if (tagList == null || tagList.length() <= 0) {
            return;
        }
        List<String> jobItems = new ArrayList<>(tagList.length());
        for (int i = 0; i < tagList.length(); i++) {
            JSONObject job = tagList.optJSONObject(i);
            String word = job.optString("station");
            // Titles longer than 8 characters are cut: a 10-character station becomes its first 8
            // characters plus "..".
            if (word.length() > 8) {
                word = word.substring(0, 8) + "..";
            }
            jobItems.add(word);
        }
        // Tabs are rebuilt only when the titles change, and the stored selection is reapplied so a
        // refresh does not jump back to the first tab.
        if (!jobItems.equals(advertisingJobTabs.getTabTitles())) {
            advertisingJobTabs.setTabTitles(jobItems);
            advertisingJobTabs.setSelectedTab(selectedPosition);
        }
    }

    @Override
    public void onRecentContacts(List<RecentContact> list) {
        for (int i = 0; i < list.size(); i++) {
            RecentContact r = list.get(i);
            // Only one-to-one (P2P) sessions are added; other session types are dropped.
            if (r.getSessionType() == SessionTypeEnum.P2P) {
                chatDataManager.getSessionHelper().addContact(r);
            }
        }
    }

    public void updateRecentContacts(List<RecentContact> contacts) {
        chatDataManager.getSessionHelper().loadContacts(contacts);
    }

    public void updateReceipts(List<MessageReceipt> receipts) {
        chatDataManager.getSessionHelper().markReceipts(receipts);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped right after onCreateView, which already loaded data; on later resumes recent
        // contacts are fetched again and delivered to onCallback.
        if (!needsRefresh) {
            NimManager.getInstance().fetchRecentContacts(this);
        }
        needsRefresh = false;
        NimManager.getInstance().observeRecentContacts(this);
        NimManager.getInstance().observeMessageReceipt(this, true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // While the app is in the background, observers stay registered so updates keep reaching
        // this fragment.
        if (!NimManager.getInstance().inBackground) {// 如果不在后台运行
            NimManager.getInstance().unobserveRecentContacts();
            NimManager.getInstance().observeMessageReceipt(this, false);
        }
    }

}
