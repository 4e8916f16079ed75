/*
 * Part of the replacement of the app's own backend server (stubs/backend, see BackendServer):
 * journeys (footprints timeLine 0, plans timeLine 1), their tags and the geocode cache.
 * addMileageV2, addPlanV2, updateJourneyInfo, addTripLogPhoto and updateTrip (multipart),
 * deleteJourney, findByMileageOrPlanId, findUserMileageList, findFootprintAndPlanList,
 * findMileageDataByUser, findFootMarkSimple, findValidPlanlistOfUser, findUserMileageTag,
 * findUserPlanTag, judgeDiTuMessage, saveDiTuMessage.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import backend.Store.Journey;
import backend.Store.Log;
import backend.Store.User;

final class Journeys {
    /** Seed catalogues of the tags a footprint or a plan can carry. */
    static final List<String> MILEAGE_TAGS = Arrays.asList("自驾", "背包", "徒步", "摄影", "美食", "骑行",
            "古镇", "海岛", "雪山", "亲子", "蜜月", "出差");
    static final List<String> PLAN_TAGS = Arrays.asList("求同伴", "拼车", "AA制", "结伴自驾", "拼房", "穷游",
            "摄影", "美食", "徒步", "骑行", "深度游", "周末游");

    private Journeys() {
    }

    static void register() {
        BackendServer.on("addMileageV2", r -> add(r, 0));
        BackendServer.on("addPlanV2", r -> add(r, 1));
        BackendServer.on("updateJourneyInfo", Journeys::update);
        BackendServer.on("addTripLogPhoto", Journeys::addTrip);
        BackendServer.on("updateTrip", Journeys::updateTrip);
        BackendServer.on("deleteJourney", Journeys::delete);
        BackendServer.on("findByMileageOrPlanId", Journeys::detail);
        BackendServer.on("findUserMileageList", Journeys::byYear);
        BackendServer.on("findFootprintAndPlanList", Journeys::footprintsAndPlans);
        BackendServer.on("findMileageDataByUser", Journeys::mapLines);
        BackendServer.on("findFootMarkSimple", Journeys::footprintsSimple);
        BackendServer.on("findValidPlanlistOfUser", Journeys::validPlans);
        BackendServer.on("findUserMileageTag", r -> tags(r, MILEAGE_TAGS, "tagMileage", "tagMileageId"));
        BackendServer.on("findUserPlanTag", r -> tags(r, PLAN_TAGS, "tagPlan", "tagPlanId"));
        BackendServer.on("judgeDiTuMessage", Journeys::geoLookup);
        BackendServer.on("saveDiTuMessage", Journeys::geoSave);
    }

    // ---- writing -----------------------------------------------------------------------------

    static JsonObject add(Req r, int timeLine) {
        User u = Store.user(r.user("userId"));
        JsonObject jo = r.o("journey");
        if (u == null) {
            return Json.err(1, "请先登录");
        }
        if (jo == null || Json.s(jo, "startAddress", "").trim().isEmpty() || Json.s(jo, "endAddress", "").trim().isEmpty()) {
            return Json.err(1, "请填写出发地和目的地");
        }
        Journey j = new Journey();
        j.id = Store.nextId();
        j.userId = u.id;
        j.created = Store.now();
        fill(j, jo, r.i("timeLine", timeLine));
        Store.journeys.put(j.id, j);
        return Json.ok("socialShare", share(j, u, null), "journey", Json.obj("journeyId", j.id));
    }

    /** The journey fields of addMileageV2 / addPlanV2 / updateJourneyInfo. */
    static void fill(Journey j, JsonObject jo, int timeLine) {
        j.timeLine = timeLine == 1 ? 1 : 0;
        j.startAddress = Json.s(jo, "startAddress", "").trim();
        j.endAddress = Json.s(jo, "endAddress", "").trim();
        j.region = Json.i(jo, "journeyRegion", 0);
        j.comment = Json.s(jo, "journeyComment", "");
        j.tags = ints(Json.a(jo, Json.has(jo, "planTag") ? "planTag" : "journeyTag"));
        JsonObject route = Json.o(jo, "route");
        j.distance = Json.i(route, "routedistance", 0);
        double[] s = coord(Json.o(route, "routestartCoord")), e = coord(Json.o(route, "routedestCoord"));
        if (s == null) {
            s = Geocode.coords(Json.s(route, "routestartAddress", j.startAddress));
        }
        if (e == null) {
            e = Geocode.coords(Json.s(route, "routedestination", j.endAddress));
        }
        j.sLat = s == null ? 0 : s[0];
        j.sLng = s == null ? 0 : s[1];
        j.eLat = e == null ? 0 : e[0];
        j.eLng = e == null ? 0 : e[1];
        if (j.distance <= 0 && s != null && e != null) {
            j.distance = (int) Geocode.metres(s[0], s[1], e[0], e[1]);
        }
        j.setOffDate = dateOr(Json.s(jo, "setOffDate", null), j.timeLine == 0 ? "0" : "1");
        j.endDate = Store.date(Json.s(jo, "endDate", null)) != null ? Json.s(jo, "endDate", "") : "";
        j.weekDays = ints(Json.a(jo, "weekRpeateDays"));
        j.travelForm = ints(Json.a(jo, "travelForm"));
        j.updated = Store.now();
    }

    static String dateOr(String s, String def) {
        if (s == null) {
            return def;
        }
        s = s.trim();
        return Store.date(s) != null || s.equals("0") || s.equals("1") ? s : def;
    }

    static double[] coord(JsonObject c) {
        double lat = Json.d(c, "lat", 0), lng = Json.d(c, "lng", 0);
        return lat == 0 && lng == 0 || lat == 200 || lng == 200 ? null : new double[] { lat, lng };
    }

    static List<Integer> ints(JsonArray a) {
        List<Integer> list = new ArrayList<Integer>();
        if (a != null) {
            for (JsonElement e : a) {
                try {
                    list.add(e.getAsInt());
                } catch (RuntimeException ex) {
                    // not a number: left out
                }
            }
        }
        return list;
    }

    /** The share text a write reply carries (socialShare); shareUserAlert 2 = open the share screen. */
    static JsonObject share(Journey j, User u, Log log) {
        String text = j.timeLine == 1 ? "我计划从" + j.startAddress + "去" + j.endAddress + "，寻找同路伙伴 #行者#"
                : "我在#行者#记录了从" + j.startAddress + "到" + j.endAddress + "的足迹，全程约" + j.distance / 1000 + "km";
        if (log != null && !log.content.isEmpty()) {
            text = log.content + " —— " + text;
        }
        String image = log != null && !log.images.isEmpty() ? log.images.get(0) : u.photoUrl;
        return Json.obj("content", text, "imageUrl", image, "shareUserAlert", 2);
    }

    static JsonObject update(Req r) {
        Journey j = Store.journeys.get(r.i("journeyId", 0));
        if (j == null) {
            return Json.err(1, "行程不存在");
        }
        if (j.userId != r.user("userId")) {
            return Json.err(1, "只能修改自己的行程");
        }
        if ("transfer".equals(r.s("updateType", "modify"))) {
            j.timeLine = 0;
            j.updated = Store.now();
            return Json.ok();
        }
        JsonObject jo = r.o("journey");
        if (jo == null) {
            return Json.err(1, "缺少行程内容");
        }
        fill(j, jo, r.i("timeLine", j.timeLine));
        return Json.ok();
    }

    /** addTripLogPhoto: a new trip (plan when its date is after today) and its first log with the photos. */
    static JsonObject addTrip(Req r) {
        User u = Store.user(r.user("userId"));
        if (u == null) {
            return Json.err(1, "请先登录");
        }
        JsonObject from = Json.parse(r.s("startAddress", "")), to = Json.parse(r.s("endAddress", ""));
        if (from == null || to == null) {
            return Json.err(1, "请选择出发地和目的地");
        }
        Journey j = new Journey();
        j.id = Store.nextId();
        j.userId = u.id;
        j.created = j.updated = Store.now();
        j.startJson = from.toString();
        j.endJson = to.toString();
        j.startAddress = place(from);
        j.endAddress = place(to);
        double[] s = coord(Json.o(from, "location")), e = coord(Json.o(to, "location"));
        j.sLat = s == null ? 0 : s[0];
        j.sLng = s == null ? 0 : s[1];
        j.eLat = e == null ? 0 : e[0];
        j.eLng = e == null ? 0 : e[1];
        j.distance = (int) r.d("distance", 0);
        if (j.distance <= 0 && s != null && e != null) {
            j.distance = (int) Geocode.metres(s[0], s[1], e[0], e[1]);
        }
        j.setOffDate = dateOr(r.s("startDate", null), "0");
        LocalDate date = Store.date(j.setOffDate);
        j.timeLine = date != null && date.isAfter(Store.today()) ? 1 : 0;
        j.comment = r.urlText("logContent");
        j.messageflag = r.i("messageflag", 0);
        j.nowCity = r.urlText("nowCity");
        j.nowLat = r.d("nowlat", 200);
        j.nowLng = r.d("nowlng", 200);
        Store.journeys.put(j.id, j);
        Log log = null;
        if (!j.comment.isEmpty() || !r.files.isEmpty()) {
            log = Logs.create(r, j, u.id);
        }
        return Json.ok("socialShare", share(j, u, log), "journey", Json.obj("journeyId", j.id),
                "logId", log == null ? null : log.id);
    }

    /** Display text of a geocoded address part: formatted_address (URL-encoded by the client) without the country "中国". */
    static String place(JsonObject a) {
        String text = Req.decode(Json.s(a, "formatted_address", "")).trim();
        if (text.startsWith("中国")) {
            text = text.substring(2);
        }
        return text;
    }

    static JsonObject updateTrip(Req r) {
        Journey j = Store.journeys.get(r.i("journeyId", 0));
        if (j == null) {
            return Json.err(1, "行程不存在");
        }
        if (j.userId != r.user("userId")) {
            return Json.err(1, "只能修改自己的行程");
        }
        j.comment = r.urlText("logContent");
        String date = dateOr(r.s("startDate", null), j.setOffDate);
        if (!date.equals(j.setOffDate)) {
            j.setOffDate = date;
            LocalDate d = Store.date(date);
            j.timeLine = d != null && d.isAfter(Store.today()) ? 1 : 0;
        }
        j.messageflag = r.i("messageflag", j.messageflag);
        j.updated = Store.now();
        return Json.ok("socialShare", share(j, Store.user(j.userId), null), "journey", Json.obj("journeyId", j.id));
    }

    static JsonObject delete(Req r) {
        Journey j = Store.journeys.get(r.i("journeyId", 0));
        if (j == null) {
            return Json.err(1, "行程不存在");
        }
        if (j.userId != r.me()) {
            return Json.err(1, "只能删除自己的行程");
        }
        for (Log l : Store.logsOf(j.id)) {
            Logs.remove(l);
        }
        Store.journeys.remove(j.id);
        return Json.ok();
    }

    // ---- reading -----------------------------------------------------------------------------

    static JsonObject detail(Req r) {
        Journey j = Store.journeys.get(r.i("journeyId", 0));
        if (j == null) {
            return Json.err(1, "行程不存在");
        }
        List<String> names = j.timeLine == 1 ? PLAN_TAGS : MILEAGE_TAGS;
        List<JsonObject> tags = new ArrayList<JsonObject>();
        for (int id : j.tags) {
            if (id >= 1 && id <= names.size()) {
                tags.add(Json.obj("content", names.get(id - 1), "tagMileageId", id));
            }
        }
        int cursor = r.i("lastTerminalId", 0), length = r.i("length", 18);
        List<JsonObject> logs = new ArrayList<JsonObject>();
        for (Log l : Store.logsOf(j.id)) {
            if ((cursor <= 0 || l.id < cursor) && logs.size() < length) {
                logs.add(Logs.json(l));
            }
        }
        return Json.ok("journeyId", j.id, "userId", j.userId, "startDate", startDate(j), "endDate", j.endDate,
                "startAddress", j.startAddress, "endAddress", j.endAddress, "journeyComment", j.comment,
                "distance", j.distance, "travelForm", j.travelForm.isEmpty() ? null : j.travelForm.get(0),
                "timeLine", j.timeLine, "tags", tags, "logs", logs);
    }

    /** The set-off date as the detail screens show it: a weekly plan's days as AddPlanActivity writes them (每周一三). */
    static String startDate(Journey j) {
        if (!"1".equals(j.setOffDate) || j.weekDays.isEmpty()) {
            return j.setOffDate;
        }
        StringBuilder days = new StringBuilder("每周");
        for (int d : j.weekDays) {
            days.append("日一二三四五六".charAt(d));
        }
        return days.toString();
    }

    /** Journeys newest date first; unknown dates last. */
    static Comparator<Journey> byDate() {
        return Comparator.comparing((Journey j) -> Store.date(j.setOffDate), Comparator.nullsFirst(Comparator.<LocalDate>naturalOrder()))
                .thenComparingInt(j -> j.id).reversed();
    }

    static Log latestLog(Journey j, boolean withImages) {
        for (Log l : Store.logsOf(j.id)) {
            if (!withImages || !l.images.isEmpty()) {
                return l;
            }
        }
        return null;
    }

    static JsonObject byYear(Req r) {
        int userId = r.i("userId", r.me());
        List<Journey> all = Store.journeysOf(userId);
        all.sort(byDate());
        List<JsonObject> groups = new ArrayList<JsonObject>();
        String year = null;
        JsonArray data = null;
        for (Journey j : Store.page(all, r.i("startIndex", 0), r.i("length", 10))) {
            LocalDate d = Store.date(j.setOffDate);
            String y = (d == null ? 0 : d.getYear()) + "年";
            if (!y.equals(year)) {
                year = y;
                data = new JsonArray();
                groups.add(Json.obj("year", y, "data", data));
            }
            Log text = latestLog(j, false), pics = latestLog(j, true);
            data.add(Json.obj("mileageId", j.id, "startDate", d == null ? "0.0" : d.getMonthValue() + "." + d.getDayOfMonth(),
                    "travelContent", j.startAddress + " - " + j.endAddress,
                    "logContent", text == null ? j.comment : text.content,
                    "imageUrls", pics == null ? new ArrayList<String>() : pics.images, "type", j.timeLine, "distance", j.distance));
        }
        return Json.ok("userId", userId, "action", "findUserMileageList", "currSysTime", String.valueOf(Store.now()), "list", groups);
    }

    static JsonObject footprintsAndPlans(Req r) {
        List<Journey> all = Store.journeysOf(r.i("userId", r.me()));
        all.sort(byDate());
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Journey j : Store.page(all, r.i("startIndex", 0), r.i("length", 10))) {
            Log text = latestLog(j, false), pics = latestLog(j, true);
            list.add(Json.obj("journeyId", j.id, "startAddress", j.startAddress, "endAddress", j.endAddress,
                    "imageUrls", pics == null ? new ArrayList<String>() : pics.images, "distance", j.distance,
                    "journeyComment", j.comment, "content", text == null ? "" : text.content,
                    "startDate", j.setOffDate, "timeLine", j.timeLine));
        }
        return Json.ok("list", list);
    }

    static JsonObject mapLines(Req r) {
        int timeLine = r.i("timeLine", 0);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Journey j : Store.journeysOf(r.i("userId", r.me()))) {
            if (j.timeLine == timeLine) {
                list.add(Json.obj("start", j.startAddress, "end", j.endAddress, "start_lat", j.sLat, "start_lng", j.sLng,
                        "end_lat", j.eLat, "end_lng", j.eLng));
            }
        }
        return Json.ok("list", list);
    }

    static JsonObject footprintsSimple(Req r) {
        List<Journey> mine = Store.reversed(Store.journeysOf(r.me()));
        mine.removeIf(j -> j.timeLine != 0);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Journey j : Store.page(mine, r.i("startIndex", 0), r.i("length", 100))) {
            list.add(Json.obj("journeyId", j.id, "start", j.startAddress, "end", j.endAddress));
        }
        return Json.ok("list", list);
    }

    /** My plans that are not past (no date, weekly, or a date from today on). */
    static JsonObject validPlans(Req r) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        List<Journey> plans = Store.reversed(Store.journeysOf(r.me()));
        plans.removeIf(j -> j.timeLine != 1 || (Store.date(j.setOffDate) != null && Store.date(j.setOffDate).isBefore(Store.today())));
        for (Journey j : Store.page(plans, r.i("startIndex", 0), r.i("length", 10))) {
            list.add(Json.obj("journeyId", j.id, "destination", j.endAddress));
        }
        return Json.ok("list", list);
    }

    static JsonObject tags(Req r, List<String> names, String key, String idKey) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (int i = 0; i < names.size(); i++) {
            list.add(Json.obj(idKey, i + 1, "content", names.get(i)));
        }
        return Json.ok(key, Store.page(list, r.i("startIndex", 0), r.i("length", 12)));
    }

    /** A cached geocode reply for the address, else one from the server's own place table. */
    static JsonObject geoLookup(Req r) {
        String address = r.s("address", "").trim();
        String cached = Store.geoCache.get(address);
        if (cached == null && !address.isEmpty()) {
            JsonObject reply = Geocode.forward(address);
            if ("OK".equals(Json.s(reply, "status", ""))) {
                cached = Json.GSON.toJson(reply);
                Store.geoCache.put(address, cached);
            }
        }
        return cached == null ? Json.err(1, null) : Json.ok("jsonMessage", cached);
    }

    static JsonObject geoSave(Req r) {
        JsonArray list = r.a("list");
        if (list != null) {
            for (JsonElement e : list) {
                if (e.isJsonObject()) {
                    String address = Json.s(e.getAsJsonObject(), "address", "").trim();
                    String message = Json.s(e.getAsJsonObject(), "message", "");
                    JsonObject reply = Json.parse(message);
                    if (!address.isEmpty() && reply != null && "OK".equals(Json.s(reply, "status", ""))) {
                        Store.geoCache.put(address, message);
                    }
                }
            }
        }
        return Json.ok();
    }
}
