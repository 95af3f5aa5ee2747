/*
 * Result callback for the HTTP layer, which calls one of its two methods per request.
 */
package com.ralvenor.common.callback;

public interface TzCallback<T> {
    void onSuccess(T data);

    void onFail(int code, String msg);
}
