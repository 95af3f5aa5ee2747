package com.ralvenor.tzlibrary.View;

public interface IMyBridgeWebViewListener {
    /**
     * A main-frame load error, by its description such as net::ERR_INTERNET_DISCONNECTED.
     */
    void loadErrorListener(String msg);

    void loadFinish(String url);

    /**
     * A JSON message that the game page posted through the bridge.
     */
    void DataListener(String data);
}
