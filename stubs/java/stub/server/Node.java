// Stand-in for the app's backend (local test server): the long-poll node of LongPolling and MainActivity's publish posts.
// GET /node/subscribe?key=<chat_salt>&connectionId=..&appOpen=.. holds until an event for that user is
// queued or the hold time passes, and answers a JSON array of events.
// POST /node/publish relays typing / was_read to the partner.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Node {
    private static final long HOLD_MS = 25000;
    private static final int KEEP = 500;

    private final StubServer server;
    private final Map<Integer, List<JsonObject>> events = new HashMap<Integer, List<JsonObject>>();
    private final Map<Integer, Long> firstSeq = new HashMap<Integer, Long>();
    private final Map<Integer, Long> delivered = new HashMap<Integer, Long>();
    private final Map<String, Long> cursors = new HashMap<String, Long>();

    Node(StubServer server) {
        this.server = server;
    }

    /** Queues an event for a user and wakes that user's waiting polls. */
    synchronized void push(int userId, JsonObject event) {
        List<JsonObject> q = queue(userId);
        q.add(event);
        if (q.size() > KEEP) {
            q.remove(0);
            firstSeq.put(userId, firstSeq.get(userId) + 1);
        }
        notifyAll();
    }

    StubServer.Reply handle(StubServer.Req q) throws InterruptedException {
        if (q.path.equals("/node/publish") && q.method.equals("POST")) {
            return publish(q);
        } else if (q.path.equals("/node/subscribe") && q.method.equals("GET")) {
            return subscribe(q);
        }
        return null;
    }

    private StubServer.Reply subscribe(StubServer.Req q) throws InterruptedException {
        String key = q.p("key", "");
        Store.User user = null;
        synchronized (server.store) {
            for (Store.User u : server.store.users.values()) {
                if (!key.isEmpty() && key.equals(u.chatSalt) && !u.deactivated) {
                    user = u;
                }
            }
            if (user == null) {
                throw new StubServer.HttpError(401, "Unknown key");
            }
            seen(user);
        }
        String cursorKey = user.id + ":" + q.p("connectionId", "");
        JsonArray out = new JsonArray();
        synchronized (this) {
            List<JsonObject> list = queue(user.id);
            Long cursor = cursors.get(cursorKey);
            if (cursor == null) {
                cursor = delivered.get(user.id);
            }
            long deadline = System.currentTimeMillis() + HOLD_MS;
            while (end(user.id) <= cursor && System.currentTimeMillis() < deadline) {
                wait(Math.max(1, deadline - System.currentTimeMillis()));
            }
            long first = firstSeq.get(user.id);
            for (long s = Math.max(cursor, first); s < end(user.id); s++) {
                out.add(list.get((int) (s - first)));
            }
            cursors.put(cursorKey, end(user.id));
            delivered.put(user.id, Math.max(delivered.get(user.id), end(user.id)));
        }
        synchronized (server.store) {
            seen(user);
        }
        return StubServer.Reply.json(out);
    }

    /** A poll keeps its user online, but does not bring back a user whose app reported itself closed. */
    private static void seen(Store.User user) {
        if (user.lastSeen != 0) {
            user.lastSeen = Store.now();
        }
    }

    private StubServer.Reply publish(StubServer.Req q) {
        synchronized (server.store) {
            Integer session = server.api.sessionUser(q);
            if (q.p("is_open_app") != null) {
                if (session != null) {
                    server.store.users.get(session).lastSeen = q.b("is_open_app") ? Store.now() : 0;
                }
                return StubServer.Reply.json(J.data("result", true));
            }
            String type = q.need("type");
            Store.User s = server.store.active(q.need("s"));
            Store.User r = server.store.active(q.need("r"));
            if (s == null || r == null) {
                throw new StubServer.HttpError(404, "Unknown user");
            }
            if (session != null && session != s.id) {
                throw new StubServer.HttpError(403, "Sender does not match the session");
            }
            if (!type.equals("typing") && !type.equals("was_read")) {
                throw new StubServer.HttpError(400, "Unknown type " + type);
            }
            if (server.store.blockedEither(s, r)) {
                return StubServer.Reply.json(J.data("result", false));
            }
            if (type.equals("was_read")) {
                Store.Chat c = server.store.chat(s.id, r.id, false);
                if (c != null) {
                    c.readTime.put(s.id, Store.now());
                    c.unread.put(s.id, 0);
                }
            }
            push(r.id, J.o("type", type, "s", String.valueOf(s.id), "r", String.valueOf(r.id),
                    "p", q.p("p", server.store.thumb(s)), "n", q.p("n", s.name)));
            return StubServer.Reply.json(J.data("result", true));
        }
    }

    private List<JsonObject> queue(int userId) {
        List<JsonObject> q = events.get(userId);
        if (q == null) {
            q = new ArrayList<JsonObject>();
            events.put(userId, q);
            firstSeq.put(userId, 0L);
            delivered.put(userId, 0L);
        }
        return q;
    }

    private long end(int userId) {
        return firstSeq.get(userId) + events.get(userId).size();
    }
}
