// Stand-in for Android-PickerView 4 (com.bigkoo.pickerview.view.TimePickerView, not served here): a
// year/month/day picker. With a custom layout the layout is inflated and handed to the
// CustomListener (its own buttons drive submit and dismiss), the date wheels follow it; otherwise a
// cancel / submit bar comes first and submit reports onTimeSelect. Moving the date reports
// onTimeSelectChanged; setDate does not. The time of day of the set date is kept.
package com.bigkoo.pickerview.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private final Calendar mDate = Calendar.getInstance();
    private final DatePicker mDatePicker;
    private boolean mSettingDate;

    public TimePickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        if (pickerOptions.layoutRes != 0 && pickerOptions.customListener != null) {
            View custom = LayoutInflater.from(context).inflate(pickerOptions.layoutRes, contentContainer, false);
            contentContainer.addView(custom);
            pickerOptions.customListener.customLayout(custom);
        } else {
            addTopBar(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPickerOptions.timeSelectListener != null) {
                        mPickerOptions.timeSelectListener.onTimeSelect(mDate.getTime(), v);
                    }
                    dismiss();
                }
            });
        }
        mDatePicker = new DatePicker(context);
        mDatePicker.init(mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        mDate.set(year, monthOfYear, dayOfMonth);
                        if (!mSettingDate && mPickerOptions.timeSelectChangeListener != null) {
                            mPickerOptions.timeSelectChangeListener.onTimeSelectChanged(mDate.getTime());
                        }
                    }
                });
        contentContainer.addView(mDatePicker);
    }

    public void setDate(Calendar date) {
        mDate.setTimeInMillis(date.getTimeInMillis());
        mSettingDate = true;
        try {
            mDatePicker.updateDate(mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH));
        } finally {
            mSettingDate = false;
        }
    }
}
