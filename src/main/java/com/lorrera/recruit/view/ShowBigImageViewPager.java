/*
 * Adds nothing to HackyViewPager; both constructors pass straight through, so XML inflation uses
 * the AttributeSet one.
 */
package com.lorrera.recruit.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 查看大图的ViewPager，与ImagePagerActivity的HackyViewPager相同
 */
public class ShowBigImageViewPager extends HackyViewPager {

    public ShowBigImageViewPager(Context context) {
        super(context);
    }

    public ShowBigImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
