/*
 * Spaces the items of a RecyclerView grid and paints a divider drawable into the gaps.
 * getItemOffsets reserves dividerWidth between columns and dividerHeight below each item, leaving
 * out the last row's bottom gap unless drawLastDivider is set. onDrawOver then paints, over the
 * children, horizontal strips under items and vertical strips to the right of items not in the
 * rightmost column. The span count and the last-row test are read from a GridLayoutManager or
 * StaggeredGridLayoutManager.
 */
package com.lorrera.recruit.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Drawable painted into the gaps; dividerWidth and dividerHeight, in px, size the vertical and
     * horizontal gaps.
     */
    private Drawable divider;
    private int dividerWidth;
    private int dividerHeight;
    private boolean drawLastDivider;

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);
    }

    /**
     * For each attached child, draws a strip dividerHeight tall right below its bottom margin, as
     * wide as the child plus its side margins; children in the list's last row are skipped unless
     * drawLastDivider is true.
     */
    private void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final int spanCount = getSpanCount(parent);
            // Here the count is the adapter's item count, so "last row" means the last row of the
            // whole list.
            final int itemCount = parent.getAdapter().getItemCount();
            if (shouldDrawBottomDivider(parent, parent.getChildLayoutPosition(child), spanCount, itemCount)) {
                if (!drawLastDivider) {
                    continue;
                }
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Draws a dividerWidth strip to the right of each child, extended down by dividerHeight so
     * that it also covers the crossing with the horizontal strip.
     */
    private void drawVerticalDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // When position + 1 is divisible by the span count, the child is in the rightmost
            // column. NO_POSITION (-1) gives 0, so such children are skipped too.
            final int listCount = parent.getChildViewHolder(child).getAdapterPosition() + 1;
            if (listCount % getSpanCount(parent) == 0) {
                continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin + dividerHeight;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerWidth;
            // For the last attached child the right edge equals left, so its strip has zero width.
            if (i == childCount - 1) {
                divider.setBounds(left, top, right - dividerWidth, bottom);
            } else {
                divider.setBounds(left, top, right, bottom);
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int spanCount = getSpanCount(parent);
        final int childCount = parent.getAdapter().getItemCount();
        final int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // Views without a valid layout position get no offsets.
        if (itemPosition < 0) {
            return;
        }
        // Each item is taken to fill one span. The left and right insets split dividerWidth so
        // that every column loses the same total and neighbouring insets add up to one divider:
        // span 3 with width 30 gives columns 0, 1 and 2 insets of 0+20, 10+10 and 20+0.
        int column = itemPosition % spanCount; // item column

        // spacing
        outRect.set(dividerWidth * column / spanCount,
                0,
                dividerWidth - (column + 1) * dividerWidth / spanCount,
                shouldDrawBottomDivider(parent, itemPosition, spanCount, childCount)
                        ? drawLastDivider ? dividerHeight : 0 : dividerHeight);
    }

    /**
     * Returns -1 for any other layout manager.
     */
    private int getSpanCount(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * item是否位于最后一行（横向瀑布流时为最后一列）
     */
    private boolean shouldDrawBottomDivider(RecyclerView parent, int itemPosition, int spanCount, int itemCount) {
        // For vertical grids this means the last row. For a horizontal StaggeredGridLayoutManager
        // it means items whose position + 1 is a multiple of the span count. Other managers give
        // false.
        final RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            return isInLastRow(itemPosition, spanCount, itemCount);
        } else if (manager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) manager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                return isInLastRow(itemPosition, spanCount, itemCount);
            } else {
                return (itemPosition + 1) % spanCount == 0;
            }
        }
        return false;
    }

    /**
     * A full last row holds spanCount items, otherwise itemCount % spanCount: with 10 items in 3
     * columns, positions 9 and up are last; with 9 items, positions 6 and up.
     */
    private boolean isInLastRow(int itemPosition, int spanCount, int itemCount) {
        int remain = itemCount % spanCount;
        if (remain == 0) {
            return itemPosition >= itemCount - spanCount;
        } else {
            return itemPosition >= itemCount - remain;
        }
    }
}
