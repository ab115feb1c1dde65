// Stand-in for the app's backend (local test server): the REST API routes that the app's ApiService calls.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import stub.server.StubServer.HttpError;
import stub.server.StubServer.Reply;
import stub.server.StubServer.Req;
import stub.server.Store.Chat;
import stub.server.Store.Msg;
import stub.server.Store.User;

/**
 * Answers the app's REST calls by matching "METHOD path" and reading and changing the shared
 * Store. Sign-up, login, autologin, password reset and tracking routes are answered without a
 * session. Every other route needs a session found by sessionUser, or it fails with 401. A
 * deactivated user then gets 403 on everything but logout. A banned user gets 411 on everything
 * but SMS unblock, SMS codes, support and logout. Unknown routes return null, failures are thrown
 * as HttpError, and SMS codes and reset keys are only logged. A purchase answers 402 until
 * confirmPurchase, which handle never calls, validates it and extends vipTo.
 */
final class Api {
    private static final String EMPTY_TOKEN = "empty_android_token";
    private static final int PEOPLE_BATCH = 20;
    private static final int BURST = 10;
    private static final int BURST_SECONDS = 60;
    private static final int COMPLAINTS_TO_BAN = 3;
    private static final int TURNS_FOR_ATTACH = 2;
    private static final Random RANDOM = new Random();

    private final StubServer server;
    private final Store store;

    Api(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    /**
     * The user of the session the request carries, or null: the cookie set at sign-in (the node's publish posts),
     * the token query parameter (EvvetoApp's request interceptor, ChatFragment's captcha image) or access_token
     * (the SMS country list).
     */
    Integer sessionUser(Req q) {
        String[] candidates = {q.cookies.get("token"), q.query.get("token"), q.query.get("access_token")};
        for (String t : candidates) {
            if (t != null && !t.isEmpty() && !t.equals(EMPTY_TOKEN) && store.sessions.containsKey(t)) {
                q.token = t;
                return store.sessions.get(t);
            }
        }
        return null;
    }

    Reply handle(Req q) {
        String key = q.method + " " + q.path;
        switch (key) {
            case "GET /warmup/android":
                return warmup();
            case "POST /auth/registration":
                return register(q);
            case "POST /auth":
                return login(q);
            case "POST /auth/autologin":
                return autologin(q);
            case "POST /auth/changepass":
                return q.p("key") != null ? changePassword(q) : recoverPassword(q);
            case "POST /event/landing":
            case "POST /pushconfirm":
                return track(q);
            default:
                break;
        }
        if (q.path.startsWith("/track/")) {
            return track(q);
        }
        Integer uid = sessionUser(q);
        if (uid == null) {
            throw new HttpError(401, "Please sign in again");
        }
        User me = store.users.get(uid);
        if (me.deactivated && !key.equals("GET /auth/logout")) {
            throw new HttpError(403, "This account has been deleted");
        }
        q.me = me;
        me.lastSeen = Store.now();
        if (me.banned && !q.path.startsWith("/user/sms/unblock") && !key.equals("GET /smscodes")
                && !key.equals("POST /support") && !key.equals("GET /auth/logout")) {
            throw new HttpError(411, "Your account is blocked. Confirm your phone number to unblock it");
        }
        switch (key) {
            case "GET /auth/logout":
                return logout(q);
            case "POST /user/register/device":
                server.log("push token for user " + me.id + ": " + q.p("device_id"));
                return ok();
            case "POST /support":
            case "POST /poll":
                return note(q);
            case "GET /poll":
                return Reply.json(J.o("data", store.catalog.get("poll")));
            case "GET /user":
            case "GET /user/info":
            case "GET /user/blacklist/preview":
                return askPoll(q, profile(q));
            case "POST /user":
                return editProfile(q);
            case "POST /user/deactivate":
                me.deactivated = true;
                server.log("user " + me.id + " deactivated, reason: " + q.p("reason"));
                return ok();
            case "POST /user/coord":
                setCoordinates(q);
                return ok();
            case "GET /user/interest":
                return Reply.json(J.data("interests_categories", store.list("interests_categories")));
            case "POST /user/interest":
                return setInterests(q);
            case "GET /user/push_settings":
                return pushSettings(me);
            case "POST /user/push/settings":
                for (Map.Entry<String, String> e : q.form.entrySet()) {
                    me.push.put(e.getKey(), "true".equalsIgnoreCase(e.getValue()));
                }
                return ok();
            case "GET /user/filters":
                return Reply.json(J.data("filters", filters(me)));
            case "POST /user/filters":
                return setFilters(q);
            case "POST /user/addphoto":
                return addPhoto(q, q.need("hash"), q.i("avatar", 0) == 1);
            case "POST /user/setavatar":
                return setAvatar(q);
            case "POST /user/deletephoto":
                return deletePhoto(q);
            case "GET /peoples":
                return peoples(q);
            case "POST /peoples":
                return "filter".equals(q.query.get("action")) ? checkCountry(q) : askRating(q, rate(q));
            case "POST /user/like":
                return askRating(q, like(q));
            case "GET /user/nearby":
                return nearby(q);
            case "GET /hotusers":
                return hot(q);
            case "GET /feed":
                return feed(q);
            case "GET /user/search/geo":
                return geo(q);
            case "GET /user/favs":
            case "GET /user/favd":
            case "GET /user/mutuals":
                return likeList(q);
            case "GET /visitors":
                return visitors(q);
            case "GET /messages/contacts":
                return contacts(q);
            case "POST /messages/contacts":
                int contact = target(q, "id").id;
                me.contacts.remove(contact);
                me.contacts.put(contact, Store.now());
                return ok();
            case "DELETE /messages/contacts":
                me.contacts.remove(q.i("id", 0));
                return ok();
            case "GET /user/blacklist":
                return blacklist(q);
            case "DELETE /messages/spam":
                me.blocked.remove(q.i("user_id", 0));
                return ok();
            case "GET /complain":
                return Reply.json(J.data("complain_type_list", store.list("complain_type_list")));
            case "POST /complain":
                return complain(q);
            case "POST /messages/thread":
                return send(q);
            case "GET /messages/thread":
                return thread(q);
            case "GET /messages":
                return threads(q);
            case "POST /messages/delete":
                return deleteThreads(q);
            case "GET /messages/stickers":
                return stickers();
            case "GET /messages/captcha":
                return captchaImage(q);
            case "POST /messages/captcha":
                return captcha(q);
            case "GET /messages/fastspeak":
                return fastSpeakInfo(me);
            case "POST /messages/fastspeak":
                return fastSpeak(q);
            case "GET /counters":
                return counters(me);
            case "GET /pet":
                return pet(me);
            case "POST /pet":
                return "add".equals(q.query.get("method")) ? addPet(q) : equip(q);
            case "POST /pet/index":
                return feedPet(q);
            case "GET /pet/shop":
                return Reply.json(J.data("categories", store.list("shop")));
            case "POST /pet/shop":
                return buy(q);
            case "GET /pet/rewards":
                return rewards(me);
            case "POST /pet/rewards":
                return grabReward(q);
            case "GET /user/quest":
                return quests(me);
            case "POST /user/quest":
                return "event".equals(q.query.get("method")) ? inviteEvent(q) : quest(q);
            case "GET /smscodes":
                return smsCountries(me);
            case "POST /smsconfirm":
            case "POST /user/sms/unblock":
                return q.query.containsKey("validate") ? smsCheck(q) : smsSend(q);
            case "GET /payment/android/bundles":
                return Reply.json(J.o("data", store.catalog.get("payments")));
            case "POST /payment/android/transactions":
                return transaction(q);
            case "POST /payment/android/validation":
                return validation(q);
            default:
                return null;
        }
    }

    private static Reply ok() {
        return Reply.json(J.data("result", true));
    }

    private User target(Req q, String field) {
        User u = store.active(q.need(field));
        if (u == null) {
            throw new HttpError(404, "User not found");
        }
        return u;
    }

    private static long nextMidnight() {
        long day = 86400;
        return (Store.now() / day + 1) * day;
    }

    // ---- bootstrap, sessions ----

    private Reply warmup() {
        int rev = store.catalog.get("revision").getAsInt();
        String base = server.url();
        return Reply.json(J.data("ts", Store.now(),
                "cache", J.o("stickers", rev, "interests", rev, "payments", rev, "complains", rev),
                "adwords", new JsonArray(), "chlen_metrics", false,
                "app_of_the_day", J.o("title", "", "text", ""), "country_code", "US",
                "node_url", base + "/node", "need_update", false, "signup_type", "signup_white",
                "photo_upload_url", base + "/upload.php?app=photo", "attach_upload_url", base + "/upload.php?app=attach",
                "ts_reset_limits", nextMidnight()));
    }

    private Reply loginReply(User u, boolean isReg, int status) {
        String token = store.newSession(u);
        u.lastSeen = Store.now();
        Reply r = status == 200 ? Reply.json(J.data("token", token, "user_id", u.id, "is_reg", isReg))
                : Reply.error(status, "Your account is blocked. Confirm your phone number to unblock it");
        r.headers.put("Set-Cookie", "token=" + token + "; Path=/; Max-Age=31536000; HttpOnly");
        server.log("session for user " + u.id + (isReg ? " (new)" : ""));
        return r;
    }

    private Reply session(User u, boolean isReg) {
        return loginReply(u, isReg, u.banned ? 411 : 200);
    }

    private static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply register(Req q) {
        String email = q.need("email").trim();
        String pwd = q.p("pwd", "");
        String name = q.p("name", "").trim();
        String gender = q.p("gender", "");
        int age = q.i("age", 0);
        if (email.length() < 8 || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new HttpError(400, "Enter a valid e-mail address");
        } else if (pwd.length() < 4) {
            throw new HttpError(400, "The password must have at least 4 characters");
        } else if (name.isEmpty()) {
            throw new HttpError(400, "Enter your name");
        } else if (!gender.equals("m") && !gender.equals("f")) {
            throw new HttpError(400, "Choose your gender");
        } else if (age < Store.MIN_AGE || age > Store.MAX_AGE) {
            throw new HttpError(400, "Age must be between 18 and 70");
        } else if (store.byEmail(email) != null) {
            throw new HttpError(409, "This e-mail is already registered");
        }
        User u = store.newUser();
        u.email = email;
        u.pwd = hash(u.id + ":" + pwd);
        u.name = name;
        u.gender = gender;
        u.age = age;
        store.autoKeys.put(u.autoKey, u.id);
        server.log("autologin key for user " + u.id + ": " + u.autoKey);
        return session(u, true);
    }

    private Reply login(Req q) {
        String type = q.need("type");
        boolean recover = q.b("recover");
        User u;
        boolean isReg = false;
        if (type.equals("form")) {
            u = store.byEmail(q.p("email", "").trim());
            if (u == null || u.pwd == null || !u.pwd.equals(hash(u.id + ":" + q.p("pwd", "")))) {
                throw new HttpError(400, "Wrong e-mail or password");
            }
        } else {
            String social = type + ":" + q.need("user_id");
            u = null;
            for (User x : store.users.values()) {
                if (social.equals(x.social)) {
                    u = x;
                }
            }
            if (u == null) {
                String email = q.p("email", "");
                if (!email.isEmpty() && store.byEmail(email) != null) {
                    throw new HttpError(409, "This e-mail is already registered");
                }
                u = store.newUser();
                u.social = social;
                u.email = email.isEmpty() ? null : email;
                u.name = email.contains("@") ? email.substring(0, email.indexOf('@')) : "User " + u.id;
                u.gender = "m";
                u.age = Store.MIN_AGE;
                store.autoKeys.put(u.autoKey, u.id);
                isReg = true;
            }
        }
        if (u.deactivated) {
            if (!recover) {
                throw new HttpError(415, "You deleted this account. Restore it?");
            }
            u.deactivated = false;
            server.log("user " + u.id + " restored");
        }
        return session(u, isReg);
    }

    private Reply autologin(Req q) {
        Integer id = store.autoKeys.get(q.p("ak", ""));
        User u = id == null ? null : store.users.get(id);
        if (u == null || u.deactivated) {
            throw new HttpError(404, "This link is no longer valid");
        }
        return session(u, false);
    }

    private Reply recoverPassword(Req q) {
        User u = store.byEmail(q.p("email", "").trim());
        if (u == null) {
            throw new HttpError(404, "No account with this e-mail");
        }
        String key = Store.hex(16);
        store.resetKeys.put(key, u.id);
        server.log("password reset for user " + u.id + ": changepass?token=" + key);
        return ok();
    }

    private Reply changePassword(Req q) {
        Integer id = store.resetKeys.remove(q.p("key"));
        String pwd = q.p("password", "");
        if (id == null) {
            throw new HttpError(400, "This link is no longer valid");
        } else if (pwd.length() < 4) {
            store.resetKeys.put(q.p("key"), id);
            throw new HttpError(400, "The password must have at least 4 characters");
        }
        User u = store.users.get(id);
        u.pwd = hash(u.id + ":" + pwd);
        u.deactivated = false;
        return session(u, false);
    }

    private Reply logout(Req q) {
        store.sessions.remove(q.token);
        Reply r = ok();
        r.headers.put("Set-Cookie", "token=; Path=/; Max-Age=0; HttpOnly");
        return r;
    }

    private Reply track(Req q) {
        StringBuilder sb = new StringBuilder("track " + q.method + " " + q.path);
        for (Map.Entry<String, String> e : q.query.entrySet()) {
            sb.append(' ').append(e.getKey()).append('=').append(e.getValue());
        }
        for (Map.Entry<String, String> e : q.form.entrySet()) {
            sb.append(' ').append(e.getKey()).append('=').append(e.getValue());
        }
        server.log(sb.toString());
        return ok();
    }

    private Reply note(Req q) {
        JsonObject n = J.o("user_id", q.me.id, "path", q.path, "ts", Store.now());
        for (Map.Entry<String, String> e : q.form.entrySet()) {
            n.addProperty(e.getKey(), e.getValue());
        }
        store.notes.add(n);
        server.log("note " + n);
        return ok();
    }

    // ---- profile and settings ----

    private Reply profile(Req q) {
        User me = q.me;
        User u = q.p("user_id") == null ? me : store.active(q.p("user_id"));
        boolean preview = q.path.equals("/user/blacklist/preview");
        if (u == null || u.banned && u != me || !preview && u != me && store.blockedEither(me, u)) {
            throw new HttpError(404, "User not found");
        }
        if (u == me) {
            if (q.p("language") != null) {
                me.language = q.p("language");
            }
            return Reply.json(J.data("user", store.full(me, me),
                    "thread_attach", J.o("allowed", !me.noPhoto(), "message", "Add a photo to your profile to send photos"),
                    "thread_giff", J.o("allowed", true, "message", ""),
                    "ads", J.o("repeat", 7, "global_interstitial_frequency", 25, "sympathy_interstitial_frequency", 5,
                            "facebook_on_start_frequency", 2, "provider", "mopub", "installed_apps", new JsonArray()),
                    "pet", me.petTemplate == 0 ? null : petJson(me), "is_funnel", false, "visitors_locked", !me.isVip()));
        }
        if (q.path.equals("/user")) {
            u.visitors.remove(me.id);
            u.visitors.put(me.id, new long[]{Store.now(), 1});
            server.node.push(u.id, J.o("type", "visitor", "s", String.valueOf(me.id), "r", String.valueOf(u.id),
                    "n", me.name, "p", store.thumb(me), "m", me.name + " viewed your profile", "ts", Store.now()));
            advance(me, "visit_other_profile");
        }
        return Reply.json(J.data("user", store.full(u, me)));
    }

    /** The own profile's reply asks the app to show the catalogue's poll while the user hasn't answered it. */
    private Reply askPoll(Req q, Reply r) {
        String id = String.valueOf(q.me.id);
        if (q.p("user_id", id).trim().equals(id)) {
            String poll = J.str(store.catalog.getAsJsonObject("poll"), "id");
            for (JsonObject n : store.notes) {
                if (n.get("user_id").getAsInt() == q.me.id && "/poll".equals(J.str(n, "path"))
                        && poll.equals(J.str(n, "poll_id"))) {
                    return r;
                }
            }
            r.headers.put("X-Event", "questionnaire");
        }
        return r;
    }

    private Reply editProfile(Req q) {
        User me = q.me;
        if (q.p("age") != null) {
            int age = q.i("age", 0);
            if (age < Store.MIN_AGE || age > Store.MAX_AGE) {
                throw new HttpError(400, "Age must be between 18 and 70");
            }
            me.age = age;
        }
        if (q.p("gender") != null) {
            if (!q.p("gender").equals("m") && !q.p("gender").equals("f")) {
                throw new HttpError(400, "Choose your gender");
            }
            me.gender = q.p("gender");
        }
        if (q.p("name") != null) {
            if (q.p("name").trim().isEmpty()) {
                throw new HttpError(400, "Enter your name");
            }
            me.name = q.p("name").trim();
        }
        me.about = q.p("about", me.about);
        me.work = q.p("work", me.work);
        me.education = q.p("education", me.education);
        String countryId = q.p("country_id");
        if (countryId != null && !countryId.equals(me.countryId)) {
            JsonObject c = store.country(countryId);
            if (c == null && !countryId.isEmpty()) {
                throw new HttpError(400, "Unknown country");
            }
            me.countryId = countryId;
            me.country = c == null ? "" : J.str(c, "name");
            me.cityId = "";
            me.city = "";
        }
        String cityId = q.p("city_id");
        if (cityId != null) {
            JsonObject c = cityId.isEmpty() ? null : store.city(cityId);
            if (c == null && !cityId.isEmpty()) {
                throw new HttpError(400, "Unknown city");
            }
            me.cityId = cityId;
            me.city = c == null ? "" : J.str(c, "name");
            if (c != null && !J.str(c, "country_id").equals(me.countryId)) {
                me.countryId = J.str(c, "country_id");
                me.country = J.str(store.country(me.countryId), "name");
            }
        }
        me.activity = Store.now();
        return Reply.json(J.data("user", store.full(me, me)));
    }

    private void setCoordinates(Req q) {
        Double lat = q.d("latitude");
        Double lon = q.d("longitude");
        if (lat == null || lon == null || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            throw new HttpError(400, "Bad coordinates");
        }
        q.me.lat = lat;
        q.me.lon = lon;
    }

    private Reply setInterests(Req q) {
        Set<Integer> known = new HashSet<Integer>();
        for (JsonElement c : store.list("interests_categories")) {
            for (JsonElement i : c.getAsJsonObject().getAsJsonArray("interests")) {
                known.add(i.getAsJsonObject().get("interest_id").getAsInt());
            }
        }
        q.me.interests.clear();
        for (String s : q.p("interest_id", "").split(",")) {
            try {
                if (known.contains(Integer.parseInt(s.trim()))) {
                    q.me.interests.add(Integer.parseInt(s.trim()));
                }
            } catch (NumberFormatException e) {
                // not an id: skipped
            }
        }
        if (!q.me.interests.isEmpty()) {
            advance(q.me, "add_interest");
        }
        return ok();
    }

    private Reply pushSettings(User me) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"message", "visitor", "questions", "achievements", "gift", "sticker", "favs", "mutuals"}) {
            Boolean v = me.push.get(k);
            o.addProperty(k, v == null ? true : v);
        }
        return Reply.json(J.data("push_settings", o));
    }

    private static JsonObject filters(User u) {
        return u.filters != null ? u.filters : J.o("gender_only", "all", "age_start", Store.MIN_AGE,
                "age_end", Store.MAX_AGE, "my_country_only", false, "photo_only", false);
    }

    private Reply setFilters(Req q) {
        if (q.b("delete_all")) {
            q.me.filters = null;
            return ok();
        }
        String gender = q.p("gender", "all");
        int from = q.i("age_start", Store.MIN_AGE);
        int to = q.i("age_end", Store.MAX_AGE);
        if (!gender.equals("all") && !gender.equals("m") && !gender.equals("f") || from < Store.MIN_AGE
                || to > Store.MAX_AGE || from > to) {
            throw new HttpError(400, "Bad filter");
        }
        q.me.filters = J.o("gender_only", gender, "age_start", from, "age_end", to,
                "my_country_only", q.b("my_country_only"), "photo_only", q.b("photo_only"));
        return ok();
    }

    /** Whether a user's message filter lets this sender write (VIP senders always pass). */
    private boolean passesFilter(User sender, User to) {
        if (to.filters == null || sender.isVip()) {
            return true;
        }
        JsonObject f = to.filters;
        String g = J.str(f, "gender_only");
        return ("all".equals(g) || g.equals(sender.gender)) && sender.age >= J.num(f, "age_start", 0)
                && sender.age <= J.num(f, "age_end", 200) && !(f.get("photo_only").getAsBoolean() && sender.noPhoto())
                && !(f.get("my_country_only").getAsBoolean() && !to.countryId.equals(sender.countryId));
    }

    // ---- photos ----

    private Reply addPhoto(Req q, String hash, boolean avatar) {
        User me = q.me;
        Store.Upload up = store.uploads.get(hash);
        if (up == null || up.owner != 0 && up.owner != me.id || up.type.equals("application/octet-stream")) {
            throw new HttpError(400, "Unknown photo");
        }
        up.owner = me.id;
        if (!me.photos.contains(hash)) {
            me.photos.add(hash);
        }
        if (avatar || me.avatar == null) {
            me.avatar = hash;
        }
        me.activity = Store.now();
        advance(me, "add_photo");
        return Reply.json(J.data("result", true, "photo", store.photo(hash, hash.equals(me.avatar))));
    }

    private Reply setAvatar(Req q) {
        String hash = q.need("avatar");
        if (!q.me.photos.contains(hash)) {
            throw new HttpError(404, "Photo not found");
        }
        q.me.avatar = hash;
        return ok();
    }

    private Reply deletePhoto(Req q) {
        User me = q.me;
        String hash = q.need("photo");
        if (!me.photos.remove(hash)) {
            throw new HttpError(404, "Photo not found");
        }
        if (hash.equals(me.avatar)) {
            me.avatar = me.photos.isEmpty() ? null : me.photos.get(0);
        }
        return ok();
    }

    // ---- discovery ----

    /** Other visible users: active, not banned, not the viewer, not blocked either way. */
    private List<User> others(User me) {
        List<User> list = new ArrayList<User>();
        for (User u : store.users.values()) {
            if (u != me && !u.deactivated && !u.banned && !store.blockedEither(me, u)) {
                list.add(u);
            }
        }
        return list;
    }

    private static boolean idSet(String v) {
        return v != null && !v.isEmpty() && !v.equals("0") && !v.equals("null");
    }

    private static boolean ageGender(User u, Req q) {
        String g = q.p("gender");
        return u.age >= q.i("age_start", Store.MIN_AGE) && u.age <= q.i("age_end", Store.MAX_AGE)
                && (g == null || !g.equals("m") && !g.equals("f") || g.equals(u.gender));
    }

    private Reply peoples(Req q) {
        User me = q.me;
        Set<String> queued = new HashSet<String>();
        for (String s : q.p("sympathy_list", "").split(",")) {
            queued.add(s.trim());
        }
        boolean filtered = q.p("filters") != null;
        String opposite = "f".equals(me.gender) ? "m" : "f";
        JsonArray people = new JsonArray();
        List<User> list = others(me);
        Collections.reverse(list);
        for (User u : list) {
            if (people.size() >= PEOPLE_BATCH) {
                break;
            }
            if (me.likes.containsKey(u.id) || me.skips.contains(u.id) || queued.contains(String.valueOf(u.id))
                    || !ageGender(u, q) || !filtered && !u.gender.equals(opposite)
                    || idSet(q.p("country_id")) && !q.p("country_id").equals(u.countryId)
                    || idSet(q.p("city_id")) && !q.p("city_id").equals(u.cityId)) {
                continue;
            }
            people.add(store.full(u, me));
        }
        return Reply.json(J.data("people", people));
    }

    private Reply rate(Req q) {
        User u = target(q, "user_id");
        String action = q.need("action");
        if (action.equals("like")) {
            like(q.me, u);
        } else if (action.equals("skip")) {
            q.me.skips.add(u.id);
        } else {
            throw new HttpError(400, "Unknown action");
        }
        return ok();
    }

    private Reply checkCountry(Req q) {
        String id = q.need("country_id");
        String status = store.country(id) == null ? "denied"
                : q.me.isVip() || id.equals(q.me.countryId) ? "ok" : "need_premium";
        return Reply.json(J.data("status", status));
    }

    private Reply like(Req q) {
        User u = target(q, "user_id");
        if (q.i("status", 1) == 1) {
            like(q.me, u);
        } else {
            q.me.likes.remove(u.id);
            u.seenLikes.remove(q.me.id);
            u.seenMutuals.remove(q.me.id);
            q.me.seenMutuals.remove(u.id);
        }
        return ok();
    }

    /** A like's reply asks the app, once per user, to ask for a rating: on the like that gives the first mutual like. */
    private Reply askRating(Req q, Reply r) {
        User u = store.active(q.p("user_id", ""));
        if (!q.me.ratingAsked && u != null && store.mutual(q.me, u)) {
            q.me.ratingAsked = true;
            r.headers.put("X-Event", "rate_app");
        }
        return r;
    }

    private void like(User me, User u) {
        if (u == me || store.blockedEither(me, u)) {
            throw new HttpError(400, "You cannot like this user");
        } else if (!me.isVip() && !me.likes.containsKey(u.id)
                && likesToday(me) >= store.catalog.get("daily_likes").getAsInt()) {
            throw new HttpError(420, "You have used up today's likes");
        }
        me.skips.remove(u.id);
        if (me.likes.containsKey(u.id)) {
            return;
        }
        me.likes.put(u.id, Store.now());
        server.node.push(u.id, J.o("type", "like", "s", String.valueOf(me.id), "r", String.valueOf(u.id),
                "n", me.name, "p", store.thumb(me), "m", me.name + " likes you", "ts", Store.now()));
    }

    /** Likes given since the daily limits were last reset (warmup's ts_reset_limits, at midnight). */
    private static int likesToday(User me) {
        int n = 0;
        for (long ts : me.likes.values()) {
            n += ts >= nextMidnight() - 86400 ? 1 : 0;
        }
        return n;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Reply nearby(Req q) {
        final User me = q.me;
        setCoordinates(q);
        int max = q.i("distance", 100);
        boolean onlineOnly = "1".equals(q.p("online_only")) || q.b("online_only");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (User u : others(me)) {
            if (u.lat == null || !ageGender(u, q) || onlineOnly && !store.online(u)) {
                continue;
            }
            double d = distanceKm(me.lat, me.lon, u.lat, u.lon);
            if (d <= max) {
                JsonObject o = store.light(u);
                o.addProperty("distance", Math.round(d * 10) / 10.0);
                found.add(o);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble());
            }
        });
        return Reply.json(J.data("total", found.size(), "result", J.v(found)));
    }

    private static <T> List<T> page(List<T> all, Req q) {
        int offset = Math.max(0, q.i("offset", 0));
        int limit = Math.max(1, q.i("limit", 20));
        return offset >= all.size() ? new ArrayList<T>() : all.subList(offset, Math.min(all.size(), offset + limit));
    }

    private Reply hot(Req q) {
        String type = q.p("type", "day");
        long period = type.equals("hour") ? 3600 : type.equals("week") ? 7 * 86400 : type.equals("month") ? 30 * 86400 : 86400;
        long since = Store.now() - period;
        final java.util.Map<Integer, Integer> score = new java.util.HashMap<Integer, Integer>();
        List<User> ranked = new ArrayList<User>();
        for (User u : others(q.me)) {
            int n = 0;
            for (User liker : store.users.values()) {
                Long ts = liker.likes.get(u.id);
                if (ts != null && ts >= since && !liker.deactivated) {
                    n++;
                }
            }
            if (n > 0) {
                score.put(u.id, n);
                ranked.add(u);
            }
        }
        Collections.sort(ranked, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                int c = score.get(b.id) - score.get(a.id);
                return c != 0 ? c : b.id - a.id;
            }
        });
        JsonArray out = new JsonArray();
        for (User u : page(ranked, q)) {
            out.add(store.light(u));
        }
        return Reply.json(J.data("hotusers", out));
    }

    private Reply feed(Req q) {
        List<User> list = others(q.me);
        Collections.sort(list, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return a.activity != b.activity ? Long.compare(b.activity, a.activity) : b.id - a.id;
            }
        });
        JsonArray out = new JsonArray();
        for (User u : page(list, q)) {
            JsonObject o = store.light(u);
            o.addProperty("thread_msg", u.about);
            o.addProperty("thread_type", 1);
            out.add(o);
        }
        return Reply.json(J.data("feed", out));
    }

    private Reply geo(Req q) {
        String prefix = q.p("q", "").trim().toLowerCase();
        JsonArray out = new JsonArray();
        boolean cities = "city".equals(q.query.get("type"));
        JsonArray source;
        if (cities) {
            JsonObject c = store.country(q.p("country_id", ""));
            source = c == null ? new JsonArray() : c.getAsJsonArray("cities");
        } else {
            source = store.geo.getAsJsonArray("countries");
        }
        for (JsonElement e : source) {
            JsonObject o = e.getAsJsonObject();
            if (J.str(o, "name").toLowerCase().startsWith(prefix)) {
                out.add(J.o("id", J.str(o, "id"), "name", J.str(o, "name")));
            }
        }
        return Reply.json(J.data(cities ? "cities" : "countries", out));
    }

    // ---- likes, visitors, contacts, blacklist, complaints ----

    private Reply likeList(Req q) {
        User me = q.me;
        final List<Object[]> rows = new ArrayList<Object[]>();
        for (User u : others(me)) {
            Long mine = me.likes.get(u.id);
            Long theirs = u.likes.get(me.id);
            if (q.path.endsWith("favs") && mine != null) {
                rows.add(new Object[]{u, mine, false});
            } else if (q.path.endsWith("favd") && theirs != null) {
                rows.add(new Object[]{u, theirs, !me.seenLikes.contains(u.id)});
            } else if (q.path.endsWith("mutuals") && mine != null && theirs != null) {
                rows.add(new Object[]{u, Math.max(mine, theirs), !me.seenMutuals.contains(u.id)});
            }
        }
        Collections.sort(rows, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                int c = Long.compare((Long) b[1], (Long) a[1]);
                return c != 0 ? c : ((User) b[0]).id - ((User) a[0]).id;
            }
        });
        JsonArray out = new JsonArray();
        for (Object[] r : page(rows, q)) {
            User u = (User) r[0];
            out.add(store.visitor(u, (Long) r[1], (Boolean) r[2]));
            if (q.path.endsWith("favd")) {
                me.seenLikes.add(u.id);
            } else if (q.path.endsWith("mutuals")) {
                me.seenMutuals.add(u.id);
            }
        }
        String key = q.path.endsWith("favs") ? "favs" : q.path.endsWith("favd") ? "favd" : "mutuals";
        return Reply.json(J.data(key, out));
    }

    private Reply visitors(Req q) {
        User me = q.me;
        List<Integer> ids = new ArrayList<Integer>(me.visitors.keySet());
        Collections.reverse(ids);
        List<User> list = new ArrayList<User>();
        for (Integer id : ids) {
            User u = store.users.get(id);
            if (!u.deactivated && !u.banned && !store.blockedEither(me, u)) {
                list.add(u);
            }
        }
        JsonArray out = new JsonArray();
        List<User> page = page(list, q);
        for (User u : page) {
            long[] v = me.visitors.get(u.id);
            out.add(store.visitor(u, v[0], v[1] == 1));
            v[1] = 0;
        }
        return Reply.json(J.data("visitors", out, "has_more", q.i("offset", 0) + page.size() < list.size()));
    }

    private Reply contacts(Req q) {
        User me = q.me;
        List<Integer> ids = new ArrayList<Integer>(me.contacts.keySet());
        Collections.reverse(ids);
        List<User> list = new ArrayList<User>();
        for (Integer id : ids) {
            if (!store.users.get(id).deactivated) {
                list.add(store.users.get(id));
            }
        }
        JsonArray out = new JsonArray();
        List<User> page = page(list, q);
        for (User u : page) {
            out.add(store.visitor(u, me.contacts.get(u.id), false));
        }
        return Reply.json(J.data("contacts", out, "has_more", q.i("offset", 0) + page.size() < list.size()));
    }

    private Reply blacklist(Req q) {
        List<Integer> ids = new ArrayList<Integer>(q.me.blocked.keySet());
        Collections.reverse(ids);
        JsonArray out = new JsonArray();
        for (Integer id : page(ids, q)) {
            out.add(store.light(store.users.get(id)));
        }
        return Reply.json(J.data("total", ids.size(), "result", out));
    }

    private Reply complain(Req q) {
        User me = q.me;
        User u = target(q, "user_id");
        if (u == me) {
            throw new HttpError(400, "You cannot report yourself");
        }
        me.blocked.remove(u.id);
        me.blocked.put(u.id, Store.now());
        me.contacts.remove(u.id);
        if (!"1".equals(q.query.get("add_blacklist"))) {
            JsonObject n = J.o("user_id", me.id, "path", q.path, "target", u.id, "type_id", q.p("type_id"),
                    "place_id", q.p("place_id"), "photo_uri", q.p("photo_uri"), "comment", q.p("comment"));
            server.log("complaint " + n);
            u.complainedBy.add(me.id);
            if (u.complainedBy.size() >= COMPLAINTS_TO_BAN && !u.banned) {
                u.banned = true;
                server.log("user " + u.id + " banned after " + u.complainedBy.size() + " complaints");
            }
        }
        return ok();
    }

    // ---- messages ----

    private static String label(Msg m) {
        switch (m.t) {
            case 51:
                return "Sticker";
            case 56:
                return "Photo";
            case 57:
                return "GIF";
            default:
                return m.m == null ? "" : m.m;
        }
    }

    private Reply send(Req q) {
        User me = q.me;
        User to = target(q, "user_id");
        int type = q.i("type", 1);
        if (to == me || store.blockedEither(me, to) || to.banned) {
            throw new HttpError(400, "You cannot write to this user");
        } else if (!passesFilter(me, to)) {
            throw new HttpError(418, "This user only accepts messages that match the filter");
        } else if (!me.complainedBy.isEmpty() && me.phone == null) {
            throw new HttpError(412, "Confirm your phone number to send messages");
        }
        long now = Store.now();
        for (int i = me.sendTimes.size() - 1; i >= 0; i--) {
            if (now - me.sendTimes.get(i) >= BURST_SECONDS) {
                me.sendTimes.remove(i);
            }
        }
        if (me.sendTimes.size() >= BURST) {
            throw new HttpError(408, "Enter the code from the picture");
        }
        Msg m = new Msg();
        m.s = me.id;
        m.t = type;
        m.ts = now;
        m.m = q.p("message", "");
        if (type == 51) {
            if (!store.isSticker(m.m)) {
                throw new HttpError(400, "Unknown sticker");
            }
            m.sc = store.stickerUrl(m.m);
        } else if (type == 56) {
            Store.Upload up = store.uploads.get(q.p("attach", ""));
            if (up == null || up.owner != 0 && up.owner != me.id) {
                throw new HttpError(400, "Unknown attachment");
            }
            up.owner = me.id;
            m.a = store.photoUrl(q.p("attach"), "");
        } else if (type == 57) {
            try {
                m.gif = J.parse(q.need("gif")).getAsJsonObject().toString();
            } catch (RuntimeException e) {
                throw new HttpError(400, "Bad gif");
            }
            m.a = q.p("attach");
        } else if (m.m.trim().isEmpty()) {
            throw new HttpError(400, "Empty message");
        }
        me.sendTimes.add(now);
        deliver(me, to, m);
        return ok();
    }

    private void deliver(User me, User to, Msg m) {
        Chat c = store.chat(me.id, to.id, true);
        boolean reply = !c.msgs.isEmpty() && c.msgs.get(c.msgs.size() - 1).s == to.id;
        c.msgs.add(m);
        c.unread.put(to.id, c.unread(to.id) + 1);
        c.unread.put(me.id, 0);
        c.readTime.put(me.id, m.ts);
        advance(me, "send_message");
        if (reply) {
            advance(me, "response_thread");
        }
        server.node.push(to.id, J.o("type", String.valueOf(m.t), "s", String.valueOf(me.id), "r", String.valueOf(to.id),
                "n", me.name, "p", store.thumb(me), "m", m.t == 51 ? m.sc : m.t == 56 ? label(m) : m.m, "a", m.a, "ts", m.ts, "gif", m.gif));
    }

    private JsonObject messageJson(Msg m) {
        JsonObject o = J.o("s", String.valueOf(m.s), "ts", m.ts, "t", m.t, "m", m.m == null ? "" : m.m);
        if (m.t == 56) {
            o.addProperty("a", m.a);
        }
        if (m.sc != null) {
            o.add("sc", J.o("android_img", m.sc));
        }
        if (m.gif != null) {
            o.add("gif", J.parse(m.gif));
        }
        return o;
    }

    private Reply thread(Req q) {
        User me = q.me;
        User u = store.users.get(q.i("user_id", 0));
        if (u == null) {
            throw new HttpError(404, "User not found");
        }
        Chat c = store.chat(me.id, u.id, false);
        List<Msg> all = c == null ? new ArrayList<Msg>() : c.visible(me.id);
        int offset = Math.max(0, q.i("offset", 0));
        int limit = Math.max(1, q.i("limit", 30));
        int end = Math.max(0, all.size() - offset);
        int start = Math.max(0, end - limit);
        JsonArray messages = new JsonArray();
        for (Msg m : all.subList(start, end)) {
            messages.add(messageJson(m));
        }
        Msg last = all.isEmpty() ? null : all.get(all.size() - 1);
        boolean read = c == null || c.unread(me.id) == 0;
        JsonObject thread = J.o("read", read, "read_time", c == null ? 0 : c.readTime(u.id),
                "ts", last == null ? 0 : last.ts, "owner_id", String.valueOf(me.id), "user_id", String.valueOf(u.id),
                "last_user_id", last == null ? "" : String.valueOf(last.s), "type", "1",
                "is_mutual", store.mutual(me, u), "importance", "normal", "last_message", last == null ? "" : label(last));
        if (c != null) {
            c.unread.put(me.id, 0);
            c.readTime.put(me.id, Store.now());
        }
        JsonArray questions = store.list("questions");
        return Reply.json(J.data("messages", messages, "thread", thread, "has_more", start > 0,
                "question", questions.get(RANDOM.nextInt(questions.size())).getAsString(),
                "deep_for_attach", Math.max(0, TURNS_FOR_ATTACH - (c == null ? 0 : c.turns()))));
    }

    private Reply threads(Req q) {
        final User me = q.me;
        int type = q.i("type", 1);
        List<Chat> list = new ArrayList<Chat>();
        for (Chat c : store.chats.values()) {
            if (c.a != me.id && c.b != me.id || c.visible(me.id).isEmpty()) {
                continue;
            }
            User u = store.users.get(c.other(me.id));
            if (u.deactivated || store.blockedEither(me, u)) {
                continue;
            }
            if (type == 2 && !(wrote(c, u.id) && wrote(c, me.id)) || type == 3 && c.unread(me.id) == 0
                    || type == 4 && !me.contacts.containsKey(u.id)) {
                continue;
            }
            list.add(c);
        }
        Collections.sort(list, new Comparator<Chat>() {
            @Override
            public int compare(Chat x, Chat y) {
                return Long.compare(y.msgs.get(y.msgs.size() - 1).ts, x.msgs.get(x.msgs.size() - 1).ts);
            }
        });
        JsonArray out = new JsonArray();
        List<Chat> page = page(list, q);
        for (Chat c : page) {
            User u = store.users.get(c.other(me.id));
            Msg last = c.msgs.get(c.msgs.size() - 1);
            out.add(J.o("user_id", u.id, "name", u.name, "thumb", store.thumb(u), "online", store.online(u),
                    "show_crown", u.isVip(), "ts", last.ts, "last_user_id", last.s, "last_message", label(last),
                    "ts_last_read", c.readTime(u.id), "read", c.unread(me.id) == 0, "counter", c.unread(me.id),
                    "type", last.t));
        }
        return Reply.json(J.data("messages", out, "has_more", q.i("offset", 0) + page.size() < list.size()));
    }

    private static boolean wrote(Chat c, int id) {
        for (Msg m : c.visible(id)) {
            if (m.s == id) {
                return true;
            }
        }
        return false;
    }

    private Reply deleteThreads(Req q) {
        for (String id : q.need("user_id").split(",")) {
            try {
                Chat c = store.chat(q.me.id, Integer.parseInt(id.trim()), false);
                if (c != null) {
                    c.hiddenBefore.put(q.me.id, c.msgs.size());
                    c.unread.put(q.me.id, 0);
                }
            } catch (NumberFormatException e) {
                throw new HttpError(400, "Bad user_id");
            }
        }
        return ok();
    }

    private Reply stickers() {
        JsonArray packs = new JsonArray();
        for (JsonElement e : store.list("stickers")) {
            JsonArray items = new JsonArray();
            for (JsonElement k : e.getAsJsonObject().getAsJsonArray("items")) {
                String url = store.stickerUrl(k.getAsString());
                items.add(J.o("key", k.getAsString(), "android_img", url, "ios_scale2x", url));
            }
            packs.add(J.o("info", e.getAsJsonObject().get("info"), "items", items));
        }
        return Reply.json(J.data("stickers", packs));
    }

    private Reply captchaImage(Req q) {
        String code = Store.digits(5);
        store.captchas.put(q.token, code);
        return Reply.bytes("image/png", StubServer.captchaPng(code));
    }

    private Reply captcha(Req q) {
        String code = store.captchas.get(q.token);
        if (code == null || !code.equals(q.p("captcha", "").trim())) {
            throw new HttpError(400, "Wrong code, try again");
        }
        store.captchas.remove(q.token);
        q.me.sendTimes.clear();
        return ok();
    }

    private Reply fastSpeakInfo(User me) {
        JsonArray photos = new JsonArray();
        for (User u : fastSpeakUsers(me)) {
            photos.add(store.thumb(u));
        }
        return Reply.json(J.data("questions", store.list("questions"), "users", photos));
    }

    private Reply fastSpeak(Req q) {
        String text = q.need("message");
        List<User> to = fastSpeakUsers(q.me);
        for (User u : to) {
            Msg m = new Msg();
            m.s = q.me.id;
            m.t = 20;
            m.m = text;
            m.ts = Store.now();
            deliver(q.me, u, m);
        }
        return Reply.json(J.data("result", true, "sent", to.size()));
    }

    /** Who a fast-speak message goes to: up to 5 online users of the other gender whose message filter lets it in. */
    private List<User> fastSpeakUsers(User me) {
        List<User> to = new ArrayList<User>();
        for (User u : others(me)) {
            if (to.size() < 5 && store.online(u) && !u.gender.equals(me.gender) && passesFilter(me, u)) {
                to.add(u);
            }
        }
        return to;
    }

    private Reply counters(User me) {
        int visitors = 0;
        int likes = 0;
        int mutuals = 0;
        int threads = 0;
        for (User u : others(me)) {
            long[] v = me.visitors.get(u.id);
            visitors += v != null && v[1] == 1 ? 1 : 0;
            if (store.likes(u, me) && !me.seenLikes.contains(u.id)) {
                likes++;
            }
            if (store.mutual(u, me) && !me.seenMutuals.contains(u.id)) {
                mutuals++;
            }
            Chat c = store.chat(me.id, u.id, false);
            threads += c != null && c.unread(me.id) > 0 ? 1 : 0;
        }
        return Reply.json(J.data("visitors", visitors, "mutuals", mutuals, "likes", likes, "threads", threads));
    }

    // ---- pet, shop, rewards, quests ----

    private JsonObject shopItem(String id) {
        for (JsonElement c : store.list("shop")) {
            JsonObject item = store.find(c.getAsJsonObject().getAsJsonArray("list"), "id", id);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    private JsonObject petJson(User u) {
        JsonObject t = store.find(store.list("pets"), "id", String.valueOf(u.petTemplate));
        JsonArray levels = store.list("pet_levels");
        int level = 0;
        double next = 0;
        for (JsonElement l : levels) {
            next = l.getAsDouble();
            if (u.points < next) {
                break;
            }
            level++;
        }
        JsonArray owned = new JsonArray();
        JsonArray equipped = new JsonArray();
        for (Map.Entry<Integer, Boolean> e : u.owned.entrySet()) {
            JsonObject item = shopItem(String.valueOf(e.getKey()));
            owned.add(J.o("id", e.getKey(), "template_id", e.getKey(), "name", J.str(item, "name"),
                    "cost_points", J.num(item, "cost_points", 0), "equipped", e.getValue(), "icon", J.str(item, "icon"),
                    "type", J.str(item, "type"), "template", J.str(item, "template"), "image", J.str(item, "image")));
            if (e.getValue()) {
                equipped.add(J.str(item, "image"));
            }
        }
        return J.o("id", u.id, "user_id", u.id, "name", u.petName, "template", J.str(t, "template"),
                "level", String.valueOf(level), "image", J.str(t, "image"), "hearts", u.hearts, "points", u.points,
                "points_total", Math.max(next, u.points), "equip_images", equipped,
                "is_hungry", Store.now() - u.petFed > 86400, "created_at", u.petCreated, "accessories", owned,
                "share_photo_uri", J.str(t, "image"));
    }

    private Reply pet(User me) {
        return Reply.json(J.data("pet", me.petTemplate == 0 ? null : petJson(me), "list", store.list("pets")));
    }

    private Reply addPet(Req q) {
        if (q.me.petTemplate != 0) {
            throw new HttpError(409, "You already have a pet");
        } else if (store.find(store.list("pets"), "id", q.need("pet_id")) == null) {
            throw new HttpError(400, "Unknown pet");
        }
        q.me.petTemplate = Integer.parseInt(q.need("pet_id"));
        q.me.petName = q.p("name", "").trim().isEmpty() ? "Pet" : q.p("name").trim();
        q.me.petCreated = Store.now();
        return ok();
    }

    private Reply feedPet(Req q) {
        if (q.me.petTemplate == 0 || !String.valueOf(q.me.id).equals(q.p("pet_id"))) {
            throw new HttpError(404, "Pet not found");
        }
        q.me.petFed = Store.now();
        return ok();
    }

    private Reply equip(Req q) {
        String method = q.need("method");
        Integer id = Integer.valueOf(q.i("accessorize_id", -1));
        if (!q.me.owned.containsKey(id)) {
            throw new HttpError(404, "You do not own this item");
        } else if (!method.equals("equip") && !method.equals("unequip")) {
            throw new HttpError(400, "Unknown method");
        }
        if (method.equals("equip")) {
            String type = J.str(shopItem(String.valueOf(id)), "type");
            for (Map.Entry<Integer, Boolean> e : q.me.owned.entrySet()) {
                if (type.equals(J.str(shopItem(String.valueOf(e.getKey())), "type"))) {
                    e.setValue(false);
                }
            }
        }
        q.me.owned.put(id, method.equals("equip"));
        return ok();
    }

    private Reply buy(Req q) {
        JsonObject item = shopItem(q.need("accessorize_id"));
        if (item == null) {
            throw new HttpError(404, "Unknown item");
        }
        int id = item.get("id").getAsInt();
        int cost = item.get("cost_points").getAsInt();
        if (q.me.owned.containsKey(id)) {
            throw new HttpError(409, "You already own this item");
        } else if (q.me.hearts < cost) {
            throw new HttpError(400, "Not enough hearts");
        }
        q.me.hearts -= cost;
        q.me.owned.put(id, false);
        return ok();
    }

    private String rewardStatus(User me, JsonObject r) {
        int id = r.get("id").getAsInt();
        return me.rewardsDone.contains(id) ? "completed"
                : me.questsDone >= r.get("quests").getAsInt() ? "allow_complete" : "in_progress";
    }

    private Reply rewards(User me) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.list("rewards")) {
            JsonObject r = e.getAsJsonObject();
            out.add(J.o("id", r.get("id"), "title", r.get("title"), "description", r.get("description"),
                    "status", rewardStatus(me, r), "user_id", me.id));
        }
        return Reply.json(J.data("list", out));
    }

    private Reply grabReward(Req q) {
        JsonObject r = store.find(store.list("rewards"), "id", q.need("reward_id"));
        if (r == null || !rewardStatus(q.me, r).equals("allow_complete")) {
            throw new HttpError(400, "This reward is not available");
        }
        q.me.rewardsDone.add(r.get("id").getAsInt());
        q.me.hearts += r.get("hearts").getAsInt();
        return ok();
    }

    private Reply quests(User me) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.list("quests")) {
            JsonObject t = e.getAsJsonObject();
            int[] st = me.quests.get(t.get("quest_id").getAsInt());
            JsonObject o = t.deepCopy();
            o.addProperty("icon", store.thumb(me));
            o.addProperty("status", st == null ? null : st[0] == 1 ? "in_progress" : "completed");
            o.addProperty("step", st == null ? 0 : st[1]);
            o.addProperty("user_id", String.valueOf(me.id));
            out.add(o);
        }
        return Reply.json(J.data("list", out));
    }

    private Reply quest(Req q) {
        JsonObject t = store.find(store.list("quests"), "quest_id", q.need("quest_id"));
        if (t == null) {
            throw new HttpError(404, "Unknown quest");
        }
        int id = t.get("quest_id").getAsInt();
        int[] st = q.me.quests.get(id);
        if (q.need("method").equals("start")) {
            if (st == null) {
                q.me.quests.put(id, new int[]{1, 0});
            }
        } else if (q.p("method").equals("complete")) {
            if (st == null || st[0] != 1 || st[1] < t.get("steps_count").getAsInt()) {
                throw new HttpError(400, "This quest is not finished");
            }
            st[0] = 2;
            q.me.questsDone++;
            q.me.hearts += t.get("hearts").getAsInt();
            q.me.points += t.get("points").getAsInt();
        } else {
            throw new HttpError(400, "Unknown method");
        }
        return ok();
    }

    private Reply inviteEvent(Req q) {
        User referrer = target(q, "referrer_id");
        if (referrer != q.me) {
            advance(referrer, "invite_friend");
        }
        return ok();
    }

    /** One step on each started quest of that type. */
    private void advance(User u, String type) {
        for (JsonElement e : store.list("quests")) {
            JsonObject t = e.getAsJsonObject();
            int[] st = u.quests.get(t.get("quest_id").getAsInt());
            if (type.equals(J.str(t, "type")) && st != null && st[0] == 1 && st[1] < t.get("steps_count").getAsInt()) {
                st[1]++;
            }
        }
    }

    // ---- SMS verification and unban ----

    private Reply smsCountries(User me) {
        JsonObject mine = store.country(me.countryId);
        String code = mine == null ? null : J.str(mine, "code");
        JsonArray out = new JsonArray();
        for (JsonElement e : store.list("sms_countries")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("selected", code == null ? out.size() == 0 : code.equals(J.str(o, "country_code")));
            out.add(o);
        }
        return Reply.json(J.data("allowed_countries", out));
    }

    private Reply smsSend(Req q) {
        JsonObject country = store.find(store.list("sms_countries"), "country_code", q.p("country", "").toUpperCase());
        String phone = q.p("phone", "").replaceAll("[^0-9]", "");
        if (country == null) {
            throw new HttpError(400, "Phone numbers of this country are not supported");
        } else if (phone.length() < 6) {
            throw new HttpError(400, "Enter a valid phone number");
        }
        q.me.smsCode = Store.digits(5);
        q.me.smsPhone = "+" + J.str(country, "code") + phone;
        server.log("sms code for user " + q.me.id + " to " + q.me.smsPhone + ": " + q.me.smsCode);
        return ok();
    }

    private Reply smsCheck(Req q) {
        User me = q.me;
        if (me.smsCode == null || !me.smsCode.equals(q.p("digits", "").trim())) {
            throw new HttpError(400, "Wrong code");
        }
        me.smsCode = null;
        me.phone = me.smsPhone;
        if (q.path.startsWith("/user/sms/unblock") && me.banned) {
            me.banned = false;
            me.complainedBy.clear();
            server.log("user " + me.id + " unblocked by phone " + me.phone);
        }
        return ok();
    }

    // ---- payments ----

    private Reply transaction(Req q) {
        JsonObject purchase;
        try {
            purchase = J.parse(q.need("data")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new HttpError(400, "Bad purchase data");
        }
        JsonObject sub = store.find(store.catalog.getAsJsonObject("payments").getAsJsonArray("subs"), "id",
                J.str(purchase, "productId"));
        if (sub == null) {
            throw new HttpError(400, "Unknown product");
        }
        String orderId = J.str(purchase, "orderId") != null ? J.str(purchase, "orderId") : J.str(purchase, "purchaseToken");
        JsonObject tx = null;
        for (JsonObject t : store.transactions) {
            if (orderId != null && orderId.equals(J.str(t, "order_id"))) {
                tx = t;
            }
        }
        if (tx == null) {
            tx = J.o("order_id", orderId, "user_id", q.me.id, "sku", J.str(sub, "id"), "days", sub.get("days"),
                    "context", q.p("context"), "validated", false);
            store.transactions.add(tx);
            server.log("transaction " + tx);
        }
        if (!tx.get("validated").getAsBoolean()) {
            throw new HttpError(402, "The purchase could not be validated");
        }
        return Reply.json(J.data("result", true, "vip_to", q.me.vipTo));
    }

    private Reply validation(Req q) {
        String data = q.p("data");
        boolean paid = false;
        if (data != null) {
            try {
                String orderId = J.str(J.parse(data).getAsJsonObject(), "orderId");
                for (JsonObject t : store.transactions) {
                    paid |= orderId != null && orderId.equals(J.str(t, "order_id")) && t.get("validated").getAsBoolean();
                }
            } catch (RuntimeException e) {
                throw new HttpError(400, "Bad purchase data");
            }
        }
        return Reply.json(J.data("result", paid, "vip_to", q.me.vipTo));
    }

    boolean confirmPurchase(String orderId) {
        for (JsonObject t : store.transactions) {
            if (orderId.equals(J.str(t, "order_id")) && !t.get("validated").getAsBoolean()) {
                t.addProperty("validated", true);
                User u = store.users.get(t.get("user_id").getAsInt());
                u.vipTo = Math.max(Store.now(), u.vipTo) + t.get("days").getAsLong() * 86400;
                server.log("purchase " + orderId + " confirmed, user " + u.id + " VIP to " + u.vipTo);
                return true;
            }
        }
        return false;
    }
}
