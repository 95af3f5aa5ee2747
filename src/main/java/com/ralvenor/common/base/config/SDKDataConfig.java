/*
 * Provides static accessors for SDK settings from two sources: app string resources looked up by
 * name through LayoutUtil, and the "tzsdk_prefs" shared preferences through inherited
 * SharePrefController helpers. Channel id resolution first tries a packaging channel read from the
 * APK, using HumeSDK for the "toutiao" ad channel and VasDolly's ChannelReaderUtil for
 * "guangdiantong", and falls back to the tz_channel_id resource. Preferences that were never set
 * read as "", false or 0.
 */
package com.ralvenor.common.base.config;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;
import com.tencent.vasdolly.helper.ChannelReaderUtil;
import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.common.utils.MetadataHelper;
import com.ralvenor.common.utils.SharePrefController;

public class SDKDataConfig extends SharePrefController {

    /**
     * Each key string equals its own constant name and is stored in the "tzsdk_prefs" file.
     */
    public static String TZ_UUID = "TZ_UUID";
    public static String TZ_OAID = "TZ_OAID";
    public static String TZ_OAID_TWO = "TZ_OAID_TWO";
    public static String TZ_YD_TOKEN = "TZ_YD_TOKEN";
    public static String IS_AGRREE_GUIDE = "IS_AGRREE_GUIDE";
    public static String TZ_GAME_ENTRY_MODE = "TZ_GAME_ENTRY_MODE";



    /**
     * This reads the same tz_app_online resource as getTzOnline further down.
     */
    public static String getTzOnLine(Context context) {
        return context.getResources().getString(LayoutUtil.getIdByName("tz_app_online", "string", context));
    }

    public static String getTzAppid(Context mContext) {
        return mContext.getResources().getString(LayoutUtil.getIdByName("tz_app_id", "string", mContext));
    }

    /**
     * Example: with ad channel "toutiao", a Hume value of "bytedance_hume" is cleared and the
     * tz_channel_id resource is returned. With "guangdiantong", an empty VasDolly value also falls
     * back. Any other channel type goes straight to the resource.
     */
    public static String getTzChannelid(Context mContext) {
        String channelType = MetadataHelper.getAdChannelName(mContext);
        String channel = "";
        // equals is called on channelType, so getAdChannelName must not return null here.
        if(channelType.equals("toutiao")){ //头条分包渠道
            channel = HumeSDK.getChannel(mContext);
            LogUtils.d("头条分包id:" + channel);
            // "bytedance_hume" is treated the same as having no channel, so it falls through to
            // the resource fallback.
            if(TextUtils.isEmpty(channel) || "bytedance_hume".equals(channel)){
                channel = "";
            }
        }else if(channelType.equals("guangdiantong")){ //广点通分包渠道
            channel = ChannelReaderUtil.getChannel(mContext);
            LogUtils.d("广点通分包id:" + channel);
        }
        if(TextUtils.isEmpty(channel)) {
            channel = mContext.getResources().getString(LayoutUtil.getIdByName("tz_channel_id", "string", mContext));
        }
        return channel;
    }

    public static String getTzOnline(Context context) {
        return context.getResources().getString(LayoutUtil.getIdByName("tz_app_online", "string", context));
    }

    public static String getTzUUID(Context context){
        return getStringData("tzsdk_prefs",context,TZ_UUID,"");
    }
    public static void setTzUUID(Context context,String value){
        putStringData("tzsdk_prefs",context,TZ_UUID,value);
    }

    public static String getOaid(Context context){
        return getStringData("tzsdk_prefs",context,TZ_OAID,"");
    }
    public static void setOaid(Context context,String value){
        putStringData("tzsdk_prefs",context,TZ_OAID,value);
    }

    public static String getOaidTwo(Context context){
        return getStringData("tzsdk_prefs",context,TZ_OAID_TWO,"");
    }
    public static void setOaidTwo(Context context,String value){
        putStringData("tzsdk_prefs",context,TZ_OAID_TWO,value);
    }

    public static void setYdToken(Context context,String value){
        putStringData("tzsdk_prefs",context,TZ_YD_TOKEN,value);
    }
    public static String getTzYdToken(Context context) {
        return getStringData("tzsdk_prefs",context,TZ_YD_TOKEN,"");
    }

    /**
     * On a fresh install this defaults to false, so UserGuideActivity shows the guide.
     */
    public static boolean getIsAgrreeGuide(Context context) {
        return getBooleanData("tzsdk_prefs",context,IS_AGRREE_GUIDE,false);
    }

    public static void setIsAgrreeGuide(Context context,boolean value) {
        putBooleanData("tzsdk_prefs",context,IS_AGRREE_GUIDE,value);
    }

    /**
     * This is the reverse split from getTzChannelid: "guangdiantong" yields "" and every other
     * channel type reads the VasDolly channel.
     */
    public static String getProCode(Context context){
        return MetadataHelper.getAdChannelName(context).equals("guangdiantong") ? "" : ChannelReaderUtil.getChannel(context);
    }
    public static void setGameEntryMode(Context context,int mode) {
        putIntData("tzsdk_prefs", context, TZ_GAME_ENTRY_MODE, mode);
    }
    /**
     * Returns 0 until setGameEntryMode has stored a value.
     */
    public static int getGameEntryMode(Context context) {
        return getIntData("tzsdk_prefs", context, TZ_GAME_ENTRY_MODE, 0);
    }
}
