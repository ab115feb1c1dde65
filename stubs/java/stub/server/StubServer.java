// Stand-in for the app's backend (local test server): one HTTP server on 127.0.0.1 that answers the app API,
// the long-poll node (/node), the upload URL (/upload.php), stored photos, and plain stand-ins for Giphy
// (/v1/gifs/*) and the Instagram sign-in and media calls (/oauth/authorize/, /v1/users/self/media/recent/).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

/**
 * Serves every request on one HTTP server. handle parses each exchange into a Req, reading the
 * query, a url-encoded or multipart body, and the cookies. Paths under /node/ go to Node without a
 * lock. All other paths go through route while the store monitor is held, so the upload, photo,
 * Giphy, Instagram and Api branches work on Store one request at a time. A null reply becomes 404,
 * an HttpError keeps its own status, an InterruptedException from Node gives an empty JSON array,
 * and any other runtime failure gives 500; each is then written back with the Reply's headers and
 * content type.
 */
public class StubServer implements HttpHandler {
    private static final int INSTAGRAM_PAGE = 12;

    private final HttpServer server;
    private final ExecutorService pool;
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final String url;
    final Store store;
    final Node node;
    final Api api;
    private final JsonArray gifs;

    private StubServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        store = new Store(url);
        node = new Node(this);
        api = new Api(this);
        gifs = J.resourceJson("gifs/index.json").getAsJsonArray("gifs");
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.createContext("/", this);
        server.setExecutor(pool);
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.server.start();
        return s;
    }

    public String url() {
        return url;
    }

    public List<String> log() {
        synchronized (log) {
            return new ArrayList<String>(log);
        }
    }

    /**
     * Google Play's side of a purchase: the server cannot check Google's signatures, so a transaction stays
     * unpaid until this call (made only by a test) confirms the order that the app reported.
     */
    public boolean confirmPurchase(String orderId) {
        synchronized (store) {
            return api.confirmPurchase(orderId);
        }
    }

    void log(String line) {
        log.add(line);
        System.out.println("[stub-server] " + line);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.url());
    }

    // ---- HTTP plumbing ----

    static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        static Reply json(JsonElement o) {
            return bytes("application/json; charset=utf-8", o.toString());
        }

        static Reply bytes(String type, String text) {
            try {
                return bytes(type, text.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        static Reply bytes(String type, byte[] body) {
            Reply r = new Reply();
            r.type = type;
            r.body = body;
            return r;
        }

        static Reply error(int status, String message) {
            Reply r = json(J.o("error", J.o("code", status, "message", message)));
            r.status = status;
            return r;
        }
    }

    /** One request: path, query, form or multipart fields, cookies and headers. */
    static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> query;
        final Map<String, String> form = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        final Map<String, String> cookies = new HashMap<String, String>();
        Store.User me;
        String token;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String p = ex.getRequestURI().getRawPath();
            path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            query = decode(ex.getRequestURI().getRawQuery());
            byte[] body = J.readAll(ex.getRequestBody());
            String type = header("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (body.length > 0) {
                form.putAll(decode(new String(body, "UTF-8")));
            }
            String cookie = header("Cookie");
            if (cookie != null) {
                for (String c : cookie.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0) {
                        cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim().replace("\"", ""));
                    }
                }
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** A form field, else a query parameter, else null. */
        String p(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }

        String p(String name, String def) {
            String v = p(name);
            return v == null ? def : v;
        }

        int i(String name, int def) {
            try {
                return (int) Double.parseDouble(p(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        Double d(String name) {
            try {
                return Double.valueOf(p(name).trim());
            } catch (RuntimeException e) {
                return null;
            }
        }

        boolean b(String name) {
            String v = p(name);
            return "true".equalsIgnoreCase(v) || "1".equals(v);
        }

        String need(String name) {
            String v = p(name);
            if (v == null || v.trim().isEmpty()) {
                throw new HttpError(400, "Missing " + name);
            }
            return v.trim();
        }

        private static Map<String, String> decode(String s) throws UnsupportedEncodingException {
            Map<String, String> m = new LinkedHashMap<String, String>();
            if (s == null || s.isEmpty()) {
                return m;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                if (!m.containsKey(k)) {
                    m.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            return m;
        }

        private void multipart(byte[] body, String boundary) throws UnsupportedEncodingException {
            byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length + 2;
                int next = indexOf(body, delim, start);
                if (next < 0 || start >= body.length) {
                    break;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
                if (headEnd < 0 || headEnd > next) {
                    break;
                }
                String head = new String(body, start, headEnd - start, "ISO-8859-1");
                byte[] content = new byte[Math.max(0, next - 2 - (headEnd + 4))];
                System.arraycopy(body, headEnd + 4, content, 0, content.length);
                String name = attr(head, "name");
                if (name != null) {
                    if (attr(head, "filename") != null) {
                        files.put(name, content);
                    } else {
                        form.put(name, new String(content, "UTF-8"));
                    }
                }
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            int i = head.indexOf(" " + key + "=\"");
            if (i < 0) {
                i = head.indexOf(";" + key + "=\"");
            }
            if (i < 0) {
                return null;
            }
            int s = i + key.length() + 3;
            return head.substring(s, head.indexOf('"', s));
        }

        private static int indexOf(byte[] data, byte[] pat, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
                for (int j = 0; j < pat.length; j++) {
                    if (data[i + j] != pat[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req q = new Req(ex);
            if (q.path.startsWith("/node/")) {
                reply = node.handle(q);
            } else {
                synchronized (store) {
                    reply = route(q);
                }
            }
            if (reply == null) {
                reply = Reply.error(404, "Not found: " + q.method + " " + q.path);
            }
        } catch (HttpError e) {
            reply = Reply.error(e.status, e.getMessage());
        } catch (InterruptedException e) {
            reply = Reply.json(new JsonArray());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(500, "Server error: " + e);
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply route(Req q) throws IOException {
        String path = q.path;
        if (path.equals("/upload.php") && q.method.equals("POST")) {
            return upload(q);
        } else if (path.startsWith("/photos/") && q.method.equals("GET")) {
            String name = path.substring(8).replaceAll("(_thumb|_middle)?\\.jpg$", "");
            Store.Upload up = store.uploads.get(name);
            return up == null ? null : Reply.bytes(up.type, up.bytes);
        } else if (path.startsWith("/static/") || path.startsWith("/gifs/")) {
            String name = path.substring(1);
            byte[] b = name.contains("..") ? null : J.resource(name);
            return b == null ? null : Reply.bytes(name.endsWith(".gif") ? "image/gif" : "image/png", b);
        } else if (path.equals("/v1/gifs/trending") || path.equals("/v1/gifs/search")) {
            return giphy(q, path.endsWith("search") ? q.p("q", "") : null);
        } else if (path.equals("/oauth/authorize")) {
            return instagramAuthorize(q);
        } else if (path.equals("/v1/users/self/media/recent")) {
            return instagramMedia(q);
        }
        return api.handle(q);
    }

    // ---- upload server (PhotoUploadHelper) ----

    private Reply upload(Req q) {
        byte[] file = q.files.get("file");
        if (file == null || file.length == 0) {
            throw new HttpError(400, "No file");
        }
        Store.Upload up = storeUpload(file, q.p("app", "photo"));
        String key = Store.hex(16);
        store.uploads.put(key, up);
        log("upload " + key + " app=" + up.app + " " + file.length + " bytes tl_point=" + q.p("tl_point")
                + " br_point=" + q.p("br_point"));
        return Reply.json(J.o("key", key));
    }

    Store.Upload storeUpload(byte[] file, String app) {
        String type = "application/octet-stream";
        if (file.length > 3 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8) {
            type = "image/jpeg";
        } else if (file.length > 3 && (file[0] & 0xff) == 0x89 && file[1] == 'P') {
            type = "image/png";
        } else if (file.length > 3 && file[0] == 'G' && file[1] == 'I' && file[2] == 'F') {
            type = "image/gif";
        }
        Store.Upload up = new Store.Upload(file, type, app);
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(file));
            if (img != null) {
                up.width = img.getWidth();
                up.height = img.getHeight();
            }
        } catch (IOException e) {
            // not an image the JDK reads: served as uploaded, without a size
        }
        return up;
    }

    // ---- captcha image (ChatFragment) ----

    static byte[] captchaPng(String code) {
        BufferedImage img = new BufferedImage(160, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 160, 60);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 32));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(40 * i % 160, 60, 160 - 30 * i));
            g.drawString(String.valueOf(code.charAt(i)), 18 + i * 26, 40 + (i % 2 == 0 ? -4 : 4));
        }
        g.setColor(Color.GRAY);
        g.drawLine(5, 45, 155, 15);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- Giphy stand-in (GifApiService) ----

    private Reply giphy(Req q, String search) {
        // No api_key parameter is read, so requests succeed without one, unlike Giphy, which
        // rejects calls that lack a valid key.
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonElement e : gifs) {
            JsonObject g = e.getAsJsonObject();
            if (search == null || matches(J.str(g, "words") + " " + J.str(g, "id"), search)) {
                hits.add(g);
            }
        }
        int offset = Math.max(0, q.i("offset", 0));
        int limit = Math.max(1, Math.min(q.i("limit", 25), 100));
        JsonArray data = new JsonArray();
        for (int i = offset; i < hits.size() && i < offset + limit; i++) {
            JsonObject g = hits.get(i);
            // fixed_width, fixed_width_small_still and original all point to the same file with
            // the same size, unlike Giphy, where fixed_width is scaled to 200 pixels wide and the
            // small still is a static frame.
            JsonObject img = J.o("url", url + "/gifs/" + J.str(g, "file"), "width", J.num(g, "width", 0),
                    "height", J.num(g, "height", 0));
            data.add(J.o("type", "gif", "id", J.str(g, "id"),
                    "images", J.o("fixed_width", img, "fixed_width_small_still", img, "original", img)));
        }
        return Reply.json(J.o("data", data,
                "pagination", J.o("count", data.size(), "offset", offset, "total_count", hits.size()),
                "meta", J.o("status", 200, "msg", "OK")));
    }

    private static boolean matches(String words, String query) {
        String hay = " " + words.toLowerCase(Locale.ROOT) + " ";
        for (String w : query.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty() && hay.contains(" " + w)) {
                return true;
            }
        }
        return false;
    }

    // ---- Instagram stand-in (InstagramApiService) ----

    private Reply instagramAuthorize(Req q) throws UnsupportedEncodingException {
        // Only redirect_uri is checked: client_id and response_type are ignored and any redirect
        // target is accepted, unlike Instagram's authorize endpoint, which required a registered
        // client and a matching redirect URI.
        String redirect = q.p("redirect_uri");
        if (redirect == null || redirect.isEmpty()) {
            throw new HttpError(400, "redirect_uri required");
        }
        // The sign-in page is not rebuilt: the account signing in is the one whose API session the request
        // carries, else the one that signed in to the API last.
        Integer uid = api.sessionUser(q);
        if (uid == null && store.lastToken != null) {
            uid = store.sessions.get(store.lastToken);
        }
        if (uid == null) {
            throw new HttpError(401, "No signed-in account");
        }
        String token = "ig" + Store.hex(16);
        store.instagramTokens.put(token, uid);
        log("instagram token for user " + uid);
        Reply r = Reply.bytes("text/plain; charset=utf-8", "");
        r.status = 302;
        r.headers.put("Location", redirect + "#access_token=" + URLEncoder.encode(token, "UTF-8"));
        return r;
    }

    private Reply instagramMedia(Req q) {
        Integer uid = store.instagramTokens.get(q.p("access_token", ""));
        Store.User u = uid == null ? null : store.users.get(uid);
        if (u == null) {
            Reply r = Reply.json(J.o("meta", J.o("code", 400, "error_type", "OAuthAccessTokenException",
                    "error_message", "The access_token provided is invalid.")));
            r.status = 400;
            return r;
        }
        List<String> photos = new ArrayList<String>(u.photos);
        Collections.reverse(photos);
        int from = 0;
        String maxId = q.p("max_id");
        if (maxId != null && photos.indexOf(maxId) >= 0) {
            from = photos.indexOf(maxId) + 1;
        }
        JsonArray data = new JsonArray();
        JsonObject who = J.o("full_name", u.name, "id", String.valueOf(u.id), "username", "user" + u.id,
                "profile_picture", store.thumb(u));
        for (int i = from; i < photos.size() && i < from + INSTAGRAM_PAGE; i++) {
            String h = photos.get(i);
            Store.Upload up = store.uploads.get(h);
            // Thumbnail, low resolution and standard resolution share one URL and the stored size,
            // unlike Instagram, which served these renditions at 150, 320 and 640 pixels.
            JsonObject res = J.o("url", store.photoUrl(h, ""), "width", up == null ? 0 : up.width,
                    "height", up == null ? 0 : up.height);
            data.add(J.o("id", h, "type", "image", "link", store.photoUrl(h, ""), "user", who,
                    "images", J.o("low_resolution", res, "standard_resolution", res, "thumbnail", res)));
        }
        JsonObject page = new JsonObject();
        if (from + INSTAGRAM_PAGE < photos.size()) {
            String next = photos.get(from + INSTAGRAM_PAGE - 1);
            page = J.o("next_max_id", next, "next_url",
                    url + "/v1/users/self/media/recent/?access_token=" + q.p("access_token") + "&max_id=" + next);
        }
        return Reply.json(J.o("data", data, "pagination", page, "meta", J.o("code", 200)));
    }
}
