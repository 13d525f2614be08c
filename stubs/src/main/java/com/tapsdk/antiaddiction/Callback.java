// Stand-in for the anti-addiction kit the UI module drives (not fetched; see README).
package com.tapsdk.antiaddiction;

public interface Callback<T> {
    void onSuccess(T data);

    void onError(Throwable throwable);
}
