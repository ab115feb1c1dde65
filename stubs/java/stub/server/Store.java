// Stand-in for the app's backend (local test server): in-memory state, catalogs and the JSON views of users.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final int MIN_AGE = 18;
    static final int MAX_AGE = 70;
    private static final SecureRandom RANDOM = new SecureRandom();

    final String base;
    final JsonObject catalog;
    final JsonObject geo;
    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    final Map<String, Integer> sessions = new HashMap<String, Integer>();
    final Map<String, Integer> resetKeys = new HashMap<String, Integer>();
    final Map<String, Integer> autoKeys = new HashMap<String, Integer>();
    final Map<String, String> captchas = new HashMap<String, String>();
    final Map<String, Upload> uploads = new HashMap<String, Upload>();
    final Map<String, Chat> chats = new HashMap<String, Chat>();
    final Map<String, Integer> instagramTokens = new HashMap<String, Integer>();
    final List<JsonObject> transactions = new ArrayList<JsonObject>();
    final List<JsonObject> notes = new ArrayList<JsonObject>();
    String lastToken;
    private int nextUserId = 1001;

    Store(String base) throws IOException {
        this.base = base;
        byte[] raw = J.resource("catalog.json");
        catalog = J.parse(new String(raw, "UTF-8").replace("@BASE@", base)).getAsJsonObject();
        geo = J.resourceJson("geo.json");
    }

    static final class User {
        int id;
        String email;
        String pwd;
        String social;
        String name;
        String gender;
        int age;
        long ts;
        String chatSalt = hex(12);
        String about = "";
        String work = "";
        String education = "";
        String language = "";
        String countryId = "";
        String cityId = "";
        String country = "";
        String city = "";
        String autoKey = hex(16);
        final List<String> photos = new ArrayList<String>();
        String avatar;
        final Set<Integer> interests = new HashSet<Integer>();
        final Map<String, Boolean> push = new HashMap<String, Boolean>();
        JsonObject filters;
        Double lat;
        Double lon;
        long vipTo;
        long lastSeen;
        long activity;
        boolean deactivated;
        boolean banned;
        boolean ratingAsked;
        String phone;
        String smsCode;
        String smsPhone;
        final Map<Integer, Long> likes = new LinkedHashMap<Integer, Long>();
        final Set<Integer> skips = new HashSet<Integer>();
        final Set<Integer> seenLikes = new HashSet<Integer>();
        final Set<Integer> seenMutuals = new HashSet<Integer>();
        final Map<Integer, long[]> visitors = new LinkedHashMap<Integer, long[]>();
        final Map<Integer, Long> contacts = new LinkedHashMap<Integer, Long>();
        final Map<Integer, Long> blocked = new LinkedHashMap<Integer, Long>();
        final Set<Integer> complainedBy = new HashSet<Integer>();
        final List<Long> sendTimes = new ArrayList<Long>();
        int hearts;
        double points;
        int petTemplate;
        String petName;
        long petCreated;
        long petFed;
        final Map<Integer, Boolean> owned = new LinkedHashMap<Integer, Boolean>();
        final Map<Integer, int[]> quests = new HashMap<Integer, int[]>();
        final Set<Integer> rewardsDone = new HashSet<Integer>();
        int questsDone;

        boolean isVip() {
            return vipTo >= now();
        }

        boolean noPhoto() {
            return photos.isEmpty();
        }
    }

    static final class Upload {
        final byte[] bytes;
        final String type;
        final String app;
        int width;
        int height;
        int owner;

        Upload(byte[] bytes, String type, String app) {
            this.bytes = bytes;
            this.type = type;
            this.app = app;
        }
    }

    static final class Msg {
        int s;
        int t;
        String m;
        String a;
        String sc;
        String gif;
        long ts;
    }

    static final class Chat {
        final int a;
        final int b;
        final List<Msg> msgs = new ArrayList<Msg>();
        final Map<Integer, Long> readTime = new HashMap<Integer, Long>();
        final Map<Integer, Integer> unread = new HashMap<Integer, Integer>();
        final Map<Integer, Integer> hiddenBefore = new HashMap<Integer, Integer>();

        Chat(int a, int b) {
            this.a = a;
            this.b = b;
        }

        int other(int me) {
            return me == a ? b : a;
        }

        /** Messages this user still sees (a deleted thread only shows what came after). */
        List<Msg> visible(int me) {
            Integer from = hiddenBefore.get(me);
            return from == null ? msgs : msgs.subList(Math.min(from, msgs.size()), msgs.size());
        }

        int unread(int me) {
            Integer n = unread.get(me);
            return n == null ? 0 : n;
        }

        long readTime(int who) {
            Long t = readTime.get(who);
            return t == null ? 0 : t;
        }

        int turns() {
            int turns = 0;
            for (int i = 1; i < msgs.size(); i++) {
                if (msgs.get(i).s != msgs.get(i - 1).s) {
                    turns++;
                }
            }
            return turns;
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    User newUser() {
        User u = new User();
        u.id = nextUserId++;
        u.ts = now();
        u.lastSeen = now();
        u.activity = now();
        users.put(u.id, u);
        return u;
    }

    User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    /** A known, active user by an id string, or null. */
    User active(String id) {
        try {
            User u = users.get(Integer.parseInt(id.trim()));
            return u == null || u.deactivated ? null : u;
        } catch (RuntimeException e) {
            return null;
        }
    }

    String newSession(User u) {
        String token = hex(20);
        sessions.put(token, u.id);
        lastToken = token;
        return token;
    }

    Chat chat(int x, int y, boolean create) {
        String key = Math.min(x, y) + ":" + Math.max(x, y);
        Chat c = chats.get(key);
        if (c == null && create) {
            c = new Chat(Math.min(x, y), Math.max(x, y));
            chats.put(key, c);
        }
        return c;
    }

    boolean likes(User from, User to) {
        return from.likes.containsKey(to.id);
    }

    boolean mutual(User x, User y) {
        return likes(x, y) && likes(y, x);
    }

    boolean blockedEither(User x, User y) {
        return x.blocked.containsKey(y.id) || y.blocked.containsKey(x.id);
    }

    boolean online(User u) {
        return now() - u.lastSeen < 300;
    }

    // ---- JSON views ----

    String photoUrl(String hash, String size) {
        return base + "/photos/" + hash + size + ".jpg";
    }

    JsonObject photo(String hash, boolean avatar) {
        return J.o("original", photoUrl(hash, ""), "thumb", photoUrl(hash, "_thumb"), "middle", photoUrl(hash, "_middle"),
                "hash", hash, "is_avatar", avatar);
    }

    JsonObject avatar(User u) {
        if (u.avatar != null) {
            return photo(u.avatar, true);
        }
        String url = base + "/static/no-avatar-" + ("f".equals(u.gender) ? "female" : "male") + "-s.png";
        return J.o("original", url, "thumb", url, "middle", url, "hash", "", "is_avatar", true);
    }

    String thumb(User u) {
        return avatar(u).get("thumb").getAsString();
    }

    JsonObject light(User u) {
        JsonArray photos = new JsonArray();
        for (String h : u.photos) {
            photos.add(photo(h, h.equals(u.avatar)));
        }
        return J.o("user_id", String.valueOf(u.id), "name", u.name, "age", u.age, "is_online", online(u),
                "photo", avatar(u), "photos", photos, "gender", u.gender, "city", u.city);
    }

    /** The full profile as the viewer sees it; the own profile carries chat_salt. */
    JsonObject full(User u, User viewer) {
        JsonObject o = light(u);
        int likedMe = 0;
        for (User other : users.values()) {
            if (likes(other, u)) {
                likedMe++;
            }
        }
        o.addProperty("city_id", u.cityId);
        o.addProperty("country_id", u.countryId);
        o.addProperty("country", u.country);
        o.addProperty("language", u.language);
        o.addProperty("work", u.work);
        o.addProperty("about", u.about);
        o.addProperty("education", u.education);
        o.addProperty("vip_to", u.vipTo);
        o.addProperty("ts", u.ts);
        o.add("my_interests", J.v(u.interests));
        o.addProperty("liked_me", likedMe);
        o.addProperty("i_liked", u.likes.size());
        o.addProperty("visitors", u.visitors.size());
        o.addProperty("is_like", likes(viewer, u));
        o.addProperty("is_liked", likes(u, viewer));
        o.addProperty("is_contact", viewer.contacts.containsKey(u.id));
        o.addProperty("is_allowed_filters", u == viewer);
        o.addProperty("no_photo", u.noPhoto());
        o.addProperty("chat_salt", u == viewer ? u.chatSalt : "");
        return o;
    }

    JsonObject visitor(User u, long ts, boolean isNew) {
        JsonObject o = light(u);
        o.addProperty("ts", ts);
        o.addProperty("is_new", isNew);
        return o;
    }

    // ---- catalogs ----

    JsonArray list(String key) {
        return catalog.getAsJsonArray(key);
    }

    JsonObject find(JsonArray items, String idKey, String id) {
        for (JsonElement e : items) {
            if (id != null && id.equals(J.str(e.getAsJsonObject(), idKey))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject country(String id) {
        return find(geo.getAsJsonArray("countries"), "id", id);
    }

    /** A city as {id, name, country_id}, or null. */
    JsonObject city(String id) {
        for (JsonElement c : geo.getAsJsonArray("countries")) {
            JsonObject city = find(c.getAsJsonObject().getAsJsonArray("cities"), "id", id);
            if (city != null) {
                return J.o("id", id, "name", J.str(city, "name"), "country_id", J.str(c.getAsJsonObject(), "id"));
            }
        }
        return null;
    }

    String stickerUrl(String key) {
        return base + "/static/sticker_" + key.replace(":", "") + ".png";
    }

    boolean isSticker(String key) {
        for (JsonElement pack : list("stickers")) {
            for (JsonElement k : pack.getAsJsonObject().getAsJsonArray("items")) {
                if (k.getAsString().equals(key)) {
                    return true;
                }
            }
        }
        return false;
    }
}
