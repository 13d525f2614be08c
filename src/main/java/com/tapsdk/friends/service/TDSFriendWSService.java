package com.tapsdk.friends.service;

import com.tapsdk.friends.TDSFriendsPlatform;
import com.tapsdk.friends.constants.Constants.FriendChangeEvent;
import com.tapsdk.friends.net.NetUtil;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

/**
 * The friends websocket: opened with the client and session headers, each message handed to
 * HandleMessageService, its own open, error and close reported there as connection events.
 */
public class TDSFriendWSService {
    private static final TDSFriendWSService INSTANCE = new TDSFriendWSService();
    private volatile WebSocketClient client;
    private String url;

    public static TDSFriendWSService getInstance() {
        return INSTANCE;
    }

    public synchronized void connect(String url) {
        this.url = url;
        WebSocketClient replaced = client;
        client = new WebSocketClient(URI.create(url), NetUtil.headers()) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                dispatch(this, FriendChangeEvent.CONNECTED, null);
            }

            @Override
            public void onMessage(String message) {
                deliver(this, message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                dispatch(this, FriendChangeEvent.DISCONNECTED, reason);
            }

            @Override
            public void onError(Exception e) {
                dispatch(this, FriendChangeEvent.CONNECT_ERROR, String.valueOf(e));
            }
        };
        if (replaced != null) {
            replaced.close(); // reports nothing more: client is no longer it
        }
        client.connect();
    }

    /** Closes the socket; no reconnect follows until the next connect. */
    public synchronized void disconnect() {
        url = null;
        if (client != null) {
            client.close();
            client = null;
        }
    }

    /** Reconnects a closed socket that was not disconnected, when the platform's run state allows. */
    public synchronized void checkConnection() {
        // The client reports its close while still closing.
        boolean closed = client == null || client.isClosing() || client.isClosed();
        if (url != null && closed && TDSFriendsPlatform.getInstance().checkRunState()) {
            connect(url);
        }
    }

    private void dispatch(WebSocketClient from, int type, String error) {
        deliver(from, "{\"type\":" + type + ",\"error\":" + JSONObject.quote(error) + "}");
    }

    /** Hands on what a client reports, unless connect has replaced it since. */
    private void deliver(WebSocketClient from, String message) {
        WebSocketClient current = client;
        if (current == from || current == null) {
            HandleMessageService.getInstance().handleMessage(message);
        }
    }
}
