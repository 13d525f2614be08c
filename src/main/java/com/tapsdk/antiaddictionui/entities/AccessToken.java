package com.tapsdk.antiaddictionui.entities;

import org.json.JSONException;
import org.json.JSONObject;

/** The platform login's MAC token, read from its JSON; empty fields when there is none. */
public class AccessToken {
    public String accessToken = "";
    public String kid = "";
    public String macKey = "";

    public AccessToken(String json) {
        try {
            JSONObject token = new JSONObject(json);
            accessToken = token.optString("access_token");
            kid = token.optString("kid");
            macKey = token.optString("mac_key");
        } catch (JSONException e) {
            // no token
        }
    }
}
