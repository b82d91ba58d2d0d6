/*
 * Part of the REST backend stand-in (see Backend): what the server knows of a user's calls and
 * chats, and the display names of SIP ids. Its state is the SIP server's own records
 * (org.pjsip.pjsua.SipServer: every call with its final status, every delivered MESSAGE) and the
 * accounts; nothing is kept here.
 * - rest/recent_sip.php?sip=&limit=&page=&timeoffset=: the user's ended calls, newest first, as
 *   {"item":[{src_user, dst_user, display (the other party's name), callid, sip_code (the final
 *   answer to the INVITE: 200 when answered), sip_reason, time ("yyyy-MM-dd HH:mm:ss" at UTC plus
 *   timeoffset hours, as the app reads it in its own zone), type, unix_time}]}.
 * - history.php?method=list_detailed&sip=&pass=&list_owner=: one entry per conversation of the
 *   owner (the other party, or the conference room), its latest message, as {"chats":[{src, dst,
 *   time (ms), ctype, body, title (the name of dst), c (Call-ID)}]}; the SIP id and its password
 *   must match an account.
 * - rest.php?service=user/sip_to_display_name&sip=: {"response":{"status":1,"display_name"}}, or
 *   status 0 with a message when no account has that SIP id.
 */
package backend;

import org.pjsip.pjsua.SipServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class RecentsRoutes {
    private final Backend b;

    private RecentsRoutes(Backend b) {
        this.b = b;
    }

    static void install(Backend b) {
        RecentsRoutes routes = new RecentsRoutes(b);
        b.route("/rest/recent_sip.php", (method, path, p) -> routes.recentCalls(p));
        b.route("/history.php?method=list_detailed", (method, path, p) -> routes.chats(p));
        b.route("/rest.php?service=user/sip_to_display_name", (method, path, p) -> routes.displayName(p));
    }

    /** The account with this SIP id (standard or pro), or null. */
    private Map<String, String> bySip(String sip) {
        Map<String, String> account = b.findAccount("sipstd", sip);
        return account != null ? account : b.findAccount("sippro", sip);
    }

    private String nameOf(String sip) {
        Map<String, String> account = bySip(sip);
        if (account == null) {
            return null;
        }
        return sip.equals(account.get("sippro")) ? account.get("display_pro") : account.get("display_std");
    }

    private Backend.Reply recentCalls(Map<String, String> p) {
        String sip = p.get("sip");
        int limit = Integer.parseInt(p.getOrDefault("limit", "10"));
        int page = Integer.parseInt(p.getOrDefault("page", "0"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        long offset = Long.parseLong(p.getOrDefault("timeoffset", "0")) * 3600000L;
        List<SipServer.Call> calls;
        synchronized (SipServer.get().callLog) {
            calls = new ArrayList<>(SipServer.get().callLog);
        }
        Collections.reverse(calls);
        List<Map<String, Object>> items = new ArrayList<>();
        for (SipServer.Call call : calls) {
            if (!call.isEnded() || !(call.from.equals(sip) || call.to.equals(sip))) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("src_user", call.from);
            item.put("dst_user", call.to);
            item.put("display", nameOf(call.from.equals(sip) ? call.to : call.from));
            item.put("callid", call.callIdHeader);
            item.put("sip_code", call.finalStatus);
            item.put("sip_reason", reason(call.finalStatus));
            item.put("time", format.format(new Date(call.time + offset)));
            item.put("type", call.video ? "video" : "audio");
            item.put("unix_time", call.time / 1000L);
            items.add(item);
        }
        int from = Math.min(page * limit, items.size());
        return Backend.ok(Collections.singletonMap("item", items.subList(from, Math.min(from + limit, items.size()))));
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 402: return "Payment Required";
            case 404: return "Not Found";
            case 408: return "Request Timeout";
            case 480: return "Temporarily Unavailable";
            case 486: return "Busy Here";
            case 487: return "Request Terminated";
            case 603: return "Decline";
            default: return "Status " + status;
        }
    }

    private Backend.Reply chats(Map<String, String> p) {
        Map<String, String> me = bySip(p.get("sip"));
        if (me == null || !me.get("password").equals(p.get("pass"))) {
            return new Backend.Reply(401, Backend.status(0, "Wrong sip or password"));
        }
        String owner = p.get("list_owner");
        List<String[]> messages;
        synchronized (SipServer.get().messageLog) {
            messages = new ArrayList<>(SipServer.get().messageLog);
        }
        // The latest message of each conversation, newest conversation first.
        Map<String, String[]> latest = new LinkedHashMap<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            String[] m = messages.get(i);
            if (m[0].equals(owner) || m[1].equals(owner)) {
                latest.putIfAbsent(m[0].equals(owner) ? m[1] : m[0], m);
            }
        }
        List<Map<String, Object>> chats = new ArrayList<>();
        for (String[] m : latest.values()) {
            Map<String, Object> chat = new LinkedHashMap<>();
            chat.put("src", m[0]);
            chat.put("dst", m[1]);
            chat.put("time", Long.valueOf(m[5]));
            chat.put("ctype", m[2]);
            chat.put("body", m[3]);
            chat.put("title", nameOf(m[1]));
            chat.put("c", m[4]);
            chats.add(chat);
        }
        return Backend.ok(Collections.singletonMap("chats", chats));
    }

    private Backend.Reply displayName(Map<String, String> p) {
        String name = p.get("sip") == null ? null : nameOf(p.get("sip"));
        Map<String, Object> response = name == null ? Backend.status(0, "No user with this sip id")
                : Backend.status(1, "OK");
        if (name != null) {
            response.put("display_name", name);
        }
        return Backend.ok(Collections.singletonMap("response", response));
    }
}
