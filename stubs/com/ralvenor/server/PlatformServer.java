/*
 * Stand-in for the publisher's platform server, whose backend can't be had here. A small HTTP
 * server on the JDK's com.sun.net.httpserver that the README's start and the tests run at the
 * app's tz_server_url. POST /<name> takes a JSON body and answers {"code", "msg", "data"}
 * (code 0 is success); GET /game/<file> serves the game page in game/. Its data file is
 * platform.properties beside it.
 */
package com.ralvenor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {

    private static final File DIR = new File("stubs/com/ralvenor/server");
    private static PlatformServer running;

    private final String baseUrl;
    private final HttpServer server;
    private final Properties data = new Properties();
    private final Map<String, String> userIds = new HashMap<>();
    private final Map<String, String> channelUids = new HashMap<>();
    private final List<String> logs = new CopyOnWriteArrayList<>();
    private int orders;

    /**
     * Starts the server at baseUrl ("http://127.0.0.1:port/"), once per process.
     */
    public static synchronized PlatformServer start(String baseUrl) throws IOException {
        if (running == null) {
            running = new PlatformServer(baseUrl);
        }
        return running;
    }

    private PlatformServer(String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(DIR, "platform.properties")), StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        URI uri = URI.create(baseUrl);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("[platform server] listening at " + baseUrl);
    }

    /**
     * Stops the running server, so that the app finds it unreachable.
     */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /**
     * Each sdkLog that arrived, as "code msg".
     */
    public List<String> logs() {
        return logs;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] reply;
        if (path.startsWith("/game/")) {
            File file = new File(DIR, path);
            status = file.isFile() ? 200 : 404;
            reply = status == 200 ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        } else {
            JSONObject envelope;
            try {
                envelope = answer(path, new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                envelope = reply(1000, "bad request: " + e.getMessage(), null);
            }
            reply = envelope.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject request) throws JSONException {
        String appId = request.optString("app_id");
        if (appId.isEmpty()) {
            return reply(1001, "app_id missing", null);
        }
        if (path.equals("/log")) {
            String line = request.optInt("code") + " " + request.optString("msg");
            logs.add(line);
            System.out.println("[platform server] sdkLog " + line);
            return reply(0, "ok", new JSONObject());
        }
        String channelId = request.optString("channel_id");
        String channelName = data.getProperty("channel." + channelId);
        if (channelName == null) {
            return reply(1002, "unknown channel_id " + channelId, null);
        }
        switch (path) {
            case "/user_guide":
                return reply(0, "ok", new JSONObject().put("config", new JSONObject()
                        .put("title", data.getProperty("guide.title"))
                        .put("content", data.getProperty("guide.content"))));
            case "/init":
                return reply(0, "ok", new JSONObject()
                        .put("app_info", new JSONObject().put("app_id", appId).put("login_url", baseUrl + "game/index.html"))
                        .put("channel_info", new JSONObject().put("channel_id", channelId).put("channel_name", channelName)));
            case "/login":
                return login(request.optString("uid"));
            case "/order":
                return order(request);
            default:
                return reply(404, "no api " + path, null);
        }
    }

    /**
     * The channel's uid gets a user_id, the same one each time; is_new is 1 the first time.
     */
    private JSONObject login(String uid) throws JSONException {
        if (uid.isEmpty()) {
            return reply(1003, "uid missing", null);
        }
        boolean isNew = !userIds.containsKey(uid);
        if (isNew) {
            String userId = String.valueOf(10001 + userIds.size());
            userIds.put(uid, userId);
            channelUids.put(userId, uid);
        }
        return reply(0, "ok", new JSONObject().put("user_id", userIds.get(uid))
                .put("token", UUID.randomUUID().toString().replace("-", "")).put("is_new", isNew ? 1 : 0));
    }

    /**
     * The game's order (open_id is a user_id that logged in, price in yuan) becomes the channel's
     * signed pay_param.
     */
    private JSONObject order(JSONObject request) throws JSONException {
        String accountId = channelUids.get(request.optString("open_id"));
        if (accountId == null) {
            return reply(1004, "open_id " + request.optString("open_id") + " has not logged in", null);
        }
        String amount = String.format(Locale.ROOT, "%.2f", request.optDouble("price"));
        String cpOrderId = "TZ" + System.currentTimeMillis() + (++orders);
        String callbackInfo = request.optString("order_id");
        String notifyUrl = baseUrl + "notify";
        String sign = md5("accountId=" + accountId + "amount=" + amount + "callbackInfo=" + callbackInfo
                + "cpOrderId=" + cpOrderId + "notifyUrl=" + notifyUrl + data.getProperty("sign.key"));
        return reply(0, "ok", new JSONObject().put("pay_param", new JSONObject()
                .put("callbackInfo", callbackInfo).put("notifyUrl", notifyUrl).put("amount", amount)
                .put("cpOrderId", cpOrderId).put("accountId", accountId).put("signType", "MD5").put("sign", sign)));
    }

    private static JSONObject reply(int code, String msg, JSONObject data) {
        JSONObject envelope = new JSONObject();
        try {
            envelope.put("code", code).put("msg", msg).put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return envelope;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
