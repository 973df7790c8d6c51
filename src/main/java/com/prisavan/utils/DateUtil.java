/*
 * Formats and parses dates in the patterns yyyy-MM-dd and yyyy-MM-dd HH:mm:ss. SimpleDateFormat is
 * not thread-safe, so shared formatters live per thread in ThreadLocals, while getDateAfterDays
 * builds its own on each call.
 */
package com.prisavan.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式等操作类
 *
 */
public class DateUtil {
    // 每个线程各自的日期格式化对象
    private static final ThreadLocal<SimpleDateFormat> DATE_TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    private final static ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };
    /**
     * Filled lazily by getDateFormat; each thread gets its own Locale.CHINA formatter on first
     * use.
     */
    private static  ThreadLocal<SimpleDateFormat> chinaDateFormat= new ThreadLocal<> ();
    /**
     * 格式化指定天数后的日期
     */
    public static String getDateAfterDays(int num) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        int day = ca.get(Calendar.DATE);
        // Calendar is lenient by default, so going past month end rolls over. For example, day 30
        // plus 5 in a 31-day month lands on the 4th of the next month. A negative num goes back.
        ca.set(Calendar.DATE, day + num);
        Date time1 = null;
        try {
            // The format-parse round trip drops the time of day, so the returned string equals the
            // first format.
            time1 = sdf.parse(sdf.format(ca.getTime()));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return sdf.format(time1);
    }


    public static Date parseDateTime(String dateTime) {
        try {
            // Returns null when the text does not start with yyyy-MM-dd HH:mm:ss; text after a
            // match is ignored.
            return DATE_TIME_FORMAT.get().parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }
    /**
     * check the date is the today
     *
     * @param pTime
     * @return true if the date is today
     * @throws java.text.ParseException
     */
    public static boolean isToday(String pTime) throws ParseException {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));
        Calendar cal = Calendar.getInstance();
        cal.setTime(getDateFormat().parse(pTime));
        // Same year and same day of year means today. Any time in pTime is ignored, and unparsable
        // text throws ParseException.
        if ((cal.get(Calendar.YEAR) == now.get(Calendar.YEAR))) {
            int diffDay = cal.get(Calendar.DAY_OF_YEAR)-now.get(Calendar.DAY_OF_YEAR);
            return diffDay == 0;
        }
        return false;
    }

    public static SimpleDateFormat getDateFormat() {
        if (null == DateUtil.chinaDateFormat.get()) {
            DateUtil.chinaDateFormat.set(new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.CHINA));
        }
        return DateUtil.chinaDateFormat.get();
    }
}
