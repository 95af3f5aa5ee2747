/*
 * Covers how SDKDataConfig gets the channel id and pro code from the ad-channel meta-data and the
 * zip comment of the installed package file. It also covers how MetadataUtils reads meta-data
 * values, and where QuickClickCheckUtil's quick-click window ends. Meta-data is changed through
 * the shadow package manager, and the package file is a small zip that sourceDir is pointed at.
 */
package com.ralvenor.common.base.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ralvenor.channel.jiuyou.utils.MetadataUtils;
import com.ralvenor.channel.jiuyou.utils.QuickClickCheckUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelConfigTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Changes the installed package's meta-data bundle in place, so later reads see the new value.
     */
    private void metaData(String key, String value) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /** The installed package file carries the packaging channel as its zip comment. */
    private void packagedChannel(String comment) throws IOException {
        // Writes a one-entry zip whose only purpose is to carry the comment, and each call
        // overwrites the last one.
        File apk = new File(app.getCacheDir(), "app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.setComment(comment);
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
    }

    @Test
    public void channelIdComesFromThePackageForToutiaoAndGuangdiantong() throws IOException {
        packagedChannel("777");
        // With no ad-channel meta-data, the channel id is 1001 whatever the comment, while the pro
        // code is the comment itself.
        assertEquals("1001", SDKDataConfig.getTzChannelid(app));
        assertEquals("777", SDKDataConfig.getProCode(app));
        metaData("TZ_AD_CHANNEL", "toutiao");
        // With the first ad channel set, the comment becomes the channel id.
        assertEquals("777", SDKDataConfig.getTzChannelid(app));
        packagedChannel("bytedance_hume");
        // Under that same ad channel, this comment is not taken, and the id falls back to 1001.
        assertEquals("1001", SDKDataConfig.getTzChannelid(app));
        metaData("TZ_AD_CHANNEL", "guangdiantong");
        packagedChannel("888");
        assertEquals("888", SDKDataConfig.getTzChannelid(app));
        // Under the second ad channel, a numeric comment is the channel id, while the pro code
        // becomes empty.
        assertEquals("", SDKDataConfig.getProCode(app));
        packagedChannel("");
        // An empty comment gives 1001 again.
        assertEquals("1001", SDKDataConfig.getTzChannelid(app));
    }

    @Test
    public void gameIdDropsTheFirstCharacterOfItsMetaData() {
        assertEquals("1234567", MetadataUtils.getMetaInfo(app, "TZ_JIUYOU_APPID"));
        metaData("TZ_JIUYOU_APPID", "");
        // An empty value and a missing key both come back as "", not null.
        assertEquals("", MetadataUtils.getMetaInfo(app, "TZ_JIUYOU_APPID"));
        assertEquals("", MetadataUtils.getMetaInfo(app, "TZ_NO_SUCH_KEY"));
    }

    @Test
    public void quickClickWindowCountsFromAcceptedClicks() {
        // A click 400 ms after the last one is a quick click and leaves lastClickTime as it was,
        // while one 600 ms later is not quick.
        long accepted = System.currentTimeMillis() - 400;
        QuickClickCheckUtil.lastClickTime = accepted;
        assertTrue(QuickClickCheckUtil.isQuickClick());
        assertEquals(accepted, QuickClickCheckUtil.lastClickTime);
        QuickClickCheckUtil.lastClickTime = System.currentTimeMillis() - 600;
        assertFalse(QuickClickCheckUtil.isQuickClick());
    }
}
