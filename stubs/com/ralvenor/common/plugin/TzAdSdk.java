/*
 * Stand-in for the ad plug-in: ad services are not rebuilt here, so it only logs the launcher's
 * resume.
 */
package com.ralvenor.common.plugin;

import android.app.Activity;

import com.ralvenor.common.utils.LogUtils;

public class TzAdSdk {

    private static final TzAdSdk INSTANCE = new TzAdSdk();

    public static TzAdSdk getInstance() {
        return INSTANCE;
    }

    public void onLauncherResume(Activity activity) {
        LogUtils.d("TzAdSdk onLauncherResume " + activity.getLocalClassName());
    }
}
