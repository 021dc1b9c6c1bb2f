package com.lorrera.recruit.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.lorrera.recruit.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 日期时间滚动选择框（年 月 日 [时 分]）
 * <p>
 * Only times from startTime to endTime ("yyyy-MM-dd HH:mm") can be picked: each wheel offers the
 * values left open by the wheels before it. 确定 reports the picked time as "yyyy-MM-dd HH:mm", or
 * "yyyy-MM-dd" when the time wheels are off.
 */
public class DateTimePicker extends BaseDialog {

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    // Calendar fields in wheel order.
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private static final int[] WHEEL_IDS = {R.id.wheel_year, R.id.wheel_month, R.id.wheel_day,
            R.id.wheel_hour, R.id.wheel_minute};

    private final DateSelectListener selectListener;
    private final Calendar startCalendar = Calendar.getInstance();
    private final Calendar endCalendar = Calendar.getInstance();
    private final Calendar selectedCalendar = Calendar.getInstance();
    private final DatePickerView[] wheels = new DatePickerView[FIELDS.length];
    private boolean showTime = false;
    private boolean scrollLoop = true;

    public interface DateSelectListener {
        void onDateSelected(String time);
    }

    /**
     * @param startTime 最早可选时间 yyyy-MM-dd HH:mm
     * @param endTime   最晚可选时间 yyyy-MM-dd HH:mm
     */
    public DateTimePicker(Activity activity, DateSelectListener listener, String startTime, String endTime) {
        super(activity, R.style.Alert_Dialog);
        this.selectListener = listener;
        startCalendar.setTimeInMillis(parse(startTime, System.currentTimeMillis()));
        endCalendar.setTimeInMillis(parse(endTime, startCalendar.getTimeInMillis()));
        if (endCalendar.before(startCalendar)) {
            endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
        }
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);
        endCalendar.set(Calendar.SECOND, 0);
        endCalendar.set(Calendar.MILLISECOND, 0);
        selectedCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
        setContentView(R.layout.dialog_date_time_picker);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_sure).setOnClickListener(v -> confirm());
        for (int i = 0; i < FIELDS.length; i++) {
            final int index = i;
            wheels[i] = (DatePickerView) findViewById(WHEEL_IDS[i]);
            wheels[i].setOnSelectListener(text -> onWheelSelected(index, text));
        }
        setCanceledOnTouchOutside(true);
        refreshWheels(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindowGravity(0.5f, Gravity.BOTTOM);
    }

    /**
     * 是否显示时、分
     */
    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
        findViewById(R.id.ll_time).setVisibility(showTime ? View.VISIBLE : View.GONE);
    }

    /**
     * 是否循环滚动
     */
    public void setScrollLoop(boolean scrollLoop) {
        this.scrollLoop = scrollLoop;
        refreshWheels(0);
    }

    /**
     * Opens on initialTime (either format), kept inside the allowed range. An unreadable time
     * opens on the start time.
     */
    public void show(String initialTime) {
        long time = parse(initialTime, startCalendar.getTimeInMillis());
        time = Math.max(startCalendar.getTimeInMillis(), Math.min(endCalendar.getTimeInMillis(), time));
        selectedCalendar.setTimeInMillis(time);
        selectedCalendar.set(Calendar.SECOND, 0);
        selectedCalendar.set(Calendar.MILLISECOND, 0);
        refreshWheels(0);
        show();
    }

    private long parse(String time, long fallback) {
        if (time == null) {
            return fallback;
        }
        String[] formats = {DATE_TIME_FORMAT, DATE_FORMAT};
        for (String format : formats) {
            try {
                return new SimpleDateFormat(format, Locale.CHINA).parse(time.trim()).getTime();
            } catch (ParseException e) {
                // try the next format
            }
        }
        return fallback;
    }

    /**
     * Rebuilds the wheels from position {@code from} on. The selected value of each wheel is
     * first pulled into the range the wheels before it allow, e.g. moving from the end year back
     * into a year with all twelve months keeps the month, moving into the end year may lower it.
     */
    private void refreshWheels(int from) {
        for (int i = from; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            int min = sameUpTo(startCalendar, i) ? startCalendar.get(field) : selectedCalendar.getActualMinimum(field);
            // For the day this is the length of the selected month.
            int max = sameUpTo(endCalendar, i) ? endCalendar.get(field) : selectedCalendar.getActualMaximum(field);
            int value = Math.max(min, Math.min(max, selectedCalendar.get(field)));
            setField(field, value);

            List<String> items = new ArrayList<>();
            for (int v = min; v <= max; v++) {
                items.add(label(field, v));
            }
            DatePickerView wheel = wheels[i];
            wheel.setIsLoop(scrollLoop && items.size() > 2);
            wheel.setData(items);
            wheel.setSelected(label(field, value));
            wheel.setCanScroll(items.size() > 1);
        }
    }

    /**
     * Whether the selection matches the bound in every wheel before {@code index}; only then
     * does the bound limit this wheel.
     */
    private boolean sameUpTo(Calendar bound, int index) {
        for (int i = 0; i < index; i++) {
            if (selectedCalendar.get(FIELDS[i]) != bound.get(FIELDS[i])) {
                return false;
            }
        }
        return true;
    }

    private String label(int field, int value) {
        if (field == Calendar.YEAR) {
            return String.valueOf(value);
        }
        // Months are 0-based in Calendar and shown from 01.
        int shown = field == Calendar.MONTH ? value + 1 : value;
        return shown < 10 ? "0" + shown : String.valueOf(shown);
    }

    private void onWheelSelected(int index, String text) {
        int field = FIELDS[index];
        int value = Integer.parseInt(text);
        if (field == Calendar.MONTH) {
            value -= 1;
        }
        setField(field, value);
        if (index + 1 < FIELDS.length) {
            refreshWheels(index + 1);
        }
    }

    private void setField(int field, int value) {
        if (field == Calendar.YEAR || field == Calendar.MONTH) {
            // Set on day 1 first and the day kept within the new month, so 31 March moved to
            // February gives the last day of February instead of rolling into March.
            int day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
            selectedCalendar.set(Calendar.DAY_OF_MONTH, 1);
            selectedCalendar.set(field, value);
            int lastDay = selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            selectedCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, lastDay));
        } else {
            selectedCalendar.set(field, value);
        }
    }

    private void confirm() {
        String format = showTime ? DATE_TIME_FORMAT : DATE_FORMAT;
        String time = new SimpleDateFormat(format, Locale.CHINA).format(selectedCalendar.getTime());
        dismiss();
        if (selectListener != null) {
            selectListener.onDateSelected(time);
        }
    }
}
