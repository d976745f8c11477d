/*
 * Extends year/month/day wheel logic with hour and minute wheels to form a five-wheel date-time
 * picker on WheelPickerBase, which it also serves as its own WheelGroupAdapter. bindWheels stores
 * the five wheels in order and fills them. onWheelChanged keeps the day list matched to the
 * selected year and month. updateLabel shows the selected date with its weekday, and onConfirm
 * reports all five values to the listener. A year index i stands for startYear + i, while hour and
 * minute indexes equal their values; the two static show helpers preselect either the current time
 * or a given one.
 */
package com.cy.widgetlibrary.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 时间选择控件
 * <br/>
 * <b>使用方法：</b>
 * <pre>
 * {@code
 *   DateTimePicker.show(this, textView5, new DateTimePicker.OnDateTimeSelectListener() {
 *             @Override
 *             public void onDateTimeSelected(String year, String month, String day, String hour, String minute, String weekDay) {
 *                 textView5.setText(String.format("%s-%s-%s %s:%s %s", year, month, day, hour, minute, weekDay));
 *             }
 *         });
 * }
 * </pre>
 */
public class DateTimePicker extends WheelPickerBase implements WheelPickerBase.WheelGroupAdapter {

    //Member Variables
    private TextView resultView;
    private OnDateTimeSelectListener listener;
    /**
     * Reset in initWheelData to the current year minus 5; until then setDateTime's range check
     * uses this value.
     */
    private int startYear = 2010;
    private int endYear = 2040;
    /**
     * The "00" pattern pads numbers below 10, so 7 becomes "07"; the hour and minute labels do not
     * use it.
     */
    private DecimalFormat twoDigitFormat = new DecimalFormat("00");
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;

    /**
     * Backing lists for the wheels; the setters and init methods clear and refill these same
     * objects.
     */
    private ArrayList<String> years = new ArrayList<String>();
    private ArrayList<String> days = new ArrayList<String>();
    private ArrayList<String> months = new ArrayList<String>();
    private ArrayList<String> hours = new ArrayList<String>();
    private ArrayList<String> minutes = new ArrayList<String>();

    public DateTimePicker(Context ctx) {
        super(ctx);
        setWheelGroupAdapter(this);
    }

    //设置列表数据
    private void initWheelData() {
        // Order matters: the day count reads the year and month wheels' selections, so those lists
        // come first, while hours and minutes do not depend on the date and come last.
        this.startYear = Calendar.getInstance().get(Calendar.YEAR) - 5;

        // 年
        ArrayList<String> year = new ArrayList<String>();
        for (int i = startYear; i <= endYear; i++) {
            year.add(String.valueOf(i) + "年");
        }
        this.setYears(year);

        // 月
        ArrayList<String> month = new ArrayList<String>();
        for (int i = 0; i <= 11; i++) {
            month.add(twoDigitFormat.format(i + 1) + "月");
        }
        setMonths(month);

        // 日
        int dayCount = getDaysInMonth(startYear + yearWheel.getSeletedIndex(),
                monthWheel.getSeletedIndex() + 1);
        setDays(dayCount);

        // 时
        initHours();
        // 分
        initMinutes();
    }

    /**
     * Labels run "0时" to "23时" without padding, so a wheel index equals the hour of day, which
     * setDateTime and onConfirm rely on.
     */
    private void initHours() {
        hours.clear();
        for (int i = 0; i < 24; i++) {
            hours.add(i + "时");
        }
        hourWheel.setItems(hours);
    }

    /**
     * Likewise "0分" to "59分", with the index equal to the minute.
     */
    private void initMinutes() {
        minutes.clear();
        for (int i = 0; i < 60; i++) {
            minutes.add(i + "分");
        }
        minuteWheel.setItems(minutes);
    }

    //设置日历数据
    private void setDays(int dayCount) {
        // Builds "01日" up to dayCount, e.g. 30 entries for a 30-day month, then hands them to the
        // list setter, which copies the elements into the days field.
        ArrayList<String> days = new ArrayList<String>();
        for (int i = 1; i <= dayCount; i++) {
            days.add(twoDigitFormat.format(i) + "日");
        }
        this.setDays(days);
    }

    @Override
    public boolean onConfirm(TextView label, WheelView... wheels) {
        if (listener != null) {
            try {
                // Sends the year, the month and day unpadded (index 0 gives "1"), the hour and
                // minute as their indexes, and the weekday from a padded yyyy-MM-dd string.
                // Exceptions from any step, the listener included, are printed and swallowed, and
                // true is returned either way.
                String year = (startYear + yearWheel.getSeletedIndex()) + "";
                String strDate = String.format("%s-%s-%s", year,
                        twoDigitFormat.format(monthWheel.getSeletedIndex() + 1),
                        twoDigitFormat.format(dayWheel.getSeletedIndex() + 1));
                listener.onDateTimeSelected(year, (monthWheel.getSeletedIndex() + 1) + "",
                        (dayWheel.getSeletedIndex() + 1) + "", hourWheel.getSeletedIndex() + "",
                        minuteWheel.getSeletedIndex() + "", getWeekDay(strDate));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void bindWheels(TextView label, WheelView... wheelViews) {
        // Positions 0 to 4 are taken as year, month, day, hour and minute, matching
        // getWheelCount's 5. Every setter and init method dereferences these fields, so they
        // depend on this having run.
        this.resultView = label;
        yearWheel = wheelViews[0];
        monthWheel = wheelViews[1];
        dayWheel = wheelViews[2];
        hourWheel = wheelViews[3];
        minuteWheel = wheelViews[4];
        initWheelData();
    }

    public void setMonths(ArrayList<String> months) {
        this.months.clear();
        this.months.addAll(months);
        monthWheel.setItems(this.months);
    }

    public void setOnDateSelectCompleteListener(OnDateTimeSelectListener dateSelectListener) {
        this.listener = dateSelectListener;
    }

    public void setYears(ArrayList<String> years) {
        this.years.clear();
        this.years.addAll(years);
        this.yearWheel.setItems(this.years);
    }

    public void setDays(ArrayList<String> days) {
        this.days.clear();
        this.days.addAll(days);
        this.dayWheel.setItems(this.days);
    }

    /**
     * 显示当前时间
     */
    public void showNow() {
        // Calendar.MONTH is zero-based, so +1 gives the 1-to-12 month; HOUR_OF_DAY is the 0-to-23
        // clock hour, which lines up with the hour wheel's indexes.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        setDateTime(year, month, dayOfMonth, currentHour, currentMinute);
    }

    public void setDateTime(int year, int month, int day, int hour, int minute) {
        // Returns early, leaving every wheel untouched, if the year is outside startYear..endYear,
        // the month outside 1..12, or the day outside 1 to the month's length. Hour and minute go
        // straight to setSeletion as indexes, matching the 0-23 and 0-59 lists.
        if (year < startYear || year > endYear) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);

        //设置月份列表
        ArrayList<String> monthAry = new ArrayList<>();
        for (int i = 0; i <= 11; i++) {
            monthAry.add(twoDigitFormat.format(i + 1) + "月");
        }
        if (month < 1 || month > 12) {
            return;
        }

        setMonths(monthAry);

        // 设置日历Wheel数据
        int maxDays = getDaysInMonth(year, month);
        if (day < 1 || day > maxDays) {
            return;
        }
        setDays(maxDays);

        yearWheel.setSeletion(year - startYear);
        monthWheel.setSeletion(month - 1);
        dayWheel.setSeletion(day - 1);
        hourWheel.setSeletion(hour);
        minuteWheel.setSeletion(minute);
    }

    @Override
    public void onWheelChanged(View wheel, int wheelIndex, String item) {
        // Only year and month moves affect other wheels: a day move returns here, and hour or
        // minute moves match neither branch below. day is the zero-based index of the current day.
        if (wheel == dayWheel) {
            return;
        }
        int year = yearWheel.getSeletedIndex() + startYear;
        int month = monthWheel.getSeletedIndex() + 1;
        int day = dayWheel.getSeletedIndex();
        // A new year can change February's length, so the months are reset with their selection
        // restored and the day list is recomputed.
        if (wheel == yearWheel) {
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            //设置月份列表
            ArrayList<String> monthAry = new ArrayList<>();
            for (int i = 0; i <= 11; i++) {
                monthAry.add(twoDigitFormat.format(i + 1) + "月");
            }
            setMonths(monthAry);
            monthWheel.setSeletion(month - 1);

            int maxDays = getDaysInMonth(year, month);
            setDays(maxDays);
            // Keeps the previous day index if it still exists, otherwise selects the last day:
            // index 29 (the 30th) in a 28-day February becomes 27.
            if (day < maxDays) {
                dayWheel.setSeletion(day);
            } else {
                dayWheel.setSeletion(maxDays - 1);
            }
        }
        // A month change only rebuilds the day list, with the same clamping.
        if (wheel == monthWheel) {
            int maxDays = getDaysInMonth(year, month);
            setDays(maxDays);
            if (day < maxDays) {
                dayWheel.setSeletion(day);
            } else {
                dayWheel.setSeletion(maxDays - 1);
            }
        }
    }

    private int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        // Clearing drops the current time fields so set() pins day 1 of the zero-based month - 1;
        // getActualMaximum then returns 28 to 31, e.g. 30 for month 4.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 显示当前列表的值
     */
    @Override
    public void updateLabel(View wheel, int wheelIndex, String item) {
        // Only the date part is shown, as padded yyyy-MM-dd plus the weekday; the hour and minute
        // selections are not written to the label.
        try {
            String strDate = String.format("%s-%s-%s", (startYear + yearWheel
                            .getSeletedIndex()) + "", twoDigitFormat.format(monthWheel
                            .getSeletedIndex() + 1),
                    twoDigitFormat.format(dayWheel.getSeletedIndex() + 1));
            resultView.setText(String.format("%s %s", strDate, getWeekDay(strDate)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getWeekDay(String date) {
        try {
            String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date d = format.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            cal.setFirstDayOfWeek(Calendar.SUNDAY);

            // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday; minus 1 picks from the
            // Sunday-first array, so a Saturday gives 6, "周六". Parse failures return "".
            int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
            return weekDays[w];
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 显示
     *
     * @param ctx
     * @param rootView
     * @param listener
     */
    public static void show(Activity ctx, View rootView, final OnDateTimeSelectListener listener) {
        // Preselects the current date and time through showNow after display; showNow writes to
        // the wheels that bindWheels assigns.
        DateTimePicker datePicker = new DateTimePicker(ctx);
        datePicker.setOnDateSelectCompleteListener(listener);
        DismissPopupWindow.show(ctx, datePicker);
        datePicker.showNow();
    }

    /**
     * 显示
     *
     * @param ctx
     * @param rootView
     * @param listener
     */
    public static void show(Activity ctx, View rootView, int year, int monthOfYear, int dayOfMonth,
                            int hourOfDay, int minute, final OnDateTimeSelectListener listener) {
        // monthOfYear is one-based here, as setDateTime expects; an out-of-range date leaves the
        // wheels as initWheelData left them.
        DateTimePicker datePicker = new DateTimePicker(ctx);
        datePicker.setOnDateSelectCompleteListener(listener);
        DismissPopupWindow.show(ctx, datePicker);
        datePicker.setDateTime(year, monthOfYear, dayOfMonth, hourOfDay, minute);
    }

    /**
     * 回调
     */
    public interface OnDateTimeSelectListener {
        /**
         * @param year
         * @param month
         * @param day
         * @param hour
         * @param minute
         * @param weekDay
         */
        void onDateTimeSelected(String year, String month, String day, String hour, String minute, String weekDay);
    }

    @Override
    public int getWheelCount() {
        // Must match the five wheels bindWheels reads.
        return 5;
    }

    @Override
    public List<String> getItems(int wheelIndex) {
        return null;
    }
}
