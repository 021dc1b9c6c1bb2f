/*
 * Sizes and spaces cards in a horizontal RecyclerView. Each item is the parent width minus (15 +
 * 15) * 2 dp, which matches the card width CardScaleHelper computes. Each item is padded 15 dp on
 * both sides, and the first and last items get an extra outer margin.
 */
package com.lorrera.recruit.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Section: 设置首尾卡片左右的宽和间距
 */
public class SpacingDecoration {
    // item左右内边距(dp)
    private int paddingDp = 15;
    // 首尾卡片外侧额外的间距(dp)
    private int spacingDp = 15;

    public SpacingDecoration() {

    }

    public void setItemWidth(ViewGroup parent, View currentItem) {
        final int layoutWidth = parent.getWidth();
        // The cast requires the item to be a RecyclerView child.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) currentItem.getLayoutParams();
        layoutParams.width = layoutWidth - AppUtils.dpToPx((paddingDp + spacingDp) * 2);
        currentItem.setLayoutParams(layoutParams);
    }

    /**
     * item 左右上下的间距
     */
    public void applyItemSpacing(View currentItem, int position, int itemCount) {
        //设置item左右padding
        int padding = AppUtils.dpToPx(paddingDp);
        currentItem.setPadding(padding, 0, padding, 0);

        //设置首尾卡片左右两侧的间距

        setMarginsIfChanged(currentItem, position == 0 ? AppUtils.dpToPx(spacingDp) + padding : 0, 0,
                position == itemCount - 1 ? padding + AppUtils.dpToPx(spacingDp) : 0, 0);
    }

    private void setMarginsIfChanged(View currentItem, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) currentItem.getLayoutParams();
        // setLayoutParams, which requests a new layout, is called only when a margin actually
        // differs.
        if (margins.leftMargin != left || margins.topMargin != top || margins.rightMargin != right || margins.bottomMargin != bottom) {
            margins.setMargins(left, top, right, bottom);
            currentItem.setLayoutParams(margins);
        }
    }
}
