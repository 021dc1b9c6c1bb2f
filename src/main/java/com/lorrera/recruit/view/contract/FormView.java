/*
 * Extends LoadingView only, so it has none of BaseView's page and keyword hooks. It shows tags
 * with a second list, a detail object, and fills a form from eight arguments.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface FormView extends LoadingView
{

    void showTags(List<String> state, List<String> showHistorySearch);

    void showDetail(JSONObject state);

    void fillForm(String state, boolean isLogin, String isRepeat, String resume_type, String deliveryDialog, int resume_name, boolean isShare, boolean isNoContent);

}
