/*
 * BaseView contract that shows JSON jobs and a company, and toggles one row's checked state.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface BrowseView extends BaseView
{

    void showJobList(List<JSONObject> paramList);

    void showCompany(String state);

    void updateItemState(int position, boolean isChecked);

}
