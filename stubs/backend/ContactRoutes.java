/*
 * Stand-in for the backend's contacts, presence, phonebook and materials services (the app's
 * contact.php, vod.php, rest.php user/get_status and user/sip_to_display_name, phonebook.php,
 * Counter.php, ProfileView.php, MaterialsListing.php, UploadManager.php, delete_material.php), with
 * their state in memory: contact links between sips (requests, confirmations, follows, blocks),
 * the lookup of a contact by sip (contact.php action=sip_search, for the contact screens and the
 * calling screen alike), presence (vod.php: one's own, one's contacts', one user's by sip), profile
 * views, phonebook invitations and uploaded materials (kept by file name and description; the
 * file's bytes are not kept). It also adds the viewer's relation to a user
 * (invited, confirmed, followed, follower count) to the user info that Backend answers.
 */
package backend;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class ContactRoutes {

    private static final Map<Backend, ContactRoutes> INSTALLED = new java.util.WeakHashMap<>();

    /** The contact routes installed on a backend, for looking at their state. */
    public static synchronized ContactRoutes of(Backend backend) {
        return INSTALLED.get(backend);
    }

    /** One side of a contact link, as its owner's list shows it. */
    static final class Link {
        /** "1" confirmed (a follow is confirmed at once), "2" invited by the owner, "0" waiting for the owner. */
        String confirmed;
        boolean blocked;
        boolean blockedBy;

        Link(String confirmed) {
            this.confirmed = confirmed;
        }
    }

    private final Backend backend;
    /** Links by the owner's sip, then by the other side's sip. */
    private final Map<String, Map<String, Link>> links = new LinkedHashMap<>();
    /** Profile views by customer id. */
    private final Map<String, Integer> profileViews = new LinkedHashMap<>();
    /** Time (seconds) of the last contact request received and of the last contact change, by customer id. */
    private final Map<String, Long> lastRequestReceived = new LinkedHashMap<>();
    private final Map<String, Long> lastContactAction = new LinkedHashMap<>();
    /** Uploaded materials in upload order: material_pk, customer_pk, acctype, materialtype, title, name, file... */
    private final List<Map<String, String>> materials = new ArrayList<>();
    /** Phonebook invitations sent ("by SMS"): customer_pk and number. */
    public final List<Map<String, String>> invitations = new ArrayList<>();
    private final AtomicInteger materialIds = new AtomicInteger(500);
    private final ObjectMapper mapper = new ObjectMapper();

    private ContactRoutes(Backend backend) {
        this.backend = backend;
    }

    static void install(Backend b) {
        ContactRoutes r = new ContactRoutes(b);
        synchronized (ContactRoutes.class) {
            INSTALLED.put(b, r);
        }
        b.route("/rest/contact.php", (m, path, p) -> r.contact(p));
        b.route("/rest/vod.php", (m, path, p) -> r.presence(p));
        b.route("/rest.php?service=user/get_status", (m, path, p) -> r.proPresence(p));
        b.route("/rest.php?service=user/sip_to_display_name", (m, path, p) -> r.displayName(p));
        Backend.Route userInfo = b.route("/rest/professional.php");
        Backend.Route withRelation = (m, path, p) -> r.withRelation(userInfo.handle(m, path, p), p);
        b.route("/rest/professional.php?type=std", withRelation);
        b.route("/rest/professional.php?type=pro", withRelation);
        b.route("/rest/Counter.php", (m, path, p) -> r.counters(p));
        b.route("/rest/ProfileView.php", (m, path, p) -> r.profileView(p));
        b.route("/rest/phonebook.php", (m, path, p) -> r.phonebook(p));
        b.route("/rest/MaterialsListing.php", (m, path, p) -> r.listMaterials(p));
        b.route("/rest/UploadManager.php", (m, path, p) -> r.upload(p));
        b.route("/rest/delete_material.php", (m, path, p) -> r.deleteMaterials(p));
    }

    /* Accounts and sips */

    private Map<String, String> bySip(String sip) {
        Map<String, String> account = backend.findAccount("sipstd", sip);
        return account != null ? account : backend.findAccount("sippro", sip);
    }

    private static boolean isProSip(Map<String, String> account, String sip) {
        return sip != null && sip.equals(account.get("sippro"));
    }

    private static String ownSip(Map<String, String> account, String type) {
        return "pro".equals(type) ? account.get("sippro") : account.get("sipstd");
    }

    private Map<String, Link> linksOf(String sip) {
        return links.computeIfAbsent(sip, k -> new LinkedHashMap<>());
    }

    private Link link(String ownerSip, String otherSip) {
        Map<String, Link> own = links.get(ownerSip);
        return own == null ? null : own.get(otherSip);
    }

    private void touch(Map<String, Long> times, String... customerIds) {
        for (String id : customerIds) {
            times.put(id, System.currentTimeMillis() / 1000);
        }
    }

    /** A contact as the owner's list shows it. */
    private Map<String, Object> contactOf(String otherSip, Link link) {
        Map<String, String> other = bySip(otherSip);
        boolean pro = isProSip(other, otherSip);
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("username", other.get("user"));
        c.put("sip", otherSip);
        c.put("name", other.get("name"));
        c.put("surname", other.get("surname"));
        c.put("display", pro ? other.get("display_pro") : other.get("display_std"));
        c.put("display_std", other.get("display_std"));
        c.put("display_pro", other.get("display_pro"));
        c.put("foto", pro ? other.get("foto_pro") : other.get("foto_std"));
        c.put("mobile", other.get("mobile"));
        c.put("status_std", other.get("status_std"));
        c.put("status_pro", other.get("status_pro"));
        if (link != null) {
            c.put("confirmed", link.confirmed);
            c.put("toconfirm", "0".equals(link.confirmed) ? "1" : "0");
            c.put("blocked_contact", link.blocked ? "1" : "0");
            c.put("blocked_by_contact", link.blockedBy ? "1" : "0");
        }
        return c;
    }

    /* contact.php */

    private synchronized Backend.Reply contact(Map<String, String> p) {
        String action = p.get("action");
        if ("block".equals(action) || "unblock_multi".equals(action)) {
            return block(p, action);
        }
        if ("sip_search".equals(action)) {
            Map<String, String> other = bySip(p.get("sip"));
            return other == null ? new Backend.Reply(404, Backend.status(0, "No such sip"))
                    : Backend.ok(contactOf(p.get("sip"), null));
        }
        Map<String, String> me = backend.accounts.get(p.get("user"));
        if (me == null) {
            return new Backend.Reply(404, Backend.status(0, "No such user"));
        }
        String mySip = ownSip(me, p.get("type"));
        if (action == null) {
            return Backend.ok(contactList(mySip, p));
        }
        String otherSip = p.get("sip");
        Map<String, String> other = bySip(otherSip);
        if (other == null || mySip == null) {
            return Backend.ok(Backend.status(0, "No such user"));
        }
        Link mine = link(mySip, otherSip);
        switch (action) {
            case "insert":
                if (mine != null && "0".equals(mine.confirmed)) {
                    // Adding someone who already asked is confirming the request.
                    return confirm(mySip, otherSip, me, other);
                }
                if (mine != null) {
                    return Backend.ok(Backend.status(0, "Already in your contacts"));
                }
                // A professional is followed at once; a standard user is asked first.
                boolean follow = isProSip(other, otherSip);
                linksOf(mySip).put(otherSip, new Link(follow ? "1" : "2"));
                linksOf(otherSip).put(mySip, new Link(follow ? "1" : "0"));
                touch(lastRequestReceived, other.get("user"));
                touch(lastContactAction, me.get("user"), other.get("user"));
                return Backend.ok(Backend.status(1, follow ? "Followed" : "Contact request sent"));
            case "confirm":
                if (mine == null || !"0".equals(mine.confirmed)) {
                    return Backend.ok(Backend.status(0, "No contact request from this user"));
                }
                return confirm(mySip, otherSip, me, other);
            case "decline":
                if (mine == null || !"0".equals(mine.confirmed)) {
                    return Backend.ok(Backend.status(0, "No contact request from this user"));
                }
                // fall through: a declined request is removed on both sides
            case "delete":
            case "unfollow":
                if (mine == null) {
                    return Backend.ok(Backend.status(0, "Not in your contacts"));
                }
                linksOf(mySip).remove(otherSip);
                linksOf(otherSip).remove(mySip);
                touch(lastContactAction, me.get("user"), other.get("user"));
                return Backend.ok(Backend.status(1, "Removed"));
            default:
                return Backend.ok(Backend.status(0, "Unknown action " + action));
        }
    }

    private Backend.Reply confirm(String mySip, String otherSip, Map<String, String> me, Map<String, String> other) {
        link(mySip, otherSip).confirmed = "1";
        link(otherSip, mySip).confirmed = "1";
        touch(lastContactAction, me.get("user"), other.get("user"));
        return Backend.ok(Backend.status(1, "Contact confirmed"));
    }

    /** The owner's contacts; with page and pagesize, that page of them. */
    private Map<String, Object> contactList(String mySip, Map<String, String> p) {
        List<Object> all = new ArrayList<>();
        for (Map.Entry<String, Link> e : linksOf(mySip).entrySet()) {
            Map<String, Object> c = contactOf(e.getKey(), e.getValue());
            if (!"1".equals(p.get("only_mobile")) || c.get("mobile") != null) {
                all.add(c);
            }
        }
        int page = p.get("page") != null ? Integer.parseInt(p.get("page")) : 1;
        int size = p.get("pagesize") != null ? Integer.parseInt(p.get("pagesize")) : Math.max(all.size(), 1);
        int from = Math.min((page - 1) * size, all.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("page", page);
        data.put("total", all.size());
        data.put("pagesize", size);
        data.put("items", all.subList(from, Math.min(from + size, all.size())));
        return data;
    }

    /** block: username blocks blocked_username; unblock_multi: username unblocks blocked_usernames. Both by customer id. */
    private Backend.Reply block(Map<String, String> p, String action) {
        Map<String, String> me = backend.accounts.get(p.get("username"));
        if (me == null) {
            return new Backend.Reply(404, Backend.status(0, "No such user"));
        }
        boolean block = "block".equals(action);
        String ids = block ? p.get("blocked_username") : p.get("blocked_usernames");
        List<String> changed = new ArrayList<>();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            Map<String, String> other = backend.accounts.get(id.trim());
            Link mine = other == null ? null : link(me.get("sipstd"), other.get("sipstd"));
            if (mine != null) {
                mine.blocked = block;
                link(other.get("sipstd"), me.get("sipstd")).blockedBy = block;
                changed.add(id.trim());
            }
        }
        if (changed.isEmpty()) {
            return Backend.ok(Backend.status(0, "Not in your contacts"));
        }
        touch(lastContactAction, me.get("user"));
        return Backend.ok(Backend.status(1, (block ? "Blocked " : "Unblocked ") + String.join(",", changed)));
    }

    /* Presence */

    private synchronized Backend.Reply presence(Map<String, String> p) {
        Map<String, String> me = backend.accounts.get(p.get("user"));
        Map<String, String> user = me == null && p.get("action") == null ? bySip(p.get("user")) : null;
        if (user != null && backend.findAccount("sid", p.get("session")) != null) {
            // The status of one user, by sip (as PresenceWebService.fetchPresence asks it).
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("sip", p.get("user"));
            item.put("status", isProSip(user, p.get("user")) ? user.get("status_pro") : user.get("status_std"));
            return Backend.ok(java.util.Collections.singletonMap("item", java.util.Collections.singletonList(item)));
        }
        if (me == null || me.get("sid") == null || !me.get("sid").equals(p.get("session"))) {
            return new Backend.Reply(401, Backend.status(0, "Session is invalid"));
        }
        if ("updatestatus".equals(p.get("action"))) {
            me.put("status_std", p.get("status_std"));
            me.put("status_pro", p.get("status_pro"));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("inc_contact_request_timestamp", lastRequestReceived.getOrDefault(me.get("user"), 0L));
            answer.put("last_contact_action_timestamp", lastContactAction.getOrDefault(me.get("user"), 0L));
            answer.put("action", "updatestatus");
            return Backend.ok(answer);
        }
        // The presence of the user's contacts: each one's status under the profile the link names.
        List<Object> items = new ArrayList<>();
        for (String sip : linksOf(ownSip(me, p.get("type"))).keySet()) {
            Map<String, String> other = bySip(sip);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("sip", sip);
            item.put("status", isProSip(other, sip) ? other.get("status_pro") : other.get("status_std"));
            items.add(item);
        }
        return Backend.ok(java.util.Collections.singletonMap("item", items));
    }

    private synchronized Backend.Reply proPresence(Map<String, String> p) {
        List<Object> statuses = new ArrayList<>();
        for (String id : p.getOrDefault("users", "").split(",")) {
            Map<String, String> account = backend.accounts.get(id.trim());
            if (account != null) {
                Map<String, Object> status = new LinkedHashMap<>();
                status.put("customer_pk", account.get("user"));
                status.put("status_std", account.getOrDefault("status_std", "0"));
                status.put("status_pro", account.getOrDefault("status_pro", "0"));
                statuses.add(status);
            }
        }
        return Backend.ok(java.util.Collections.singletonMap("response", statuses));
    }

    private synchronized Backend.Reply displayName(Map<String, String> p) {
        Map<String, String> account = bySip(p.get("sip"));
        if (account == null) {
            // An unknown sip (a phone number, a caller the backend doesn't hold) is an error answer,
            // which the app's lookups take as "no name" (the call screens then show their own text).
            return new Backend.Reply(404, Backend.status(0, "Unknown sip"));
        }
        Map<String, Object> answer = Backend.status(1, "ok");
        answer.put("display_name", isProSip(account, p.get("sip")) ? account.get("display_pro") : account.get("display_std"));
        return Backend.ok(java.util.Collections.singletonMap("response", answer));
    }

    /* User info and counters */

    /** Backend's user info with the follower count, and the viewer's (my_customer_pk) relation to the user. */
    @SuppressWarnings("unchecked")
    private synchronized Backend.Reply withRelation(Backend.Reply reply, Map<String, String> p) {
        if (reply.status != 200) {
            return reply;
        }
        Map<String, Object> info = (Map<String, Object>) reply.body;
        Map<String, String> user = backend.accounts.get(p.get("user"));
        String proSip = user.get("sippro");
        info.put("follower_count", String.valueOf(proSip == null ? 0 : linksOf(proSip).size()));
        Map<String, String> viewer = backend.accounts.get(p.get("my_customer_pk"));
        if (viewer != null && !viewer.equals(user)) {
            Link std = link(viewer.get("sipstd"), user.get("sipstd"));
            info.put("isinvited", std != null ? "1" : "0");
            info.put("isconfirmed_std", std != null && "1".equals(std.confirmed) ? 1 : 0);
            info.put("isinvited_pro", proSip != null && link(viewer.get("sipstd"), proSip) != null ? "1" : "0");
        }
        return reply;
    }

    private synchronized Backend.Reply counters(Map<String, String> p) {
        Map<String, String> account = backend.accounts.get(p.get("customer_pk"));
        if (account == null) {
            return new Backend.Reply(404, Backend.status(0, "No such user"));
        }
        int friends = 0;
        int followed = 0;
        for (Map.Entry<String, Link> e : linksOf(account.get("sipstd")).entrySet()) {
            if (isProSip(bySip(e.getKey()), e.getKey())) {
                followed++;
            } else if ("1".equals(e.getValue().confirmed)) {
                friends++;
            }
        }
        Map<String, Object> counter = new LinkedHashMap<>();
        // Posts live in the blog's routes; an area that keeps them may note the count on the account.
        counter.put("blog_count", account.getOrDefault("blog_count", "0"));
        counter.put("followed_count", String.valueOf(followed));
        counter.put("friend_count", String.valueOf(friends));
        counter.put("hit_count", String.valueOf(profileViews.getOrDefault(account.get("user"), 0)));
        counter.put("pic_count", String.valueOf(materialsOf(p.get("customer_pk"), p.get("acctype"), "5").size()));
        counter.put("video_count", String.valueOf(materialsOf(p.get("customer_pk"), p.get("acctype"), "4").size()));
        counter.put("other_count", String.valueOf(materialsOf(p.get("customer_pk"), p.get("acctype"), "3").size()));
        return Backend.ok(counter);
    }

    private synchronized Backend.Reply profileView(Map<String, String> p) {
        String viewed = p.get("customer_pk");
        if (backend.accounts.get(viewed) == null) {
            return new Backend.Reply(404, Backend.status(0, "No such user"));
        }
        if (!viewed.equals(p.get("viewer_customer_pk"))) {
            profileViews.merge(viewed, 1, Integer::sum);
        }
        return Backend.ok(Backend.status(1, "ok"));
    }

    /* Phonebook */

    private static String digits(String number) {
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }

    @SuppressWarnings("unchecked")
    private synchronized Backend.Reply phonebook(Map<String, String> p) {
        List<Map<String, String>> phones;
        try {
            phones = p.get("phones") == null ? new ArrayList<>() : mapper.readValue(p.get("phones"), List.class);
        } catch (IOException e) {
            return new Backend.Reply(400, Backend.status(0, "phones is not a JSON list"));
        }
        if ("invite".equals(p.get("action"))) {
            if (backend.accounts.get(p.get("customer_pk")) == null) {
                return new Backend.Reply(404, Backend.status(0, "No such user"));
            }
            for (Map<String, String> phone : phones) {
                Map<String, String> invitation = new LinkedHashMap<>();
                invitation.put("customer_pk", p.get("customer_pk"));
                invitation.put("number", phone.get("number"));
                invitations.add(invitation);
            }
            return Backend.ok(Backend.status(1, phones.size() + " invitations sent"));
        }
        // People you may know: the accounts whose mobile is one of the phonebook's numbers.
        List<Object> found = new ArrayList<>();
        for (Map<String, String> phone : phones) {
            for (Map<String, String> account : backend.accounts.values()) {
                if (!digits(phone.get("number")).isEmpty() && digits(phone.get("number")).equals(digits(account.get("mobile")))) {
                    Map<String, Object> c = new LinkedHashMap<>();
                    c.put("id", phone.get("id"));
                    c.put("sip", account.get("sipstd"));
                    c.put("display", account.get("display_std"));
                    c.put("foto", account.get("foto_std"));
                    c.put("mobile", account.get("mobile"));
                    found.add(c);
                }
            }
        }
        // Without any, the answer has no list: the app opens the "people you may know" screen for any list.
        return Backend.ok(found.isEmpty() ? Backend.status(1, "0 registered") : java.util.Collections.singletonMap("item", found));
    }

    /* Materials */

    private List<Map<String, String>> materialsOf(String customerPk, String acctype, String type) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Map<String, String> material : materials) {
            if (material.get("customer_pk").equals(customerPk) && material.get("acctype").equals(acctype)
                    && material.get("materialtype").equals(type)) {
                result.add(material);
            }
        }
        return result;
    }

    private synchronized Backend.Reply listMaterials(Map<String, String> p) {
        List<Map<String, String>> all = materialsOf(p.get("customer_pk"), p.get("acctype"), p.get("materialtype"));
        int page = p.get("page") != null ? Integer.parseInt(p.get("page")) : 1;
        int size = p.get("pagesize") != null ? Integer.parseInt(p.get("pagesize")) : 20;
        int from = p.get("page") != null ? Math.min((page - 1) * size, all.size()) : 0;
        int to = p.get("page") != null ? Math.min(from + size, all.size()) : all.size();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("page", page);
        data.put("total", all.size());
        data.put("pagesize", size);
        data.put("items", all.subList(from, to));
        return Backend.ok(data);
    }

    private synchronized Backend.Reply upload(Map<String, String> p) {
        if (backend.accounts.get(p.get("customer_pk")) == null) {
            return new Backend.Reply(404, Backend.status(0, "No such user"));
        }
        String name = p.get("file");
        if (name == null || name.isEmpty() || p.get("acctype") == null || p.get("materialtype") == null) {
            return new Backend.Reply(400, Backend.status(0, "file, acctype and materialtype are required"));
        }
        String pk = String.valueOf(materialIds.incrementAndGet());
        String url = backend.url() + "/materials/" + pk + "/";
        Map<String, String> material = new LinkedHashMap<>();
        material.put("material_pk", pk);
        material.put("customer_pk", p.get("customer_pk"));
        material.put("acctype", p.get("acctype"));
        material.put("materialtype", p.get("materialtype"));
        material.put("title", p.get("title"));
        material.put("name", name);
        material.put("file", url + name);
        material.put("file_144x144", url + "144x144/" + name);
        material.put("file_606x370", url + "606x370/" + name);
        materials.add(material);
        return Backend.ok(Backend.status(1, "File uploaded"));
    }

    private synchronized Backend.Reply deleteMaterials(Map<String, String> p) {
        List<String> pks = Arrays.asList(p.getOrDefault("material_pk", "").split(","));
        int before = materials.size();
        materials.removeIf(material -> pks.contains(material.get("material_pk")));
        return Backend.ok(Backend.status(before > materials.size() ? 1 : 0,
                (before - materials.size()) + " materials deleted"));
    }
}
