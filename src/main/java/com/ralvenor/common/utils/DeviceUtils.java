/*
 * Device facts: an install UUID kept through SDKDataConfig, the Build fields for model, OS release
 * and brand, and a CPU name parsed from /proc/cpuinfo.
 */
package com.ralvenor.common.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ralvenor.common.base.config.SDKDataConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

public class DeviceUtils {

    /**
     * Made on first use, then kept in SDKDataConfig.
     */
    public static String getUUID(Context context) {
        String uuid = SDKDataConfig.getTzUUID(context);
        // A null or empty stored id means none was made yet; the new random id is saved so that
        // later calls return it.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SDKDataConfig.setTzUUID(context, uuid);
        }
        return uuid;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOSversion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * The "Hardware" or "model name" line of /proc/cpuinfo, "" when there is none.
     */
    public static String getCpuName() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The first line matching either prefix wins, whichever of the two comes first in
                // the file.
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    // Takes the trimmed text after the first colon, so "Hardware : XYZ" gives
                    // "XYZ"; a line with no colon has index -1 and is returned whole, trimmed.
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (IOException e) {
            LogUtils.e("getCpuName: " + e.getMessage());
        }
        return "";
    }
}
