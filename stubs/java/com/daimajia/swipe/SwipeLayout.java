// Stand-in for AndroidSwipeLayout SwipeLayout: the last child (the surface) slides left by drag to show the child below it (the menu) at the right edge.
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum Status {
        Middle, Open, Close
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private static final long SETTLE_DURATION = 200;

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    /** How far the surface is slid left, 0 (closed) to the menu's width (open). */
    private int offset;
    private float downX;
    private float downY;
    private int downOffset;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    public SwipeLayout(Context context, AttributeSet attrs) {
        // Only the FrameLayout attributes are read here; the library also reads a drag edge and a
        // show mode from XML, which here are fixed to one menu on the right under a surface that
        // slides left.
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getMenuView() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 2);
    }

    private int getMenuWidth() {
        View menu = getMenuView();
        return menu == null ? 0 : menu.getMeasuredWidth();
    }

    public Status getOpenStatus() {
        if (offset == 0) {
            return Status.Close;
        }
        return offset >= getMenuWidth() ? Status.Open : Status.Middle;
    }

    /** Slides the surface back, animated. */
    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        if (smooth) {
            settleTo(0);
        } else {
            cancelAnimation();
            setOffset(0);
        }
    }

    private void open() {
        settleTo(getMenuWidth());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View menu = getMenuView();
        if (menu != null) {
            int width = right - left;
            // The menu stays pinned to the right edge while the surface slides over it, as in the
            // library's LayDown mode; the library's default PullOut mode moves the menu along with
            // the surface.
            menu.layout(width - menu.getMeasuredWidth(), menu.getTop(), width, menu.getBottom());
        }
        if (offset > getMenuWidth()) {
            setOffset(getMenuWidth());
        } else {
            applyOffset();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (!dragging && shouldStartDrag(ev)) {
                    beginDrag();
                }
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (!dragging && shouldStartDrag(ev)) {
                    beginDrag();
                }
                if (dragging) {
                    int target = downOffset - (int) (ev.getX() - downX);
                    setOffset(Math.max(0, Math.min(getMenuWidth(), target)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackVelocity(ev);
                if (dragging) {
                    release();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent ev) {
        cancelAnimation();
        downX = ev.getX();
        downY = ev.getY();
        downOffset = offset;
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.clear();
        }
        trackVelocity(ev);
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private boolean shouldStartDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        return getMenuWidth() > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
    }

    private void beginDrag() {
        dragging = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void release() {
        float xvel = 0;
        float yvel = 0;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            xvel = velocityTracker.getXVelocity();
            yvel = velocityTracker.getYVelocity();
        }
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            listener.onHandRelease(this, xvel, yvel);
        }
        // Here only the half-way point decides, and the measured velocity goes only to the
        // listeners; the library first opens or closes on a fast enough fling and otherwise
        // compares the position with its own open thresholds.
        if (offset * 2 > getMenuWidth()) {
            open();
        } else {
            close();
        }
    }

    private void settleTo(int target) {
        cancelAnimation();
        if (offset == target) {
            return;
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(SETTLE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void setOffset(int newOffset) {
        Status before = getOpenStatus();
        offset = newOffset;
        applyOffset();
        Status after = getOpenStatus();
        if (before == after && before != Status.Middle) {
            return;
        }
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            if (before == Status.Close && after != Status.Close) {
                listener.onStartOpen(this);
            }
            if (before == Status.Open && after != Status.Open) {
                listener.onStartClose(this);
            }
            listener.onUpdate(this, -offset, 0);
            if (after == Status.Open && before != Status.Open) {
                listener.onOpen(this);
            }
            if (after == Status.Close && before != Status.Close) {
                listener.onClose(this);
            }
        }
    }

    private void applyOffset() {
        View surface = getSurfaceView();
        if (surface != null) {
            surface.setTranslationX(-offset);
        }
    }
}
