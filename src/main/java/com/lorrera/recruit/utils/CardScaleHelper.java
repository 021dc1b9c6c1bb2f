/*
 * Tracks horizontal scrolling in a RecyclerView of equal-width cards and scales card heights, so
 * the card in focus is full height and its neighbours shrink toward minScale. Call
 * attachToRecyclerView first: it adds a scroll listener, queues initLayout to measure once the
 * view has a width, and attaches CardLinearSnapHelper. On each horizontal scroll, dx is added to
 * scrollOffset, currentPosition is derived from it, and the current card and both neighbours are
 * rescaled. When scrolling stops exactly at the first or last card, snapDisabled is set on the
 * snap helper.
 */
package com.lorrera.recruit.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Section: description 卡片缩放
 */
public class CardScaleHelper {
    private RecyclerView recyclerView;
    /**
     * The scaleY a neighbouring card reaches when its centre card is fully in place.
     */
    private float minScale = 0.9f;
    // 卡片宽度：recyclerView 宽度减去两侧的间距
    private int pageWidth;
    /**
     * Both paddings are in dp; together they remove (15 + 15) * 2 = 60 dp from the RecyclerView
     * width to give the card width.
     */
    private int startPadding = 15;
    private int endPadding = 15;
    private int itemWidth;
    private int currentPosition;
    private CardLinearSnapHelper snapHelper;
    private int recyclerWidth;
    // 水平方向累计的滚动距离
    private int scrollOffset;

    public CardScaleHelper() {
        snapHelper = new CardLinearSnapHelper();
    }

    public void attachToRecyclerView(final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //newState == SCROLL_STATE_IDLE时，滚动结束
                super.onScrollStateChanged(recyclerView, newState);
                // 滚动停止时位于首张或末张卡片，则禁用吸附
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Idle at offset 0 means the first card, and idle at positionToOffset(count -
                    // 1) means the last card. Any other idle offset, and any non-idle state,
                    // clears the flag.
                    snapHelper.snapDisabled = scrollOffset == 0 ||
                            scrollOffset == positionToOffset(recyclerView.getAdapter().getItemCount() - 1);
                } else {
                    snapHelper.snapDisabled = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll events with no horizontal movement leave the offset, position and scales
                // unchanged.
                if (dx != 0) {
                    scrollOffset += dx;
                    updateCurrentPosition();
                    updateItemScale();
                }
            }
        });
        initLayout();

        snapHelper.attachToRecyclerView(recyclerView);
    }


    private void initLayout() {
        //初始化的时候，pageWidth未赋值，等recyclerView的宽度信息准备好，再赋值
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerWidth = recyclerView.getWidth();
                pageWidth = recyclerWidth - AppUtils.dpToPx((startPadding + endPadding) * 2);
                // itemWidth doubles as the scroll distance per card. It stays 0 until this
                // runnable runs, and the methods below depend on that.
                itemWidth = pageWidth;
                // Scrolls to whatever position setCurrentPosition stored before this runnable ran.
                recyclerView.smoothScrollToPosition(currentPosition);
                updateItemScale();

            }
        });
    }

    /**
     * Only a value set before initLayout's runnable runs causes a scroll. A later value is just
     * stored, and the next horizontal scroll overwrites it.
     */
    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    private int positionToOffset(int pos) {
        return itemWidth * pos;
    }

    private void updateCurrentPosition() {
        // Before layout has measured the card width, the division below would be by zero, so the
        // position stays as it is.
        if (itemWidth <= 0) {
            return;
        }
        // The position moves only once the offset is a full card or more from the current card.
        // For example, with itemWidth 900, position 0 and offset 950, the difference 950 is at
        // least 900, so the position becomes 950 / 900 = 1 by integer division.
        boolean nextPage = Math.abs(scrollOffset - this.currentPosition * itemWidth) >= itemWidth;
        if (nextPage) {
            int nextPos = this.currentPosition;
            this.currentPosition = scrollOffset / itemWidth;
        }
    }

    private void updateItemScale() {
        // x is the fraction of a card scrolled away from the current one, kept at 0.0001 or more.
        // For example, offset 1350, position 1 and width 900 give |1350 - 900| / 900 = 0.5. The
        // current card then gets (0.9 - 1) * 0.5 + 1 = 0.95, and each neighbour gets 0.1 * 0.5 +
        // 0.9 = 0.95.
        double maxOffset = Math.abs(scrollOffset - this.currentPosition * this.itemWidth);
        float scale = (float) Math.max(maxOffset * 1.0 / itemWidth, 0.0001);
        View leftView = null;
        // Neighbours outside 0 to count - 1 are skipped. findViewByPosition returns null for cards
        // that are not laid out, which is why each view is null-checked below.
        if (currentPosition > 0) {
            leftView = recyclerView.getLayoutManager().findViewByPosition(currentPosition - 1);
        }
        View currentView = recyclerView.getLayoutManager().findViewByPosition(currentPosition);
        View rightView = null;
        if (currentPosition < recyclerView.getAdapter().getItemCount() - 1) {
            rightView = recyclerView.getLayoutManager().findViewByPosition(currentPosition + 1);
        }


        if (leftView != null) {
            //y = (1 - minScale) * x + minScale
            leftView.setScaleY((1 - minScale) * scale + minScale);
        }
        if (currentView != null) {
            //y = (minScale-1) * x + 1
            currentView.setScaleY((minScale - 1) * scale + 1);
        }
        if (rightView != null) {
            //y = (1 - minScale) * x + minScale
            rightView.setScaleY((1 - minScale) * scale + minScale);
        }

    }
}
