/*
 * Part of the stand-in for the app's REST backend (see Backend): the user's own side. The pro
 * account and its services (professional.php actions), counters (Counter.php), privacy settings
 * (sips/{sip}/privacy-settings), the customer's own PATCH, the dictionaries, contact search
 * (professional search is CategoryRoutes'), and the payment orders, which stay unpaid since no billing service stands
 * behind them. Accounts and services live in Backend; privacy settings and orders live here.
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class ProfileRoutes {

    /** The backend's live-support professional, whom the app's drawer opens by this id. */
    static final String SUPPORT_ID = "837";
    /** The free-call lengths in seconds that a professional may offer. */
    private static final List<Integer> FREE_SECONDS = Arrays.asList(30, 60, 120, 180, 300);
    /** The highest price per minute of a call; the app shows its own text for this refusal. */
    private static final double PRICE_LIMIT = 30;
    private static final String PRICE_LIMIT_MSG = "Price for consultancy call can't be more than 30 ai$/min";
    /** The most credits one order may buy. */
    private static final int ORDER_LIMIT = 1000;

    private final Backend backend;
    private final AtomicInteger ids = new AtomicInteger(100);
    /** Privacy settings by SIP id. */
    private final Map<String, Map<String, Object>> privacy = new LinkedHashMap<>();
    /** Payment orders by order id; none is ever paid. */
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();

    /** The backend's reference lists, as dictionaries.php serves them. */
    private final Map<String, List<Map<String, Object>>> dictionaries = new LinkedHashMap<>();
    /** Subcategories by their service category. */
    private final Map<String, List<Map<String, Object>>> subcategories = new LinkedHashMap<>();

    private ProfileRoutes(Backend backend) {
        this.backend = backend;
        dictionaries.put("occupation", list(entry("occupation_pk", "1", "text", "Doctor"),
                entry("occupation_pk", "2", "text", "Lawyer"), entry("occupation_pk", "3", "text", "Teacher")));
        dictionaries.put("education", list(entry("education_pk", "1", "text", "Secondary school"),
                entry("education_pk", "2", "text", "Bachelor's degree"), entry("education_pk", "3", "text", "Master's degree")));
        dictionaries.put("companies", list(entry("company_pk", "1", "name", "Self-employed"),
                entry("company_pk", "2", "name", "City Hospital")));
        dictionaries.put("languages", list(entry("name", "English"), entry("name", "Spanish"), entry("name", "Russian"),
                entry("name", "French"), entry("name", "Italian"), entry("name", "German")));
        dictionaries.put("catgroups", list(entry("category_group_pk", "1", "text", "Health"),
                entry("category_group_pk", "2", "text", "Law"), entry("category_group_pk", "3", "text", "Education")));
        dictionaries.put("srvcategories", list(entry("category_pk", "10", "text", "Medicine"),
                entry("category_pk", "20", "text", "Legal advice"), entry("category_pk", "30", "text", "Tutoring")));
        subcategories.put("10", list(entry("category_pk", "11", "text", "Family doctor"), entry("category_pk", "12", "text", "Dentist")));
        subcategories.put("20", list(entry("category_pk", "21", "text", "Contracts"), entry("category_pk", "22", "text", "Family law")));
        subcategories.put("30", list(entry("category_pk", "31", "text", "Mathematics"), entry("category_pk", "32", "text", "Languages")));
        List<Map<String, Object>> all = new ArrayList<>();
        subcategories.values().forEach(all::addAll);
        dictionaries.put("subcategories", all);

        Map<String, String> support = new LinkedHashMap<>();
        support.put("user", SUPPORT_ID);
        support.put("email", "support@walkfit.example");
        support.put("password", java.util.UUID.randomUUID().toString());
        support.put("name", "Live");
        support.put("surname", "Support");
        support.put("display_std", "Live support");
        support.put("display_pro", "Live support");
        support.put("occupation", "Support");
        support.put("sipstd", "std" + SUPPORT_ID);
        support.put("sippro", "pro" + SUPPORT_ID);
        support.put("status", "pro");
        backend.accounts.put(SUPPORT_ID, support);
    }

    static void install(Backend backend) {
        new ProfileRoutes(backend).routes();
    }

    /** What live support does for a new professional: the draft account becomes a pro account. */
    public static void confirmPro(Backend backend, String userId) {
        Map<String, String> account = backend.accounts.get(userId);
        account.put("status", "pro");
        account.put("sippro", "pro" + userId);
        account.put("status_pro", "1");
    }

    private void routes() {
        Backend.Route userInfo = backend.route("/rest/professional.php");
        routeAction("/rest/professional.php", null, (m, path, p) -> withProfile(userInfo.handle(m, path, p)));
        routeAction("/rest/professional.php", "update", this::updatePro);
        routeAction("/rest/professional.php", "vendor_availability", this::vendorAvailability);
        routeAction("/rest/professional.php", "free_sec_values",
                (m, path, p) -> Backend.ok(Collections.singletonMap("items", FREE_SECONDS)));
        routeAction("/rest/professional.php", "add_service", this::saveService);
        routeAction("/rest/professional.php", "update_service", this::saveService);
        backend.route("/rest/contact.php?action=search", this::searchContacts);
        backend.route("/rest/Counter.php", this::counters);
        backend.route("/api/v3/sips/{sip}/privacy-settings", this::privacySettings);
        backend.route("/api/v3/customers/{id}", this::patchCustomer);
        backend.route("/rest/dictionaries.php", this::dictionaries);
        backend.route("/rest/order.php", this::createOrder);
        backend.route("/rest/payment.php", this::payByMe);
        backend.route("/libs/paypal/process.php", this::paymentPage);
        backend.route("/libs/paybyme/process.php", this::paymentPage);
    }

    /**
     * Installs a route for one value of the "action" parameter (null: requests without one); other
     * requests to the path go to whatever route stood there before.
     */
    private void routeAction(String path, String action, Backend.Route route) {
        Backend.Route before = backend.route(path);
        backend.route(path, (method, p, params) -> {
            if (action == null ? params.get("action") == null : action.equals(params.get("action"))) {
                return route.handle(method, p, params);
            }
            return before != null ? before.handle(method, p, params)
                    : new Backend.Reply(404, Backend.status(0, "No such action: " + params.get("action")));
        });
    }

    /* professional.php */

    /**
     * The user info that Backend answers, with the pro profile's parts (services, countries) and who may
     * contact the user as the contact screen reads it (privacy_flag): the standard profile's "contact
     * me" setting, everyone (11) "1", friends only (12) "2", none for only me (13).
     */
    private Backend.Reply withProfile(Backend.Reply reply) {
        if (reply.status != 200) {
            return reply;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> info = (Map<String, Object>) reply.body;
        synchronized (backend) {
            Map<String, Object> settings = privacy.get((String) info.get("sipstd"));
            Object contactMe = settings != null ? settings.get("contact_me") : 11;
            if (contactMe.equals(11) || contactMe.equals(12)) {
                info.put("privacy_flag", contactMe.equals(11) ? "1" : "2");
            }
        }
        info.put("country_fk", info.get("country"));
        info.putIfAbsent("available_pro", "0.00");
        info.putIfAbsent("reserved_pro", "0.00");
        info.putIfAbsent("pro_total", "0.00");
        info.put("services", backend.services.getOrDefault((String) info.get("user"), Collections.emptyList()));
        if (info.get("countries") != null) {
            List<Map<String, Object>> countries = new ArrayList<>();
            for (String code : ((String) info.get("countries")).split(",")) {
                countries.add(entry("iso2", code, "code", code, "name", code));
            }
            info.put("restrict_countries", Collections.singletonMap("countries", countries));
        }
        return reply;
    }

    /** The pro profile's personal data; a standard account becomes a draft pro account. */
    private Backend.Reply updatePro(String method, String path, Map<String, String> p) {
        Map<String, String> account = backend.accounts.get(p.get("customer_pk"));
        if (account == null) {
            return Backend.ok(proStatus("error", "No such user"));
        }
        synchronized (backend) {
            for (String key : new String[] {"name", "surname", "display_pro", "dateofbirth", "exp_years", "exp_desc", "languages"}) {
                if (p.get(key) != null) {
                    account.put(key, p.get(key));
                }
            }
            setChoice(account, p, "occupation", "occupation_pk", "text");
            setChoice(account, p, "education", "education_pk", "text");
            setChoice(account, p, "company", "company_pk", "name");
            if (p.get("foto") != null) {
                account.put("foto", "https://media.example/rvil/media/" + p.get("foto"));
            }
            if (!"pro".equals(account.get("status"))) {
                account.put("status", "draft");
            }
        }
        return Backend.ok(proStatus("ok", "Profile saved"));
    }

    /** An id from the dictionary, or "-1" with the user's own text in key_other. */
    private void setChoice(Map<String, String> account, Map<String, String> p, String key, String dictKey, String textKey) {
        String id = p.get(key);
        if (id == null) {
            return;
        }
        account.put(key + "_pk", id);
        String text = "-1".equals(id) ? p.get(key + "_other") : null;
        String dictionary = "company".equals(key) ? "companies" : key;
        for (Map<String, Object> item : dictionaries.get(dictionary)) {
            if (id.equals(item.get(dictKey))) {
                text = (String) item.get(textKey);
            }
        }
        if (text != null) {
            account.put(key, text);
        }
    }

    private Backend.Reply vendorAvailability(String method, String path, Map<String, String> p) {
        Map<String, String> account = backend.accounts.get(p.get("customer_pk"));
        if (account == null) {
            return Backend.ok(proStatus("error", "No such user"));
        }
        for (String price : new String[] {"voiceprice", "videoprice"}) {
            if (p.get(price) != null && Double.parseDouble(p.get(price)) > PRICE_LIMIT) {
                return Backend.ok(proStatus("error", PRICE_LIMIT_MSG));
            }
        }
        String freeSeconds = p.getOrDefault("pro_free_sec", "0");
        if (!"0".equals(freeSeconds) && !FREE_SECONDS.contains(Integer.valueOf(freeSeconds))) {
            return Backend.ok(proStatus("error", "No such free call length: " + freeSeconds));
        }
        synchronized (backend) {
            for (String key : new String[] {"voice", "video", "chat", "voiceprice", "videoprice", "pro_free_sec", "forward_call"}) {
                if (p.get(key) != null) {
                    account.put(key, p.get(key));
                }
            }
            account.put("restrict_countries_flag", p.getOrDefault("restrict_countries", "0"));
            if ("1".equals(p.get("restrict_countries"))) {
                account.put("countries", p.getOrDefault("countries", ""));
            } else {
                account.remove("countries");
            }
        }
        return Backend.ok(proStatus("ok", "Availability saved"));
    }

    /** add_service and update_service: the same form, update_service naming its service_pk. */
    private Backend.Reply saveService(String method, String path, Map<String, String> p) {
        Map<String, String> account = backend.accounts.get(p.get("customer_pk"));
        if (account == null || !("pro".equals(account.get("status")) || "draft".equals(account.get("status")))) {
            return Backend.ok(proStatus("0", "Only professionals offer services"));
        }
        for (String key : new String[] {"name", "description", "category_group_pk", "category_pk", "subcategory_pk"}) {
            if (p.get(key) == null || p.get(key).trim().isEmpty()) {
                return Backend.ok(proStatus("0", key + " is mandatory"));
            }
        }
        synchronized (backend) {
            List<Map<String, Object>> own = services(account.get("user"));
            Map<String, Object> service = null;
            if ("update_service".equals(p.get("action"))) {
                for (Map<String, Object> s : own) {
                    if (s.get("service_id").equals(p.get("service_pk"))) {
                        service = s;
                    }
                }
                if (service == null) {
                    return Backend.ok(proStatus("0", "No such service"));
                }
            } else {
                service = new LinkedHashMap<>();
                service.put("service_id", String.valueOf(ids.incrementAndGet()));
                own.add(service);
            }
            service.put("name", p.get("name"));
            service.put("text", p.get("name"));
            service.put("description", p.get("description"));
            service.put("category_group_pk", p.get("category_group_pk"));
            service.put("category_group", text("catgroups", "category_group_pk", p.get("category_group_pk")));
            service.put("category_pk", p.get("category_pk"));
            service.put("category", text("srvcategories", "category_pk", p.get("category_pk")));
            service.put("subcategory_pk", p.get("subcategory_pk"));
            service.put("subcategory", text("subcategories", "category_pk", p.get("subcategory_pk")));
            service.put("country_fk", p.get("country_fk"));
            Map<String, Object> answer = proStatus("1", "Service saved");
            answer.put("service_pk", service.get("service_id"));
            return Backend.ok(answer);
        }
    }

    private List<Map<String, Object>> services(String userId) {
        return backend.services.computeIfAbsent(userId, id -> new ArrayList<>());
    }

    private String text(String dictionary, String key, String id) {
        for (Map<String, Object> item : dictionaries.get(dictionary)) {
            if (item.get(key).equals(id)) {
                return (String) item.get("text");
            }
        }
        return null;
    }

    private static Map<String, Object> proStatus(String status, String msg) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("msg", msg);
        return body;
    }

    /* Search */

    /**
     * Standard users whose names, display name or e-mail hold the text, the searcher left out, one
     * page at a time. Nothing found answers an empty list, as the backend does for no items.
     */
    private Backend.Reply searchContacts(String method, String path, Map<String, String> p) {
        Map<String, String> searcher = backend.findAccount("sid", p.get("session"));
        if (searcher == null) {
            return new Backend.Reply(401, Backend.status(0, "Session is invalid"));
        }
        String text = p.getOrDefault("user", "").toLowerCase(Locale.ROOT);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, String> account : backend.accounts.values()) {
            if (account != searcher && !text.isEmpty() && matches(text, account.get("name"), account.get("surname"),
                    account.get("display_std"), account.get("email"))) {
                Map<String, Object> contact = new LinkedHashMap<>();
                contact.put("username", account.get("user"));
                contact.put("name", account.get("name"));
                contact.put("surname", account.get("surname"));
                contact.put("display_std", account.get("display_std"));
                contact.put("display", account.get("display_std"));
                contact.put("sip", account.get("sipstd"));
                contact.put("foto", account.get("foto_std"));
                contact.put("country", account.get("country"));
                found.add(contact);
            }
        }
        return page(found, p);
    }

    private static boolean matches(String text, String... values) {
        for (String value : values) {
            if (value != null && value.toLowerCase(Locale.ROOT).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static Backend.Reply page(List<Map<String, Object>> found, Map<String, String> p) {
        if (found.isEmpty()) {
            return Backend.ok(Collections.emptyList());
        }
        int page = Integer.parseInt(p.getOrDefault("page", "1"));
        int size = Integer.parseInt(p.getOrDefault("pagesize", String.valueOf(found.size())));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("page", page);
        body.put("pagesize", size);
        body.put("total", found.size());
        body.put("items", found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size)));
        return Backend.ok(body);
    }

    /* Profile */

    private Backend.Reply counters(String method, String path, Map<String, String> p) {
        Map<String, String> account = backend.accounts.get(p.get("customer_pk"));
        if (account == null) {
            return new Backend.Reply(404, Backend.status(0, "No such user"));
        }
        Map<String, Object> counters = new LinkedHashMap<>();
        for (String key : new String[] {"blog_count", "followed_count", "friend_count", "hit_count", "other_count",
                "pic_count", "video_count"}) {
            counters.put(key, account.getOrDefault(key, "0"));
        }
        return Backend.ok(counters);
    }

    /** GET reads and PUT replaces the five settings of a SIP id; everyone (11, pro 21) until set. */
    private Backend.Reply privacySettings(String method, String path, Map<String, String> p) {
        String sip = path.split("/")[4];
        boolean pro = backend.findAccount("sippro", sip) != null;
        if (!pro && backend.findAccount("sipstd", sip) == null) {
            return new Backend.Reply(404, Backend.status(0, "No such SIP id"));
        }
        synchronized (backend) {
            Map<String, Object> settings = privacy.computeIfAbsent(sip, s -> {
                Map<String, Object> fresh = new LinkedHashMap<>();
                for (String key : new String[] {"contact_me", "see_my_contacts", "see_my_future_posts", "comment_my_posts",
                        "write_in_my_blog"}) {
                    fresh.put(key, pro ? 21 : 11);
                }
                return fresh;
            });
            if ("PUT".equals(method)) {
                for (String key : settings.keySet()) {
                    if (p.get(key) != null && !"null".equals(p.get(key))) {
                        settings.put(key, Integer.valueOf(p.get(key)));
                    }
                }
                return Backend.ok(Backend.status(1, "Privacy settings saved"));
            }
            return Backend.ok(Collections.singletonMap("item", settings));
        }
    }

    /** The customer's own profile edit: PATCH with the changed fields. */
    private Backend.Reply patchCustomer(String method, String path, Map<String, String> p) {
        if (!"PATCH".equals(method)) {
            return new Backend.Reply(405, Backend.status(0, "Method not allowed"));
        }
        Map<String, String> account = backend.accounts.get(path.substring(path.lastIndexOf('/') + 1));
        if (account == null) {
            return new Backend.Reply(404, Backend.status(0, "No such customer"));
        }
        synchronized (backend) {
            String[][] keys = {{"name", "name"}, {"surname", "surname"}, {"dateofbirth", "dateofbirth"},
                    {"mobile", "mobile"}, {"gender", "gender"}, {"country", "country"},
                    {"display_name_std", "display_std"}, {"display_name_pro", "display_pro"}};
            for (String[] key : keys) {
                if (p.get(key[0]) != null) {
                    account.put(key[1], p.get(key[0]));
                }
            }
            for (String foto : new String[] {"foto", "foto_std"}) {
                if (p.get(foto) != null) {
                    account.put(foto, "https://media.example/rvil/media/" + p.get(foto));
                }
            }
        }
        return Backend.ok(Backend.status(1, "Customer saved"));
    }

    /** The named lists (comma separated); subcategories only those of category_pk when given. */
    private Backend.Reply dictionaries(String method, String path, Map<String, String> p) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String name : p.getOrDefault("dict", "").split(",")) {
            if ("subcategories".equals(name) && p.get("category_pk") != null) {
                data.put(name, subcategories.getOrDefault(p.get("category_pk"), Collections.emptyList()));
            } else if (dictionaries.containsKey(name)) {
                data.put(name, dictionaries.get(name));
            }
        }
        return Backend.ok(Collections.singletonMap("data", data));
    }

    /* Payment: orders are recorded and stay unpaid; no balance ever changes here. */

    private Backend.Reply createOrder(String method, String path, Map<String, String> p) {
        Map<String, String> account = backend.accounts.get(p.get("customer_pk"));
        if (account == null) {
            return new Backend.Reply(404, Backend.status(0, "No such customer"));
        }
        int amount;
        try {
            amount = Integer.parseInt(p.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            return new Backend.Reply(400, Backend.status(0, "Amount is invalid"));
        }
        if (amount <= 0 || amount > ORDER_LIMIT) {
            return new Backend.Reply(400, Backend.status(0, "Amount is invalid"));
        }
        Map<String, Object> order = new LinkedHashMap<>();
        synchronized (backend) {
            order.put("order_id", ids.incrementAndGet());
            order.put("order_number", p.get("order_number"));
            order.put("customer_pk", account.get("user"));
            order.put("type", p.get("type"));
            order.put("currency", p.get("currency"));
            order.put("amount_real", String.format(Locale.ROOT, "%.2f", (double) amount));
            order.put("amount_real_vat", String.format(Locale.ROOT, "%.2f", (double) amount));
            order.put("paid", false);
            orders.put(String.valueOf(order.get("order_id")), order);
        }
        Map<String, Object> answer = new LinkedHashMap<>(order);
        answer.remove("paid");
        return Backend.ok(Collections.singletonMap("response", answer));
    }

    /** Carrier billing is offered in Turkey only; it answers the carrier page of a new order. */
    private Backend.Reply payByMe(String method, String path, Map<String, String> p) {
        Map<String, String> account = backend.accounts.get(p.get("customer_pk"));
        if (account == null || !"TR".equalsIgnoreCase(account.get("country"))) {
            return new Backend.Reply(403, Backend.status(0, "Carrier billing is not available"));
        }
        Map<String, String> order = new LinkedHashMap<>(p);
        order.put("type", "avea_vodafone");
        order.put("currency", "TL");
        Backend.Reply created = createOrder(method, path, order);
        if (created.status != 200) {
            return created;
        }
        Object orderId = ((Map<?, ?>) ((Map<?, ?>) created.body).get("response")).get("order_id");
        Map<String, Object> body = new LinkedHashMap<>(Backend.status(1, "ok"));
        body.put("result", Collections.singletonMap("redirectTo",
                "https://api.example/rvil/libs/paybyme/process.php?order_id=" + orderId));
        return Backend.ok(body);
    }

    /** The payment page: no payment service stands behind it, so the order stays unpaid. */
    private Backend.Reply paymentPage(String method, String path, Map<String, String> p) {
        Map<String, Object> body = new LinkedHashMap<>(Backend.status(0, "Payment not completed"));
        body.put("paid", false);
        return new Backend.Reply(402, body);
    }

    private static Map<String, Object> entry(String... keysAndValues) {
        Map<String, Object> entry = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            entry.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return entry;
    }

    @SafeVarargs
    private static List<Map<String, Object>> list(Map<String, Object>... entries) {
        return Arrays.asList(entries);
    }
}
