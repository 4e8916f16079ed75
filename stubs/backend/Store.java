/*
 * Part of the replacement of the app's own backend server (stubs/backend, see BackendServer):
 * the in-memory state (users, sessions, journeys, logs, likes, comments, message board, follows,
 * blacklists, visits, reports, feedback, devices, stored images) and the values derived from it
 * (the user summary every list shows). Every action runs under LOCK.
 */
package backend;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

final class Store {
    static final Object LOCK = new Object();
    /** Host name of the stored images; stubs/hosts maps it to this machine. */
    static final String IMG_BASE = "http://upload.example:8088/onTheWay/img/";
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    static final class User {
        int id;
        String account;
        int accountType;
        String password;
        String nickName = "";
        int sex = 2;
        String birthday = "";
        String motto = "";
        String photoUrl = "";
        String spaceImage = "";
        int registerType;
        int state;
        double lat = 200, lng = 200;
        String city = "";
        String mobileToken = "";
        String uuid = "";
        long created, lastLogin;
        final Set<String> tokens = new HashSet<String>();
    }

    static final class Journey {
        int id, userId, timeLine, region, distance, messageflag;
        String startAddress = "", endAddress = "", comment = "";
        String startJson, endJson;
        double sLat, sLng, eLat, eLng;
        String setOffDate = "1", endDate = "";
        List<Integer> tags = new ArrayList<Integer>();
        List<Integer> weekDays = new ArrayList<Integer>();
        List<Integer> travelForm = new ArrayList<Integer>();
        String nowCity = "";
        double nowLat = 200, nowLng = 200;
        long created, updated;
    }

    static final class Log {
        int id, journeyId, userId, messageflag;
        String content = "";
        List<String> images = new ArrayList<String>();
        long time;
        String city = "";
        double lat = 200, lng = 200;
    }

    static final class LogComment {
        int id, logId, journeyId, userId, replyId, receiveUserId;
        String content;
        long time;
    }

    static final class Post {
        int id, userId;
        String content = "";
        List<String> images = new ArrayList<String>();
        double lat = 200, lng = 200;
        String city = "";
        long time;
    }

    static final class PostComment {
        int id, postId, userId, parentId;
        String content;
        long time;
    }

    /** A pair with a time: a like (target, user), a follow (follower, followee), a blacklist entry (owner, blocked), a visit (viewer, owner). */
    static final class Mark {
        final int a, b;
        final long time;

        Mark(int a, int b) {
            this.a = a;
            this.b = b;
            this.time = now();
        }
    }

    static final class Image {
        final byte[] data;
        final String type;

        Image(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    static final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    static final Map<String, User> sessions = new LinkedHashMap<String, User>();
    static final Map<Integer, Journey> journeys = new LinkedHashMap<Integer, Journey>();
    static final Map<Integer, Log> logs = new LinkedHashMap<Integer, Log>();
    static final Map<Integer, LogComment> logComments = new LinkedHashMap<Integer, LogComment>();
    static final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
    static final Map<Integer, PostComment> postComments = new LinkedHashMap<Integer, PostComment>();
    static final List<Mark> logLikes = new ArrayList<Mark>();
    static final List<Mark> postLikes = new ArrayList<Mark>();
    static final List<Mark> follows = new ArrayList<Mark>();
    static final List<Mark> blacklist = new ArrayList<Mark>();
    static final List<Mark> visits = new ArrayList<Mark>();
    /** Rows of report.action, feedback (UploadAdevice), devices (addActivationUser) and sent mail (forgetPassword). */
    static final List<JsonObject> reports = new ArrayList<JsonObject>();
    static final List<JsonObject> feedback = new ArrayList<JsonObject>();
    static final Map<Integer, JsonObject> devices = new LinkedHashMap<Integer, JsonObject>();
    static final List<JsonObject> outbox = new ArrayList<JsonObject>();
    /** judgeDiTuMessage / saveDiTuMessage: address -> geocode reply text. */
    static final Map<String, String> geoCache = new LinkedHashMap<String, String>();
    static final Map<String, Image> images = new LinkedHashMap<String, Image>();
    /** Qiniu stand-in: upload token -> keys it may store. */
    static final Map<String, Set<String>> upTokens = new LinkedHashMap<String, Set<String>>();

    private static final AtomicInteger seq = new AtomicInteger();

    private Store() {
    }

    static int nextId() {
        return seq.incrementAndGet();
    }

    /** Wall-clock time (java.time, so that an instrumented test JVM's fake clock does not apply). */
    static long now() {
        return Instant.now().toEpochMilli();
    }

    static String time(long ms) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZONE).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static LocalDate today() {
        return LocalDate.now(ZONE);
    }

    static LocalDate date(String s) {
        try {
            return s == null ? null : LocalDate.parse(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- users -------------------------------------------------------------------------------

    static User user(int id) {
        return users.get(id);
    }

    static User byAccount(String account, int type) {
        for (User u : users.values()) {
            if (u.account != null && u.account.equalsIgnoreCase(account) && u.accountType == type) {
                return u;
            }
        }
        return null;
    }

    static String newToken(User u) {
        String token = Long.toHexString(Double.doubleToLongBits(Math.random())) + Integer.toHexString(u.id) + Long.toHexString(now());
        u.tokens.add(token);
        sessions.put(token, u);
        return token;
    }

    /** A token the client sends must be one of this user's; "0" or none means it has not logged in since registering. */
    static boolean tokenOk(int userId, String token) {
        if (token == null || token.isEmpty() || token.equals("0")) {
            return true;
        }
        User u = sessions.get(token);
        return u != null && u.id == userId;
    }

    static int age(String birthday) {
        LocalDate b = date(birthday);
        if (b == null) {
            return 0;
        }
        int years = java.time.Period.between(b, today()).getYears();
        return Math.max(0, years);
    }

    static int count(List<Mark> marks, Predicate<Mark> p) {
        int n = 0;
        for (Mark m : marks) {
            if (p.test(m)) {
                n++;
            }
        }
        return n;
    }

    static Mark find(List<Mark> marks, int a, int b) {
        for (Mark m : marks) {
            if (m.a == a && m.b == b) {
                return m;
            }
        }
        return null;
    }

    static boolean follows(int from, int to) {
        return find(follows, from, to) != null;
    }

    static boolean blocked(int x, int y) {
        return find(blacklist, x, y) != null || find(blacklist, y, x) != null;
    }

    static List<Journey> journeysOf(int userId) {
        List<Journey> list = new ArrayList<Journey>();
        for (Journey j : journeys.values()) {
            if (j.userId == userId) {
                list.add(j);
            }
        }
        return list;
    }

    static List<Log> logsOf(int journeyId) {
        List<Log> list = new ArrayList<Log>();
        for (Log l : logs.values()) {
            if (l.journeyId == journeyId) {
                list.add(l);
            }
        }
        list.sort(Comparator.comparingInt((Log l) -> l.id).reversed());
        return list;
    }

    static double mileage(int userId) {
        double m = 0;
        for (Journey j : journeysOf(userId)) {
            if (j.timeLine == 0) {
                m += j.distance;
            }
        }
        return m;
    }

    static String trip(Journey j) {
        return j.startAddress + "-" + j.endAddress;
    }

    static JsonObject counts(User u) {
        int plans = 0, foots = 0;
        Journey latest = null;
        for (Journey j : journeysOf(u.id)) {
            if (j.timeLine == 1) {
                plans++;
            } else {
                foots++;
            }
            if (latest == null || j.updated >= latest.updated) {
                latest = j;
            }
        }
        int likes = 0, comments = 0;
        for (Mark m : logLikes) {
            Log l = logs.get(m.a);
            likes += l != null && l.userId == u.id ? 1 : 0;
        }
        for (Mark m : postLikes) {
            Post p = posts.get(m.a);
            likes += p != null && p.userId == u.id ? 1 : 0;
        }
        for (LogComment c : logComments.values()) {
            Log l = logs.get(c.logId);
            comments += l != null && l.userId == u.id && c.userId != u.id ? 1 : 0;
        }
        int boardPosts = 0;
        for (Post p : posts.values()) {
            boardPosts += p.userId == u.id ? 1 : 0;
        }
        for (PostComment c : postComments.values()) {
            Post p = posts.get(c.postId);
            comments += p != null && p.userId == u.id && c.userId != u.id ? 1 : 0;
        }
        double mileage = mileage(u.id);
        return Json.obj("mileageNum", mileage,
                "fansNum", count(follows, m -> m.b == u.id),
                "attentionNum", count(follows, m -> m.a == u.id),
                "totalPlanNum", plans, "totalFootMarkNum", foots, "totalTravelNum", plans + foots,
                "totalLeaveMessageNum", boardPosts, "totalLikeNum", likes, "totalCommentNum", comments,
                "totalBrowsedNum", count(visits, m -> m.b == u.id),
                "lastUpdateMileage", latest == null ? "" : trip(latest),
                "userLevel", 1 + (int) (mileage / 1000000));
    }

    /** The user summary (U) every user list shows. */
    static JsonObject userJson(User u) {
        JsonObject o = Json.obj("userId", u.id, "nickName", u.nickName, "sex", u.sex, "age", Math.min(99, age(u.birthday)),
                "birthday", u.birthday, "motto", u.motto, "photoUrl", u.photoUrl, "city", u.city,
                "longitude", u.lng, "latitude", u.lat, "userStatus", u.state);
        JsonObject c = counts(u);
        for (String k : c.keySet()) {
            o.add(k, c.get(k));
        }
        return o;
    }

    static List<JsonObject> usersJson(List<User> list) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (User u : list) {
            out.add(userJson(u));
        }
        return out;
    }

    /** startIndex/length paging. */
    static <T> List<T> page(List<T> list, int start, int length) {
        if (length <= 0) {
            length = 10;
        }
        start = Math.max(0, start);
        if (start >= list.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(list.subList(start, Math.min(list.size(), start + length)));
    }

    static <T> List<T> reversed(List<T> list) {
        List<T> r = new ArrayList<T>(list);
        Collections.reverse(r);
        return r;
    }

    // ---- images ------------------------------------------------------------------------------

    static String saveImage(byte[] data, String fileName) {
        String ext = ".jpg";
        String type = "image/jpeg";
        if (data.length > 8 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            ext = ".png";
            type = "image/png";
        } else if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            ext = ".gif";
            type = "image/gif";
        } else if (fileName != null && fileName.toLowerCase().endsWith(".png")) {
            ext = ".png";
            type = "image/png";
        }
        String name = "p" + nextId() + ext;
        images.put(name, new Image(data, type));
        return IMG_BASE + name;
    }
}
