/*
 * Keeps one process-wide minimum log level and checks level-specific calls against it. initialise
 * sets that level once; each v, d, i, w, e and wtf overload asks isLoggable about its own level.
 * The variants that take a params array then build the message with formatMessage. LogLevel orders
 * the levels by intVal, and parse turns a level name such as "WARN" into a constant.
 */
package com.welveza.android;

import android.annotation.SuppressLint;

import java.util.Locale;

@SuppressLint("LogTagMismatch")
public class Logger {

    /**
     * Levels are compared only through intVal, which rises from VERBOSE (0) to SUPPRESS (6). As a
     * minimum, SUPPRESS is higher than every level a call can ask about, so it lets nothing
     * through, not even ASSERT (5).
     */
    public enum LogLevel {

        VERBOSE(0),
        DEBUG(1),
        INFO(2),
        WARN(3),
        ERROR(4),
        ASSERT(5),
        SUPPRESS(6);

        private LogLevel(int intVal) {
            this.intVal = intVal;
        }

        /**
         * Enum.valueOf matches the exact constant name and throws for a null, lowercase or unknown
         * string. The throw is caught and printed, and defVal comes back instead; for example,
         * parse("warn", INFO) gives INFO.
         */
        public static LogLevel parse(String s, LogLevel defVal) {
            LogLevel level = null;
            try {
                level = LogLevel.valueOf(s);
            }
            catch (Exception e) {
                e.printStackTrace();
                level = null;
            }

            return level == null ? defVal : level;
        }

        public final int intVal;
    }

    private static LogLevel minimumLevel;

    /**
     * Only the first call takes effect: once minimumLevel is set, later calls leave it unchanged.
     * A null argument is stored as SUPPRESS.
     */
    public static void initialise(LogLevel minimumLevel) {
        if (Logger.minimumLevel == null) {
            Logger.minimumLevel = (minimumLevel == null) ? LogLevel.SUPPRESS : minimumLevel;
        }
    }

    /**
     * Before initialise runs, minimumLevel is null, so this returns true while isLoggable still
     * returns false for every level.
     */
    public static boolean isLoggingEnabled() {
        return minimumLevel != LogLevel.SUPPRESS;
    }

    public static boolean isLoggable(LogLevel level) {
        // With minimum WARN (3), DEBUG (1) fails and ERROR (4) passes. A null level throws
        // NullPointerException once a minimum is set.
        return (minimumLevel != null) && level.intVal >= minimumLevel.intVal;
    }

    // the logging methods only check the level and format the message; nothing is written out

    public static void v(String tag, String message) {
        isLoggable(LogLevel.VERBOSE);
    }

    public static void v(String tag, String message, Object... params) {
        if (isLoggable(LogLevel.VERBOSE)) {
            formatMessage(message, params);
        }
    }

    public static void v(String tag, Throwable t, String message, Object... params) {
        if (isLoggable(LogLevel.VERBOSE)) {
            formatMessage(message, params);
        }
    }

    public static void d(String tag, String message) {
        isLoggable(LogLevel.DEBUG);
    }

    public static void d(String tag, String message, Object... params) {
        if (isLoggable(LogLevel.DEBUG)) {
            formatMessage(message, params);
        }
    }

    public static void d(String tag, Throwable t, String message, Object... params) {
        if (isLoggable(LogLevel.DEBUG)) {
            formatMessage(message, params);
        }
    }

    public static void i(String tag, String message) {
        isLoggable(LogLevel.INFO);
    }

    public static void i(String tag, String message, Object... params) {
        if (isLoggable(LogLevel.INFO)) {
            formatMessage(message, params);
        }
    }

    public static void i(String tag, Throwable t, String message, Object... params) {
        if (isLoggable(LogLevel.INFO)) {
            formatMessage(message, params);
        }
    }

    public static void w(String tag, String message) {
        isLoggable(LogLevel.WARN);
    }

    public static void w(String tag, String message, Object... params) {
        if (isLoggable(LogLevel.WARN)) {
            formatMessage(message, params);
        }
    }

    public static void w(String tag, Throwable t, String message, Object... params) {
        if (isLoggable(LogLevel.WARN)) {
            formatMessage(message, params);
        }
    }

    public static void e(String tag, String message) {
        isLoggable(LogLevel.ERROR);
    }

    public static void e(String tag, String message, Object... params) {
        if (isLoggable(LogLevel.ERROR)) {
            formatMessage(message, params);
        }
    }

    public static void e(String tag, Throwable t, String message, Object... params) {
        if (isLoggable(LogLevel.ERROR)) {
            formatMessage(message, params);
        }
    }

    public static void wtf(String tag, String message) {
        isLoggable(LogLevel.ASSERT);
    }

    public static void wtf(String tag, String message, Object... params) {
        if (isLoggable(LogLevel.ASSERT)) {
            formatMessage(message, params);
        }
    }

    public static void wtf(String tag, Throwable t, String message, Object... params) {
        if (isLoggable(LogLevel.ASSERT)) {
            formatMessage(message, params);
        }
    }

    /**
     * Locale.ENGLISH keeps digits and decimal separators the same whatever the device locale. A
     * pattern that does not match its params throws IllegalFormatException out of the caller's
     * logging call.
     */
    private static String formatMessage(String message, Object... params) {
        return String.format(Locale.ENGLISH, message, params);
    }

}
