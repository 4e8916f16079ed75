/*
 * Part of the replacement of the app's own backend server (stubs/backend, see BackendServer):
 * the message board ("留言板"): posts with photos, their comments and likes.
 * publishMessage (multipart), foundAllMessage, findMessageContentByUser, findMessageComments,
 * publishMessageComment, deleteLeaveMessage, addLikeMessage, cancelLikeMessage, assistListUser,
 * findMessageCommentsReply.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import backend.Store.Mark;
import backend.Store.Post;
import backend.Store.PostComment;
import backend.Store.User;

final class Board {
    private Board() {
    }

    static void register() {
        BackendServer.on("publishMessage", Board::publish);
        BackendServer.on("foundAllMessage", Board::all);
        BackendServer.on("findMessageContentByUser", Board::byUser);
        BackendServer.on("findMessageComments", Board::comments);
        BackendServer.on("publishMessageComment", Board::comment);
        BackendServer.on("deleteLeaveMessage", Board::delete);
        BackendServer.on("addLikeMessage", r -> like(r, true));
        BackendServer.on("cancelLikeMessage", r -> like(r, false));
        BackendServer.on("assistListUser", Board::likers);
        BackendServer.on("findMessageCommentsReply", Board::replies);
    }

    static JsonObject publish(Req r) {
        User u = Store.user(r.i("user.userId", r.me()));
        if (u == null) {
            return Json.err(1, "请先登录");
        }
        if (!Store.tokenOk(u.id, r.s("parameter.successLoginToken", ""))) {
            return Json.err(1, "登录已失效，请重新登录");
        }
        String text = r.s("messageBoard.content", "").trim();
        if (text.isEmpty() && r.files.isEmpty()) {
            return Json.err(1, "内容不能为空");
        }
        Post p = new Post();
        p.id = Store.nextId();
        p.userId = u.id;
        p.content = text;
        for (Multipart.Part f : r.files) {
            if (f.data.length > 0) {
                p.images.add(Store.saveImage(f.data, f.fileName));
            }
        }
        p.lat = r.d("messageBoard.lat", 200);
        p.lng = r.d("messageBoard.lng", 200);
        p.city = r.s("messageBoard.city", "");
        p.time = Store.now();
        Store.posts.put(p.id, p);
        return Json.ok("messageBoardId", p.id);
    }

    static int commentCount(int postId) {
        int n = 0;
        for (PostComment c : Store.postComments.values()) {
            n += c.postId == postId ? 1 : 0;
        }
        return n;
    }

    /** MB: a post; state 1 when the requester has liked it. */
    static JsonObject json(Post p, int me) {
        return Json.obj("messageBoardId", p.id, "content", p.content, "imageUrls", p.images, "postTime", Store.time(p.time),
                "likeNum", Store.count(Store.postLikes, m -> m.a == p.id), "commentsNum", commentCount(p.id),
                "state", Store.find(Store.postLikes, p.id, me) != null ? 1 : 0, "city", p.city);
    }

    static JsonObject row(Post p, int me) {
        return Json.obj("user", Store.userJson(Store.user(p.userId)), "messageBoard", json(p, me));
    }

    static JsonObject all(Req r) {
        int me = r.me(), cursor = r.i("lastTerminalId", 0), length = r.i("length", 10);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Post p : Store.reversed(new ArrayList<Post>(Store.posts.values()))) {
            if (list.size() < length && (cursor <= 0 || p.id < cursor) && Store.user(p.userId) != null && !Store.blocked(me, p.userId)) {
                list.add(row(p, me));
            }
        }
        return Json.ok("list", list);
    }

    static JsonObject byUser(Req r) {
        int owner = r.i("userId", r.i("requestUserId", 0)), me = r.me();
        List<Post> mine = new ArrayList<Post>();
        for (Post p : Store.reversed(new ArrayList<Post>(Store.posts.values()))) {
            if (p.userId == owner && Store.user(owner) != null) {
                mine.add(p);
            }
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Post p : Store.page(mine, r.i("startIndex", 0), r.i("length", 10))) {
            list.add(row(p, me));
        }
        return Json.ok("list", list);
    }

    static JsonObject comments(Req r) {
        Post p = Store.posts.get(r.i("messageBoardId", 0));
        if (p == null) {
            return Json.err(1, "留言不存在");
        }
        int cursor = r.i("lastTerminalId", 0), length = r.i("length", 100);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (PostComment c : Store.reversed(new ArrayList<PostComment>(Store.postComments.values()))) {
            User u = Store.user(c.userId);
            if (c.postId != p.id || u == null || (cursor > 0 && c.id >= cursor) || list.size() >= length) {
                continue;
            }
            JsonObject o = Json.obj("commentId", c.id, "commentContent", c.content, "commentTime", Store.time(c.time),
                    "postUser", Store.userJson(u));
            PostComment parent = Store.postComments.get(c.parentId);
            if (parent != null && Store.user(parent.userId) != null) {
                o.add("backUser", Json.obj("nickName", Store.user(parent.userId).nickName, "userId", parent.userId));
            }
            list.add(o);
        }
        return Json.ok("list", list);
    }

    /** A non-zero error with error_msg sends the client to the login screen: only for a missing or stale login. */
    static JsonObject comment(Req r) {
        User u = Store.user(r.user("requestUserId"));
        if (u == null) {
            return Json.err(1, "请先登录");
        }
        if (!Store.tokenOk(u.id, r.token())) {
            return Json.err(1, "登录已失效，请重新登录");
        }
        Post p = Store.posts.get(r.i("messageBoardId", 0));
        String text = r.s("commentContent", "").trim();
        int parentId = r.i("parentId", 0);
        PostComment parent = Store.postComments.get(parentId);
        if (p == null || text.isEmpty() || (parentId > 0 && (parent == null || parent.postId != p.id))) {
            return Json.err(1, null);
        }
        PostComment c = new PostComment();
        c.id = Store.nextId();
        c.postId = p.id;
        c.userId = u.id;
        c.parentId = parentId > 0 ? parentId : 0;
        c.content = text;
        c.time = Store.now();
        Store.postComments.put(c.id, c);
        return Json.ok("commentId", c.id, "commentTime", Store.time(c.time));
    }

    static JsonObject delete(Req r) {
        Post p = Store.posts.get(r.i("messageBoardId", 0));
        if (p == null) {
            return Json.err(1, "留言不存在");
        }
        if (p.userId != r.me()) {
            return Json.err(1, "只能删除自己的留言");
        }
        Store.posts.remove(p.id);
        Store.postComments.values().removeIf(c -> c.postId == p.id);
        Store.postLikes.removeIf(m -> m.a == p.id);
        return Json.ok();
    }

    static JsonObject like(Req r, boolean add) {
        int userId = r.user("userId");
        if (Store.user(userId) == null) {
            return Json.err(3, "请先登录");
        }
        Post p = Store.posts.get(r.i("messageId", 0));
        if (p == null) {
            return Json.err(1, "留言不存在");
        }
        Mark m = Store.find(Store.postLikes, p.id, userId);
        if (add == (m != null)) {
            return Json.err(2, add ? "您已经赞过了" : "您还没有赞过");
        }
        if (add) {
            Store.postLikes.add(new Mark(p.id, userId));
        } else {
            Store.postLikes.remove(m);
        }
        return Json.ok("likeNum", Store.count(Store.postLikes, x -> x.a == p.id));
    }

    static JsonObject likers(Req r) {
        int postId = r.i("messageBoardId", 0);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Mark m : Store.reversed(Store.postLikes)) {
            User u = Store.user(m.b);
            if (m.a == postId && u != null) {
                list.add(Json.obj("nickName", u.nickName, "userId", u.id, "photoUrl", u.photoUrl));
            }
        }
        return Json.ok("list", Store.page(list, r.i("startIndex", 0), r.i("length", 5)));
    }

    /** Replies to my comments, and comments on my posts, newest first. */
    static JsonObject replies(Req r) {
        int me = r.me();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (PostComment c : Store.reversed(new ArrayList<PostComment>(Store.postComments.values()))) {
            Post p = Store.posts.get(c.postId);
            User replier = Store.user(c.userId);
            if (p == null || replier == null || c.userId == me) {
                continue;
            }
            PostComment parent = Store.postComments.get(c.parentId);
            JsonObject src = null;
            if (parent != null && parent.userId == me) {
                src = Json.obj("commentTime", Store.time(parent.time), "commentContent", parent.content);
            } else if (parent == null && p.userId == me) {
                src = Json.obj("commentTime", Store.time(p.time), "commentContent", p.content);
            }
            if (src != null) {
                User author = Store.user(me);
                src.add("postUser", Json.obj("nickName", author.nickName, "userId", author.id, "photoUrl", author.photoUrl));
                rows.add(Json.obj("user", Store.userJson(replier), "messageBoard", json(p, me),
                        "reply", Json.obj("commentTime", Store.time(c.time), "commentContent", c.content, "commentId", c.id), "src", src));
            }
        }
        return Json.ok("comment", Store.page(rows, r.i("startIndex", 0), r.i("length", 10)));
    }
}
