package com.tapsdk.antiaddictionui;

import android.os.Build;
import android.util.Base64;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Headers of the open-service calls. The Authorization header is a MAC access token: the key id,
 * a timestamp, a nonce, and an HMAC-SHA1 under the MAC key over them, the method, the request URI,
 * the host and the port.
 */
public class TapTapSignUtil {

    public static String getUA() {
        return "AntiAddictionUI Android/" + Build.VERSION.RELEASE;
    }

    public static String getAuthorization(String url, String method, String kid, String macKey) {
        try {
            URL requestUrl = new URL(url);
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            String nonce = Long.toHexString(new SecureRandom().nextLong());
            int port = requestUrl.getPort() != -1 ? requestUrl.getPort() : requestUrl.getDefaultPort();
            String text = ts + "\n" + nonce + "\n" + method + "\n" + requestUrl.getFile() + "\n"
                    + requestUrl.getHost() + "\n" + port + "\n\n";
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(macKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String signature = Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            return "MAC id=\"" + kid + "\",ts=\"" + ts + "\",nonce=\"" + nonce + "\",mac=\"" + signature + "\"";
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot sign " + url, e);
        }
    }
}
