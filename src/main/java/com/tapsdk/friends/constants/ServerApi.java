/*
 * Lists the server host suffix and the request paths of the friends API, each held in the url
 * field. Paths ending in "?" or "=" expect query text after them, such as the ids for QUERY_RICH.
 * BASE_URL begins with a dot rather than a slash, so it is not a path.
 */
package com.tapsdk.friends.constants;

public enum ServerApi {
    BASE_URL(".cloud.tds1.tapapis.cn"),

    /**
     * rich presence
     */
    //富状态配置
    RICH_CONFIG("/friend/v1/rich-presence/config"),
    //设置富语句
    SET_RICH("/friend/v1/rich-presence/users/me"),
    //查询富语句
    QUERY_RICH("/friend/v1/rich-presence/users?ids="),

    /**
     * third party friend api
     */
    //关注
    FOLLOW_TAP("/friend/v1/thirdparty/follow"),
    //取消关注
    UNFOLLOW_TAP("/friend/v1/thirdparty/unfollow"),
    //拉黑
    BLOCK_TAP("/friend/v1/thirdparty/block"),
    //取消拉黑
    UNBLOCK_TAP("/friend/v1/thirdparty/unblock"),
    //互相关注
    QUERY_THIRD_PARTY_FRIEND("/friend/v1/thirdparty/mutual-list?"),
    //单方关注
    QUERY_THIRD_PARTY_FOLLOW("/friend/v1/thirdparty/follow-list?"),
    //粉丝
    QUERY_THIRD_PARTY_FANS("/friend/v1/thirdparty/fans-list?"),
    //黑名单
    QUERY_THIRD_PARTY_BLACK("/friend/v1/thirdparty/block-list?"),


    /**
     * These list queries use v2 paths without the thirdparty segment of the four above.
     */
    QUERY_FOLLOW("/friend/v2/follow-list?"),
    QUERY_FANS("/friend/v2/fans-list?"),
    QUERY_BLACK("/friend/v2/block-list?"),
    QUERY_FRIEND("/friend/v2/mutual-list?");


    public String url;

    ServerApi(String url) {
      this.url = url;
    }


}
