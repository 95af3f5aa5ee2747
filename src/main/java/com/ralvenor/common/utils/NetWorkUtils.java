package com.ralvenor.common.utils;

import android.net.Uri;

import com.ralvenor.common.base.http.api.TZHttpManager;

public class NetWorkUtils {

    /**
     * True when the platform server's host answers one system ping. It blocks for up to a second,
     * so it runs off the main thread (the web shell's timer).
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
