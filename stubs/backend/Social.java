/*
 * Part of the replacement of the app's own backend server (stubs/backend, see BackendServer):
 * follows, fans and blacklists. addAttention, cancelAttention, judgeRelationship, myAttention,
 * findMyFans, recommendAttention, addBlacklist, GetBlacklist, releaseBlacklist.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import backend.Store.Mark;
import backend.Store.User;

final class Social {
    private Social() {
    }

    static void register() {
        BackendServer.on("addAttention", Social::follow);
        BackendServer.on("cancelAttention", Social::unfollow);
        BackendServer.on("judgeRelationship", Social::relation);
        BackendServer.on("myAttention", r -> people(r, true));
        BackendServer.on("findMyFans", r -> people(r, false));
        BackendServer.on("recommendAttention", Social::recommend);
        BackendServer.on("addBlacklist", Social::block);
        BackendServer.on("GetBlacklist", Social::blacklist);
        BackendServer.on("releaseBlacklist", Social::unblock);
    }

    static JsonObject follow(Req r) {
        int me = r.user("userId0"), target = r.i("userId1", 0);
        if (Store.user(me) == null) {
            return Json.err(1, "请先登录");
        }
        if (Store.user(target) == null || target == me) {
            return Json.err(1, "不能关注该用户");
        }
        if (Store.blocked(me, target)) {
            return Json.err(1, "你们之间有人在黑名单中，无法关注");
        }
        if (!Store.follows(me, target)) {
            Store.follows.add(new Mark(me, target));
        }
        return Json.ok();
    }

    static JsonObject unfollow(Req r) {
        int me = r.user("userId0"), target = r.i("userId1", 0);
        Mark m = Store.find(Store.follows, me, target);
        if (m == null) {
            return Json.err(1, "尚未关注该用户");
        }
        Store.follows.remove(m);
        return Json.ok();
    }

    static JsonObject relation(Req r) {
        int viewer = r.i("userId0", -1), owner = r.i("userId1", 0);
        boolean out = Store.follows(viewer, owner), in = Store.follows(owner, viewer);
        return Json.ok("relationShip", out && in ? 2 : out ? 3 : in ? 1 : 0);
    }

    /** myAttention (whom userId follows) or findMyFans (who follows userId), newest first. */
    static JsonObject people(Req r, boolean following) {
        int id = r.i("userId", r.me());
        List<User> list = new ArrayList<User>();
        for (Mark m : Store.reversed(Store.follows)) {
            User u = Store.user(following ? (m.a == id ? m.b : -1) : (m.b == id ? m.a : -1));
            if (u != null) {
                list.add(u);
            }
        }
        int attention = Store.count(Store.follows, m -> m.a == id), fans = Store.count(Store.follows, m -> m.b == id);
        if (Store.user(id) == null) {
            return Json.obj("error", 1, "error_msg", "用户不存在", "totalAttentionNum", 0, "totalFansNum", 0);
        }
        return Json.ok("user", Store.usersJson(Store.page(list, r.i("startIndex", 0), r.i("length", 18))),
                "totalAttentionNum", attention, "totalFansNum", fans);
    }

    /** Users to follow: not me, not followed yet, not blacklisted; most fans and mileage first. */
    static JsonObject recommend(Req r) {
        int me = r.me();
        List<User> list = new ArrayList<User>();
        for (User u : Store.users.values()) {
            if (u.id != me && u.state == 0 && !Store.follows(me, u.id) && !Store.blocked(me, u.id)) {
                list.add(u);
            }
        }
        list.sort(byFame());
        return Json.ok("user", Store.usersJson(Store.page(list, r.i("startIndex", 0), r.i("length", 18))));
    }

    static Comparator<User> byFame() {
        return Comparator.comparingInt((User u) -> -Store.count(Store.follows, m -> m.b == u.id))
                .thenComparingDouble(u -> -Store.mileage(u.id))
                .thenComparingInt(u -> -Store.journeysOf(u.id).size())
                .thenComparingInt(u -> u.id);
    }

    static JsonObject block(Req r) {
        int me = r.user("userId0"), target = r.i("userId1", 0);
        if (Store.user(me) == null) {
            return Json.err(1, "请先登录");
        }
        if (Store.user(target) == null || target == me) {
            return Json.err(1, "不能拉黑该用户");
        }
        if (Store.find(Store.blacklist, me, target) == null) {
            Store.blacklist.add(new Mark(me, target));
        }
        Store.follows.removeIf(m -> (m.a == me && m.b == target) || (m.a == target && m.b == me));
        return Json.ok();
    }

    static JsonObject blacklist(Req r) {
        int me = r.user("userId");
        List<User> list = new ArrayList<User>();
        for (Mark m : Store.reversed(Store.blacklist)) {
            if (m.a == me && Store.user(m.b) != null) {
                list.add(Store.user(m.b));
            }
        }
        return Json.ok("user", Store.usersJson(Store.page(list, r.i("startIndex", 0), r.i("length", 18))));
    }

    static JsonObject unblock(Req r) {
        int me = r.user("userId0"), target = r.i("userId1", 0);
        Mark m = Store.find(Store.blacklist, me, target);
        if (m == null) {
            return Json.err(1, "该用户不在黑名单中");
        }
        Store.blacklist.remove(m);
        return Json.ok();
    }
}
