/*
 * Part of the replacement of the app's own backend server (stubs/backend, see BackendServer):
 * accounts and profiles. checkAccount, saveRegist, getLoginInfo (e-mail and third-party),
 * updateUserInfo (location sync or password change), forgetPassword, addActivationUser,
 * getCurrSysTime, getUserInfo, addBrowseUser, findBrowsedByUserId, report, UploadAdevice.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Store.Mark;
import backend.Store.User;

final class Accounts {
    /** Version info sent with a login (the client is version 320, ContastUtil.VERSION_CODE). */
    static final int LATEST_VERSION = 320;
    static final String DOWNLOAD_URL = "http://upload.example:8088/onTheWay/download/voyager.apk";
    /** The password the client stores after a third-party login, used only for the chat login. */
    static final String THIRD_PARTY_CHAT_PASSWORD = "123456";

    private Accounts() {
    }

    static void register() {
        BackendServer.on("checkAccount", Accounts::checkAccount);
        BackendServer.on("saveRegist", Accounts::saveRegist);
        BackendServer.on("getLoginInfo", Accounts::login);
        BackendServer.on("updateUserInfo", Accounts::updateUserInfo);
        BackendServer.on("forgetPassword", Accounts::forgetPassword);
        BackendServer.on("addActivationUser", Accounts::addActivationUser);
        BackendServer.on("getCurrSysTime", r -> Json.ok("currSysTime", Store.now()));
        BackendServer.on("getUserInfo", Accounts::getUserInfo);
        BackendServer.on("addBrowseUser", Accounts::addBrowseUser);
        BackendServer.on("findBrowsedByUserId", Accounts::findBrowsed);
        BackendServer.on("report", Accounts::report);
        BackendServer.on("UploadAdevice", Accounts::feedback);
    }

    static int accountType(Req r) {
        return r.has("accountType") ? r.i("accountType", 0) : r.i("registerType", 0);
    }

    static JsonObject checkAccount(Req r) {
        String account = r.s("account", "").trim();
        if (account.isEmpty()) {
            return Json.err(1, "账号不能为空");
        }
        if (Store.byAccount(account, accountType(r)) != null) {
            return Json.err(1, "该账号已被注册");
        }
        return Json.ok();
    }

    static JsonObject saveRegist(Req r) {
        String account = r.s("account", "").trim();
        int type = accountType(r);
        String password = r.s("userPassword", "");
        if (account.isEmpty()) {
            return Json.err(1, "账号不能为空");
        }
        if (type == 0 && password.isEmpty()) {
            return Json.err(1, "密码不能为空");
        }
        if (Store.byAccount(account, type) != null) {
            return Json.err(1, "该账号已被注册");
        }
        User u = create(r, account, type, type == 0 ? password : THIRD_PARTY_CHAT_PASSWORD);
        u.registerType = r.i("registerType", type);
        String head = r.s("headImageData", "");
        if (!head.isEmpty()) {
            try {
                u.photoUrl = Store.saveImage(Base64.getMimeDecoder().decode(head), null);
            } catch (IllegalArgumentException e) {
                u.photoUrl = "";
            }
        }
        String token = Store.newToken(u);
        return Json.ok("userId", u.id, "nickName", u.nickName, "photoUrl", u.photoUrl, "tokensuccess", token);
    }

    /** A new user from the request's profile keys; its chat account is made once the lock is released. */
    static User create(Req r, String account, int type, String password) {
        User u = new User();
        u.id = Store.nextId();
        u.account = account;
        u.accountType = type;
        u.password = password;
        String nick = r.s("nickName", "").trim();
        u.nickName = nick.isEmpty() ? (account.contains("@") ? account.substring(0, account.indexOf('@')) : account) : nick;
        int sex = r.i("sex", 2);
        u.sex = sex == 0 || sex == 1 ? sex : 2;
        u.birthday = Store.date(r.s("birthday", "")) != null ? r.s("birthday", "").trim() : "";
        u.photoUrl = r.s("photoUrl", "");
        u.created = Store.now();
        Store.users.put(u.id, u);
        final String user = String.valueOf(u.id);
        BackendServer.later(() -> Chat.createAccount(user, password));
        return u;
    }

    static JsonObject login(Req r) {
        String account = r.s("account", "").trim();
        int type = r.i("accountType", 0);
        if (account.isEmpty()) {
            return Json.err(1, "账号或密码错误");
        }
        User u = Store.byAccount(account, type);
        if (type == 0) {
            if (u == null || !u.password.equals(r.s("userPassword", ""))) {
                return Json.err(1, "账号或密码错误");
            }
        } else if (u == null) {
            u = create(r, account, type, THIRD_PARTY_CHAT_PASSWORD);
            u.registerType = type;
        }
        if (u.state == 1) {
            return Json.err(2, "账号已被冻结");
        }
        u.lastLogin = Store.now();
        return Json.ok("userId", u.id, "nickName", u.nickName, "photoUrl", u.photoUrl,
                "tokensuccess", Store.newToken(u), "latestVersion", LATEST_VERSION,
                "newDownloadUrl", DOWNLOAD_URL, "updateContent", "");
    }

    static JsonObject updateUserInfo(Req r) {
        User u = Store.user(r.user("userId"));
        if (u == null) {
            return Json.err(1, "用户不存在");
        }
        if (r.has("oldUserPassword") || r.has("userPassword")) {
            if (!u.password.equals(r.s("oldUserPassword", ""))) {
                return Json.err(3, "原密码错误");
            }
            String password = r.s("userPassword", "");
            if (password.isEmpty()) {
                return Json.err(1, "新密码不能为空");
            }
            u.password = password;
            return Json.ok();
        }
        double lat = r.d("latitude", 200), lng = r.d("longitude", 200);
        if (lat != 200 && lng != 200) {
            u.lat = lat;
            u.lng = lng;
        }
        String city = r.s("city", "");
        if (!city.isEmpty() && !city.equals("null")) {
            u.city = city;
        }
        u.mobileToken = r.s("mobileToken", u.mobileToken);
        u.uuid = r.s("uuid", u.uuid);
        return Json.ok();
    }

    /** Sets a new password and "mails" it (the mail is kept in Store.outbox). */
    static JsonObject forgetPassword(Req r) {
        User u = Store.byAccount(r.s("account", "").trim(), r.i("accountType", 0));
        if (u == null) {
            return Json.err(1, null);
        }
        String password = String.valueOf(100000 + (int) (Math.random() * 900000));
        u.password = password;
        Store.outbox.add(Json.obj("to", u.account, "subject", "行者：新密码", "text", "您的新密码是 " + password, "time", Store.time(Store.now())));
        return Json.ok();
    }

    static JsonObject addActivationUser(Req r) {
        int id = Store.nextId();
        JsonObject d = Json.obj("activationUserId", id, "IMEI", r.s("IMEI", ""), "channelCode", r.s("channelCode", ""),
                "phoneInfo", r.s("phoneInfo", ""), "clientType", r.s("clientType", ""),
                "activationCodeType", r.s("activationCodeType", ""), "time", Store.time(Store.now()));
        Store.devices.put(id, d);
        return Json.ok("activationUserId", id);
    }

    static JsonObject getUserInfo(Req r) {
        User u = Store.user(r.i("userId", 0));
        if (u == null) {
            return Json.err(1, "用户不存在");
        }
        JsonObject o = Store.userJson(u);
        o.addProperty("spaceImage", u.spaceImage);
        o.addProperty("error", 0);
        return o;
    }

    static JsonObject addBrowseUser(Req r) {
        User owner = Store.user(r.i("userId", 0));
        if (owner == null) {
            return Json.err(1, "用户不存在");
        }
        int viewer = r.user("requestUserId");
        if (viewer != owner.id) {
            Store.visits.add(new Mark(Store.user(viewer) == null ? 0 : viewer, owner.id));
        }
        return Json.ok();
    }

    static JsonObject findBrowsed(Req r) {
        int me = r.me();
        Map<Integer, User> seen = new LinkedHashMap<Integer, User>();
        int anonymous = 0;
        for (Mark m : Store.reversed(Store.visits)) {
            if (m.b != me) {
                continue;
            }
            if (m.a == 0) {
                anonymous++;
            } else if (!seen.containsKey(m.a) && Store.user(m.a) != null) {
                seen.put(m.a, Store.user(m.a));
            }
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (User u : Store.page(new ArrayList<User>(seen.values()), r.i("startIndex", 0), r.i("length", 10))) {
            list.add(Json.obj("user", Store.userJson(u)));
        }
        return Json.ok("visitorNum", anonymous, "list", list);
    }

    static JsonObject report(Req r) {
        int reporter = r.i("masterId", r.me());
        String type = r.s("reportType", "");
        int target = r.i("userId", 0);
        int journeyId = r.i("journeyId", 0);
        if (type.equals("reportJourney") ? Store.journeys.get(journeyId) == null : Store.user(target) == null) {
            return Json.err(1, "举报失败");
        }
        for (JsonObject o : Store.reports) {
            if (Json.i(o, "masterId", 0) == reporter && Json.s(o, "reportType", "").equals(type)
                    && Json.i(o, "userId", 0) == target && Json.i(o, "journeyId", 0) == journeyId) {
                return Json.err(2, "您已举报过");
            }
        }
        Store.reports.add(Json.obj("masterId", reporter, "reportType", type, "userId", target, "journeyId", journeyId,
                "time", Store.time(Store.now())));
        return Json.ok();
    }

    static JsonObject feedback(Req r) {
        String text = r.s("adevice", "").trim();
        if (text.isEmpty()) {
            return Json.err(1, "内容不能为空");
        }
        Store.feedback.add(Json.obj("userId", r.user("userId"), "adevice", text, "time", Store.time(Store.now())));
        return Json.ok();
    }
}
