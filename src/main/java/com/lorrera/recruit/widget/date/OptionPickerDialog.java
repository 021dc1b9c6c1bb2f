package com.lorrera.recruit.widget.date;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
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

        public OptionsView(Context context, AttributeSet attrs) {
            super(context, attrs);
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
        View root = LayoutInflater.from(activity).inflate(R.layout.popup_option_picker, null, false);
        root.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        ((TextView) root.findViewById(R.id.tv_pickerTitle)).setText(title);
        root.findViewById(R.id.tv_sure).setOnClickListener(v -> confirm());
        optionsView = (OptionsView) root.findViewById(R.id.wheel_option);
        optionsView.selectedOption = selectedIndex;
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
}
