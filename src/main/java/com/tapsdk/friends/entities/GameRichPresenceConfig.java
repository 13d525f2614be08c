package com.tapsdk.friends.entities;

import android.text.TextUtils;

import org.json.JSONObject;

/** The game's friend config from the server: whether events come over a websocket, and its URL. */
public class GameRichPresenceConfig {
    private final boolean enableWS;
    private final String wsUrl;

    public GameRichPresenceConfig(JSONObject json) {
        enableWS = json.optBoolean("enable_ws");
        wsUrl = json.optString("ws_url");
    }

    /** Usable as it is: a websocket, when enabled, has a URL. */
    public boolean isValid() {
        return !enableWS || !TextUtils.isEmpty(wsUrl);
    }

    public boolean enableWS() {
        return enableWS;
    }

    public String getWsUrl() {
        return wsUrl;
    }
}
