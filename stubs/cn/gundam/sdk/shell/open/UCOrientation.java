/*
 * Stand-in (see UCGameSdk): the game's screen orientation.
 */
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    LANDSCAPE, PORTRAIT
}
