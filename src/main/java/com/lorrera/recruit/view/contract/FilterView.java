/*
 * BaseListView contract that shows a JSON job list and a notice, and sets one row's checked state.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface FilterView extends BaseListView
{

    void showJobList(List<JSONObject> state);

    void updateItemState(int position, boolean isCheck);

    void showNotice(String notice);

}
