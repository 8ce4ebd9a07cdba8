package com.alipay.mobile.nebula.util;

/**
 * Stand-in for the host's web container log: prints tag and message to standard output.
 */
public final class H5Log {
    private H5Log() {
    }

    public static void d(String tag, String message) {
        System.out.println("D/" + tag + ": " + message);
    }

    public static void e(String tag, String message) {
        System.out.println("E/" + tag + ": " + message);
    }

    public static void e(String tag, Throwable error) {
        e(tag, String.valueOf(error));
    }

    public static void e(String tag, String message, Throwable error) {
        e(tag, message + " " + error);
    }
}
