/*
 * Shows a list of positions to pick from, filled either by a presenter request named by the
 * "apiName" extra or from a JSON list the caller passes in. The presenter reports back through
 * RequestView: showJobList fills the adapter, and showStatusMessage drives the loading-state
 * overlay on the list. Retrying runs loadData again with the same extras.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.InfoListPresenter;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.view.adapater.PositionSelectionAdapter2;
import com.lorrera.recruit.view.contract.RequestView;
import com.lorrera.recruit.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择招聘的职位页面
 */
public class PositionSelectionActivity extends BaseActivity implements RequestView {
    private XListView listView;
    private InfoListPresenter presenter;
    private PositionSelectionAdapter2 adapter;
    private String apiName = "";
    private String type = ""; //招聘的类型：不为空时拼到apiName
    private String selectDataListStr = ""; // 外部已选列表，用于直接显示不再请求

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_position_selection);
        presenter = RepositoryFactory.getInstance().createInfoListPresenter();
        presenter.attach(this, this);
        initViews();
        loadData();
    }

    private void initViews() {
        apiName = getIntent().getStringExtra("apiName");
        type = getIntent().getStringExtra("type");
        selectDataListStr = getIntent().getStringExtra("select_data_list_str");

        listView = (XListView) findViewById(R.id.mListView);
        initLoadingLayout();
        setTitleBar("招聘的职位", "", true, true, "#ffffff");
        adapter = new PositionSelectionAdapter2(this, apiName);
        listView.setAdapter(adapter);
    }

    private void loadData() {
        // With no apiName, the list goes straight to state 3 and no request is sent.
        if(TextUtils.isEmpty(apiName)){
            showLoadingState(3, listView, "");
            return;
        }
        showLoadingState(1, listView, "");
        // For get_invite_station with a type, the type is appended as a query parameter, so type
        // "2" requests "get_invite_station&type=2"; without a type, the plain apiName is requested
        // by the last branch.
        if (!TextUtils.isEmpty(apiName) && apiName.equals("get_invite_station") && !TextUtils.isEmpty(type)) {
            presenter.loadList(apiName + "&type=" + type);
        }
        else if (!TextUtils.isEmpty(apiName) && apiName.equals("selectMyOwnData")) {
            loadLocalData();
        } else {
            presenter.loadList(apiName);
        }
    }

    private void loadLocalData(){
        try {
            // A malformed string throws JSONException, which shows state 3 with a parse-failure
            // message.
            JSONArray dataArray = new JSONArray(selectDataListStr);
            List<JSONObject> newList = new ArrayList<>();
            for(int i = 0; i < dataArray.length(); i++){
                // optJSONObject yields null for elements that are not objects, and those nulls go
                // into the list unchanged.
                newList.add(dataArray.optJSONObject(i));
            }
            showJobList(newList);
            showStatusMessage(2, "");
        } catch (JSONException e) {
            e.printStackTrace();
            showStatusMessage(3, "数据解析失败");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoadRetryClick() {
        // Reloads before the base retry handling runs.
        loadData();
        super.onLoadRetryClick();
    }

    @Override
    public void onBackClick() {
        finish();
        super.onBackClick();
    }

    @Override
    public void showStatusMessage(int state, String message) {
        showLoadingState(state, listView, message);
    }

    @Override
    public void showJobList(List<JSONObject> infoList) {
        adapter.setData(infoList);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        presenter = null;
        super.onDestroy();
    }
}
