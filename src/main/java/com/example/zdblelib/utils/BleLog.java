/*
 * Static logging wrapper that writes to the Android log under the single tag "FastBle", in debug,
 * info, warning and error levels. Every method checks the shared public flag isPrint first, so one
 * assignment silences or enables all output at once.
 */
package com.example.zdblelib.utils;

import android.util.Log;

/**
 * 日志工具类。
 *
 */
public final class BleLog {
    /**
     * 日志开关
     */
    public static boolean isPrint = true;

    /**
     * 默认输出tag
     */
    private static final String defaultTag = "FastBle";

    /**
     * 调试信息
     *
     * @param message
     */
    public static void d(String message) {
        // Null messages are dropped rather than passed to Log, and the same guard repeats in each
        // level below.
        if (isPrint && message != null) {
            Log.d(defaultTag, message);
        }
    }


    /**
     * 一般信息
     *
     * @param message
     */
    public static void i(String message) {
        if (isPrint && message != null) {
            Log.i(defaultTag, message);
        }
    }

    /**
     * 警告信息
     *
     * @param message
     */
    public static void w(String message) {
        if (isPrint && message != null) {
            Log.w(defaultTag, message);
        }
    }

    /**
     * 错误信息
     *
     * @param message
     */
    public static void e(String message) {
        if (isPrint && message != null) {
            Log.e(defaultTag, message);
        }
    }

}
