/*
 * Robolectric tests for the platform's web game shell. Before each test, the quick-click time is
 * cleared, the server is started, MainActivity is built, and the code waits for the first load
 * into the shared BaseActivity.myWebview. The page is the server URL plus game/index.html. Tests
 * post JSON messages to the bridge object just as the page would, then check what comes back. That
 * includes javascript: callback URLs loaded into the web view, view visibility, log entries,
 * toasts, the clipboard, started intents, reload counts, cache files and the server's request log.
 * After each test, the platform is destroyed and caching is turned back on.
 */
package com.ralvenor.platform;

import static com.ralvenor.AppTestSupport.server;
import static com.ralvenor.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.ralvenor.channel.jiuyou.utils.QuickClickCheckUtil;
import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.server.PlatformServer;
import com.ralvenor.tzlibrary.View.MyBridgeWebView;
import com.ralvenor.tzlibrary.webview.CacheManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

    private PlatformServer server;
    private MainActivity activity;
    private ShadowWebView web;
    /**
     * The entry page URL, without the query the shell adds.
     */
    private String page;

    @Before
    public void openTheGame() throws IOException {
        QuickClickCheckUtil.lastClickTime = 0;
        server = server();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The web view is static on BaseActivity, and its shadow records loads, reloads and
        // evaluated scripts.
        web = shadowOf(BaseActivity.myWebview);
        // Setup counts as done once the shell has loaded its first URL.
        waitUntil(() -> web.getLastLoadedUrl() != null);
        page = activity.getString(LayoutUtil.getIdByName("tz_server_url", "string", activity)) + "game/index.html";
    }

    @After
    public void leave() {
        TZGamePlatform.getInstance().onDestroy(activity);
        // One test turns off the file cache on this shared CacheManager, and this turns it back on
        // for the next test.
        CacheManager.getInstance().setCacheEnabled(true);
    }

    /** A message from the game page, as it posts it through the bridge. */
    private void post(String message) {
        ((MyBridgeWebView.Bridge) web.getJavascriptInterface(MyBridgeWebView.BRIDGE_NAME)).postMessage(message);
        // Idling runs the handlers that the bridge posted, so their effects are visible right
        // after post returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(String name) {
        // Views are looked up by resource name at run time, through LayoutUtil.
        return activity.findViewById(LayoutUtil.getIdByName(name, "id", activity));
    }

    private boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    /** The login data that the page's callback got. */
    private JSONObject login(String callback) throws JSONException {
        // The shell answers by loading "javascript:callback(arg)", so waiting for that prefix
        // means the reply has come.
        post("{\"action\":\"gameLogin\",\"callbackFunName\":\"" + callback + "\"}");
        waitUntil(() -> web.getLastLoadedUrl().startsWith("javascript:" + callback + "("));
        String call = web.getLastLoadedUrl();
        // The argument runs from the first '(' to the character before the last one. It is a JSON
        // string literal that holds JSON, so nextValue unwraps it to a String, which is then
        // parsed.
        String arg = call.substring(call.indexOf('(') + 1, call.length() - 1);
        return new JSONObject((String) new JSONTokener(arg).nextValue());
    }

    /**
     * A minimal GET request. The mainFrame flag decides whether the cache is allowed to answer.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private void loadError(String description) {
        // Mimics a failed main-frame load of the entry page with a connect error and the given
        // description.
        web.getWebViewClient().onReceivedError(BaseActivity.myWebview, request(page, true), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return description; }
        });
    }

    @Test
    public void initLoadsTheEntryPageWithItsQuery() {
        Uri url = Uri.parse(web.getLastLoadedUrl());
        // Once its query is stripped, the loaded URL must equal the entry page.
        assertEquals(page, url.buildUpon().clearQuery().build().toString());
        assertEquals("10086", url.getQueryParameter("app_id"));
        assertEquals("1001", url.getQueryParameter("channel_id"));
        // 36 is the length of a UUID in its usual hyphenated text form.
        assertEquals(36, url.getQueryParameter("uuid").length());
        // Init must also have sent both of these reports to the server.
        waitUntil(() -> server.logs().contains("3001 ") && server.logs().contains("3002 "));
    }

    @Test
    public void gameLoginCallsThePageBackAndLaterLoginsGetTheKeptResult() throws JSONException {
        JSONObject first = login("onTzLogin");
        assertEquals("jiuyou", first.getJSONObject("channel_info").getString("channel_name"));
        // is_new is 1 on the first login, and the native login button is hidden once login
        // succeeds.
        assertEquals(1, first.getJSONObject("login_data").getInt("is_new"));
        assertEquals(View.GONE, view("login_btn").getVisibility());
        post("{\"action\":\"gameLogin\",\"callbackFunName\":\"again\"}");
        // The second login is answered at once, with no wait, using the kept result and the same
        // user id.
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:again("));
        assertTrue(web.getLastLoadedUrl().contains(first.getJSONObject("login_data").getString("user_id")));
    }

    @Test
    public void payCreatesTheOrderOnceAndTheChannelAnswersUnpaid() throws JSONException {
        String userId = login("onTzLogin").getJSONObject("login_data").getString("user_id");
        String pay = "{\"action\":\"pay\",\"data\":{\"open_id\":\"" + userId + "\",\"order_id\":\"A1\",\"price\":6}}";
        post(pay);
        // The same order is posted twice, but only one pay call reaches the channel SDK. The SDK
        // then answers with the cancel toast.
        post(pay);
        waitUntil(() -> "pay cancel".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ShadowLog.getLogsForTag("UCGameSdk").stream().filter(item -> item.msg.startsWith("pay")).count());
        // order_id is passed as callbackInfo, and price 6 shows up as amount 6.00.
        assertTrue(logged("UCGameSdk", "callbackInfo=A1"));
        assertTrue(logged("UCGameSdk", "amount=6.00"));
    }

    @Test
    public void roleReportsReachTheChannel() {
        String role = "\"user_id\":\"1\",\"server_id\":\"7\",\"server_name\":\"s7\",\"role_id\":\"r1\",\"role_nick\":\"hero\",\"create_role_time\":\"1616136064\"";
        post("{\"action\":\"reportRoleInfo\",\"data\":{\"is_reg\":1,\"level\":\"3\"," + role + "}}");
        post("{\"action\":\"reportRoleInfo\",\"data\":{\"is_reg\":0,\"level\":\"3\"," + role + "}}");
        post("{\"action\":\"roleUpgrade\",\"data\":{\"level\":\"4\"," + role + "}}");
        assertTrue(logged("UCGameSdk", "roleLevel=3"));
        assertTrue(logged("UCGameSdk", "roleLevel=4"));
        // Three role messages are posted, but only two SDK entries carry the role name.
        assertEquals(2, ShadowLog.getLogsForTag("UCGameSdk").stream().filter(item -> item.msg.contains("roleName=hero")).count());
    }

    @Test
    public void switchAccountLogsOutThenReloadsWithTheLoginButton() throws JSONException {
        login("onTzLogin");
        post("{\"action\":\"switchAccount\"}");
        // Switching account reloads the entry page with a new query and shows the native login
        // button. Tapping the button hides it and sends the login report.
        waitUntil(() -> web.getLastLoadedUrl().startsWith(page + "?"));
        assertEquals(View.VISIBLE, view("login_btn").getVisibility());
        view("login_btn").performClick();
        assertEquals(View.GONE, view("login_btn").getVisibility());
        waitUntil(() -> server.logs().stream().anyMatch(line -> line.startsWith("3003 ")));
    }

    @Test
    public void pageActionsCopyOpenAndHandOn() {
        post("{\"action\":\"actionCopy\",\"data\":\"GIFT-2024\"}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // openURL hands the address to the system as an ACTION_VIEW intent.
        post("{\"action\":\"openURL\",\"data\":{\"url\":\"https://help.example/faq\"}}");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://help.example/faq", view.getDataString());
        post("{\"action\":\"openCustomer\",\"data\":{\"sdk_action\":\"openKeFu\"}}");
        // openCustomer passes its data object on as a tzEvent log entry.
        assertTrue(logged("ralvenorPlatform", "tzEvent: {\"sdk_action\":\"openKeFu\"}"));
        post("{\"action\":\"switch2ServerChosePage\"}");
        assertTrue(web.getLastLoadedUrl().startsWith(page + "?"));
        post("{\"action\":\"exitLogin\"}");
        // exitLogin finishes the activity, and the shell reports these five codes to the server.
        assertTrue(activity.isFinishing());
        waitUntil(() -> server.logs().containsAll(java.util.List.of("3014 ", "3022 ", "3009 ", "3005 ", "3013 ")));
    }

    @Test
    public void loadErrorShowsThePanelAndItsTextReloads() {
        // A finished page load hides the splash.
        web.getWebViewClient().onPageFinished(BaseActivity.myWebview, page);
        assertEquals(View.GONE, view("web_splash").getVisibility());
        loadError("net::ERR_INTERNET_DISCONNECTED");
        assertEquals(View.VISIBLE, view("web_error_ll").getVisibility());
        // Tapping the error text hides the panel with INVISIBLE rather than GONE, shows the splash
        // again and reloads once.
        view("web_error_text").performClick();
        assertEquals(View.INVISIBLE, view("web_error_ll").getVisibility());
        assertEquals(View.VISIBLE, view("web_splash").getVisibility());
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void accessDeniedReloadsOnceTheServerAnswersAPing() {
        loadError("net::ERR_NETWORK_ACCESS_DENIED");
        // With access denied, the reload comes only after the server answers a ping, so the check
        // waits for it.
        waitUntil(() -> web.getReloadInvocations() == 1);
    }

    @Test
    public void lostWebGLContextReloadsOnFocus() {
        // Gaining focus runs a script that checks whether the WebGL context was lost. The string
        // "lost", quoted the way evaluateJavascript returns it, leads to exactly one reload.
        activity.onWindowFocusChanged(true);
        assertTrue(web.getLastEvaluatedJavascript().contains("isContextLost"));
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"lost\"");
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void resourcesAreCachedCountedAndDeletedByThePage() throws IOException {
        WebViewClient client = web.getWebViewClient();
        // The first non-main-frame request is served by the shell and includes the bridge script.
        // The second returns the same text, and main-frame requests are never intercepted.
        String html = read(client.shouldInterceptRequest(BaseActivity.myWebview, request(page, false)));
        assertTrue(html.contains("tzBridge"));
        assertEquals(html, read(client.shouldInterceptRequest(BaseActivity.myWebview, request(page, false))));
        assertNull(client.shouldInterceptRequest(BaseActivity.myWebview, request(page, true)));
        File folder = new File(activity.getCacheDir(), "web_cache");
        File counts = new File(folder, "hit_counts");
        // Pausing writes the hit counts as a properties file in the cache folder.
        activity.onPause();
        waitUntil(() -> counts.length() > 0);
        Properties hits = new Properties();
        try (InputStream in = new FileInputStream(counts)) {
            hits.load(in);
        }
        // A single key with a count of 1: the first request filled the cache, and the second was a
        // hit.
        assertEquals("[1]", hits.values().toString());
        post("{\"action\":\"deleteCacheByUrl\",\"data\":{\"url\":\"" + page + "\"}}");
        // Deleting by URL leaves exactly one entry in the folder.
        assertEquals(1, folder.list().length);
        // The page is fetched again so there is something for deleteAllCache to remove, and
        // afterwards the folder is empty.
        read(client.shouldInterceptRequest(BaseActivity.myWebview, request(page, false)));
        post("{\"action\":\"deleteAllCache\"}");
        assertEquals(0, folder.list().length);
        post("{\"action\":\"deleteFileCache\"}");
        // deleteFileCache turns interception off entirely, so requests are no longer answered from
        // the cache.
        assertNull(client.shouldInterceptRequest(BaseActivity.myWebview, request(page, false)));
    }

    private static String read(WebResourceResponse response) {
        try (Scanner scanner = new Scanner(response.getData(), "UTF-8")) {
            // "\A" matches only at the start of input, so the whole stream comes back as a single
            // token.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
