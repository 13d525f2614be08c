package com.tapsdk.friends;

import cn.leancloud.LCFriendshipRequest;

import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.entities.TDSFriendRichState;
import com.tapsdk.friends.exceptions.TDSFriendError;

/**
 * Told of the friend request sent to a sharer after a share link was opened, and of each event the
 * friends websocket delivers (codes in Constants.FriendChangeEvent).
 */
public interface FriendStatusChangedListener {
    void onSendFriendRequestToSharer(boolean success, String nickname, TDSFriendError error);

    void onFriendRequestNew(LCFriendshipRequest request);

    void onFriendRequestDeclined(LCFriendshipRequest request);

    void onFriendRequestAccepted(LCFriendshipRequest request);

    void onFriendAdd(TDSFriendInfo friendInfo);

    void onFriendDelete(String userId);

    void onBlackListAdd(String userId);

    void onBlackListDelete(String userId);

    void onFriendOnline(String userId);

    void onFriendOffline(String userId);

    void onRichPresenceChanged(String userId, TDSFriendRichState richState);

    void onConnected();

    void onConnectError(TDSFriendError error);

    void onDisconnected();
}
