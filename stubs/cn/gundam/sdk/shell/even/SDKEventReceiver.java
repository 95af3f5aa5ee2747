/*
 * Stand-in (see UCGameSdk): a receiver's @Subscribe methods get the SDK's events.
 */
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
