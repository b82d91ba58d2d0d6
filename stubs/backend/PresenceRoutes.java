/*
 * Part of the REST backend stand-in (see Backend): a user's own presence (vod.php) and the contact
 * requests it reports (contact.php). The status a user sends is kept on its account ("status_std",
 * "status_pro"), where other answers read it. A user adds another by SIP id (contact.php
 * action=insert, as AddRemoveContactWebService sends it); the added user then lists the adder with
 * confirmed "0", and its account's "inc_contact_request_timestamp" holds the time of the latest
 * request, which the answer to a presence update carries.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PresenceRoutes {
    private final Backend b;
    /** By user id: the contacts' user ids with their "confirmed" flag. */
    private final Map<String, Map<String, String>> contacts = new LinkedHashMap<>();

    private PresenceRoutes(Backend b) {
        this.b = b;
    }

    static void install(Backend b) {
        PresenceRoutes routes = new PresenceRoutes(b);
        b.route("/rest/vod.php", (method, path, p) -> routes.presence(p));
        b.route("/rest/contact.php", (method, path, p) -> routes.contacts(p));
    }

    private Backend.Reply presence(Map<String, String> p) {
        if (b.findAccount("sid", p.get("session")) == null) {
            return new Backend.Reply(401, Backend.status(0, "Session is invalid"));
        }
        if ("updatestatus".equals(p.get("action"))) {
            Map<String, String> account = b.accounts.get(p.get("user"));
            if (account == null || !p.get("session").equals(account.get("sid"))) {
                return new Backend.Reply(401, Backend.status(0, "Session is invalid"));
            }
            account.put("status_std", p.get("status_std"));
            account.put("status_pro", p.get("status_pro"));
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("action", "updatestatus");
            body.put("inc_contact_request_timestamp", Long.valueOf(account.getOrDefault("inc_contact_request_timestamp", "0")));
            body.put("last_contact_action_timestamp", Long.valueOf(account.getOrDefault("last_contact_action_timestamp", "0")));
            return Backend.ok(body);
        }
        // The status of another user, by SIP id: {"item":[{"sip","status"}]}.
        String type = "pro".equals(p.get("type")) ? "pro" : "std";
        List<Map<String, Object>> items = new ArrayList<>();
        Map<String, String> user = b.findAccount("sip" + type, p.get("user"));
        if (user != null) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("sip", p.get("user"));
            item.put("status", Integer.valueOf(user.getOrDefault("status_" + type, "0")));
            items.add(item);
        }
        return Backend.ok(java.util.Collections.singletonMap("item", items));
    }

    private synchronized Backend.Reply contacts(Map<String, String> p) {
        Map<String, String> me = b.accounts.get(p.get("user"));
        if (me == null) {
            return new Backend.Reply(404, Backend.status(0, "No such user"));
        }
        if ("insert".equals(p.get("action"))) {
            Map<String, String> other = b.findAccount("sipstd", p.get("sip"));
            if (other == null) {
                other = b.findAccount("sippro", p.get("sip"));
            }
            if (other == null) {
                return Backend.ok(Backend.status(0, "No such contact"));
            }
            contacts.computeIfAbsent(other.get("user"), k -> new LinkedHashMap<>()).putIfAbsent(me.get("user"), "0");
            other.put("inc_contact_request_timestamp", String.valueOf(System.currentTimeMillis()));
            return Backend.ok(Backend.status(1, "Contact request sent"));
        }
        if (p.get("action") != null) {
            return new Backend.Reply(404, Backend.status(0, "No such action"));
        }
        // The user's contacts: {"page","total","pagesize","items":[Contact]}.
        List<Map<String, String>> items = new ArrayList<>();
        for (Map.Entry<String, String> contact : contacts.getOrDefault(me.get("user"), Map.of()).entrySet()) {
            Map<String, String> account = b.accounts.get(contact.getKey());
            Map<String, String> item = new LinkedHashMap<>();
            item.put("username", account.get("user"));
            item.put("name", account.get("name"));
            item.put("surname", account.get("surname"));
            item.put("sip", account.get("sipstd"));
            item.put("display", account.get("display_std"));
            item.put("status_std", account.get("status_std"));
            item.put("confirmed", contact.getValue());
            items.add(item);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("page", 0);
        body.put("total", items.size());
        body.put("pagesize", items.size());
        body.put("items", items);
        return Backend.ok(body);
    }
}
