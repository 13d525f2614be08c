/*
 * Serves the in-memory Cloud through two loopback servers. start brings up the websocket first and
 * waits up to ten seconds for it, so the config route can report its port. It then installs
 * Events.send as Cloud.sink; send writes the event to each open socket whose attached user has the
 * given id, and stop removes the sink before closing both servers. Every HTTP request goes through
 * handle, which turns route's result or exception into a JSON body. An LCException code from 400
 * to 599 becomes the status; any other failure gives 400.
 */
package cn.leancloud.stub;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the cloud platform's friend service: serves the in-memory Cloud on 127.0.0.1, over
 * HTTP at the friends module's ServerApi paths (rich presence, third-party relations, friend lists)
 * and over a websocket that pushes each signed-in user's events. Requests must carry the client id
 * and token it was made with, and a valid session token except for the config.
 */
public class CloudServer {
  private static final String THIRD_PARTY = "/friend/v1/thirdparty/";

  private final String clientId;
  private final String clientToken;
  private HttpServer http;
  private Events events;

  public CloudServer(String clientId, String clientToken) {
    this.clientId = clientId;
    this.clientToken = clientToken;
  }

  /** Starts both servers on free loopback ports. */
  public CloudServer start() throws IOException, InterruptedException {
    events = new Events();
    events.start();
    events.started.await(10, TimeUnit.SECONDS);
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    http.createContext("/", this::handle);
    http.setExecutor(Executors.newCachedThreadPool());
    http.start();
    Cloud.sink = events::send;
    return this;
  }

  /** The server URL setting that points the friends module here. */
  public String getUrl() {
    return "http://127.0.0.1:" + http.getAddress().getPort();
  }

  /** Closes every open websocket, as a lost network would. */
  public void dropConnections() {
    for (WebSocket connection : events.getConnections()) {
      connection.close(1001, "dropped");
    }
  }

  public void stop() throws InterruptedException {
    Cloud.sink = null;
    http.stop(0);
    events.stop();
  }

  private void handle(HttpExchange exchange) throws IOException {
    int status = 200;
    JSONObject answer;
    try {
      answer = route(exchange);
    } catch (LCException e) {
      status = e.getCode() >= 400 && e.getCode() < 600 ? e.getCode() : 400;
      answer = Cloud.json("code", e.getCode(), "error", e.getMessage());
    } catch (Exception e) {
      status = 400;
      answer = Cloud.json("code", LCException.INVALID_PARAMETER, "error", String.valueOf(e));
    }
    byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private JSONObject route(HttpExchange exchange) throws Exception {
    Headers headers = exchange.getRequestHeaders();
    if (!clientId.equals(headers.getFirst("X-LC-Id")) || !clientToken.equals(headers.getFirst("X-LC-Key"))) {
      throw new LCException(LCException.UNAUTHORIZED, "unknown client");
    }
    String path = exchange.getRequestURI().getPath();
    Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
    if (path.equals("/friend/v1/rich-presence/config")) {
      return Cloud.json("enable_ws", true, "ws_url", "ws://127.0.0.1:" + events.getPort());
    }
    LCUser me = Cloud.session(headers.getFirst("X-LC-Session"));
    if (path.equals("/friend/v1/rich-presence/users/me")) {
      Cloud.setPresence(me, new JSONObject(body(exchange)));
      return Cloud.json();
    }
    if (path.equals("/friend/v1/rich-presence/users")) {
      List<JSONObject> list = new ArrayList<>();
      for (String id : query.getOrDefault("ids", "").split(",")) {
        list.add(Cloud.info(Cloud.user(id)));
      }
      return Cloud.json("list", new JSONArray(list));
    }
    if (path.endsWith("-list")) {
      return list(path, me, query);
    }
    if (path.startsWith(THIRD_PARTY)) {
      return relate(path.substring(THIRD_PARTY.length()), me, Cloud.user(new JSONObject(body(exchange)).optString("objectId")));
    }
    throw new LCException(LCException.NOT_FOUND, "no such path " + path);
  }

  /** Third-party follow, unfollow, block and unblock; the blocker hears of its block list change. */
  private JSONObject relate(String action, LCUser me, LCUser other) throws LCException {
    boolean block = action.endsWith("block");
    String table = block ? Cloud.TAP_BLOCK : Cloud.TAP_FOLLOW;
    if (action.startsWith("un")) {
      Cloud.unfollow(table, me, other);
    } else {
      Cloud.follow(table, me, other, null, false);
    }
    if (block) {
      Cloud.notify(me, Cloud.json("type", action.startsWith("un") ? 16 : 15, "objectId", other.getObjectId()));
    }
    return Cloud.json();
  }

  /** A page of a mutual, follow, fans or block list; "online" sorts online users first. */
  private JSONObject list(String path, LCUser me, Map<String, String> query) {
    String kind = path.substring(path.lastIndexOf('/') + 1, path.length() - "-list".length());
    String table = kind.equals("block") ? Cloud.TAP_BLOCK : path.startsWith(THIRD_PARTY) ? Cloud.TAP_FOLLOW : Cloud.FOLLOWEE;
    List<LCUser> users = Cloud.related(table, me, kind.equals("block") ? "follow" : kind);
    if ("online".equals(query.get("sort"))) {
      users.sort((a, b) -> Boolean.compare(Cloud.isOnline(b), Cloud.isOnline(a)));
    }
    int from = Math.min(Integer.parseInt(query.getOrDefault("cursor", "0")), users.size());
    int to = Math.min(from + Integer.parseInt(query.getOrDefault("limit", "20")), users.size());
    List<JSONObject> page = new ArrayList<>();
    for (LCUser user : users.subList(from, to)) {
      page.add(Cloud.info(user));
    }
    return Cloud.json("list", new JSONArray(page), "cursor", to < users.size() ? String.valueOf(to) : "");
  }

  private static Map<String, String> query(String raw) throws IOException {
    Map<String, String> query = new HashMap<>();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      int equals = pair.indexOf('=');
      if (equals > 0) {
        query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
      }
    }
    return query;
  }

  private static String body(HttpExchange exchange) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    try (InputStream in = exchange.getRequestBody()) {
      for (int n; (n = in.read(buffer)) > 0; ) {
        bytes.write(buffer, 0, n);
      }
    }
    return bytes.toString("UTF-8");
  }

  /** The websocket: a connection belongs to the user of its X-LC-Session header. */
  private class Events extends WebSocketServer {
    private final CountDownLatch started = new CountDownLatch(1);

    Events() {
      super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
      setReuseAddr(true);
    }

    @Override
    public void onStart() {
      started.countDown();
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
      try {
        if (!clientId.equals(handshake.getFieldValue("X-LC-Id"))) {
          throw new LCException(LCException.UNAUTHORIZED, "unknown client");
        }
        LCUser user = Cloud.session(handshake.getFieldValue("X-LC-Session"));
        connection.setAttachment(user);
        Cloud.connected(user, true);
      } catch (LCException e) {
        connection.close(4000 + e.getCode(), e.getMessage());
      }
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
      LCUser user = connection.getAttachment();
      if (user != null) {
        Cloud.connected(user, false);
      }
    }

    @Override
    public void onMessage(WebSocket connection, String message) {
    }

    @Override
    public void onError(WebSocket connection, Exception e) {
    }

    void send(String userId, JSONObject event) {
      for (WebSocket connection : getConnections()) {
        LCUser user = connection.getAttachment();
        if (user != null && userId.equals(user.getObjectId()) && connection.isOpen()) {
          connection.send(event.toString());
        }
      }
    }
  }
}
