/*
 * Stand-in (see UCGameSdk): the named values of one SDK call.
 */
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
