/*
 * Shows a toast on the activity, long or short by the isLong flag.
 */
package com.ralvenor.common.utils;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Activity activity, String msg, boolean isLong) {
        Toast.makeText(activity, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
