/*
 * Shows a paged list of auto-greeting chat results for contacts passed in through the intent,
 * filtered by a job tab, and keeps a count of contacts still to process. onCreate reads the
 * contacts and loads the job list; handleJobList builds the tabs and calls selectJob, which resets
 * paging and calls requestChatPage. Each request sends up to three account ids from contacts,
 * starting at contactIndex, to chat_fast_hello, and pull-up loading fetches the next three. Each
 * account seen for the first time in a response is added to handledAccounts and gets a read
 * receipt through NimManager, which lowers the pending count.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.model.FastProcessContact;
import com.lorrera.recruit.utils.NimManager;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.adapater.FastProcessChatAdapter;
import com.lorrera.recruit.widget.SListView;
import com.lorrera.recruit.widget.TabIndicator;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FastProcessingAutoChatActivity extends BaseActivity {

    /**
     * Identifies the position picker result. onActivityResult's parameter has the same name, so
     * the field is read there as this.requestCode.
     */
    private final int requestCode = 0x0100;
    private RelativeLayout releasePositionLayout;
    private TabIndicator tabIndicator;
    private TextView numberText;
    private SListView listView;
    private FastProcessChatAdapter adapter;

    /**
     * Items accumulated across pages; cleared only when a first-page response arrives.
     */
    private List<JSONObject> dataList = new ArrayList<JSONObject>();

    private HashMap<String, String> params = new HashMap<>();
    private int page = 1;
    /**
     * The server time from the first page, sent as updateflag with later pages and reset to empty
     * on a job switch.
     */
    private String updateTime = "";
    /**
     * Empty means all jobs; otherwise only contacts whose job id equals this value are sent.
     */
    private String jobFlag = "";
    private int selectedJobIndex = 0;
    /**
     * Null until the job list loads. Index 0 is the synthetic all-jobs entry, so the indices line
     * up with the tab titles.
     */
    private JSONArray jobArray = null;

    //待处理的联系人ID集合
    private List<FastProcessContact> contacts = new ArrayList<>();
    /**
     * Keyed by account id, so a returned account can be matched to its contact and message uuid.
     */
    private Map<String, FastProcessContact> contactMap = new HashMap<>();
    //已经处理完的联系人ID集合
    private Map<String, String> handledAccounts = new HashMap<>();
    private List<String> sentAccounts = new ArrayList<>();
    //分页处理contacts,每页处理3个
    private int contactIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_processing_auto_chat);
        initIntent();
        initView();
        initData();
    }

    private void initIntent(){
        Intent intent = getIntent();
        if(intent != null){
            // The tab index from the caller; it is applied once the job list has loaded.
            selectedJobIndex = intent.getIntExtra("key_select_job_position", 0);
        }
    }

    private void initView() {
        initLoadingLayout();
        this.findAndBindClick(R.id.iv_back, true);
        this.findAndBindClick(R.id.iv_spreadAdvertisingJobTop, true);
        releasePositionLayout = (RelativeLayout) this.findViewSafely(R.id.rl_releasePositionTop);
        tabIndicator = (TabIndicator) this.findViewSafely(R.id.ti_advertisingJobTop);
        numberText = (TextView)this.findViewSafely(R.id.tv_number);

        listView = (SListView) this.findViewSafely(R.id.listView);
        adapter = new FastProcessChatAdapter(this);
        listView.setAdapter(adapter);
        listView.setDisableMoreThanOneScreen(true);
        listView.setUpPullLoadMoreListener(() -> FastProcessingAutoChatActivity.this.loadNextPage());

        releasePositionLayout.setVisibility(View.VISIBLE);
        tabIndicator.setOnTabSelectedListener(FastProcessingAutoChatActivity.this::selectJob);
    }

    private void loadNextPage(){
        // page is advanced before the request; rollbackPage undoes this if the request fails.
        page++;
        requestChatPage();
    }

    private void initData(){
        Intent intent = getIntent();
        if(intent != null){
            // A missing contact list closes the screen, and the return skips the job list request.
            ArrayList<FastProcessContact> contactsIntent = intent.getParcelableArrayListExtra("wait_process_contact_ids");
            if(contactsIntent != null){
                this.contacts = contactsIntent;
                this.contactMap.clear();
                for(FastProcessContact contact : contacts){
                    this.contactMap.put(contact.getAccountId(), contact);
                }
                this.adapter.setFastProcessData(contactMap, this.sentAccounts);
                // Pending count is contacts minus handled accounts; for example, 10 contacts with
                // 4 handled shows 6.
                this.numberText.setText((this.contacts.size() - this.handledAccounts.size()) + "人待处理");
            }else{
                finish();
                return;
            }
        }

        this.showLoadingState(1, null, "");
        this.requestJobList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_spreadAdvertisingJobTop:
                // The picker opens only after the job list has loaded.
                if (jobArray == null || jobArray.length() <= 0) {
                    return;
                }
                Intent intent = new Intent(this, PositionSelectionActivity.class);
                intent.putExtra("apiName","selectMyOwnData");
                intent.putExtra("select_data_list_str", jobArray.toString());
                startActivityForResult(intent, requestCode);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == RESULT_OK && data != null) {
             jobFlag = data.getStringExtra("jobFlag");
             int position = data.getIntExtra("position",0);
             // The picker returns a jobFlag, but selectJob then overwrites it with the job_id at
             // the returned position.
             selectJob(position);
        }
    }

    private String buildContactIds(){
        // Walks contacts from contactIndex and advances it for every contact examined, matched or
        // not. It collects up to three account ids whose job id equals jobFlag, or any job id when
        // jobFlag is empty, and page 1 restarts at index 0. Example with job ids A,B,A,A,A and
        // jobFlag A: page 1 takes indices 0,2,3 and leaves contactIndex at 4; page 2 takes index 4
        // and leaves 5, equal to the size. The result is comma-joined, and empty if nothing
        // matches.
        if(page == 1){
            contactIndex = 0;
        }

        List<String> sub = new ArrayList<>();
        for(int i = this.contactIndex; i < contacts.size(); i++){
            contactIndex++;
            FastProcessContact contact = this.contacts.get(i);
            String id = contact.getAccountId();
            String jobId = contact.getJobId();
            if(TextUtils.isEmpty(this.jobFlag)){
                sub.add(id);
            }else if(TextUtils.equals(this.jobFlag, jobId)){
                sub.add(id);
            }

            if(sub.size() == 3) break;
        }

        return TextUtils.join(",",sub);
    }

    private void requestChatPage() {
        // Both values are captured before buildContactIds moves contactIndex, so a failed response
        // can restore the state this request started from.
        final int requestPage = page;
        final int startIndex = contactIndex;
        String accountIds = buildContactIds();
        params.put("page_pageno",String.valueOf(page));
        params.put("page_pagesize","3");
        params.put("updateflag", updateTime);
        params.put("person_account_ids", accountIds);
        VolleyApi.request(this, "chat_fast_hello", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    if (jobj.optBoolean("success")) {
                        // Tests the current page at response time, not requestPage: a first page
                        // stores the server time and replaces the list.
                        if (page <= 1) {
                            page = 1;
                            updateTime = jobj.optString("time");
                            dataList.clear();
                        }

                        JSONArray jarray = jobj.optJSONArray("data");
                        if (jarray != null) {
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject data = jarray.optJSONObject(i);
                                if (data == null) continue;
                                String accountId = data.optString("person_account");
                                // handledAccounts removes duplicates, so each account gets one
                                // read receipt even if several pages return it.
                                if(!handledAccounts.containsKey(accountId)){
                                    //更新日志为已读
                                    handledAccounts.put(accountId, "1");
                                    showLoadFailed(accountId);
                                }
                                dataList.add(data);
                            }
                        }
                    } else {
                        rollbackPage(requestPage, startIndex);
                    }

                    // Whether more data exists depends only on unsent local contacts, not on
                    // anything in the server response.
                    boolean hasMoreData = contactIndex < contacts.size();
                    listView.onLoadComplete(jobj.optBoolean("success"), hasMoreData);
                    if(dataList.size() > 0){
                        showLoadingState(2, null, "");
                        if (!jobj.optBoolean("success")) {
                            ToastHelper.showToast("加载数据失败!");
                        }
                    }else {
                        // With an empty list the message depends on the outcome: a generic no-data
                        // text on success, the server msg on failure.
                        String errorMsg = jobj.optBoolean("success") ? "暂无信息" : jobj.optString("msg");
                        showLoadingState(3, null, errorMsg);
                    }
                } catch (Exception e) {
                    rollbackPage(requestPage, startIndex);
                    listView.onLoadComplete(false, contactIndex < contacts.size());
                    if (dataList.size() > 0) {
                        showLoadingState(2, null, "");
                        ToastHelper.showToast("加载数据失败!");
                    } else {
                        showLoadingState(3, null, "对不起,没找到你要的信息");
                    }
                    e.getLocalizedMessage();
                } finally {
                    // Runs on every outcome, so the adapter and the pending count always reflect
                    // dataList and handledAccounts.
                    adapter.setItems(dataList);
                    numberText.setText((contacts.size() - handledAccounts.size()) + "人待处理");
                }
            }
        });
    }

    private void rollbackPage(int requestPage, int startIndex) {
        // Only later pages roll back, and only if page has not moved since the request. For
        // example, a failed page 3 returns page to 2 and contactIndex to where page 3 started. If
        // a job switch has already reset page to 1, nothing changes.
        if (requestPage > 1 && page == requestPage) {
            page--;
            contactIndex = startIndex;
        }
    }

    @Override
    public void showLoadingState(int opcode, View view, String message) {
        // The view argument is ignored; loading states always apply to listView.
        super.showLoadingState(opcode, listView, message);
    }

    private void selectJob(int selectedIndex){
        // Out-of-range indices and an unloaded job list are ignored. A valid job resets page and
        // updateTime so the chat list reloads from the start for that job.
        if(selectedIndex < 0) {
            return;
        }
        if(jobArray == null || jobArray.length() == 0){
            return;
        }
        if(selectedIndex >= jobArray.length()) {
            return;
        }
        JSONObject object = jobArray.optJSONObject(selectedIndex);
        if(object != null){
            jobFlag = object.optString("job_id");
            selectedJobIndex = selectedIndex;
            tabIndicator.setSelectedTab(selectedIndex);
            //切换job，重新加载聊天列表数据
            this.showLoadingState(1, null, "");
            this.page = 1;
            this.updateTime = "";
            requestChatPage();
        }

        // The pending count is shown only on the all-jobs tab at index 0.
        numberText.setVisibility(selectedIndex == 0 ? View.VISIBLE : View.GONE);
    }

    private void requestJobList(){
        // The job list is fetched once; later calls return while jobArray holds entries.
        if(jobArray != null && jobArray.length() > 0) return;
        VolleyApi.request(this, "chat_job_list", null, response -> handleJobList(response));
    }

    private void handleJobList(String response) {
        // jobArray is rebuilt with the all-jobs entry first, then the server items. Station titles
        // over 8 characters are cut to 8 plus "..", and the tabs are reset only when the titles
        // change. If success is false or missing, jobArray keeps its earlier value (null on first
        // load), and a null jobArray shows the empty state. An empty server list leaves only the
        // all-jobs entry, so only index 0 can load.
        try {
            JSONObject jobj = new JSONObject(response);
            if (jobj.getBoolean("success")) {
                JSONArray jarray = jobj.optJSONArray("data");
                jobArray = defaultJobArray();
                if (jarray != null && jarray.length() > 0) {
                    ArrayList<String> titles = new ArrayList<>(jarray.length());
                    titles.add("全部");
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject object = jarray.optJSONObject(i);
                        jobArray.put(object);
                        String station = object.optString("station");
                        if (station.length() > 8) {
                            station = station.substring(0, 8) + "..";
                        }
                        titles.add(station);
                    }
                    if(!titles.equals(tabIndicator.getTabTitles())){
                        tabIndicator.setTabTitles(titles);
                        tabIndicator.setSelectedTab(selectedJobIndex);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jobArray == null) {
            showLoadingState(3, null, "对不起,没找到你要的信息");
            return;
        }
        selectJob(selectedJobIndex);
    }

    private void showLoadFailed(String accountId) {
        // Account ids without a contact are skipped. The message lookup is asynchronous, and the
        // callback marks that contact's chat as read.
        FastProcessContact contact = contactMap.get(accountId);
        if (contact != null) {
            NimManager.getInstance().fetchMessageByUuid(contact.getMessageUuid(), message -> FastProcessingAutoChatActivity.saveContactMessage(accountId, message));
        }
    }

    private static void saveContactMessage(String accountId, IMMessage message){
        // A null message, meaning no message was found for the uuid, sends no receipt and leaves
        // the unread count.
        if(message != null) {
            NimManager.getInstance().sendReadReceipt(accountId, message);
            NimManager.getInstance().clearUnread(accountId);
        }
    }

    /**
     * 初始的jobArray数据，带一个“全部”选项
     */
    private JSONArray defaultJobArray() {
        // Returns null only if building the entry throws JSONException; handleJobList then shows
        // the empty state.
        try {
            JSONArray jarray = new JSONArray();
            JSONObject jobj = new JSONObject();
            jobj.put("station", "全部");
            jobj.put("job_id", "");
            jarray.put(jobj);
            return jarray;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBackClick() {
        // The activity closes after the base back handling runs.
        super.onBackClick();
        this.finish();
    }
}
