/*
 * Part of the REST backend stand-in (see Backend): the catalogue and the events. It keeps the
 * category tree, the services professionals offer in it, the events with their bookings and the
 * editors' choice, and derives every listing from them: the tree with its professionals, popular
 * categories, top and new events and professionals, search, a professional's events and a user's
 * bookings. A professional is an account with a "sippro" or with status "pro". Each event is known to
 * the SIP server's conference manager (SipServer.addEvent) from its creation until it is deleted, so
 * that its professional can open its conference room and others join it.
 */
package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import org.pjsip.pjsua.SipServer;

public final class CategoryRoutes {

    private static final Map<Backend, CategoryRoutes> BY_BACKEND = Collections.synchronizedMap(new WeakHashMap<>());
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.US);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm", Locale.US);

    /** One event: the fields as the professional posted them, its time as instants, its bookings. */
    public static final class Event {
        public final int pk;
        public final Map<String, String> fields = new LinkedHashMap<>();
        long start;
        long end;
        public final Set<String> subscribers = new LinkedHashSet<>();

        Event(int pk) {
            this.pk = pk;
        }
    }

    private final Backend backend;
    private int nextId = 100;
    /** Categories by pk, in the order added: category_pk, text, parent (0 for the top level). */
    private final Map<Integer, Map<String, Object>> categories = new LinkedHashMap<>();
    /** Each professional's services, by customer pk (Backend's, which the pro profile's form enters too). */
    private final Map<String, List<Map<String, Object>>> services;
    private final Map<Integer, Event> events = new LinkedHashMap<>();
    /** Editors' picks in order: url_type ("event" or "user") and url_pk. */
    private final List<Map<String, String>> editorsChoice = new ArrayList<>();

    private CategoryRoutes(Backend backend) {
        this.backend = backend;
        this.services = backend.services;
    }

    static void install(Backend b) {
        CategoryRoutes routes = new CategoryRoutes(b);
        BY_BACKEND.put(b, routes);
        b.route("/rest/categories.php", (m, path, p) -> routes.tree());
        b.route("/rest/search.php", (m, path, p) -> routes.searchProfessionals(p));
        b.route("/rest/event.php", (m, path, p) -> routes.event(m, p));
        b.route("/rest.php?service=event/top_categories", (m, path, p) -> routes.popularCategories(p));
        b.route("/rest.php?service=event/editors_choice_events", (m, path, p) -> routes.editorsChoice(p));
        b.route("/rest.php?service=event/get_events", (m, path, p) -> routes.listedEvents(p));
        b.route("/rest.php?service=user/get_professionals", (m, path, p) -> routes.listedProfessionals(p));
    }

    /** The routes of a started backend, for a test to put the catalogue's data in place. */
    public static CategoryRoutes of(Backend b) {
        return BY_BACKEND.get(b);
    }

    /* Data entered elsewhere: the catalogue and editors' picks, which no screen of the app enters, and the
     * professionals' services, which the professional screens of another area enter. */

    public synchronized int addCategory(int parent, String text) {
        int pk = nextId++;
        Map<String, Object> category = new LinkedHashMap<>();
        category.put("category_pk", pk);
        category.put("text", text);
        category.put("parent", parent);
        categories.put(pk, category);
        return pk;
    }

    /** Adds a service of a professional in a category and returns its id. */
    public synchronized String addService(String customerPk, int categoryPk, String text) {
        Map<String, Object> service = new LinkedHashMap<>();
        service.put("service_id", String.valueOf(nextId++));
        service.put("text", text);
        service.put("name", text);
        service.put("category_pk", String.valueOf(categoryPk));
        service.put("category", categories.get(categoryPk).get("text"));
        services.computeIfAbsent(customerPk, k -> new ArrayList<>()).add(service);
        return (String) service.get("service_id");
    }

    public synchronized void addEditorsChoice(String type, String pk) {
        Map<String, String> pick = new LinkedHashMap<>();
        pick.put("url_type", type);
        pick.put("url_pk", pk);
        editorsChoice.add(pick);
    }

    /** An event's stored fields and bookings, null once deleted. */
    public synchronized Event event(int pk) {
        return events.get(pk);
    }

    public synchronized List<Integer> eventPks() {
        return new ArrayList<>(events.keySet());
    }

    /* Categories and professionals */

    private List<Integer> children(int parent) {
        List<Integer> result = new ArrayList<>();
        for (Map<String, Object> c : categories.values()) {
            if ((Integer) c.get("parent") == parent) {
                result.add((Integer) c.get("category_pk"));
            }
        }
        return result;
    }

    /** The category and all below it; category 0 is the root, which holds them all. */
    private Set<String> subtree(int pk) {
        Set<String> result = new LinkedHashSet<>();
        if (pk != 0) {
            result.add(String.valueOf(pk));
        }
        for (int child : children(pk)) {
            result.addAll(subtree(child));
        }
        return result;
    }

    private boolean isProfessional(Map<String, String> account) {
        return account != null && (account.get("sippro") != null && !account.get("sippro").isEmpty()
                || "pro".equals(account.get("status")));
    }

    private List<Map<String, String>> professionals(Predicate<Map<String, String>> filter) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Map<String, String> account : backend.accounts.values()) {
            if (isProfessional(account) && filter.test(account)) {
                result.add(account);
            }
        }
        return result;
    }

    private boolean offersIn(String customerPk, Set<String> categoryPks) {
        for (Map<String, Object> service : services.getOrDefault(customerPk, Collections.emptyList())) {
            if (categoryPks.contains(service.get("category_pk"))) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> professional(Map<String, String> account) {
        Map<String, Object> pro = new LinkedHashMap<>();
        String name = account.get("name") + " " + account.get("surname");
        pro.put("customer_pk", account.get("user"));
        pro.put("name", account.get("name"));
        pro.put("surname", account.get("surname"));
        pro.put("display_pro", account.getOrDefault("display_pro", name));
        pro.put("display_std", account.getOrDefault("display_std", name));
        pro.put("email", account.get("email"));
        pro.put("mobile", account.get("mobile"));
        pro.put("photo_pro", account.getOrDefault("foto", ""));
        pro.put("photo_std", account.getOrDefault("foto_std", ""));
        pro.put("sippro", account.get("sippro"));
        pro.put("sipstd", account.get("sipstd"));
        List<Object> categoryNames = new ArrayList<>();
        for (Map<String, Object> service : services.getOrDefault(account.get("user"), Collections.emptyList())) {
            categoryNames.add(service.get("category"));
        }
        pro.put("service_categories", categoryNames);
        return pro;
    }

    private Map<String, Object> node(int pk) {
        Map<String, Object> c = categories.get(pk);
        Map<String, Object> node = new LinkedHashMap<>();
        node.put("category_pk", pk);
        node.put("text", c.get("text"));
        node.put("foto", "");
        if (!children(pk).isEmpty()) {
            List<Object> items = new ArrayList<>();
            for (int child : children(pk)) {
                items.add(node(child));
            }
            node.put("subcategories", Collections.singletonMap("item", items));
        } else {
            List<Object> pks = new ArrayList<>();
            for (Map<String, String> pro : professionals(a -> offersIn(a.get("user"), subtree(pk)))) {
                pks.add(pro.get("user"));
            }
            node.put("professionals", Collections.singletonMap("customer_pk", pks));
        }
        return node;
    }

    private synchronized Backend.Reply tree() {
        List<Object> items = new ArrayList<>();
        for (int pk : children(0)) {
            items.add(node(pk));
        }
        return Backend.ok(Collections.singletonMap("item", items));
    }

    private static boolean contains(Object value, String text) {
        return value != null && value.toString().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }

    /**
     * Professionals of a category (with all below it) whose names, occupation or services hold the
     * text. Nothing found answers an empty list, as the backend does for no items.
     */
    private synchronized Backend.Reply searchProfessionals(Map<String, String> p) {
        Set<String> inCategory = p.get("category") != null ? subtree(Integer.parseInt(p.get("category"))) : null;
        String text = p.get("text");
        List<Map<String, String>> found = professionals(a -> {
            String pk = a.get("user");
            if (inCategory != null && !offersIn(pk, inCategory)) {
                return false;
            }
            if (text == null || text.isEmpty()) {
                return true;
            }
            boolean match = contains(a.get("name"), text) || contains(a.get("surname"), text)
                    || contains(a.get("display_pro"), text) || contains(a.get("occupation"), text);
            for (Map<String, Object> service : services.getOrDefault(pk, Collections.emptyList())) {
                match |= contains(service.get("text"), text) || contains(service.get("category"), text);
            }
            return match;
        });
        return Backend.ok(found.isEmpty() ? Collections.emptyList() : page(toProfessionals(found), p));
    }

    private List<Object> toProfessionals(List<Map<String, String>> accounts) {
        List<Object> result = new ArrayList<>();
        for (Map<String, String> account : accounts) {
            result.add(professional(account));
        }
        return result;
    }

    /**
     * The catalogue's professionals (those offering a service in it) by rating (the bookings of
     * their events, most first) or by newest account.
     */
    private synchronized Backend.Reply listedProfessionals(Map<String, String> p) {
        List<Map<String, String>> pros = professionals(a -> services.containsKey(a.get("user")));
        if ("created".equals(p.get("order"))) {
            pros.sort(Comparator.comparingInt((Map<String, String> a) -> Integer.parseInt(a.get("user"))).reversed());
        } else {
            pros.sort(Comparator.comparingInt((Map<String, String> a) -> -bookingsOf(a.get("user"))));
        }
        return Backend.ok(page(toProfessionals(pros), p));
    }

    private int bookingsOf(String customerPk) {
        int count = 0;
        for (Event e : events.values()) {
            if (customerPk.equals(e.fields.get("customer_pk"))) {
                count += e.subscribers.size();
            }
        }
        return count;
    }

    /** Top-level categories with professionals or coming events, the most events first. */
    private synchronized Backend.Reply popularCategories(Map<String, String> p) {
        List<Map<String, Object>> popular = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (int pk : children(0)) {
            Set<String> below = subtree(pk);
            int pros = professionals(a -> offersIn(a.get("user"), below)).size();
            int coming = 0;
            for (Event e : events.values()) {
                if (e.end > now && below.contains(categoryOf(e))) {
                    coming++;
                }
            }
            if (pros + coming > 0) {
                Map<String, Object> category = new LinkedHashMap<>();
                category.put("category_pk", pk);
                category.put("title", categories.get(pk).get("text"));
                category.put("event_count", coming);
                category.put("professional_count", pros);
                category.put("image_130_65", "");
                category.put("image", "");
                popular.add(category);
            }
        }
        popular.sort(Comparator.comparingInt((Map<String, Object> c) -> -(Integer) c.get("event_count"))
                .thenComparingInt(c -> -(Integer) c.get("professional_count")));
        return Backend.ok(slider(popular, "category", p));
    }

    private synchronized Backend.Reply editorsChoice(Map<String, String> p) {
        List<Map<String, Object>> picks = new ArrayList<>();
        for (Map<String, String> pick : editorsChoice) {
            Map<String, Object> item = new LinkedHashMap<>();
            if ("event".equals(pick.get("url_type"))) {
                Event e = events.get(Integer.parseInt(pick.get("url_pk")));
                if (e == null) {
                    continue;
                }
                item.put("title", e.fields.get("name"));
                item.put("desc", serviceOf(e).get("text"));
            } else {
                Map<String, String> account = backend.accounts.get(pick.get("url_pk"));
                if (account == null) {
                    continue;
                }
                item.put("title", professional(account).get("display_pro"));
                item.put("desc", "");
            }
            item.put("image_130_65", "");
            item.put("image", "");
            item.putAll(pick);
            item.put("use_blog", "0");
            item.put("use_dialpad", "0");
            picks.add(item);
        }
        return Backend.ok(slider(picks, "event", p));
    }

    /** {"response": {offset, limit, total, items: [{key: [one slice]}]}}. */
    private static Map<String, Object> slider(List<Map<String, Object>> all, String key, Map<String, String> p) {
        int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(p.getOrDefault("limit", "10"));
        List<Map<String, Object>> slice = all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()));
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("offset", offset);
        response.put("limit", limit);
        response.put("total", all.size());
        response.put("items", Collections.singletonList(Collections.singletonMap(key, new ArrayList<>(slice))));
        return Collections.singletonMap("response", response);
    }

    /** {page, total, pagesize, items}: one page, or everything when no page size is asked for. */
    private static Map<String, Object> page(List<?> all, Map<String, String> p) {
        int page = Integer.parseInt(p.getOrDefault("page", "1"));
        int size = p.get("pagesize") != null ? Integer.parseInt(p.get("pagesize")) : Math.max(all.size(), 1);
        int from = Math.min(Math.max(page - 1, 0) * size, all.size());
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("page", page);
        body.put("total", all.size());
        body.put("pagesize", size);
        body.put("items", new ArrayList<>(all.subList(from, Math.min(from + size, all.size()))));
        return body;
    }

    /* Events */

    private Map<String, Object> serviceOf(Event e) {
        for (Map<String, Object> service : services.getOrDefault(e.fields.get("customer_pk"), Collections.emptyList())) {
            if (service.get("service_id").equals(e.fields.get("service_pk"))) {
                return service;
            }
        }
        return Collections.emptyMap();
    }

    private String categoryOf(Event e) {
        return (String) serviceOf(e).get("category_pk");
    }

    private static int hours(String offset) {
        return offset == null || offset.isEmpty() ? 0 : Integer.parseInt(offset);
    }

    /** The event as the viewer sees it: times in the viewer's offset, booked or not by the viewer. */
    private Map<String, Object> json(Event e, String viewer, int offsetHours) {
        Map<String, Object> json = new LinkedHashMap<>();
        long start = e.start + offsetHours * 3600L;
        long end = e.end + offsetHours * 3600L;
        LocalDateTime startTime = LocalDateTime.ofEpochSecond(start, 0, ZoneOffset.UTC);
        Map<String, String> account = backend.accounts.get(e.fields.get("customer_pk"));
        Map<String, Object> service = serviceOf(e);
        json.put("event_pk", String.valueOf(e.pk));
        json.put("date", startTime.format(DATE));
        json.put("starttime", startTime.format(TIME));
        json.put("endtime", LocalDateTime.ofEpochSecond(end, 0, ZoneOffset.UTC).format(TIME));
        json.put("unix_starttime", start);
        json.put("unix_endtime", end);
        json.put("status", "1");
        json.put("text", service.get("text"));
        json.put("service_description", service.get("text"));
        for (String key : new String[] {"name", "service_pk", "service_type", "sub_service", "price", "replication",
                "max_participants", "billing", "sessions", "unsubscribe_hours", "penalty_hours_from",
                "penalty_hours_till", "penalty_ai", "penalty_hours_less", "penalty_ai_less", "customer_pk"}) {
            json.put(key, e.fields.get(key));
        }
        json.put("subscribers", e.subscribers.size());
        json.put("signed_up", e.subscribers.contains(viewer) ? "1" : "0");
        json.put("customer_display_pro", account != null ? professional(account).get("display_pro") : "");
        json.put("conf_room", "");
        json.put("image", "");
        json.put("image_130_65", "");
        json.put("noimage_color", "3f7fbf");
        return json;
    }

    private List<Object> json(List<Event> list, String viewer, Map<String, String> p) {
        list.sort(Comparator.comparingLong(e -> e.start));
        List<Object> result = new ArrayList<>();
        for (Event e : list) {
            result.add(json(e, viewer, hours(p.get("timeoffset"))));
        }
        return result;
    }

    private List<Event> events(Predicate<Event> filter) {
        List<Event> result = new ArrayList<>();
        for (Event e : events.values()) {
            if (filter.test(e)) {
                result.add(e);
            }
        }
        return result;
    }

    /** Coming events by rating (bookings, most first) or newest first. */
    private synchronized Backend.Reply listedEvents(Map<String, String> p) {
        long now = System.currentTimeMillis() / 1000;
        List<Event> coming = events(e -> e.end > now);
        if ("created".equals(p.get("order"))) {
            coming.sort(Comparator.comparingInt((Event e) -> -e.pk));
        } else {
            coming.sort(Comparator.comparingInt((Event e) -> -e.subscribers.size()));
        }
        List<Object> items = new ArrayList<>();
        for (Event e : coming) {
            items.add(json(e, p.get("user"), hours(p.get("timeoffset"))));
        }
        return Backend.ok(page(items, p));
    }

    private synchronized Backend.Reply event(String method, Map<String, String> p) {
        String action = p.get("action");
        if ("insert".equals(action) || "update".equals(action)) {
            return save(p);
        }
        if (action == null) {
            String user = p.get("user");
            if (p.get("name_search") != null) {
                String text = p.get("name_search");
                return Backend.ok(page(json(events(e -> contains(e.fields.get("name"), text)
                        || contains(serviceOf(e).get("text"), text)), p.get("user_std"), p), p));
            }
            if ("pro".equals(p.get("type"))) {
                return Backend.ok(page(json(events(e -> e.fields.get("customer_pk").equals(user)), p.get("user_std"), p), p));
            }
            return Backend.ok(page(json(events(e -> e.subscribers.contains(user)), user, p), p));
        }
        Event e = p.get("event_pk") != null && p.get("event_pk").matches("\\d+")
                ? events.get(Integer.parseInt(p.get("event_pk"))) : null;
        String user = p.get("user");
        if ("details".equals(action)) {
            List<Event> found = new ArrayList<>();
            if (e != null) {
                found.add(e);
            }
            return Backend.ok(page(json(found, user, p), p));
        }
        if (e == null) {
            return Backend.ok(Backend.status(0, "No such event"));
        }
        boolean own = e.fields.get("customer_pk").equals(user);
        switch (action) {
            case "book":
                if (own) {
                    return Backend.ok(Backend.status(0, "You can't book your own event"));
                }
                if (e.subscribers.contains(user)) {
                    return Backend.ok(Backend.status(0, "You have already booked this event"));
                }
                if (e.end <= System.currentTimeMillis() / 1000) {
                    return Backend.ok(Backend.status(0, "The event is over"));
                }
                String max = e.fields.get("max_participants");
                if (max != null && max.matches("\\d+") && e.subscribers.size() >= Integer.parseInt(max)) {
                    return Backend.ok(Backend.status(0, "The event is full"));
                }
                Map<String, String> account = backend.accounts.get(user);
                if (account == null || Double.parseDouble(account.getOrDefault("available_std", "0"))
                        < Double.parseDouble(e.fields.get("price"))) {
                    return Backend.ok(Backend.status(0, "Not enough credit"));
                }
                e.subscribers.add(user);
                return Backend.ok(Backend.status(1, "Booked"));
            case "unbook":
                if (!e.subscribers.remove(user)) {
                    return Backend.ok(Backend.status(0, "You have not booked this event"));
                }
                return Backend.ok(Backend.status(1, "Unbooked"));
            case "delete":
                if (!own) {
                    return Backend.ok(Backend.status(0, "Only its professional can delete the event"));
                }
                events.remove(e.pk);
                SipServer.get().removeEvent(String.valueOf(e.pk));
                return Backend.ok(Backend.status(1, "Deleted"));
            default:
                return new Backend.Reply(400, Backend.status(0, "Unknown action " + action));
        }
    }

    private static double amount(String value) {
        return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    private static Map<String, Object> failed(String msg) {
        return Backend.status(0, msg);
    }

    /** Creates or updates an event: the server's rules, then the fields and times as posted. */
    private Backend.Reply save(Map<String, String> p) {
        String user = p.get("user");
        Event e;
        if ("update".equals(p.get("action"))) {
            e = p.get("event_pk") != null ? events.get(Integer.parseInt(p.get("event_pk"))) : null;
            if (e == null || !e.fields.get("customer_pk").equals(user)) {
                return Backend.ok(failed("No such event of yours"));
            }
        } else {
            e = null;
        }
        boolean offered = false;
        for (Map<String, Object> service : services.getOrDefault(user, Collections.emptyList())) {
            offered |= service.get("service_id").equals(p.get("service_pk"));
        }
        if (!offered) {
            return Backend.ok(failed("Please choose one of your services"));
        }
        if (amount(p.get("price")) > 1000) {
            return Backend.ok(failed("Price should not be more than 1000"));
        }
        if (!p.getOrDefault("penalty_hours_less", "").equals(p.getOrDefault("penalty_hours_till", ""))) {
            return Backend.ok(failed("Penalty hours less should be equal with penalty hours till"));
        }
        if (!p.getOrDefault("penalty_hours_from", "").equals(p.getOrDefault("unsubscribe_hours", ""))) {
            return Backend.ok(failed("Penalty hours from should be equal with unsubscribe hours"));
        }
        if (!p.getOrDefault("penalty_hours_till", "").isEmpty() && !p.getOrDefault("unsubscribe_hours", "").isEmpty()
                && amount(p.get("penalty_hours_till")) >= amount(p.get("unsubscribe_hours"))) {
            return Backend.ok(failed("Penalty hours till should be smaller than unsubscribe hours"));
        }
        LocalDate date;
        LocalTime from;
        LocalTime till;
        try {
            date = LocalDate.parse(p.get("date"), DATE);
            from = LocalTime.parse(p.get("time1").replace(":", ""), DateTimeFormatter.ofPattern("HHmm"));
            till = LocalTime.parse(p.get("time2").replace(":", ""), DateTimeFormatter.ofPattern("HHmm"));
        } catch (RuntimeException ex) {
            return Backend.ok(failed("Date or time is invalid"));
        }
        if (e == null) {
            e = new Event(nextId++);
            events.put(e.pk, e);
        }
        long offset = hours(p.get("timeoffset")) * 3600L;
        e.start = LocalDateTime.of(date, from).toEpochSecond(ZoneOffset.UTC) - offset;
        e.end = LocalDateTime.of(date, till).toEpochSecond(ZoneOffset.UTC) - offset;
        for (String key : new String[] {"name", "service_pk", "service_type", "sub_service", "billing", "sessions",
                "replication", "max_participants", "price", "unsubscribe_hours", "penalty_hours_from",
                "penalty_hours_till", "penalty_ai", "penalty_hours_less", "penalty_ai_less", "use_blog"}) {
            e.fields.put(key, p.get(key));
        }
        if (e.fields.get("price") == null || e.fields.get("price").isEmpty()) {
            e.fields.put("price", "0");
        }
        e.fields.put("customer_pk", user);
        // Its conference room is the professional's, a video conference, under the event's name.
        Map<String, String> owner = backend.accounts.get(user);
        SipServer.get().addEvent(String.valueOf(e.pk), owner != null ? owner.get("sippro") : null, 1, e.fields.get("name"));
        Map<String, Object> body = Backend.status(1, "The event is saved");
        body.put("result", Collections.singletonMap("event_pk", e.pk));
        return Backend.ok(body);
    }
}
