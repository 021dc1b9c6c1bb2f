/*
 * Lets the user pick a location for a job chosen in HomePageFragment.jobList and returns that
 * choice to the caller. onCreate sets up the list, reads the job at the intent's position,
 * preselects its current address in the adapter and fetches the job's saved addresses with
 * get_address. The title bar's right button opens PoiSearchActivity with request 257. A place it
 * returns is either selected, if already listed, or saved with save_address and inserted into the
 * list. The save button hands back the adapter's selected address, short name and coordinates as
 * RESULT_OK.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.app.JobInfo;
import com.lorrera.recruit.utils.AddressUtils;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.Logger;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.adapater.HomePageAddressAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePageAddressActivity extends BaseActivity {

    private ListView listView;
    /**
     * Address entries as JSON objects with the keys address_info, short_address, map_x and map_y,
     * shared by loadAddresses, addAddress, findAddressIndex and the adapter.
     */
    private List<JSONObject> addresses = new ArrayList<JSONObject>();
    private HomePageAddressAdapter addressAdapter;
    private Button saveButton;
    /**
     * Address already set for the job; it decides where the matching entry is placed when loading,
     * and lets onClick detect an unchanged choice.
     */
    private String currentAddress = "";
    /**
     * Sent as job_id by loadAddresses.
     */
    private String jobId = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page_address);
        initViews();
        loadSelectedJob();
    }

    private void initViews() {
        setTitleBar("推荐地点", "新增", true, true, "");
        initLoadingLayout();
        saveButton = (Button) findAndBindClick(R.id.btn_saveNewAddress, true);
        listView = (ListView) findViewSafely(R.id.listView);
        addressAdapter = new HomePageAddressAdapter(HomePageAddressActivity.this);
        listView.setAdapter(addressAdapter);
        // The save button stays hidden until loadAddresses receives a non-empty list; the list
        // starts in loading state 1.
        saveButton.setVisibility(View.GONE);
        showLoadingState(1, listView, "");
    }

    private void loadSelectedJob() {
        // A missing extra gives -1, which, like a null or empty job list, closes the screen at
        // once.
        int selected = getIntent().getIntExtra("selectedJobPosition", -1);
        if (selected >= 0 && HomePageFragment.jobList != null && HomePageFragment.jobList.size() != 0) {
            JobInfo jobInfo = HomePageFragment.jobList.get(selected);
            currentAddress = jobInfo.getSalary();
            jobId = jobInfo.getId();
            // The adapter marks the current address as selected before the list arrives, so that
            // entry is highlighted once items are set.
            addressAdapter.setAddress(currentAddress);
            loadAddresses();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_saveNewAddress) {
            String address = addressAdapter.getAddress();
            String shortAddress = addressAdapter.getShortAddress();
            String longitude = addressAdapter.getMapX();
            String latitude = addressAdapter.getMapY();
            // An empty or unchanged selection finishes without setResult, so the caller gets the
            // default RESULT_CANCELED.
            if (TextUtils.isEmpty(address) || TextUtils.equals(address, currentAddress)) {
                finish();
            } else {
                Intent data = new Intent();
                data.putExtra("data", address);
                data.putExtra("shortAddress", shortAddress);
                data.putExtra("mapX", longitude);
                data.putExtra("mapY", latitude);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 257 is the request code used in onRightTitleClick; missing extras default to empty
        // strings below.
        if (requestCode == 257 && resultCode == Activity.RESULT_OK && data != null) {
            String address = data.getStringExtra("address");
            // A typed place (no POI found) comes back with the address alone; the rest are sent
            // as empty values, since a request cannot carry a null parameter.
            String shortAddress = data.getExtras().getString("short_address", "");
            String latitude = data.getExtras().getString("latitude", "");
            String longititude = data.getExtras().getString("longitude", "");

            if (!TextUtils.isEmpty(address)) {
                addAddress(address, shortAddress, longititude, latitude);
            }
        }
    }

    /**
     * Linear search on exact address_info text; returns the first match, or -1 when none matches
     * or the list is empty.
     */
    private int findAddressIndex(String address) {
        for (int i = 0; i < addresses.size(); i++) {
            String addr = addresses.get(i).optString("address_info");
            if (TextUtils.equals(address, addr)) {
                return i;
            }
        }
        return -1;
    }

    private void addAddress(final String address, final String shortAddress, final String longitude, final String latitude) {
        int existIndex = findAddressIndex(address);
        // A place already in the list is only selected, using its stored short name and
        // coordinates, and no save request is sent.
        if (existIndex >= 0) {
            JSONObject existAddress = addresses.get(existIndex);
            addressAdapter.setAddressInfo(existAddress.optString("address_info"), existAddress.optString("short_address"),
                    existAddress.optString("map_x"), existAddress.optString("map_y"));
            addressAdapter.notifyDataSetChanged();
            listView.smoothScrollToPosition(existIndex);
            return;
        }

        // The same map becomes the new list entry through AddressUtils.mapToJson, so its keys must
        // match the fields the server returns.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("address_info", address);
        params.put("map_x", longitude);
        params.put("map_y", latitude);
        params.put("short_address", shortAddress);
        showLoadingDialog(HomePageAddressActivity.this, "保存中...");
        VolleyApi.request(this, "save_address", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optBoolean("success")) {
                        JSONObject address1 = AddressUtils.mapToJson(params);
                        if (address1 != null) {
                            // A non-empty list gets the new entry at index 1, leaving the first
                            // entry in place: [A, B] becomes [A, new, B].
                            if (addresses.size() > 0) {
                                addresses.add(1, address1);
                            } else {
                                addresses.add(0, address1);
                            }
                            addressAdapter.setAddressInfo(address, shortAddress, longitude, latitude);
                            addressAdapter.setItems(addresses);
                        }
                        ToastHelper.showToast("保存成功");
                    } else {
                        ToastHelper.showToast(json.optString("msg"));
                    }
                } catch (Exception e) {
                    Logger.logV(e.getLocalizedMessage());
                } finally {
                    // The loading dialog closes on success, on a server failure and on a parse
                    // error alike.
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Fetches the job's addresses; the list is cleared only on success, so a failed reload keeps
     * the previous items.
     */
    private void loadAddresses() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("job_id", jobId);
        VolleyApi.request(this, "get_address", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String result) {
                boolean success = false;
                try {
                    JSONObject json = new JSONObject(result);
                    success = json.optBoolean("success");
                    if (success) {
                        addresses.clear();
                        showLoadingState(2, listView, "");

                        JSONArray array = json.optJSONArray("data");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.optJSONObject(i);
                                if (TextUtils.equals(jsonObject.optString("address_info"), currentAddress)) {
                                    // The entry matching currentAddress goes to index 0 if it is
                                    // first, otherwise to index 1: response [X, Y, C] with C
                                    // current gives [X, C, Y].
                                    addresses.add(i > 0 ? 1 : 0, jsonObject);
                                } else {
                                    addresses.add(jsonObject);
                                }
                            }
                        }
                    }
                    // State 2 shows the list and state 3 shows a message; a successful empty
                    // response shows the no-data text and a failure shows the server's msg.
                    if (success) {
                        if (addresses != null && addresses.size() > 0) {
                            showLoadingState(2, listView, "");
                        } else {
                            showLoadingState(3, listView, "暂无信息");
                        }
                    } else {
                        showLoadingState(3, listView, json.optString("msg"));
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    showLoadingState(3, listView, "对不起,没找到你要的信息");
                } finally {
                    // Runs after parse errors too, so the adapter and save button always reflect
                    // the list as it stands.
                    addressAdapter.setItems(addresses);
                    saveButton.setVisibility(addresses.size() > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void showLoadingState(int loadType, View view, String desctiption) {
        super.showLoadingState(loadType, view, desctiption);
        // The right title button ("新增") follows the visibility of the passed view after the base
        // class has updated it.
        setRightTitleVisible(view.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onLoadRetryClick() {
        super.onLoadRetryClick();
        // Back to loading state 1 before refetching, which also hides the right title button while
        // the view is hidden.
        showLoadingState(1, listView, "");
        loadAddresses();
    }

    @Override
    public void onRightTitleClick() {
        super.onRightTitleClick();
        // The result comes back in onActivityResult under request code 257.
        AppUtils.startActivityForResult(HomePageAddressActivity.this, PoiSearchActivity.class, 257);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

}
