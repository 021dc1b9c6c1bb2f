/*
 * Standalone contract, not extending LoadingView, that shows a hint text or a load-failure notice.
 */
package com.lorrera.recruit.view.contract;

public interface ErrorView
{

    void showHint(String hint);

    void showLoadFailed(String state);

}
