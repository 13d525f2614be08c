/*
 * All tables, presence and connection counts live in static maps inside this JVM, so the data
 * lasts only as long as the process and is shared by every caller in it, unlike the cloud service,
 * which keeps rows on its servers.
 */
package cn.leancloud.stub;

import cn.leancloud.LCException;
import cn.leancloud.LCFriendship;
import cn.leancloud.LCFriendshipRequest;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.function.BiConsumer;

import org.json.JSONObject;

/**
 * Stand-in for the account/cloud platform's storage: one in-memory cloud of tables of rows (users,
 * friend requests, follow and friendship rows, third-party follow and block rows), with each user's
 * rich presence and open websocket count. The LC* stand-ins and CloudServer work on it; an event for
 * a user goes to the sink CloudServer sets. Event types are the friends module's FriendChangeEvent
 * codes.
 */
public final class Cloud {
  public static final String USER = "_User";
  public static final String REQUEST = "_FriendshipRequest";
  public static final String FOLLOWEE = "_Followee";
  public static final String TAP_FOLLOW = "_ThirdPartyFollow";
  public static final String TAP_BLOCK = "_ThirdPartyBlock";

  private static final Map<String, List<LCObject>> tables = new HashMap<>();
  private static final Map<String, Map<String, Object>> presence = new HashMap<>();
  private static final Map<String, Integer> connections = new HashMap<>();
  private static final Random random = new Random();
  static volatile BiConsumer<String, JSONObject> sink;

  private Cloud() {
  }

  private static List<LCObject> rows(String table) {
    return tables.computeIfAbsent(table, name -> new ArrayList<>());
  }

  public static synchronized List<LCObject> table(String table) {
    return new ArrayList<>(rows(table));
  }

  public static String newId() {
    return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
  }

  public static boolean same(Object a, Object b) {
    if (a instanceof LCObject && b instanceof LCObject) {
      return Objects.equals(((LCObject) a).getObjectId(), ((LCObject) b).getObjectId());
    }
    return Objects.equals(a, b);
  }

  public static synchronized LCObject find(String table, String key, Object value) {
    for (LCObject row : rows(table)) {
      if (same(row.get(key), value)) {
        return row;
      }
    }
    return null;
  }

  private static LCObject insert(String table, LCObject row) {
    row.put("objectId", newId());
    rows(table).add(row);
    return row;
  }

  /** Stores a new user with an id and a six-character short code of its own. */
  public static synchronized void signUp(LCUser user) {
    StringBuilder code;
    do {
      code = new StringBuilder();
      while (code.length() < 6) {
        code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
      }
    } while (find(USER, "shortCode", code.toString()) != null);
    user.put("shortCode", code.toString());
    insert(USER, user);
  }

  public static synchronized LCUser user(String objectId) throws LCException {
    LCObject user = objectId == null ? null : find(USER, "objectId", objectId);
    if (user == null) {
      throw new LCException(LCException.NOT_FOUND, "no user " + objectId);
    }
    return (LCUser) user;
  }

  public static synchronized LCUser session(String token) throws LCException {
    LCObject user = token == null || token.isEmpty() ? null : find(USER, "sessionToken", token);
    if (user == null) {
      throw new LCException(LCException.UNAUTHORIZED, "invalid session token");
    }
    return (LCUser) user;
  }

  public static synchronized LCFriendshipRequest apply(LCUser me, LCUser friend, Map<String, Object> attributes) throws LCException {
    LCUser to = user(friend.getObjectId());
    if (same(me, to)) {
      throw new LCException(LCException.INVALID_PARAMETER, "a user cannot ask itself");
    }
    LCFriendshipRequest request = new LCFriendshipRequest();
    request.put("user", me);
    request.put("friend", to);
    request.put("status", LCFriendshipRequest.STATUS_PENDING);
    request.put("attributes", attributes);
    insert(REQUEST, request);
    notify(to, json("type", 0, "request", requestJson(request)));
    return request;
  }

  /** Accepting makes both users friends, the asker's row with the attributes it asked with. */
  public static synchronized LCFriendshipRequest answer(LCUser me, LCFriendshipRequest request, boolean accept,
                                                        Map<String, Object> attributes) throws LCException {
    LCObject row = request == null ? null : find(REQUEST, "objectId", request.getObjectId());
    if (row == null || !same(row.get("friend"), me) || !same(row.get("status"), LCFriendshipRequest.STATUS_PENDING)) {
      throw new LCException(LCException.NOT_FOUND, "no pending request to this user");
    }
    LCUser from = (LCUser) row.get("user");
    row.put("status", accept ? LCFriendshipRequest.STATUS_ACCEPTED : LCFriendshipRequest.STATUS_DECLINED);
    notify(from, json("type", accept ? 2 : 1, "request", requestJson(row)));
    if (accept) {
      @SuppressWarnings("unchecked")
      Map<String, Object> asked = (Map<String, Object>) row.get("attributes");
      follow(FOLLOWEE, from, me, asked, true);
      follow(FOLLOWEE, me, from, attributes, true);
      notify(from, json("type", 10, "friend", info(me)));
      notify(me, json("type", 10, "friend", info(from)));
    }
    return (LCFriendshipRequest) row;
  }

  public static synchronized boolean deleteRequest(LCUser me, LCFriendshipRequest request) {
    LCObject row = request == null ? null : find(REQUEST, "objectId", request.getObjectId());
    return row != null && (same(row.get("user"), me) || same(row.get("friend"), me)) && rows(REQUEST).remove(row);
  }

  /** The row "from follows to" in the table, added when missing; friend marks it a friendship. */
  public static synchronized LCObject follow(String table, LCUser from, LCUser to, Map<String, Object> attributes,
                                             boolean friend) throws LCException {
    if (same(from, to)) {
      throw new LCException(LCException.INVALID_PARAMETER, "a user cannot follow itself");
    }
    LCObject row = edge(table, from, to);
    if (row == null) {
      row = insert(table, FOLLOWEE.equals(table) ? new LCFriendship() : new LCObject());
      row.put("user", from);
      row.put("followee", to);
      row.put("friendStatus", false);
    }
    if (friend) {
      row.put("friendStatus", true);
    }
    if (attributes != null) {
      for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
        row.put(attribute.getKey(), attribute.getValue());
      }
    }
    return row;
  }

  /** Removes "from follows to"; a friendship ends on both sides. */
  public static synchronized LCObject unfollow(String table, LCUser from, LCUser to) throws LCException {
    LCObject row = edge(table, from, to);
    if (row == null) {
      throw new LCException(LCException.NOT_FOUND, "no such relation");
    }
    rows(table).remove(row);
    LCObject back = edge(table, to, from);
    if (Boolean.TRUE.equals(row.get("friendStatus")) && back != null) {
      back.put("friendStatus", false);
      notify(to, json("type", 11, "objectId", from.getObjectId()));
    }
    return row;
  }

  private static LCObject edge(String table, LCObject from, LCObject to) {
    for (LCObject row : rows(table)) {
      if (same(row.get("user"), from) && same(row.get("followee"), to)) {
        return row;
      }
    }
    return null;
  }

  /** Users that me follows ("follow"), that follow me ("fans"), or both ("mutual") in the table. */
  public static synchronized List<LCUser> related(String table, LCUser me, String kind) {
    List<LCUser> users = new ArrayList<>();
    for (LCObject row : rows(table)) {
      boolean mine = same(row.get("user"), me);
      LCUser other = (LCUser) row.get(mine ? "followee" : "user");
      boolean toMe = same(row.get("followee"), me);
      if ("follow".equals(kind) && mine || "fans".equals(kind) && toMe
          || "mutual".equals(kind) && mine && edge(table, other, me) != null) {
        users.add(other);
      }
    }
    return users;
  }

  private static List<LCUser> friends(LCUser me) {
    List<LCUser> friends = new ArrayList<>();
    for (LCObject row : rows(FOLLOWEE)) {
      if (same(row.get("user"), me) && Boolean.TRUE.equals(row.get("friendStatus"))) {
        friends.add((LCUser) row.get("followee"));
      }
    }
    return friends;
  }

  /** Sets each given key of the user's rich presence; a JSON null clears it. Friends hear of it. */
  public static synchronized void setPresence(LCUser me, JSONObject changes) {
    Map<String, Object> current = presence.computeIfAbsent(me.getObjectId(), id -> new LinkedHashMap<>());
    for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
      String key = keys.next();
      current.put(key, changes.opt(key));
      if (changes.isNull(key)) {
        current.remove(key);
      }
    }
    for (LCUser friend : friends(me)) {
      notify(friend, json("type", 31, "objectId", me.getObjectId(), "online", isOnline(me),
          "richPresence", new JSONObject(current)));
    }
  }

  /** Counts the user's open websockets; friends hear when the first opens and the last closes. */
  public static synchronized void connected(LCUser me, boolean open) {
    int count = connections.getOrDefault(me.getObjectId(), 0) + (open ? 1 : -1);
    connections.put(me.getObjectId(), count);
    if (count == (open ? 1 : 0)) {
      for (LCUser friend : friends(me)) {
        notify(friend, json("type", open ? 20 : 21, "objectId", me.getObjectId()));
      }
    }
  }

  public static synchronized boolean isOnline(LCUser user) {
    return connections.getOrDefault(user.getObjectId(), 0) > 0;
  }

  /** A user as lists show it: the user, whether online, and its rich presence. */
  public static synchronized JSONObject info(LCUser user) {
    Map<String, Object> richPresence = presence.getOrDefault(user.getObjectId(), new HashMap<>());
    return json("user", userJson(user), "online", isOnline(user), "richPresence", new JSONObject(richPresence));
  }

  private static JSONObject userJson(LCObject user) {
    return json("objectId", user.getObjectId(), "nickname", user.get("nickname"), "shortCode", user.get("shortCode"));
  }

  private static JSONObject requestJson(LCObject request) {
    return json("objectId", request.getObjectId(), "status", request.get("status"),
        "user", userJson((LCObject) request.get("user")), "friend", userJson((LCObject) request.get("friend")));
  }

  public static JSONObject json(Object... keysAndValues) {
    Map<String, Object> map = new LinkedHashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return new JSONObject(map);
  }

  /**
   * With no sink set, the event is dropped without any error. The platform itself would not lose a
   * notification just because no listener was registered in this process.
   */
  public static void notify(LCUser user, JSONObject event) {
    BiConsumer<String, JSONObject> target = sink;
    if (target != null) {
      target.accept(user.getObjectId(), event);
    }
  }
}
