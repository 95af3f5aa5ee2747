package com.ralvenor.common.utils;

import android.content.Context;

/**
 * The platform's settings in the manifest's meta-data; each gives "" when absent.
 */
public class MetadataHelper {

    /**
     * "landscape" or "portrait".
     */
    public static String getScreenOri(Context context) {
        return AppUtils.getMetaInfo(context, "TZ_SCREEN_ORI");
    }

    public static String getChannelName(Context context) {
        return AppUtils.getMetaInfo(context, "TZ_CHANNEL_NAME");
    }

    public static String getAdChannelName(Context context) {
        return AppUtils.getMetaInfo(context, "TZ_AD_CHANNEL");
    }
}
