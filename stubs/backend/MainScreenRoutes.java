/*
 * Stand-in for the backend services that the main screen loads first, after a login (the app's
 * DataPreloader) and from its tabs: the user's contact list (contact.php), recent calls
 * (recent_sip.php), the blog feed (customers/{id}/blogs), and the one-time phonebook upload
 * (phonebook.php). Their state is kept here in memory: contact links, calls and posts. Backend
 * installs these before the areas' own routes, which replace them where an area has its own.
 */
package backend;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MainScreenRoutes {

    private static final Map<Backend, MainScreenRoutes> installed = new java.util.WeakHashMap<>();

    private final Backend backend;
    private final ObjectMapper mapper = new ObjectMapper();

    /** Confirmed contact links, both ways, by customer id. */
    public final Map<String, Set<String>> contacts = new LinkedHashMap<>();
    /** Calls as recent_sip.php lists them: src_user, dst_user (sips), callid, sip_code, unix_time... */
    public final List<Map<String, Object>> calls = new ArrayList<>();
    /** Blog posts as the feed lists them, newest last; each has at least blog_pk and customer_pk. */
    public final List<Map<String, Object>> posts = new ArrayList<>();

    private MainScreenRoutes(Backend backend) {
        this.backend = backend;
    }

    static void install(Backend b) {
        MainScreenRoutes r = new MainScreenRoutes(b);
        synchronized (installed) {
            installed.put(b, r);
        }
        b.route("/rest/contact.php", (m, path, p) -> r.contactList(p));
        b.route("/rest/recent_sip.php", (m, path, p) -> r.recentCalls(p));
        b.route("/api/v3/customers/{id}/blogs", (m, path, p) -> r.feed(path, p));
        b.route("/rest/phonebook.php", (m, path, p) -> r.phonebook(p));
    }

    /** The state that these routes keep for the given backend. */
    public static MainScreenRoutes of(Backend backend) {
        synchronized (installed) {
            return installed.get(backend);
        }
    }

    /** Links two customers as confirmed contacts, as accepting a contact request does. */
    public synchronized void link(String userId, String otherId) {
        contacts.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(otherId);
        contacts.computeIfAbsent(otherId, k -> new LinkedHashSet<>()).add(userId);
    }

    private static Map<String, Object> page(String key, List<?> all, Map<String, String> p, int firstPage) {
        int size = parse(p.get("pagesize"), all.size() == 0 ? 1 : all.size());
        int page = parse(p.get("page"), firstPage);
        int from = Math.min(all.size(), Math.max(0, (page - firstPage) * size));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put(key, new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        body.put("page", page);
        body.put("pagesize", size);
        body.put("total", all.size());
        return body;
    }

    private static int parse(String value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private synchronized Backend.Reply contactList(Map<String, String> p) {
        Map<String, String> me = backend.accounts.get(p.get("user"));
        if (me == null || p.get("action") != null) {
            return new Backend.Reply(404, Backend.status(0, me == null ? "No such user" : "Unknown action"));
        }
        boolean pro = "pro".equals(p.get("type"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (String otherId : contacts.getOrDefault(me.get("user"), new LinkedHashSet<>())) {
            Map<String, String> other = backend.accounts.get(otherId);
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("username", otherId);
            c.put("sip", pro && other.get("sippro") != null ? other.get("sippro") : other.get("sipstd"));
            c.put("name", other.get("name"));
            c.put("surname", other.get("surname"));
            c.put("display", other.get("display_std"));
            c.put("display_std", other.get("display_std"));
            c.put("mobile", other.get("mobile"));
            c.put("status_std", other.get("status_std"));
            c.put("confirmed", "1");
            list.add(c);
        }
        return Backend.ok(page("items", list, p, 1));
    }

    private synchronized Backend.Reply recentCalls(Map<String, String> p) {
        String sip = p.get("sip");
        List<Map<String, Object>> mine = new ArrayList<>();
        for (int i = calls.size() - 1; i >= 0; i--) {
            Map<String, Object> call = calls.get(i);
            if (sip != null && (sip.equals(call.get("src_user")) || sip.equals(call.get("dst_user")))) {
                mine.add(call);
            }
        }
        Map<String, String> paging = new LinkedHashMap<>(p);
        paging.put("pagesize", p.get("limit"));
        return Backend.ok(page("item", mine, paging, 0));
    }

    /** The posts of the customer and of their contacts, newest first. */
    private synchronized Backend.Reply feed(String path, Map<String, String> p) {
        String customerPk = path.replaceAll(".*/customers/(\\d+)/blogs$", "$1");
        if (backend.accounts.get(customerPk) == null) {
            return new Backend.Reply(404, Backend.status(0, "No such user"));
        }
        Set<String> authors = new LinkedHashSet<>();
        authors.add(customerPk);
        if (!"1".equals(p.get("only_own"))) {
            authors.addAll(contacts.getOrDefault(customerPk, new LinkedHashSet<>()));
        }
        List<Map<String, Object>> feed = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (authors.contains(String.valueOf(posts.get(i).get("customer_pk")))) {
                feed.add(posts.get(i));
            }
        }
        return Backend.ok(page("items", feed, p, 1));
    }

    /**
     * The registered users among the uploaded phone numbers; without any, the answer has no list
     * (the app opens the "people you may know" screen only for a list).
     */
    @SuppressWarnings("unchecked")
    private synchronized Backend.Reply phonebook(Map<String, String> p) {
        List<Map<String, Object>> phones;
        try {
            phones = p.get("phones") == null ? new ArrayList<>() : mapper.readValue(p.get("phones"), List.class);
        } catch (IOException e) {
            return new Backend.Reply(400, Backend.status(0, "phones is not a JSON list"));
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> phone : phones) {
            String number = digits(phone.get("number"));
            for (Map<String, String> account : backend.accounts.values()) {
                if (!number.isEmpty() && number.equals(digits(account.get("mobile")))) {
                    Map<String, Object> c = new LinkedHashMap<>();
                    c.put("id", phone.get("id"));
                    c.put("sip", account.get("sipstd"));
                    c.put("display", account.get("display_std"));
                    c.put("mobile", account.get("mobile"));
                    found.add(c);
                }
            }
        }
        Map<String, Object> body = new LinkedHashMap<>(Backend.status(1, found.size() + " registered"));
        if (!found.isEmpty()) {
            body.put("item", found);
        }
        return Backend.ok(body);
    }

    private static String digits(Object number) {
        return number == null ? "" : number.toString().replaceAll("\\D", "");
    }
}
