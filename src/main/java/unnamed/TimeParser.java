/*
 * Turns an integer clock time such as 930 or 1545 into a Date by parsing it with the HHmm pattern.
 */
package unnamed;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeParser {
    private static final String TAG = TimeParser.class.getSimpleName();

    public static Date parseTime(int time) {
        DateFormat simpleDateFormat = new SimpleDateFormat("HHmm");
        String timeStr = Integer.toString(time);
        // Padding three digits to four lets 930 parse as "0930", which is 09:30.
        if (timeStr.length() == 3) {
            timeStr = "0" + timeStr;
        }
        Date date;
        try {
            date = simpleDateFormat.parse(timeStr);
        } catch (ParseException e) {
            // A parse failure is logged and yields null.
            AppLog.error(TAG, "error", e);
            date = null;
        }
        return date;
    }
}
