/*
 * Standalone contract, not extending BaseListView, that shows a coded status message and a JSON
 * list.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface ReportView
{

    void showStatusMessage(int state, String message);

    void showJobList(List<JSONObject> listDatas);

}
