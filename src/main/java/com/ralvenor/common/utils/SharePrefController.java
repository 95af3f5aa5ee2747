/*
 * Typed wrappers over SharedPreferences: each call opens the named file in private mode, then
 * reads one key with a default or writes one value.
 */
package com.ralvenor.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in a named preferences file.
 */
public class SharePrefController {

    private static SharedPreferences prefs(String file, Context context) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getStringData(String file, Context context, String key, String defValue) {
        return prefs(file, context).getString(key, defValue);
    }

    public static void putStringData(String file, Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // sees the value but a write error is never reported.
        prefs(file, context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanData(String file, Context context, String key, boolean defValue) {
        return prefs(file, context).getBoolean(key, defValue);
    }

    public static void putBooleanData(String file, Context context, String key, boolean value) {
        prefs(file, context).edit().putBoolean(key, value).apply();
    }

    /**
     * The default comes back only when the key is absent; a key stored with another type makes
     * getInt throw ClassCastException.
     */
    public static int getIntData(String file, Context context, String key, int defValue) {
        return prefs(file, context).getInt(key, defValue);
    }

    public static void putIntData(String file, Context context, String key, int value) {
        prefs(file, context).edit().putInt(key, value).apply();
    }
}
