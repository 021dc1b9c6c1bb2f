package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

/**
 * Like InterviewView without setCounts, and it inherits the BaseView and LoadingView callbacks.
 */
public interface ApplyView extends BaseView
{

    void showJobList(List<JSONObject> paramList);

    void updateItemState(int position, boolean isChecked);

    void showCount(int count);

}
