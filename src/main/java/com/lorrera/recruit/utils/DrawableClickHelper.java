package com.lorrera.recruit.utils;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lorrera.recruit.R;

/**
 * Drawable 点击事件处理
 */
public class DrawableClickHelper {

    /**
     * Drawable 点击事件监听接口
     */
    public interface OnDrawableClickListener {
        void onDrawableClick(View v, Drawable drawable,int index);
    }

    /**
     * 绑定 drawable 点击事件
     * @param index drawable 0：左侧 1：上方 2：右侧 3：下方
     */
    public static void bindDrawableClick(final EditText editText, final int index, final OnDrawableClickListener onDrawableClickListener){
        // This replaces any touch listener already set on the EditText. The text watcher below is
        // added alongside existing watchers.
        editText.setOnTouchListener((view,motionEvent) -> {
            return handleTouch(onDrawableClickListener,editText,index,view,motionEvent);
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length()>0){
                    // Any text shows the close icon on the right, so the right drawable (index 2)
                    // exists only while text is present. This resets all four drawables whatever
                    // index was bound.
                    editText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.home_search_icon, 0, R.mipmap.search_icon_close, 0);
                }else {
                    editText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.home_search_icon, 0, 0, 0);
                }
            }
        });
    }

    /**
     * 处理点击事件
     */
    private static boolean handleTouch(OnDrawableClickListener onDrawableClickListener,EditText editText, int index, View v, MotionEvent event) {
        // Only the finger-up event counts as a click. Returning false for other events leaves
        // focus and cursor handling to the EditText.
        if (event.getAction() != MotionEvent.ACTION_UP || onDrawableClickListener == null) {
            return false;
        }
        // index must be 0 to 3, because getCompoundDrawables returns four slots. A missing
        // drawable in that slot means there is nothing to click.
        Drawable drawable = editText.getCompoundDrawables()[index];
        if (drawable == null) {
            return false;
        }
        switch (index) {
            case 0: // left
                float startX = 0;
                // The hit zone is the drawable width plus 20 px of slack from the left edge. For
                // example, with a drawable 48 wide, x must be at most 68.
                if (event.getX() <= startX + drawable.getBounds().width() + 20) {
                    onDrawableClickListener.onDrawableClick(v,drawable,index);
                    return true;
                }
                break;
            case 1: // top
                float startY = 0;
                if (event.getY() <= startY + drawable.getBounds().height() + 20) {
                    onDrawableClickListener.onDrawableClick(v,drawable,index);
                    return true;
                }
                break;
            case 2: // right
                float endX = editText.getWidth();
                // The hit zone is measured back from the right edge. For example, with a view 1080
                // wide and a drawable 48 wide, x must be at least 1012.
                if (event.getX() >= endX - drawable.getBounds().width() - 20) {
                    onDrawableClickListener.onDrawableClick(v,drawable,index);
                    return true;
                }
                break;
            case 3: // bottom
                float endY = editText.getHeight();
                if (event.getY() >= endY - drawable.getBounds().height() - 20) {
                    onDrawableClickListener.onDrawableClick(v,drawable,index);
                    return true;
                }
                break;
        }
        // A touch outside the zone falls through to normal EditText handling.
        return false;
    }
}
