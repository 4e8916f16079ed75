/*
 * Part of the replacement of the app's own backend server (stubs/backend, see BackendServer):
 * home, search and recommendations, all derived from the stored users and journeys.
 * findAllabsHome (banners), findHomePage, findMessageListPage, searchSamePeople,
 * findSamePartnerList, findHotSpotsList, searchPartners, findNearUserListV3, findNetworkFriend
 * (a seed table of outside travel posts), userSearch, searchTravelCmpanion, findRecommend(V3)
 * (experts), findRecommendTravel, the partner booking links (hotelURL, airTicketURL, trainURL,
 * spotsTicketUrl, GetVacationURL) and the booking page yuding.
 */
package backend;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Store.Journey;
import backend.Store.Log;
import backend.Store.User;

final class Discovery {
    /** Search radius (km) handed to the client as "precise" and used for the hot spots. */
    static final double PRECISE_KM = 50;

    /** Seed table of outside travel posts ("network friends"): id, name, title, source, from, to, start, end. */
    static final List<String[]> NETWORK_FRIENDS = Arrays.asList(
            new String[] { "1", "背包客阿林", "三亚五日自由行，寻找潜水同伴", "穷游论坛", "北京", "三亚", "2015-05-01", "2015-05-05" },
            new String[] { "2", "行走的猫", "丽江大理慢游十天", "蚂蜂窝", "上海", "丽江", "2015-06-10", "2015-06-20" },
            new String[] { "3", "西北风", "青甘大环线自驾拼车", "穷游论坛", "西安", "西宁", "2015-07-15", "2015-07-28" },
            new String[] { "4", "小鹿乱撞", "成都出发川藏线骑行", "绿野", "成都", "拉萨", "2015-08-01", "2015-08-25" },
            new String[] { "5", "阿May", "厦门鼓浪屿周末游", "蚂蜂窝", "广州", "厦门", "2015-04-18", "2015-04-19" },
            new String[] { "6", "老张", "张家界凤凰古城五日", "绿野", "长沙", "张家界", "2015-09-30", "2015-10-04" });

    private Discovery() {
    }

    static void register() {
        BackendServer.on("findAllabsHome", Discovery::banners);
        BackendServer.on("findHomePage", Discovery::home);
        BackendServer.on("findMessageListPage", Discovery::spotFeed);
        BackendServer.on("searchSamePeople", Discovery::samePeople);
        BackendServer.on("findSamePartnerList", Discovery::samePartners);
        BackendServer.on("findHotSpotsList", Discovery::hotSpots);
        BackendServer.on("searchPartners", Discovery::searchPartners);
        BackendServer.on("findNearUserListV3", Discovery::nearUsers);
        BackendServer.on("findNetworkFriend", Discovery::networkFriends);
        BackendServer.on("networkFriend", Discovery::networkFriendPage);
        BackendServer.on("userSearch", Discovery::userSearch);
        BackendServer.on("searchTravelCmpanion", Discovery::companions);
        BackendServer.on("findRecommend", r -> experts(r, -1));
        BackendServer.on("findRecommendV3", r -> experts(r, r.i("sex", 2)));
        BackendServer.on("findRecommendTravel", Discovery::recommendTravel);
        for (String name : new String[] { "hotelURL", "airTicketURL", "trainURL", "spotsTicketUrl", "GetVacationURL" }) {
            BackendServer.on(name, Discovery::partnerLinks);
        }
        BackendServer.on("yuding", Discovery::bookingPage);
    }

    // ---- matching ----------------------------------------------------------------------------

    static boolean known(double lat, double lng) {
        return lat != 200 && lng != 200 && !(lat == 0 && lng == 0);
    }

    /** Does the journey end at the place (by name, or within km of the point)? */
    static boolean goesTo(Journey j, String name, double lat, double lng, double km) {
        String shortName = Geocode.shortName(name == null ? "" : name.trim());
        if (!shortName.isEmpty() && (j.endAddress.contains(shortName) || shortName.contains(j.endAddress) && !j.endAddress.isEmpty())) {
            return true;
        }
        return known(lat, lng) && known(j.eLat, j.eLng) && Geocode.metres(lat, lng, j.eLat, j.eLng) <= km * 1000;
    }

    static boolean sexOk(User u, int sex) {
        return sex != 0 && sex != 1 || u.sex == sex;
    }

    static boolean dateOk(Journey j, String begin, String end) {
        LocalDate b = Store.date(begin), e = Store.date(end), d = Store.date(j.setOffDate);
        if (b == null && e == null) {
            return true;
        }
        return d != null && (b == null || !d.isBefore(b)) && (e == null || !d.isAfter(e));
    }

    static List<Journey> newestFirst() {
        List<Journey> list = Store.reversed(new ArrayList<Journey>(Store.journeys.values()));
        list.sort(Comparator.comparingLong((Journey j) -> j.updated).reversed());
        return list;
    }

    /** P: a journey as a partner row. */
    static JsonObject partner(Journey j) {
        User u = Store.user(j.userId);
        return Json.obj("userId", u.id, "userName", u.nickName, "userImage", u.photoUrl, "sex", u.sex,
                "age", Math.min(99, Store.age(u.birthday)), "city", u.city, "startDate", j.setOffDate,
                // A journey with no log yet answers -1, which the lists show as its date and open as a plan.
                "travelContent", Store.trip(j), "totalNum", Store.logsOf(j.id).isEmpty() ? -1 : Store.logsOf(j.id).size(),
                "journeyId", j.id, "timeLine", j.timeLine);
    }

    /** An item of IndexBean (Gson): the journey, its owner and its latest log. */
    static JsonObject item(Journey j) {
        User u = Store.user(j.userId);
        Log text = Journeys.latestLog(j, false), pics = Journeys.latestLog(j, true);
        return Json.obj("userId", u.id, "userName", u.nickName, "userImage", u.photoUrl, "sex", u.sex,
                "age", Math.min(99, Store.age(u.birthday)), "content", text == null ? j.comment : text.content,
                "imageUrls", pics == null ? new ArrayList<String>() : pics.images, "travelContent", Store.trip(j),
                "startDate", j.setOffDate, "journeyId", j.id, "timeLine", j.timeLine, "type", 0, "signUrl", "", "signImage", "");
    }

    static JsonObject indexBean(Req r, String address, List<Journey> found) {
        int start = r.i("startIndex", 0), length = r.i("length", 10);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Journey j : Store.page(found, start, length)) {
            list.add(item(j));
        }
        return Json.ok("action", r.action, "currSysTime", String.valueOf(Store.now()), "address", address,
                "mark", start + length >= found.size() ? "end" : "", "userId", r.me(), "prompt", 2, "list", list);
    }

    static int heat(Journey j) {
        int n = 0;
        for (Log l : Store.logsOf(j.id)) {
            n += 1 + Logs.likes(l.id) + Logs.commentCount(l.id);
        }
        return n;
    }

    // ---- home --------------------------------------------------------------------------------

    static JsonObject banners(Req r) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Journey j : newestFirst()) {
            Log pics = Journeys.latestLog(j, true);
            if (pics != null && list.size() < 5 && Store.user(j.userId) != null) {
                list.add(Json.obj("imageUrl", pics.images.get(0), "title", Store.trip(j), "userId", j.userId, "type", 1,
                        "mileageId", j.id, "contentUrl", shareUrl(pics), "tripStatus", j.timeLine));
            }
        }
        list.add(Json.obj("imageUrl", Files.BANNER, "title", "行者达人", "userId", 0, "type", 2, "mileageId", 0,
                "contentUrl", "", "tripStatus", 0));
        return Json.ok("list", list);
    }

    static String shareUrl(Log l) {
        return "http://share.example:8088/onTheWay/shareLogBigPic.action?log.logId=" + l.id + "&type=1";
    }

    /** The destination's counts of planners and visitors, and the three hottest destinations. */
    static JsonObject home(Req r) {
        int me = r.me();
        double myLat = r.d("latitude", 200), myLng = r.d("longitude", 200);
        Geocode.Place here = known(myLat, myLng) ? Geocode.nearest(myLat, myLng) : null;
        String dest;
        double lat = 200, lng = 200;
        if (r.i("identifier", 2) == 1 && !r.s("spotsName", "").isEmpty()) {
            dest = r.s("spotsName", "");
            lat = r.d("spotsLat", 200);
            lng = r.d("spotsLng", 200);
        } else {
            dest = r.s("destCity", "").trim();
            if (dest.isEmpty() && here != null) {
                dest = here.name;
            }
            Geocode.Place p = Geocode.find(dest);
            if (p != null) {
                lat = p.lat;
                lng = p.lng;
            }
        }
        Set<Integer> planners = new HashSet<Integer>(), visitors = new HashSet<Integer>();
        Integer myJourney = null;
        for (Journey j : newestFirst()) {
            if (!dest.isEmpty() && goesTo(j, dest, lat, lng, PRECISE_KM)) {
                (j.timeLine == 1 ? planners : visitors).add(j.userId);
                if (j.userId == me && j.timeLine == 1 && myJourney == null) {
                    myJourney = j.id;
                }
            }
        }
        return Json.ok("journeyId", myJourney, "totalPlanNum", planners.size(), "totalFootNum", visitors.size(),
                "longitude", lng, "latitude", lat, "destCity", dest, "nowlat", myLat, "nowlng", myLng,
                "nowCity", here != null ? here.name : r.s("nowCity", ""), "precise", PRECISE_KM, "cityList", hotCities());
    }

    /** Destinations by the number of travellers going or having been there, padded from the place table. */
    static List<JsonObject> hotCities() {
        Map<Geocode.Place, Set<Integer>> users = new LinkedHashMap<Geocode.Place, Set<Integer>>();
        for (Journey j : Store.journeys.values()) {
            Geocode.Place p = known(j.eLat, j.eLng) ? Geocode.nearest(j.eLat, j.eLng) : Geocode.find(j.endAddress);
            if (p != null) {
                users.computeIfAbsent(p, k -> new LinkedHashSet<Integer>()).add(j.userId);
            }
        }
        List<Geocode.Place> order = new ArrayList<Geocode.Place>(users.keySet());
        order.sort(Comparator.comparingInt((Geocode.Place p) -> -users.get(p).size()));
        for (Geocode.Place p : Geocode.cities()) {
            if (order.size() >= 3) {
                break;
            }
            if (!order.contains(p)) {
                order.add(p);
            }
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Geocode.Place p : order.subList(0, Math.min(order.size(), 10))) {
            list.add(Json.obj("hotCity", p.name, "hotlat", p.lat, "hotlng", p.lng,
                    "hottotalNum", users.containsKey(p) ? users.get(p).size() : 0));
        }
        return list;
    }

    /** Journeys (and their latest logs) at a spot: timeLine 0 newest, 1 hottest. */
    static JsonObject spotFeed(Req r) {
        String spot = r.s("spotsName", "").trim();
        double lat = r.d("spotsLat", 200), lng = r.d("spotsLng", 200);
        int sex = r.i("sex", -1);
        List<Journey> found = new ArrayList<Journey>();
        for (Journey j : newestFirst()) {
            User u = Store.user(j.userId);
            if (u != null && sexOk(u, sex) && (spot.isEmpty() && !known(lat, lng) || goesTo(j, spot, lat, lng, PRECISE_KM))) {
                found.add(j);
            }
        }
        if (r.i("timeLine", 0) == 1) {
            found.sort(Comparator.comparingInt((Journey j) -> -heat(j)));
        }
        return indexBean(r, spot, found);
    }

    static JsonObject samePeople(Req r) {
        String address = r.s("address", "").trim();
        if (address.isEmpty()) {
            return Json.err(1, "请输入目的地");
        }
        int timeLine = r.i("timeLine", 1), sex = r.i("sex", -1);
        Geocode.Place p = Geocode.find(address);
        List<Journey> found = new ArrayList<Journey>();
        for (Journey j : newestFirst()) {
            User u = Store.user(j.userId);
            if (u != null && j.timeLine == timeLine && sexOk(u, sex)
                    && goesTo(j, address, p == null ? 200 : p.lat, p == null ? 200 : p.lng, PRECISE_KM)) {
                found.add(j);
            }
        }
        return indexBean(r, address, found);
    }

    // ---- partners ----------------------------------------------------------------------------

    static JsonObject rows(Req r, List<Journey> found, Object... extra) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Journey j : Store.page(found, r.i("startIndex", 0), r.i("length", 10))) {
            list.add(partner(j));
        }
        JsonObject o = Json.ok(extra);
        o.add("list", Json.arr(list));
        return o;
    }

    /** Others' journeys (timeLine as asked) to the destination of my journey, or to destCity. */
    static JsonObject samePartners(Req r) {
        int me = r.me(), sex = r.i("sex", -1), timeLine = r.i("timeLine", 1);
        Journey mine = Store.journeys.get(r.i("journeyId", 0));
        String dest = mine != null ? mine.endAddress : r.s("destCity", "").trim();
        double lat = mine != null ? mine.eLat : 200, lng = mine != null ? mine.eLng : 200;
        if (mine == null && Geocode.find(dest) != null) {
            lat = Geocode.find(dest).lat;
            lng = Geocode.find(dest).lng;
        }
        List<Journey> found = new ArrayList<Journey>();
        for (Journey j : newestFirst()) {
            User u = Store.user(j.userId);
            if (u != null && j.userId != me && (mine == null || j.userId != mine.userId) && j.timeLine == timeLine
                    && sexOk(u, sex) && (!dest.isEmpty() || known(lat, lng)) && goesTo(j, dest, lat, lng, PRECISE_KM)) {
                found.add(j);
            }
        }
        return rows(r, found);
    }

    static JsonObject hotSpots(Req r) {
        int me = r.me(), sex = r.i("sex", -1), timeLine = r.i("timeLine", 1);
        double lat = r.d("hotlat", 200), lng = r.d("hotlng", 200), km = r.d("precise", PRECISE_KM);
        Geocode.Place p = known(lat, lng) ? Geocode.nearest(lat, lng) : null;
        List<Journey> found = new ArrayList<Journey>();
        for (Journey j : newestFirst()) {
            User u = Store.user(j.userId);
            if (u != null && j.userId != me && j.timeLine == timeLine && sexOk(u, sex)
                    && goesTo(j, p == null ? "" : p.name, lat, lng, km > 0 ? km : PRECISE_KM)) {
                found.add(j);
            }
        }
        return rows(r, found, "searchNum", found.size());
    }

    /** Plans of others by start and end (substrings), date window, sex and plan tags. */
    static JsonObject searchPartners(Req r) {
        int me = r.user("requestUserId"), sex = r.i("sex", -1), exclude = r.i("journeyId", 0);
        String from = Geocode.shortName(r.s("startAddress", "").trim()), to = Geocode.shortName(r.s("endAddress", "").trim());
        List<Integer> tags = Journeys.ints(r.a("planTag"));
        List<Journey> found = new ArrayList<Journey>();
        for (Journey j : newestFirst()) {
            User u = Store.user(j.userId);
            if (u != null && j.userId != me && j.id != exclude && j.timeLine == 1 && sexOk(u, sex)
                    && j.startAddress.contains(from) && j.endAddress.contains(to)
                    && dateOk(j, r.s("beginWithDate", null), r.s("endWithDate", null))
                    && (tags.isEmpty() || j.tags.stream().anyMatch(tags::contains))) {
                found.add(j);
            }
        }
        return rows(r, found);
    }

    static JsonObject nearUsers(Req r) {
        int me = r.me(), sex = r.i("sex", -1);
        double lat = r.d("latitude", 200), lng = r.d("longitude", 200);
        List<User> list = new ArrayList<User>();
        for (User u : Store.users.values()) {
            if (u.id != me && u.state == 0 && sexOk(u, sex) && known(u.lat, u.lng) && !Store.blocked(me, u.id)) {
                list.add(u);
            }
        }
        if (known(lat, lng)) {
            list.sort(Comparator.comparingDouble(u -> Geocode.metres(lat, lng, u.lat, u.lng)));
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (User u : Store.page(list, r.i("startIndex", 0), r.i("length", 10))) {
            JsonObject o = Store.userJson(u);
            o.addProperty("diffDistance", known(lat, lng) ? String.format("%.1fkm", Geocode.metres(lat, lng, u.lat, u.lng) / 1000) : "");
            out.add(o);
        }
        return Json.ok("list", out);
    }

    static JsonObject networkFriends(Req r) {
        String from = Geocode.shortName(r.s("startAddress", "").trim()), to = Geocode.shortName(r.s("endAddress", "").trim());
        Journey mine = Store.journeys.get(r.i("journeyId", 0));
        if (to.isEmpty() && mine != null) {
            to = Geocode.shortName(mine.endAddress);
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (String[] f : NETWORK_FRIENDS) {
            if ((to.isEmpty() || to.contains(f[5]) || f[5].contains(to)) && (from.isEmpty() || from.contains(f[4]) || f[4].contains(from))) {
                String page = "http://share.example:8088/onTheWay/networkFriend?id=" + f[0];
                list.add(Json.obj("networkFriendId", Integer.parseInt(f[0]), "username", f[1], "userPicUrl", Files.AVATAR,
                        "title", f[2], "source", f[3], "startAdress", f[4], "endAdress", f[5], "startDate", f[6], "endDate", f[7],
                        "userProfileUrl", page, "articleUrl", page));
            }
        }
        return Json.ok("networkFriends", Store.page(list, r.i("startIndex", 0), r.i("length", 10)));
    }

    static Object networkFriendPage(Req r) {
        for (String[] f : NETWORK_FRIENDS) {
            if (f[0].equals(r.s("id", ""))) {
                return BackendServer.Reply.html("<html><head><meta charset=\"UTF-8\"></head><body><h3>" + Logs.esc(f[2]) + "</h3><p>"
                        + Logs.esc(f[1]) + " · " + Logs.esc(f[3]) + "</p><p>" + f[4] + " - " + f[5] + "，" + f[6] + " 至 " + f[7] + "</p></body></html>");
            }
        }
        return BackendServer.Reply.html("<html><body><p>not found</p></body></html>");
    }

    static JsonObject userSearch(Req r) {
        String key = r.s("keyWord", "").trim().toLowerCase();
        List<User> list = new ArrayList<User>();
        for (User u : Store.users.values()) {
            if (u.state == 0 && u.nickName.toLowerCase().contains(key)) {
                list.add(u);
            }
        }
        return Json.ok("user", Store.usersJson(Store.page(list, r.i("startIndex", 0), r.i("length", 18))));
    }

    /** Owners of journeys matching the route and dates. */
    static JsonObject companions(Req r) {
        int me = r.me(), sex = r.i("sex", -1);
        String from = Geocode.shortName(r.s("startAddress", "").trim()), to = Geocode.shortName(r.s("endAddress", "").trim());
        Set<User> found = new LinkedHashSet<User>();
        for (Journey j : newestFirst()) {
            User u = Store.user(j.userId);
            if (u != null && u.id != me && sexOk(u, sex) && j.startAddress.contains(from) && j.endAddress.contains(to)
                    && dateOk(j, r.s("beginWithDate", null), r.s("endWithDate", null))) {
                found.add(u);
            }
        }
        return Json.ok("user", Store.usersJson(Store.page(new ArrayList<User>(found), r.i("startIndex", 0), r.i("length", 18))));
    }

    /** Experts ("达人"): the users with the most fans, then the most mileage. */
    static JsonObject experts(Req r, int sex) {
        List<User> list = new ArrayList<User>();
        for (User u : Store.users.values()) {
            if (u.state == 0 && sexOk(u, sex)) {
                list.add(u);
            }
        }
        list.sort(Social.byFame());
        return Json.ok("user", Store.usersJson(Store.page(list, r.i("startIndex", 0), r.i("length", 10))));
    }

    /** Recommended trips: journeys with photos in their logs, newest journey id first (the cursor). */
    static JsonObject recommendTravel(Req r) {
        int cursor = r.i("lastTerminalId", 0), length = r.i("length", 18);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Journey j : Store.reversed(new ArrayList<Journey>(Store.journeys.values()))) {
            Log pics = Journeys.latestLog(j, true);
            User u = Store.user(j.userId);
            if (list.size() < length && (cursor <= 0 || j.id < cursor) && pics != null && u != null) {
                list.add(Json.obj("recommendTravelId", j.id, "title", Store.trip(j), "type", 1, "activityHtmlUrl", shareUrl(pics),
                        "themePicUrl", pics.images.get(0), "journeyId", j.id, "user", Store.userJson(u), "journey", Logs.journeyJson(j)));
            }
        }
        return Json.ok("list", list);
    }

    // ---- partner services --------------------------------------------------------------------

    static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** Booking links of the partner sites for the city, route and date asked. */
    static JsonObject partnerLinks(Req r) {
        String city = r.s("city", r.s("endAddress", "")), from = r.s("startAddress", ""), to = r.s("endAddress", city);
        String date = r.s("date", "");
        String q = "from=" + enc(from) + "&to=" + enc(to) + "&city=" + enc(city) + "&date=" + enc(date);
        JsonObject links = links(r.action, q);
        links.addProperty("error", 0);
        return links;
    }

    static JsonObject links(String action, String q) {
        switch (action) {
            case "hotelURL":
                return Json.obj("ctripURL", "http://m.ctrip.com/webapp/hotel/?" + q, "qunarURL", "http://touch.qunar.com/hotel/?" + q,
                        "tongchengURL", "http://m.ly.com/hotel/?" + q, "linkUrl", "http://m.ctrip.com/webapp/hotel/?" + q);
            case "airTicketURL":
                return Json.obj("ctripURL", "http://m.ctrip.com/html5/flight/?" + q, "qunarURL", "http://touch.qunar.com/flight/?" + q,
                        "tongchengURL", "http://m.ly.com/flight/?" + q, "linkUrl", "http://m.ctrip.com/html5/flight/?" + q);
            case "trainURL":
                return Json.obj("ctripURL", "http://m.ctrip.com/webapp/train/?" + q, "qunarURL", "http://touch.qunar.com/train/?" + q,
                        "tongchengURL", "http://m.ly.com/train/?" + q, "linkUrl", "http://m.12306.cn/?" + q);
            case "spotsTicketUrl":
                return Json.obj("ctripURL", "http://m.ctrip.com/webapp/ticket/?" + q, "qunarURL", "http://touch.qunar.com/ticket/?" + q,
                        "tongchengURL", "http://m.ly.com/scenery/?" + q, "linkUrl", "http://m.ly.com/scenery/?" + q);
            default:
                return Json.obj("ctripURL", "http://m.ctrip.com/webapp/vacations/?" + q, "qunarURL", "http://touch.dujia.qunar.com/?" + q,
                        "tongchengURL", "http://m.ly.com/dujia/?" + q, "linkUrl", "http://m.ctrip.com/webapp/vacations/?" + q);
        }
    }

    /** The booking page a journey's "预订" opens in the WebView. */
    static Object bookingPage(Req r) {
        Journey j = Store.journeys.get(r.i("journeyId", 0));
        String to = j != null ? j.endAddress : r.s("city", "");
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>预订</title></head><body>");
        html.append("<h3>").append(Logs.esc(j != null ? j.startAddress + " - " + j.endAddress : to)).append("</h3>");
        String q = "from=" + enc(j != null ? j.startAddress : r.s("city", "")) + "&to=" + enc(to);
        html.append("<p><a href=\"http://m.ctrip.com/webapp/hotel/?").append(q).append("\">酒店</a></p>");
        html.append("<p><a href=\"http://m.ctrip.com/html5/flight/?").append(q).append("\">机票</a></p>");
        html.append("<p><a href=\"http://m.ctrip.com/webapp/train/?").append(q).append("\">火车票</a></p>");
        html.append("<p><a href=\"http://m.ly.com/scenery/?").append(q).append("\">门票</a></p>");
        return BackendServer.Reply.html(html.append("</body></html>").toString());
    }
}
