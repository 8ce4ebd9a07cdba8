package com.alibaba.ariver.kernel.common.utils;

/**
 * Stand-in for the host's container log: prints tag and message to standard output.
 */
public final class RVLogger {
    private RVLogger() {
    }

    public static void e(String tag, String message) {
        System.out.println("E/" + tag + ": " + message);
    }
}
