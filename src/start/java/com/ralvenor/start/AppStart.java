/*
 * Launches the app under Robolectric from its manifest and leaves the result on the console and in
 * a PNG. The platform server comes up first at the app's tz_server_url string, then one activity
 * is built and its main looper is run until background replies have landed. For the game screen,
 * the code taps the agree button on the guide's dialog and builds the activity that the app asked
 * to start, from the recorded intent. Then it prints the visible views of that activity and of any
 * dialog still showing, and renders both into target/screen-SCREEN.png.
 */
package com.ralvenor.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvenor.common.activity.UserGuideActivity;
import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.server.PlatformServer;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start: runs the app from its manifest under Robolectric, with the platform server
 * stand-in at the app's tz_server_url. -Dscreen=guide (the default) opens the launcher;
 * -Dscreen=game then taps the guide's agree and follows into the game shell; -Dscreen=jiuyou opens
 * jiuyou's test screen. It prints the log and what the screen shows, and saves
 * target/screen-SCREEN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Log output goes to stdout before the app starts, so that init messages are printed too.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // The server is started before any activity is built, so requests made during setup find
        // it listening.
        PlatformServer.start(app.getString(LayoutUtil.getIdByName("tz_server_url", "string", app)));
        String screen = System.getProperty("screen", "guide");
        // Only "jiuyou" picks the channel test screen; "guide", "game" and any other value all
        // start from the guide.
        Class<? extends Activity> first = "jiuyou".equals(screen)
                ? com.ralvenor.channel.jiuyou.activity.MainActivity.class : UserGuideActivity.class;
        Activity activity = Robolectric.buildActivity(first).setup().get();
        settle();
        if ("game".equals(screen)) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The app's start request is read back from the shadow application. That activity is
            // built here by its class name, with the same intent so its data still arrives.
            Intent next = shadowOf(app).getNextStartedActivity();
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            settle();
        }
        System.out.println("==== screen: " + activity.getLocalClassName());
        print(activity.getWindow().getDecorView());
        // A dismissed dialog, such as the guide's after its button was clicked, fails isShowing
        // and is neither printed nor drawn.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("==== dialog");
            print(dialog.getWindow().getDecorView());
        }
        save(activity.getWindow().getDecorView(), dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null,
                "target/screen-" + screen + ".png");
    }

    /**
     * Sixty rounds of idling the main looper with 50 ms pauses, about three seconds, give
     * background threads time to post their replies and the looper a chance to run them.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Walks the tree depth-first and skips any view that is not shown, along with its children. A
     * WebView prints its last loaded URL instead of its children, and a TextView or subclass
     * prints only when it has text.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("[web view] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * The bitmap takes the activity window's size, and a dialog is drawn centred on top of it.
     */
    private static void save(View screen, View dialog, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            // For example, a 1080x1920 window with a 900x600 dialog shifts the canvas by (90,
            // 660). The target folder must already exist, or FileOutputStream throws.
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("==== saved " + file);
    }
}
