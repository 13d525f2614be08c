/*
 * Sends the current user's rich presence changes and reads other users' states through NetUtil,
 * all via one shared instance. Setting a single key wraps it in a one-entry map and goes through
 * the map overload. Clearing a single key goes through the list overload, which posts to the same
 * SET_RICH endpoint. An empty key, a null or empty map, or a null or empty key list fails at once
 * with an invalid-param error, and no request is made. Both kinds of post report true on success,
 * whatever the response body holds.
 */
package com.tapsdk.friends.service;

import android.text.TextUtils;

import com.tapsdk.friends.Callback;
import com.tapsdk.friends.ListCallback;
import com.tapsdk.friends.constants.ServerApi;
import com.tapsdk.friends.entities.TDSFriendRichState;
import com.tapsdk.friends.exceptions.TDSFriendError;
import com.tapsdk.friends.net.NetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The current user's rich presence (key to value) and the online state and rich presence of others. */
public class RichStateService {
    private static final RichStateService INSTANCE = new RichStateService();

    public static RichStateService getInstance() {
        return INSTANCE;
    }

    public void setRichPresence(String key, String value, Callback<Boolean> callback) {
        if (TextUtils.isEmpty(key)) {
            fail(callback, key);
            return;
        }
        setRichPresence(Collections.singletonMap(key, value), callback);
    }

    public void setRichPresence(Map<String, String> map, Callback<Boolean> callback) {
        if (map == null || map.isEmpty()) {
            fail(callback, "rich presence");
            return;
        }
        NetUtil.post(ServerApi.SET_RICH.url, new JSONObject(map), json -> true, callback);
    }

    public void clearRichPresence(String key, Callback<Boolean> callback) {
        if (TextUtils.isEmpty(key)) {
            fail(callback, key);
            return;
        }
        clearRichPresences(Collections.singletonList(key), callback);
    }

    /** A key sent as JSON null is cleared. */
    public void clearRichPresences(List<String> keys, Callback<Boolean> callback) {
        if (keys == null || keys.isEmpty()) {
            fail(callback, "rich presence keys");
            return;
        }
        Map<String, Object> cleared = new HashMap<>();
        for (String key : keys) {
            // A null value here is what marks each key for clearing. Duplicate keys collapse into
            // one map entry, so ["a", "a"] sends a single field.
            cleared.put(key, null);
        }
        NetUtil.post(ServerApi.SET_RICH.url, new JSONObject(cleared), json -> true, callback);
    }

    /** The states in the order of the ids. */
    public void queryFriendsRichPresence(List<String> userIds, ListCallback<TDSFriendRichState> callback) {
        // The ids are joined with commas after the QUERY_RICH url, so ["a", "b"] appends "a,b". An
        // empty list still sends the request with nothing appended.
        NetUtil.get(ServerApi.QUERY_RICH.url + TextUtils.join(",", userIds), json -> {
            List<TDSFriendRichState> states = new ArrayList<>();
            // The response must carry a "list" array. Each element becomes one TDSFriendRichState,
            // kept in the order the array gives.
            JSONArray list = json.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                states.add(new TDSFriendRichState(list.getJSONObject(i)));
            }
            return states;
        }, NetUtil.forList(callback));
    }

    /**
     * A null callback is tolerated here, so invalid input given with no callback ends silently.
     */
    private static void fail(Callback<Boolean> callback, String param) {
        if (callback != null) {
            callback.onFail(TDSFriendError.invalidParam(param));
        }
    }
}
