/*
 * Formats, parses and converts dates, clock strings and durations. Each formatter getter and
 * getCurrentDateTime binds to App.getDateTimeZone(), so parsing and printing share that zone.
 * Clock strings are read by fixed positions (hours 0–2, minutes 3–5, seconds 6–8), so input must
 * be zero-padded "HH:mm:ss"; shorter text throws from substring or parseInt.
 */
package br.com.selrino.gestor.utils;

import android.text.TextUtils;

import br.com.selrino.gestor.app.App;

import java.sql.Time;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeUtil {
    public static final String DATE_TIME_BLANK_FORMAT = "yyyyMMddHHmmss";
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String BRAZIL_DATE_TIME_FORMAT = "dd/MM/yyyy '\u00e0s' HH:mm:ss";
    public static final String BRAZIL_DATE_FORMAT = "dd/MM/yyyy";
    public static final String BRAZIL_MONTH_YEAR_FORMAT = "MM/yyyy";
    public static final String TWENTY_FOUR_HOUR = "23:59:59";
    public static final String ZERO_DATE_TIME = "0001-01-01 00:00:00";
    public static final String ZERO_DATE = "0001-01-01";
    public static final String ZERO_TIME = "00:00:00";
    public static final String ZERO_TIME_WITHOUT_SECOND = "00:00";

    /**
     * Each getter builds a new formatter on every call, taking the zone from App at that moment.
     */
    public static DateTimeFormatter getDateTimeBlankFormatter() {
        return DateTimeFormat.forPattern(DATE_TIME_BLANK_FORMAT).withZone(App.getDateTimeZone());
    }

    public static DateTimeFormatter getDateTimeFormatter() {
        return DateTimeFormat.forPattern(DATE_TIME_FORMAT).withZone(App.getDateTimeZone());
    }

    public static DateTimeFormatter getDateFormatter() {
        return DateTimeFormat.forPattern(DATE_FORMAT).withZone(App.getDateTimeZone());
    }

    /**
     * A quoted literal word separates date and time; Joda prints it verbatim and requires it
     * verbatim when parsing.
     */
    public static DateTimeFormatter getBrazilDateTimeFormatter() {
        return DateTimeFormat.forPattern(BRAZIL_DATE_TIME_FORMAT).withZone(App.getDateTimeZone());
    }

    public static DateTimeFormatter getBrazilDateFormatter() {
        return DateTimeFormat.forPattern(BRAZIL_DATE_FORMAT).withZone(App.getDateTimeZone());
    }

    public static DateTimeFormatter getBrazilMonthYearFormatter() {
        return DateTimeFormat.forPattern(BRAZIL_MONTH_YEAR_FORMAT).withZone(App.getDateTimeZone());
    }

    public static DateTime getCurrentDateTime() {
        return DateTime.now(App.getDateTimeZone());
    }

    /**
     * Input must match "yyyy-MM-dd HH:mm:ss"; otherwise Joda throws IllegalArgumentException,
     * which is not caught here.
     */
    public static String toBrazilDateTime(String dateTime) {
        return DateTime.parse(dateTime, DateTimeUtil.getDateTimeFormatter()).toString(getBrazilDateTimeFormatter());
    }

    /**
     * Returns end minus start as "HH:mm:ss" with hours not wrapped at 24. Minutes and seconds
     * subtract what the larger unit already counted: 5,415,000 ms gives 1 h, 90 − 60 = 30 min,
     * 5415 − 5400 = 15 s, so "01:30:15". Any parse failure is swallowed and "00:00:00" is
     * returned.
     */
    public static String getTimePeriod(String start, String end) {
        String diff = ZERO_TIME;
        try {
            Long ms = DateTime.parse(end, DateTimeUtil.getDateTimeFormatter()).getMillis() - DateTime.parse(start, DateTimeUtil.getDateTimeFormatter()).getMillis();
            diff = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(ms), TimeUnit.MILLISECONDS.toMinutes(ms) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(ms))
                    , TimeUnit.MILLISECONDS.toSeconds(ms) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(ms)));
        } catch (Exception e) {
        }
        return diff;
    }

    /**
     * "01:30:15" gives 3,600,000 + 1,800,000 + 15,000 = 5,415,000 ms; int products cannot overflow
     * for two-digit hours.
     */
    public static Long convertTimeStringToMillis(String time) {
        return Long.valueOf((Integer.parseInt(time.substring(0, 2)) * 3600000) + (Integer.parseInt(time.substring(3, 5)) * 60000) + (Integer.parseInt(time.substring(6, 8)) * 1000));
    }

    /**
     * With fixTwelveFormat, hours above 12 drop by 12, so "13:05:00" gives 3,900,000 ms; "12" and
     * "00" pass unchanged.
     */
    public static Long convertTimeStringToMillis(String time, boolean fixTwelveFormat) {
        Integer hours = Integer.parseInt(time.substring(0, 2));
        if(fixTwelveFormat) {
            if (hours > 12) {
                hours = hours - 12;
            }
        }
        return Long.valueOf((hours * 3600000) + (Integer.parseInt(time.substring(3, 5)) * 60000) + (Integer.parseInt(time.substring(6, 8)) * 1000));
    }

    /**
     * Null or empty input yields 0 instead of throwing; "00:01:30" yields 90.
     */
    public static int convertTimeStringToSeconds(String time) {
        int timeSeconds = 0;
        if (!TextUtils.isEmpty(time)) {
            timeSeconds = (Integer.parseInt(time.substring(0, 2)) * 3600) + (Integer.parseInt(time.substring(3, 5)) * 60) + (Integer.parseInt(time.substring(6, 8)));
        }
        return timeSeconds;
    }

    /**
     * Reads only "HH:mm" and ignores seconds: "02:45:59" gives 165.
     */
    public static Integer convertTimeStringToMinutes(String time) {
        return (Integer.parseInt(time.substring(0, 2)) * 60) + (Integer.parseInt(time.substring(3, 5)));
    }

    /**
     * Hours are not capped: 1500 gives "25:00:00".
     */
    public static String convertMinutesToTimeString(Long minutes) {
        long hours = minutes / 60;
        long remMinutes = minutes % 60;

        return String.format("%02d:%02d:00", hours, remMinutes);
    }

    /**
     * Integer division truncates, so 119,999 ms gives 1.
     */
    public static int convertMillisToMinutes(Long ms) {
        Long min = ms / (1000 * 60);
        return (new Long(min)).intValue();
    }

    public static Long convertMinutesToMillis(Long min) {
        return min * (1000 * 60);
    }

    public static long convertMinutesToSeconds(Long minutes) {
        return minutes * 60;
    }

    /**
     * Pads each field to two digits for the "hh:mm:ss" text Time.valueOf parses, e.g. 9:05:03
     * becomes "09:05:03"; milliseconds are dropped.
     */
    public static Time getTimeOfDay(DateTime dateTime) {
        return Time.valueOf((dateTime.getHourOfDay() < 10 ? "0" + dateTime.getHourOfDay() : String.valueOf(dateTime.getHourOfDay()))
                + ":" + (dateTime.getMinuteOfHour() < 10 ? "0" + dateTime.getMinuteOfHour() : String.valueOf(dateTime.getMinuteOfHour()))
                + ":" + (dateTime.getSecondOfMinute() < 10 ? "0" + dateTime.getSecondOfMinute() : String.valueOf(dateTime.getSecondOfMinute())));
    }
}
