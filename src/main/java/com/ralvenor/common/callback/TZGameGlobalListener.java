package com.ralvenor.common.callback;

/**
 * The game's listener for the platform's results. code 1 is success, 0 failure.
 */
public interface TZGameGlobalListener {
    void onInitResult(int code, String msg);

    void onLoginResult(int code, String msg);

    void onPayResult(int code, String msg);

    void onLogOut();

    void doExitGame();
}
