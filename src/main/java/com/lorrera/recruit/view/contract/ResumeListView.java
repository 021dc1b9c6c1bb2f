/*
 * BaseView contract that shows a JSON job list and a page count, toggles the checked state of the
 * row at a position, and sets four counters in one call.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface ResumeListView extends BaseView
{

    void showJobList(List<JSONObject> state);

    void showPageCount(int count);

    void updateItemState(int position, boolean isCheck);

    void setCounts(int invitationCount, int waitReplyCount, int notMatchCount, int filterCount);

}
