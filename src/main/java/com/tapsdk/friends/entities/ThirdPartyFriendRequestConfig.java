package com.tapsdk.friends.entities;

import com.tapsdk.friends.constants.Constants;

/** One page of a third-party friend list on the given platform. */
public class ThirdPartyFriendRequestConfig extends FriendRequestConfig {
    private final String platform;

    public ThirdPartyFriendRequestConfig(String platform, int pageSize, Constants.SortType sortCondition) {
        super(pageSize, sortCondition);
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }
}
