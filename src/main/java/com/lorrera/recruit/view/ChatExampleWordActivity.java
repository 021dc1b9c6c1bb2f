/*
 * Lists saved phrase templates and lets the user add more, up to 30, through the title-bar action.
 * loadExampleWords fills the static exampleWords list from get_template_list and hands it to the
 * adapter in a finally block. showAddDialog sends a new phrase in the request path and appends it
 * to the list locally on success. Because the list is static, its entries outlive the activity and
 * are shown again if a later load fails.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.widget.ListView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.adapater.ExampleWordAdapter;
import com.lorrera.recruit.widget.AddExampleWordDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatExampleWordActivity extends BaseActivity {
	
	/**
	 * Shared by every instance and replaced only when a load succeeds.
	 */
	public static List<JSONObject> exampleWords=new ArrayList<>();
	private ListView listView;
	private ExampleWordAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_example_word);
		initView();
	}

	private void initView() {
		setTitleBar("选择常用语", "添加", true, false, "#ffffff");
		initLoadingLayout();
		listView = findViewSafely(R.id.listView);
		adapter = new ExampleWordAdapter(this);
		listView.setAdapter(adapter);
		showLoadingState(1, listView, "");
		loadExampleWords();
	}
	
	private void loadExampleWords(){
		VolleyApi.request(this, "get_template_list", null, new VolleyApi.ResponseListener() {
			@Override
			public void response(String volleyResponse) {
				try {
					JSONObject json = new JSONObject(volleyResponse);
					boolean isSuccess=json.optBoolean("success");
					if (isSuccess) {
						exampleWords.clear();
						JSONArray array = json.optJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							exampleWords.add(array.optJSONObject(i));
						}
					}
					// Examples: a success with 3 entries shows the list. A failure with 5 entries
					// left from an earlier load still shows them, plus a toast. A success with no
					// entries shows 暂无数据, and a failure with none shows the server msg.
					if (exampleWords.size()>0) {
						showLoadingState(2, listView, "");
						if (!isSuccess) {
							ToastHelper.showToast("数据加载失败!");
						}
					} else {
						showLoadingState(3, listView, isSuccess ? "暂无数据" : json.optString("msg"));
					}
				} catch (JSONException e) {
					showLoadingState(3, listView, "对不起,没找到你要的信息");
					e.printStackTrace();
				} finally {
					adapter.setItems(exampleWords);
				}
			}
		});
	}
	
	private void showAddDialog(){
		AddExampleWordDialog dialog=new AddExampleWordDialog(this);
        dialog.setListener(new AddExampleWordDialog.ExampleWordListener() {
            @Override
            public void onSelected(final String exampleWord) {
                // If URL encoding throws, the unencoded text is sent as is.
                String encodedWord = String.valueOf(exampleWord);
                try {
                    // 内容拼接在请求地址中,需要编码
                    encodedWord = URLEncoder.encode(encodedWord, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                VolleyApi.request(ChatExampleWordActivity.this, "save_template_msg&content=" + encodedWord, null, new VolleyApi.ResponseListener() {
                    @Override
                    public void response(String volleyResponse) {
                        try {
                            JSONObject json = new JSONObject(volleyResponse);
                            if(json.optBoolean("success")){
                                JSONObject object=new JSONObject();
                                // The new entry pairs the id from the reply's data with the
                                // original, unencoded text.
                                object.put("id", json.optJSONObject("data").optString("id"));
                                object.put("content", exampleWord);
                                exampleWords.add(object);
                                adapter.setItems(exampleWords);
                            }else{
                                ToastHelper.showToast(json.optString("msg"));
                            }
                        } catch (JSONException e) {
                            ToastHelper.showToast("常用语保存失败!");
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        dialog.show();
	}

    @Override
    public void onLoadRetryClick() {
        super.onLoadRetryClick();
        // Returns to the loading state before requesting again.
        showLoadingState(1, listView, "");
        loadExampleWords();
    }

	@Override
	public void onRightTitleClick() {
		super.onRightTitleClick();
		// The limit is checked against the local list, which after a failed load may still hold
		// entries from an earlier load.
		if(exampleWords.size()>=30){
			ToastHelper.showToast("常用语最多保存30条");
		}else{
            showAddDialog();
		}
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
