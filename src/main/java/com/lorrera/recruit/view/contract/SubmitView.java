/*
 * BaseListView contract that shows a JSON job list and an info header from three strings, and sets
 * one row's checked state.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface SubmitView extends BaseListView
{

    void showJobList(List<JSONObject> state);

    void updateItemState(int position, boolean isCheck);

    void showInfo(String com_id, String com_type, String message);

}
