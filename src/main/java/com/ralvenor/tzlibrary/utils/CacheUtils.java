/*
 * Lists the files under the app's assets by walking folders recursively, and publishes the set in
 * the volatile assetsFiles field, so the web view's request threads see the finished set.
 */
package com.ralvenor.tzlibrary.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.ralvenor.common.utils.LogUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CacheUtils {

    /**
     * The app's asset files by path ("js/game.js"), kept for the web view.
     */
    public static volatile Set<String> assetsFiles = Collections.emptySet();

    public static Set<String> getAssetsFileList(Context context) {
        Set<String> files = new HashSet<>();
        try {
            collect(context.getAssets(), "", files);
        } catch (IOException e) {
            LogUtils.e("getAssetsFileList: " + e.getMessage());
        }
        // The field is replaced whole after the walk; after an IO error the partial set found so
        // far is still published.
        assetsFiles = files;
        return files;
    }

    private static void collect(AssetManager assets, String folder, Set<String> files) throws IOException {
        for (String name : assets.list(folder)) {
            String path = folder.isEmpty() ? name : folder + "/" + name;
            String[] children = assets.list(path);
            // A name with listed children is walked as a folder; an empty folder lists nothing, so
            // its path is recorded as if it were a file.
            if (children != null && children.length > 0) {
                collect(assets, path, files);
            } else {
                files.add(path);
            }
        }
    }
}
