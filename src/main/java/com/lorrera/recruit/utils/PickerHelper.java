/*
 * Opens bottom option dialogs and writes the user's choice back to a TextView as its text plus a
 * saved index. Each option flow goes through showOptions, which builds an OptionPickerDialog
 * preselected at a given position and passes a valid pick to an OnItemSelectedListener. readIndex
 * turns the target's tag back into that preselected position, so reopening a picker lands on the
 * last choice. The range picker chains two such dialogs, and the second one opens only from the
 * first one's callback. The date picker uses DateTimePicker with time and looping turned off.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.widget.DateTimePicker;
import com.lorrera.recruit.widget.date.OptionPickerDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 选项/范围/日期选择器. 选中后把文字写入目标TextView, 把选中下标写入它的tag
 * (范围选择为 "起始下标,结束下标"), 再次打开时从tag恢复选中项.
 */
public class PickerHelper {

    /**
     * Window owner for every OptionPickerDialog built in showOptions.
     */
    private final Activity activity;

    /**
     * 选择确认后回调, 选中的下标已写入目标TextView的tag
     */
    public interface OnConfirmedListener {
        void onConfirmed();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(String value, int index);
    }

    public PickerHelper(Activity activity) {
        this.activity = activity;
    }

    public void showOptionPicker(String title, String[] options, TextView target) {
        showOptionPickerWithConfirm(title, options, target, null);
    }

    public void showOptionPickerWithConfirm(String title, String[] options, final TextView target, final OnConfirmedListener listener) {
        // Reopens on the index saved by an earlier pick. For example, tag "2" with four options
        // opens on the third option, while a missing tag or "7" opens on the first.
        showOptions(title, options, readIndex(target, 0, options.length), target, new OnItemSelectedListener() {
            @Override
            public void onItemSelected(String value, int index) {
                target.setText(value);
                // Stored as a String for readIndex to parse back. The listener runs only after
                // both text and tag are written.
                target.setTag(String.valueOf(index));
                if (listener != null) {
                    listener.onConfirmed();
                }
            }
        });
    }

    /**
     * The anchor only supplies the window; nothing is written to it.
     */
    public void showOptionPickerForView(String title, String[] options, View anchor, OnItemSelectedListener listener) {
        // Always opens on the first option, because the anchor carries no saved index.
        showOptions(title, options, 0, anchor, listener);
    }

    /**
     * Picks the lower end first, then the upper end. The text becomes "3年-5年" and the tag "3,5".
     */
    public void showRangePicker(final Activity activity, final String title, final String[] from, final String[] to, final TextView target) {
        // Both ends are read before anything is shown, so tag "3,5" opens the dialogs at 3 and 5.
        // A single-index tag such as "2" preselects 2 for both ends.
        final int toIndex = readIndex(target, 1, to.length);
        showOptions("最低" + title, from, readIndex(target, 0, from.length), target, new OnItemSelectedListener() {
            @Override
            public void onItemSelected(final String lowValue, final int lowIndex) {
                showOptions("最高" + title, to, toIndex, target, new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(String highValue, int highIndex) {
                        target.setText(lowValue + "-" + highValue);
                        // Text and tag change only when the second dialog reports a pick, so the
                        // two ends are always written together.
                        target.setTag(lowIndex + "," + highIndex);
                    }
                });
            }
        });
    }

    /**
     * Writes the picked day as "yyyy-MM-dd" into target. date is the day the picker opens on; the
     * title is not shown, the picker has none.
     */
    public void showDatePicker(Activity activity, final TextView target, String date, int startYear, int endYear, String title) {
        DateTimePicker picker = new DateTimePicker(activity, new DateTimePicker.DateSelectListener() {
            @Override
            public void onDateSelected(String time) {
                target.setText(time);
            }
        }, startYear + "-01-01 00:00", endYear + "-12-31 23:59");
        picker.setShowTime(false);
        picker.setScrollLoop(false);
        picker.show(date);
    }

    private void showOptions(String title, String[] options, int selected, View anchor, final OnItemSelectedListener listener) {
        // The same list used to fill the dialog maps the picked position back to its text.
        final ArrayList<String> list = new ArrayList<>(Arrays.asList(options));
        OptionPickerDialog dialog = new OptionPickerDialog(activity, selected, title);
        dialog.optionsView.setOptions(list, selected);
        dialog.setOnOptionSelectedListener(new OptionPickerDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int option1, int option2, int option3) {
                // A negative position, or one past the end (for example any pick from an empty
                // array), is dropped without calling the listener.
                if (option1 >= 0 && option1 < list.size()) {
                    listener.onItemSelected(list.get(option1), option1);
                }
            }
        });
        // Shown at the bottom of the window that holds the anchor.
        dialog.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The part-th index kept in the view's tag ("2" or "1,4"), or 0 when there is none or it is
     * out of range.
     */
    private static int readIndex(TextView view, int part, int size) {
        Object tag = view.getTag();
        // A view that was never picked has no tag, so its first opening selects option 0.
        if (tag == null || TextUtils.isEmpty(tag.toString())) {
            return 0;
        }
        String[] parts = tag.toString().split(",");
        try {
            // A part past the last piece falls back to the last piece: for tag "2", part 1 reads
            // "2", and for "1,4" it reads "4". An index outside 0..size-1, such as 9 with size 5,
            // becomes 0.
            int index = Integer.parseInt(parts[Math.min(part, parts.length - 1)].trim());
            return index >= 0 && index < size ? index : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
