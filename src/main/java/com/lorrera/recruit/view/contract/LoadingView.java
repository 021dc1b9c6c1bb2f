/*
 * Base contract of BaseView, FormView and ImagePickView: reports an error text and closes the
 * loading dialog.
 */
package com.lorrera.recruit.view.contract;

public interface LoadingView
{

    void showError(String content);

    void dismissLoadingDialog();

}
