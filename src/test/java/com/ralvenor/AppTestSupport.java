package com.ralvenor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.server.PlatformServer;

import java.io.IOException;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the platform server stand-in at the app's setting, waiting for replies
 * that arrive on the main looper, and refusing System.exit.
 */
public final class AppTestSupport {

    public static PlatformServer server() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        return PlatformServer.start(app.getString(LayoutUtil.getIdByName("tz_server_url", "string", app)));
    }

    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    /**
     * Runs the action with System.exit refused; true when it tried to exit.
     */
    public static boolean exits(Runnable action) {
        boolean[] exited = {false};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit refused");
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // the refused exit
        } finally {
            System.setSecurityManager(previous);
        }
        return exited[0];
    }
}
