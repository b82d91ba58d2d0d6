/*
 * Part of the REST backend stand-in (Backend): the endpoints that calls and conferences reach.
 * Written from the app's requests (ContactsWebService.searchContact) and the entities it parses.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

final class CallRoutes {

    private CallRoutes() {
    }

    static void install(final Backend backend) {
        // A contact found by its SIP id, for the calling screen: the account that holds that
        // standard SIP id, asked for within a valid session.
        backend.route("/rest/contact.php?action=sip_search", (method, path, p) -> {
            if (backend.findAccount("sid", p.get("session")) == null) {
                return new Backend.Reply(401, Backend.status(0, "Session is invalid"));
            }
            Map<String, String> account = backend.findAccount("sipstd", p.get("sip"));
            if (account == null) {
                return new Backend.Reply(404, Backend.status(0, "No contact with this SIP id"));
            }
            Map<String, Object> contact = new LinkedHashMap<>();
            contact.put("username", account.get("user"));
            contact.put("name", account.get("name"));
            contact.put("surname", account.get("surname"));
            contact.put("sip", account.get("sipstd"));
            contact.put("mobile", account.get("mobile"));
            contact.put("status_std", account.get("status_std"));
            contact.put("display_std", account.get("display_std"));
            contact.put("display", account.get("display_std"));
            return Backend.ok(contact);
        });
    }
}
