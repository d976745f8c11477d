/*
 * Drives a three-wheel year/month/day picker built on WheelPickerBase, which it also serves as its
 * own WheelGroupAdapter. bindWheels stores the wheels and fills them through initWheelData.
 * onWheelChanged then rebuilds the day list whenever the year or month wheel moves, so the day
 * count matches the chosen month. updateLabel and onConfirm turn the three selected indexes back
 * into a date plus a Chinese weekday name. Year math relies on startYear, because year-wheel index
 * i stands for startYear + i.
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
 * 日期选择控件
 * <br/>
 * <b>使用方法：</b>
 * <pre>
 * {@code
 *
 *   DatePicker.show(this, textView5, new DatePicker.OnDateSelectListener() {
 *             @Override
 *             public void onDateSelected(String year, String month, String day, String weekDay) {
 *                 textView5.setText(String.format("%s-%s-%s %s", year, month, day, weekDay));
 *             }
 *         })
 * }
 * </pre>
 */
public class DatePicker extends WheelPickerBase implements WheelPickerBase.WheelGroupAdapter{

    //Member Variables
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private TextView       resultView;
    private OnDateSelectListener listener;
    /**
     * Replaced in initWheelData by the current year minus 5; setDate checks its year against this
     * field, so before binding it still accepts years from 2010.
     */
    private int             startYear     = 2010;
    /**
     * Last year offered; the year list runs inclusively from startYear to this value.
     */
    private int             endYear       = 2040;
    /**
     * Pads to at least two digits, so 3 becomes "03", both for wheel labels and for the yyyy-MM-dd
     * strings that getWeekDay parses.
     */
    private DecimalFormat   twoDigitFormat = new DecimalFormat("00");

    /**
     * Backing lists handed to the wheels; each setter clears and refills the same list object and
     * passes it to setItems again.
     */
    private ArrayList<String> years  = new ArrayList<>();
    private ArrayList<String> days   = new ArrayList<>();
    private ArrayList<String> months = new ArrayList<>();

    public DatePicker(Context context) {
        super(context);
        setWheelGroupAdapter(this);
    }

    //设置列表数据
    private void initWheelData() {
        // Fills all three wheels from scratch. The day count is read from the year and month
        // wheels' selections, so those lists must be set first; with a current year Y the year
        // wheel lists Y-5 through endYear.
        startYear = Calendar.getInstance().get(Calendar.YEAR) - 5;

        // 年
        ArrayList<String> yearAry = new ArrayList<>();
        for (int i = startYear; i <= endYear; i++) {
            yearAry.add(String.valueOf(i) + "年");
        }
        setYears(yearAry);

        // 月 注意：月份要加1
        ArrayList<String> monthAry = new ArrayList<>();
        // Month labels are one-based: index i shows i + 1, so index 0 is "01月" and index 11 is
        // "12月".
        for (int i = 0; i <= 11; i++) {
            monthAry.add(twoDigitFormat.format(i + 1) + "月");
        }
        setMonths(monthAry);

        // 日
        int dayNum = getDaysInMonth(startYear + yearWheel.getSeletedIndex(), monthWheel.getSeletedIndex() + 1);
        setDays(dayNum);
    }

    //设置日历数据
    private void setDays(int dayNum) {
        // Builds padded day labels up to the given count, so 28 gives "01日" to "28日", and replaces
        // the day wheel's list.
        ArrayList<String> dayAry = new ArrayList<>();
        for (int i = 1; i <= dayNum; i++) {
            dayAry.add(twoDigitFormat.format(i) + "日");
        }
        this.setDays(dayAry);
    }

    // 确认时回调选中的日期
    @Override
    public boolean onConfirm(TextView label, WheelView... wheelViews) {
        // Reports the year as a full number and the month and day unpadded (index 2 gives "3"),
        // with the weekday taken from a padded yyyy-MM-dd string. Any exception, including one
        // thrown by the listener, is printed and swallowed, and true is returned in every case.
        if (listener != null) {
            try {
                String year = (startYear + yearWheel.getSeletedIndex()) + "";
                String strDate = String.format("%s-%s-%s", year,
                        twoDigitFormat.format(monthWheel.getSeletedIndex() + 1),
                        twoDigitFormat.format(dayWheel.getSeletedIndex() + 1));
                listener.onDateSelected(year, (monthWheel.getSeletedIndex() + 1) + "",
                        (dayWheel.getSeletedIndex() + 1) + "", getWeekDay(strDate));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void bindWheels(TextView label, WheelView... wheelViews) {
        // Wheels are taken by position as year, month and day, matching getWheelCount's 3. The
        // setters and initWheelData dereference these fields, so no method that touches the wheels
        // works before this has run.
        this.resultView = label;
        this.yearWheel = wheelViews[0];
        this.monthWheel = wheelViews[1];
        this.dayWheel = wheelViews[2];
        initWheelData();
    }

    public void setMonths(ArrayList<String> list) {
        months.clear();
        months.addAll(list);
        this.monthWheel.setItems(months);
    }

    public void setOnDateSelectCompleteListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    public void setYears(ArrayList<String> list) {
        years.clear();
        years.addAll(list);
        this.yearWheel.setItems(years);
    }

    public void setDays(ArrayList<String> list) {
        days.clear();
        days.addAll(list);
        this.dayWheel.setItems(days);
    }

    /**
     * 显示当天
     */
    public void showToday() {
        // Calendar.MONTH is zero-based, hence the +1 to match setDate's 1-to-12 month.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        setDate(year, month, dayOfMonth);
    }

    /**
     * 设置日期
     *
     * @param year
     * @param month
     * @param day
     */
    public void setDate(int year, int month, int day) {
        // Returns early and leaves the wheels as they were if the year is outside
        // startYear..endYear, the month outside 1..12, or the day outside 1 to the month's length.
        // Only when every check passes does it rebuild the lists and select year - startYear,
        // month - 1 and day - 1, so day 29 of month 2 is accepted only in a leap year.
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
    }

    /**
     * 列表滚动回调
     * @param wheel WheelView
     * @param wheelIndex
     * @param item
     */
    @Override
    public void onWheelChanged(View wheel, int wheelIndex, String item) {
        // Moving the day wheel never changes the other lists, so it is ignored. Below, day holds
        // the zero-based day index, not the day number.
        if (wheel == dayWheel) {
            return;
        }
        int year = yearWheel.getSeletedIndex() + startYear;
        int month = monthWheel.getSeletedIndex() + 1;
        int day = dayWheel.getSeletedIndex();

        // A year change can switch February between 28 and 29 days, so the month list is rebuilt
        // with its previous selection restored and the day list recomputed.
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
            //1. 设置日历Wheel数据
            setDays(maxDays);
            // Keeps the old day index when it still fits, otherwise clamps to the last day: index
            // 30 (the 31st) moved into a 28-day month becomes index 27, the 28th.
            if (day < maxDays) {
                dayWheel.setSeletion(day);
            } else {
                dayWheel.setSeletion(maxDays - 1);
            }
        }
        // A month change only needs the day list recomputed, with the same clamping.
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

    /**
     * 获取某月最大天数
     *
     * @param year
     * @param month
     * @return
     */
    private int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        // clear() drops the current time so that set() pins day 1 of month - 1 (Calendar months
        // start at 0); getActualMaximum then gives the month's length, e.g. 29 for month 2 of a
        // leap year.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void updateLabel(View v, int wheelIndex, String item) {
        try {
            // Rebuilds the padded date from the selected indexes (month index 2 and day index 4
            // give "-03-05") and writes it to the label followed by the weekday.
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
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes this
            // Sunday-first array: a Monday gives 2 - 1 = 1, "周一". A string that fails to parse
            // yields "".
            String[] weekdays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
            Date dateObj = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateObj);
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);
            return weekdays[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 回调
     */
    public interface OnDateSelectListener {
        void onDateSelected(String year, String month, String day, String weekDay);
    }

    /**
     * 显示
     * @param ctx
     * @param rootView
     * @param listener
     */
    public static void show(Activity ctx, View rootView, final OnDateSelectListener listener){
        // showToday runs after the picker is displayed; it writes to the wheel fields, which exist
        // only once bindWheels has run.
        DatePicker datePicker = new DatePicker(ctx);
        datePicker.setOnDateSelectCompleteListener(listener);
        DismissPopupWindow.show(ctx, datePicker);
        datePicker.showToday();
    }

    @Override
    public int getWheelCount() {
        // Must equal the number of wheels bindWheels reads, indexes 0 to 2.
        return 3;
    }

    @Override
    public List<String> getItems(int wheelIndex) {
        return null;
    }
}
