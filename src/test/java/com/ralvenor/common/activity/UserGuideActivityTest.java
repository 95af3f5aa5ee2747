/*
 * Robolectric tests for the consent guide, covering each way the launch can go. On a first launch,
 * the guide fetches its data from the platform server and shows a dialog. Agreeing stores consent
 * and starts the platform MainActivity with the launch data. Disagreeing tries to exit, and a kept
 * consent skips the dialog. No server at all, or a reply with no config, shows the network error
 * dialog instead. Calls to System.exit are caught through AppTestSupport.exits.
 */
package com.ralvenor.common.activity;

import static com.ralvenor.AppTestSupport.exits;
import static com.ralvenor.AppTestSupport.server;
import static com.ralvenor.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ralvenor.common.base.config.SDKDataConfig;
import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.platform.MainActivity;
import com.ralvenor.server.PlatformServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserGuideActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The intent may be null. The code waits for a dialog because the guide's content arrives
     * asynchronously from the server.
     */
    private AlertDialog launch(Intent intent) {
        Robolectric.buildActivity(UserGuideActivity.class, intent).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the work the click posted, such as starting the next activity, before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLaunchShowsTheGuideAndAgreeOpensTheGameWithTheLaunchUri() throws IOException {
        PlatformServer server = server();
        Uri link = Uri.parse("ralvenor://game?room=7");
        AlertDialog dialog = launch(new Intent(Intent.ACTION_VIEW, link));
        assertEquals("用户协议与隐私政策", shadowOf(dialog).getTitle());
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(SDKDataConfig.getIsAgrreeGuide(app));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The deep link's data is passed on to the game activity.
        assertEquals(link, next.getData());
        // Agreeing goes on to report to the server, and the code waits until the server log has a
        // line that starts with that code and a config object.
        waitUntil(() -> server.logs().stream().anyMatch(line -> line.startsWith("979 {\"config\"")));
    }

    @Test
    public void disagreeExits() throws IOException {
        server();
        AlertDialog dialog = launch(null);
        // exits is true only if System.exit was attempted. Consent must stay unset after
        // disagreeing.
        assertTrue(exits(() -> tap(dialog, DialogInterface.BUTTON_NEGATIVE)));
        assertFalse(SDKDataConfig.getIsAgrreeGuide(app));
    }

    @Test
    public void keptConsentGoesStraightIn() {
        // Consent is stored before setup, so the guide starts MainActivity directly and never
        // creates a dialog.
        SDKDataConfig.setIsAgrreeGuide(app, true);
        Robolectric.buildActivity(UserGuideActivity.class).setup();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unreachableServerShowsTheNetworkErrorThenExits() {
        // With the server stopped, nothing listens at the configured URL, and the fetch fails.
        PlatformServer.stop();
        AlertDialog dialog = launch(null);
        assertEquals("网络异常", shadowOf(dialog).getTitle());
        // The network error dialog's positive button exits the app.
        assertTrue(exits(() -> tap(dialog, DialogInterface.BUTTON_POSITIVE)));
    }

    @Test
    public void guideDataWithoutConfigShowsTheNetworkError() throws IOException {
        PlatformServer.stop();
        URI url = URI.create(app.getString(LayoutUtil.getIdByName("tz_server_url", "string", app)));
        // A bare server at the same host and port answers every path with code 0 and an empty data
        // object. The guide treats a missing config the same as a network failure.
        HttpServer other = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        other.createContext("/", exchange -> {
            byte[] reply = "{\"code\":0,\"msg\":\"ok\",\"data\":{}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        other.start();
        try {
            assertEquals("网络异常", shadowOf(launch(null)).getTitle());
        } finally {
            // The server is stopped in finally, so the port is freed even when the assertion
            // fails.
            other.stop(0);
        }
    }
}
