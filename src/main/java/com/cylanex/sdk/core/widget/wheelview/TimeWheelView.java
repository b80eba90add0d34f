/*
 * Three wheels side by side for year, month and day, each taking an equal share of the width. The
 * setters only store values or pass styling on to every wheel. create must run after them to fill
 * the wheels, since it reads the start year, month and day. A selection on any wheel rebuilds the
 * day wheel for the chosen month and reports the date as text to the listener. The date always
 * comes from the wheel positions: year is start year plus index, month is the index as a Calendar
 * month, day is index plus one.
 */
package com.cylanex.sdk.core.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cylanex.sdk.core.util.DateHelper;
import com.cylanex.sdk.core.widget.wheelview.adapter.ArrayWheelAdapter;
import com.cylanex.sdk.core.widget.wheelview.listener.OnTimeSelectedChangedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日期滚轮：年、月、日三个滚轮
 * <p>
 * The years run from the start year to the current one; the wheels start on the start date.
 */
public class TimeWheelView extends LinearLayout {

    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    /**
     * Holds all three wheels, so each styling setter applies the same value to every wheel.
     */
    private final WheelView[] wheels;
    private int startYear = 1970;
    /**
     * Month and day are one-based; create turns them into wheel positions by subtracting one.
     */
    private int startMonth = 1;
    private int startDay = 1;
    private OnTimeSelectedChangedListener onTimeSelectedChangedListener;

    public TimeWheelView(Context context) {
        this(context, null);
    }

    public TimeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearWheel = new WheelView(context);
        monthWheel = new WheelView(context);
        dayWheel = new WheelView(context);
        wheels = new WheelView[]{yearWheel, monthWheel, dayWheel};
        for (WheelView wheel : wheels) {
            addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            // Every wheel reports through the same handler, whichever one changed.
            wheel.setOnItemSelected(new Runnable() {
                @Override
                public void run() {
                    onWheelSelected();
                }
            });
        }
    }

    /**
     * A hidden wheel still holds a position that getTime uses, so hiding the day wheel still
     * yields its selected day.
     */
    public TimeWheelView setDateShowType(boolean year, boolean month, boolean day) {
        yearWheel.setVisibility(year ? VISIBLE : GONE);
        monthWheel.setVisibility(month ? VISIBLE : GONE);
        dayWheel.setVisibility(day ? VISIBLE : GONE);
        return this;
    }

    public TimeWheelView setStartYear(int year) {
        startYear = year;
        return this;
    }

    public TimeWheelView setStartMonth(int month) {
        startMonth = month;
        return this;
    }

    public TimeWheelView setStartDay(int day) {
        startDay = day;
        return this;
    }

    public TimeWheelView setTextSize(int sp) {
        for (WheelView wheel : wheels) {
            wheel.setTextSize(sp);
        }
        return this;
    }

    public TimeWheelView setTextColor(int color) {
        for (WheelView wheel : wheels) {
            wheel.setTextColor(color);
        }
        return this;
    }

    public TimeWheelView setTextColorHint(int color) {
        for (WheelView wheel : wheels) {
            wheel.setTextColorHint(color);
        }
        return this;
    }

    public TimeWheelView setTextGravity(int gravity) {
        for (WheelView wheel : wheels) {
            wheel.setTextGravity(gravity);
        }
        return this;
    }

    public TimeWheelView setDividerColor(int color) {
        for (WheelView wheel : wheels) {
            wheel.setDividerColor(color);
        }
        return this;
    }

    public TimeWheelView setLineSpacingMultiplier(float multiplier) {
        for (WheelView wheel : wheels) {
            wheel.setLineSpacingMultiplier(multiplier);
        }
        return this;
    }

    public TimeWheelView setItemsVisibleCount(int count) {
        for (WheelView wheel : wheels) {
            wheel.setItemsVisibleCount(count);
        }
        return this;
    }

    public TimeWheelView setCycle(boolean cycle) {
        for (WheelView wheel : wheels) {
            wheel.setCycle(cycle);
        }
        return this;
    }

    /**
     * Fills the wheels and selects the start date.
     */
    public TimeWheelView create() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Example: starting at 2020 in 2024 gives 2020 to 2024. A start year after the current
        // year gives a single year.
        yearWheel.setWheelAdapter(new ArrayWheelAdapter<>(range(startYear, Math.max(startYear, currentYear))));
        monthWheel.setWheelAdapter(new ArrayWheelAdapter<>(range(1, 12)));
        // Position 0 is the start year, so the wheels open on it.
        yearWheel.setCurrentItem(0);
        monthWheel.setCurrentItem(startMonth - 1);
        // Must run before the day is selected, because the day wheel's items depend on the chosen
        // year and month.
        updateDays();
        dayWheel.setCurrentItem(startDay - 1);
        return this;
    }

    public void setLabels() {
        yearWheel.setLabel("年");
        monthWheel.setLabel("月");
        dayWheel.setLabel("日");
    }

    public void setOnTimeSelectedChangedListener(OnTimeSelectedChangedListener listener) {
        onTimeSelectedChangedListener = listener;
    }

    /**
     * The selected day as "yyyy-MM-dd": readable as a title, and read back by
     * DateHelper.findDateByTimestamp.
     */
    public String getTime() {
        return DateHelper.formatDate(selectedDate(dayWheel.getCurrentItem() + 1).getTime(), "yyyy-MM-dd");
    }

    private Calendar selectedDate(int day) {
        Calendar calendar = Calendar.getInstance();
        // Clearing sets the time fields to zero, so the date is midnight in the default time zone.
        calendar.clear();
        // Calendar months count from zero, so month position 0 is January and needs no offset.
        calendar.set(startYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), day);
        return calendar;
    }

    private void onWheelSelected() {
        updateDays();
        if (onTimeSelectedChangedListener != null) {
            onTimeSelectedChangedListener.onTimeSelectedChanged(getTime());
        }
    }

    /**
     * The day wheel holds the days of the selected month; a day past its end becomes the last.
     */
    private void updateDays() {
        // Example: February 2024 has 29 days, so the day wheel shows 1 to 29.
        int days = selectedDate(1).getActualMaximum(Calendar.DAY_OF_MONTH);
        dayWheel.setWheelAdapter(new ArrayWheelAdapter<>(range(1, days)));
    }

    private static List<Integer> range(int first, int last) {
        List<Integer> values = new ArrayList<>();
        // Inclusive at both ends; a first value greater than the last gives an empty list.
        for (int value = first; value <= last; value++) {
            values.add(value);
        }
        return values;
    }
}
