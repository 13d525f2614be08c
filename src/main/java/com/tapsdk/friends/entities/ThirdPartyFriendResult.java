package com.tapsdk.friends.entities;

import java.util.List;

/** A page of a third-party friend list, and the cursor of the next page. */
public class ThirdPartyFriendResult extends FriendResult {

    public ThirdPartyFriendResult(List<TDSFriendInfo> friendList, String cursor) {
        super(friendList, cursor);
    }
}
