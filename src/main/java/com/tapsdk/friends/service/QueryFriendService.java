/*
 * Serves the four friend lists. Each query reads the current user id, asks NetUtil for a page with
 * limit, sort and an optional cursor, and parses the list into TDSFriendInfo entries. CachedPage
 * wraps the host callback, storing first pages per config, user and type. The static parsing
 * helpers are shared with HandleMessageService.
 */
package com.tapsdk.friends.service;

import android.net.Uri;
import android.text.TextUtils;

import cn.leancloud.LCException;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.Callback;
import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.constants.ServerApi;
import com.tapsdk.friends.dao.FriendResultCache;
import com.tapsdk.friends.entities.FriendRequestConfig;
import com.tapsdk.friends.entities.FriendResult;
import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.entities.TDSFriendRichState;
import com.tapsdk.friends.exceptions.TDSFriendError;
import com.tapsdk.friends.net.NetUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mutual, followee, follower and block lists, a page at a time. A first page is kept in
 * FriendResultCache and answers when the server cannot.
 */
public class QueryFriendService {
    private static final QueryFriendService INSTANCE = new QueryFriendService();

    public static QueryFriendService getInstance() {
        return INSTANCE;
    }

    /**
     * nextUrl is the previous page's cursor; null or empty asks for the first page.
     */
    public void queryMutualFriendList(FriendRequestConfig config, String nextUrl, Callback<FriendResult> callback) {
        query(ServerApi.QUERY_FRIEND, Constants.FriendType.FRIEND, config, nextUrl, callback);
    }

    public void queryFolloweeList(FriendRequestConfig config, String nextUrl, Callback<FriendResult> callback) {
        query(ServerApi.QUERY_FOLLOW, Constants.FriendType.FOLLOW, config, nextUrl, callback);
    }

    public void queryFollowerList(FriendRequestConfig config, String nextUrl, Callback<FriendResult> callback) {
        query(ServerApi.QUERY_FANS, Constants.FriendType.FAN, config, nextUrl, callback);
    }

    public void queryBlockList(FriendRequestConfig config, String nextUrl, Callback<FriendResult> callback) {
        query(ServerApi.QUERY_BLACK, Constants.FriendType.BLACK, config, nextUrl, callback);
    }

    private void query(ServerApi api, Constants.FriendType type, FriendRequestConfig config, String cursor,
                       Callback<FriendResult> callback) {
        // If getCurrentUser returns null, this line throws on the caller's thread before any
        // request is made.
        String userId = TDSUser.getCurrentUser().getObjectId();
        FriendResultCache cache = FriendResultCache.getInstance();
        // The next page's cursor is the response's cursor field, or an empty string when it is
        // absent.
        NetUtil.get(api.url + pageParams(config, cursor), json -> new FriendResult(friendList(json), json.optString("cursor")),
                new CachedPage<FriendResult>(cursor, callback) {
                    @Override
                    FriendResult cached() {
                        // userId and type are captured at query time, so a user switch before the
                        // answer still reads and stores under the old user.
                        return cache.getFriendList(config, userId, type);
                    }

                    @Override
                    void store(FriendResult result) {
                        cache.putData(config, userId, type, result);
                    }
                });
    }

    /** Keeps a first page, and answers the kept one when the server cannot. */
    abstract static class CachedPage<R> implements Callback<R> {
        private final boolean firstPage;
        private final Callback<R> callback;

        CachedPage(String cursor, Callback<R> callback) {
            // Decided once from the cursor: null or empty means a first page.
            this.firstPage = TextUtils.isEmpty(cursor);
            this.callback = callback;
        }

        abstract R cached();

        abstract void store(R result);

        @Override
        public void onSuccess(R result) {
            // Later pages are passed on without being stored.
            if (firstPage) {
                store(result);
            }
            if (callback != null) {
                callback.onSuccess(result);
            }
        }

        @Override
        public void onFail(TDSFriendError error) {
            // A failed later page never falls back. A cached first page is delivered through
            // onSuccess, so the host cannot tell it from fresh data.
            R cached = firstPage ? cached() : null;
            if (callback != null && cached != null) {
                callback.onSuccess(cached);
            } else if (callback != null) {
                callback.onFail(error);
            }
        }
    }

    /**
     * No leading ? is added; the string is appended straight after the API url. Example: page size
     * 20 and no cursor give limit=20&sort= plus the sort value, and a cursor a/b adds
     * &cursor=a%2Fb.
     */
    static String pageParams(FriendRequestConfig config, String cursor) {
        return "limit=" + config.getPageSize() + "&sort=" + config.getSortCondition().value
                + (TextUtils.isEmpty(cursor) ? "" : "&cursor=" + Uri.encode(cursor));
    }

    static List<TDSFriendInfo> friendList(JSONObject json) throws Exception {
        List<TDSFriendInfo> friends = new ArrayList<>();
        // A missing list field throws, so the request fails instead of giving an empty page.
        JSONArray list = json.getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            friends.add(friendInfo(list.getJSONObject(i)));
        }
        return friends;
    }

    /** A user with its state, as the server gives it: {"user": {...}, "online": .., "richPresence": {..}}. */
    static TDSFriendInfo friendInfo(JSONObject json) throws Exception {
        return new TDSFriendInfo(user(json.getJSONObject("user")), new TDSFriendRichState(json));
    }

    /**
     * Starts from an unsaved user whose object id is the JSON's user id field, then copies every
     * key onto it, that field included.
     */
    static TDSUser user(JSONObject json) throws LCException {
        TDSUser user = TDSUser.createWithoutData(TDSUser.class, json.optString(Constants.FriendChangeEvent.USER_ID_KEY));
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            user.put(key, json.opt(key));
        }
        return user;
    }
}
