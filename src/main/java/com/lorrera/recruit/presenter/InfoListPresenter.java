/*
 * Fetches a list from the server through VolleyApi for a request string chosen by the caller,
 * collects each object of the response's data array, and hands a status and the accumulated list
 * to the RequestView. attach must run first, since loadList reads the activity and view it stores.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.utils.VolleyApi.ResponseListener;
import com.lorrera.recruit.view.contract.RequestView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoListPresenter
{
    private Activity activity;
    private RequestView view = null;
    /**
     * Cleared only by attach, so each loadList appends its rows to whatever is already held.
     */
    private List<JSONObject> items = new ArrayList<JSONObject>();

    public void attach(Activity activity,RequestView view)
    {
        this.activity = activity;
        this.view = view;
        this.items.clear();
    }


    public void loadList(String request)
    {
        VolleyApi.request(activity,request,null,new ResponseListener()
        {
            @Override
            public void response(String msg)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(msg);
                    if(jsonObject.getBoolean("success"))
                    {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        // A success reply without a data array makes optJSONArray return null, so
                        // length() throws and the catch branch reports status 3.
                        for(int i=0; i< jsonArray.length(); i++)
                        {
                            items.add(jsonArray.optJSONObject(i));
                        }

                        view.showStatusMessage(items.size()>0 ?2:3,"暂无信息");
                    }else
                    {
                        view.showStatusMessage(3, jsonObject.optString("msg"));
                    }

                } catch (Exception e)
                {
                    view.showStatusMessage(3,"对不起,没找到你要的信息");
                    e.getLocalizedMessage();
                }finally
                {
                    // Runs after every outcome, so the view receives the list even when parsing
                    // failed.
                    view.showJobList(items);
                }
            }
        });

    }


}
