package cn.leancloud;

import cn.leancloud.json.JSONObject;
import cn.leancloud.stub.Cloud;
import io.reactivex.Observable;

import java.util.Map;

/**
 * Stand-in for the cloud platform's user: its session token, and the friend request and follow
 * calls, done on the in-memory cloud (cn.leancloud.stub.Cloud) for this user.
 */
public class LCUser extends LCObject {

  public String getSessionToken() {
    return (String) get("sessionToken");
  }

  /** The user as the given class, or null when it is not one. */
  public static <T extends LCUser> T cast(LCUser user, Class<T> clazz) {
    return clazz.isInstance(user) ? clazz.cast(user) : null;
  }

  public Observable<LCFriendshipRequest> applyFriendshipInBackground(LCUser friend, Map<String, Object> attributes) {
    return Observable.fromCallable(() -> Cloud.apply(this, friend, attributes));
  }

  /**
   * Requests with the given status sent to this user (requestToMe) or by it. Rows always hold whole
   * users here, so includeTargetUser changes nothing.
   */
  public LCQuery<LCFriendshipRequest> friendshipRequestQuery(int status, boolean includeTargetUser, boolean requestToMe) {
    return new LCQuery<LCFriendshipRequest>(Cloud.REQUEST)
        .whereEqualTo(requestToMe ? "friend" : "user", this)
        .whereEqualTo("status", status);
  }

  public Observable<LCFriendshipRequest> acceptFriendshipRequest(LCFriendshipRequest request, Map<String, Object> attributes) {
    return Observable.fromCallable(() -> Cloud.answer(this, request, true, attributes));
  }

  public Observable<LCFriendshipRequest> declineFriendshipRequest(LCFriendshipRequest request) {
    return Observable.fromCallable(() -> Cloud.answer(this, request, false, null));
  }

  public Observable<JSONObject> followInBackground(String userId) {
    return followInBackground(userId, null);
  }

  public Observable<JSONObject> followInBackground(String userId, Map<String, Object> attributes) {
    return Observable.fromCallable(() -> result(Cloud.follow(Cloud.FOLLOWEE, this, Cloud.user(userId), attributes, false)));
  }

  /** Also ends a friendship: the other side keeps following, but no longer as a friend. */
  public Observable<JSONObject> unfollowInBackground(String userId) {
    return Observable.fromCallable(() -> result(Cloud.unfollow(Cloud.FOLLOWEE, this, Cloud.user(userId))));
  }

  private static JSONObject result(LCObject relation) {
    JSONObject result = new JSONObject();
    result.put("objectId", relation.getObjectId());
    return result;
  }
}
