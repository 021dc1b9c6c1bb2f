/*
 * BaseView contract that shows a JSON job list and sets the checked state of the row at a
 * position.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface ListRefreshView extends BaseView
{

    void setItemChecked(int position, boolean isChecked);

    void showJobList(List<JSONObject> paramList);

}
