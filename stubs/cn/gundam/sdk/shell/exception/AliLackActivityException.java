/*
 * Stand-in (see UCGameSdk): a call without an activity.
 */
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
    public AliLackActivityException() {
        super("no activity");
    }
}
