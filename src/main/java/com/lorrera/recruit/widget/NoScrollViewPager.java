/*
 * Wraps ViewPager so that page swiping can be switched off. While the scrollable flag is false,
 * both touch handling and interception return false, so the pager neither consumes nor steals
 * gestures.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
	private boolean scrollable = true;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The && short-circuits, so with scrolling off the parent's drag handling never sees the
		// event.
		return scrollable && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollable && super.onInterceptTouchEvent(ev);
	}

	public void setScrollble(boolean scrollable) {
		this.scrollable = scrollable;
	}
}
