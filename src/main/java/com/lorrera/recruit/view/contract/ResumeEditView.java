/*
 * BaseView contract that callers both push to and read from. They push list refreshes, a
 * visibility state, four counters, field text, a string pair, a page number and a not-reply count.
 * They read the filter type, a string parameter map, and the stop-job title and layout widgets.
 */
package com.lorrera.recruit.view.contract;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public interface ResumeEditView extends BaseView
{

    void refreshList(List<JSONObject> state);

    void showState(int visibility);

    int getFilterType();

    void setCounts(int invitationCount, int waitReplyCount, int notMatchCount, int filterCount);

    void updateItemState(int position, boolean isCheck);

    void fillField(String state, String content);

    HashMap<String, String> getParams();

    TextView getStopJobTitle();

    void fillPair(String first, String second);

    void setPageNo(int color);

    LinearLayout getStopJobLayout();

    void showNotReplyCount(int count);
}
