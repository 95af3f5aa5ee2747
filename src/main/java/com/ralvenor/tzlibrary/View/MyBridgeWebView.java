/*
 * Web view wired for the game: the constructor opens the shared CacheManager, registers the Bridge
 * object for page JavaScript and installs BridgeClient. Bridge messages arrive on a WebView thread
 * and are moved to the main thread before reaching the listener, while page finishes and
 * main-frame errors go to it directly. BridgeClient serves sub-resources from the bundled assets
 * listed in CacheUtils.assetsFiles, else from the disk cache, downloading and storing on a miss; a
 * request it declines gets the WebView's normal network load.
 */
package com.ralvenor.tzlibrary.View;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.tzlibrary.utils.CacheUtils;
import com.ralvenor.tzlibrary.webview.CacheManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The game's web view. The page posts its JSON messages through the JavaScript interface
 * {@link #BRIDGE_NAME}: window.tzBridge.postMessage(JSON.stringify({action: ..., data: ...})).
 * Sub-resources come from the app's assets, else from CacheManager, else they are loaded and
 * stored.
 */
public class MyBridgeWebView extends WebView {

    public static final String BRIDGE_NAME = "tzBridge";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IMyBridgeWebViewListener listener;

    public MyBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cache is opened before any request can be intercepted, since get and put build their
        // files in its folder.
        CacheManager.getInstance().open(context);
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        setWebViewClient(new BridgeClient());
    }

    public void setiMyBridgeWebViewListener(IMyBridgeWebViewListener listener) {
        this.listener = listener;
    }

    public class Bridge {
        @JavascriptInterface
        public void postMessage(String json) {
            // JavascriptInterface methods run on a WebView background thread, so the listener call
            // is posted to the main thread.
            mainHandler.post(() -> listener.DataListener(json));
        }
    }

    private class BridgeClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            listener.loadFinish(url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Sub-resource failures are dropped here; only the page itself failing is reported.
            if (request.isForMainFrame()) {
                listener.loadErrorListener(String.valueOf(error.getDescription()));
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            String url = uri.toString();
            String path = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/", "");
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
            try {
                InputStream body;
                // Assets win for any request whose path matches, whatever its host, method or
                // frame.
                if (CacheUtils.assetsFiles.contains(path)) {
                    body = getContext().getAssets().open(path);
                } else if (request.isForMainFrame() || !"GET".equals(request.getMethod())
                        || !url.startsWith("http") || !CacheManager.getInstance().isCacheEnabled()) {
                    // Returning null lets the WebView load the request itself: main frames,
                    // non-GET requests, URLs not starting with http, and everything while caching
                    // is off.
                    return null;
                } else {
                    body = CacheManager.getInstance().get(url);
                    if (body == null) {
                        body = load(url);
                    }
                }
                // The encoding is left null, and mime is null when the extension is unknown.
                return new WebResourceResponse(mime, null, body);
            } catch (IOException e) {
                LogUtils.e("load " + url + ": " + e.getMessage());
                // On a read or download error, null falls back to the WebView's own load.
                return null;
            }
        }

        private InputStream load(String url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                // The body is copied to disk first and the caller reads the cached file, so the
                // connection can be closed here.
                return CacheManager.getInstance().put(url, in);
            } finally {
                connection.disconnect();
            }
        }
    }
}
