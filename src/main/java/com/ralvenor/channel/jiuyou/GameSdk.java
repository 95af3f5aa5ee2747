/*
 * Bridges the common ChannelApi interface onto UCGameSdk. init stores the TZGameGlobalListener,
 * registers one SDKEventReceiver and starts the SDK. The receiver's subscribed handlers then turn
 * numbered SDK events into listener calls. Login, logout, exit, pay and role submission forward to
 * UCGameSdk.defaultSdk(), and their outcomes arrive later through the receiver, not from the calls
 * themselves. createRole and roleUpGrade use the Activity kept by onCreate, so onCreate must run
 * before them. onDestroy unregisters the same receiver instance.
 */
package com.ralvenor.channel.jiuyou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.ralvenor.channel.jiuyou.utils.MetadataUtils;
import com.ralvenor.channel.jiuyou.utils.QuickClickCheckUtil;
import com.ralvenor.common.api.ChannelApi;
import com.ralvenor.common.callback.TZGameGlobalListener;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.common.utils.MetadataHelper;
import com.ralvenor.common.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSdk implements ChannelApi {

    /**
     * Assigned only in onCreate; read by the login-failure toast and by both role-data
     * submissions.
     */
    private Activity activity;
    private Context mAppContext;
    /**
     * Assigned in init before the receiver is registered; every handler still checks it for null
     * before calling back.
     */
    private TZGameGlobalListener tzGameGlobalListener;
    private final SDKEventReceiver eventReceiver = new SDKEventReceiver() {
        // Event 1 reports code 1, which MainActivity's listener treats as init success.
        @Subscribe(event = 1)
        private void onInitSuccess() {
            LogUtils.d("jiuyou init success");
            if (null != tzGameGlobalListener) {
                tzGameGlobalListener.onInitResult(1, "init success");
            }
        }

        //初始化失败通知
        @Subscribe(event = 2)
        private void onInitFailed(String message) {
            // The SDK's message is only logged; the listener gets code 0 with a fixed text.
            LogUtils.d("jiuyou init fail:" + message);
            if (null != tzGameGlobalListener) {
                tzGameGlobalListener.onInitResult(0, "init failed");
            }
        }

        // Wraps the session id as {"uid": sid} and sends it with code 1. If building the JSON
        // throws, code 0 is sent with the exception message instead.
        @Subscribe(event = 4)
        private void onLoginSuccess(String sid) {
            LogUtils.d("jiuyou login succ,sid=" + sid);
            JSONObject object = new JSONObject();
            try {
                object.put("uid",sid);
                if (null != tzGameGlobalListener) {
                    tzGameGlobalListener.onLoginResult(1, object.toString());
                }
            } catch (JSONException e) {
                LogUtils.e(e.getMessage());
                if (null != tzGameGlobalListener) {
                    tzGameGlobalListener.onLoginResult(0, e.getMessage());
                }
            }
        }

        // Only shows the SDK message as a toast on the stored activity; no onLoginResult call is
        // made on this path.
        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {
            ToastUtils.showToast(activity, msg, true);
        }



        //创建订单成功通知
        @Subscribe
                (event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
            // Code 1 is sent as soon as this event fires; nothing from orderInfo is passed on.
            if (null != tzGameGlobalListener) {
                tzGameGlobalListener.onPayResult(1, "pay finish");
            }
        }

        @Subscribe
                (event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            // Event 8 maps to code 0 with "pay cancel", so the listener sees one of two outcomes
            // per order.
            if (null != tzGameGlobalListener) {
                tzGameGlobalListener.onPayResult(0, "pay cancel");
            }
        }

        @Subscribe(event = 13)
        private void onLogoutSuccess() {
            // Forwards to onLogOut; MainActivity's listener reacts by starting a fresh login.
            LogUtils.d("jiuyou logout success");
            if(null != tzGameGlobalListener) {
                tzGameGlobalListener.onLogOut();
            }
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
            // Only logged; the listener is not told.
            LogUtils.d("jiuyou logout fail");
        }
        @Subscribe(event = 15)
        private void onExit(String msg) {
            // msg is ignored; the listener decides how to leave the game.
            if (null != tzGameGlobalListener) {
                tzGameGlobalListener.doExitGame();
            }
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String msg) {
            // Only logged, so the game keeps running after the player cancels.
            LogUtils.d("jiuyou onExitCanceled is called");
        }
        //用户账号切换请求
        @Subscribe(event=23)
        private void onAccountSwitchRequest(String msg){
            // An account-switch request is reported through the same onLogOut callback as event
            // 13, so the game side handles both the same way.
            LogUtils.d("jiuyou switch account");
            if(null != tzGameGlobalListener) {
                tzGameGlobalListener.onLogOut();
            }
        }
    };

    @Override
    public String getValue(String s) {
        return "";
    }

    @Override
    public void tzEvent(String jsonEvent) {

    }

    @Override
    public void reportLoginResult(String loginResult) {

    }

    @Override
    public void applicationOnCreate(Context context) {
        this.mAppContext = context;
    }

    @Override
    public void init(Activity activity, HashMap<String, Object> map, TZGameGlobalListener tzGameGlobalListener) {
        // Order matters: the listener and receiver are in place before initSdk, so init events
        // raised by the SDK find them ready.
        this.tzGameGlobalListener = tzGameGlobalListener;
        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
        LogUtils.d("jiuyou init is called");
        ParamInfo gameParamInfo = new ParamInfo();
        // The game id comes from the TZ_JIUYOU_APPID value; a null or non-numeric value makes
        // Integer.parseInt throw NumberFormatException out of init.
        gameParamInfo.setGameId(Integer.parseInt(MetadataUtils.getMetaInfo(activity.getApplicationContext(), "TZ_JIUYOU_APPID")));
        String screenOriStr = MetadataHelper.getScreenOri(activity.getApplicationContext());
        // Only the exact lowercase "landscape" selects landscape; any other value, such as
        // "Landscape", falls through to portrait.
        if (screenOriStr.equals("landscape")) {
            gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
        } else {
            gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
        }

        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        sdkParams.put("game_had_request_permission", false);

        // Only AliLackActivityException is reported here as code 0; success or other failures come
        // later through events 1 and 2.
        try {
            UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
        } catch (AliLackActivityException e) {
            if (null != tzGameGlobalListener) {
                tzGameGlobalListener.onInitResult(0, "init failed");
            }
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        this.activity = activity;
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void logout(Activity activity) {
        // Both SDK exceptions are swallowed, so the result is known only through event 13 or 14.
        try {
            UCGameSdk.defaultSdk().logout(activity, null);
        } catch (AliNotInitException e) {
        } catch (AliLackActivityException e) {
        }
    }
    @Override
    public void onDestroy(Activity activity) {
        // After this, no further SDK events reach the listener.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void showExitGameDialog(Activity activity) {
        // Starts the SDK's own exit flow; event 15 then calls doExitGame and event 16 only logs.
        try {
            UCGameSdk.defaultSdk().exit(activity, null);
        } catch (AliNotInitException e) {
        } catch (AliLackActivityException e) {
        }
    }

    @Override
    public boolean hasExitGameDialog() {
        // Always true: this channel supplies its own exit confirmation through showExitGameDialog.
        return true;
    }

    @Override
    public void login(Activity activity) {
        LogUtils.d("jiuyou doLogin is called");
        // 快速点击检测
        if (QuickClickCheckUtil.isQuickClick()) {
            LogUtils.e("登录点击过快");
            return;
        }

        // Exceptions are only logged; the login outcome arrives through event 4 or 5.
        try {
            //调用sdk的登录方法，开始登录
            UCGameSdk.defaultSdk().login(activity, null);
        } catch (AliLackActivityException e) {
            LogUtils.e(e.getMessage());
        } catch (AliNotInitException e) {
            LogUtils.e(e.getMessage());
        }
    }



    /**
     * Expects JSON with a "pay_param" object and copies seven of its fields by optString, so a
     * missing key becomes an empty string rather than an error. Example:
     * {"pay_param":{"amount":"6.00","cpOrderId":"A1"}} sends amount "6.00", cpOrderId "A1" and
     * empty strings for the other five keys.
     */
    @Override
    public void pay(Activity activity, String payParamJson) {
        // get pay data
        JSONObject jsonObject = null;
        JSONObject payParams = null;
        try {
            jsonObject = new JSONObject(payParamJson);
            payParams = jsonObject.getJSONObject("pay_param");
        } catch (JSONException e) {
            LogUtils.e(e.getMessage());
        }
        // Malformed text leaves jsonObject null. Valid JSON without pay_param throws from
        // getJSONObject and leaves payParams null. Both cases report code 0.
        if (jsonObject == null || payParams == null) {
            LogUtils.e("payDataObj or payParam is null");
            if (null != tzGameGlobalListener) {
                tzGameGlobalListener.onPayResult(0, "pay fail");
            }
            return;
        }
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("callbackInfo",payParams.optString("callbackInfo"));
        sdkParams.put("notifyUrl",payParams.optString("notifyUrl"));
        sdkParams.put("amount",payParams.optString("amount"));
        sdkParams.put("cpOrderId",payParams.optString("cpOrderId"));
        sdkParams.put("accountId",payParams.optString("accountId"));
        sdkParams.put("signType",payParams.optString("signType"));
        sdkParams.put("sign",payParams.optString("sign"));

        // Synchronous rejections report "pay fail"; otherwise the outcome arrives through events 7
        // and 8.
        try {
            UCGameSdk.defaultSdk().pay(activity, sdkParams);
        } catch (IllegalArgumentException | AliNotInitException | AliLackActivityException e) {
            if (null != tzGameGlobalListener) {
                tzGameGlobalListener.onPayResult(0, "pay fail");
            }
        }
    }

    /**
     * Renames the common keys to SDK keys, for example role_id to roleId, server_id to zoneId and
     * create_role_time to roleCTime. server_id and create_role_time go through String.valueOf, so
     * MainActivity's Integer 310 and Long 1616136064L become "310" and "1616136064", and a missing
     * key becomes "null". The other four fields are cast, so a non-String value throws
     * ClassCastException. Submission exceptions are swallowed.
     */
    @Override
    public void createRole(Map<String, Object> map) {
        String roleId = (String) map.get("role_id");// 角色id，必须为String
        String roleName = (String) map.get("role_name");// 角色名，必须为String
        String zoneId = String.valueOf(map.get("server_id"));// 游戏区，服id，必须为String
        String zoneName = (String) map.get("server_name");// 游戏区服名，必须为String
        String roleLevel = (String) map.get("role_level");//必须为String
        String createRoleTime = String.valueOf(map.get("create_role_time"));//角色创建时间戳
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("roleId", roleId);
        sdkParams.put("roleName", roleName);
        sdkParams.put("roleLevel", roleLevel);
        sdkParams.put("roleCTime", createRoleTime);
        sdkParams.put("zoneId", zoneId);
        sdkParams.put("zoneName", zoneName);
        try {
            UCGameSdk.defaultSdk().submitRoleData(activity, sdkParams);
        } catch (IllegalArgumentException e) {
        } catch (AliNotInitException e) {
        } catch (AliLackActivityException e) {
        }
    }

    /**
     * Builds the same six parameters as createRole and calls the same submitRoleData;
     * level_up_role_time is not read, so nothing tells the SDK this is an upgrade rather than a
     * creation.
     */
    @Override
    public void roleUpGrade(Map<String, Object> map) {
        String roleId = (String) map.get("role_id");// 角色id，必须为String
        String roleName = (String) map.get("role_name");// 角色名，必须为String
        String zoneId = String.valueOf(map.get("server_id"));// 游戏区，服id，必须为String
        String zoneName = (String) map.get("server_name");// 游戏区服名，必须为String
        String roleLevel = (String) map.get("role_level");// 必须为String
        String createRoleTime = String.valueOf(map.get("create_role_time"));//角色创建时间戳
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("roleId", roleId);
        sdkParams.put("roleName", roleName);
        sdkParams.put("roleLevel", roleLevel);
        sdkParams.put("roleCTime", createRoleTime);
        sdkParams.put("zoneId", zoneId);
        sdkParams.put("zoneName", zoneName);
        try {
            UCGameSdk.defaultSdk().submitRoleData(activity, sdkParams);
        } catch (IllegalArgumentException e) {
        } catch (AliNotInitException e) {
        } catch (AliLackActivityException e) {
        }
    }

    @Override
    public void openCustomerService(String s) {

    }

    @Override
    public void enterGame(Map<String, Object> map) {

    }




}
