/*
 * Loads a paged list of payment records with VolleyApi, appending each page to one shared list and
 * pushing the paging state, resource values and status to a NoticeView. Page number and keyword
 * are read from the view when the request is built. The page number is read again when the reply
 * arrives, to decide whether the list starts over. attach must be called before loadPayList.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.utils.VolleyApi.ResponseListener;
import com.lorrera.recruit.view.contract.NoticeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayListPresenter
{
    private Activity activity;
    private NoticeView view;

    private List<JSONObject> items = new ArrayList<JSONObject>();

    /**
     * One map is reused by every request, and each call overwrites the same three keys.
     */
    private HashMap<String,String> params = new HashMap<String, String>();


    public void attach(Activity activity,NoticeView view)
    {
        this.activity = activity;
        this.view = view;
    }


    public void loadPayList()
    {
        params.put("page_pageno",view.getPageIndex()+"");
        params.put("page_pagesize","15");
        params.put("updateflag",view.getKeyword());

        VolleyApi.request(activity,"pay_list",params,new ResponseListener()
        {
            @Override
            public void response(String msg)
            {
                try
                {
                    // Uses the page index at reply time, not request time. A reply seen while the
                    // view reports page 1 or lower replaces the list, and any later page is
                    // appended.
                    if(view.getPageIndex() <=1)
                    {
                        items.clear();
                    }

                    JSONObject jsonObject = new JSONObject(msg);
                    if(jsonObject.getBoolean("success"))
                    {
                        JSONObject pageObj = jsonObject.optJSONObject("page");
                        boolean isNextPage = pageObj.optBoolean("page_isnextpage");

                        // Only an exact page 1 passes the time value on, so page 0 clears the list
                        // but skips this call.
                        if(view.getPageIndex() ==1)
                        {
                            view.showLoadFailed(jsonObject.optString("time"));
                        }

                        JSONObject dataObj = jsonObject.optJSONObject("data");

                        JSONArray jsonArray = dataObj.optJSONArray("list");
                        // A missing resource block only skips the balance values.
                        JSONObject resourceObj = dataObj.optJSONObject("resource");

                        for(int i=0; i< jsonArray.length(); i++)
                        {
                            items.add(jsonArray.getJSONObject(i));
                        }

                        if (resourceObj != null) {
                            String balance = resourceObj.optString("account_overage");
                            String expire = resourceObj.optString("spread_overage");
                            String couponCount = resourceObj.optString("coupon_count");
                            view.showInfo(balance,expire,couponCount);
                        }

                        // Passes the row count of this page, not the total held, together with the
                        // server's next-page flag.
                        view.updateItemState(jsonArray.length(),isNextPage);
                        view.showStatusMessage(items.size()>0 ?2:3,"暂无信息");
                    }else
                    {
                        view.showStatusMessage(3, jsonObject.optString("msg"));
                    }

                } catch (Exception e)
                {
                    // A parse failure keeps status 2 if earlier pages are still held, so a failed
                    // later page does not empty the screen.
                    view.showStatusMessage(items.size()>0 ?2:3,"");
                    e.getLocalizedMessage();
                }finally
                {
                    view.showJobList(items);
                }
            }
        });
    }


    /**
     * True once any page has added at least one row.
     */
    public boolean hasItems()
    {
       return items.size() >0;
    }

}
