/*
 * Stand-in for the app's REST backend, which can't be had here: one small in-memory HTTP server on
 * loopback. The app's requests to any "*.example" host reach it through the Volley stand-in's host
 * setting (system property aisteps.backend, see com.android.volley.toolbox). It answers by path (by
 * path and "service" parameter where one path serves several, as rest.php does); the
 * same path stands under "/rvil", "/app" or no prefix. State (accounts, sessions, confirmation codes)
 * lives in memory for the life of the server.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class Backend {

    /** A JSON answer with its HTTP status. */
    public static final class Reply {
        final int status;
        final Object body;

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    /** One route: the request's method, path (prefix removed) and parameters (query and body). */
    public interface Route {
        Reply handle(String method, String path, Map<String, String> params);
    }

    private final HttpServer server;
    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    /** The TURN server of file transfer; login answers say where it listens. */
    public final turn.TurnServer turnServer;
    /** The time servers' stand-in, on this machine as the setting says (null when it could not start). */
    public ntp.SntpServer timeServer;

    /** Accounts by customer id; each is the flat field map that login answers carry as "item". */
    public final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
    /** Confirmation codes sent "by SMS and e-mail", by mobile number: {mobile_code, email_code}. */
    public final Map<String, Map<String, String>> sentCodes = new LinkedHashMap<>();
    /** Each professional's services, by customer id: saved by the pro profile's form (ProfileRoutes), offered in the catalogue (CategoryRoutes). */
    public final Map<String, List<Map<String, Object>>> services = new LinkedHashMap<>();
    /** E-mail addresses that asked for a password reset, in order. */
    public final List<String> passwordResets = new ArrayList<>();
    /** The Facebook or Twitter user id that each social access token stands for, by "network:token". */
    private final Map<String, String> socialIds = new LinkedHashMap<>();

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
        turnServer = turn.TurnServer.start(user -> {
            Map<String, String> account = findAccount("sipstd", user);
            return account != null ? account.get("password") : null;
        });
        accountRoutes();
        // Each area's routes: one line each.
        BlogRoutes.install(this);
        HistoryRoutes.install(this);
        ProfileRoutes.install(this);
        SocialRoutes.install(this);
        CategoryRoutes.install(this);
        ContactRoutes.install(this);
        RecentsRoutes.install(this);
    }

    /** Starts a server on the port (0 picks a free one) and points the app's requests at it. */
    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(port);
        backend.server.start();
        System.setProperty("aisteps.backend", backend.url());
        UrlHosts.install();
        backend.timeServer = ntp.SntpServer.start();
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        turnServer.stop();
        if (timeServer != null) {
            timeServer.stop();
        }
    }

    /** Adds an account as registration would, and returns its field map. */
    public synchronized Map<String, String> addAccount(String email, String password, String name, String surname,
            String mobile) {
        Map<String, String> account = new LinkedHashMap<>();
        String id = String.valueOf(ids.incrementAndGet());
        account.put("user", id);
        account.put("email", email);
        account.put("password", password);
        account.put("name", name);
        account.put("surname", surname);
        account.put("mobile", mobile);
        account.put("display_std", name + " " + surname);
        account.put("sipstd", "std" + id);
        account.put("status_std", "1");
        account.put("ai_token", UUID.randomUUID().toString());
        accounts.put(id, account);
        return account;
    }

    public synchronized Map<String, String> findAccount(String key, String value) {
        if (value == null) {
            return null;
        }
        for (Map<String, String> account : accounts.values()) {
            if (value.equals(account.get(key))) {
                return account;
            }
        }
        return null;
    }

    /** Routes a path; a "*" or "{name}" segment stands for any one segment, and a later route for the same path wins. */
    public void route(String path, Route route) {
        routes.put(path.replaceAll("\\{\\w+\\}", "*"), route);
    }

    /** The route installed for exactly this path, or null. */
    public Route route(String path) {
        return routes.get(path.replaceAll("\\{\\w+\\}", "*"));
    }

    /**
     * The route for a path. A route registered as "path?name=value" (for paths that several areas
     * share, told apart by one parameter, e.g. "/rest.php?service=user/get_status") goes before
     * the path's own route when the request carries that parameter value.
     */
    Route routeFor(String path, Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            Route route = routes.get(path + "?" + param.getKey() + "=" + param.getValue());
            if (route != null) {
                return route;
            }
        }
        return findRoute(path);
    }

    static Reply ok(Object body) {
        return new Reply(200, body);
    }

    static Map<String, Object> status(int status, String msg) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("msg", msg);
        return body;
    }

    /** A login answer: the account as "item" with a new session id, and the TURN settings. */
    private Reply loginAnswer(Map<String, String> account) {
        account.put("sid", UUID.randomUUID().toString());
        Map<String, Object> turn = new LinkedHashMap<>();
        turn.put("turn", "1");
        turn.put("turn_host", turnServer.host());
        turn.put("turn_port", String.valueOf(turnServer.port()));
        turn.put("turn_user", account.get("sipstd"));
        turn.put("turn_passw", account.get("password"));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("item", account);
        body.put("turn", turn);
        return ok(body);
    }

    private void accountRoutes() {
        route("/api/v3/customers/login", (method, path, p) -> {
            Map<String, String> account = findAccount("email", p.get("email"));
            if (account == null || p.get("password") == null || !p.get("password").equals(account.get("password"))) {
                return new Reply(401, status(0, "Email or password is incorrect"));
            }
            return loginAnswer(account);
        });
        route("/api/v3/customers/login/ai-token", (method, path, p) -> {
            Map<String, String> account = findAccount("email", p.get("email"));
            if (account == null || !account.get("ai_token").equals(p.get("ai_token"))) {
                return new Reply(401, status(0, "Token is invalid"));
            }
            return loginAnswer(account);
        });
        // Social logins: a token that no account holds answers an item without a user id, which the
        // app takes as "register first", carrying the network's user id for the token, which the
        // registration then stores with the new account.
        route("/api/v3/customers/login/facebook", (method, path, p) -> socialLogin("facebook_id", p.get("access_token")));
        route("/api/v3/customers/login/twitter", (method, path, p) -> socialLogin("twitter_id", p.get("access_token")));
        route("/api/v3/customers", (method, path, p) -> {
            if (findAccount("email", p.get("email")) != null) {
                return new Reply(409, status(0, "Email is already used"));
            }
            Map<String, String> account = addAccount(p.get("email"), p.get("password"), p.get("name"),
                    p.get("surname"), p.get("mobile"));
            for (String key : new String[] {"country", "facebook_id", "fb_token", "twitter_id",
                    "twitter_access_token", "twitter_access_token_secret"}) {
                if (p.get(key) != null) {
                    account.put(key, p.get(key));
                }
            }
            return loginAnswer(account);
        });
        route("/rest/validate_user_data.php", (method, path, p) -> {
            if (findAccount("email", p.get("email")) != null) {
                return ok(status(0, "Email is already used"));
            }
            if (findAccount("mobile", p.get("mobile")) != null) {
                return ok(status(0, "Mobile is already used"));
            }
            return ok(status(1, "ok"));
        });
        route("/rest/confcodeApi.php", (method, path, p) -> {
            if ("sendmobilemail".equals(p.get("action"))) {
                Map<String, String> codes = new LinkedHashMap<>();
                codes.put("mobile_code", String.valueOf(1000 + (int) (Math.random() * 9000)));
                codes.put("email_code", String.valueOf(1000 + (int) (Math.random() * 9000)));
                synchronized (this) {
                    sentCodes.put(p.get("mobile"), codes);
                }
                return ok(status(1, "Codes sent"));
            }
            Map<String, String> codes = sentCodes.get(p.get("mobile"));
            boolean valid = codes != null && codes.containsValue(p.get("code"));
            return ok(valid ? status(1, "ok") : status(0, "Code is invalid"));
        });
        // The current user's info: the account under UserInfo's keys, with its balance.
        route("/rest/professional.php", (method, path, p) -> {
            Map<String, String> account = accounts.get(p.get("user"));
            if (account == null) {
                return new Reply(404, status(0, "No such user"));
            }
            Map<String, Object> info = new LinkedHashMap<>(account);
            info.remove("password");
            info.put("customer_pk", account.get("user"));
            info.putIfAbsent("available_std", "0.00");
            info.putIfAbsent("reserved_std", "0.00");
            info.putIfAbsent("std_total", "0.00");
            info.putIfAbsent("follower_count", "0");
            return ok(info);
        });
        route("/rest/login2.php", (method, path, p) -> {
            if (findAccount("email", p.get("email")) == null) {
                return ok(status(0, "Email is unknown"));
            }
            synchronized (this) {
                passwordResets.add(p.get("email"));
            }
            return ok(status(1, "Password change sent"));
        });
    }

    /**
     * The account that the network's user id behind the access token belongs to, logged in; or,
     * when there is none, that user id alone. The ids stand in for the network's own: one per
     * token, kept for the life of the server.
     */
    private synchronized Reply socialLogin(String idKey, String token) {
        if (token == null || token.isEmpty()) {
            return new Reply(401, status(0, "Token is invalid"));
        }
        String socialId = socialIds.computeIfAbsent(idKey + ":" + token,
                k -> String.valueOf(100000 + socialIds.size()));
        Map<String, String> account = findAccount(idKey, socialId);
        if (account != null) {
            return loginAnswer(account);
        }
        return ok(java.util.Collections.singletonMap("item", java.util.Collections.singletonMap(idKey, socialId)));
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/(rvil|app)(?=/)", "");
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (method == null) {
                method = exchange.getRequestMethod();
            }
            Route route = routeFor(path, params);
            Reply reply = route != null ? route.handle(method, path, params)
                    : new Reply(404, status(0, "No such path: " + path));
            // A file's bytes go out as they are, typed by the path's file name; anything else as JSON.
            boolean file = reply.body instanceof byte[];
            byte[] out = reply.body == null ? new byte[0] : file ? (byte[]) reply.body : mapper.writeValueAsBytes(reply.body);
            String contentType = file ? URLConnection.guessContentTypeFromName(path) : "application/json; charset=utf-8";
            exchange.getResponseHeaders().set("Content-Type", contentType != null ? contentType : "application/octet-stream");
            exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            byte[] out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        }
    }

    /** The bytes of the file that the request uploaded in the named part under that file name, or null. */
    static byte[] fileBytes(Map<String, String> params, String name, String file) {
        String bytes = params.get(name + "@" + file);
        return bytes == null ? null : bytes.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The path's own route, else the first pattern whose "*" segments each stand for any one segment. */
    private Route findRoute(String path) {
        Route route = routes.get(path);
        String[] segments = path.split("/", -1);
        for (Map.Entry<String, Route> entry : routes.entrySet()) {
            String[] pattern = entry.getKey().split("/", -1);
            if (route != null || pattern.length != segments.length || !entry.getKey().contains("*")) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < pattern.length; i++) {
                match &= pattern[i].equals("*") ? !segments[i].isEmpty() : pattern[i].equals(segments[i]);
            }
            route = match ? entry.getValue() : null;
        }
        return route;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * Text parts become parameters; a file part's value is its file name, and its bytes stand under
     * "name@filename" (as ISO-8859-1 text, see fileBytes). A name sent in several parts (as "images[]")
     * gets their values joined by newlines.
     */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        java.util.Set<String> names = new java.util.HashSet<>();
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("\\bname=\"?([^\";\\r\\n]*)\"?").matcher(headers);
            if (!name.find()) {
                continue;
            }
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"?([^\";\\r\\n]*)\"?").matcher(headers);
            String value = part.substring(headerEnd + 4).replaceFirst("\r\n$", "");
            boolean isFile = file.find();
            String partValue = isFile ? file.group(1)
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            if (isFile) {
                params.put(name.group(1) + "@" + partValue, value);
            }
            params.put(name.group(1), names.add(name.group(1)) ? partValue : params.get(name.group(1)) + "\n" + partValue);
        }
    }
}
