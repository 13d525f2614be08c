/*
 * Friend-module error as a code and a message. The factories map uninitialized state, bad
 * parameters, LeanCloud exceptions and other throwables onto codes from Constants.
 */
package com.tapsdk.friends.exceptions;

import cn.leancloud.LCException;

import com.tapsdk.friends.constants.Constants;

public class TDSFriendError {
    public final int code;
    public final String detailMessage;

    public TDSFriendError(int code, String detailMessage) {
        this.code = code;
        this.detailMessage = detailMessage;
    }

    public static TDSFriendError initOrLoginError() {
        return new TDSFriendError(Constants.COMMON_ERROR_CODE.UNINITIALIZED, "not initialized or not logged in");
    }

    public static TDSFriendError invalidParam(String param) {
        return new TDSFriendError(Constants.COMMON_ERROR_CODE.INVALID_PARAM, "invalid param: " + param);
    }

    /**
     * Uses the same INVALID_PARAM code as invalidParam; only the message differs, naming the
     * action number and method.
     */
    public static TDSFriendError invalidAction(int action, String method) {
        return new TDSFriendError(Constants.COMMON_ERROR_CODE.INVALID_PARAM, "invalid action " + action + " in " + method);
    }

    public static TDSFriendError lcError(LCException e) {
        return new TDSFriendError(e.getCode(), e.getMessage());
    }

    /**
     * An LCException keeps its own code and message, which is how NetUtil's HTTP errors carry the
     * server's code. Any other throwable becomes OTHER, and a null message turns into the text
     * "null" through String.valueOf.
     */
    public static TDSFriendError throwError(Throwable e) {
        if (e instanceof LCException) {
            return lcError((LCException) e);
        }
        return new TDSFriendError(Constants.COMMON_ERROR_CODE.OTHER, String.valueOf(e.getMessage()));
    }
}
