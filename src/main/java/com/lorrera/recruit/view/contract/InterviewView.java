package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

/**
 * Declares the same methods as OfferView and inherits every BaseView and LoadingView callback.
 */
public interface InterviewView extends BaseView
{

    void showJobList(List<JSONObject> state);

    void setMargins(int marginRight, int marginTop, int marginLeft, int marginBottom);

    void updateItemState(int position, boolean isChecked);

    void showCount(int count);

}
