package com.tapsdk.friends.utils;

import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareUtil {

    /**
     * The share link with an `ext` query parameter that TDSFriendsRouterPageActivity decodes: URL-safe
     * Base64 of {"func": action, "identity": uid, "role_name": nickname}, the nickname left out when
     * null.
     */
    public static String generateShareEncodeMessage(String link, String nickname, String uid, String action) {
        Map<String, String> message = new HashMap<>();
        message.put("func", action);
        message.put("identity", uid);
        if (nickname != null) {
            message.put("role_name", nickname);
        }
        byte[] bytes = new JSONObject(message).toString().getBytes(StandardCharsets.UTF_8);
        String ext = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
        return link + (link.contains("?") ? "&" : "?") + "ext=" + Uri.encode(ext);
    }
}
