/*
 * Flags a call as a quick click when it comes within 500 ms of the last accepted call, tracked in
 * one shared static timestamp.
 */
package com.ralvenor.channel.jiuyou.utils;

public class QuickClickCheckUtil {

    public static long lastClickTime = 0;

    public static boolean isQuickClick(){
        long currentTime = System.currentTimeMillis();
        if(currentTime - lastClickTime < 500){
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
}
