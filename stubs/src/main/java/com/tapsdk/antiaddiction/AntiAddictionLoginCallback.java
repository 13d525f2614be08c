// Stand-in for the anti-addiction kit the UI module drives (not fetched; see README).
package com.tapsdk.antiaddiction;

public interface AntiAddictionLoginCallback {
    void onSuccess();

    void onError(Throwable throwable);
}
