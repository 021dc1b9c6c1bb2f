/*
 * LoadingView contract that reports load failures and exposes the ImageView to fill.
 */
package com.lorrera.recruit.view.contract;

import android.widget.ImageView;

public interface ImagePickView extends LoadingView
{

    void showLoadFailed(String state);

    ImageView getImageView();

}
