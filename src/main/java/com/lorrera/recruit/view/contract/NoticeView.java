/*
 * BaseListView contract that shows an info header from three strings and a JSON job list, and sets
 * the checked state of the row at a position.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface NoticeView extends BaseListView
{

    void showInfo(String state, String dateRangeString, String isWeb);

    void showJobList(List<JSONObject> state);

    void updateItemState(int position, boolean isChecked);

}
