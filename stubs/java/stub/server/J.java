// Stand-in for the app's backend (local test server): small JSON helpers over Gson.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

final class J {
    private J() {
    }

    /** Builds an object from key/value pairs; values may be JSON elements, strings, numbers, booleans or null. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], v(kv[i + 1]));
        }
        return o;
    }

    static JsonElement v(Object x) {
        if (x == null) {
            return JsonNull.INSTANCE;
        } else if (x instanceof JsonElement) {
            return (JsonElement) x;
        } else if (x instanceof Boolean) {
            return new JsonPrimitive((Boolean) x);
        } else if (x instanceof Number) {
            return new JsonPrimitive((Number) x);
        } else if (x instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object e : (Collection<?>) x) {
                a.add(v(e));
            }
            return a;
        }
        return new JsonPrimitive(x.toString());
    }

    static JsonObject data(Object... kv) {
        return o("data", o(kv));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int num(JsonObject o, String key, int def) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    static JsonElement parse(String s) {
        return new JsonParser().parse(s);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** A class-path resource under stub/server/, or null. */
    static byte[] resource(String name) throws IOException {
        InputStream in = J.class.getResourceAsStream("/stub/server/" + name);
        return in == null ? null : readAll(in);
    }

    static JsonObject resourceJson(String name) throws IOException {
        byte[] b = resource(name);
        if (b == null) {
            throw new IOException("missing resource stub/server/" + name);
        }
        return parse(new String(b, "UTF-8")).getAsJsonObject();
    }
}
