/*
 * BaseListView contract that shows a JSON resume list and sets one row's checked state.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface CompanyListView extends BaseListView
{
    void showResumeList(List<JSONObject> state);

    void setResumeState(int position, boolean isCheck);
}
