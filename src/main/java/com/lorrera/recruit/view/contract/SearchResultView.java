/*
 * BaseListView contract that shows tags with a selected subset and a JSON job list, and sets one
 * row's checked state.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface SearchResultView extends BaseListView
{

    void showTags(List<String> data, List<String> selectedData);

    void showJobList(List<JSONObject> state);

    void updateItemState(int position, boolean isCheck);

}
