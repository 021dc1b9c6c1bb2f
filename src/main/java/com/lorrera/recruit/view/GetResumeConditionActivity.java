/*
 * Lists resume filter options: recruiting positions when the intent extra "getResumeCondition" is
 * "1", and downloaders for any other non-empty value. With no extra the activity finishes at once.
 * VolleyApi loads the chosen API, and the returned JSON objects are appended to list and handed to
 * PositionSelectionAdapter, while base-class loading states show progress, empty results or
 * errors, and the retry button requests again.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.adapater.PositionSelectionAdapter;
import com.lorrera.recruit.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简历筛选条件列表页：招聘的职位 / 下载人
 */
public class GetResumeConditionActivity extends BaseActivity {
/**
 * 职位
 */
private List<JSONObject> list = new ArrayList<>();
private String type = "";
private XListView mListView;
private PositionSelectionAdapter adapter;

@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_get_resume_condition);
initView();
// initView may already have called finish, but onCreate keeps running, so this guard stops a
// request with no type.
if (!TextUtils.isEmpty(type)) {
loadData();
}
}

/**
 * 初始化View
 */
private void initView() {
type = getIntent().getStringExtra("getResumeCondition");
if (TextUtils.isEmpty(type)) {
finish();
return;
}
mListView = (XListView) findViewSafely(R.id.mListView);
initLoadingLayout();
setTitleBar(type.equals("1") ? "招聘的职位" : "下载人", "", true, true, "#ffffff");
adapter = new PositionSelectionAdapter(this, type);
mListView.setAdapter(adapter);
}

/**
 * 加载数据
 */
private void loadData() {
showLoadingState(1, mListView, "");
requestTags();
}

/*
* 获取招聘的职位或下载人列表*/
public void requestTags() {
// Type "1" selects the positions API and any other type the accounts API.
String api = type.equals("1") ? "get_download_tags" : "get_download_account";
VolleyApi.request(this, api, null, new VolleyApi.ResponseListener() {
@Override
public void response(String notes) {
try {
JSONObject object = new JSONObject(notes);
if (object.getBoolean("success")) {
JSONArray positionArray = object.optJSONArray("data");
for (int i = 0; i < positionArray.length(); i++) {
list.add(positionArray.optJSONObject(i));
}
// State 2 shows the list and state 3 shows the message, used for an empty array or a false success
// flag.
showStatus(list.size() > 0 ? 2 : 3, "暂无信息");
} else {
showStatus(3, object.optString("msg"));
}
} catch (Exception e) {
showStatus(3, "对不起,没找到你要的信息");
e.getLocalizedMessage();
} finally {
// The adapter receives the list in every case, including after a parse failure.
adapter.setItems(list);
}
}
});
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
super.onActivityResult(requestCode, resultCode, data);

}

@Override
public void onLoadRetryClick() {
super.onLoadRetryClick();
showLoadingState(1, mListView, "");
requestTags();
}

@Override
public void onBackClick() {
finish();
super.onBackClick();
}

public void showStatus(int state, String message) {
showLoadingState(state, mListView, message);
}

@Override
protected void onDestroy() {
super.onDestroy();
}
}
