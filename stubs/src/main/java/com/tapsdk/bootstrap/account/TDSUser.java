package com.tapsdk.bootstrap.account;

import cn.leancloud.LCFriendship;
import cn.leancloud.LCFriendshipRequest;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.stub.Cloud;
import io.reactivex.Observable;

/**
 * Stand-in for the maker's account SDK user (sign-in is a service not rebuilt here). Its plainest
 * sign-in: logIn(nickname) makes the user current with a new session token, creating it in the
 * in-memory cloud the first time with an id and a short code; logOut ends the session.
 */
public class TDSUser extends LCUser {
  private static TDSUser current;

  public static synchronized TDSUser logIn(String nickname) {
    TDSUser user = (TDSUser) Cloud.find(Cloud.USER, "nickname", nickname);
    if (user == null) {
      user = new TDSUser();
      user.put("nickname", nickname);
      Cloud.signUp(user);
    }
    user.put("sessionToken", Cloud.newId());
    current = user;
    return user;
  }

  public static synchronized void logOut() {
    if (current != null) {
      current.put("sessionToken", null);
    }
    current = null;
  }

  public static synchronized TDSUser getCurrentUser() {
    return current;
  }

  public static TDSUser currentUser() {
    return getCurrentUser();
  }

  /** This user's friendships: the rows where it follows someone as a friend. */
  public LCQuery<LCFriendship> friendshipQuery() {
    return new LCQuery<LCFriendship>(Cloud.FOLLOWEE).whereEqualTo("user", this).whereEqualTo("friendStatus", true);
  }

  /** True when a request sent by or to this user was deleted. */
  public Observable<Boolean> deleteFriendshipRequest(LCFriendshipRequest request) {
    return Observable.fromCallable(() -> Cloud.deleteRequest(this, request));
  }
}
