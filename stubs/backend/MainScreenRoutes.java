/*
 * Stand-in for the backend service that the main screen loads first, after a login (the app's
 * DataPreloader), that no area's routes serve: recent calls (recent_sip.php), kept here in memory.
 * The main screen's other first loads are served by the areas' routes: the contact list and the
 * phonebook upload by ContactRoutes, the blog feed by BlogRoutes.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MainScreenRoutes {

    private static final Map<Backend, MainScreenRoutes> installed = new java.util.WeakHashMap<>();

    /** Calls as recent_sip.php lists them: src_user, dst_user (sips), callid, sip_code, unix_time... */
    public final List<Map<String, Object>> calls = new ArrayList<>();

    static void install(Backend b) {
        MainScreenRoutes r = new MainScreenRoutes();
        synchronized (installed) {
            installed.put(b, r);
        }
        b.route("/rest/recent_sip.php", (m, path, p) -> r.recentCalls(p));
    }

    /** The state that these routes keep for the given backend. */
    public static MainScreenRoutes of(Backend backend) {
        synchronized (installed) {
            return installed.get(backend);
        }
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
}
