package com.ralvenor.channel.jiuyou.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ralvenor.common.utils.LogUtils;

/**
 * Reads one meta-data entry from this app's manifest.
 */
public class MetadataUtils {

    /**
     * Returns the value without its first character, e.g. "x1024" gives "1024". Any exception,
     * including an empty value or a missing key, yields "".
     */
    public static String getMetaInfo(Context activity, String field) {
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            String value = info.metaData.get(field).toString();
            LogUtils.noDebug(field + " : " +  value);
            return value.substring(1);
        } catch (Exception e) {
            LogUtils.noDebug("GameId meta-data not found: " + e.getMessage());
            return "";
        }
    }
}
