/*
 * Extends ListView with footer-based load-more paging, and coordinates an optional
 * SwipeRefreshLayout so that pull-to-refresh is enabled only when the list sits at its top. It
 * also closes an open swipe menu on touch. onScroll records whether content overflows the screen
 * and whether the last item is visible. When scrolling comes to rest at the end, loadMore switches
 * loadState to loading and calls upPullLoad. The caller must then report back through
 * onLoadComplete, which moves the state on and updates the footer. The footer exists only after a
 * non-null load-more listener is set.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ToastHelper;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

/**
 * @ Desc:自定义ListView 包含上拉加载更多，下拉刷新，是否滑动到底功能
 */
public class SListView extends ListView implements AbsListView.OnScrollListener {

    private LayoutInflater inflater;
    /**
     * Changed only by loadMore and onLoadComplete; while it equals stateLoading, every further
     * loadMore call is ignored.
     */
    private int loadState = 0;// 0 default , 1 is loading , 2 loaded , 3 no more , 4
    // click to loadmore
    private final int stateLoading = 1;
    private final int stateLoaded = 2;
    private final int stateNoMore = 3;
    private final int stateClickToLoad = 4;

    private View footerView;// 上拉刷新view
    private ProgressBar footerProgressBar;
    private TextView footerHint;

    private UpPullLoadMoreListener upPullLoadListener;
    private DownPullRefreshListener dowPullRefreshListener;
    private boolean overflowsScreen = false;// 是否需要使用上拉加载更多的功能,即内容要超过一页
    /**
     * Set in onScroll when the last adapter position, footer included, is on screen.
     */
    private boolean atListEnd = false;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True from an ACTION_DOWN that found an open swipe menu until that gesture ends; meanwhile
     * the list swallows the events.
     */
    private boolean swipeMenuOpen = false;
    private ScrollPositionListener scrollPositionListener;
    /**
     * Time the no-more state was first shown, or 0 when another state reset it; isNoMoreExpired
     * measures from it.
     */
    private long noMoreTimestamp = 0;
    /**
     * When true, the footer shows and loading works even if all items fit on one screen.
     */
    private boolean disableMoreThanOneScreen = false;

    public SListView(Context context) {
        this(context, null);
    }

    public SListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        // The list listens to its own scrolling; replacing this listener elsewhere stops load-more
        // and the refresh enabling.
        setOnScrollListener(this);
    }

    private void initFooterView() {
        // Inflated without a parent and hidden until onScroll finds content overflowing, or the
        // one-screen check disabled.
        footerView = inflater.inflate(R.layout.item_up_pull_refresh_footer, null);
        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.pb_footerProgressBar);
        footerHint = (TextView) footerView.findViewById(R.id.tv_footerHint);
        footerView.setVisibility(View.GONE);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userClick true is what lets the click-to-load state retry; automatic triggers
                // skip that state.
                loadMore(true);
            }
        });
        addFooterView(footerView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A non-null cached SwipeMenuLayout means some row has its menu open; the whole
                // gesture is then used only to close it, with refresh off and the parent kept from
                // intercepting.
                swipeMenuOpen = (SwipeMenuLayout.getViewCache() != null);
                if (swipeMenuOpen) {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setEnabled(false);
                    }
                    requestDisallowInterceptTouchEvent(swipeMenuOpen);
                    SwipeMenuLayout.getViewCache().smoothClose();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (swipeRefreshLayout != null && swipeRefreshLayout.isEnabled()) {
                    // This only switches refresh off. onScroll, or the end of a gesture that
                    // closed a menu, turns it back on when the list is at the top.
                    swipeRefreshLayout.setEnabled(!swipeMenuOpen);
                }
                // For a menu-closing gesture this keeps the parent away; for a normal one it
                // passes false and releases it again.
                requestDisallowInterceptTouchEvent(swipeMenuOpen);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swipeMenuOpen && swipeRefreshLayout != null) {
                    // Same top test as onScroll: an empty list, or the first row flush with the
                    // top, re-enables refresh.
                    swipeRefreshLayout.setEnabled(getChildCount() == 0
                            || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0));
                }
                swipeMenuOpen = false;
                break;
        }
        // While a menu is closing the event is reported as consumed without calling super, so the
        // list neither scrolls nor clicks a row.
        return swipeMenuOpen || super.onTouchEvent(ev);
    }

    /**
     * 滑动状态改变 或停止滑动时触发
     **/
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                // Loads only once the scroll comes to rest at the end, not on every scroll frame.
                if (atListEnd)
                    loadMore(false);
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        overflowsScreen = (totalItemCount > visibleItemCount);
        // Example: first 10, visible 5, total 15 gives 10 + 5 == 15, so the end is reached.
        atListEnd = ((firstVisibleItem + visibleItemCount) == totalItemCount);
        if (upPullLoadListener != null && footerView != null) {
            footerView.setVisibility((overflowsScreen || disableMoreThanOneScreen) ? View.VISIBLE : View.GONE);
        }
        if (swipeRefreshLayout != null && getChildCount() > 0) {
            // A first row scrolled even 1 px off the top disables pull-to-refresh.
            swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && getChildAt(0).getTop() == 0);
        }
        if (scrollPositionListener != null) {
            scrollPositionListener.onScrolled(firstVisibleItem);
        }
    }

    private void updateFooter() {
        if (upPullLoadListener == null || footerView == null)
            return;
        // stateLoaded leaves the footer untouched, so it keeps showing the loading progress bar
        // and hint.
        switch (loadState) {
            case stateLoading:
                footerProgressBar.setVisibility(View.VISIBLE);
                footerHint.setText("加载中...");
                noMoreTimestamp = 0;
                break;
            case stateLoaded:
                break;
            case stateNoMore:
                footerProgressBar.setVisibility(View.GONE);
                footerHint.setText("没有更多了");
                // Keeps the first time no-more was shown, so repeated updates do not extend the
                // wait.
                if (noMoreTimestamp <= 0) {
                    noMoreTimestamp = System.currentTimeMillis();
                }
                break;
            case stateClickToLoad:
                footerProgressBar.setVisibility(View.GONE);
                footerHint.setText("点击加载更多");
                noMoreTimestamp = 0;
                break;
        }
    }

    private void loadMore(boolean userClick) {
        // Requires a listener, no load in flight, and overflowing content or the one-screen check
        // disabled.
        if (upPullLoadListener != null && loadState != stateLoading && (overflowsScreen || disableMoreThanOneScreen)) {
            // Offline, the state becomes click-to-load, so only a footer tap tries again.
            if (!AppUtils.isNetworkAvailable()) {
                ToastHelper.showToast("网络不给力,请检查后重试");
                loadState = stateClickToLoad;
                updateFooter();
            } else {
                // After no-more, both automatic and tapped loads are skipped until the five-minute
                // window has passed.
                if (loadState == stateNoMore && !isNoMoreExpired()) {
                    return;
                }
                if (loadState == stateClickToLoad && !userClick) {
                    return;
                }
                // The state is set before the callback, so a loadMore reached from inside
                // upPullLoad is ignored.
                loadState = stateLoading;
                updateFooter();
                upPullLoadListener.upPullLoad();
            }
        }
    }

    public void setDisableMoreThanOneScreen(boolean disableMoreThanOneScreen) {
        this.disableMoreThanOneScreen = disableMoreThanOneScreen;
    }

    private boolean isNoMoreExpired() {
        // Example: six minutes after no-more was shown, duration is 360000 ms, more than 300000,
        // so loading is allowed again.
        long duration = System.currentTimeMillis() - noMoreTimestamp;
        final long expired = 5 * 60 * 1000; // 5分钟
        return duration > expired; // 过期时间内则不自动加载更多
    }

    /**
     * Must follow each upPullLoad, or loadState stays at loading and no further page is requested.
     * A failure switches the footer to click-to-load.
     */
    public void onLoadComplete(boolean success, boolean hasMore) {
        if (success) {
            if (!hasMore) {
                loadState = stateNoMore;
                updateFooter();
            } else {
                loadState = stateLoaded;
            }
        } else {
            loadState = stateClickToLoad; //如果失败，提示点击加载
            updateFooter();
        }
    }
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4e74d9"));
    }

    /**
     * 提供setter方法供外界设置 必须在设置适配器前执行
     */
    public void setUpPullLoadMoreListener(UpPullLoadMoreListener upPullLoadListener) {
        // A null argument leaves the current listener in place; each non-null call inflates and
        // adds a footer.
        if (upPullLoadListener != null) {
            this.upPullLoadListener = upPullLoadListener;
            initFooterView();
        }
    }

    /**
     * 提供setter方法供外界设置
     */
    public void setDownPullRefreshListener(DownPullRefreshListener dowPullRefreshListener) {
        this.dowPullRefreshListener = dowPullRefreshListener;
    }

    /**
     * 提供setter方法供外界设置
     */
    public void setIOnScrollChangeListener(ScrollPositionListener listener) {
        this.scrollPositionListener = listener;
    }

    /**
     * Fetches the next page, then reports the outcome through onLoadComplete.
     */
    public interface UpPullLoadMoreListener {
        void upPullLoad();
    }

    public interface DownPullRefreshListener {
    }

    /**
     * Receives the first visible position on every onScroll.
     */
    public interface ScrollPositionListener {
        void onScrolled(int firstVisibleItem);
    }
}
