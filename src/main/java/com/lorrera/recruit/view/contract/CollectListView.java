/*
 * BaseListView contract that shows a JSON resume list and sets one row's collect flag.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface CollectListView extends BaseListView
{
    void showResumeList(List<JSONObject> state);

    void setCollectState(int position, boolean isCheck);
}
