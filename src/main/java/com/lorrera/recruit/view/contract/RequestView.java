/*
 * Has the same two callbacks as ReportView: a status message with an int code, and a JSON list.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface RequestView
{
    void showStatusMessage(int state, String message);

    void showJobList(List<JSONObject> listDatas);

}
