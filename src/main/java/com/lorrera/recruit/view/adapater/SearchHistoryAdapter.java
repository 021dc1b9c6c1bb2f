/*
 * Binds each search-history row by casting its item to a JSONObject and showing that object's
 * "str" value in one text view.
 */
package com.lorrera.recruit.view.adapater;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.recruit.R;

import org.json.JSONObject;

public class SearchHistoryAdapter extends JSONQuickAdapter {
    public SearchHistoryAdapter() {
        super(R.layout.activity_find_search_resume_edit_codiniton_histoy_search);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        // A non-JSONObject item makes this cast throw.
        bindSearchText(holder, (JSONObject) o);
    }

    protected void bindSearchText(BaseViewHolder viewHolder, JSONObject str) {
        // optString gives an empty string when "str" is absent.
        viewHolder.setText(R.id.tv_often_search,str.optString("str"));
    }
}
