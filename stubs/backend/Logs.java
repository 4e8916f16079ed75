/*
 * Part of the replacement of the app's own backend server (stubs/backend, see BackendServer):
 * the logs of a journey with their photos, likes and comments, and the friends' feed.
 * uploadLogV3 and uploadLogV2 (multipart), GetLogByLogId, deleteLog, addLikeForLog,
 * findLogLikeUserList, findLogCommentV2 / GetLogComment, postComment, delLogComment,
 * findFriendMoving, and the share page shareLogBigPic.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Store.Journey;
import backend.Store.Log;
import backend.Store.LogComment;
import backend.Store.Mark;
import backend.Store.User;

final class Logs {
    static final int MAX_COMMENT = 140;

    private Logs() {
    }

    static void register() {
        BackendServer.on("uploadLogV3", r -> upload(r, r.user("userId")));
        BackendServer.on("uploadLogV2", r -> upload(r, 0));
        BackendServer.on("GetLogByLogId", Logs::byIds);
        BackendServer.on("deleteLog", Logs::delete);
        BackendServer.on("addLikeForLog", Logs::like);
        BackendServer.on("findLogLikeUserList", Logs::likesOfMine);
        BackendServer.on("findLogCommentV2", Logs::comments);
        BackendServer.on("GetLogComment", Logs::comments);
        BackendServer.on("postComment", Logs::postComment);
        BackendServer.on("delLogComment", Logs::deleteComment);
        BackendServer.on("findFriendMoving", Logs::friendFeed);
        BackendServer.on("shareLogBigPic", Logs::sharePage);
    }

    /** A log of journey j from a multipart upload: images parts, or imgKey (keys stored by the Qiniu stand-in). */
    static Log create(Req r, Journey j, int userId) {
        Log l = new Log();
        l.id = Store.nextId();
        l.journeyId = j.id;
        l.userId = userId;
        l.content = r.urlText("logContent");
        for (Multipart.Part p : r.files) {
            if (p.data.length > 0) {
                l.images.add(Store.saveImage(p.data, p.fileName));
            }
        }
        for (String key : r.urlText("imgKey").split("[,;\\s\\[\\]\"]+")) {
            if (!key.isEmpty() && Store.images.containsKey(key)) {
                l.images.add(Store.IMG_BASE + key);
            }
        }
        l.time = Store.now();
        l.messageflag = r.i("messageflag", 0);
        l.city = r.urlText("nowCity");
        l.lat = r.d("nowlat", 200);
        l.lng = r.d("nowlng", 200);
        Store.logs.put(l.id, l);
        j.updated = l.time;
        return l;
    }

    /** uploadLogV3 names the user; uploadLogV2 (a queued log sent again) adds to the journey of its owner. */
    static JsonObject upload(Req r, int userId) {
        Journey j = Store.journeys.get(r.i("journeyId", 0));
        if (j == null) {
            return Json.err(1, "行程不存在");
        }
        if (userId == 0) {
            userId = r.me() > 0 ? r.me() : j.userId;
        }
        if (j.userId != userId) {
            return Json.err(1, "只能给自己的行程写日志");
        }
        if (r.urlText("logContent").trim().isEmpty() && r.files.isEmpty() && r.urlText("imgKey").trim().isEmpty()) {
            return Json.err(1, "日志内容不能为空");
        }
        Log l = create(r, j, userId);
        return Json.ok("socialShare", Journeys.share(j, Store.user(userId), l), "logId", l.id, "userId", userId, "journeyId", j.id);
    }

    static int likes(int logId) {
        return Store.count(Store.logLikes, m -> m.a == logId);
    }

    static int commentCount(int logId) {
        int n = 0;
        for (LogComment c : Store.logComments.values()) {
            n += c.logId == logId ? 1 : 0;
        }
        return n;
    }

    /** LOG: a log as the detail screens read it. */
    static JsonObject json(Log l) {
        return Json.obj("logId", l.id, "journeyId", l.journeyId, "logContent", l.content, "publishTime", Store.time(l.time),
                "commentNum", commentCount(l.id), "likeNum", likes(l.id), "imageUrls", l.images,
                "socialShare", Json.obj("content", l.content.isEmpty() ? "我在#行者#写了一篇旅行日志" : l.content));
    }

    static void remove(Log l) {
        Store.logs.remove(l.id);
        Store.logLikes.removeIf(m -> m.a == l.id);
        Store.logComments.values().removeIf(c -> c.logId == l.id);
    }

    static JsonObject byIds(Req r) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        JsonArray ids = r.a("logIds");
        if (ids != null) {
            for (JsonElement e : ids) {
                Log l = Store.logs.get(Json.i(Json.obj("id", e), "id", 0));
                if (l != null) {
                    list.add(json(l));
                }
            }
        }
        return list.isEmpty() ? Json.err(1, "日志不存在") : Json.ok("logs", list);
    }

    static JsonObject delete(Req r) {
        Log l = Store.logs.get(r.i("logId", 0));
        if (l == null) {
            return Json.err(1, "日志不存在");
        }
        if (l.userId != r.me()) {
            return Json.err(1, "只能删除自己的日志");
        }
        remove(l);
        return Json.ok();
    }

    static JsonObject like(Req r) {
        int userId = r.user("userId");
        if (Store.user(userId) == null) {
            return Json.err(3, "请先登录");
        }
        Log l = Store.logs.get(r.i("logId", 0));
        if (l == null) {
            return Json.err(1, "日志不存在");
        }
        if (Store.find(Store.logLikes, l.id, userId) != null) {
            return Json.err(2, "您已经赞过了");
        }
        Store.logLikes.add(new Mark(l.id, userId));
        return Json.ok("likeNum", likes(l.id));
    }

    /** Likes on my logs: one row per liked log, the log with the newest like first. */
    static JsonObject likesOfMine(Req r) {
        int me = r.me();
        Map<Integer, List<User>> byLog = new LinkedHashMap<Integer, List<User>>();
        for (Mark m : Store.reversed(Store.logLikes)) {
            Log l = Store.logs.get(m.a);
            if (l != null && l.userId == me && Store.user(m.b) != null) {
                byLog.computeIfAbsent(l.id, k -> new ArrayList<User>()).add(Store.user(m.b));
            }
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Map.Entry<Integer, List<User>> e : byLog.entrySet()) {
            Log l = Store.logs.get(e.getKey());
            list.add(Json.obj("logId", l.id, "imageUrls", l.images.isEmpty() ? null : l.images,
                    "logContent", l.content, "userList", Store.usersJson(e.getValue())));
        }
        return Json.ok("list", Store.page(list, r.i("startIndex", 0), r.i("length", 10)));
    }

    static JsonObject person(User u) {
        return Json.obj("userId", u.id, "nickName", u.nickName, "profileUrl", u.photoUrl);
    }

    /** CMT: a log comment, with the user it answers for a reply. */
    static JsonObject commentJson(LogComment c) {
        JsonObject o = Json.obj("commentId", c.id, "commentContent", c.content, "time", Store.time(c.time),
                "journeyId", c.journeyId, "logId", c.logId, "speakUser", person(Store.user(c.userId)));
        User to = Store.user(c.receiveUserId);
        if (c.replyId > 0 && to != null) {
            o.add("receiveUser", person(to));
        }
        return o;
    }

    static JsonObject comments(Req r) {
        Log l = Store.logs.get(r.i("logId", 0));
        if (l == null) {
            return Json.err(1, "日志不存在");
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (LogComment c : Store.logComments.values()) {
            if (c.logId == l.id && Store.user(c.userId) != null) {
                list.add(commentJson(c));
            }
        }
        return Json.ok("list", Store.page(list, r.i("startIndex", 0), r.i("length", 18)));
    }

    static JsonObject postComment(Req r) {
        User u = Store.user(r.user("postUserId"));
        Log l = Store.logs.get(r.i("logId", 0));
        String text = r.s("commentContent", "").trim();
        if (u == null || l == null || text.isEmpty()) {
            return Json.err(2, "参数错误");
        }
        if (text.codePointCount(0, text.length()) > MAX_COMMENT) {
            return Json.err(3, "评论不能超过140字");
        }
        LogComment c = new LogComment();
        c.replyId = r.i("replyId", 0);
        if (c.replyId > 0) {
            LogComment parent = Store.logComments.get(c.replyId);
            if (parent == null || parent.logId != l.id) {
                return Json.err(1, "回复的评论不存在");
            }
            c.receiveUserId = parent.userId;
        }
        c.id = Store.nextId();
        c.logId = l.id;
        c.journeyId = l.journeyId;
        c.userId = u.id;
        c.content = text;
        c.time = Store.now();
        Store.logComments.put(c.id, c);
        return Json.ok("logComment", Json.obj("commentId", c.id, "commentContent", c.content, "time", Store.time(c.time)));
    }

    static JsonObject deleteComment(Req r) {
        LogComment c = Store.logComments.get(r.i("commentId", 0));
        if (c == null) {
            return Json.err(1, "评论不存在");
        }
        Log l = Store.logs.get(c.logId);
        int me = r.me();
        if (me != c.userId && (l == null || l.userId != me)) {
            return Json.err(1, "只能删除自己的评论");
        }
        Store.logComments.remove(c.id);
        return Json.ok();
    }

    /** JRN: a journey in the feeds, with its latest log and route. */
    static JsonObject journeyJson(Journey j) {
        Log latest = Journeys.latestLog(j, false);
        return Json.obj("journeyId", j.id, "startAddress", j.startAddress, "endAddress", j.endAddress,
                "journeyComment", j.comment, "setOffDate", j.setOffDate, "endDate", j.endDate, "timeLine", j.timeLine,
                "totalLogNum", Store.logsOf(j.id).size(),
                "log", Json.obj("logContent", latest == null ? "" : latest.content,
                        "imageUrls", latest == null ? new ArrayList<String>() : latest.images),
                "route", Json.obj("routedistance", j.distance, "routestartCoord", Json.obj("lat", j.sLat, "lng", j.sLng),
                        "routedestCoord", Json.obj("lat", j.eLat, "lng", j.eLng)));
    }

    /** Logs of the people I follow, newest first, by logId cursor. */
    static JsonObject friendFeed(Req r) {
        int me = r.me(), cursor = r.i("lastTerminalId", 0), length = r.i("length", 10);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Log l : Store.reversed(new ArrayList<Log>(Store.logs.values()))) {
            if (list.size() >= length) {
                break;
            }
            Journey j = Store.journeys.get(l.journeyId);
            User u = Store.user(l.userId);
            if ((cursor <= 0 || l.id < cursor) && j != null && u != null && Store.follows(me, l.userId)) {
                JsonObject log = json(l);
                log.addProperty("logTime", Store.time(l.time));
                list.add(Json.obj("user", Store.userJson(u), "log", log, "journey", journeyJson(j)));
            }
        }
        return Json.ok("list", list);
    }

    /** A log's first image (type 0) or its public page (type 1), the links handed to the share service. */
    static Object sharePage(Req r) {
        Log l = Store.logs.get(r.i("log.logId", 0));
        if (l == null) {
            return BackendServer.Reply.html("<html><body><p>日志不存在</p></body></html>");
        }
        if (r.i("type", 0) == 0 && !l.images.isEmpty()) {
            return Files.image(l.images.get(0).substring(Store.IMG_BASE.length()));
        }
        Journey j = Store.journeys.get(l.journeyId);
        User u = Store.user(l.userId);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>行者</title></head><body>");
        html.append("<h3>").append(esc(u == null ? "" : u.nickName)).append("：")
                .append(esc(j == null ? "" : j.startAddress + " - " + j.endAddress)).append("</h3>");
        html.append("<p>").append(esc(l.content)).append("</p>");
        for (String url : l.images) {
            html.append("<img src=\"").append(url).append("\" width=\"100%\"/>");
        }
        html.append("<p>").append(Store.time(l.time)).append("</p></body></html>");
        return BackendServer.Reply.html(html.toString());
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
