/*
 * Converts dates and times to and from dd/MM/yyyy, HHmm and HH:mm text, and compares them against
 * the current day. All methods share the three SimpleDateFormat fields, which use the default
 * locale and time zone, as do the Calendar instances. Parse failures are logged through AppLog and
 * turned into fixed fallback values instead of being thrown.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.lorrevex.aisteps.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class DateUtils {
    /**
     * Zero-padded day and month. isToday relies on this exact form when it compares strings.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    private static final SimpleDateFormat compactTimeFormat = new SimpleDateFormat("HHmm");
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Passes the current local era, date, weekday and milliseconds since midnight to
     * TimeZone.getOffset, so any daylight saving in force now is included. Integer division
     * truncates toward zero: +5:30 (19800000 ms) returns 5 and -3:30 returns -3.
     */
    public static int getTimezoneOffsetHours() {
        Calendar timeZoneNow = Calendar.getInstance(TimeZone.getDefault());
        // offset in milliseconds divided by milliseconds per hour
        return (TimeZone.getDefault().getOffset(GregorianCalendar.AD, timeZoneNow.get(Calendar.YEAR), timeZoneNow.get(Calendar.MONTH), timeZoneNow.get(Calendar.DAY_OF_MONTH)
                , timeZoneNow.get(Calendar.DAY_OF_WEEK), ((timeZoneNow.get(Calendar.HOUR_OF_DAY) * 60 + timeZoneNow.get(Calendar.MINUTE)) * 60
                + timeZoneNow.get(Calendar.SECOND)) * 1000 + timeZoneNow.get(Calendar.MILLISECOND))) / 3600000;
    }

    public static String formatTime(int hourOfDay, int minute) {
        // Starts from the current moment and replaces only hour and minute, so 9 and 5 give
        // "09:05". Calendar is lenient, so out-of-range values roll over and 25:00 prints as
        // "01:00".
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        return timeFormat.format(cal.getTime());
    }

    /*format dd/MM/yyyy*/
    public static String formatDateFields(int day, int month, int year) {
        // month is zero-based as in Calendar.MONTH, so month 0 prints as "01", while day is
        // one-based.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.YEAR, year);
        return dateFormat.format(cal.getTime());
    }

    /**
     * month here is one-based, so 1 gives the January string and 12 the December string. Any other
     * value returns "".
     */
    public static String getMonthName(Context context, int month) {
        String monthName = "";
        switch (month) {
            case Calendar.JANUARY + 1:
                monthName = context.getString(R.string.january);
                break;
            case Calendar.FEBRUARY + 1:
                monthName = context.getString(R.string.february);
                break;
            case Calendar.MARCH + 1:
                monthName = context.getString(R.string.march);
                break;
            case Calendar.APRIL + 1:
                monthName = context.getString(R.string.april);
                break;
            case Calendar.MAY + 1:
                monthName = context.getString(R.string.may);
                break;
            case Calendar.JUNE + 1:
                monthName = context.getString(R.string.june);
                break;
            case Calendar.JULY + 1:
                monthName = context.getString(R.string.july);
                break;
            case Calendar.AUGUST + 1:
                monthName = context.getString(R.string.august);
                break;
            case Calendar.SEPTEMBER + 1:
                monthName = context.getString(R.string.september);
                break;
            case Calendar.OCTOBER + 1:
                monthName = context.getString(R.string.october);
                break;
            case Calendar.NOVEMBER + 1:
                monthName = context.getString(R.string.november);
                break;
            case Calendar.DECEMBER + 1:
                monthName = context.getString(R.string.december);
                break;
        }
        return monthName;
    }

    //format dd/MM/yyyy
    public static String formatDate(Date date) {
        return date == null ? "" : dateFormat.format(date);
    }

    /**
     * True only when time2 is strictly later than time1 in HHmm form, so "0930" then "1015" gives
     * true and equal times give false. An unparseable string logs a warning and yields false.
     */
    public static boolean isTimeAfter(String time1, String time2) {
        boolean result = false;
        try {
            Date date1 = compactTimeFormat.parse(time1);
            Date date2 = compactTimeFormat.parse(time2);
            result = date2.after(date1);
        } catch (ParseException e) {
            AppLog.warn("DateUtils", e.toString());
        }
        return result;
    }

    /**
     * Returns {hour, minute} from HH:mm text, so "07:45" gives {7, 45}. Unparseable text leaves
     * {0, 0}.
     */
    public static int[] parseTime(String time) {
        int[] mTime = new int[2];
        // default to 0 0
        mTime[0] = 0;
        mTime[1] = 0;
        Calendar cal = Calendar.getInstance();
        try {
            Date date = timeFormat.parse(time);
            cal.setTime(date);
            mTime[0] = cal.get(Calendar.HOUR_OF_DAY);
            mTime[1] = cal.get(Calendar.MINUTE);
        } catch (ParseException e) {
            AppLog.error("DateUtils", "error", e);
        }
        return mTime;
    }

    public static int getDayOfMonth(Date date) {
        if (date == null) {
            // -1 marks a null date, since real days of month run from 1 to 31.
            return -1;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Plain string equality with today's dd/MM/yyyy text, so an unpadded day never matches. null
     * or empty input is false.
     */
    public static boolean isToday(String date) {
        if (TextUtils.isEmpty(date)) {
            return false;
        }
        String currentDate = dateFormat.format(new Date());
        return currentDate.equals(date);
    }

    /**
     * today is cut to midnight and the parsed date is already at midnight, so today's date is not
     * before it but yesterday's is. Unparseable text logs a warning and returns false.
     */
    public static boolean isBeforeToday(String dateStr) {
        boolean result = false;
        try {
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);

            Calendar cal = Calendar.getInstance();
            Date date = dateFormat.parse(dateStr);
            cal.setTime(date);
            result = cal.before(today);
        } catch (ParseException e) {
            AppLog.warn("DateUtils", e.toString());
        }
        return result;
    }

    public static String formatTimeOnly(Date date) {
        return timeFormat.format(date);
    }
}
