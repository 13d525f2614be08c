/*
 * Sends friends-server requests over HttpURLConnection. initSkyNet must run first to set the host
 * and client values. After that, get and post build headers on the caller's thread, run the call
 * on RxJava's io scheduler, parse the JSON with a Parser and report to a Callback. Every failure,
 * whether network, HTTP status, JSON or parser, reaches the callback's onFail as a TDSFriendError.
 * HTTP error bodies are turned into LCException so their server code survives.
 */
package com.tapsdk.friends.net;

import android.app.Application;
import android.text.TextUtils;

import cn.leancloud.LCException;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.Callback;
import com.tapsdk.friends.ListCallback;
import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.constants.ServerApi;
import com.tapsdk.friends.exceptions.TDSFriendError;
import com.tds.common.entities.TapConfig;

import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The friends server's HTTP calls: JSON in and out, the client and session headers, answered on a
 * background thread. A server error answers its JSON "code" and "error".
 */
public class NetUtil {
    /**
     * Static state set by initSkyNet and read by headers and call. Before init, host is null and
     * the URL becomes "null" plus the path, which fails and is reported through onFail.
     */
    private static String host;
    private static String clientId;
    private static String clientToken;
    private static String lang;

    /**
     * Turns the response JSON into the result; any exception it throws is reported through onFail.
     */
    public interface Parser<T> {
        T parse(JSONObject json) throws Exception;
    }

    /** The host is TapConfig's server URL when set, else the client id's prefix on the base URL. */
    public static void initSkyNet(Application application, TapConfig tapConfig) {
        clientId = tapConfig.getClientId();
        clientToken = tapConfig.getClientToken();
        // Language tag of the app's current locale, for example zh-CN, sent with every request.
        lang = application.getResources().getConfiguration().locale.toLanguageTag();
        host = !TextUtils.isEmpty(tapConfig.getServerUrl()) ? tapConfig.getServerUrl()
                : "https://" + clientId.substring(0, Math.min(8, clientId.length())).toLowerCase(Locale.ROOT)
                + ServerApi.BASE_URL.url;
    }

    /**
     * A new map is built for each request. The session header is added only when a current user
     * has a non-empty session token, so signed-out calls go without it.
     */
    public static Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        headers.put(Constants.HttpHeadName.CLIENT, clientId);
        headers.put(Constants.HttpHeadName.CLIENT_KEY, clientToken);
        headers.put(Constants.HttpHeadName.LANG, lang);
        TDSUser user = TDSUser.getCurrentUser();
        if (user != null && !TextUtils.isEmpty(user.getSessionToken())) {
            headers.put(Constants.HttpHeadName.SESSION, user.getSessionToken());
        }
        return headers;
    }

    public static <T> void get(String path, Parser<T> parser, Callback<T> callback) {
        request("GET", path, null, parser, callback);
    }

    public static <T> void post(String path, JSONObject body, Parser<T> parser, Callback<T> callback) {
        request("POST", path, body, parser, callback);
    }

    /** A list result handed on to a list callback. */
    public static <T> Callback<List<T>> forList(final ListCallback<T> callback) {
        // Passes both outcomes straight through to the list callback.
        return new Callback<List<T>>() {
            @Override
            public void onSuccess(List<T> result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFail(TDSFriendError error) {
                callback.onFail(error);
            }
        };
    }

    private static <T> void request(String method, String path, JSONObject body, Parser<T> parser, Callback<T> callback) {
        // The session is the one current when the call is made.
        Map<String, String> headers = headers();
        // The connection, the parsing and both callbacks all run on an io thread, so host code
        // that touches views must post to the main thread itself.
        Schedulers.io().scheduleDirect(() -> {
            T result;
            try {
                result = parser.parse(call(method, path, body, headers));
            } catch (Exception e) {
                // A null callback makes the call fire-and-forget, and errors are dropped.
                if (callback != null) {
                    callback.onFail(TDSFriendError.throwError(e));
                }
                return;
            }
            if (callback != null) {
                callback.onSuccess(result);
            }
        });
    }

    private static JSONObject call(String method, String path, JSONObject body, Map<String, String> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(host + path).openConnection();
        // REQUEST_LIMIT_TIME is in seconds. For example, a limit of 10 gives 10000 ms for both the
        // connect and the read timeout.
        connection.setConnectTimeout(Constants.NetLimit.REQUEST_LIMIT_TIME * 1000);
        connection.setReadTimeout(Constants.NetLimit.REQUEST_LIMIT_TIME * 1000);
        connection.setRequestMethod(method);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // Only post passes a body; get leaves output off and sends no content type.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Statuses of 400 and above read the error stream, which may be null. Try-with-resources
        // skips closing a null stream, and the loop's null check leaves the body empty.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            byte[] buffer = new byte[4096];
            // Stops when read returns -1 at the end of the stream, and also on 0.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        // An empty body parses as {}. A non-JSON body throws JSONException here, before the status
        // check, and is reported with the OTHER code.
        JSONObject json = new JSONObject(bytes.size() > 0 ? bytes.toString("UTF-8") : "{}");
        if (status >= 400) {
            // The server's code takes precedence; without one the HTTP status is used. For
            // example, a bare 404 gives code 404 with an empty message.
            throw new LCException(json.optInt("code", status), json.optString("error"));
        }
        return json;
    }
}
