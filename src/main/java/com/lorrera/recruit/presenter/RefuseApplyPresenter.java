/*
 * Loads a paged list of rejected applications, keeps each row together with a small resume lookup
 * map, and updates counts and status on an OfferView. applyList and resumeMaps are parallel lists:
 * index i in one matches index i in the other. Loading, deleteResume and removeResumes each add or
 * remove at the same index in both. deleteResume asks for confirmation before sending a delete
 * request, and removeResumes drops rows by resume_id using a map of results. refuseNum holds the
 * rejected count shown by showCount and is lowered locally after deletions.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.utils.VolleyApi.ResponseListener;
import com.lorrera.recruit.view.contract.OfferView;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefuseApplyPresenter
{
    private Activity activity;
    private OfferView view;

    private List<JSONObject> applyList =  new ArrayList<JSONObject>();
    /**
     * Holds one entry per applyList row, with resume_src set to "apply" plus that row's resume_id
     * and apply_id.
     */
    private ArrayList<HashMap<String,String>> resumeMaps = new ArrayList<HashMap<String,String>>();

    /**
     * Overwritten by each reply that carries apply_status_data; otherwise the previous value is
     * shown again.
     */
    private int refuseNum = 0;


    public void attach(Activity activity,OfferView view)
    {
        this.activity = activity;
        this.view = view;
    }


    /**
     * Returns the held list itself, so later loads and removals show up through the caller's
     * reference.
     */
    public ArrayList<HashMap<String,String>> getResumeMaps()
    {
        return resumeMaps;
    }


    public void loadRefuseList(HashMap<String,String> params)
    {
        // The caller's map is filled with the paging keys and sent as it is, so the caller sees
        // these entries afterwards.
        if (null == params) return;

        params.put("page_pageno", view.getPageIndex() + "");
        params.put("page_pagesize", "15");
        params.put("updateflag",view.getKeyword());

        VolleyApi.request(activity, "get_refuse_apply",params,new ResponseListener()
        {
            @Override
            public void response(String response)
            {
                try
                {
                    // The page index is read when the reply arrives. At page 1 or below, both
                    // parallel lists are emptied before new rows are added.
                    if(view.getPageIndex() <=1)
                    {
                        applyList.clear();
                        resumeMaps.clear();
                    }

                    JSONObject object = new JSONObject(response);
                    if(object.getBoolean("success"))
                    {
                        JSONObject pageObj = object.optJSONObject("page");
                        boolean isNextPage = pageObj.optBoolean("page_isnextpage");

                        if(view.getPageIndex() ==1)
                        {
                            view.showLoadFailed(object.optString("time"));
                        }

                        JSONObject dataObj = object.optJSONObject("data");

                        JSONArray jsonArray = dataObj.optJSONArray("list");
                        for(int i=0; i < jsonArray.length(); i++)
                        {
                            JSONObject json = jsonArray.optJSONObject(i);
                            applyList.add(json);

                            HashMap<String,String> map = new HashMap<String, String>();
                            map.put("resume_src","apply");
                            map.put("resume_id",json.optString("resume_id"));
                            map.put("apply_id",json.optString("apply_id"));

                            resumeMaps.add(map);
                        }

                        JSONObject arrayObj = dataObj.optJSONObject("apply_status_data");
                        if(null != arrayObj)
                        {
                            // Missing counts default to "0". A value that is not a whole number
                            // makes Integer.valueOf throw, and the catch branch then shows status
                            // 3 with an empty message.
                            int pendingNum = Integer.valueOf(arrayObj.optString("not_reply_num", "0"));
                            int interviewNum = Integer.valueOf(arrayObj.optString("invite_num", "0"));
                            refuseNum = Integer.valueOf(arrayObj.optString("refuse_num", "0"));
                            int automaticNum = Integer.valueOf(arrayObj.optString("automatic_num", "0"));

                            // The view receives the counts in a different order than they are
                            // read: invite, not-replied, refuse, automatic.
                            view.setCounts(interviewNum,pendingNum,refuseNum,automaticNum);
                        }

                        view.showCount(refuseNum);
                        // Passes only this page's row count, together with the server's next-page
                        // flag.
                        view.updateItemState(jsonArray.length(),isNextPage);
                        view.showMessage(applyList.size()>0? 2:3,"暂无信息");
                    }
                    else
                    {
                        view.showMessage(3, object.optString("msg"));
                    }

                } catch (Exception ex)
                {
                    // Status 3 is shown even if earlier pages are still held.
                    view.showMessage(3, "");
                    ex.getLocalizedMessage();
                } finally
                {
                    view.showJobList(applyList);
                }
            }
        });
    }


    /**
     * position indexes applyList; the row is looked up by id when the list changed meanwhile.
     * Nothing is sent unless the dialog is confirmed.
     */
    public void deleteResume(final String resumeId,final int position)
    {
        final CommonDialog dialog = new CommonDialog(activity, "确定要删除此简历？",2);
        dialog.show();
        dialog.setListener(new CommonDialog.CommonDialogListener()
        {
            @Override
            public void onConfirm()
            {
                view.showError("删除中...");

                VolleyApi.request(activity, "delete_resume" + "&id=" + resumeId + "&type=apply", null, new ResponseListener()
                {
                    @Override
                    public void response(String response)
                    {
                        try
                        {
                            view.dismissLoadingDialog();

                            JSONObject object = new JSONObject(response);
                            if(object.optBoolean("success"))
                            {
                                ToastHelper.showToast("删除成功");

                                // AppUtils.indexOfRow resolves the row from position and the "id"
                                // field. A negative index leaves both lists unchanged.
                                int index = AppUtils.indexOfRow(applyList, position, "id", resumeId);
                                if (index >= 0) {
                                    applyList.remove(index);
                                    resumeMaps.remove(index);
                                }
                                // The count and the list are pushed to the view after every
                                // successful reply.
                                refuseNum-=1;
                                view.showCount(refuseNum);
                                view.showJobList(applyList);

                                if(applyList.size() == 0)
                                {
                                    view.showMessage(3,"暂无信息");
                                }
                            }else
                            {
                                ToastHelper.showToast(object.optString("msg"));
                            }
                        } catch (Exception e)
                        {
                            view.dismissLoadingDialog();
                            ToastHelper.showToast("删除失败");
                            e.getLocalizedMessage();
                        }
                    }
                });
            }

            @Override
            public void onCancel()
            {
            }
        });
    }


    /**
     * Keys are resume ids and values are results, and only entries whose value is "-1" remove
     * anything. Example: {"12":"-1","15":"0"} removes the row with resume_id 12 and keeps 15.
     */
    public void removeResumes(HashMap<String,String> items)
    {
        try
        {
            if(null == items || items.size() ==0) return;

            Iterator it = items.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = entry.getKey().toString();
                String value = entry.getValue().toString();

                if(value.equals("-1"))
                {
                    for(int i=0; i < applyList.size(); i++)
                    {
                        // The break stops at the first match, so each "-1" entry removes at most
                        // one row and lowers the count by one.
                        if (applyList.get(i).optString("resume_id").equals(key))
                        {
                            refuseNum -=1;
                            view.showCount(refuseNum);

                            applyList.remove(i);
                            resumeMaps.remove(i);
                            view.showJobList(applyList);
                            break;
                        }
                    }

                    //执行完了删除
                    if(applyList.size() ==0)
                    {
                        view.showMessage(3, "暂无信息");
                    }
                }
            }
        }catch (Exception ex)
        {
            // A null key or value makes toString throw, and the remaining entries are then
            // skipped.
            ex.getLocalizedMessage();
        }
    }


    /**
     * True while applyList holds at least one row.
     */
    public boolean hasResumes()
    {
        if (applyList.size() > 0)
            return true;
        else
            return false;
    }


    public void clearResumes()
    {
        // After this, hasResumes returns false until the next load adds rows.
        applyList.clear();
    }
}
