/*
 * BaseListView contract that shows JSON jobs and sets one row's favorite flag.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface CalendarView extends BaseListView
{
    void showJobList(List<JSONObject> state);

    void setFavoriteState(int position, boolean isFavorite);
}
