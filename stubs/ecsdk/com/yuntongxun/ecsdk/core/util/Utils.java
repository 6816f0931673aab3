// Stand-in for the Yuntongxun IM/VoIP SDK class core.util.Utils (the real SDK is not served): small helpers.
package com.yuntongxun.ecsdk.core.util;

public final class Utils {

    private Utils() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static boolean isTrue(Boolean value) {
        return value != null && value;
    }

    public static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String safeString(String value) {
        return value == null ? "" : value;
    }
}
