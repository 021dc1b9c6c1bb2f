/*
 * Filters recent chat contacts by name as the user types, and opens a chat with the contact the
 * user taps. The static contactManager must be set before this screen starts. initList hands it to
 * both the ChatContactFilter and the adapter, and onDestroy clears it. Each text change calls
 * setNameFilter, and results arrive through onFilterResult, which replaces the adapter's data. A
 * tap builds a parameter map from the contact id and, when the manager has a related job, that
 * job's id and name. It then starts ChatActivity and closes this screen.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorrera.recruit.R;
import com.lorrera.recruit.model.ChatContactRelative;
import com.lorrera.recruit.utils.ChatContactFilter;
import com.lorrera.recruit.utils.DrawableClickHelper;
import com.lorrera.recruit.utils.RecentContactsManager;
import com.lorrera.recruit.view.adapater.ChatSearchAdapter;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.HashMap;
import java.util.List;

public class ChatSearchActivity  extends BaseActivity implements TextWatcher, ChatContactFilter.FilterResultListener {

    private static final String LOG_TAG = "ChatSearchActivity";

    private EditText searchInput;       //搜索框
    private RecyclerView resultView;    //结果列表

    //搜索工具
    private ChatContactFilter searcher;
    private ChatSearchAdapter adapter;

    //操作管理者
    public static RecentContactsManager contactManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_search);
        initView();
        initList();
    }

    /** 初始化视图 */
    private void initView(){
        searchInput = (EditText) findViewSafely(R.id.et_chatTitleSearch);
        resultView = (RecyclerView) findViewSafely(R.id.rv_searchList);

        findAndBindClick(R.id.tv_chatSearchCancel,true);

        // Tapping the drawable at index 2 of the search box empties the text, which fires
        // afterTextChanged and so runs the filter again with an empty name.
        DrawableClickHelper.bindDrawableClick(searchInput, 2, (view, drawable, i) -> clearSearchText(view, drawable, i));

    }

    /** 清理搜索框内容 */
    private void clearSearchText(View view, Drawable drawable, int i) {
        searchInput.setText("");
    }

    /** 初始化列表 */
    private void initList(){
        if (contactManager == null){
            Log.d(LOG_TAG,"请先设置sChatContactManager");
            finish();
        }
        // The filter and the adapter get the same manager instance.
        searcher = new ChatContactFilter(contactManager);
        searcher.setFilterListener(this);

        adapter = new ChatSearchAdapter(this,contactManager);
        resultView.setLayoutManager(new LinearLayoutManager(this));
        resultView.setAdapter(adapter);

        // The watcher is registered only after searcher exists, because afterTextChanged calls
        // into it.
        searchInput.addTextChangedListener(this);

        adapter.setOnItemClickListener((adapter, view, position) -> onContactClick(adapter,view,position));
    }


    /** 点击了某个Item */
    private void onContactClick(BaseQuickAdapter adapter,View view,int position){
        // The position indexes the adapter's current data, which is whatever the last filter
        // result set.
        RecentContact contact = (RecentContact) this.adapter.getData().get(position);
        HashMap<String,Object> map = new HashMap<>();
        map.put("im_targetUserId",contact.getContactId());
        // When getChatItem returns null, only the target user id goes into the map.
        ChatContactRelative jobItem = contactManager.getChatItem(contact.getContactId());
        if (jobItem != null){
            map.put("RELATIVE_JOB_FLAG", jobItem.getJobId());
            map.put("RELATIVE_JOB_NAME", jobItem.getJobName());
        }



        Intent intent = new Intent(this,ChatActivity.class);
        intent.putExtra("param_map",(HashMap)map);
        startActivity(intent);
        // Closing here means that leaving the chat returns past this search screen.
        finish();
    }



    @Override
    public void onClick(View view) {
        super.onClick(view);

        if (view.getId() == R.id.tv_chatSearchCancel){//退出
            finish();
        }
    }

    /** 搜索完毕，展示列表 */
    @Override
    public void onFilterResult(List<RecentContact> datas) {
        // Replaces the whole list rather than appending to it.
        adapter.setNewData(datas);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence s, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        //关键字变化，重新搜索
        searcher.setNameFilter(searchInput.getText().toString());
    }


    @Override
    protected void onDestroy() {
        // Drops the adapter's job info provider before the static manager is cleared.
        adapter.setJobInfoProvider(null);
        contactManager = null;
        super.onDestroy();
    }
}
