/*
 * Binds each JSON job record into an item_advertising_job row. convert casts the list item to a
 * JSONObject and hands it to bindJobItem, which copies three string fields into text views.
 */
package com.lorrera.recruit.view.adapater;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.recruit.R;

import org.json.JSONObject;

public class AdvertisingJobAdapter extends JSONQuickAdapter
{

    public AdvertisingJobAdapter()
    {
        super(R.layout.item_advertising_job);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item)
    {
        // Any item that is not a JSONObject throws ClassCastException here.
        bindJobItem(helper, (JSONObject) item);
    }

    protected void bindJobItem(BaseViewHolder holder, JSONObject item)
    {
        // ---------- 显示字符串
        holder.setText(R.id.tv_jobName, item.optString("station"));
        // optString gives an empty string for a missing key instead of throwing, so absent fields
        // leave the text blank.
        holder.setText(R.id.tv_jobAddress, item.optString("area_name"));
        holder.setText(R.id.tv_jobSalary, item.optString("salary_text"));

    }

}
