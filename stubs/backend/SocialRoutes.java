/*
 * The social-sync part of the REST backend stand-in: each customer's connections to Facebook, Twitter
 * and LiveJournal with their four options, in memory. Paths as the app writes them (survey area3
 * section 2b), the customer id and the network ("site") taken from the path:
 *   /api/v3/customers/{id}/connections                     GET the connected networks as "items": [{site}]
 *   /api/v3/customers/{id}/connections/{site}              GET the connection wrapped in "item" (404 when
 *                                                          not connected); PUT connects and answers the
 *                                                          connection flat; POST with PATCH override sets
 *                                                          auto_post / do_import / do_export / sync_private
 *                                                          ("1" or "0"); DELETE disconnects
 *   /api/v3/customers/{id}/connections/{site}/synchronize  GET runs a sync, counts wrapped in "item"
 * Connecting takes what the network's sign-in handed the app: Facebook an access_token, Twitter an
 * access_token and access_token_secret, LiveJournal a username and password. A new connection has
 * every option off. A sync with do_export on exports the customer's own posts (from the blog routes)
 * that this network has not had yet, private ones only with sync_private on. No network's server is
 * here, so there is nothing to import: the import count is 0.
 */
package backend;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class SocialRoutes {

    private static final List<String> SITES = Arrays.asList("facebook", "twitter", "livejournal");
    private static final List<String> OPTIONS = Arrays.asList("auto_post", "do_import", "do_export", "sync_private");

    static final class Connection {
        final Map<String, Object> fields = new LinkedHashMap<>();
        final Set<Object> exported = new LinkedHashSet<>();
    }

    private final Backend backend;
    /** Connections by customer id, then by site. */
    private final Map<String, Map<String, Connection>> connections = new LinkedHashMap<>();

    private SocialRoutes(Backend backend) {
        this.backend = backend;
    }

    static void install(Backend backend) {
        SocialRoutes social = new SocialRoutes(backend);
        backend.route("/api/v3/customers/*/connections", (method, path, p) -> social.list(segment(path, 4)));
        backend.route("/api/v3/customers/*/connections/*", (method, path, p) -> social.connection(method,
                segment(path, 4), segment(path, 6), p));
        backend.route("/api/v3/customers/*/connections/*/synchronize", (method, path, p) -> social.synchronize(
                segment(path, 4), segment(path, 6)));
    }

    private static String segment(String path, int index) {
        return path.split("/")[index];
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new Date());
    }

    private static Backend.Reply notFound(String msg) {
        return new Backend.Reply(404, Backend.status(0, msg));
    }

    private synchronized Backend.Reply list(String customer) {
        if (backend.accounts.get(customer) == null) {
            return notFound("No such customer");
        }
        List<Object> items = new ArrayList<>();
        for (String site : connections.getOrDefault(customer, Collections.emptyMap()).keySet()) {
            items.add(Collections.singletonMap("site", site));
        }
        Map<String, Object> body = Backend.status(1, "ok");
        body.put("items", items);
        return Backend.ok(body);
    }

    private synchronized Backend.Reply connection(String method, String customer, String site, Map<String, String> p) {
        if (backend.accounts.get(customer) == null || !SITES.contains(site)) {
            return notFound("No such customer or network");
        }
        Map<String, Connection> own = connections.computeIfAbsent(customer, c -> new LinkedHashMap<>());
        if ("PUT".equals(method)) {
            return connect(own, site, p);
        }
        Connection connection = own.get(site);
        if (connection == null) {
            return notFound("Not connected to " + site);
        }
        if ("DELETE".equals(method)) {
            own.remove(site);
            return Backend.ok(Backend.status(1, "Disconnected"));
        }
        if ("PATCH".equals(method)) {
            for (String option : OPTIONS) {
                if (p.containsKey(option) && !p.get(option).matches("[01]")) {
                    return new Backend.Reply(400, Backend.status(0, option + " must be 1 or 0"));
                }
            }
            for (String option : OPTIONS) {
                if (p.containsKey(option)) {
                    connection.fields.put(option, Integer.parseInt(p.get(option)));
                }
            }
            return Backend.ok(Backend.status(1, "Saved"));
        }
        return Backend.ok(Collections.singletonMap("item", connection.fields));
    }

    /** Connects with the sign-in's credentials; answered flat, as the app reads it. */
    private Backend.Reply connect(Map<String, Connection> own, String site, Map<String, String> p) {
        List<String> needed = site.equals("livejournal") ? Arrays.asList("username", "password")
                : site.equals("twitter") ? Arrays.asList("access_token", "access_token_secret")
                : Collections.singletonList("access_token");
        Connection connection = new Connection();
        for (String key : needed) {
            if (empty(p.get(key))) {
                return new Backend.Reply(400, Backend.status(0, key + " is required"));
            }
            connection.fields.put(key, p.get(key));
        }
        for (String option : OPTIONS) {
            connection.fields.put(option, 0);
        }
        connection.fields.put("created", now());
        own.put(site, connection);
        return Backend.ok(connection.fields);
    }

    private Backend.Reply synchronize(String customer, String site) {
        Connection connection;
        synchronized (this) {
            connection = connections.getOrDefault(customer, Collections.emptyMap()).get(site);
        }
        if (connection == null) {
            return notFound("Not connected to " + site);
        }
        // The customer's own posts, as the blog routes list them to their author.
        List<Map<String, Object>> posts = ownPosts(customer);
        synchronized (this) {
            int exported = 0;
            if (Integer.valueOf(1).equals(connection.fields.get("do_export"))) {
                boolean withPrivate = Integer.valueOf(1).equals(connection.fields.get("sync_private"));
                for (Map<String, Object> post : posts) {
                    if ((withPrivate || !"private".equals(post.get("security"))) && connection.exported.add(post.get("blog_pk"))) {
                        exported++;
                    }
                }
                connection.fields.put("last_export", now());
            }
            if (Integer.valueOf(1).equals(connection.fields.get("do_import"))) {
                connection.fields.put("last_import", now());
            }
            Map<String, Object> counts = new LinkedHashMap<>();
            counts.put("exported", String.valueOf(exported));
            counts.put("imported", "0");
            return Backend.ok(Collections.singletonMap("item", counts));
        }
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> ownPosts(String customer) {
        try (InputStream in = new URL(backend.url() + "/api/v3/customers/" + customer + "/blogs?only_own=1&pagesize=1000&user="
                + customer).openStream()) {
            return (List<Map<String, Object>>) new ObjectMapper().readValue(in, Map.class).get("items");
        } catch (java.io.IOException e) {
            throw new IllegalStateException("blog posts of " + customer + " not readable", e);
        }
    }
}
