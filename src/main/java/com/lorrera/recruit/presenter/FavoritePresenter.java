/*
 * Loads the favorite resumes page by page and keeps two parallel lists: the raw rows for display,
 * and small maps describing each resume for the detail slider. Deleting a favorite asks for
 * confirmation, calls the server, and then removes the same index from both lists so they stay
 * aligned. Opening a favorite either shows a notice, opens a web page, or starts the slider with
 * the whole resumeSlideData list and the chosen resume id. init must run before any other call.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.view.contract.PagedListView;
import com.lorrera.recruit.widget.CommonDialog;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏简历Presenter：加载收藏列表、删除收藏、打开收藏简历详情。
 */
public class FavoritePresenter {

    private Activity activity;
    private PagedListView view;
    /**
     * Each index here matches the same index in resumeSlideData; every add and remove in this
     * class changes both lists together.
     */
    private List<JSONObject> favList = new ArrayList<>();
    /**
     * Set from the server's resume_count on each load and lowered by one for each local delete, so
     * it is only recomputed on the next load.
     */
    private int resumeCount = 0;
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Each map holds resume_src "fav", resume_id and fav_id, and the whole list is passed as
     * resumeSlideDataList when a favorite is opened.
     */
    private ArrayList<HashMap<String, String>> resumeSlideData = new ArrayList<>();

    public void init(Activity activity, PagedListView view) {
        this.activity = activity;
        this.view = view;
    }

    public void loadFavorites(String jobId) {
        params.put("page_pageno", view.getPageIndex() + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getKeyword());
        params.put("tag_id", jobId);
        VolleyApi.request(this.activity, "get_fav_list", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success") == true) {
                        // Page 1 or lower resets both lists and forwards the server time; later
                        // pages append without passing the time on.
                        if (view.getPageIndex() <= 1) {
                            view.showLoadFailed(json.optString("time"));
                            favList.clear();
                            resumeSlideData.clear();
                        }
                        boolean isNextPage = json.optJSONObject("page").optBoolean("page_isnextpage");
                        JSONObject jsonData = json.optJSONObject("data");
                        JSONArray listArr = jsonData.optJSONArray("list");
                        for (int i = 0; i < listArr.length(); i++) {
                            JSONObject itemData = listArr.optJSONObject(i);
                            favList.add(itemData);
                            HashMap<String, String> resumeData = new HashMap<>();
                            resumeData.put("resume_src", "fav");
                            resumeData.put("resume_id", itemData.optString("resume_id"));
                            resumeData.put("fav_id", itemData.optString("fav_id"));
                            resumeSlideData.add(resumeData);
                        }
                        // Integer.valueOf throws on a missing or non-numeric resume_count, which
                        // goes to the catch and shows 3 with an empty text, while the rows added
                        // above stay in favList.
                        resumeCount = Integer.valueOf(jsonData.optString("resume_count"));
                        view.showResumeCount(resumeCount);
                        view.setItemChecked(listArr.length(), isNextPage);
                        view.showMessage(favList.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.showMessage(3, json.optString("msg"));
                    }
                } catch (Exception e) {
                    view.showMessage(3, "");
                    e.getLocalizedMessage();
                } finally {
                    // Runs in every parsing outcome, so a failed page still redraws the rows that
                    // were already loaded.
                    view.showJobList(favList);
                }
            }
        });
    }

    /**
     * position indexes favList, and the row is looked up by id when the list changed meanwhile.
     * The delete request is sent only after the dialog is confirmed.
     */
    public void deleteFavorite(final String id, final int position) {
        CommonDialog dialog = new CommonDialog(activity, "确定要删除此简历？", 2);
        dialog.show();
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                view.showError("删除中...");
                // The id is built straight into the action string together with type=fav, and no
                // parameter map is sent.
                VolleyApi.request(activity, "delete_resume&id=" + id + "&type=fav", null, new VolleyApi.ResponseListener() {
                    @Override
                    public void response(String response) {
                        try {
                            // The dialog is closed before parsing, and closed again in the catch,
                            // so a reply that cannot be parsed still clears it.
                            view.dismissLoadingDialog();
                            JSONObject json = new JSONObject(response);
                            if (json.optBoolean("success") == true) {
                                ToastHelper.showToast("删除成功");
                                // Matched on the row's "id" field, and both lists are trimmed at
                                // that one index so the slider data keeps lining up with the rows.
                                int index = AppUtils.indexOfRow(favList, position, "id", id);
                                if (index >= 0) {
                                    favList.remove(index);
                                    resumeSlideData.remove(index);
                                }
                                resumeCount--;
                                // The count drops even if no row matched, and a negative value is
                                // shown as 0; for example, 0 minus 1 gives -1, which displays as
                                // 0.
                                view.showResumeCount(resumeCount < 0 ? 0 : resumeCount);
                                view.showJobList(favList);
                                if (favList.size() == 0) {
                                    view.showMessage(3, "暂无信息");
                                }
                            } else {
                                ToastHelper.showToast(json.optString("msg"));
                            }
                        } catch (Exception e) {
                            view.dismissLoadingDialog();
                            ToastHelper.showToast("删除失败");
                            e.getLocalizedMessage();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void openFavorite(int src, String status, String name, int position, String resumeId, String title) {
        // A status of "1" or "2" stops here with a one-button notice, before src is checked.
        boolean isJianXianHiding = status.equals("1") || status.equals("2");
        if (isJianXianHiding) {
            CommonDialog invalidDialog = new CommonDialog(activity, "您查看的简历不存在或未向您公开", 1);
            invalidDialog.show();
            return;
        }
        // Only src 1 and 2 do anything; any other value falls through and nothing happens.
        switch (src) {
            case 1:
                // The web view gets the mobile base URL with the remark action and this resume_id
                // appended.
                String url1 = AppPaths.getMobileUrl() + "remark&resume_id=" + resumeId;
                AppUtils.startActivityWithExtra(activity,
                        X5WebViewActivity.class, "url", url1);
                break;
            case 2:
                MiStatInterface.recordCountEvent("点击收藏的简历详情", "click_collection_resume_detail");
                Intent intent = new Intent(activity,
                        ResumeDetailSlideActivity.class);
                Bundle bundle = new Bundle();
                // The full slider list goes with the chosen resume_id and an empty apply_id, and
                // the activity is started for a result with request code 0x162.
                bundle.putSerializable("resumeSlideDataList", resumeSlideData);
                bundle.putString("resume_id", resumeId);
                bundle.putString("apply_id", "");
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 0x162);
                break;
        }
    }
}
