/*
 * BaseListView contract that shows an info header from three strings, a JSON job list and a
 * notice, and sets per-row checked state.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface ChatView extends BaseListView
{

    void showInfo(String com_id, String datetime, String message);

    void showJobList(List<JSONObject> state);

    void showNotice(String notice);

    void updateItemState(int position, boolean isCheck);

}
