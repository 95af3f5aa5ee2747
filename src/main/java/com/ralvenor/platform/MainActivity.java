/*
 * Hosts a web game inside a WebView and bridges it to a native platform SDK. Startup initialises
 * the SDK, and its init callback reads the game URL from the SDK config and loads it with device
 * and app parameters appended. Later SDK callbacks send login, pay, logout and exit results back
 * to the page or the UI. The page reaches native code through DataListener, which dispatches on an
 * action name to login, payment, role reporting, cache and clipboard calls. Load results drive the
 * splash and error views, and a network-access-denied error starts a once-a-second ping that
 * reloads the page once the ping succeeds.
 */
package com.ralvenor.platform;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralvenor.common.base.config.SDKDataConfig;
import com.ralvenor.common.base.http.api.TZHttpManager;
import com.ralvenor.common.callback.TZGameGlobalListener;
import com.ralvenor.common.utils.AppUtils;
import com.ralvenor.common.utils.DeviceUtils;
import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.common.utils.MetadataHelper;
import com.ralvenor.common.utils.NetWorkUtils;
import com.ralvenor.platform.utils.ISBangs;
import com.ralvenor.tzlibrary.View.IMyBridgeWebViewListener;
import com.ralvenor.tzlibrary.utils.CacheUtils;
import com.ralvenor.tzlibrary.webview.CacheManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends WebviewExtend implements IMyBridgeWebViewListener {
    private static final String TAG = "MainActivity";
    /**
     * Splash cover shown while the game page loads; loadFinish hides it only when no access-denied
     * error is pending.
     */
    private FrameLayout webSplash;
    /**
     * Retry timer for the network ping. It is non-null only while a retry loop is running, so a
     * second access-denied error does not start another loop.
     */
    private Timer timer;
    /**
     * Error panel for disconnected or aborted loads; tapping its text hides it and reloads the
     * page.
     */
    private RelativeLayout errorShow;
    
    // 游戏URL（从配置中获取）
    private static String GAME_URL = "";

    /**
     * Non-empty only after a network-access-denied error. While it is set, loadFinish leaves the
     * splash up so the failed page stays hidden until the ping reloads it.
     */
    private String loadErrorMsg;
    /**
     * Guards checkWebGLContextAndReload so only one check runs at a time. The check's callback
     * clears it on the ok path, and loadFinish clears it after the reload on the lost path.
     */
    private boolean checkingContext = false;

    // 登录相关变量
    private String loginCallbackFunName;
    /**
     * Raw SDK result of the last successful login. A later gameLogin request from the page replays
     * doLogin with it instead of starting a new SDK login; onLogOut resets it to empty, which
     * forces a fresh login.
     */
    private String loginResultMsg = "";

    @Override
    public int getLayoutId() {
        // Layout and view ids are looked up by resource name at runtime, not through generated R
        // constants.
        return LayoutUtil.getIdByName("activity_web_view","layout", this);
    }

    @Override
    public void initViews() {
        webSplash = findViewById(LayoutUtil.getIdByName("web_splash", "id", this));
        myWebview = findViewById(LayoutUtil.getIdByName("webview", "id", this));
        errorShow = findViewById(LayoutUtil.getIdByName("web_error_ll", "id", this));
        loadIng = findViewById(LayoutUtil.getIdByName("loading", "id", this));
        // INVISIBLE rather than GONE keeps the error panel's layout space while it is hidden.
        errorShow.setVisibility(View.INVISIBLE);
        // 注册回调
        myWebview.setiMyBridgeWebViewListener(this);
        // 设置是否允许JavaScript执行交互
        myWebview.getSettings().setJavaScriptEnabled(true);
        // 重新加载
        View textView = findViewById(LayoutUtil.getIdByName("web_error_text", "id", this));
        // Retry tap shows the splash again and reloads the current page; loadFinish hides the
        // splash when that load ends.
        textView.setOnClickListener(view -> {
            webSplash.setVisibility(View.VISIBLE);
            errorShow.setVisibility(View.INVISIBLE);
            myWebview.reload();
        });
        
        // 初始化登录按钮
        initLoginBtn();
    }

    /**
     * Stays null unless the button is enabled in metadata, so setLoginBtnVisibility does nothing
     * in builds without the button.
     */
    private Button loginBtn;
    
    /**
     * 初始化登录按钮
     */
    private void initLoginBtn() {
        // Only the exact string "1" enables the button; a missing value or any other text leaves
        // it unbound.
        String showLoginBtn = AppUtils.getMetaInfo(this, "SHOW_LOGIN_BTN");
        if ("1".equals(showLoginBtn)) {
            loginBtn = findViewById(LayoutUtil.getIdByName("login_btn", "id", this));
            setLoginBtnVisibility(true);
            // The button hides as soon as it is tapped, so repeated taps cannot start parallel
            // logins. onLoginResult shows it again on failure, and onLogOut shows it after a
            // logout.
            loginBtn.setOnClickListener(v -> {
                Log.d(TAG, "Login button clicked");
                setLoginBtnVisibility(false);
                TZGamePlatform.getInstance().login(this);
            });
        }
    }
    
    /**
     * 设置登录按钮显示/隐藏
     * @param visible true显示，false隐藏
     */
    private void setLoginBtnVisibility(boolean visible) {
        // The null check lets SDK callbacks call this unconditionally, even when initLoginBtn
        // never bound the button.
        if (loginBtn == null) {
            return;
        }
        loginBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        Log.d(TAG, "Login button " + (visible ? "shown" : "hidden"));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TZHttpManager.getInstance().sdkLog(this, 3001, "");


        // 获取本地静态资源文件列表
        CacheUtils.getAssetsFileList(this);
        // The notch height reported by the callback is stored for loadWebUrl and doLogin, which
        // send it to the page as notch_height.
        ISBangs.nochHeight(this, isBangs -> {
            this.notch_height = isBangs;
        });
        // The platform singleton gets the lifecycle call before init. After that, init's listener
        // drives everything: page load, login, pay, logout and exit.
        TZGamePlatform.getInstance().onCreate(this, savedInstanceState);

        //初始化 SDK
        TZGamePlatform.getInstance().init(this, null, new TZGameGlobalListener(){

            @Override
            public void onInitResult(int state, String msg) {
                Log.d(TAG, "onInitResult state=" + state + ", msg=" + msg);
                try {
                    //获取游戏端传递的配置信息
                    String cfg = TZGamePlatform.getInstance().getYxCfg();
                    Log.d(TAG, "onInitResult cfg: " + new JSONObject(cfg));
                    JSONObject cfgObj = new JSONObject(cfg);
                    //解析游戏链接
                    GAME_URL = cfgObj.optJSONObject("app_info").optString("login_url");
                    Log.d(TAG, "onInitResult GAME_URL: " + GAME_URL);
                    //初始化成功后，打开游戏页面
                    loadWebUrl(true);
                }
                catch (Exception e) {
                    Log.e(TAG, "onInitResult error = " + e.getMessage());
                }
            }

            @Override
            public void onLoginResult(int state, String msg) {
                Log.d(TAG, "onLoginResult state=" + state + ", msg=" + msg);
                // State 1 means success. Any other value is treated as failure and only shows the
                // login button again.
                if(state == 1){
                    //登录成功回调
                    doLogin(msg);
                    // Cached after the result is pushed, so a later gameLogin from the page can be
                    // answered by replaying doLogin.
                    loginResultMsg = msg;
                }
                else{
                    //登录失败，重新显示登录处按钮
                    Log.d(TAG, "Login failed, showing login button again");
                    setLoginBtnVisibility(true);
                }

            }

            @Override
            public void onPayResult(int code, String msg) {
                Log.d(TAG, "onPayResult code=" + code + ", msg=" + msg);
                try {
                    // The pay result is JSON whose msg field is shown as a toast; a result that
                    // cannot be parsed is dropped by the empty catch.
                    JSONObject payResult = new JSONObject(msg);
                    Toast.makeText(MainActivity.this, payResult.optString("msg"), Toast.LENGTH_SHORT).show();
                }
                catch (Exception e) {

                }
            }

            @Override
            public void onLogOut() {
                Log.d(TAG, "onLogOut");
                // Clearing the cached login makes the next gameLogin start a real SDK login; the
                // page reloads without the splash.
                loginResultMsg = "";
                loadWebUrl(false);
                // 显示登录按钮，方便用户重新登录
                setLoginBtnVisibility(true);
            }

            @Override
            public void doExitGame() {
                Log.d(TAG, "doExitGame");
                // finish() followed by System.exit(0) ends the whole process, not just this
                // activity.
                finish();
                System.exit(0);
            }
        });
    }

    /**
     * Builds the page's login payload from the app and channel ids, the device uuid, the user
     * fields of the SDK result, device info, and the app_info and channel_info blocks of the SDK
     * config. It then calls the page function named in loginCallbackFunName. Missing user fields
     * become empty strings, or 0 for is_new.
     */
    private void doLogin(String msg) {
        try {
            //登录成功回调
            JSONObject loginResult = new JSONObject(msg);
            JSONObject callBackJB = new JSONObject();
            callBackJB.put("app_id", SDKDataConfig.getTzAppid(MainActivity.this));
            callBackJB.put("channel_id", SDKDataConfig.getTzChannelid(MainActivity.this));
            callBackJB.put("uuid", DeviceUtils.getUUID(MainActivity.this));
            JSONObject loginData = new JSONObject();
            loginData.put("user_id", loginResult.optString("user_id"));
            loginData.put("token", loginResult.optString("token"));
            loginData.put("is_new", loginResult.optInt("is_new"));
            callBackJB.put("login_data", loginData);
            JSONObject system_info = new JSONObject();
            system_info.put("phone_model", DeviceUtils.getModel());
            system_info.put("system_version", DeviceUtils.getOSversion());
            system_info.put("phone_brand", DeviceUtils.getBrand());
            String cpuModel = DeviceUtils.getCpuName();
            // An empty or null CPU name is sent as an empty string; otherwise spaces are removed,
            // so "Foo Core 8" becomes "FooCore8".
            if (TextUtils.isEmpty(cpuModel)) {
                system_info.put("phone_cpu", "");
            } else {
                system_info.put("phone_cpu", cpuModel.replaceAll(" ", ""));
            }
            system_info.put("notch_height", MainActivity.this.notch_height);
            // bottom_height is always 0, matching the URL parameter sent by loadWebUrl.
            system_info.put("bottom_height", 0);
            callBackJB.put("system_info", system_info);
            //获取游戏端传递的配置信息
            String cfg = TZGamePlatform.getInstance().getYxCfg();
            JSONObject cfgObj = new JSONObject(cfg);
            // When the config lacks a block, optJSONObject returns null, and put with a null value
            // leaves that key out of the payload.
            callBackJB.put("app_info", cfgObj.optJSONObject("app_info"));
            Log.d(TAG, "onLoginResult app_info: " + cfgObj.optJSONObject("app_info"));
            callBackJB.put("channel_info", cfgObj.optJSONObject("channel_info"));
            Log.d(TAG, "onLoginResult channel_info: " + cfgObj.optJSONObject("channel_info"));

            String callBackJB1 = callBackJB.toString();

            // quote() turns the JSON text into a JavaScript string literal. The page callback
            // therefore receives a string such as "{\"a\":1}" rather than an object, and must
            // parse it itself.
            callBackJB1 = JSONObject.quote(callBackJB1);

            // 通过JavaScript调用页面登录回调，并传递登录信息
            myWebview.loadUrl("javascript:" + loginCallbackFunName + "(" + callBackJB1 + ")");

            Log.d(TAG, "onLoginResult callBackJB = " + callBackJB1);

            TZHttpManager.getInstance().sdkLog(this, 3003, callBackJB1);
        }
        catch (JSONException e) {
            // A JSON failure skips the page callback entirely, but execution still reaches
            // hideBottomUIMenu below.
            Log.e(TAG, "onLoginResult error = " + e.getMessage());
        }
        hideBottomUIMenu();
    }

    //使用子线程循环监听（ping 在子线程执行，what 为 1 表示网络已恢复）
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // obtainMessage binds the message to the handler, so sendToTarget delivers it to the
            // main-thread handler below.
            Message message = handler.obtainMessage();
            // The ping runs on the Timer thread, and only its result crosses to the main thread as
            // what 1 (reachable) or 0, because the WebView is touched only in the handler.
            message.what = NetWorkUtils.ping() ? 1 : 0;
            message.obj = "";
            message.sendToTarget();
        }
    };

    /**
     * Runs on the main looper. For what 0 it does nothing, so the timer keeps pinging each second.
     * For what 1 it stops the timer and clears the pending error so loadFinish can hide the
     * splash, then reloads.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message message)
        {
            if(message.what == 1)
            {
                loadErrorMsg = "";
                // The null check tolerates a message that arrives after the timer has already been
                // cancelled and cleared.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                // 网络恢复后重新加载当前页面
                BaseActivity.myWebview.reload();
            }
        }
    };

    // 权限请求结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void loadErrorListener(String msg) {
        // Every error first clears loadErrorMsg, so only an access-denied error keeps the splash
        // up at the next loadFinish.
        loadErrorMsg = "";
        // Disconnected and aborted loads show the error panel. If it is already showing, the
        // method returns at once; this cannot bypass the access-denied branch, since msg differs
        // there.
        if (!TextUtils.isEmpty(msg) && (msg.equals("net::ERR_INTERNET_DISCONNECTED") || msg.equals("net::ERR_CONNECTION_ABORTED"))) {
            if (errorShow.getVisibility() == View.VISIBLE) {
                return;
            }
            errorShow.setVisibility(View.VISIBLE);
        }
        // Access denied records the error and starts the ping loop only if none is running. The
        // first ping comes after 1 s, then one every 1 s until a ping succeeds.
        if ("net::ERR_NETWORK_ACCESS_DENIED".equals(msg)) {
            loadErrorMsg = msg;
            if (timer == null) {
                timer = new Timer();
                // 每次新建任务：已调度过的 TimerTask 不能再次调度
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Delegates to the shared task field, so every timer runs the same
                        // ping-and-post body.
                        task.run();
                    }
                }, 1000, 1000);
            }
        }
    }

    @Override
    public void loadFinish(String msg) {
        Log.d(TAG, "loadFinish url = " + msg);
        // The splash stays up while an access-denied error is pending. The handler clears the
        // error and reloads, and the finish of that load hides the splash.
        if (TextUtils.isEmpty(loadErrorMsg)) {
            webSplash.setVisibility(View.GONE);
        }
        // The end of any load releases the WebGL check guard, including the reload started on the
        // lost path.
        checkingContext = false;
    }

    @Override
    public void onBackPressed() {
        // 拦截返回键，覆盖父类方法（不调用 super 就不会执行父类方法）
        // 什么都不做，直接返回（不关闭 Activity）
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 仅九游渠道处理
        String channelName = MetadataHelper.getChannelName(this);
        // Focus handling applies only when the channel name from metadata equals one hard-coded
        // value; every other channel leaves the WebView running when focus is lost.
        if (!"jiuyou".equals(channelName)) return;
        // WebView 可能尚未初始化或已被销毁
        if (myWebview == null) return;
        if (hasFocus) {
            // 检测 WebGL 上下文是否丢失，若丢失则重新加载当前页面
            checkWebGLContextAndReload();
        } else {
            // 失去焦点时暂停 WebView
            myWebview.onPause();
        }
    }

    /**
     * 检测 WebGL 上下文是否丢失，丢失则重新加载当前页面，否则恢复 WebView
     */
    private void checkWebGLContextAndReload() {
        // A second focus gain is ignored while a check, or the reload it started, is still
        // pending.
        if (checkingContext) return;
        checkingContext = true;
        // The script probes every canvas for a WebGL2, WebGL or experimental WebGL context and
        // returns 'lost' as soon as one reports isContextLost(). Canvases with no such context, or
        // any script error, give 'ok'.
        String js = "(function(){"
            + "try{var cs=document.getElementsByTagName('canvas');"
            + "for(var i=0;i<cs.length;i++){var c=cs[i];"
            + "var gl=null;"
            + "try{gl=c.getContext('webgl2')||c.getContext('webgl')||c.getContext('experimental-webgl');}catch(e){}"
            + "if(gl&&gl.isContextLost&&gl.isContextLost()){return 'lost';}}"
            + "return 'ok';"
            + "}catch(e){return 'ok';}"
            + "})();";
        // evaluateJavascript delivers the result JSON-encoded, with its quotes, so the check uses
        // contains rather than equals; a null value counts as ok.
        myWebview.evaluateJavascript(js, value -> {
            // WebView 可能被异步销毁
            if (myWebview == null) {
                checkingContext = false;
                return;
            }
            if (value != null && value.contains("lost")) {
                // 检测到 WebGL 上下文已丢失，重新加载当前页面
                Log.w(TAG, "检测到 WebGL 上下文已丢失，重新加载当前页面");
                // On this path checkingContext stays set until loadFinish for this reload. The
                // WebView, paused on focus loss, is resumed 1 s later.
                myWebview.reload();
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    myWebview.onResume();
                }, 1000);
            } else {
                // The ok path resumes the WebView paused on focus loss and releases the guard at
                // once.
                myWebview.onResume();
                checkingContext = false;
            }
        });
    }

    @Override
    public void DataListener(String data) {
        // Messages from the page are JSON objects with an action, an optional data value and, for
        // login actions, callbackFunName. strData is data as text, so an object arrives as its
        // JSON text, while objData is non-null only when data is an object. Unknown actions do
        // nothing, and malformed JSON only prints a stack trace.
        Log.d(TAG, "DataListener data = " + data);
        try {
            // 解析 action 和 data
            JSONObject jsObj = new JSONObject(data);
            String action = jsObj.optString("action", "");
            String strData = jsObj.optString("data", "");
            JSONObject objData = jsObj.optJSONObject("data");

            switch (action) {
                // 游戏登录
                case "gameLogin":
                    TZHttpManager.getInstance().sdkLog(this, 3004, "");
                    // The name is stored before logging in, because doLogin runs later from the
                    // SDK callback and reads it; an absent name is stored as empty.
                    loginCallbackFunName = jsObj.optString("callbackFunName", ""); // 保存登录回调函数名

                    // 隐藏登录按钮
                    setLoginBtnVisibility(false);

                    // With a cached successful login, the payload is re-sent at once and no SDK
                    // login starts. Otherwise the SDK login runs, and onLoginResult calls doLogin.
                    if (!TextUtils.isEmpty(loginResultMsg)) {
                        doLogin(loginResultMsg);
                    }
                    else {
                        TZGamePlatform.getInstance().login(this);
                    }
                    break;
                // 切换到选服页面
                case "switch2ServerChosePage":
                    TZHttpManager.getInstance().sdkLog(this, 3005, "");
                    // Reloads the game URL without the splash, as after a logout, but keeps the
                    // cached login.
                    loadWebUrl(false);
                    break;
                case "pay":
                    // 检测快速重复点击，防止重复下单/进入支付页
                    if (isFastMultiClick(myWebview)) {
                        Log.d(TAG, "拦截重复点击支付");
                        break;
                    }
                    TZHttpManager.getInstance().sdkLog(this, 3006, "");
                    // strData is passed through unchanged, so an object data value reaches the SDK
                    // as its JSON text.
                    if (!TextUtils.isEmpty(strData)) {
                        TZGamePlatform.getInstance().pay(this, strData);
                    }
                    else {
                        Log.e(TAG, "DataListener " + action + " params is empty");
                    }
                    break;
                case "reportData":
                    Log.d(TAG, "DataListener reportData = " + strData);
                    break;
                case "reportRoleInfo"://上报玩家信息
                    TZHttpManager.getInstance().sdkLog(this, 3007, "");
                    if (objData != null) {
                        // is_reg 1 reports a new role and 0 reports entering the game. A missing
                        // is_reg also reads as 0 through optInt, and any other value reports
                        // nothing.
                        if (objData.optInt("is_reg") == 1) {
                            TZGamePlatform.getInstance().createRole(getRoleInfo(objData));
                        }
                        else if (objData.optInt("is_reg") == 0) {
                            TZGamePlatform.getInstance().enterGame(getRoleInfo(objData));
                        }
                    }
                    break;
                case "roleUpgrade"://上报角色升级信息
                    TZHttpManager.getInstance().sdkLog(this, 3008, "");
                    if (objData != null) {
                        TZGamePlatform.getInstance().roleUpGrade(getRoleInfo(objData));
                    }
                    break;
                case "openCustomer"://联系客服
                    TZHttpManager.getInstance().sdkLog(this, 3009, "");
                    if (!TextUtils.isEmpty(strData)) {
                        // openCustomer, openWJX and tzEvent all forward strData to the same
                        // tzEvent call and differ only in the logged code.
                        TZGamePlatform.getInstance().tzEvent(strData);
                    }
                    else {
                        Log.e(TAG, "DataListener " + action + " params is empty");
                    }
                    break;
                case "openWJX"://联系问卷调查
                    TZHttpManager.getInstance().sdkLog(this, 3010, "");
                    if (!TextUtils.isEmpty(strData)) {
                        TZGamePlatform.getInstance().tzEvent(strData);
                    }
                    else {
                        Log.e(TAG, "DataListener " + action + " params is empty");
                    }
                    break;
                case "tzEvent"://通用事件
                    TZHttpManager.getInstance().sdkLog(this, 3011, "");
                    if (!TextUtils.isEmpty(strData)) {
                        TZGamePlatform.getInstance().tzEvent(strData);
                    }
                    else {
                        Log.e(TAG, "DataListener " + action + " params is empty");
                    }
                    break;
                case "switchAccount"://切换账号
                    TZHttpManager.getInstance().sdkLog(this, 3012, "");
                    TZGamePlatform.getInstance().logout(this);
                    break;
                case "exitLogin"://退出登录
                    TZHttpManager.getInstance().sdkLog(this, 3013, "");
                    // Only finishes the activity; onDestroy then tears down the WebView and ends
                    // the process.
                    finish();
                    break;
                case "actionCopy"://复制到剪切版
                    TZHttpManager.getInstance().sdkLog(this, 3014, "");
                    if (!TextUtils.isEmpty(strData)) {
                        saveDataToClip(strData);
                    }
                    else {
                        Log.e(TAG, "DataListener " + action + " params is empty");
                    }
                    break;
                case "deleteFileCache": // 删除文件缓存
                    TZHttpManager.getInstance().sdkLog(this, 3015, "");
                    // Deletes the cache and also disables caching, whereas deleteAllCache below
                    // deletes without disabling.
                    CacheManager.getInstance().deleteAllCache();
                    CacheManager.getInstance().setCacheEnabled(false);
                    break;
                case "deleteAllCache":
                    TZHttpManager.getInstance().sdkLog(this, 3017, "");
                    CacheManager.getInstance().deleteAllCache();
                    break;
                case "deleteCacheByUrl":
                    // 删除指定URL的缓存
                    TZHttpManager.getInstance().sdkLog(this, 3018, "");
                    // Requires data to be an object with a non-empty url; a plain string data
                    // value is rejected here.
                    if (objData != null && !TextUtils.isEmpty(objData.optString("url"))) {
                        boolean result = CacheManager.getInstance().deleteCacheByUrl(objData.optString("url"));
                        Log.d(TAG, "删除指定URL缓存: " + strData + ", 结果: " + result);
                    }
                    else {
                        Log.e(TAG, "DataListener " + action + " params is empty");
                    }
                    break;
                case "disableCache":
                    // 禁用缓存功能
                    TZHttpManager.getInstance().sdkLog(this, 3019, "");
                    CacheManager.getInstance().setCacheEnabled(false);
                    Log.d(TAG, "缓存已禁用");
                    break;
                case "gameLoginNoCache": // 游戏登录（无缓存版）
                    TZHttpManager.getInstance().sdkLog(this, 3016, "");
                    // Unlike gameLogin, this always starts a fresh SDK login, ignores any cached
                    // result and leaves the login button as it is.
                    loginCallbackFunName = jsObj.optString("callbackFunName", ""); // 保存登录回调函数名
                    TZGamePlatform.getInstance().login(this);
                    break;

                case "showRefundPage"://跳转退款界面
                    TZHttpManager.getInstance().sdkLog(this, 3020, "");
                    TZGamePlatform.getInstance().showRefundPage(this);
                    break;
                case "requestMerchantTransfer"://请求商家转账
                    TZHttpManager.getInstance().sdkLog(this, 3021, "");
                    if (objData != null) {
                        // Missing fields are passed as empty strings and handed to the SDK
                        // together with the WebView and a page function path.
                        String apply_order_id = objData.optString("apply_order_id");
                        String path = objData.optString("path");
                        String env_version = objData.optString("env_version");
                        TZGamePlatform.getInstance().getTransferInfo(this, apply_order_id, path, env_version, myWebview, "nativeToJsFunObj.requestMerchantTransferCall");
                    }
                    else {
                        Log.e(TAG, "DataListener " + action + " paramsJB is empty");
                    }
                    break;

                case "openURL"://打开URL
                    TZHttpManager.getInstance().sdkLog(this, 3022, "");
                    if (objData != null) {
                        String url = objData.optString("url", "");
                        int openType = objData.optInt("openType", 0);
                        try {
                            // Lets any app able to view the URL handle it. When no app accepts it,
                            // startActivity throws, and the catch only logs the error.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.e(TAG, "DataListener " + action + " no app to handle url=" + url, e);
                        }
                    }
                    else {
                        Log.e(TAG, "DataListener " + action + " paramsJB is empty");
                    }
                    break;
                //其他情况不做处理
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Map<String, Object> getRoleInfo(JSONObject objData) {
        // Renames the page's role fields to the SDK's keys: user_id becomes uid, role_nick becomes
        // role_name and level becomes role_level, while the rest keep their names. Every value is
        // stored as a string, and missing ones as empty.
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("uid", objData.optString("user_id"));
        infoMap.put("server_id", objData.optString("server_id"));
        infoMap.put("server_name", objData.optString("server_name"));
        infoMap.put("role_id", objData.optString("role_id"));
        infoMap.put("role_name", objData.optString("role_nick"));
        infoMap.put("role_level", objData.optString("level"));
        infoMap.put("vip_level", objData.optString("vip_level"));
        infoMap.put("create_role_time", objData.optString("create_role_time"));
        infoMap.put("has_gold", objData.optString("has_gold"));
        return infoMap;
    }

    /**
     * 保存 需要的数据到剪切板
     *
     * @param str
     */
    protected void saveDataToClip(String str) {
        ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        // Creates a plain-text clip labelled "Label" and sets it as the primary clip, replacing
        // the current clipboard content.
        ClipData mClipData = ClipData.newPlainText("Label", str);
        cmb.setPrimaryClip(mClipData);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        
        // 使用异步版本避免阻塞主线程
        CacheManager.getInstance().flushAllHitCountsAsync();
    }
    
    /**
     * 页面销毁时释放资源
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        
        // Stopping the ping loop and clearing queued messages keeps a late "network recovered"
        // message from reloading a WebView that destroyWebView is about to drop.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        
        // 移除Handler中的所有回调和消息
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        
        // WebView的正确销毁顺序
        destroyWebView();
        // Ending the process here means no in-memory state, including the static GAME_URL, carries
        // over to a later launch.
        System.exit(0);
    }
    
    /**
     * 加载游戏Web页面
     *
     * @param needSplash 是否需要显示启动画面
     */
    private void loadWebUrl(boolean needSplash) {
        // Clearing the pending error first lets loadFinish hide the splash when this load ends.
        loadErrorMsg = "";
        Uri.Builder gameUrl = Uri.parse(GAME_URL).buildUpon();
        // A millisecond timestamp in v gives every load a distinct URL. Uri.Builder encodes each
        // value, so spaces or symbols in the model name are escaped.
        gameUrl.appendQueryParameter("v", String.valueOf(System.currentTimeMillis()));
        gameUrl.appendQueryParameter("platform", "android");
        gameUrl.appendQueryParameter("app_id", SDKDataConfig.getTzAppid(this));
        gameUrl.appendQueryParameter("channel_id", SDKDataConfig.getTzChannelid(this));
        gameUrl.appendQueryParameter("notch_height", String.valueOf(notch_height));
        gameUrl.appendQueryParameter("bottom_height", "0");
        gameUrl.appendQueryParameter("uuid", DeviceUtils.getUUID(this));
        gameUrl.appendQueryParameter("phone_model", DeviceUtils.getModel());
        gameUrl.appendQueryParameter("sys_ver", DeviceUtils.getOSversion());
        gameUrl.appendQueryParameter("tz_kefu_qq", "onLine");//在线客服应该传递字符串
        String cpuModel = DeviceUtils.getCpuName();
        // CPU name handling matches doLogin, so the page URL and the login payload carry the same
        // value.
        if (TextUtils.isEmpty(cpuModel)) {
            gameUrl.appendQueryParameter("cpu_name", "");
        } else {
            gameUrl.appendQueryParameter("cpu_name", cpuModel.replaceAll(" ", ""));
        }
        String url = gameUrl.toString();
        Log.d(TAG, "loadWebUrl webUrl = " + url);
        
        // Only the first load after SDK init shows the splash; logout and server-select reloads
        // pass false.
        if (needSplash) {
            webSplash.setVisibility(View.VISIBLE);
        }
        myWebview.loadUrl(url);
        TZHttpManager.getInstance().sdkLog(this, 3002, "");
    }

    /**
     * WebView的正确销毁顺序
     */
    public void destroyWebView() {
        Log.d(TAG, "destroyWebView");
        if (myWebview != null) {
            Log.d(TAG, "clear webview");
            
            // 1. 清理WebView内容和缓存
            myWebview.clearHistory();
            myWebview.clearCache(true);          /* 先清理Webview缓存，同时也清理缓存文件 */
            myWebview.loadUrl("about:blank"); /* 再载入空页面 */
            myWebview.freeMemory();
            myWebview.pauseTimers();
            
            // The null checks in onWindowFocusChanged and in the WebGL check callback test this
            // null after teardown.
            myWebview = null;
        }
    }

}
