/*
 * BaseView contract that shows a JSON job list, sets four counters in one call, toggles a row's
 * checked state and shows a total count.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface InterviewView extends BaseView
{

    void showJobList(List<JSONObject> state);

    void setCounts(int invitationCount, int waitReplyCount, int notMatchCount, int filterCount);

    void updateItemState(int position, boolean isChecked);

    void showCount(int count);

}
