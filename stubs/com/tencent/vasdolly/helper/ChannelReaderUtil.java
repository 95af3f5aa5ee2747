/*
 * Stand-in for the VasDolly packaging-channel reader (guangdiantong): like the Hume stand-in, it
 * reads the installed package file's zip comment.
 */
package com.tencent.vasdolly.helper;

import android.content.Context;

import com.bytedance.hume.readapk.HumeSDK;

public class ChannelReaderUtil {

    public static String getChannel(Context context) {
        return HumeSDK.getChannel(context);
    }
}
