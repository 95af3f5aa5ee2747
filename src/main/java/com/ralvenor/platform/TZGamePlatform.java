/*
 * Singleton core between the game and one channel implementation. applicationOnCreate runs first:
 * it stores the app context, reads the server address and creates the channel by reflection, and
 * every later call dereferences that channel. init fetches the entry config from the server and
 * only then inits the channel with channelListener, which relays the channel's results to the
 * game's listener. Logins are checked and orders created through request, which adds app_id and
 * channel_id to each POST.
 */
package com.ralvenor.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ralvenor.common.api.ChannelApi;
import com.ralvenor.common.base.config.SDKDataConfig;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.base.http.api.TZHttpManager;
import com.ralvenor.common.callback.TZGameGlobalListener;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.common.utils.MetadataHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform core: loads the channel named in the manifest and hands the game's calls to it.
 * The platform server gives the entry config, checks each channel login and creates each order.
 */
public class TZGamePlatform {

    /**
     * Eager singleton; the fields below are shared by every caller of getInstance.
     */
    private static final TZGamePlatform INSTANCE = new TZGamePlatform();

    private ChannelApi channel;
    private Context appContext;
    /**
     * Set by init before the channel is handed channelListener, which forwards to it.
     */
    private TZGameGlobalListener gameListener;
    /**
     * The server's entry config from the init response; "" until init succeeds.
     */
    private String yxCfg = "";

    /**
     * Hands the channel's results on to the game's listener; a channel login is checked with the
     * server first, and a pay result goes on as {"code", "msg"}.
     */
    private final TZGameGlobalListener channelListener = new TZGameGlobalListener() {
        @Override
        public void onInitResult(int code, String msg) {
            gameListener.onInitResult(code, msg);
        }

        @Override
        public void onLoginResult(int code, String msg) {
            // Any code other than 1 reaches the game unchanged; only success is checked with the
            // server.
            if (code != 1) {
                gameListener.onLoginResult(code, msg);
                return;
            }
            // The channel's login msg must be JSON text: it becomes the login body with app_id and
            // channel_id added, or request fails with -1 when it doesn't parse.
            request("login", msg, new TzCallback<ResponseData>() {
                @Override
                public void onSuccess(ResponseData response) {
                    // The server's data goes back to the channel before the game hears of it, and
                    // the game gets that data, not the channel's msg.
                    channel.reportLoginResult(response.getData());
                    gameListener.onLoginResult(1, response.getData());
                }

                @Override
                public void onFail(int code, String msg) {
                    // Any server or network failure becomes login result 0 with its message.
                    gameListener.onLoginResult(0, msg);
                }
            });
        }

        @Override
        public void onPayResult(int code, String msg) {
            // JSONObject.quote escapes the message, so code 1 with msg ok gives
            // {"code":1,"msg":"ok"}.
            gameListener.onPayResult(code, "{\"code\":" + code + ",\"msg\":" + JSONObject.quote(msg) + "}");
        }

        @Override
        public void onLogOut() {
            gameListener.onLogOut();
        }

        @Override
        public void doExitGame() {
            gameListener.doExitGame();
        }
    };

    public static TZGamePlatform getInstance() {
        return INSTANCE;
    }

    /**
     * Runs before any screen opens: creates the channel "com.ralvenor.channel.<TZ_CHANNEL_NAME>.GameSdk".
     */
    public void applicationOnCreate(Application application) {
        appContext = application;
        // Comes before any request, since TZHttpManager builds each URL from the address read
        // here.
        TZHttpManager.getInstance().init(application);
        // A channel name "abc" gives com.ralvenor.channel.abc.GameSdk; with no name the class is
        // com.ralvenor.channel..GameSdk, which fails to load.
        String className = "com.ralvenor.channel." + MetadataHelper.getChannelName(application) + ".GameSdk";
        try {
            channel = (ChannelApi) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A missing or unconstructable class stops startup with an unchecked exception, as
            // every later call uses channel.
            throw new IllegalStateException("no channel " + className, e);
        }
        channel.applicationOnCreate(application);
    }

    /**
     * Asks the server for the entry config, then inits the channel. A failed request gives
     * onInitResult(0, msg) and leaves the channel as it is.
     */
    public void init(Activity activity, HashMap<String, Object> configure, TZGameGlobalListener listener) {
        gameListener = listener;
        // The init body holds only the app_id and channel_id that request adds.
        request("init", "{}", new TzCallback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData response) {
                yxCfg = response.getData();
                // The config is stored before the channel starts, so getYxCfg already has the
                // server value while the channel inits.
                channel.init(activity, configure, channelListener);
            }

            @Override
            public void onFail(int code, String msg) {
                // Goes to the listener passed in, which is the same object just stored as
                // gameListener.
                listener.onInitResult(0, msg);
            }
        });
    }

    /**
     * The game's order is created on the server, whose data (with its pay_param) goes to the channel.
     */
    public void pay(Activity activity, String order) {
        // order must be JSON text; the channel pays with the server's response data, not with the
        // game's order.
        request("order", order, new TzCallback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData response) {
                channel.pay(activity, response.getData());
            }

            @Override
            public void onFail(int code, String msg) {
                // Going through channelListener gives the game the same {"code","msg"} JSON as a
                // channel pay result, here with code 0.
                channelListener.onPayResult(0, msg);
            }
        });
    }

    /**
     * POSTs the JSON with the app's app_id and channel_id added.
     */
    private void request(String path, String json, TzCallback<ResponseData> callback) {
        try {
            // Parsing first keeps a bad body off the network; put replaces any app_id or
            // channel_id already in the JSON.
            JSONObject params = new JSONObject(json);
            params.put("app_id", SDKDataConfig.getTzAppid(appContext));
            params.put("channel_id", SDKDataConfig.getTzChannelid(appContext));
            TZHttpManager.getInstance().post(path, params, callback);
        } catch (JSONException e) {
            // This failure is reported at once on the caller's thread, unlike post's results,
            // which arrive on the main thread.
            callback.onFail(-1, e.getMessage());
        }
    }

    /**
     * The channel's entry config when it gives one, else the server's: app_info and channel_info.
     */
    public String getYxCfg() {
        String cfg = channel.getYxCfg();
        // A null or empty channel config falls back to the server's, which is "" before init
        // succeeds.
        return TextUtils.isEmpty(cfg) ? yxCfg : cfg;
    }

    public void login(Activity activity) {
        channel.login(activity);
    }

    public void logout(Activity activity) {
        channel.logout(activity);
    }

    public void createRole(Map<String, Object> data) {
        channel.createRole(data);
    }

    public void roleUpGrade(Map<String, Object> data) {
        channel.roleUpGrade(data);
    }

    public void enterGame(Map<String, Object> data) {
        channel.enterGame(data);
    }

    public void tzEvent(String event) {
        LogUtils.d("tzEvent: " + event);
        channel.tzEvent(event);
    }

    public boolean hasExitGameDialog() {
        return channel.hasExitGameDialog();
    }

    public void showExitGameDialog(Activity activity) {
        channel.showExitGameDialog(activity);
    }

    public void showRefundPage(Activity activity) {
        channel.showRefundPage(activity);
    }

    public void getTransferInfo(Context context, String channelLoginInfo, String roleName, String privateParam, WebView webView, String mainGameUrl) {
        channel.getTransferInfo(context, channelLoginInfo, roleName, privateParam, webView, mainGameUrl);
    }

    /**
     * Each lifecycle callback from here down is passed straight to the channel with no work of its
     * own.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        channel.onCreate(activity, savedInstanceState);
    }

    public void onStart(Activity activity) {
        channel.onStart(activity);
    }

    public void onRestart(Activity activity) {
        channel.onRestart(activity);
    }

    public void onResume(Activity activity) {
        channel.onResume(activity);
    }

    public void onPause(Activity activity) {
        channel.onPause(activity);
    }

    public void onStop(Activity activity) {
        channel.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        channel.onDestroy(activity);
    }

    public void onNewIntent(Intent intent) {
        channel.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        channel.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
