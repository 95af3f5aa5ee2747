/*
 * Manifest and activity helpers: getMetaInfo reads the application's meta-data,
 * getGameEntryActivity reads one key through it, and fixAndroid8OrientationCrash clears an
 * activity's requested orientation through reflection, on API 26 only.
 */
package com.ralvenor.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;

import java.lang.reflect.Field;

public class AppUtils {

    /**
     * The manifest's meta-data value as text, "" when absent.
     */
    public static String getMetaInfo(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A manifest with no meta-data block gives a null Bundle, which is treated like a
            // missing key.
            Object value = metaData == null ? null : metaData.get(key);
            // String.valueOf turns numeric or boolean meta-data into text; an integer 5 gives "5".
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getGameEntryActivity(Context context) {
        return getMetaInfo(context, "TZ_GAME_ENTRY_ACTIVITY");
    }

    /**
     * Android 8.0 alone throws when a translucent activity asks for a fixed orientation, so there
     * the orientation is dropped before super.onCreate.
     */
    public static void fixAndroid8OrientationCrash(Activity activity) {
        // Every other API level returns at once and leaves the activity untouched.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            return;
        }
        TypedArray style = activity.obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        boolean translucent = style.getBoolean(0, false);
        // The flag is read before the TypedArray is recycled, as it can't be read afterwards.
        style.recycle();
        if (!translucent) {
            return;
        }
        try {
            // mActivityInfo is a hidden Activity field; if reflection fails the error is only
            // logged and the declared orientation stays.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ((ActivityInfo) field.get(activity)).screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (ReflectiveOperationException e) {
            LogUtils.e("fixAndroid8OrientationCrash: " + e.getMessage());
        }
    }
}
