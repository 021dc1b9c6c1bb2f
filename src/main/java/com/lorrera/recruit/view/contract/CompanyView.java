/*
 * BaseView contract that shows JSON jobs and a company, and toggles the checked state of the row
 * at a position.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface CompanyView extends BaseView
{

    void showJobList(List<JSONObject> state);

    void showCompany(String state);

    void updateItemState(int position, boolean isCheck);

}
