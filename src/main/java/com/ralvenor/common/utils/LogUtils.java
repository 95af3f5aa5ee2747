package com.ralvenor.common.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "ralvenorPlatform";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * Written at info level, so it shows where debug output is filtered out.
     */
    public static void noDebug(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
