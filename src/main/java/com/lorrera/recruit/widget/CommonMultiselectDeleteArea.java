package com.lorrera.recruit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 介绍：多选城市，行业属性
 */
public class CommonMultiselectDeleteArea extends ViewGroup {
    private int cellHeight;
    private int cellWidth;
    private int cellMarginLeft;
    private int cellMarginTop;
    private int cellWindowWidth;

    public CommonMultiselectDeleteArea(Context context) {
        super(context);

    }

    public CommonMultiselectDeleteArea(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CommonMultiselectDeleteArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public void setmCellWidth(int mCellWidth) {
        this.cellWidth = mCellWidth;
        // Width and height feed onMeasure, so changing them requests a new layout; the margin and
        // window-width setters do not.
        requestLayout();
    }

    public void setmCellHeight(int mCellHeight) {
        this.cellHeight = mCellHeight;
        requestLayout();
    }

    public void setmCellMarginLeft(int mCellMarginLeft) {
        this.cellMarginLeft = mCellMarginLeft;
    }

    public void setmCellMarginTop(int mCellMarginTop) {
        this.cellMarginTop = mCellMarginTop;
    }

    public void setmCellWindowWidth(int mCellWindowWidth) {
        this.cellWindowWidth = mCellWindowWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 获取  viewgroup 里面包含的子view的个数
        int childCount = getChildCount();
        // 累计宽度（换行时按行的右边界重新计算）
        int lineAllWidth = 0;
        // 当前行已排列的宽度
        int lineWidth = 0;
        int lines = 1;
        for (int i = 0; i < childCount; i++) {
            View child1 = getChildAt(i);
            int childWidth = child1.getMeasuredWidth();
            int childHeight = child1.getMeasuredHeight();
            lineAllWidth += childWidth;
            lineWidth += childWidth;
            // r - l is the view width, and a row wraps once the running width passes that width
            // times the row count. Example: a width of 600 with 250-wide chips gives rows of 0-1,
            // 2-3 and 4, since the running width reaches 750 at chip 2 and 1350 at chip 4.
            int lineBound = (r - l) * lines;
            // 当前行的第一个单元格的序号
            int boundRow;
            if (lineBound < lineAllWidth) {//超出当前行时换行
                // After a wrap the running width restarts at the new row's left bound plus this
                // chip.
                lineAllWidth = lineBound + childWidth;
                lines++;
                boundRow = i;
                lineWidth = childWidth;
            } else {
                boundRow = 0;
            }
            // boundRow is i only on a wrap, so this branch covers the first child and the first
            // child after each wrap.
            if (i - boundRow == 0) {
                //每行的第一个单元格
                child1.layout(cellMarginLeft + 0, (lines - 1) * childHeight, childWidth + cellMarginLeft, childHeight * lines);
            } else {
                child1.layout(lineWidth - childWidth + cellMarginLeft, (lines - 1) * childHeight, cellMarginLeft + lineWidth, childHeight * lines);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //要计算出 容器高度需要对子view进行计算 ，每行放置的view个数 按每个view的宽度计算
        int cellMeasureWidth = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.UNSPECIFIED);
        int cellMeasureHeight = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.UNSPECIFIED);

        //对子view 进行measure
        int childCount = getChildCount();
        //按子view个数计算行数
        int count = 1;
        // Row count assumes two chips per row: 1-2 children give one row, 3-4 give two, and each
        // further pair adds one more row.
        for (int i = 0; i < childCount; i++) {
            if (i == 0) {
                count = 1;
            } else if (i == 2) {
                count = 2;
            } else if (i % 2 == 0) {
                count = i / 2 + 1;
            }
            getChildAt(i).measure(cellMeasureWidth, cellMeasureHeight);
        }
        //孩子个数不为0
        int lineHeight = 0;
        if (childCount != 0) {
            //单元格高度cellHeight+cellMargin
            lineHeight = (cellHeight + cellMarginTop) * (count);
            lineHeight = resolveSize(lineHeight, heightMeasureSpec);
        }
        setMeasuredDimension(resolveSize(cellWidth, widthMeasureSpec), lineHeight);
    }

}
