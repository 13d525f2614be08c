package com.tapsdk.friends.entities;

import com.tapsdk.bootstrap.account.TDSUser;

/** A user, with its online state and rich presence when known (else null). */
public class TDSFriendInfo {
    private final TDSUser user;
    private final TDSFriendRichState richState;

    public TDSFriendInfo(TDSUser user, TDSFriendRichState richState) {
        this.user = user;
        this.richState = richState;
    }

    public TDSUser getUser() {
        return user;
    }

    public TDSFriendRichState getRichState() {
        return richState;
    }
}
