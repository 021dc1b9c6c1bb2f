/*
 * Scroll wheel that shows a list of strings centred on the selected item, with neighbouring items
 * shrinking and fading by their distance from the middle. Dragging changes scrollOffset. Once the
 * offset passes half a row, the selection shifts by one (by rotating the list in loop mode, or by
 * moving selectedIndex otherwise) and the offset is pulled back by one row. On release, a
 * SmoothScrollTask on the Timer posts to handler every 10 ms, and handler eases the offset back to
 * 0 before reporting the centre item to the listener. Drawing reads items at selectedIndex, so the
 * list needs at least one item.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 日期滚动选择器
 *
 */
public class DatePickerView extends View {

    /**
     * Created on attach and cancelled on detach. startSettleScroll schedules tasks on it.
     */
    private Timer timer;
    private OnSelectListener onSelectListener;

    private int viewWidth, viewHeight;// 控件的宽高

    /**
     * Held by reference from setData. Loop scrolling removes and inserts elements, so the list
     * must be mutable, and the caller sees the rotations.
     */
    private List<String> items; // 数据集
    private int selectedIndex; // 选中项索引

    private Paint centerPaint;
    private Paint otherPaint;

    private float lastY; // 上一次触摸的Y坐标
    private float maxTextSize = 80f;
    private float minTextSize = 40f;

    private float maxAlpha = 255;
    private float minAlpha = 120;

    private boolean isLoop = true; //是否是循环滚动的，默认循环
    /**
     * Vertical pixel shift of the whole wheel from its rest position; positive while dragging
     * down.
     */
    private float scrollOffset = 0f; // 选项的偏移量
    private boolean measured = false; // 控件大小是否已经测绘完毕

    private Context context;
    private boolean canScroll = true;
    private SmoothScrollTask scrollTask;

    /**
     * Runs on the thread that created the view, once per timer tick. Each tick moves the offset
     * 10px toward 0; below 10px it snaps to 0, stops the task and notifies the listener. Example:
     * an offset of 35 becomes 25, then 15, then 5, then 0.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (Math.abs(scrollOffset) < 10f) {
                scrollOffset = 0;
                if (null != scrollTask) {
                    scrollTask.cancel();
                    scrollTask = null;
                    // The listener is notified only when a task was running, so a settle that
                    // starts already at rest reports nothing.
                    notifySelected();
                }
            } else {
                scrollOffset = (scrollOffset - scrollOffset / Math.abs(scrollOffset) * 10f);
            }

            invalidate();

        }
    };

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(); // 初始化
    }

    // 滚动选择监听器的定义
    public interface OnSelectListener {
        void onSelect(String text);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    // 选中回调
    private void notifySelected() {
        if (onSelectListener != null) {
            onSelectListener.onSelect(items.get(selectedIndex));
        }
    }

    public void setData(List<String> items) {
        this.items = items;
        // Selection starts at a quarter of the list, for example index 2 for 10 items.
        selectedIndex = items.size() / 4;
        invalidate();
    }

    public void setSelected(int selected) {
        selectedIndex = selected;
        // In loop mode the list is rotated until the chosen item sits at index size/2. Example: 10
        // items with selected 8 give distance -3, so three first-to-end moves bring that item, and
        // selectedIndex, to 5.
        if (isLoop) {
            int distance = items.size() / 2 - selectedIndex;
            if (distance < 0) {
                for (int i = 0; i < -distance; i++) {
                    moveFirstToEnd();
                    selectedIndex--;
                }
            } else if (distance > 0) {
                for (int i = 0; i < distance; i++) {
                    moveLastToFront();
                    selectedIndex++;
                }
            }
        }
        invalidate();
    }

    /**
     * Selects the first item equal to the given string. If nothing matches, the selection is
     * unchanged.
     */
    public void setSelected(String mSelectItem) {
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).equals(mSelectItem)) {
                setSelected(i);
                break;
            }
    }

    /**
     * Both rotations do nothing outside loop mode, where the caller moves selectedIndex instead.
     */
    private void moveFirstToEnd() {
        if (isLoop) {
            String first = items.get(0);
            items.remove(0);
            items.add(first);
        }
    }

    private void moveLastToFront() {
        if (isLoop) {
            String last = items.get(items.size() - 1);
            items.remove(items.size() - 1);
            items.add(0, last);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        // The row spacing used elsewhere is minTextSize * 2.8. Example: a height of 700 gives a
        // centre size of 100, an outer size of about 45.5 and rows about 127 apart.
        maxTextSize = viewHeight / 7.0f;  //中间字体大小
        // 外部字体大小要小一点
        minTextSize = maxTextSize / 2.2f;

        measured = true; // 标记已完成测量
        invalidate();
    }

    private void init() {
        items = new ArrayList<>();

        //中间字体画笔
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(ContextCompat.getColor(context, R.color.base_color));

        //外部字体画笔
        otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        otherPaint.setStyle(Paint.Style.FILL);
        otherPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setColor(ContextCompat.getColor(context, R.color.color_333333));
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null) {
            timer = new Timer();
            // Settles any offset left over from before the view was attached.
            startSettleScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (null != scrollTask) {
            scrollTask.cancel();
            scrollTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!measured) {
            return;
        }
        drawItems(canvas);
    }

    // 画中间和外部的文本项
    private void drawItems(Canvas canvas) {
        // The centre item shrinks and fades as it is dragged off centre, with a quarter of the
        // height as the fade distance.
        float scale = computeScale(viewHeight / 4f, scrollOffset); // 计算缩放比例
        float size = (maxTextSize - minTextSize) * scale + minTextSize; // 计算文字大小
        centerPaint.setTextSize(size);
        centerPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
        // text居中绘制，注意baseline的计算方法
        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + scrollOffset);
        Paint.FontMetricsInt fmi = centerPaint.getFontMetricsInt();
        // Subtracting the mid-point of the top and bottom metrics centres the glyphs vertically on
        // y.
        float baseline = y - (fmi.bottom / 2f + fmi.top / 2f);
        canvas.drawText(items.get(selectedIndex), x, baseline, centerPaint);

        // Every item above and below is drawn. Items farther away than a quarter of the height
        // reach scale 0 and draw at minimum size and alpha.
        for (int i = 1; (selectedIndex - i) >= 0; i++)
            drawItem(canvas, i, -1); // 向上绘制

        for (int i = 1; (selectedIndex + i) < items.size(); i++)
            drawItem(canvas, i, +1); // 向下绘制
    }


    /**
     * @param offsetItems 偏移个数(1,2...)
     * @param offsetParam 绘制方向，-1向上，1向下
     */
    private void drawItem(Canvas canvas, int offsetItems, int offsetParam) {
        // v is the item's distance from the centre: one row per offset step, shifted by the drag
        // in the drawing direction. x holds that item's vertical centre.
        float v = (minTextSize * 2.8f) * offsetItems + scrollOffset * offsetParam;
        float scale = computeScale(viewHeight / 4f, v); // 计算缩放比例
        float size = (maxTextSize - minTextSize) * scale + minTextSize; // 计算文字大小
        otherPaint.setTextSize(size);
        otherPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
        float x = (float) (viewHeight / 2.0 + v * offsetParam);
        Paint.FontMetricsInt fmi = otherPaint.getFontMetricsInt();
        float baseline = x - (fmi.bottom / 2f + fmi.top / 2f);
        canvas.drawText(items.get(selectedIndex + offsetParam * offsetItems), (float) (viewWidth / 2.0), baseline, otherPaint);
    }

    // 计算缩放比例
    private float computeScale(float dimen, float distance) {
        // Computes 1 - (distance/dimen)^2, clamped to 0. Example: dimen 175 and distance 127 give
        // about 0.47, so the size is about 45.5 + 54.5*0.47 ≈ 71 and the alpha about 120 +
        // 135*0.47 ≈ 184.
        float radio = (float) (1.0 - Math.pow(distance / dimen, 2));
        return radio < 0 ? 0 : radio;
    }

    // 触摸事件中能获取到滚动的偏移量
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so the view keeps receiving the gesture after ACTION_DOWN.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY; // 滚动偏移量
                // Past half a row downward, the previous item takes the centre and the offset
                // drops by a full row, so the wheel appears continuous. In non-loop mode at the
                // first item, the offset keeps growing but the selection stays, and the settle
                // scroll brings it back.
                if (scrollOffset > (minTextSize * 2.8f / 2f)) {
                    if (!isLoop && selectedIndex == 0) {
                        lastY = event.getY();
                        invalidate();
                        return true;
                    }
                    if (!isLoop) {
                        selectedIndex--;
                    }
                    moveLastToFront();
                    scrollOffset -= minTextSize * 2.8f;
                } else if (scrollOffset < (minTextSize * -2.8f / 2f)) {
                    if (!isLoop && selectedIndex == items.size() - 1) {
                        lastY = event.getY();
                        invalidate();
                        return true;
                    }
                    if (!isLoop) {
                        selectedIndex++;
                    }
                    moveFirstToEnd();
                    scrollOffset += minTextSize * 2.8f;
                }
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Release starts easing the leftover offset to 0, which also triggers the
                // selection callback.
                startSettleScroll();
                break;
        }
        return true;
    }

    // 按下事件，关闭正在执行的任务
    private void handleTouchDown(MotionEvent event) {
        // Stops any settle in progress, so the drag continues from the current offset.
        if (null != scrollTask) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastY = event.getY();
    }

    // 将最接近中间的place移动至中间,处理滚动粘焦
    private void startSettleScroll() {
        // An offset already at rest is zeroed without starting a task or notifying the listener.
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
            return;
        }
        if (null != scrollTask) {
            scrollTask.cancel();
            scrollTask = null;
        }
        scrollTask = new SmoothScrollTask(handler);
        // Runs immediately and then every 10 ms. Each run only posts a message, so the offset
        // changes on the handler's thread.
        timer.schedule(scrollTask, 0, 10);
    }

    public void setCanScroll(boolean scrollAble) {
        canScroll = scrollAble;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With scrolling off, touches are not dispatched and false is returned, so the view
        // ignores them.
        return canScroll && super.dispatchTouchEvent(event);
    }


    /**
     * 设置是否循环滚动，默认循环
     */
    public void setIsLoop(boolean isLoop) {
        // Takes effect on later drags and setSelected calls. A list that has already been rotated
        // keeps its order.
        this.isLoop = isLoop;
    }


    class SmoothScrollTask extends TimerTask {

        Handler handler;

        public SmoothScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Called on the Timer thread; it hands the work over to handler.
            handler.sendMessage(handler.obtainMessage());
        }
    }

}
