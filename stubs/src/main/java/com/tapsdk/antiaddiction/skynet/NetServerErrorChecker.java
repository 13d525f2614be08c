// Stand-in for the anti-addiction kit the UI module drives (not fetched; see README).
package com.tapsdk.antiaddiction.skynet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/** Turns a service answer {"success": false, "data": {"msg": ...}} into an error carrying msg. */
public class NetServerErrorChecker {
    public void check(JsonObject body) throws IOException {
        JsonElement success = body.get("success");
        if (success != null && !success.getAsBoolean()) {
            JsonElement data = body.get("data");
            JsonElement msg = data != null && data.isJsonObject() ? data.getAsJsonObject().get("msg") : null;
            throw new IOException(msg != null ? msg.getAsString() : "server error");
        }
    }
}
