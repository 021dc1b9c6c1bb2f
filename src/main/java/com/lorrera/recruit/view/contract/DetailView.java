/*
 * BaseListView contract for a detail page: tabs from a JSONArray with a selected index, a job
 * list, a favorite flag, the detail object and contact data.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface DetailView extends BaseListView
{

    void showTabs(int selected, JSONArray data);

    void showJobs(List<JSONObject> data, boolean textLength);

    void setFavorite(boolean isFavorite, int textLength);

    void showDetail(JSONObject state);

    void showContact(JSONObject detail);

}
