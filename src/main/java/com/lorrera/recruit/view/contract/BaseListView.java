/*
 * List-screen contract: status messages, load failures, current keyword and page index.
 */
package com.lorrera.recruit.view.contract;

public interface BaseListView
{

    void showStatusMessage(int state, String message);

    void showLoadFailed(String state);

    String getKeyword();

    int getPageIndex();

}
