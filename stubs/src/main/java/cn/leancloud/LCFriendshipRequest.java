package cn.leancloud;

/** Stand-in for the cloud platform's friend request: "user" asked "friend"; its "status" is one of these. */
public class LCFriendshipRequest extends LCObject {
  public static final int STATUS_PENDING = 1;
  public static final int STATUS_ACCEPTED = 2;
  public static final int STATUS_DECLINED = 3;
}
