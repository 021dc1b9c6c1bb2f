/*
 * BaseView contract with the same four callbacks as InterviewView: row checked state, a JSON job
 * list, four counters set together, and a total count.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface OfferView extends BaseView
{

    void updateItemState(int position, boolean isChecked);

    void showJobList(List<JSONObject> state);

    void setCounts(int invitationCount, int waitReplyCount, int notMatchCount, int filterCount);

    void showCount(int count);

}
