package unnamed;

import android.util.Log;

import java.util.List;

/**
 * The app's logging facade over android.util.Log. Methods without a tag log under "AiSteps".
 */
public final class AppLog {

    private static final String DEFAULT_TAG = "AiSteps";

    /** Logging on or off. */
    public static boolean enabled = true;

    /** Debug-only behaviour, such as toasts of server errors. */
    public static boolean debugMode = false;

    private AppLog() {
    }

    private static int print(int priority, String tag, Object msg, Throwable tr) {
        if (!enabled) {
            return 0;
        }
        String text = String.valueOf(msg);
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        return Log.println(priority, tag == null ? DEFAULT_TAG : tag, text);
    }

    public static void log(Object msg) { print(Log.DEBUG, null, msg, null); }
    public static void log(String tag, Object msg) { print(Log.DEBUG, tag, msg, null); }
    public static void log(String tag, Object msg, Throwable tr) { print(Log.DEBUG, tag, msg, tr); }

    public static void debug(String tag, Object msg) { print(Log.DEBUG, tag, msg, null); }
    public static void debug(String tag, Object msg, Throwable tr) { print(Log.DEBUG, tag, msg, tr); }
    public static void d(String tag, Object msg) { print(Log.DEBUG, tag, msg, null); }
    public static void d(String tag, Object msg, Throwable tr) { print(Log.DEBUG, tag, msg, tr); }

    public static void debugList(List<?> list) {
        if (list != null) {
            for (Object item : list) {
                print(Log.DEBUG, null, item, null);
            }
        }
    }

    public static void info(Object msg) { print(Log.INFO, null, msg, null); }
    public static void info(String tag, Object msg) { print(Log.INFO, tag, msg, null); }
    public static void i(String tag, Object msg) { print(Log.INFO, tag, msg, null); }

    public static void verbose(String tag, Object msg) { print(Log.VERBOSE, tag, msg, null); }
    public static void verbose(String tag, Object msg, Throwable tr) { print(Log.VERBOSE, tag, msg, tr); }

    public static void warn(String tag, Object msg) { print(Log.WARN, tag, msg, null); }
    public static void warn(String tag, Object msg, Throwable tr) { print(Log.WARN, tag, msg, tr); }
    public static void w(String tag, Object msg) { print(Log.WARN, tag, msg, null); }
    public static void w(String tag, Object msg, Throwable tr) { print(Log.WARN, tag, msg, tr); }

    public static void error(String tag, Object msg) { print(Log.ERROR, tag, msg, null); }
    public static void error(String tag, Object msg, Throwable tr) { print(Log.ERROR, tag, msg, tr); }
    public static void e(String tag, Object msg) { print(Log.ERROR, tag, msg, null); }
    public static void e(String tag, Object msg, Throwable tr) { print(Log.ERROR, tag, msg, tr); }
    public static void logError(String tag, Object msg, Throwable tr) { print(Log.ERROR, tag, msg, tr); }

    public static void logException(String tag, Throwable tr) { print(Log.ERROR, tag, tr, tr); }
    public static void logException(String tag, Object msg, Throwable tr) { print(Log.ERROR, tag, msg, tr); }

    public static void logTagged(String tag, Object msg) { print(Log.DEBUG, tag, msg, null); }
    public static void logValue(String name, Object value) { print(Log.DEBUG, null, name + " = " + value, null); }
}
