/*
 * A five-wheel year, month, day, hour and minute picker that keeps its selection inside a
 * start–end range. syncRangeFields splits the range into per-unit bounds. setSelectedTime clamps a
 * date to the range and cascades through updateMonthAdapter, updateDayAdapter, updateHourAdapter
 * and updateMinuteAdapter, each rebuilding its wheel from the units above it. A wheel's scroll
 * listener writes its unit into selectedCalendar, reruns the cascade below it and notifies the
 * OnDateTimeChangedListener. A range must be set before applyDate, setIsLoop, setTimeVisible or
 * setSelectedTime take effect. scrollFlags decides whether the hour and minute wheels are rebuilt.
 */
package com.galvavia.picker.widget.date;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.galvavia.picker.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日期选择控件
 */
public class DateTimePickerView extends FrameLayout {

    private WheelView<Integer> yearPicker;

    private WheelView<Integer> monthPicker;

    private WheelView<Integer> dayPicker;

    private WheelView<Integer> hourPicker;

    private WheelView<Integer> minutePicker;

    private TextView hourLabel;

    private TextView minuteLabel;

    private int startYear;

    private int startMonth;

    private int startDay;

    private int startHour;

    private int startMinute;

    private int endYear;

    private int endMonth;

    /**
     * updateDayAdapter may lower this to the length of the shown month, for example 31 to 30. The
     * next syncRangeFields restores it from endCalendar.
     */
    private int endDay;

    private int endHour;

    private int endMinute;

    /**
     * The live selection that every wheel listener and cascade step writes into. It is replaced
     * with a fresh instance on each setDateRange(Date, Date).
     */
    private Calendar selectedCalendar;

    /**
     * setDateRange(Date, Date) keeps startCalendar at or before endCalendar by swapping them if
     * they arrive reversed.
     */
    private Calendar startCalendar;

    private Calendar endCalendar;

    private OnDateTimeChangedListener listener;

    //过滤用到的指示器
    private int scrollFlags = SCROLL_TYPE.HOUR.mask + SCROLL_TYPE.MINUTE.mask;

    /**
     * Guards the public setters. It becomes true only when setDateRange(Date, Date) receives two
     * non-null dates, and false when applyDate gets null.
     */
    private boolean rangeSet = false;

    /**
     * Every constructor funnels into initView, so the layout and wheels exist right after
     * construction. Only the XML-driven ones pass attributes.
     */
    public DateTimePickerView(Context context) {
        super(context);
        initView(null);
    }

    public DateTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public DateTimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, hence the annotation.
     */
    @TargetApi(21)
    public DateTimePickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    private void initView(AttributeSet attributeSet) {
        // With this view as root, inflate attaches the layout and returns this view, so the
        // findViewById calls below search the inflated children.
        View v = inflate(getContext(), R.layout.layout_date_time_picker, this);
        yearPicker = v.findViewById(R.id.year_pv);
        monthPicker = v.findViewById(R.id.month_pv);
        dayPicker = v.findViewById(R.id.day_pv);
        hourPicker = v.findViewById(R.id.hour_pv);
        minutePicker = v.findViewById(R.id.minute_pv);
        hourLabel = v.findViewById(R.id.hour_text);
        minuteLabel = v.findViewById(R.id.minute_text);

        //设置 Typeface
        yearPicker.setTypeface(Typeface.DEFAULT);
        monthPicker.setTypeface(Typeface.DEFAULT);
        dayPicker.setTypeface(Typeface.DEFAULT);
        hourPicker.setTypeface(Typeface.DEFAULT);
        minutePicker.setTypeface(Typeface.DEFAULT);

        //属性设置
        String dateStart = null;
        String dateEnd = null;
        // Defaults used when no XML attributes are given: time wheels shown, no wrap-around,
        // selection at the current moment.
        boolean specificTime = true;
        boolean recyclable = false; //循环
        Date initDate = new Date();

        if (attributeSet != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.DateTimePickerView);
            dateStart = typedArray.getString(R.styleable.DateTimePickerView_picker_dateStart);
            dateEnd = typedArray.getString(R.styleable.DateTimePickerView_picker_dateEnd);
            specificTime = typedArray.getBoolean(R.styleable.DateTimePickerView_picker_specificTime, true);
            recyclable = typedArray.getBoolean(R.styleable.DateTimePickerView_picker_recyclable, false);
            String dateSelected = typedArray.getString(R.styleable.DateTimePickerView_picker_dateSelected);

            // A missing or unparsable picker_dateSelected leaves initDate at now.
            if (isValidDate(dateSelected, "yyyy-MM-dd HH:mm")) {
                try {
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                    initDate = sf.parse(dateSelected);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            //label 及内容的字号与颜色
            float defaultTextSize = getResources().getDisplayMetrics().density * 17;
            float textSizeLabel = typedArray.getDimension(R.styleable.DateTimePickerView_picker_labelSize, defaultTextSize);
            int textColorLabel = typedArray.getColor(R.styleable.DateTimePickerView_picker_labelColor, Color.parseColor("#333333"));

            int textColorSelected = typedArray.getColor(R.styleable.DateTimePickerView_picker_selectedColor, Color.parseColor("#333333"));
            float textSizeSelected = typedArray.getDimension(R.styleable.DateTimePickerView_picker_contentSize, defaultTextSize);

            setLabelColor(textColorLabel)
                    .setLabelSize(textSizeLabel)
                    .setSelectedColor(textColorSelected)
                    .setSelectedSize(textSizeSelected);

            View dateContainer = v.findViewById(R.id.date_picker_layout);
            // The inner date container takes this view's own background, which may be null if none
            // was set in XML.
            dateContainer.setBackground(getBackground());
            // The TypedArray is shared, so it has to be recycled once every attribute has been
            // read.
            typedArray.recycle();
        }

        //判定开始结束条件
        if (!isValidDate(dateStart, "yyyy-MM-dd HH:mm")) {
            dateStart = "1970-01-01 00:00";
        }

        if (!isValidDate(dateEnd, "yyyy-MM-dd HH:mm")) {
            dateEnd = "2099-12-31 23:59";
        }

        // The listeners are attached once here. The cascade only runs after a range exists, which
        // setDateRange on the next line provides.
        bindListeners();
        //日期范围 归一化
        setDateRange(dateStart, dateEnd);
        // setIsLoop, setTimeVisible and applyDate all return early without rangeSet, so they must
        // come after setDateRange.
        setIsLoop(recyclable);
        setTimeVisible(specificTime);
        applyDate(initDate);
    }

    /**
     * Looks up the five label TextViews by id on each call and recolors them. This relies on every
     * id being present in the inflated layout.
     */
    public DateTimePickerView setLabelColor(int color) {
        int ids[] = {R.id.year_text, R.id.month_text, R.id.day_text, R.id.hour_text, R.id.minute_text};
        for (int id : ids) {
            TextView tv = findViewById(id);
            tv.setTextColor(color);
        }
        return this;
    }

    /**
     * The size is applied as raw pixels (COMPLEX_UNIT_PX), matching the dimension values read in
     * initView.
     */
    public DateTimePickerView setLabelSize(float textSize) {
        int ids[] = {R.id.year_text, R.id.month_text, R.id.day_text, R.id.hour_text, R.id.minute_text};
        for (int id : ids) {
            TextView tv = findViewById(id);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        return this;
    }

    /**
     * Colors only the centered, selected row of each wheel.
     */
    public DateTimePickerView setSelectedColor(int color) {
        yearPicker.setTextColorCenter(color);
        monthPicker.setTextColorCenter(color);
        dayPicker.setTextColorCenter(color);
        hourPicker.setTextColorCenter(color);
        minutePicker.setTextColorCenter(color);
        return this;
    }

    /**
     * The size is in pixels and applies to all five wheels.
     */
    public DateTimePickerView setSelectedSize(float textSize) {
        yearPicker.setTextSizePx(textSize);
        monthPicker.setTextSizePx(textSize);
        dayPicker.setTextSizePx(textSize);
        hourPicker.setTextSizePx(textSize);
        minutePicker.setTextSizePx(textSize);
        return this;
    }

    public DateTimePickerView setOnDateTimeChangedListener(OnDateTimeChangedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 直接对日期赋值
     *
     * @param startDate
     * @param endDate
     */
    public DateTimePickerView setDateRange(Date startDate, Date endDate) {
        if (startDate == null || endDate == null) {
            return this;
        }

        rangeSet = true;
        // selectedCalendar is rebuilt at the current time here, and setSelectedTime replaces it
        // once a date is applied.
        selectedCalendar = Calendar.getInstance();
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        startCalendar.setTime(startDate);
        endCalendar.setTime(endDate);

        //判断属否小于
        if (startCalendar.getTimeInMillis() > endCalendar.getTimeInMillis()) {
            Calendar tmp = startCalendar;
            startCalendar = endCalendar;
            endCalendar = tmp;
        }
        return this;
    }

    /**
     * Both strings must pass the strict "yyyy-MM-dd HH:mm" check. Otherwise the call silently
     * keeps the previous range.
     */
    public DateTimePickerView setDateRange(String startDate, String endDate) {
        if (isValidDate(startDate, "yyyy-MM-dd HH:mm")
                && isValidDate(endDate, "yyyy-MM-dd HH:mm")) {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            try {
                setDateRange(sf.parse(startDate), sf.parse(endDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * Has no effect before a range is set. A null date clears rangeSet, which disables the other
     * setters until a new range is given.
     */
    public DateTimePickerView applyDate(Date date) {
        if (!rangeSet) {
            return this;
        }
        if (date != null) {
            // Needs start strictly before end. If both are "2020-01-01 10:00", nothing is applied
            // and the wheels keep their previous state.
            boolean validateDateRange = startCalendar.getTime().getTime() < endCalendar.getTime().getTime();
            if (validateDateRange) {
                rangeSet = true;
                syncRangeFields();
                setSelectedTime(date);
            }
        } else {
            rangeSet = false;
        }

        return this;
    }

    /**
     * 获取选择日期
     */
    public Date getSelectedDate() {
        // Returns a new Date from the live calendar, so later wheel scrolls do not change a value
        // already returned.
        return selectedCalendar.getTime();
    }

    /**
     * 参数同步
     */
    private void syncRangeFields() {
        startYear = startCalendar.get(Calendar.YEAR);
        startMonth = startCalendar.get(Calendar.MONTH) + 1;
        startDay = startCalendar.get(Calendar.DATE);
        startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
        startMinute = startCalendar.get(Calendar.MINUTE);

        endYear = endCalendar.get(Calendar.YEAR);
        endMonth = endCalendar.get(Calendar.MONTH) + 1;
        endDay = endCalendar.get(Calendar.DATE);
        endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
        endMinute = endCalendar.get(Calendar.MINUTE);

        selectedCalendar.setTime(startCalendar.getTime());
    }

    /**
     * Sends a fresh Date copy to the listener, if one is set.
     */
    private void notifyChanged() {
        if (listener != null) {
            listener.onDateTimeChanged(this, selectedCalendar.getTime());
        }
    }

    /**
     * 监听器相关
     */
    private void bindListeners() {
        yearPicker.setOnItemSelectedListener(new com.contrarywind.listener.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {
                // Each adapter maps a wheel index to a number, so the index becomes an actual
                // year.
                int t = (Integer) yearPicker.getAdapter().getItem(i);
                // The cascade runs with the new year t before YEAR is written, so month and day
                // bounds follow t. The day clamp, for example Feb 29 to 28 when moving to a
                // non-leap year, lands in the calendar before the year changes.
                updateMonthAdapter(t);
                selectedCalendar.set(Calendar.YEAR, t);
                notifyChanged();
            }
        });

        monthPicker.setOnItemSelectedListener(new com.contrarywind.listener.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {
                int mYear = selectedCalendar.get(Calendar.YEAR);
                int mMonth = (Integer) monthPicker.getAdapter().getItem(i);
                int mDay = selectedCalendar.get(Calendar.DATE);
                //chang day
                if (mDay > 28 && mMonth==2){
                    int dayIs28 = 28;
                    int dayIs29 = 29;
                    int month = isLeapYear(mYear)?dayIs29:dayIs28;
                    selectedCalendar.set(Calendar.DATE,month);
                }else if (mDay > 30 && Arrays.asList(4,6,9,11).contains(mMonth)){
                    selectedCalendar.set(Calendar.DATE,30);
                }
                // Rebuilds the day wheel, and through it the hour and minute wheels, for the new
                // month before MONTH is written.
                updateDayAdapter(mYear, mMonth);
                selectedCalendar.set(Calendar.MONTH, mMonth - 1);
                notifyChanged();
            }
        });


        dayPicker.setOnItemSelectedListener(new com.contrarywind.listener.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {
                int year = selectedCalendar.get(Calendar.YEAR);
                int month = selectedCalendar.get(Calendar.MONTH) + 1;
                int day = (Integer) dayPicker.getAdapter().getItem(i);
                Log.e("daySelect","selected day is : "+day);
                // DATE is written first, then the hour and minute wheels are rebuilt for the new
                // day, which may start or end the range.
                selectedCalendar.set(Calendar.DATE, day);
                updateHourAdapter(year, month, day);
                notifyChanged();
            }
        });

        hourPicker.setOnItemSelectedListener(new com.contrarywind.listener.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {
                int year = selectedCalendar.get(Calendar.YEAR);
                int month = selectedCalendar.get(Calendar.MONTH) + 1;
                int day = selectedCalendar.get(Calendar.DATE);
                int hour = (Integer) hourPicker.getAdapter().getItem(i);
                // Only the minute wheel depends on the hour, so the cascade starts there.
                selectedCalendar.set(Calendar.HOUR_OF_DAY, hour);
                updateMinuteAdapter(year, month, day, hour);
                notifyChanged();
            }
        });

        minutePicker.setOnItemSelectedListener(new com.contrarywind.listener.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {
                // Minute is the last wheel, so nothing below needs rebuilding.
                int minute = (Integer) minutePicker.getAdapter().getItem(i);
                selectedCalendar.set(Calendar.MINUTE, minute);
                notifyChanged();
            }
        });
    }


    /**
     * Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
     */
    private boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    /**
     * 根据 YEAR 变化，刷新 Month 列表
     */
    private void updateMonthAdapter(int mYear) {
        int mMonth = selectedCalendar.get(Calendar.MONTH) + 1;
        // When the whole range lies in one year, that year's months run from startMonth to
        // endMonth, and the index is the month minus startMonth.
        if (startYear == endYear) {
            monthPicker.setAdapter(new NumberRangeAdapter(startMonth, endMonth));
            monthPicker.setCurrentItem(mMonth - startMonth);
        } else if (mYear == startYear) {
            monthPicker.setAdapter(new NumberRangeAdapter(startMonth, 12));
            monthPicker.setCurrentItem(mMonth < startMonth ? 0 : (mMonth - startMonth));
            mMonth = mMonth < startMonth ? startMonth : mMonth;
        } else if (mYear == endYear) {
            monthPicker.setAdapter(new NumberRangeAdapter(1, endMonth));
            monthPicker.setCurrentItem(mMonth > endMonth ? endMonth - 1 : mMonth - 1);
            mMonth = mMonth > endMonth ? endMonth : mMonth;
        } else {
            monthPicker.setAdapter(new NumberRangeAdapter(1, 12));
            monthPicker.setCurrentItem(mMonth - 1);
        }
        // The day wheel is built from the clamped month before MONTH is written, so the day clamp
        // is applied first.
        updateDayAdapter(mYear, mMonth);
        selectedCalendar.set(Calendar.MONTH, mMonth - 1);
    }

    /**
     * 根据月份和年份，刷新 Day 列表
     *
     */
    private void updateDayAdapter(int year, int mMonth) {
        int mDay = selectedCalendar.get(Calendar.DATE);
        Log.i("dayChanged", "change month = "+mMonth+", day is: "+mDay );
        List<String> bigMonths = Arrays.asList("1", "3", "5", "7", "8", "10", "12");
        List<String> middleMonths = Arrays.asList("4", "6", "9", "11");
        // The whole range lies in one month, so both ends apply. endDay is capped to the month
        // length here, which changes the field itself.
        if (startYear == endYear && this.startMonth == endMonth) {
            if (bigMonths.contains(String.valueOf(mMonth))) {
                endDay = endDay > 31 ? 31 : endDay;
                dayPicker.setAdapter(new NumberRangeAdapter(startDay, endDay));
            } else if (middleMonths.contains(String.valueOf(mMonth))) {
                endDay = endDay > 30 ? 30 : endDay;
                dayPicker.setAdapter(new NumberRangeAdapter(startDay, endDay));
            } else {
                //如果是闰年
                if (isLeapYear(year)) {
                    endDay = endDay > 29 ? 29 : endDay;
                    dayPicker.setAdapter(new NumberRangeAdapter(startDay, endDay));
                } else {
                    endDay = endDay > 28 ? 28 : endDay;
                    dayPicker.setAdapter(new NumberRangeAdapter(startDay, endDay));
                }
            }
            if (mDay < startDay) {
                mDay = startDay;
            } else if (mDay > endDay) {
                mDay = endDay;
            }
            dayPicker.setCurrentItem(mDay - startDay);
        } else if (year == startYear && mMonth == this.startMonth) {
            if (bigMonths.contains(String.valueOf(mMonth))) {
                dayPicker.setAdapter(new NumberRangeAdapter(startDay, 31));
            } else if (middleMonths.contains(String.valueOf(mMonth))) {
                dayPicker.setAdapter(new NumberRangeAdapter(startDay, 30));
            } else {
                //如果是闰年
                if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                    dayPicker.setAdapter(new NumberRangeAdapter(startDay, 29));
                } else {
                    dayPicker.setAdapter(new NumberRangeAdapter(startDay, 28));
                }
            }
            if (mDay < startDay) {
                mDay = startDay;
            } else if (mDay > dayPicker.getAdapter().getItemsCount() + startDay - 1) {
                mDay = dayPicker.getAdapter().getItemsCount() + startDay - 1;
            }
            dayPicker.setCurrentItem(mDay - startDay);
        } else if (year == endYear && mMonth == endMonth) {
            if (bigMonths.contains(String.valueOf(mMonth))) {
                endDay = endDay > 31 ? 31 : endDay;
                dayPicker.setAdapter(new NumberRangeAdapter(1, endDay));
            } else if (middleMonths.contains(String.valueOf(mMonth))) {
                endDay = endDay > 30 ? 30 : endDay;
                dayPicker.setAdapter(new NumberRangeAdapter(1, endDay));
            } else {
                //如果是闰年
                if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                    endDay = endDay > 29 ? 29 : endDay;
                    dayPicker.setAdapter(new NumberRangeAdapter(1, endDay));
                } else {
                    endDay = endDay > 28 ? 28 : endDay;
                    dayPicker.setAdapter(new NumberRangeAdapter(1, endDay));
                }
            }
            if (mDay > endDay) {
                mDay = endDay;
            }
            dayPicker.setCurrentItem(mDay - 1);
        } else {
            if (bigMonths.contains(String.valueOf(mMonth))) {
                dayPicker.setAdapter(new NumberRangeAdapter(1, 31));
            } else if (middleMonths.contains(String.valueOf(mMonth))) {
                dayPicker.setAdapter(new NumberRangeAdapter(1, 30));
            } else {
                //如果是闰年
                if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                    dayPicker.setAdapter(new NumberRangeAdapter(1, 29));
                } else {
                    dayPicker.setAdapter(new NumberRangeAdapter(1, 28));
                }
            }
            // Any other month shows every day. A day beyond the month's length is capped to its
            // last day.
            if (mDay > dayPicker.getAdapter().getItemsCount()) {
                mDay = dayPicker.getAdapter().getItemsCount();
            }
            dayPicker.setCurrentItem(mDay - 1);
        }

        // DATE is written before the cascade, so the hour step reads the clamped day.
        selectedCalendar.set(Calendar.DATE, mDay);
        updateHourAdapter(year, mMonth, mDay);
    }

    /**
     * 更新小时滚轮
     */
    private void updateHourAdapter(int mYear, int mMonth, int mDay) {
        int hour = selectedCalendar.get(Calendar.HOUR_OF_DAY);
        if ((scrollFlags & SCROLL_TYPE.HOUR.mask) == SCROLL_TYPE.HOUR.mask) {

            Log.w("hour",String.format("-------->>>before hour is : %d 年 %d 月 %d 日 %d 时",mYear,mMonth,mDay,hour));

            // When start and end fall on the same day, every date in range is that day, so the
            // wheel shows startHour to endHour.
            if (startYear == endYear && startMonth == endMonth && startDay == endDay) {
                hourPicker.setAdapter(new NumberRangeAdapter(startHour, endHour));
                if (hour < startHour || hour > endHour) {
                    if (hour < startHour) {
                        hourPicker.setCurrentItem(0);
                        hour = startHour;
                    } else {
                        hourPicker.setCurrentItem(endHour - startHour);
                        hour = endHour;
                    }
                } else {
                    hourPicker.setCurrentItem(hour - startHour);
                }
            } else if (mYear == endYear && mMonth == endMonth && mDay == endDay) {
                hourPicker.setAdapter(new NumberRangeAdapter(0, endHour));
                hourPicker.setCurrentItem(hour > endHour ? endHour : hour);
                hour = hour > endHour ? endHour : hour;
            } else if (mYear == startYear && mMonth == startMonth && mDay == startDay) {
                hourPicker.setAdapter(new NumberRangeAdapter(startHour, 23));
                hourPicker.setCurrentItem(hour < startHour ? 0 : (hour - startHour));
                hour = hour < startHour ? startHour : hour;
            } else {
                hourPicker.setAdapter(new NumberRangeAdapter(0, 23));
                hourPicker.setCurrentItem(hour);
            }

            Log.w("hour",String.format("==========>>>>after hour is : %d 年 %d 月 %d 日 %d 时",mYear,mMonth,mDay,hour));
            // The clamped hour is written back before the minute wheel reads the selection.
            selectedCalendar.set(Calendar.HOUR_OF_DAY, hour);
        }
        updateMinuteAdapter(mYear, mMonth, mDay, hour);
    }


    /**
     * Shows the minutes allowed for the given day and hour, and applies only when the MINUTE bit
     * is set. For example, with a start of 09:45 and a selected 09:30, the wheel shows 45–59 at
     * index 0 and the minute becomes 45.
     */
    private void updateMinuteAdapter(int mYear, int mMonth, int mDay, int hour) {
        int minute = selectedCalendar.get(Calendar.MINUTE);
        if ((scrollFlags & SCROLL_TYPE.MINUTE.mask) == SCROLL_TYPE.MINUTE.mask) {
            if (startYear == endYear && startMonth == endMonth && startDay == endDay && startHour == endHour) {
                minutePicker.setAdapter(new NumberRangeAdapter(startMinute, endMinute));
                if (minute < startMinute || minute > endMinute) {
                    if (minute < startMinute) {
                        minutePicker.setCurrentItem(0);
                    } else {
                        minutePicker.setCurrentItem(endMinute);
                    }
                } else {
                    minutePicker.setCurrentItem(minute - startMinute);
                }
            } else if (mYear == endYear && mMonth == endMonth && mDay == endDay && hour == endHour) {
                minutePicker.setAdapter(new NumberRangeAdapter(0, endMinute));
                minutePicker.setCurrentItem(minute > endMinute ? endMinute : minute);
                minute = minute > endMinute ? endMinute : minute;
            } else if (mYear == startYear && mMonth == startMonth && mDay == startDay && hour == startHour) {
                minutePicker.setAdapter(new NumberRangeAdapter(startMinute, 59));
                minutePicker.setCurrentItem(minute < startMinute ? 0 : (minute - startMinute));
                minute = minute < startMinute ? startMinute : minute;
            } else {
                minutePicker.setAdapter(new NumberRangeAdapter(0, 59));
                minutePicker.setCurrentItem(minute);
            }
            selectedCalendar.set(Calendar.MINUTE, minute);
        }
    }

    /**
     * Each constant is a distinct bit, 1 and 2, so adding the masks equals OR-ing them.
     */
    public enum SCROLL_TYPE {
        HOUR(1), MINUTE(2);

        public int mask;

        SCROLL_TYPE(int mask) {
            this.mask = mask;
        }
    }

    /**
     * With no arguments, both bits are set (3). With arguments, XOR flips each named bit rather
     * than clearing it, so passing HOUR and MINUTE to 3 gives 0, and passing them to 0 gives 3.
     */
    private void toggleScrollTypes(SCROLL_TYPE... types) {
        if (types == null || types.length == 0) {
            //重置所有选项
            scrollFlags = SCROLL_TYPE.HOUR.mask + SCROLL_TYPE.MINUTE.mask;
        } else {
            for (SCROLL_TYPE scrollType : types) {
                scrollFlags ^= scrollType.mask;
            }
        }
    }

    /**
     * 是否展示选择时间
     *
     * @param visible true 展示，false 不展示
     */
    public void setTimeVisible(boolean visible) {
        if (!rangeSet) {
            return;
        }
        if (visible) {
            toggleScrollTypes();
            hourPicker.setVisibility(View.VISIBLE);
            hourLabel.setVisibility(View.VISIBLE);
            minutePicker.setVisibility(View.VISIBLE);
            minuteLabel.setVisibility(View.VISIBLE);
        } else {
            toggleScrollTypes(SCROLL_TYPE.HOUR, SCROLL_TYPE.MINUTE);
            hourPicker.setVisibility(View.GONE);
            hourLabel.setVisibility(View.GONE);
            minutePicker.setVisibility(View.GONE);
            minuteLabel.setVisibility(View.GONE);
        }
    }

    /**
     * 设置是否循环滚动
     *
     * @param isLoop 是否循环
     */
    public void setIsLoop(boolean isLoop) {
        if (!rangeSet) {
            return;
        }
        yearPicker.setCyclic(isLoop);
        monthPicker.setCyclic(isLoop);
        dayPicker.setCyclic(isLoop);
        hourPicker.setCyclic(isLoop);
        minutePicker.setCyclic(isLoop);
    }

    /**
     * 设置选中的时间
     *
     * @param date 时间
     */
    public void setSelectedTime(Date date) {
        if (!rangeSet) {
            return;
        }
        // Recomputes the bounds first, which also restores an endDay shortened by an earlier day
        // clamp.
        syncRangeFields();
        if (startCalendar.getTimeInMillis() > date.getTime()) {
            selectedCalendar.setTime(startCalendar.getTime());
        } else if (endCalendar.getTimeInMillis() < date.getTime()) {
            selectedCalendar.setTime(endCalendar.getTime());
        } else {
            selectedCalendar.setTime(date);
        }
        int year = selectedCalendar.get(Calendar.YEAR);

        yearPicker.setAdapter(new NumberRangeAdapter(startYear, endYear));
        // The year adapter starts at startYear, so the index is year − startYear.
        yearPicker.setCurrentItem(year - startYear);
        updateMonthAdapter(year);
    }


    /**
     * 区间适配器
     */
    private class NumberRangeAdapter implements com.contrarywind.adapter.WheelAdapter {

        private int minValue;

        private int maxValue;

        @Override
        public Object getItem(int i) {

            return getValueAt(i);
        }

        NumberRangeAdapter(int minValue, int maxValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        public Integer getValueAt(int index) {
            // An index outside the range yields 0 rather than throwing.
            if (index >= 0 && index < getItemsCount()) {
                return (Integer) (minValue + index);
            } else {
                return 0;
            }
        }

        @Override
        public int getItemsCount() {
            return maxValue - minValue + 1;
        }
    }

    /**
     * Same strict check as in the dialog, except that null or empty text returns false before any
     * parsing.
     */
    private boolean isValidDate(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        boolean convertSuccess = true;
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            // 设置lenient为false. 否则SimpleDateFormat会比较宽松地验证日期, 比如2007/02/29会被接受, 并转换成2007/03/01
            format.setLenient(false);
            format.parse(text);
        } catch (Exception e) {
            // 如果throw java.text.ParseException或者NullPointerException, 就说明格式不对
            convertSuccess = false;
        }
        return convertSuccess;
    }

    /**
     * 时间日期变化监听
     */
    public interface OnDateTimeChangedListener {
        /**
         * 时间日期变化
         *
         * @param view DateTimePickerView
         * @param date 变化后的日期时间
         */
        void onDateTimeChanged(DateTimePickerView view, Date date);
    }
}
