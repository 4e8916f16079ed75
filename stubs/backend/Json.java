/*
 * Part of the replacement of the app's own backend server (stubs/backend, see BackendServer):
 * small JSON helpers over gson, to read the lenient values the client sends (numbers as strings)
 * and to build the replies.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Collection;
import java.util.Map;

final class Json {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {
    }

    /** An object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static JsonObject ok(Object... kv) {
        JsonObject o = obj(kv);
        JsonObject r = obj("error", 0);
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            r.add(e.getKey(), e.getValue());
        }
        return r;
    }

    static JsonObject err(int code, String msg) {
        return msg == null ? obj("error", code) : obj("error", code, "error_msg", msg);
    }

    static JsonObject put(JsonObject o, String k, Object v) {
        if (v != null) {
            o.add(k, el(v));
        }
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof Collection) {
            return arr((Collection<?>) v);
        }
        return new JsonPrimitive(v.toString());
    }

    static JsonArray arr(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object v : items) {
            a.add(el(v));
        }
        return a;
    }

    static JsonObject parse(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static boolean has(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull();
    }

    static String s(JsonObject o, String k, String def) {
        if (!has(o, k)) {
            return def;
        }
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String k, double def) {
        return number(s(o, k, null), def);
    }

    /** The number a value gives, or def when there is none. */
    static double number(String v, double def) {
        if (v == null) {
            return def;
        }
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static int i(JsonObject o, String k, int def) {
        double v = d(o, k, Double.NaN);
        return Double.isNaN(v) ? def : (int) v;
    }

    static long l(JsonObject o, String k, long def) {
        double v = d(o, k, Double.NaN);
        return Double.isNaN(v) ? def : (long) v;
    }

    static JsonObject o(JsonObject o, String k) {
        return has(o, k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    static JsonArray a(JsonObject o, String k) {
        return has(o, k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : null;
    }
}
