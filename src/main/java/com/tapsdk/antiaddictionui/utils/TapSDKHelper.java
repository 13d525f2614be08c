package com.tapsdk.antiaddictionui.utils;

import org.json.JSONException;
import org.json.JSONObject;

import platformlogin.PlatformLogin;

public class TapSDKHelper {

    /** The platform login's current token as JSON; empty when nobody is signed in there. */
    public static String getTapTokenJSONStr() {
        try {
            PlatformLogin.Account account = PlatformLogin.currentAccount();
            if (account == null) {
                return "";
            }
            return new JSONObject()
                    .put("kid", account.kid)
                    .put("access_token", account.accessToken)
                    .put("mac_key", account.macKey)
                    .toString();
        } catch (JSONException | NoClassDefFoundError e) {
            // the platform login is not part of this app
            return "";
        }
    }
}
