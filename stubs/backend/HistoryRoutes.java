/*
 * Part of the REST backend stand-in: the chat history, history.php (hosts api.service.example,
 * api.media.example, api.example; the path stands under /rvil or /app). Its state is the SIP
 * server's message store (org.pjsip.pjsua.MessageStore): the MESSAGEs that went through the SIP
 * server. Every call names the user by "sip" and "pass" (SIP id and password of an account).
 *   method=read        &chat=&time=   the last 20 messages of the chat before time (ms)
 *   method=read_after  &chat=&time=&count=  the messages after time (count 0: all)
 *   method=list_detailed &list_owner=   the last message of each chat
 *   method=delete      &callid= or &chat=  deletes one message or a whole chat for this user
 */
package backend;

import org.pjsip.pjsua.MessageStore;
import org.pjsip.pjsua.SipServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HistoryRoutes {

    private static final int PAGE = 20;

    private HistoryRoutes() {
    }

    static void install(Backend backend) {
        backend.route("/history.php", (method, path, p) -> {
            String user = p.get("sip");
            Map<String, String> account = backend.findAccount("sipstd", user);
            if (account == null || !account.get("password").equals(p.get("pass"))) {
                return new Backend.Reply(401, Backend.status(0, "Wrong sip or pass"));
            }
            MessageStore store = SipServer.get().messages();
            String chat = p.get("chat");
            switch (String.valueOf(p.get("method"))) {
            case "read": {
                long before = Long.parseLong(p.get("time"));
                List<MessageStore.Stored> older = new ArrayList<>();
                for (MessageStore.Stored stored : store.conversation(user, chat)) {
                    if (stored.time < before) {
                        older.add(stored);
                    }
                }
                return Backend.ok(conferences(chat, older.subList(Math.max(0, older.size() - PAGE), older.size())));
            }
            case "read_after": {
                long after = Long.parseLong(p.get("time"));
                int count = p.get("count") == null ? 0 : Integer.parseInt(p.get("count"));
                List<MessageStore.Stored> newer = new ArrayList<>();
                for (MessageStore.Stored stored : store.conversation(user, chat)) {
                    if (stored.time > after && (count == 0 || newer.size() < count)) {
                        newer.add(stored);
                    }
                }
                return Backend.ok(conferences(chat, newer));
            }
            case "list_detailed": {
                if (!user.equals(p.get("list_owner"))) {
                    return new Backend.Reply(403, Backend.status(0, "Not your list"));
                }
                List<Map<String, Object>> chats = new ArrayList<>();
                for (MessageStore.Stored stored : store.lastOfEachChat(user)) {
                    Map<String, Object> detail = new LinkedHashMap<>();
                    detail.put("src", stored.from);
                    detail.put("dst", stored.to);
                    detail.put("time", stored.time);
                    detail.put("ctype", stored.contentType);
                    detail.put("body", stored.body);
                    Map<String, String> dst = backend.findAccount("sipstd", stored.to);
                    detail.put("title", dst != null ? dst.get("display_std") : stored.to);
                    detail.put("c", stored.callId);
                    chats.add(detail);
                }
                return Backend.ok(Collections.singletonMap("chats", chats));
            }
            case "delete": {
                int deleted = p.get("callid") != null ? store.deleteMessage(user, p.get("callid"))
                        : chat != null ? store.deleteChat(user, chat) : 0;
                return Backend.ok(Collections.singletonMap("rows_affected", deleted));
            }
            default:
                return new Backend.Reply(400, Backend.status(0, "Unknown method"));
            }
        });
    }

    /** {"conferences":[{"dst":chat,"messages":[{t,s,ctype,b,st,c}]}]} */
    private static Map<String, Object> conferences(String chat, List<MessageStore.Stored> stored) {
        List<Map<String, Object>> messages = new ArrayList<>();
        for (MessageStore.Stored message : stored) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("t", message.time);
            m.put("s", message.from);
            m.put("ctype", message.contentType);
            m.put("b", message.body);
            m.put("st", message.isDelivered() ? "delivered" : "pending");
            m.put("c", message.callId);
            messages.add(m);
        }
        Map<String, Object> conference = new LinkedHashMap<>();
        conference.put("dst", chat);
        conference.put("messages", messages);
        return Collections.singletonMap("conferences", Collections.singletonList(conference));
    }
}
