package com.lorrera.recruit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动的标签指示器（在招职位、地区一级菜单）
 * <p>
 * One text tab per title. A tap marks the tab and reports its index; callers may mark it again
 * with setSelectedTab. The marked tab is drawn in the accent colour with a bar under it and is
 * scrolled into view.
 */
public class TabIndicator extends HorizontalScrollView {

    private final LinearLayout tabContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private List<String> tabTitles = new ArrayList<>();
    private int selectedIndex = -1;
    private OnTabSelectedListener tabSelectedListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean refreshWasEnabled;

    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }

    public TabIndicator(Context context) {
        this(context, null);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(2);
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.base_color));
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    /**
     * While a finger is on the strip the refresh layout is switched off, so a sideways drag over
     * the tabs is not taken as a pull to refresh. Its earlier state is restored afterwards, since
     * the list below also switches it.
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public List<String> getTabTitles() {
        return tabTitles;
    }

    /**
     * Rebuilds the tabs. The selected index is kept, so callers reapply it with setSelectedTab.
     */
    public void setTabTitles(List<String> titles) {
        tabTitles = titles == null ? new ArrayList<String>() : new ArrayList<>(titles);
        tabContainer.removeAllViews();
        int padding = dp(12);
        for (int i = 0; i < tabTitles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabTitles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedTab(index);
                    if (tabSelectedListener != null) {
                        tabSelectedListener.onTabSelected(index);
                    }
                }
            });
            tabContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        updateTabStyles();
    }

    /**
     * An index outside the titles marks no tab.
     */
    public void setSelectedTab(int index) {
        selectedIndex = index;
        updateTabStyles();
        final View tab = getSelectedTabView();
        if (tab != null) {
            // Posted so the tab has its position when it was only just added.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
                }
            });
        }
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabContainer.getChildAt(i);
            boolean selected = i == selectedIndex;
            tab.setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.base_color : R.color.color_base_font));
            tab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        invalidate();
    }

    private View getSelectedTabView() {
        if (selectedIndex < 0 || selectedIndex >= tabContainer.getChildCount()) {
            return null;
        }
        return tabContainer.getChildAt(selectedIndex);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getSelectedTabView();
        if (tab != null) {
            int left = tabContainer.getLeft() + tab.getLeft() + tab.getPaddingLeft();
            int right = tabContainer.getLeft() + tab.getRight() - tab.getPaddingRight();
            int bottom = getHeight() - getPaddingBottom();
            canvas.drawRect(left, bottom - indicatorHeight, right, bottom, indicatorPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeRefreshLayout != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                refreshWasEnabled = swipeRefreshLayout.isEnabled();
                swipeRefreshLayout.setEnabled(false);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swipeRefreshLayout.setEnabled(refreshWasEnabled);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
