/*
 * Adds page index, keyword, load-failure and result-code message callbacks to LoadingView.
 */
package com.lorrera.recruit.view.contract;

public interface BaseView extends LoadingView
{

    int getPageIndex();

    String getKeyword();

    void showLoadFailed(String caller);

    void showMessage(int resultCode, String caller);

}
