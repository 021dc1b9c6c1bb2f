/*
 * BaseView contract that shows a JSON job list and a share link, and sets one row's share state.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface ShareView extends BaseView
{

    void showJobList(List<JSONObject> paramList);

    void showShareLink(String state);

    void setShareState(int position, boolean isChecked);

}
