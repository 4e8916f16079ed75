/*
 * Part of the replacement of the app's own backend server (stubs/backend, see BackendServer):
 * the stand-in for Google's geocoder that the code asks (GoogleMapUtil, StartTripActivity:
 * http://ditu.google.cn/maps/api/geocode/json?address=... or ?latlng=lat,lng). It answers from
 * the place table it ships (places.tsv next to this file) in the JSON shape the code parses:
 * address -> the place(s) it names (or whose names start with it), latlng -> the nearest place;
 * anything else gets {"results":[],"status":"ZERO_RESULTS"}.
 */
package backend;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Answers geocoder requests from the fixed PLACES list. answer sends a latlng to reverse, which
 * takes the nearest city within MAX_KM, and anything else to forward, which uses find and then a
 * prefix search. Both build Google-shaped results through the same component helpers.
 */
final class Geocode {
    /** Farther than this from every place, a location has no answer. */
    static final double MAX_KM = 300;
    static final double EARTH_RADIUS = 6378137.0;

    static final class Place {
        String name, kind, country, countryCode, province, city, district;
        double lat, lng;
        List<String> aliases;
    }

    static final List<Place> PLACES = load();

    private Geocode() {
    }

    // ---- the table ---------------------------------------------------------------------------

    private static List<Place> load() {
        List<Place> list = new ArrayList<Place>();
        try (InputStream in = open()) {
            if (in == null) {
                System.err.println("backend: places.tsv not found; the geocoder knows no place");
                return list;
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = br.readLine()) != null) {
                String[] f = line.split("\t", -1);
                if (line.startsWith("#") || f.length < 10) {
                    continue;
                }
                Place p = new Place();
                p.name = f[0];
                p.kind = f[1];
                p.country = f[2];
                p.countryCode = f[3];
                p.province = f[4];
                p.city = f[5];
                p.district = f[6];
                p.lat = Double.parseDouble(f[7]);
                p.lng = Double.parseDouble(f[8]);
                p.aliases = Arrays.asList(f[9].toLowerCase(Locale.ROOT).split(","));
                list.add(p);
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("backend: places.tsv unreadable: " + e);
        }
        return list;
    }

    /** The table from the class path, else from -Dbackend.places, ./stubs/backend, or the project of the compiled classes. */
    private static InputStream open() throws IOException {
        InputStream in = Geocode.class.getResourceAsStream("places.tsv");
        if (in != null) {
            return in;
        }
        List<File> tries = new ArrayList<File>();
        if (System.getProperty("backend.places") != null) {
            tries.add(new File(System.getProperty("backend.places")));
        }
        tries.add(new File("stubs/backend/places.tsv"));
        try {
            File classes = new File(Geocode.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            tries.add(new File(classes, "../../stubs/backend/places.tsv"));
            tries.add(new File(classes, "../stubs/backend/places.tsv"));
        } catch (Exception e) {
            // no code source: only the other places
        }
        for (File f : tries) {
            if (f.isFile()) {
                return new FileInputStream(f);
            }
        }
        return null;
    }

    static List<Place> cities() {
        List<Place> list = new ArrayList<Place>();
        for (Place p : PLACES) {
            if (p.kind.equals("city") && p.countryCode.equals("CN")) {
                list.add(p);
            }
        }
        return list;
    }

    /** A name without its administrative suffix: 北京市 -> 北京, 广西壮族自治区 -> 广西. */
    static String shortName(String s) {
        for (String suffix : new String[] { "维吾尔自治区", "壮族自治区", "回族自治区", "特别行政区", "自治区", "白族自治州", "省", "市" }) {
            if (s.endsWith(suffix) && s.length() > suffix.length() + 1) {
                return s.substring(0, s.length() - suffix.length());
            }
        }
        return s;
    }

    static String normal(String s) {
        s = s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
        if (s.startsWith("中国")) {
            s = s.substring(2);
        }
        return s.replace(" ", "").replace(",", "").replace("，", "");
    }

    /** The place a text names: a city or country in it (the most specific, then the longest name), else a province's first city. */
    static Place find(String text) {
        String q = normal(text);
        if (q.isEmpty()) {
            return null;
        }
        Place best = null;
        int bestScore = 0;
        for (Place p : PLACES) {
            int len = 0;
            for (String n : names(p)) {
                if (!n.isEmpty() && q.contains(n.replace(" ", ""))) {
                    len = Math.max(len, n.length());
                }
            }
            int score = len == 0 ? 0 : len + (p.kind.equals("city") ? 1000 : 0);
            if (score > bestScore) {
                best = p;
                bestScore = score;
            }
        }
        return best != null ? best : province(q);
    }

    private static List<String> names(Place p) {
        List<String> n = new ArrayList<String>(p.aliases);
        n.add(p.name);
        n.add(p.city);
        return n;
    }

    private static Place province(String q) {
        for (Place p : PLACES) {
            if (!p.province.isEmpty() && (q.contains(shortName(p.province)) || q.contains(p.province))) {
                return p;
            }
        }
        return null;
    }

    static double[] coords(String text) {
        Place p = find(text);
        return p == null ? null : new double[] { p.lat, p.lng };
    }

    static Place nearest(double lat, double lng) {
        Place best = null;
        // Beyond MAX_KM from every listed city the stub gives no result, where Google's reverse
        // geocoding still names the area for most points on land.
        double bestM = MAX_KM * 1000;
        for (Place p : PLACES) {
            double m = metres(lat, lng, p.lat, p.lng);
            if (p.kind.equals("city") && m <= bestM) {
                best = p;
                bestM = m;
            }
        }
        return best;
    }

    static double metres(double latA, double lngA, double latB, double lngB) {
        double a = Math.toRadians(latA), b = Math.toRadians(latB);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin((a - b) / 2), 2)
                + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(lngA - lngB) / 2), 2)));
        return s * EARTH_RADIUS;
    }

    // ---- the replies -------------------------------------------------------------------------

    static JsonObject answer(Req r) {
        String latlng = r.s("latlng", "").trim();
        if (!latlng.isEmpty()) {
            String[] ll = latlng.split(",");
            try {
                return reverse(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()));
            } catch (RuntimeException e) {
                // A malformed latlng gets ZERO_RESULTS here, where Google's geocoder answers
                // INVALID_REQUEST.
                return reply(new ArrayList<JsonObject>());
            }
        }
        // With neither latlng nor address the stub still answers ZERO_RESULTS through forward(""),
        // while Google reports INVALID_REQUEST for a request missing both.
        return forward(r.s("address", ""));
    }

    static JsonObject forward(String address) {
        List<JsonObject> results = new ArrayList<JsonObject>();
        String q = normal(address);
        Place p = find(address);
        if (p != null) {
            boolean named = false;
            for (String n : names(p)) {
                named |= !n.isEmpty() && q.contains(n.replace(" ", ""));
            }
            results.add(named ? (p.kind.equals("city") ? city(p) : country(p)) : provinceResult(p));
        } else if (!q.isEmpty()) {
            for (Place c : PLACES) {
                for (String n : names(c)) {
                    boolean ascii = q.chars().allMatch(ch -> ch < 128);
                    if (n.startsWith(q) && (!ascii || q.length() >= 2) && results.size() < 5) {
                        results.add(c.kind.equals("city") ? city(c) : country(c));
                        break;
                    }
                }
            }
        }
        return reply(results);
    }

    static JsonObject reverse(double lat, double lng) {
        List<JsonObject> results = new ArrayList<JsonObject>();
        Place p = nearest(lat, lng);
        if (p != null) {
            if (!p.district.isEmpty()) {
                results.add(district(p));
            }
            results.add(city(p));
            if (!p.province.isEmpty()) {
                results.add(provinceResult(p));
            }
            results.add(country(p));
        }
        return reply(results);
    }

    static JsonObject reply(List<JsonObject> results) {
        return Json.obj("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    private static JsonObject component(String name, String shortName, String... types) {
        return Json.obj("long_name", name, "short_name", shortName, "types", Arrays.asList(types));
    }

    private static JsonObject result(String formatted, Place p, List<JsonObject> components, String... types) {
        // Every result is APPROXIMATE, with a bare location, no viewport and no place_id. Google
        // sets location_type to fit the match and also returns a viewport and a place_id.
        return Json.obj("address_components", components, "formatted_address", formatted,
                "geometry", Json.obj("location", Json.obj("lat", p.lat, "lng", p.lng), "location_type", "APPROXIMATE"),
                "types", Arrays.asList(types));
    }

    private static List<JsonObject> upper(Place p, boolean withProvince) {
        List<JsonObject> c = new ArrayList<JsonObject>();
        if (withProvince && !p.province.isEmpty() && !p.province.equals(p.city)) {
            c.add(component(p.province, p.province, "administrative_area_level_1", "political"));
        }
        c.add(component(p.country, p.countryCode, "country", "political"));
        return c;
    }

    private static String prefix(Place p) {
        return p.country + (p.province.equals(p.city) ? "" : p.province);
    }

    private static JsonObject city(Place p) {
        List<JsonObject> c = new ArrayList<JsonObject>();
        c.add(component(p.city, p.city, "locality", "political"));
        if (p.province.equals(p.city) && !p.province.isEmpty()) {
            c.add(component(p.province, p.province, "administrative_area_level_1", "political"));
        }
        c.addAll(upper(p, true));
        String formatted = p.city.equals(p.country) ? p.country : prefix(p) + p.city;
        return result(formatted, p, c, "locality", "political");
    }

    private static JsonObject district(Place p) {
        List<JsonObject> c = new ArrayList<JsonObject>();
        c.add(component(p.district, p.district, "sublocality", "political"));
        c.addAll(componentsOf(city(p)));
        String formatted = (p.city.equals(p.country) ? p.country : prefix(p) + p.city) + p.district;
        return result(formatted, p, c, "sublocality", "political");
    }

    private static List<JsonObject> componentsOf(JsonObject result) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        result.getAsJsonArray("address_components").forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private static JsonObject provinceResult(Place p) {
        List<JsonObject> c = new ArrayList<JsonObject>();
        c.add(component(p.province, p.province, "administrative_area_level_1", "political"));
        c.add(component(p.country, p.countryCode, "country", "political"));
        return result(p.country + p.province, p, c, "administrative_area_level_1", "political");
    }

    private static JsonObject country(Place p) {
        List<JsonObject> c = new ArrayList<JsonObject>();
        c.add(component(p.country, p.countryCode, "country", "political"));
        return result(p.country, p, c, "country", "political");
    }
}
