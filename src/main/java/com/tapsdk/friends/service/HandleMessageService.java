/*
 * Singleton dispatcher for friends websocket messages. The listener field is volatile and read
 * once per message, so it can be set or removed on another thread while messages arrive. Malformed
 * messages and unknown types are only logged, and nothing is thrown back to the caller. Request
 * and friend payloads are rebuilt into LeanCloud objects through QueryFriendService's static
 * helpers.
 */
package com.tapsdk.friends.service;

import cn.leancloud.LCFriendshipRequest;
import cn.leancloud.LCObject;

import com.tapsdk.friends.FriendStatusChangedListener;
import com.tapsdk.friends.constants.Constants.FriendChangeEvent;
import com.tapsdk.friends.entities.TDSFriendRichState;
import com.tapsdk.friends.exceptions.TDSFriendError;
import com.tapsdk.friends.utils.LogUtil;

import org.json.JSONObject;

/**
 * Holds the host's FriendStatusChangedListener and turns each friends websocket message, a JSON
 * object with the event "type" (FriendChangeEvent codes), into the matching listener call.
 */
public class HandleMessageService {
    private static final HandleMessageService INSTANCE = new HandleMessageService();
    /**
     * Null means there is no host listener, and messages are then dropped unparsed.
     */
    private volatile FriendStatusChangedListener listener;

    public static HandleMessageService getInstance() {
        return INSTANCE;
    }

    public void setFriendStatusChangedListener(FriendStatusChangedListener listener) {
        this.listener = listener;
    }

    public void removeFriendChangeListener() {
        listener = null;
    }

    public FriendStatusChangedListener getFriendStatusChangedListener() {
        return listener;
    }

    public void handleMessage(String message) {
        // The local copy keeps one listener for the whole dispatch, even if
        // removeFriendChangeListener runs meanwhile.
        FriendStatusChangedListener listener = this.listener;
        if (listener == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(message);
            // Empty string when the message has no user id field; only the id-only events use it.
            String userId = json.optString(FriendChangeEvent.USER_ID_KEY);
            // getInt throws when type is missing or not numeric, and the catch below logs it.
            switch (json.getInt("type")) {
                case FriendChangeEvent.FRIEND_REQUEST_NEW:
                    listener.onFriendRequestNew(request(json));
                    break;
                case FriendChangeEvent.FRIEND_REQUEST_DECLINE:
                    listener.onFriendRequestDeclined(request(json));
                    break;
                case FriendChangeEvent.FRIEND_REQUEST_ACCEPT:
                    listener.onFriendRequestAccepted(request(json));
                    break;
                case FriendChangeEvent.FRIEND_ADD:
                    // The friend object has the same shape as a friend list entry: a user plus its
                    // online state and presence.
                    listener.onFriendAdd(QueryFriendService.friendInfo(json.getJSONObject(FriendChangeEvent.FRIEND_KEY)));
                    break;
                case FriendChangeEvent.FRIEND_DELETE:
                    listener.onFriendDelete(userId);
                    break;
                case FriendChangeEvent.BLACK_ADD:
                    listener.onBlackListAdd(userId);
                    break;
                case FriendChangeEvent.BLACK_DELETE:
                    listener.onBlackListDelete(userId);
                    break;
                case FriendChangeEvent.ONLINE:
                    listener.onFriendOnline(userId);
                    break;
                case FriendChangeEvent.OFFLINE:
                    listener.onFriendOffline(userId);
                    break;
                case FriendChangeEvent.RICH_PRESENCE_CHANGE:
                    // Online and presence are read from the top level of the message itself.
                    listener.onRichPresenceChanged(userId, new TDSFriendRichState(json));
                    break;
                case FriendChangeEvent.CONNECTED:
                    listener.onConnected();
                    break;
                case FriendChangeEvent.CONNECT_ERROR:
                    // The error code is the event code itself, and the text is the server's error,
                    // empty if absent.
                    listener.onConnectError(new TDSFriendError(FriendChangeEvent.CONNECT_ERROR, json.optString("error")));
                    break;
                case FriendChangeEvent.DISCONNECTED:
                    listener.onDisconnected();
                    break;
                default:
                    LogUtil.logd("unknown friend event " + message);
            }
        } catch (Exception e) {
            // This catch also covers exceptions thrown by the host listener, so neither a bad
            // message nor a failing callback reaches the caller.
            LogUtil.loge("bad friend event " + message + " " + e);
        }
    }

    /**
     * Builds an unsaved LCFriendshipRequest whose object id is the request's user id field. The
     * user and friend are TDSUser objects filled from their JSON, and status defaults to 0. A
     * missing request, user or friend object throws.
     */
    private static LCFriendshipRequest request(JSONObject json) throws Exception {
        JSONObject message = json.getJSONObject(FriendChangeEvent.REQUEST_KEY);
        LCFriendshipRequest request = LCObject.createWithoutData(LCFriendshipRequest.class,
                message.optString(FriendChangeEvent.USER_ID_KEY));
        request.put("user", QueryFriendService.user(message.getJSONObject("user")));
        request.put("friend", QueryFriendService.user(message.getJSONObject("friend")));
        request.put("status", message.optInt("status"));
        return request;
    }
}
