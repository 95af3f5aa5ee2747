/*
 * Stand-in for the toutiao packaging-channel reader: the channel is the installed package file's
 * zip comment, "" when there is none.
 */
package com.bytedance.hume.readapk;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

public class HumeSDK {

    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null ? "" : comment.trim();
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }
}
