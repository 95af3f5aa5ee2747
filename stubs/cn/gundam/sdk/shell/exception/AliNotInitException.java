/*
 * Stand-in (see UCGameSdk): a call before the SDK is initialised.
 */
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
    public AliNotInitException() {
        super("sdk not initialised");
    }
}
