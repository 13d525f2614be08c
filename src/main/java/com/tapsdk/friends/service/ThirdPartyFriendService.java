/*
 * Four relation calls share relate, which posts a one-field body keyed by USER_ID_KEY to the
 * chosen endpoint and reports true on success. Four list queries share query, which pairs an
 * endpoint with a FriendType. It builds a GET path from the config's platform and
 * QueryFriendService's paging parameters, then parses the friends and cursor into a
 * ThirdPartyFriendResult. The callback is wrapped in QueryFriendService.CachedPage, whose cached
 * and store hooks read and write ThirdPartyFriendCache. Entries are keyed by the config, the
 * current user's id and the type. When CachedPage calls each hook is decided there, from the
 * cursor it is given.
 */
package com.tapsdk.friends.service;

import android.net.Uri;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.Callback;
import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.constants.ServerApi;
import com.tapsdk.friends.dao.ThirdPartyFriendCache;
import com.tapsdk.friends.entities.ThirdPartyFriendRequestConfig;
import com.tapsdk.friends.entities.ThirdPartyFriendResult;
import com.tapsdk.friends.net.NetUtil;

import java.util.Collections;

import org.json.JSONObject;

/**
 * Third-party relations: follow, unfollow, block and unblock a user, and the friend, followee,
 * follower and block lists on a platform. A first page is kept in ThirdPartyFriendCache and answers
 * when the server cannot.
 */
public class ThirdPartyFriendService {
    private static final ThirdPartyFriendService INSTANCE = new ThirdPartyFriendService();

    public static ThirdPartyFriendService getInstance() {
        return INSTANCE;
    }

    public void followTapUser(String userId, Callback<Boolean> callback) {
        relate(ServerApi.FOLLOW_TAP, userId, callback);
    }

    public void unfollowTapUser(String userId, Callback<Boolean> callback) {
        relate(ServerApi.UNFOLLOW_TAP, userId, callback);
    }

    public void blockTapUser(String userId, Callback<Boolean> callback) {
        relate(ServerApi.BLOCK_TAP, userId, callback);
    }

    public void unblockTapUser(String userId, Callback<Boolean> callback) {
        relate(ServerApi.UNBLOCK_TAP, userId, callback);
    }

    private void relate(ServerApi api, String userId, Callback<Boolean> callback) {
        // The body is a one-field JSON object. With userId "42", it holds only that id under
        // USER_ID_KEY.
        JSONObject body = new JSONObject(Collections.singletonMap(Constants.FriendChangeEvent.USER_ID_KEY, userId));
        NetUtil.post(api.url, body, json -> true, callback);
    }

    public void queryThirdPartyFriendList(ThirdPartyFriendRequestConfig config, String cursor, Callback<ThirdPartyFriendResult> callback) {
        query(ServerApi.QUERY_THIRD_PARTY_FRIEND, Constants.FriendType.FRIEND, config, cursor, callback);
    }

    public void queryThirdPartyFolloweeList(ThirdPartyFriendRequestConfig config, String cursor, Callback<ThirdPartyFriendResult> callback) {
        query(ServerApi.QUERY_THIRD_PARTY_FOLLOW, Constants.FriendType.FOLLOW, config, cursor, callback);
    }

    public void queryThirdPartyFollowerList(ThirdPartyFriendRequestConfig config, String cursor, Callback<ThirdPartyFriendResult> callback) {
        query(ServerApi.QUERY_THIRD_PARTY_FANS, Constants.FriendType.FAN, config, cursor, callback);
    }

    public void queryThirdPartyBlockList(ThirdPartyFriendRequestConfig config, String cursor, Callback<ThirdPartyFriendResult> callback) {
        query(ServerApi.QUERY_THIRD_PARTY_BLACK, Constants.FriendType.BLACK, config, cursor, callback);
    }

    private void query(ServerApi api, Constants.FriendType type, ThirdPartyFriendRequestConfig config, String cursor,
                       Callback<ThirdPartyFriendResult> callback) {
        // A signed-in user is required, because getCurrentUser is dereferenced before any request.
        // The id is taken once, so cache reads and writes use the user who was current when the
        // query started.
        String userId = TDSUser.getCurrentUser().getObjectId();
        ThirdPartyFriendCache cache = ThirdPartyFriendCache.getInstance();
        // The parameters are appended straight after api.url, so each such url must already end
        // where a query parameter can follow. A platform "a b" is sent as "platform=a%20b&"
        // followed by the paging parameters.
        String path = api.url + "platform=" + Uri.encode(config.getPlatform()) + "&" + QueryFriendService.pageParams(config, cursor);
        // optString gives "" when the response has no cursor, so a result can carry an empty
        // cursor rather than null.
        NetUtil.get(path, json -> new ThirdPartyFriendResult(QueryFriendService.friendList(json), json.optString("cursor")),
                new QueryFriendService.CachedPage<ThirdPartyFriendResult>(cursor, callback) {
                    @Override
                    ThirdPartyFriendResult cached() {
                        // The cache lookup uses the same three keys as store below, so a page
                        // stored for one user, platform config and list type is only read back for
                        // that same combination.
                        return cache.getFriendList(config, userId, type);
                    }

                    @Override
                    void store(ThirdPartyFriendResult result) {
                        cache.putData(config, userId, type, result);
                    }
                });
    }
}
