package com.ralvenor.common.base.http.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralvenor.common.base.config.SDKDataConfig;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.utils.LayoutUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the platform server, whose address is the app's tz_server_url setting.
 */
public class TZHttpManager {

    private static final TZHttpManager INSTANCE = new TZHttpManager();

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private String serverUrl = "";

    public static TZHttpManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called when the app starts, since the models that make requests get no Context.
     */
    public void init(Context context) {
        serverUrl = context.getString(LayoutUtil.getIdByName("tz_server_url", "string", context));
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * POSTs the params as JSON to the server's path off the main thread. The callback, if any, runs
     * on the main thread: onSuccess for code 0, else onFail with the server's code, or -1 when the
     * request failed.
     */
    public void post(String path, JSONObject params, TzCallback<ResponseData> callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Runnable result;
            try {
                ResponseData response = new ResponseData(request(path, params));
                result = response.getCode() == 0 ? () -> callback.onSuccess(response)
                        : () -> callback.onFail(response.getCode(), response.getMsg());
            } catch (IOException | JSONException e) {
                result = () -> callback.onFail(-1, String.valueOf(e.getMessage()));
            }
            if (callback != null) {
                mainHandler.post(result);
            }
        });
    }

    private String request(String path, JSONObject params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Sends one log line to the server; a failure is ignored.
     */
    public void sdkLog(Context context, int code, String msg) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_id", SDKDataConfig.getTzAppid(context));
        params.put("code", code);
        params.put("msg", msg);
        post("log", new JSONObject(params), null);
    }
}
