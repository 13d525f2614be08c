/*
 * Immutable paging request. QueryFriendService writes the page size as limit and the sort type's
 * value as sort into the query string.
 */
package com.tapsdk.friends.entities;

import com.tapsdk.friends.constants.Constants;

/** One page of a friend list: its size and order. */
public class FriendRequestConfig {
    private final int pageSize;
    private final Constants.SortType sortCondition;

    public FriendRequestConfig(int pageSize, Constants.SortType sortCondition) {
        this.pageSize = pageSize;
        this.sortCondition = sortCondition;
    }

    public int getPageSize() {
        return pageSize;
    }

    public Constants.SortType getSortCondition() {
        return sortCondition;
    }
}
