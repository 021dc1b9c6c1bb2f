/*
 * Detail-screen contract over BaseView: detail objects, a company, empty and retry states, a
 * count, sharing and refresh.
 */
package com.lorrera.recruit.view.contract;

import android.app.Activity;

import org.json.JSONObject;

public interface ActionView extends BaseView
{

    void showDetailWithTitle(JSONObject detail, String title);
    void showDetail(JSONObject detail);

    void showCompany(String companyId);

    void showEmpty();
    void showRetry();

    void hideEmpty();

    void showCount(int count);

    void openShare(Activity container, String jobName);

    void refresh();

}
