/*
 * Part of the REST backend stand-in (see Backend): a user's recent calls, rest/recent_sip.php,
 * which the main screen loads first after a login (DataPreloader) and the recents screen on each
 * refresh. Its state is the SIP server's call records
 * (org.pjsip.pjsua.SipServer.callLog: every call with its final status) and the accounts' names;
 * nothing is kept here.
 * - rest/recent_sip.php?sip=&limit=&page=&timeoffset=: the user's ended calls, newest first, as
 *   {"item":[{src_user, dst_user, display (the other party's name), callid, sip_code (the final
 *   answer to the INVITE: 200 when answered), sip_reason, time ("yyyy-MM-dd HH:mm:ss" at UTC plus
 *   timeoffset hours, as the app reads it in its own zone), type, unix_time}]}.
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
}
