/*
 * Converts between epoch seconds and calendar fields, formatted strings and day comparisons, in
 * the device's default time zone and locale. Most per-timestamp helpers build a Calendar through
 * getCalendar, which multiplies by 1000, then read one field or pass it to formatCalendar.
 * formatSmartDate chains isWithinDay, isYesterday and getYear to pick a label.
 * formatHourMinuteSecond and formatDateWeekday take milliseconds instead of seconds. Every
 * Calendar and SimpleDateFormat is created inside its call, so no mutable state is shared between
 * calls.
 */
package com.lordevex.edu.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static final int SECONDS_PER_MINUTE = 60;
    /**
     * The 1000L factor makes each product a long; for example MILLIS_PER_DAY is 86,400,000.
     */
    public static final long MILLIS_PER_EIGHT_HOURS = 1000L * 60 * 60 * 8;
    public static final long MILLIS_PER_DAY = 1000L * 60 * 60 * 24;
    public static final long MILLIS_PER_TEN_MINUTES = 1000L * 60 * 10;

    // 获取当前年份
    public static int getCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    // 获取当前分钟
    public static int getCurrentMinute() {
        // The current time is cut to whole seconds before getCalendar multiplies it back by 1000,
        // and losing the sub-second part cannot change the minute.
        return getCalendar(System.currentTimeMillis() / 1000).get(Calendar.MINUTE);
    }

    // 获取当前小时
    public static int getCurrentHour() {
        return getCalendar(System.currentTimeMillis() / 1000).get(Calendar.HOUR_OF_DAY);
    }

    // 获取指定日期时间的秒数
    public static int toTimestamp(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so month 3 becomes index 2. Milliseconds keep their
        // value from getInstance, but the division by 1000 drops them.
        calendar.set(year, month - 1, day, hour, minute, 0);
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    // 时间字符串转换为秒数
    public static int timeStringToSeconds(String hour, String minute) {
        // Integer.valueOf throws NumberFormatException on null or non-numeric text, and "07"
        // parses to 7.
        return getTodaySeconds(Integer.valueOf(hour), Integer.valueOf(minute));
    }

    // 获取当前日期时间的字符串表示
    public static String getCurrentDateTime() {
        // 获取当前日期时间
        Date currentDateTime = new Date();
        // 设置要转换的日期时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 将日期时间转换为字符串
        return sdf.format(currentDateTime);
    }

    // 获取今日指定时分的秒数
    public static int getTodaySeconds(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // The date stays today's, from getInstance. Hour and minute are not range checked, and a
        // lenient Calendar rolls hour 25 into 01:00 of the next day.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    // 获取指定时间的时间字符串表示（12小时制）
    public static String formatTime12Hour(long seconds) {
        Calendar calendar = getCalendar(seconds);
        // "hh" is the 12-hour clock and "a" adds the am/pm marker in the default locale.
        return formatCalendar("hh:mm a", calendar);
    }

    // 获取指定日期的几号部分
    public static int getDayOfMonth(long seconds) {
        Calendar calendar = getCalendar(seconds);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    // 获取指定日期的月份
    public static int getMonth(long seconds) {
        Calendar calendar = getCalendar(seconds);
        // Adding 1 turns the zero-based Calendar month into 1..12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    // 获取指定时间的小时部分
    public static int getHour(long seconds) {
        Calendar calendar = getCalendar(seconds);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    // 获取指定时间的分钟部分
    public static int getMinute(long seconds) {
        Calendar calendar = getCalendar(seconds);
        return calendar.get(Calendar.MINUTE);
    }

    // 根据秒数计算不足一小时的分钟部分
    public static int getMinutesPart(long seconds) {
        // Treats the value as a duration, not a clock time: 7384 % 3600 = 184, and 184 / 60 = 3.
        return (int) (seconds % 3600 / 60);
    }

    // 判断两个时间戳是否在同一个月内
    public static boolean isWithinMonth(long seconds, long otherSeconds) {
        // Returns false at once only when seconds is more than 31 days after otherSeconds.
        // Otherwise only the month numbers from getMonth are compared.
        if (seconds - otherSeconds > (60 * 60 * 24 * 31)) {
            return false;
        }
        return getMonth(seconds) == getMonth(otherSeconds);
    }

    // 根据指定日期时间返回秒数表示的小时部分
    public static int getHoursPart(long seconds) {
        // 90000 seconds gives 25 hours, which is returned as 1. Exactly 24 hours stays 24, and 24
        // is subtracted only once.
        int hours = (int) (seconds / (60 * 60));
        if (hours > 24)
            hours -= 24;
        return hours;
    }

    // 判断是否是当日
    public static boolean isWithinDay(long nowSeconds, long seconds) {
        return isWithinDays(nowSeconds, seconds, 0);
    }

    // 判断是否是昨日
    public static boolean isYesterday(long nowSeconds, long seconds) {
        return isWithinDays(nowSeconds, seconds, 1);
    }

    // 判断是否在指定天数内
    public static boolean isWithinDays(long nowSeconds, long seconds, int day) {
        Date nowDate = new Date(nowSeconds * 1000);
        int year = nowDate.getYear();
        // These are the seconds since local midnight of nowSeconds' day: at 09:30:15 this is
        // 34215, so nowSeconds - nowSecond is that midnight.
        int nowSecond = nowDate.getHours() * 3600 + nowDate.getMinutes() * 60 + nowDate.getSeconds();
        // True when seconds falls after local midnight of today minus day whole days. Day 0 means
        // since midnight today, and day 1 means since midnight yesterday.
        return nowSeconds - nowSecond - seconds < (day * 24 * 3600);
    }

    // 判断是不是当前日的今天
    public static boolean isDayOfMonth(String day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis()); // 设置日期为当前日期

        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1; // 月份从0开始，需要加1
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        try {
            // Only the day of month is compared. Null or non-numeric text makes parseInt throw,
            // and the catch turns that into false.
            int selectedDay = Integer.parseInt(day);
            return selectedDay == currentDay;
        } catch (Exception e) {
            return false;
        }
    }


    // 判断传入日期是否在当前日期之前
    public static boolean isBeforeToday(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis()); // 设置日期为当前日期

        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1; // 月份从0开始，需要加1
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Compares year, then the 1-based month, then day, in that order, so today itself returns
        // false.
        if (year < currentYear) {
            return true;
        } else if (year > currentYear) {
            return false;
        } else {
            if (month < currentMonth) {
                return true;
            } else if (month > currentMonth) {
                return false;
            } else {
                return day < currentDay;
            }
        }
    }

    // 获取指定时间的日历对象
    public static Calendar getCalendar(long seconds) {
        Calendar calendar = Calendar.getInstance();
        // The argument is epoch seconds, and Calendar needs milliseconds.
        calendar.setTimeInMillis(seconds * 1000); // 设置时间戳
        return calendar;
    }

    // 获取今日几号
    public static int getCurrentDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis()); // 设置为当前时间戳
        return calendar.get(Calendar.DAY_OF_MONTH); // 获取几号
    }

    // 判断是否为闰年
    public static boolean isLeapYear(int year) {
        // Gregorian rule: 2000 is a leap year, and 1900 is not.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    // 获取当前月份的天数
    public static int getCurrentMonthDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis()); // 设置为当前时间戳

        int year = calendar.get(Calendar.YEAR); // 获取当前年份
        int month = calendar.get(Calendar.MONTH) + 1; // 获取当前月份

        return getDaysInMonth(year, month); // 根据年份和月份获取天数
    }

    public static int getDaysInMonth(int year, int month) {
        // Expects a 1-based month. Any value outside 1..12 falls to the default and returns 0.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            case 2:
                return isLeapYear(year) ? 29 : 28;
            default:
                // 错误
                return 0;
        }
    }


    // 判断两个时间戳是否在同一年
    public static boolean isSameYear(long seconds, long otherSeconds) {
        Date nowDate = new Date(seconds * 1000); // 将秒数转为日期
        Date lastDate = new Date(otherSeconds * 1000); // 将秒数转为日期
        // Date.getYear returns the year minus 1900, and both sides carry that offset, so the
        // comparison still holds.
        return nowDate.getYear() == lastDate.getYear(); // 判断年份是否相同
    }

    // 日期格式化
    public static String formatCalendar(String pattern, Calendar calendar) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(calendar.getTime());
    }

    // 将两个数字各按两位宽度拼接
    public static String formatPair(int first, int second) {
        // "%2d" pads with spaces to width 2, so (5, 30) gives " 530". Values wider than two digits
        // are printed in full.
        return String.format("%2d%2d", first, second);
    }

    // 格式化时间差为时分秒字符串表示
    public static String formatDurationShort(int second) {
        // Only values strictly above 3600 get an hour field, so 3600 gives "60:0". Fields are not
        // zero-padded: 3725 gives "1:2:5".
        if (second > 3600) {
            return (second / 3600) + ":" + ((second % 3600) / 60) + ":" + (second % 60);
        } else {
            return (second / 60) + ":" + (second % 60);
        }
    }

    // 格式化时间差为分秒字符串表示，补充占位符
    public static String formatDurationPadded(int durationInSeconds) {
        // Same boundary as formatDurationShort but zero-padded: 3725 gives "01:02:05" and 3600
        // gives "60:00".
        if (durationInSeconds > 3600) {
            int hours = durationInSeconds / 3600;
            int minutes = (durationInSeconds % 3600) / 60;
            int seconds = durationInSeconds % 60;

            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            int minutes = durationInSeconds / 60;
            int seconds = durationInSeconds % 60;

            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    // 获取指定时间的年份
    public static int getYear(long timeStamp) {
        return getCalendar(timeStamp).get(Calendar.YEAR);
    }

    // 格式化为年月日字符串
    public static String formatDate(long seconds) {
        return formatCalendar("yyyy-MM-dd", getCalendar(seconds));
    }

    // 将日期字符串转换为新格式，并返回转换后的字符串
    public static String convertDateFormat(String timeString, String fr, String to) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(fr);
            // Only ParseException is caught, and it yields an empty string after the stack trace.
            // An invalid pattern throws IllegalArgumentException to the caller.
            Date date = inputFormat.parse(timeString);

            SimpleDateFormat outputFormat = new SimpleDateFormat(to);
            return outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    // 格式化为时分字符串
    public static String formatHourMinute(long seconds) {
        return formatCalendar("HH:mm", getCalendar(seconds));
    }

    public static String formatHourMinuteSecond(long milliseconds) {
        // Unlike the seconds-based helpers around it, this takes milliseconds and formats the
        // local time of day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        return dateFormat.format(new Date(milliseconds));
    }

    public static String formatMinuteSecond(long seconds) {
        return formatCalendar("mm:ss", getCalendar(seconds));
    }

    public static String formatMonthDay(long seconds) {
        // Non-positive input yields an empty string. Otherwise month and day are joined without
        // padding, for example "3月5日".
        if (seconds <= 0) {
            return "";
        }
        return getMonth(seconds) + "月" + getDayOfMonth(seconds) + "日";
    }

    public static String formatMonthDayTime(long seconds) {
        return formatCalendar("MM-dd HH:mm", getCalendar(seconds));
    }

    public static String formatSmartDate(long seconds) {
        if (seconds <= 0) {
            return "";
        }
        long nowSeconds = System.currentTimeMillis() / 1000;
        // Order matters: isYesterday also returns true for any time today, so isWithinDay must be
        // tested first. Older times in the current year show month and day, and earlier years show
        // only the year.
        if (isWithinDay(nowSeconds, seconds)) {
            return formatTime12Hour(seconds);
        } else if (isYesterday(nowSeconds, seconds)) {
            return "昨天 " + formatTime12Hour(seconds);
        } else if (getYear(nowSeconds) == getYear(seconds)) {
            return getMonth(seconds) + "月" + getDayOfMonth(seconds) + "日";
        }
        return getYear(seconds) + "年";
    }

    // 根据时间戳返回日期加星期的字符串
    public static String formatDateWeekday(long timestamp) {
        // 创建 SimpleDateFormat 对象，指定日期格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd EEE");

        // 将时间戳转换为日期对象
        Date date = new Date(timestamp);

        // 将日期对象格式化为字符串
        return sdf.format(date);
    }

}
