/*
 * Base screen holding the shared web view, a loading view and the notch height, with helpers that
 * debounce clicks and hide the system bars.
 */
package com.ralvenor.platform;

import android.app.Activity;
import android.view.View;

import com.ralvenor.tzlibrary.View.MyBridgeWebView;

public abstract class BaseActivity extends Activity {

    /**
     * Static, so one web view reference is shared by every screen.
     */
    public static MyBridgeWebView myWebview;
    public View loadIng;
    public int notch_height;
    private long lastClickTime;

    /**
     * True for a click under 500 ms after the last accepted one.
     */
    public boolean isFastMultiClick(View view) {
        long now = System.currentTimeMillis();
        // The time moves only on accepted clicks, so taps at 0, 300 and 600 ms give false, true,
        // false.
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public void hideBottomUIMenu() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
