/*
 * Flow layout that places children left to right and starts a new line once the running width,
 * each child counted with itemSpacing, reaches the available width. onMeasure measures every child
 * at its natural size, counts the lines, reports the count to the listener and stores it. Its
 * height is the current child's height times the line count plus line spacing, and it stops
 * growing once maxShowLines is passed. onLayout repeats the same wrapping arithmetic on the final
 * width, so the line breaks match those counted in onMeasure. Each row's offset uses the placed
 * child's own height times its line index.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.recruit.utils.AppUtils;

public class AutoLineFeedWidget extends ViewGroup {
	private int lineSpacing = 0;// 行间距
	private int itemSpacing = 0;// 项目间距
	private int maxShowLines = 0;
	private int lineCount = 0;

	public AutoLineFeedWidget(Context context) {
		super(context);
	}

	public AutoLineFeedWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoLineFeedWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Arguments are in dip and are stored as pixels.
	 */
	public void setSpacing(int lineSpacing, int itemSpacing) {
		this.lineSpacing = AppUtils.dip2px((float) lineSpacing);
		this.itemSpacing = AppUtils.dip2px((float) itemSpacing);
	}

	/**
	 * Zero or less means no limit on the lines given height.
	 */
	public void setMaxShowLines(int maximum) {
		this.maxShowLines = maximum;
	}

	public int getMaxShowLines() {
		return maxShowLines;
	}

	public interface LineCountListener{
		void onLineCount(int lineCount);
	}

	private LineCountListener lineListener = null;
	public void setiGetLines(LineCountListener lineListener){
		this.lineListener = lineListener;
	}

	/**
	 * Holds the count from the most recent measure pass.
	 */
	public int getLines() {
		return lineCount;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasrueSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingLeft() - this.getPaddingRight();// 计算周围等宽的
		int height = 0;
		int lWidth = 0;	// 当前总宽
		int lineCount = 1;	// 行数
		for (int i = 0, count = this.getChildCount(); i < count; i++) {
			View child = this.getChildAt(i);
			// Zero specs are UNSPECIFIED, so each child reports its natural size whatever the
			// parent width.
			child.measure(0, 0);// 得到child所需要的高宽
			int cWidth = child.getMeasuredWidth();
			int cHeight = child.getMeasuredHeight();
			lWidth += cWidth + itemSpacing;
			if (lWidth >= width) {
				lineCount++;
				this.lineCount = lineCount;
				lWidth = cWidth + itemSpacing;
			}
			// Fires once per pass, and only when there is at least one child.
			if (i==count-1&&lineListener!=null) lineListener.onLineCount(lineCount);
			// With max 2, child height 40 and spacing 8 the height stays at 2 × 40 + 8 = 88 for
			// any later lines.
			if (maxShowLines<=0||lineCount<=maxShowLines) height = cHeight * lineCount + (lineCount == 1 ? 0 : (lineCount - 1) * lineSpacing);
		}
		// With no children the count stays 1 and the content height 0.
		this.lineCount = lineCount;
		this.setMeasuredDimension(width + this.getPaddingLeft() + this.getPaddingRight(), height + this.getPaddingTop() + this.getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = 0;// 真实 的top
		int cumWidth = 0;// 累积宽度
		int layoutWidth = r - l - this.getPaddingLeft() - this.getPaddingRight();// 这个布局的宽度
		int begIndex = 0;// 当前行 首个child的index
		int lineCount = 1;
		boolean lineBegin;// 是否是 行首
		for (int i = 0, count = this.getChildCount(); i < count; i++) {
			View child = this.getChildAt(i);
			int cWidth = child.getMeasuredWidth();
			int cHeight = child.getMeasuredHeight();
			cumWidth += cWidth + itemSpacing;
			lineBegin = begIndex == i;// 是否是当前行首个
			if (cumWidth >= layoutWidth) {
				cumWidth = cWidth + itemSpacing;
				begIndex = i;
				lineCount++;
				lineBegin = true;
			}
			// Adds one lineSpacing per preceding line; the rows' own heights are added in the
			// layout calls.
			top = (lineCount == 1 ? this.getPaddingTop() : ((lineCount - 1) * lineSpacing + this.getPaddingTop()));
			if (lineBegin) {// 是行首
				child.layout(this.getPaddingLeft(),
						top + cHeight * (lineCount - 1), cWidth + this.getPaddingLeft(), top + cHeight * (lineCount - 1) + cHeight);
			} else {
				// Left edge is the end of the previous item plus spacing: with a running total of
				// 220 for a 100-wide child, it spans paddingLeft + 110 to paddingLeft + 210.
				child.layout(this.getPaddingLeft() + cumWidth - (cWidth + itemSpacing), top + cHeight * (lineCount - 1), cumWidth - itemSpacing + this.getPaddingLeft(),
						top + cHeight * (lineCount - 1) + cHeight);
			}
		}
	}
}
