/*
 * Shows the company addresses as a list. It starts in the loading state, requests
 * get_company_address once and collects each entry's add_info string. The collected list goes to
 * the adapter in a finally block, so the adapter is set whether the request succeeded, failed or
 * could not be parsed.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.widget.ListView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.adapater.AddressListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatAddressActivity extends BaseActivity {

	private ListView listView;//地址列表
	private List<String> addresses=new ArrayList<>();
	private AddressListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_address);
		initView();
	}
	
	private void initView(){
		setTitleBar("发送地址", "", true, true, "");
		initLoadingLayout();
		listView = findViewSafely(R.id.listView);
		adapter=new AddressListAdapter(this);
		listView.setAdapter(adapter);
		showLoadingState(1, listView, "");
		loadAddresses();
	}

	private void loadAddresses() {
		VolleyApi.request(this, "get_company_address", null, new VolleyApi.ResponseListener() {
			@Override
			public void response(String volleyResponse) {
				try {
					JSONObject json = new JSONObject(
							volleyResponse);
					if (json.optBoolean("success")) {
						// The content state is set before the data array is read. If the array is
						// missing, the loop throws and the catch switches to the failure state.
						showLoadingState(2, listView, "");
						JSONArray array = json.optJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							addresses.add(array.optJSONObject(i).optString("add_info"));
						}
					} else {
						showLoadingState(3, listView, json.optString("msg"));
					}
				} catch (Exception e) {
					e.getLocalizedMessage();
					showLoadingState(3, listView, "对不起,没找到你要的信息");
				} finally {
					adapter.setItems(addresses);
				}
			}
		});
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
