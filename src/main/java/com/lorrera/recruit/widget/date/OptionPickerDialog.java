package com.lorrera.recruit.widget.date;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.widget.DatePickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部单列选项滚轮弹窗
 * <p>
 * Fill the wheel through {@link #optionsView}, then show it. 确定 closes the popup and reports the
 * index of the option in the middle of the wheel; 取消 or a tap outside closes it without a report.
 */
public class OptionPickerDialog extends PopupWindow {

    public final OptionsView optionsView;
    private OnOptionSelectedListener optionSelectedListener;

    public interface OnOptionSelectedListener {
        /**
         * @param option1 index in the wheel; option2 and option3 are -1, this popup has one wheel
         */
        void onOptionSelected(int option1, int option2, int option3);
    }

    /**
     * 单列滚轮，不循环
     */
    public static class OptionsView extends DatePickerView {

        private List<String> options = new ArrayList<>();
        private int selectedOption;

        public OptionsView(Context context) {
            super(context, null);
            setIsLoop(false);
            setCanScroll(false);
            setOnSelectListener(text -> selectedOption = options.indexOf(text));
        }

        public void setOptions(ArrayList<String> options, int selectedIndex) {
            this.options = new ArrayList<>(options);
            if (this.options.isEmpty()) {
                setCanScroll(false);
                invalidate();
                return;
            }
            selectedOption = Math.max(0, Math.min(this.options.size() - 1, selectedIndex));
            // The wheel gets its own copy, so the caller's list is not touched.
            setData(new ArrayList<>(this.options));
            setSelected(selectedOption);
            setCanScroll(this.options.size() > 1);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The wheel draws its selected item, so there is nothing to draw before options come.
            if (!options.isEmpty()) {
                super.onDraw(canvas);
            }
        }
    }

    public OptionPickerDialog(Activity activity, int selectedIndex, String title) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        RelativeLayout actionBar = new RelativeLayout(activity);
        TextView cancelText = newText(activity, "取消", R.color.color_base_font_secondary);
        cancelText.setOnClickListener(v -> dismiss());
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        actionBar.addView(cancelText, cancelParams);
        TextView titleText = newText(activity, title, R.color.color_base_font);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        actionBar.addView(titleText, titleParams);
        TextView confirmText = newText(activity, "确定", R.color.base_color);
        confirmText.setOnClickListener(v -> confirm());
        RelativeLayout.LayoutParams confirmParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        confirmParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        actionBar.addView(confirmText, confirmParams);
        root.addView(actionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 45)));

        optionsView = new OptionsView(activity);
        optionsView.selectedOption = selectedIndex;
        root.addView(optionsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 200)));

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is needed for an outside tap to close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.optionSelectedListener = listener;
    }

    private void confirm() {
        dismiss();
        // Nothing to report while the wheel holds no options.
        if (optionSelectedListener != null && !optionsView.options.isEmpty()) {
            optionSelectedListener.onOptionSelected(optionsView.selectedOption, -1, -1);
        }
    }

    private static TextView newText(Context context, String text, int colorRes) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setPadding(dp(context, 15), 0, dp(context, 15), 0);
        textView.setTextColor(ContextCompat.getColor(context, colorRes));
        return textView;
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
