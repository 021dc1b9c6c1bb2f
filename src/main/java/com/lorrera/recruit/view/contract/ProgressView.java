package com.lorrera.recruit.view.contract;

/**
 * Extends LoadingView directly, so it skips the BaseView page, keyword and message methods.
 */
public interface ProgressView extends LoadingView
{

    void onNetworkStateChanged(boolean isConnected);

    void showProgress();

}
