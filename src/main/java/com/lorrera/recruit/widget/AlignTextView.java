/*
 * Draws its text one character at a time, spacing the characters so they run from x = 0 across a
 * fixed width equal to that of charCount padding characters. The constructor reads the text and
 * the count from styled attributes, then initMeasure caches the paint, font metrics and that
 * width. onMeasure and onDraw read only these cached values. setText swaps the drawn string and
 * redraws without changing the width.
 */
package com.lorrera.recruit.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorrera.recruit.R;

@SuppressLint("AppCompatCustomView")
public class AlignTextView extends TextView {

	private int charCount = 0;
	private void initMeasure() {
		textSize = getTextSize();

		paint = getPaint();
		paint.setColor(getTextColors().getDefaultColor());
		fontMetrics = paint.getFontMetricsInt();
		// the full width is that of charCount padding characters
		for (int i=0;i<charCount;i++) paddingText+="啊";
		textWidth = (int) paint.measureText(paddingText);
	}

	private String text;
	private Paint paint;
	private Paint.FontMetricsInt fontMetrics;
	private float textSize;
	private int textWidth;
	private String paddingText = "";

	@Override
	protected void onDraw(Canvas canvas) {
		Rect rect = new Rect(0, 0, textWidth, getHeight());
		// Centres the line box vertically, since fontMetrics.top is negative: with height 60, top
		// -40 and bottom 10 the baseline is (60 - 10 + 40) / 2 = 45.
		int baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
		char[] chars = text == null ? new char[0] : text.toCharArray();
		// gap between characters so that the text spans textWidth
		int left = (int) ((textWidth - chars.length * textSize)/(chars.length-1));
		for (int i = 0; i < chars.length; i++) {
			// With textWidth 100, textSize 20 and 4 characters, left = (100 - 80) / 3 = 6, giving
			// x = 0, 26, 52, 78.
			float x = i * (textSize+left);
			String temp = String.valueOf(chars[i]);
			canvas.drawText(temp, x, baseline, paint);
		}
		super.onDraw(canvas);
	}

	public AlignTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.AlignTextView);
		// Index 1 of the styleable array holds the text and index 0 the count; a missing count
		// gives 0 and a zero target width.
		text = array.getString(1);
		charCount = array.getInt(0,0);
		// Must follow reading charCount, because the padding string and textWidth are built from
		// it.
		initMeasure();
		array.recycle();
	}

	public AlignTextView(Context context) {
		this(context, null);
	}

	public AlignTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 宽高都wrap
		int h = fontMetrics.bottom - fontMetrics.top;
		setMeasuredDimension(
				MeasureSpec.getSize(textWidth),
				MeasureSpec.getSize(h));
	}

	public void setText(String text) {
		this.text = text;
		// Only redraws; the measured width stays tied to charCount, not to the new text length.
		invalidate();
	}

}
