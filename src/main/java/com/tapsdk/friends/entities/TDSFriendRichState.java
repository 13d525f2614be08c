/*
 * Reads a user's online flag and rich-presence map from one JSON object. The same shape is used by
 * friend list entries and by rich-presence websocket events.
 */
package com.tapsdk.friends.entities;

import com.tapsdk.friends.constants.Constants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/** Whether a user is online, and the rich presence (key to value) it has set. */
public class TDSFriendRichState {
    private final boolean online;
    private final Map<String, String> richPresence = new HashMap<>();

    public TDSFriendRichState(JSONObject json) {
        // A missing online field reads as false.
        online = json.optBoolean("online");
        JSONObject presence = json.optJSONObject(Constants.FriendChangeEvent.RICH_PRESENCE_KEY);
        // Without a presence object the map stays empty, never null.
        if (presence != null) {
            for (Iterator<String> keys = presence.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each value is stored as text through optString.
                richPresence.put(key, presence.optString(key));
            }
        }
    }

    public boolean isOnline() {
        return online;
    }

    public Map<String, String> getRichPresence() {
        return richPresence;
    }
}
