package com.ralvenor.common.utils;

import android.net.Uri;

import com.ralvenor.common.base.http.api.TZHttpManager;

public class NetWorkUtils {

    /**
     * True when the platform server's host answers one system ping. It runs on the main thread,
     * so it starts the system's ping rather than a Java network call.
     */
    public static boolean ping() {
        String host = Uri.parse(TZHttpManager.getInstance().getServerUrl()).getHost();
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-w", "1", host});
            return process.waitFor() == 0;
        } catch (Exception e) {
            LogUtils.e("ping " + host + ": " + e.getMessage());
            return false;
        }
    }
}
