/*
 * Draws a horizontal range slider with two thumbs that pick a start and an end value between
 * minValue and maxValue, in multiples of step, with a label above each thumb. The constructors set
 * defaults, and then init reads the XML attributes, turns the thumb drawables into bitmaps scaled
 * to the thumb size and places the thumbs at minValue and maxValue. measureWidth derives the track
 * length, the pixels per step, the track ends and both thumb x positions from the measured width,
 * so onDraw and onTouchEvent rely on it having run. A dragged thumb follows the finger. Whenever
 * it moves more than two thirds of a step from its last snapped x, its value is recomputed and the
 * SeekBarChangeListener is told, and on release the thumb snaps to that value. setRange also
 * notifies the listener when it changes a value.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.List;

public class DoubleSideSeekBar extends View {
    private static final String logTag = "DoubleSideSeekBar";

    /**
     * Bounds of the selectable values, 0 and 100 by default, overridden by the min and max
     * attributes when present.
     */
    private int maxValue;
    private int minValue;

    private Drawable rightDrawable;
    private Drawable leftDrawable;
    /**
     * Track thickness in px; it stays 0 unless the strokeWidth attribute is set, and Paint draws a
     * width of 0 as a hairline.
     */
    private int strokeWidth;

    /**
     * 轨道长度（不包括左右padding）
     */
    private int trackLength = 400;
    /**
     * 轨道的纵坐标
     */
    private int trackY;
    /**
     * 轨道左右最小最大坐标
     */
    private int minX;
    private int maxX;
    /**
     * 文字的纵坐标
     */
    private int textY;
    /**
     * Target thumb size in px (20dp by default), shared by both thumbs.
     */
    private int thumbWidth;
    private int thumbHeight;
    /**
     * 间隔
     */
    private float pixelsPerStep;

    private Paint linePaint;
    private Paint bitmapPaint;
    private Paint textPaint;

    private Bitmap leftBitmap;
    private Bitmap rightBitmap;

    private int textSize;
    private int textColor;
    private int selectedColor;
    private int unselectedColor;
    /**
     * Selected start and end values, in the same units as minValue and maxValue; computeLeftX and
     * computeRightX turn them into x positions.
     */
    private int leftIndex;
    private int rightIndex;
    /**
     * 步进
     */
    private int step;
    /**
     * When true, labels come from customTexts, where entry i labels value minValue + i, instead of
     * the number plus suffix.
     */
    private boolean customText;
    private List<String> customTexts = new ArrayList<>();
    /**
     * label位于滑块上标的偏移量
     */
    private int labelOffset = 10;
    /**
     * Appended to the numeric labels and listener strings when customText is false.
     */
    private String suffix = "";
    /**
     * 左右滑块的横坐标
     */
    private float leftX;
    /**
     * Live x of the right thumb's center: during a drag it follows the finger, otherwise it equals
     * computeRightX().
     */
    private float rightX;
    /**
     * 记录左右滑块拖动的起始位置
     */
    private float leftDragStartX;
    /**
     * Like the left one, this holds the snapped x of the thumb's current value during a drag and
     * is the reference for the two-thirds-step threshold; it is reset to 0 on release.
     */
    private float rightDragStartX;

    /**
     * Set on ACTION_DOWN when the touch lands on that thumb and cleared on ACTION_UP; ACTION_MOVE
     * checks leftDragging first.
     */
    private boolean leftDragging;

    private boolean rightDragging;

    /**
     * Size of the scaled left thumb bitmap, used for both thumbs when measuring, drawing and
     * hit-testing.
     */
    private int bitmapHeight;
    private int bitmapWidth;


    private SeekBarChangeListener listener;
    /**
     * Extra horizontal insets in px, taken from dpToPx(0), that measuring uses instead of the
     * View's own padding; field initialisers run after super(), so getContext() is already
     * available.
     */
    private final int paddingLeft = dpToPx(getContext(),0);
    private final int paddingRight = dpToPx(getContext(),0);
    /**
     * Fixed px gaps: margin keeps the thumbs above the view's bottom edge in onDraw, and both gaps
     * are added to the measured height.
     */
    private final int margin = 10;
    private final int innerMargin = 10;

    public DoubleSideSeekBar(Context context) {
        super(context);
        // Defaults are assigned before init because readAttributes overrides only the attributes
        // present and the thumb bitmaps are scaled to thumbWidth and thumbHeight.
        thumbWidth = dpToPx(getContext(), 20);
        thumbHeight = dpToPx(getContext(), 20);
        textSize = 40;
        textColor = Color.parseColor("#4066f3");
        selectedColor = Color.parseColor("#4066f3");
        unselectedColor = Color.GRAY;
        minX = paddingLeft;
        // Provisional track ends and step spacing, replaced once measureWidth knows the real
        // width.
        maxX = trackLength + paddingLeft;
        maxValue = 100;
        minValue = 0;
        step = 1;
        customText = false;
        pixelsPerStep = 20f;

        init(context, null, 0);
    }

    public DoubleSideSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = dpToPx(getContext(), 20);
        thumbHeight = dpToPx(getContext(), 20);
        textSize = 40;
        textColor = Color.parseColor("#4066f3");
        selectedColor = Color.parseColor("#4066f3");
        unselectedColor = Color.GRAY;
        minX = paddingLeft;
        maxX = trackLength + paddingLeft;
        maxValue = 100;
        minValue = 0;
        step = 1;
        customText = false;
        pixelsPerStep = 20f;
        init(context, attrs, 0);
    }

    public DoubleSideSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        thumbWidth = dpToPx(getContext(), 20);
        thumbHeight = dpToPx(getContext(), 20);
        textSize = 40;
        textColor = Color.parseColor("#4066f3");
        selectedColor = Color.parseColor("#4066f3");
        unselectedColor = Color.GRAY;
        minX = paddingLeft;
        maxX = trackLength + paddingLeft;
        maxValue = 100;
        minValue = 0;
        step = 1;
        customText = false;
        pixelsPerStep = 20f;
        init(context, attrs, defStyle);
    }

    public DoubleSideSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        thumbWidth = dpToPx(getContext(), 20);
        thumbHeight = dpToPx(getContext(), 20);
        textSize = 40;
        textColor = Color.parseColor("#4066f3");
        selectedColor = Color.parseColor("#4066f3");
        unselectedColor = Color.GRAY;
        minX = paddingLeft;
        maxX = trackLength + paddingLeft;
        maxValue = 100;
        minValue = 0;
        step = 1;
        customText = false;
        pixelsPerStep = 20f;
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        readAttributes(context, attrs, defStyleAttr);
        if (leftDrawable != null) {
            if (leftDrawable instanceof BitmapDrawable) {
                leftBitmap = ((BitmapDrawable) leftDrawable).getBitmap();
            } else {
                // Drawables that are not BitmapDrawables, such as shapes or vectors, are
                // rasterised into a new bitmap of thumb size.
                leftBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
                leftDrawable.setBounds(0, 0, thumbWidth, thumbHeight);
                Canvas canvas = new Canvas(leftBitmap);
                leftDrawable.draw(canvas);
            }
        } else {
            // Without a drawable attribute, the launcher icon is used as the thumb.
            leftBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        }

        if (rightDrawable != null) {
            if (rightDrawable instanceof BitmapDrawable) {
                rightBitmap = ((BitmapDrawable) rightDrawable).getBitmap();
            } else {
                rightBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
                rightDrawable.setBounds(0, 0, thumbWidth, thumbHeight);
                Canvas canvas = new Canvas(rightBitmap);
                rightDrawable.draw(canvas);
            }
        } else {
            rightBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        }

        // 缩放bitmap
        bitmapHeight = leftBitmap.getHeight();
        bitmapWidth = leftBitmap.getWidth();
        // The scale factors come from the left bitmap, and the same matrix and source size are
        // applied to the right one; for example, a 96x96 icon with a 60x60 thumb gets 0.625 on
        // both axes.
        if (bitmapWidth != thumbWidth || bitmapHeight != thumbHeight) {
            int width = thumbWidth;
            int height = thumbHeight;
            float scaleWidth = width / (float) bitmapWidth;
            float scaleHeight = height / (float) bitmapHeight;
            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // 得到新的图片
            leftBitmap = Bitmap.createBitmap(leftBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
            rightBitmap = Bitmap.createBitmap(rightBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
            bitmapHeight = leftBitmap.getHeight();
            bitmapWidth = leftBitmap.getWidth();
        }

        // Start with the full range selected; these positions hold only until measureWidth
        // recomputes minX and pixelsPerStep.
        leftIndex = minValue;
        rightIndex = maxValue;
        leftX = computeLeftX();
        rightX = computeRightX();
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // getIndexCount and getIndex visit only the attributes actually present, so an absent
        // attribute keeps its constructor default rather than the fallback passed to the getter.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.DoubleSideSeekBar, defStyleAttr, 0);
        int count = a.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.DoubleSideSeekBar_DoubleSideSeekBar_max:
                    maxValue = a.getInteger(attr, 100);
                    break;
                case R.styleable.DoubleSideSeekBar_DoubleSideSeekBar_RightDrawable:
                    rightDrawable = ContextCompat.getDrawable(this.getContext(), a.getResourceId(attr, 0));
                    break;
                case R.styleable.DoubleSideSeekBar_DoubleSideSeekBar_RightHeight:
                    // RightHeight and RightWidth set the single thumb size used for both thumbs.
                    thumbHeight = (int) a.getDimension(attr, dpToPx(getContext(), 20));
                    break;
                case R.styleable.DoubleSideSeekBar_DoubleSideSeekBar_LeftDrawable:
                    leftDrawable = ContextCompat.getDrawable(this.getContext(), a.getResourceId(attr, 0));
                    break;
                case R.styleable.DoubleSideSeekBar_DoubleSideSeekBar_RightWidth:
                    thumbWidth = (int) a.getDimension(attr, dpToPx(getContext(), 20));
                    break;
                case R.styleable.DoubleSideSeekBar_DoubleSideSeekBar_SelectedColor:
                    selectedColor = a.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.DoubleSideSeekBar_DoubleSideSeekBar_strokeWidth:
                    strokeWidth = (int) a.getDimension(attr, dpToPx(getContext(), 10));
                    break;
                case R.styleable.DoubleSideSeekBar_DoubleSideSeekBar_UnselectedColor:
                    unselectedColor = a.getColor(attr, Color.YELLOW);
                    break;
                case R.styleable.DoubleSideSeekBar_DoubleSideSeekBar_min:
                    minValue = a.getInteger(attr, 100);
                    break;
                case R.styleable.DoubleSideSeekBar_DoubleSideSeekBar_step:
                    step = a.getInteger(attr, 1);
                    break;
                case R.styleable.DoubleSideSeekBar_DoubleSideSeekBar_textColor:
                    textColor = a.getColor(attr, Color.BLUE);
                    break;
                case R.styleable.DoubleSideSeekBar_DoubleSideSeekBar_textList:
                    // A text list switches the labels to custom text at once.
                    setCustomizeTextList(a.getTextArray(attr));
                    break;
                case R.styleable.DoubleSideSeekBar_DoubleSideSeekBar_textSize:
                    textSize = a.getDimensionPixelSize(attr,
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
                    break;
                case R.styleable.DoubleSideSeekBar_DoubleSideSeekBar_labelOffset:
                    labelOffset = (int) a.getDimension(attr, dpToPx(getContext(), 5));
                    break;
                case R.styleable.DoubleSideSeekBar_DoubleSideSeekBar_suffix:
                    suffix = a.getString(attr);
                    break;
            }
        }
        // The TypedArray must be recycled once it has been read.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Besides returning the width, recomputes all horizontal geometry. AT_MOST and UNSPECIFIED
     * take the offered size, and EXACTLY never goes below two thumb widths plus the insets.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int padding = paddingLeft + paddingRight;
        int minWidth = padding + bitmapWidth*2;
        int result = specSize;
        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = Math.max(specSize, minWidth);
        }
        // A full thumb width is reserved on each side. A width of 600 with 60 px thumbs gives
        // trackLength 480, minX 60 and maxX 540.
        trackLength = result - paddingLeft - paddingRight - bitmapWidth*2;
        // Over 480 px with range 0..100, step 1 gives 4.8 px between snap points and step 5 gives
        // 24.
        pixelsPerStep = (float) trackLength*1.0f / (float) (maxValue-minValue) * step;
        minX = paddingLeft + bitmapWidth;
        maxX = minX + trackLength;
        // The thumb positions depend on the new minX and pixelsPerStep, so they are recomputed
        // after them.
        leftX = computeLeftX();
        rightX = computeRightX();
        return result;
    }

    /**
     * The content height stacks thumb, bottom margin, label offset, inner margin and text size,
     * e.g. 60+10+10+10+40 = 130. AT_MOST caps it at the offered size, and EXACTLY never goes below
     * it.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = bitmapHeight + margin + labelOffset + innerMargin + textSize;
        if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(specSize, result);
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = Math.max(specSize, result);
        } else if (specMode == MeasureSpec.UNSPECIFIED) {
            result = result;
        }
        return result;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track runs through the thumb centers, margin px above the bottom. The label baseline
        // sits labelOffset above the thumbs' top edge. For example, height 130 with 60 px thumbs
        // gives trackY 90 and textY 50.
        trackY = getHeight() - margin - bitmapHeight / 2;
        textY = trackY - bitmapHeight / 2 - labelOffset;
        if (linePaint == null) {
            linePaint = new Paint();
        }
        // 绘制中间线
        linePaint.setAntiAlias(true);
        // The selected span between the thumbs is drawn first, then the two outer spans in
        // unselectedColor.
        linePaint.setColor(selectedColor);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(leftX, trackY, rightX, trackY, linePaint);
        linePaint.setColor(unselectedColor);
        canvas.drawLine(minX, trackY, leftX, trackY, linePaint);
        canvas.drawLine(rightX, trackY, maxX, trackY, linePaint);
        // 绘制滑块
        if (bitmapPaint == null) {
            bitmapPaint = new Paint();
        }
        // Each bitmap is shifted by half its size so that its center sits at the thumb's x on the
        // track line.
        canvas.drawBitmap(leftBitmap, leftX - bitmapWidth / 2, trackY - bitmapHeight / 2F, bitmapPaint);
        canvas.drawBitmap(rightBitmap, rightX - bitmapWidth / 2, trackY - bitmapHeight / 2F, bitmapPaint);
        // 绘制文本
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        // A custom label is looked up by value minus minValue, and a value with no entry gets no
        // label. Each label is centered on its thumb by subtracting half its measured width.
        if (customText) {
            int startIndex = leftIndex - minValue;
            if (startIndex >= 0 && startIndex < customTexts.size()) {
                String tmpText = customTexts.get(startIndex);
                int textWidth = (int) textPaint.measureText(tmpText);
                canvas.drawText(tmpText, leftX - textWidth / 2, textY, textPaint);
            }
            int endIndex = rightIndex - minValue;
            if (endIndex >= 0 && endIndex < customTexts.size()) {
                String tmpText = customTexts.get(endIndex);
                int textWidth = (int) textPaint.measureText(tmpText);
                canvas.drawText(tmpText, rightX - textWidth / 2, textY, textPaint);
            }
        } else {
            String startText = leftIndex + suffix;
            canvas.drawText(startText, leftX - textPaint.measureText(startText) / 2, textY, textPaint);
            String endText = rightIndex + suffix;
            canvas.drawText(endText, rightX - textPaint.measureText(endText) / 2, textY, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch grabs a thumb when it is within half a thumb width of the thumb's center
                // horizontally; the vertical position is not checked, and the left thumb is tried
                // first. The parent is asked not to intercept so that a scrolling container does
                // not take over the drag.
                if (Math.abs(x - leftX) < bitmapWidth / 2) {
                    leftDragging = true;
                    leftDragStartX = leftX;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else if (Math.abs(x - rightX) < bitmapWidth / 2) {
                    rightDragging = true;
                    rightDragStartX = rightX;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // On release the dragged thumb jumps from the finger position to the x of its last
                // computed value.
                if (leftDragging) {
                    leftX = computeLeftX();
                    postInvalidate();
                } else if (rightDragging) {
                    rightX = computeRightX();
                    postInvalidate();
                }
                leftDragStartX = 0;
                rightDragStartX = 0;
                leftDragging = false;
                rightDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (leftDragging) {
                    // The left thumb is kept at least two thirds of a step left of the right thumb
                    // and otherwise not left of minX.
                    if (x > rightX - pixelsPerStep * 2F / 3F) {
                        x = rightX - pixelsPerStep * 2F / 3F;
                    } else if (x < minX) {
                        x = minX;
                    }
                    if (leftDragStartX != x) {
                        leftX = x;
                        // With 4.8 px per step and minX 60, a thumb snapped at 180 (value 25) that
                        // moves to 184 has moved 4 px, more than 3.2. valueToX then gives 26, and
                        // the reference becomes 184.8.
                        if (Math.abs(x - leftDragStartX) > pixelsPerStep * 2F / 3F) {
                            leftIndex = valueToX(x);
                            leftDragStartX = computeLeftX();
                            // 发送回调
                            notifyListener();
                        }
                        postInvalidate();
                    }
                } else if (rightDragging) {
                    // Mirrors the left thumb: at least two thirds of a step right of the left
                    // thumb, and never past maxX.
                    if (x < leftX + pixelsPerStep * 2F / 3F) {
                        x = leftX + pixelsPerStep * 2F / 3F;
                    }
                    if (x > maxX) {
                        x = maxX;
                    }
                    if (rightDragStartX != x) {
                        rightX = x;
                        if (Math.abs(x - rightDragStartX) > pixelsPerStep * 2F / 3F) {
                            rightIndex = valueToX(x);
                            rightDragStartX = computeRightX();
                            // 发送回调
                            notifyListener();
                        }
                        postInvalidate();
                    }
                }
                break;
            default:
        }
        // Every event is consumed, including touches that miss both thumbs.
        return true;
    }

    /**
     * Converts an x coordinate to a snapped value: steps from minX, rounded by adding 0.5 and
     * truncating, times step, plus minValue. With minX 60, 24 px per step and step 5, x 183 gives
     * 5.125 steps, which becomes 5 and so value 25.
     */
    private int valueToX(float x) {
        double offset = (x - minX) / pixelsPerStep;
        return ((int) (offset+0.5))*step + minValue;
    }

    /**
     * Inverse of valueToX: value 25 with minX 60, 24 px per step and step 5 gives 60 + 25 * 24 / 5
     * = 180.
     */
    private float computeLeftX() {
        return minX + (leftIndex - minValue) * pixelsPerStep / step;
    }

    private float computeRightX() {
        return minX + (rightIndex - minValue) * pixelsPerStep / step;
    }

    /**
     * Builds the label strings the same way onDraw does, passing an empty string for a custom
     * label with no entry; nothing is sent when no listener is set.
     */
    private void notifyListener() {
        String leftValue = "";
        String rightValue = "";
        if (customText) {
            int startIndex = leftIndex - minValue;
            if (startIndex >= 0 && startIndex < customTexts.size()) {
                leftValue = customTexts.get(startIndex);
            }
            int endIndex = rightIndex - minValue;
            if (endIndex >= 0 && endIndex < customTexts.size()) {
                rightValue = customTexts.get(endIndex);
            }
        } else {
            leftValue = leftIndex + suffix;
            rightValue = rightIndex + suffix;
        }
        if (listener != null) {
            listener.onSeekBarChange(leftIndex, leftValue, rightIndex, rightValue);
        }
    }

    public void setOnSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives both values together with their display labels.
     */
    public interface SeekBarChangeListener {
        void onSeekBarChange(int start, String startValue, int end, String endValue);
    }

    /**
     * Null or empty input still turns on custom text mode and clears the list, so no labels are
     * drawn and listeners get empty strings.
     */
    public void setCustomizeTextList(CharSequence[] textArray) {
        customText = true;
        customTexts.clear();
        if (textArray != null && textArray.length > 0) {
            for (CharSequence text : textArray) {
                customTexts.add(text.toString());
            }
        }
    }

    /**
     * Arguments are reordered when reversed, so setRange(80, 20) selects 20..80. A range reaching
     * outside minValue..maxValue is ignored entirely, and the listener hears only of an actual
     * change.
     */
    public void setRange(int start, int end) {
        if (start > end) {
            int tmp = start;
            start = end;
            end = tmp;
        }
        if (start < minValue || end > maxValue) {
            return;
        }
        int oldLeftIndex = leftIndex;
        int oldRightIndex = rightIndex;
        leftIndex = start;
        rightIndex = end;
        leftX = computeLeftX();
        rightX = computeRightX();
        invalidate();
        if (oldLeftIndex != leftIndex || oldRightIndex != rightIndex) {
            notifyListener();
        }
    }

    /**
     * dp转pix
     */
    public int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 20dp at density 2.625 gives
        // 52.5 + 0.5, which becomes 53.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
