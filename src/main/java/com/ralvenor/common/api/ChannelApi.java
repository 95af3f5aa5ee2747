/*
 * Defines the contract a channel integration implements for the host game: initialization with a
 * config map and global listener, login and logout, order creation and payment, role events, the
 * exit dialog, customer service, key lookup, and forwarding of Activity and Application lifecycle
 * callbacks. Default methods let optional features do nothing or return empty results, so an
 * implementation overrides only what it supports.
 */
package com.ralvenor.common.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;

import com.ralvenor.common.callback.TZGameGlobalListener;
import com.ralvenor.common.callback.TzCallback;

import java.util.HashMap;
import java.util.Map;

public interface ChannelApi {
    void init(Activity activity, HashMap<String, Object> configure, TZGameGlobalListener loginListener);
    void tzEvent(String event);
    void login(Activity activity);
    void logout(Activity activity);
    /**
     * When a channel does not override this, callers get an empty string as the order.
     */
    default String createOrder(Activity activity){
        return "";
    }
    void pay(Activity activity, String order);
    void createRole(Map<String, Object> data);
    void roleUpGrade(Map<String, Object> data);
    void enterGame(Map<String, Object> data);
    void showExitGameDialog(Activity activity);
    default void showRefundPage(Activity activity){}
    boolean hasExitGameDialog();
    void openCustomerService(String uid);
    String getValue(String key);
    default void setGameEntryMode(Context context, int mode){}

    // 生命周期
    void onActivityResult(int requestCode , int resultCode , Intent data );
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void onNewIntent(Intent intent);
    void onRestart(Activity activity);
    /**
     * Activity lifecycle forwarding: each call passes the host activity, and all these methods are
     * required.
     */
    void onCreate(Activity activity, Bundle savedInstanceState);
    void onStart(Activity activity);
    void onResume(Activity activity);
    void onPause(Activity activity);
    void onStop(Activity activity);
    void onDestroy(Activity activity);

    // Application生命周期
    void applicationOnCreate(Context context);
    /**
     * Among the Application-level hooks, only applicationOnCreate is required; these defaults do
     * nothing.
     */
    default void onTrimMemory(Context context , int level){}
    default void onLowMemory(Context context){}
    default void onTerminate(Context context){}
    default void onConfigurationChanged(Context context, Configuration newConfig){}
    default void attachBaseContext(Application application, Context base){}

    default void realNameSuccess(){}

    void reportLoginResult(String result);
    /**
     * The default tolerates a null callback; otherwise it completes the callback synchronously
     * with "" so callers are not left waiting.
     */
    default void getTransferInfo(Context context, String channelLoginInfo, String roleName, String privateParam, TzCallback<String> transferInfoCallback){
        if(transferInfoCallback != null){
            transferInfoCallback.onSuccess("");
        }
    }
    /**
     * Unlike the callback overload, this WebView variant's default does nothing and reports no
     * result.
     */
    default void getTransferInfo(Context context , String channelLoginInfo , String roleName , String privateParam , WebView webView , String mainGameUrl){

    }

    /**
     * 获取游戏的入口配置
     */
    default String getYxCfg(){
        return "";
    }
}
