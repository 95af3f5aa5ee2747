package com.ralvenor.tzlibrary.webview;

import android.content.Context;

import com.ralvenor.common.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

/**
 * Disk cache of the game's web resources, a file per URL, with a hit count per entry. The counts
 * are written by flushAllHitCountsAsync and read back when the cache opens.
 */
public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();
    private static final String HIT_COUNTS = "hit_counts";

    private final Properties hitCounts = new Properties();
    private File dir;
    private boolean cacheEnabled = true;

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the cache in the app's cache folder; a folder that is open already stays as it is.
     */
    public synchronized void open(Context context) {
        File folder = new File(context.getCacheDir(), "web_cache");
        if (folder.equals(dir)) {
            return;
        }
        dir = folder;
        dir.mkdirs();
        hitCounts.clear();
        try (InputStream in = new FileInputStream(new File(dir, HIT_COUNTS))) {
            hitCounts.load(in);
        } catch (IOException e) {
            LogUtils.d("no hit counts yet");
        }
    }

    public synchronized void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    public synchronized boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * The cached body of the URL, counting a hit; null when it isn't cached.
     */
    public synchronized InputStream get(String url) {
        String key = key(url);
        try {
            InputStream body = new FileInputStream(new File(dir, key));
            hitCounts.setProperty(key, String.valueOf(Integer.parseInt(hitCounts.getProperty(key, "0")) + 1));
            return body;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Stores the body and gives it back from the cache.
     */
    public synchronized InputStream put(String url, InputStream body) throws IOException {
        File file = new File(dir, key(url));
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = body.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return new FileInputStream(file);
    }

    public synchronized void deleteAllCache() {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
        hitCounts.clear();
    }

    /**
     * True when an entry for the URL was removed.
     */
    public synchronized boolean deleteCacheByUrl(String url) {
        String key = key(url);
        hitCounts.remove(key);
        return new File(dir, key).delete();
    }

    /**
     * Writes the hit counts off the main thread.
     */
    public void flushAllHitCountsAsync() {
        Properties counts;
        File file;
        synchronized (this) {
            counts = (Properties) hitCounts.clone();
            file = new File(dir, HIT_COUNTS);
        }
        new Thread(() -> {
            try (OutputStream out = new FileOutputStream(file)) {
                counts.store(out, null);
            } catch (IOException e) {
                LogUtils.e("flushAllHitCountsAsync: " + e.getMessage());
            }
        }).start();
    }

    private static String key(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
