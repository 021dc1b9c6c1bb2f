package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

/**
 * Declares the same methods as InterviewView, on top of BaseView.
 */
public interface OfferView extends BaseView
{

    void updateItemState(int position, boolean isChecked);

    void showJobList(List<JSONObject> state);

    void setMargins(int marginRight, int marginTop, int marginLeft, int marginBottom);

    void showCount(int count);

}
