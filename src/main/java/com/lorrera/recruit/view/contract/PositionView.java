/*
 * BaseView contract for a position form. It fills station and address fields, fills a four-part
 * province, city, area and address set, shows a JSON job list and toggles row checks.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface PositionView extends BaseView
{
    void fillField(String station, String address);

    void showJobList(List<JSONObject> state);

    void fillAddress(String provinceName, String cityName, String areaName, String address);

    void updateItemState(int position, boolean isChecked);

}
