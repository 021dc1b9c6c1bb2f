/*
 * Lets the user pick a deadline date and time and returns it to the caller as a "yyyy-MM-dd HH:mm"
 * string in the "dateTime" extra. An optional incoming "dateTime" extra seeds the date picker;
 * otherwise today's date is used. The picker listeners record changes in dateText, timeText and
 * dateChanged, and onRightTitleClick combines these fields into the result. The result is returned
 * only when AppUtils.compareDateTime gives 3; any other value shows a toast.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ToastHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DataTimePickerActivity extends BaseActivity {

    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * Created at the current moment. It supplies the defaults in initData and is later overwritten
     * by onDateChanged.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * dateText first holds the incoming extra, then the "yyyy-MM-dd" value after a date change;
     * timeText stays null until the time picker fires.
     */
    private String dateText,timeText;
    private int hourOfDay,minuteOfHour;
    /**
     * Tells onRightTitleClick whether dateText was rewritten by the listener or is still the raw
     * extra.
     */
    private boolean dateChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_time_picker);
        initPickers();
        initData();
    }

    private void initPickers() {
        setTitleBar("截止时间","保存",true,true,"");
        datePicker = (DatePicker) findViewById(R.id.dpPicker);
        timePicker = (TimePicker) findViewById(R.id.tpPicker);

    }

    private void initData() {
        Intent intent = getIntent();
        dateText = intent.getStringExtra("dateTime");
        int year = calendar.get(Calendar.YEAR);

        // Calendar months are zero-based, so one is added here and subtracted again when
        // initialising the picker.
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        minuteOfHour = calendar.get(Calendar.MINUTE);

        // The extra must begin with a "yyyy-MM-dd" layout, because year, month and day are cut at
        // fixed positions 0-4, 5-7 and 8-10. A shorter or non-numeric string throws here, and
        // nothing catches it.
        if (!TextUtils.isEmpty(dateText)) {
            year = Integer.valueOf(dateText.substring(0,4));
            month = Integer.valueOf(dateText.substring(5,7));
            day = Integer.valueOf(dateText.substring(8,10));
        }
        // Blocking descendant focus keeps the picker's inner text fields from taking focus and
        // opening the keyboard.
        datePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        //初始化日期监听事件
        datePicker.init(year,month-1, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // Only the date fields of the shared calendar change, and only the date part is
                // formatted into dateText.
                calendar.set(year, monthOfYear, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                dateText = sdf.format(calendar.getTime());
                dateChanged = true;
            }
        });
        timePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setIs24HourView(true);//设置24小时制
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                // Zero-pads both parts, e.g. hour 7 and minute 5 give "07:05".
                timeText = (hour<10?"0"+hour:hour)  + ":" + (minute<10?"0"+minute:minute);
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onRightTitleClick() {
        super.onRightTitleClick();
        if (TextUtils.isEmpty(timeText)) {
            // If the time was never changed, the hour and minute captured in initData are used.
            timeText = (hourOfDay<10?"0"+hourOfDay:hourOfDay) + ":" + (minuteOfHour<10?"0"+minuteOfHour:minuteOfHour);
        }
        //保存截止时间
        String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis()));
        String result ;

        // Three cases: a changed date is used as is. An untouched date with no extra falls back to
        // now. An untouched extra keeps only its first ten characters plus the chosen time.
        if (dateChanged) {

            result = dateText + " " + timeText;
        } else {
            if (TextUtils.isEmpty(dateText)) {
                result = currentDate;
            } else {
                result = dateText.substring(0,10) + " " + timeText;
            }
        }

        // When the date is untouched and there is no extra, result equals currentDate, so the
        // comparison is skipped and 3 is used directly.
        long endTime = (dateChanged  || !TextUtils.isEmpty(dateText))?AppUtils.compareDateTime(currentDate,result):3;
        if (endTime == 3) {
            Intent data = new Intent();
            data.putExtra("dateTime",result);
            setResult(RESULT_OK,data);
            finish();
        }else {
            ToastHelper.showToast("截止时间必须大于当前时间");
        }
    }
}
