/*
 * Like Callback, but its success value is a list of items.
 */
package com.tapsdk.friends;

import com.tapsdk.friends.exceptions.TDSFriendError;

import java.util.List;

public interface ListCallback<T> {
    void onSuccess(List<T> list);

    void onFail(TDSFriendError error);
}
