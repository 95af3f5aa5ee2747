/*
 * Stand-in for the jiuyou channel's game SDK, a sign-in and billing service that is not rebuilt
 * here. It delivers its results as events to the registered receivers' @Subscribe(event = N)
 * methods on the main thread: 1 init success, 2 init failed, 4 login success (sid), 13 logout
 * success, 14 logout failed, 15 exit, 8 pay exited. It takes no payment: pay always answers 8.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {

    private static final String TAG = "UCGameSdk";
    private static final UCGameSdk DEFAULT = new UCGameSdk();

    private final CopyOnWriteArrayList<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private boolean initialised;
    private String sid;

    public static UCGameSdk defaultSdk() {
        return DEFAULT;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.addIfAbsent(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        ParamInfo info = (ParamInfo) params.get("gameParams");
        if (info == null || info.getGameId() <= 0) {
            post(2, "invalid game id");
            return;
        }
        initialised = true;
        post(1, null);
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        // The sid is a random 32-character hex token made on the device, with no user signing in,
        // whereas the channel's real SDK gets the sid from its own service after the player logs
        // in.
        sid = UUID.randomUUID().toString().replace("-", "");
        post(4, sid);
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        post(sid == null ? 14 : 13, null);
        sid = null;
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        post(15, "exit");
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        require(params, "callbackInfo", "notifyUrl", "amount", "cpOrderId", "accountId", "signType", "sign");
        Log.i(TAG, "pay " + params);
        post(8, new OrderInfo());
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        require(params, "roleId", "roleName", "roleLevel", "roleCTime", "zoneId", "zoneName");
        // Role data is only checked and written to the log in this stub; nothing is sent on to the
        // channel, as the real SDK does.
        Log.i(TAG, "submitRoleData " + params);
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (!initialised) {
            throw new AliNotInitException();
        }
    }

    private static void require(SDKParams params, String... keys) {
        for (String key : keys) {
            Object value = params.get(key);
            if (value == null || value.toString().isEmpty()) {
                throw new IllegalArgumentException(key + " is empty");
            }
        }
    }

    private void post(int event, Object arg) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SDKEventReceiver receiver : receivers) {
                for (Method method : receiver.getClass().getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe == null || subscribe.event() != event) {
                        continue;
                    }
                    method.setAccessible(true);
                    try {
                        method.invoke(receiver, method.getParameterTypes().length == 0 ? new Object[0] : new Object[]{arg});
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
    }
}
