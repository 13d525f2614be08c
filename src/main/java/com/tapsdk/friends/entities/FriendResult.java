package com.tapsdk.friends.entities;

import java.util.List;

/** A page of a friend list, and the cursor of the next page (empty on the last page). */
public class FriendResult {
    private final List<TDSFriendInfo> friendList;
    private final String cursor;

    public FriendResult(List<TDSFriendInfo> friendList, String cursor) {
        this.friendList = friendList;
        this.cursor = cursor;
    }

    public List<TDSFriendInfo> getFriendList() {
        return friendList;
    }

    public String getCursor() {
        return cursor;
    }
}
