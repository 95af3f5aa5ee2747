/*
 * Robolectric tests that tap the buttons on the channel's own test screen and judge the outcome by
 * counting log entries under the ralvenorPlatform and channel SDK tags, and by the latest toast.
 * Each test begins with the quick-click time cleared, the platform server started and exactly one
 * init-success entry logged, and ends by passing the activity to the platform's onDestroy. logIn
 * waits for the success toast, and the pay test reads the session id back from the login log.
 */
package com.ralvenor.channel.jiuyou.activity;

import static com.ralvenor.AppTestSupport.server;
import static com.ralvenor.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import com.ralvenor.channel.jiuyou.R;
import com.ralvenor.channel.jiuyou.utils.QuickClickCheckUtil;
import com.ralvenor.platform.TZGamePlatform;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JiuyouScreenTest {

    private MainActivity activity;

    @Before
    public void openTheScreen() throws IOException {
        // The field is static and may still hold a click from an earlier test, which would make
        // the first tap here count as a quick click.
        QuickClickCheckUtil.lastClickTime = 0;
        server();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for exactly one init message makes sure init has finished before any button is
        // tapped.
        waitUntil(() -> count("ralvenorPlatform", "jiuyou init success") == 1);
    }

    @After
    public void leave() {
        TZGamePlatform.getInstance().onDestroy(activity);
    }

    /**
     * Counts matching entries, so the same text logged twice gives 2.
     */
    private static long count(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private void logIn() {
        tap(R.id.btn_login);
        waitUntil(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void payWithTheAmountFieldGoesToTheLoggedInAccount() {
        logIn();
        // The session id is taken from the first login line by stripping its prefix: "jiuyou login
        // succ,sid=abc" gives "abc".
        String sid = ShadowLog.getLogsForTag("ralvenorPlatform").stream().filter(item -> item.msg.startsWith("jiuyou login succ"))
                .findFirst().get().msg.replace("jiuyou login succ,sid=", "");
        ((EditText) activity.findViewById(R.id.edit_text)).setText("12");
        tap(R.id.btn_pay);
        // The field text "12" shows up in the SDK log formatted with two decimals.
        waitUntil(() -> count("UCGameSdk", "amount=12.00") == 1);
        assertEquals(1, count("UCGameSdk", "accountId=" + sid));
    }

    @Test
    public void roleButtonsSubmitTheRoleNameAndCreateTime() {
        tap(R.id.create_role_btn);
        tap(R.id.role_upgrade_btn);
        // Both buttons send the same fixed role name and create time, so each appears twice.
        assertEquals(2, count("UCGameSdk", "roleName=一台芳辉"));
        assertEquals(2, count("UCGameSdk", "roleCTime=1616136064"));
    }

    @Test
    public void logoutLogsInAgain() throws InterruptedException {
        logIn();
        // Time passes after the login tap so the logout tap is not dropped as a quick click.
        // ChannelConfigTest puts the window's end between 400 and 600 ms.
        Thread.sleep(500);
        tap(R.id.btn_log_out);
        // A count of two means the first login plus the one that follows the logout.
        waitUntil(() -> count("ralvenorPlatform", "jiuyou login succ") == 2);
    }

    @Test
    public void backOpensTheChannelExitAndEventButtonsReachTheChannel() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> count("ralvenorPlatform", "MainActivity doExitGame") == 1);
        tap(R.id.btn_cfg);
        tap(R.id.btn_kfsd);
        // Each event button forwards its sdk_action JSON to the platform, which logs it as a
        // tzEvent.
        assertEquals(1, count("ralvenorPlatform", "tzEvent: {\"sdk_action\": \"openWJX\""));
        assertEquals(1, count("ralvenorPlatform", "\"openKeFu\""));
    }
}
