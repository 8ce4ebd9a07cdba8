package com.alibaba.ariver.kernel.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;

/**
 * Stand-in for the host's executors: a task runs on a background thread of its own, or is posted
 * to the main looper.
 */
public final class ExecutorUtils {
    private ExecutorUtils() {
    }

    public static void execute(ExecutorType type, Runnable task) {
        new Thread(task, "executor-" + type).start();
    }

    public static void runOnMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
