// Stand-in for the Baidu map search SDK OnGetPoiSearchResultListener: receives POI search results.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);
}
