/*
 * Application entry that sets up the platform core before any activity is created.
 */
package com.ralvenor.platform;

import android.app.Application;

public class TZApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        TZGamePlatform.getInstance().applicationOnCreate(this);
    }
}
