/*
 * Generic async result listener: one success value or one failure throwable.
 */
package com.tapsdk.antiaddictionui;

public interface Callback<T> {
    void onSuccess(T data);

    void onError(Throwable throwable);
}
