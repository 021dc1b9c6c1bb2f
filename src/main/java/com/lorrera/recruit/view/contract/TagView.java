/*
 * BaseListView contract that shows a filter map, a JSONArray tag list, a history list of plain
 * objects, and a notice.
 */
package com.lorrera.recruit.view.contract;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public interface TagView extends BaseListView
{

    void showFilters(HashMap<String, String> filter);

    void showTagList(JSONArray tag);

    void showHistory(List<Object> history);

    void showNotice(String notice);

}
