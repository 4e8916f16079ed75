/*
 * Part of the replacement of the app's own backend server (stubs/backend, see BackendServer):
 * one request as the actions read it. Values come from the JSON body (HttpUtils.getResult), the
 * name=value form or query (HttpUtils.getString/getEntity, Volley) or the text parts of a
 * multipart upload, in that order; numbers may arrive as strings.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Req {
    final String action;
    final String method;
    final Headers headers;
    final JsonObject body;
    final Map<String, String> params = new LinkedHashMap<String, String>();
    final List<Multipart.Part> files = new ArrayList<Multipart.Part>();

    Req(String action, String method, Headers headers, String rawQuery, byte[] content) {
        this.action = action;
        this.method = method;
        this.headers = headers;
        form(rawQuery);
        String type = headers.getFirst("Content-Type");
        JsonObject json = null;
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            for (Multipart.Part p : Multipart.parse(type, content)) {
                if (p.fileName != null || p.name.equals("file") || p.name.equals("images")) {
                    files.add(p);
                } else {
                    params.put(p.name, p.text());
                }
            }
        } else if (content.length > 0) {
            String text = new String(content, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                json = Json.parse(text);
            } else {
                form(text);
            }
        }
        body = json != null ? json : new JsonObject();
    }

    private void form(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    /** The logged-in user of the client (header Client-UserId); 0 when anonymous. */
    int me() {
        String h = headers.getFirst("Client-UserId");
        try {
            int id = h == null ? 0 : Integer.parseInt(h.trim());
            return id > 0 ? id : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** An explicit user field of the body when present (values <= 0 mean anonymous), else me(). */
    int user(String key) {
        if (has(key)) {
            int id = i(key, 0);
            return id > 0 ? id : 0;
        }
        return me();
    }

    String token() {
        return headers.getFirst("Client-Token");
    }

    boolean has(String k) {
        return Json.has(body, k) || params.containsKey(k);
    }

    String s(String k, String def) {
        String v = Json.s(body, k, null);
        if (v == null) {
            v = params.get(k);
        }
        return v == null ? def : v;
    }

    double d(String k, double def) {
        String v = s(k, null);
        if (v == null) {
            return def;
        }
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    int i(String k, int def) {
        double v = d(k, Double.NaN);
        return Double.isNaN(v) ? def : (int) v;
    }

    JsonObject o(String k) {
        JsonObject o = Json.o(body, k);
        if (o == null && params.containsKey(k)) {
            o = Json.parse(params.get(k));
        }
        return o;
    }

    JsonArray a(String k) {
        return Json.a(body, k);
    }

    /** A text part that the client URL-encoded (commons-httpclient sends StringPart as US-ASCII). */
    String urlText(String k) {
        String v = s(k, "");
        return decode(v);
    }

    static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
