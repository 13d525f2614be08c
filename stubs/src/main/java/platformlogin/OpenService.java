// Stand-in for the platform's open service (a sign-in service, not rebuilt; see README): answers
// /account/idcard/v1 on 127.0.0.1 for the signed-in account of PlatformLogin once the request's
// MAC signature checks out.
package platformlogin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonObject;

public final class OpenService {
    private static final Pattern FIELD = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static HttpServer server;

    /** Starts the service on a free port of 127.0.0.1; returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/account/idcard/v1", OpenService::identity);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void identity(HttpExchange exchange) throws IOException {
        PlatformLogin.Account account = PlatformLogin.currentAccount();
        JsonObject data = new JsonObject();
        boolean signed = account != null && signed(exchange, account);
        if (signed) {
            data.addProperty("name", account.name);
            data.addProperty("idCard", account.idCard);
            data.addProperty("code", PlatformLogin.issueCode(account));
        } else {
            data.addProperty("msg", "invalid signature");
        }
        JsonObject body = new JsonObject();
        body.addProperty("success", signed);
        body.add("data", data);
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(signed ? 200 : 401, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** MAC access authentication: HMAC-SHA1 over timestamp, nonce, method, request URI, host and port. */
    private static boolean signed(HttpExchange exchange, PlatformLogin.Account account) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("MAC ")) {
            return false;
        }
        JsonObject fields = new JsonObject();
        Matcher m = FIELD.matcher(header);
        while (m.find()) {
            fields.addProperty(m.group(1), m.group(2));
        }
        // The ts and nonce fields are only folded into the signed text and are never checked for
        // age or reuse, whereas a server following the MAC access authentication draft rejects a
        // nonce it has seen before.
        if (!fields.has("id") || !fields.has("ts") || !fields.has("nonce") || !fields.has("mac")
                || !account.kid.equals(fields.get("id").getAsString())) {
            return false;
        }
        String[] host = exchange.getRequestHeaders().getFirst("Host").split(":");
        // The text ends with an empty ext line, so any ext field in the header is ignored here;
        // the MAC draft signs the ext value on that line.
        String text = fields.get("ts").getAsString() + "\n" + fields.get("nonce").getAsString() + "\n"
                + exchange.getRequestMethod() + "\n" + exchange.getRequestURI().toString() + "\n"
                + host[0] + "\n" + (host.length > 1 ? host[1] : "80") + "\n\n";
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(account.macKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            return expected.equals(fields.get("mac").getAsString());
        } catch (Exception e) {
            return false;
        }
    }
}
