/*
 * Lets the user pick an address by typing a keyword. Each non-empty edit or tap on search runs a
 * city POI search, and the reply fills a list of up to 15 tappable rows. For every row with
 * coordinates, a separate reverse-geocode request later fills that row's detail text with
 * province, district and street. Tapping a row returns the shown address, a short form and the
 * coordinates as the activity result. When the search gives no POI list, a single row echoing the
 * typed text returns only that text.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.LocationHelper;
import com.lorrera.recruit.utils.ParamCache;

/**
 * 新增地址界面
 */
public class PoiSearchActivity extends BaseActivity {
    //POI检索
    private PoiSearch poiSearch;


    private EditText addressInput;//输入的地址
    private LinearLayout addressList;//搜索的地址
    private ImageView clearButton;//删除按钮

    //POI检索接口
    OnGetPoiSearchResultListener poiResultListener = new OnGetPoiSearchResultListener() {
        //获取POI检索结果
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // Runs on each POI search reply and rebuilds the list from scratch, so the rows show
            // whichever reply arrived last.
            showPoiResults(poiResult);
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            poiDetailResult.getAddress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the input, list and buttons by id.
        setContentView(R.layout.activity_search_house);
        initViews();
        // poiSearch is created here, after initViews attaches the text watcher that uses it; the
        // watcher only reaches it on later edits.
        initSearch();
    }

    //初始化
    private void initViews() {
        setTitleBar("添加新地址", "", true, true, "");
        addressInput = (EditText) findViewSafely(R.id.et_address);
        addressList = (LinearLayout) findViewSafely(R.id.ll_addressArea);
        findAndBindClick(R.id.tv_search, true);
        clearButton = (ImageView) findAndBindClick(R.id.iv_clearAddress, true);
        addressInput.setFocusable(true);
        addressInput.setFocusableInTouchMode(true);
        // Focus here, plus the showSoftInput call in initSearch, opens the keyboard on the input
        // as the screen appears.
        addressInput.requestFocus();
        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every non-empty edit, including each single typed character, sends a new city
                // search. Emptying the field only hides the clear button and leaves the last rows
                // in place.
                if (!TextUtils.isEmpty(s.toString())) {
                    //有输入时显示删除按钮并检索
                    clearButton.setVisibility(View.VISIBLE);
                    // The city comes from cached param "5", falling back to the fixed city name
                    // when that is empty. The keyword is read from the field rather than from s,
                    // which here hold the same text.
                    poiSearch.searchInCity((new PoiCitySearchOption())
                            .city(TextUtils.isEmpty(ParamCache.getParam("5")) ? "重庆" : ParamCache.getParam("5"))
                            .keyword(addressInput.getText().toString()));
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
    }

    //检索
    private void initSearch() {
        //POI检索
        poiSearch = PoiSearch.newInstance();
        //设置POI检索结果监听
        poiSearch.setOnGetPoiSearchResultListener(poiResultListener);
        //请求定位
        LocationHelper.getInstance().requestLocation(this, null);

        InputMethodManager imm = (InputMethodManager) addressInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(addressInput, 0);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_search:
                // This uses the cached param "5" as the city, or the fixed city name when that is empty.
                poiSearch.searchInCity((new PoiCitySearchOption()).city(TextUtils.isEmpty(ParamCache.getParam("5")) ? "重庆" : ParamCache.getParam("5")).keyword(addressInput.getText().toString()));
                break;
            case R.id.iv_clearAddress:
                // Emptying the field fires afterTextChanged, which hides the clear button without
                // searching.
                addressInput.setText("");
                break;
        }
    }

    /**
     * 页面返回事件，隐藏软键盘并关闭界面
     */
    @Override
    public void onBackClick() {
        super.onBackClick();
        // Hides the keyboard before the screen closes, the same step each result path takes before
        // finish.
        hideKeyboard();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        if (poiSearch != null) {
            // The null check covers a destroy that happens before initSearch has run.
            poiSearch.destroy();
        }
        super.onDestroy();
    }


    //显示POI检索结果
    private void showPoiResults(PoiResult poiResult) {
        addressList.removeAllViews();
        if (poiResult != null && poiResult.getAllPoi() != null) {
            // Caps the rows at 15: 20 POIs give 15 rows, and 8 give 8.
            int size = poiResult.getAllPoi().size() > 15 ? 15 : poiResult.getAllPoi().size();
            for (int i = 0; i < size; i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_poi_address, null);
                TextView address = view.findViewById(R.id.tv_address);
                TextView detail = view.findViewById(R.id.tv_detail);
                PoiInfo poiInfo = poiResult.getAllPoi().get(i);
                if (poiInfo != null) {
                    address.setText(poiInfo.name);
                    if (poiInfo.location != null) {
                        // Each row starts its own reverse geocode. The detail stays empty until
                        // that reply arrives, and rows whose POI has no location keep an empty
                        // detail.
                        reverseGeocode(poiInfo.location.latitude, poiInfo.location.longitude, detail);
                    }
                }
                // 绑定监听器
                view.setOnClickListener(temp -> finishWithAddress(detail, poiInfo, temp));
                // The click listener captures this row's own detail view and POI, so each row
                // returns its own data.
                addressList.addView(view);
            }
        } else {
            // When the result or its POI list is null, the typed text itself is offered as the
            // only choice.
            View view = LayoutInflater.from(this).inflate(R.layout.item_poi_address, null);
            TextView address = view.findViewById(R.id.tv_address);
            String inputText = addressInput.getText().toString();
            address.setText(inputText);
            addressList.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // Only "address" is put here; no short address or coordinates are returned on
                    // this path.
                    intent.putExtra("address", inputText);
                    setResult(Activity.RESULT_OK, intent);
                    hideKeyboard();
                    finish();
                }
            });
        }
    }

    // 选择地址结束，返回数据
    private void finishWithAddress(TextView detail, PoiInfo poiInfo, View temp) {
        Intent intent = new Intent();
        // Takes whatever the detail view shows at tap time, which is the reverse-geocoded text
        // once its reply has arrived, or the not-found text on failure.
        intent.putExtra("address", detail.getText().toString());
        intent.putExtra("short_address", AppUtils.getShortAddress(detail));
        if (poiInfo != null && poiInfo.location != null) {
            // Coordinates go out as strings, and only when the POI has a location, so the caller
            // may receive an address without them.
            intent.putExtra("latitude", String.valueOf(poiInfo.location.latitude));
            intent.putExtra("longitude", String.valueOf(poiInfo.location.longitude));
        }
        setResult(Activity.RESULT_OK, intent);
        hideKeyboard();
        finish();
    }

    //根据经纬度获取地址(地理逆编码)
    public void reverseGeocode(double latitude, double longitude, TextView detail) {
        //创建GeoCoder实例对象
        GeoCoder[] mSearch = {GeoCoder.newInstance()};

        // mSearch is a one-element array so that the anonymous listener below can reach the
        // GeoCoder and destroy it. Each call makes a new GeoCoder bound to one detail view.
        mSearch[0].reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));

        //设置反地理编码位置坐标监听器
        mSearch[0].setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            //获取地理正编码结果
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // A null result or any error code shows a fixed not-found text and leaves the tag
                // unset. Either branch then destroys the GeoCoder, so each instance serves one
                // reply.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    detail.setText("未找到相关信息");
                } else {
                    ReverseGeoCodeResult.AddressComponent addressDetail = result.getAddressDetail();
                    StringBuilder builder = new StringBuilder();
                    StringBuilder total = new StringBuilder();
                    // Province is appended without an emptiness check. Example: province P,
                    // district D, street S give the text "P-D-S" and the tag "D-S". With no
                    // district they give "P-S" and "-S".
                    total.append(addressDetail.province);
                    String district = addressDetail.district;
                    if (!TextUtils.isEmpty(district)) {
                        total.append("-").append(district);
                        builder.append(district);
                    }
                    String street = addressDetail.street;
                    if (!TextUtils.isEmpty(street)) {
                        total.append("-").append(street);
                        builder.append("-").append(street);
                    }
                    detail.setText(total.toString());
                    // The tag keeps the district-street form without the province, next to the
                    // full text shown in the view.
                    detail.setTag(builder.toString());
                }
                //释放地理编码检索实例
                mSearch[0].destroy();
            }
        });
    }
}
