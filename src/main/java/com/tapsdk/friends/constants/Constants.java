/*
 * Groups constant values for the friends SDK: string codes for list types, sort orders and
 * third-party actions, integer action and event codes, request header names, SDK identity and
 * error codes. FriendType and SortType values are used by the caches when building their keys.
 */
package com.tapsdk.friends.constants;

public class Constants {

    public enum FriendType {
        FRIEND("friend"),//互相关注
        FOLLOW("follow"),//关注，当前登录用户单向关注
        FAN("fans"),//粉丝，单向关注当前登录用户
        BLACK("black");//黑名单列表
        public String value;

        FriendType(String value) {
          this.value = value;
        }
    }

    /**
     * Its value becomes part of each cache key, taken from the request's sort condition.
     */
    public enum SortType{
        NONE("none"),
        ONLINE("online");
        public String value;
        SortType(String value){
          this.value = value;
        }
    }


    public enum FriendRequestAction {
        //     * 操作类型，0 拒绝好友邀请，1 接受好友邀请，2 删除好友
        DECLINE(0),//拒绝
        ACCEPT(1),//接受
        DELETE(2);//删除
        public int value;

        FriendRequestAction(int value) {
            this.value = value;
        }

        /**
         * Maps a numeric code back to its constant: 1 gives ACCEPT, and any code outside 0 to 2
         * gives null, which callers must handle.
         */
        public static FriendRequestAction convertValue(int value){
            switch (value){
                case 0:
                    return DECLINE;
                case 1:
                    return ACCEPT;
                case 2:
                    return DELETE;
                default:
                    return null;
            }

        }
    }

    public enum ThirdPartyFriendAction{
        FOLLOW("follow"),
        UNFOLLOW("unfollow"),
        BLOCK("block"),
        UNBLOCK("unblock");

        /**
         * Package-private, unlike the value fields of the other enums, so only code in this
         * package can read it.
         */
        String value;
        ThirdPartyFriendAction(String value) {
          this.value = value;
        }
    }

    public static class NetLimit {
        public static final int REQUEST_LIMIT_TIME = 30;
    }

    public static class HttpHeadName {
        public static final String CLIENT = "X-LC-Id";
        public static final String CLIENT_KEY = "X-LC-Key";
        public static final String LANG = "lang";
        public static final String SESSION = "X-LC-Session";
    }

    public static class SDK_INFO {
        public static final String SDK_NAME = "TDSFriendsSDK";
        public static final String SDK_VERSION = "3.5.0";
    }

    public static class Event{
        public static final int INVITATION = 130001;
    }

    /**
     * Keys and integer codes for friend change events, grouped by range: 0 to 2 friend requests,
     * 10 and 11 friend list, 15 and 16 blacklist, 20 to 31 presence, 100 to 102 connection state.
     */
    public static class FriendChangeEvent {

        public static final String FRIEND_KEY = "friend";
        public static final String REQUEST_KEY = "request";
        public static final String USER_ID_KEY = "objectId";
        public static final String RICH_PRESENCE_KEY = "richPresence";

        public static final int FRIEND_REQUEST_NEW = 0;
        public static final int FRIEND_REQUEST_DECLINE = 1;
        public static final int FRIEND_REQUEST_ACCEPT = 2;
        public static final int FRIEND_ADD = 10;
        public static final int FRIEND_DELETE = 11;
        public static final int BLACK_ADD = 15;
        public static final int BLACK_DELETE = 16;

        public static final int ONLINE = 20;
        public static final int OFFLINE = 21;
        public static final int RICH_PRESENCE_CHANGE = 31;

        public static final int CONNECTED = 100;
        public static final int CONNECT_ERROR = 101;
        public static final int DISCONNECTED = 102;
    }

    public static class COMMON_ERROR_CODE {
        public static final int INVALID_PARAM = 9304;
        public static final int UNINITIALIZED = 9303;
        public static final int RATE_LIMITED = 503;
        public static final int OTHER = 999;

    }

    /**
     * INVITE is compared with the "func" field of deep link payloads in the router activity.
     */
    public static class ShareType{
        public static final String INVITE = "invitation";
    }



}
