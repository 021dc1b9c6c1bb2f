/*
 * Lets a SwipeRefreshLayout give up a gesture once the gesture turns out horizontal, so
 * horizontally scrolling children keep it. ACTION_DOWN records the start point and clears the
 * flag. Each move compares the distance from that start point. Once a move is judged horizontal,
 * the rest of the gesture is left to the children until UP or CANCEL clears the flag.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * @Desc:垂直方向刷新布局，避免与横向滑动组件冲突
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private float touchDownX = 0;
    private float touchDownY = 0;
    private boolean horizontalSwipe = false; //判断是否横向滑动子控件

    public VerticalSwipeRefreshLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                horizontalSwipe = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                horizontalSwipe = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is judged horizontal it stays so, even if it later drifts
                // vertically.
                if (horizontalSwipe) {
                    return false;
                }
                float offX = Math.abs(ev.getX() - touchDownX);
                float offY = Math.abs(ev.getY() - touchDownY);
                // Example with a slop of 16: moving 20 px sideways and 10 down counts as
                // horizontal. Moving 20 sideways and 30 down does not, and falls through to the
                // default handling.
                if (offX > touchSlop && offX > offY) {
                    horizontalSwipe = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
