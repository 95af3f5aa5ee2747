/*
 * Measures the notch: posts to the decor view so that the root window insets exist, reads the
 * cutout's safe top inset on API 28 and later, and gives it to the callback.
 */
package com.ralvenor.platform.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

public class ISBangs {

    public interface NotchCallback {
        void onNotchHeight(int height);
    }

    /**
     * Hands the display cutout's top inset, 0 when there is none, to the callback once the window
     * is attached.
     */
    public static void nochHeight(Activity activity, NotchCallback callback) {
        View decorView = activity.getWindow().getDecorView();
        // Before the view is attached getRootWindowInsets can be null, hence the post; the
        // callback then runs on the main thread.
        decorView.post(() -> {
            int height = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowInsets insets = decorView.getRootWindowInsets();
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                height = cutout == null ? 0 : cutout.getSafeInsetTop();
            }
            callback.onNotchHeight(height);
        });
    }
}
