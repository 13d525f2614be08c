/*
 * Looks up users in the LeanCloud "_User" class by an exact match on one field, through a shared
 * instance. Both searches first check the text and fail with an invalid-param error when it is
 * null or empty. Unlike RichStateService, the callback here must be non-null. The nickname search
 * passes every match on as a list. The short-code search wraps its callback, so an empty result
 * becomes a not-found LCException and otherwise only the first match is returned.
 */
package com.tapsdk.friends.service;

import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCQuery;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.Callback;
import com.tapsdk.friends.ListCallback;
import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.exceptions.TDSFriendError;

import java.util.ArrayList;
import java.util.List;

/** Finds users by their short code or their nickname; a found user comes without rich state. */
public class SearchFriendService {
    private static final SearchFriendService INSTANCE = new SearchFriendService();

    public static SearchFriendService getInstance() {
        return INSTANCE;
    }

    public void searchByShortCode(String shortCode, Callback<TDSFriendInfo> callback) {
        if (TextUtils.isEmpty(shortCode)) {
            callback.onFail(TDSFriendError.invalidParam(shortCode));
            return;
        }
        find("shortCode", shortCode, new ListCallback<TDSFriendInfo>() {
            @Override
            public void onSuccess(List<TDSFriendInfo> list) {
                if (list.isEmpty()) {
                    // An empty result is not treated as success here: it becomes a NOT_FOUND error
                    // that names the code searched for.
                    callback.onFail(TDSFriendError.lcError(new LCException(LCException.NOT_FOUND, "no user with code " + shortCode)));
                } else {
                    // When several users share a code, only the first in the query's result order
                    // is kept.
                    callback.onSuccess(list.get(0));
                }
            }

            @Override
            public void onFail(TDSFriendError error) {
                callback.onFail(error);
            }
        });
    }

    public void searchByNickName(String nickname, ListCallback<TDSFriendInfo> callback) {
        if (TextUtils.isEmpty(nickname)) {
            callback.onFail(TDSFriendError.invalidParam(nickname));
            return;
        }
        find("nickname", nickname, callback);
    }

    private void find(String key, String value, ListCallback<TDSFriendInfo> callback) {
        LCQuery<TDSUser> query = new LCQuery<>("_User");
        // The match is exact, so a search for "Ann" does not find a user named "Anna".
        query.whereEqualTo(key, value);
        // Query errors are converted by TDSFriendError.throwError and reported as failures. On
        // success, the list may be empty.
        query.findInBackground().subscribe(users -> {
            List<TDSFriendInfo> found = new ArrayList<>();
            for (TDSUser user : users) {
                found.add(new TDSFriendInfo(user, null));
            }
            callback.onSuccess(found);
        }, e -> callback.onFail(TDSFriendError.throwError(e)));
    }
}
