// Stand-in for the Yuntongxun IM/VoIP SDK class core.log.Logger (the real SDK is not served): formats the
// message with its arguments and logs it through android.util.Log.
package com.yuntongxun.ecsdk.core.log;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

public final class Logger {

    private Logger() {
    }

    public static String getTag(Class<?> clazz) {
        return "ECSDK." + clazz.getSimpleName();
    }

    public static void verbose(String tag, String msg, Object... args) {
        Log.v(tag, format(msg, args));
    }

    public static void debug(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void info(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void warn(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void error(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    public static void printErrStackTrace(String tag, Throwable tr, String msg) {
        Log.e(tag, msg, tr);
    }

    private static String format(String msg, Object... args) {
        if (msg == null || args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(Locale.US, msg, args);
        } catch (IllegalFormatException e) {
            return msg;
        }
    }
}
