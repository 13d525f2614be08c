/*
 * Async result of a friends call: a value or a TDSFriendError.
 */
package com.tapsdk.friends;

import com.tapsdk.friends.exceptions.TDSFriendError;

public interface Callback<T> {
    void onSuccess(T result);

    void onFail(TDSFriendError error);
}
