package com.tapsdk.friends;

import android.app.Activity;

import com.tds.common.entities.TapConfig;

/**
 * The host's start: call init once with the host activity and the game's TapConfig, then make every
 * other call on TDSFriendsCore.getInstance().
 */
public class TDSFriends {

    public static void init(Activity activity, TapConfig tapConfig) {
        TDSFriendsCore.getInstance().init(activity, tapConfig);
    }
}
