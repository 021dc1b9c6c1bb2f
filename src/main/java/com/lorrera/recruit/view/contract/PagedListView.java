package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

/**
 * Has the same list callbacks as ListRefreshView, plus a resume-count setter.
 */
public interface PagedListView extends BaseView
{

    void showJobList(List<JSONObject> paramList);

    void setItemChecked(int position, boolean isChecked);

    void showResumeCount(int visibility);

}
