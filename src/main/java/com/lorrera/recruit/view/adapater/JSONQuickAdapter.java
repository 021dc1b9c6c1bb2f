/*
 * Base adapter for lists whose items are JSONObjects, with ways to load them straight from a
 * JSONArray and to empty the list.
 */
package com.lorrera.recruit.view.adapater;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JSONQuickAdapter<K extends BaseViewHolder> extends BaseQuickAdapter<JSONObject, K> {

    public JSONQuickAdapter(int layoutResId) {
        super(layoutResId, new ArrayList<>());
    }

    public void replaceDataFromJson(JSONArray data){
        super.replaceData(toJsonObjectList(data));
    }

    public void setNewDataFromJson(JSONArray newData) {
        super.setNewData(toJsonObjectList(newData));
    }

    /**
     * Notifies only when something was actually removed.
     */
    public void clearItems() {
        if(mData!=null && !mData.isEmpty()){
            mData.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * A null or empty array gives a new empty list. Entries that are not objects come back from
     * optJSONObject as null and stay at their index.
     */
    public static List<JSONObject> toJsonObjectList(JSONArray array) {
        if (array == null || array.length() == 0) {
            return new ArrayList<>();
        } else {
            List<JSONObject> data = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                data.add(array.optJSONObject(i));
            }
            return data;
        }
    }

}
