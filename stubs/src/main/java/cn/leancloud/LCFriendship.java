package cn.leancloud;

/** Stand-in for the cloud platform's friendship row: "user" follows "followee" as a friend. */
public class LCFriendship extends LCObject {
  public LCUser getFollowee() {
    return (LCUser) get("followee");
  }
}
