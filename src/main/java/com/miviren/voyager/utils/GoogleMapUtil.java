/*
 * Turns place names into coordinates and address data, turns coordinates back into readable
 * address strings, measures the distance between two points, and reads the device's position. Each
 * lookup method builds a query for the Google geocoding JSON endpoint and walks the "results"
 * array of the reply. jingweidu fetches the reply with its own HttpClient; the other lookups fetch
 * it through HttpUtils. getAddress3 only fetches and getAddress2 only parses, so the two are meant
 * to be chained. jingweidu writes the static lng and lat fields, and getLocation and the listener
 * it registers share the static location field, so every caller sees the latest fix from any
 * caller.
 */
package com.miviren.voyager.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.miviren.voyager.bean.Address;
import com.miviren.voyager.bean.AddressName;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**地图工具类 */
public class GoogleMapUtil {

    /**
     * Earth radius in metres, used by gps2m to turn a central angle into a distance; every result
     * scales in proportion to it.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * Longitude and latitude from the latest jingweidu call, shared by all callers; they keep
     * their old values when a lookup fails before reaching them.
     */
    static double lng;
    static double lat;

    /**
     * Geocodes an address to {lat, lng} using the first result. Protocol, I/O, JSON, null-pointer
     * and illegal-argument failures return null, but any other exception returns {0.0, 0.0}, so
     * callers have to handle both outcomes.
     */
    public static double[] jingweidu(String address) {

        // The address is concatenated into the query exactly as given, so the caller has to supply
        // it in whatever form the query string needs.
        String url = "http://ditu.google.cn/maps/api/geocode/json?address="
                + address + "&sensor=false&language=zh-cn";
        HttpClient client = new DefaultHttpClient();

        String string;
        // ClientProtocolException is caught before IOException because it is a subclass of it;
        // with the order reversed, the narrower catch would be unreachable and the code would not
        // compile.
        try {
            HttpGet get = new HttpGet(url);
            HttpResponse response = client.execute(get);

            HttpEntity entity = response.getEntity();

            InputStream is = entity.getContent();
            StringBuffer stringBuilder = new StringBuffer();
            int search;
            // Reads the body one byte at a time until read returns -1 at end of stream, and
            // appends each byte as one char.
            while ((search = is.read()) != -1) {
                char c = (char) search;
                stringBuilder.append(c);
            }

            string = stringBuilder.toString();
            // 转jsonObject对象
            JSONObject object = new JSONObject(string);

            JSONArray array = object.getJSONArray("results");

            // Index 0 takes the first result only. An empty results array throws JSONException
            // here, and the method then returns null.
            JSONObject child = array.getJSONObject(0);
            JSONObject geometry = child.getJSONObject("geometry");

            JSONObject location = geometry.getJSONObject("location");

            lng = location.getDouble("lng");

            lat = location.getDouble("lat");

            Log.i("HHJ", "经纬度是 : " + lng + "   " + lat);

            // Latitude comes first in the returned pair, even though lng is parsed first.
            return new double[] { lat, lng };

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            // Only this catch-all returns zeros. The specific catches above fall through to the
            // null return below.
            return new double[] { 0.0, 0.0 };
        }
        return null;
    }

    /**
     * 根据地址获取地址全称，经纬度
     */
    public static List<Address> getAddress1(String address) {
        // Returns null for a non-OK status or for any JSON or I/O failure. With status OK and an
        // empty results array it returns an empty list. Otherwise it returns one Address per
        // result, in reply order.
        List<Address> mData = new ArrayList<Address>();
        String url = "http://ditu.google.cn/maps/api/geocode/json?address="
                + address + "&sensor=false&language=zh-cn";
        try {
            // Only JSONException and IOException are caught, so any other exception from the fetch
            // or the parse reaches the caller.
            String data = HttpUtils.getString(url, null, 2);
            JSONObject json = new JSONObject(data);
            // results is read before status, so a reply with no results key throws JSONException
            // and returns null before status is examined.
            JSONArray results = json.getJSONArray("results");
            String status = json.getString("status");
            if (!"OK".equalsIgnoreCase(status)) {
                return null;
            }
            for (int i = 0; i < results.length(); i++) {
                Address ad = new Address();
                JSONObject address_character = results.getJSONObject(i);
                ad.formatted_address = address_character.getString("formatted_address");
                JSONObject geometry = address_character.getJSONObject("geometry");
                JSONObject location = geometry.getJSONObject("location");
                ad.lat = location.getDouble("lat");
                ad.lng = location.getDouble("lng");
                // Keeps only the text before the first space, so "A B C" becomes "A". An address
                // with no space is kept whole.
                if (ad.formatted_address.contains(" ")) {
                    ad.formatted_address = ad.formatted_address.substring(0, ad.formatted_address.indexOf(" "));
                }
                JSONArray address_components = address_character.getJSONArray("address_components");
                JSONArray types = address_character.getJSONArray("types");
                // Copies the result-level types in order. The array is sized from the JSON, so an
                // empty types array gives a zero-length array, not null.
                ad.types = new String[types.length()];
                for (int k = 0; k < types.length(); k++) {
                    ad.types[k] = types.getString(k);
                }
                // Creates one AddressName per address component, each holding its own copy of that
                // component's types.
                ad.addressNames = new AddressName[address_components.length()];
                for (int j = 0; j < address_components.length(); j++) {
                    JSONObject address_components_inner = address_components.getJSONObject(j);
                    ad.addressNames[j] = new AddressName();
                    ad.addressNames[j].long_name = address_components_inner.getString("long_name");
                    ad.addressNames[j].short_name = address_components_inner.getString("short_name");
                    JSONArray inner_types = address_components_inner.getJSONArray("types");
                    ad.addressNames[j].types = new String[inner_types.length()];
                    for (int z = 0; z < inner_types.length(); z++) {
                        ad.addressNames[j].types[z] = inner_types.getString(z);
                    }
                }
                // A JSONException in any single result discards the whole list, not just that
                // entry.
                mData.add(ad);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mData = null;
        } catch (IOException e) {
            e.printStackTrace();
            mData = null;
        }
        return mData;
    }


    /**
     * 根据地址获取查询结果的原始数据
     */
    public static String getAddress3(String address) {
        // The URL ends in "address=", and the address itself is passed to HttpUtils.getString1 as
        // a separate argument.
        String url = "http://ditu.google.cn/maps/api/geocode/json?sensor=false&language=zh-cn&address=";
        String data = null;
        try {
            data = HttpUtils.getString1(url, address);

        } catch (IOException e) {
            // On IOException, data stays null and null is returned. Other exceptions reach the
            // caller.
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 解析地址查询结果，获取地址全称，经纬度
     */
    public static List<Address> getAddress2(String data) {
        // Parses a raw reply such as getAddress3 returns, with the same mapping as getAddress1:
        // null for a non-OK status or any JSONException, otherwise one Address per result in reply
        // order.
        List<Address> mData = new ArrayList<Address>();
        try {

            JSONObject json = new JSONObject(data);
            JSONArray results = json.getJSONArray("results");
            String status = json.getString("status");
            if (!"OK".equalsIgnoreCase(status)) {
                return null;
            }
            for (int i = 0; i < results.length(); i++) {
                Address ad = new Address();
                JSONObject address_character = results.getJSONObject(i);
                ad.formatted_address = address_character.getString("formatted_address");
                JSONObject geometry = address_character.getJSONObject("geometry");
                JSONObject location = geometry.getJSONObject("location");
                ad.lat = location.getDouble("lat");
                ad.lng = location.getDouble("lng");
                // Applies the same cut at the first space as getAddress1, so both paths yield
                // matching formatted_address values.
                if (ad.formatted_address.contains(" ")) {
                    ad.formatted_address = ad.formatted_address.substring(0, ad.formatted_address.indexOf(" "));
                }
                JSONArray address_components = address_character.getJSONArray("address_components");
                JSONArray types = address_character.getJSONArray("types");
                ad.types = new String[types.length()];
                for (int k = 0; k < types.length(); k++) {
                    ad.types[k] = types.getString(k);
                }
                ad.addressNames = new AddressName[address_components.length()];
                for (int j = 0; j < address_components.length(); j++) {
                    JSONObject address_components_inner = address_components.getJSONObject(j);
                    ad.addressNames[j] = new AddressName();
                    ad.addressNames[j].long_name = address_components_inner.getString("long_name");
                    ad.addressNames[j].short_name = address_components_inner.getString("short_name");
                    JSONArray inner_types = address_components_inner.getJSONArray("types");
                    ad.addressNames[j].types = new String[inner_types.length()];
                    for (int z = 0; z < inner_types.length(); z++) {
                        ad.addressNames[j].types[z] = inner_types.getString(z);
                    }
                }
                mData.add(ad);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return mData;
    }

    /**
     * Returns the first result's formatted_address without the first-space cut. status is never
     * checked, so the outcome depends only on whether results has an entry; an empty array throws
     * JSONException, and the method returns null.
     */
    public static String getAddress(String addressName) {
        String address = null;
        String url = "http://ditu.google.cn/maps/api/geocode/json?address="
                + addressName + "&sensor=false&language=zh-cn";
        try {
            String data = HttpUtils.getString(url, null, 2);
            JSONObject json = new JSONObject(data);
            address = json.getJSONArray("results").getJSONObject(0)
                    .getString("formatted_address");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return address;
    }

    /** 将地址名转换成能看得懂的实际地址 */
    public static String getAddr(String address) {
        String url = "http://ditu.google.cn/maps/api/geocode/json?address="
                + address + "&sensor=false&language=zh-cn";
        try {
            String data = HttpUtils.getString(url, null, 2);
            // Prints the raw reply before parsing; the assembled address is printed again before
            // it is returned.
            System.out.println("data:" + data);
            if (data == null)
                return null;
                JSONObject json = new JSONObject(data);
                String status = json.getString("status");
                // Here status is checked before results is read, so a non-OK reply returns null
                // without touching results.
                if (!"OK".equalsIgnoreCase(status)) {
                    return null;
                }
                JSONArray results = json.getJSONArray("results");
            // getJSONArray throws instead of returning null, so in practice this test returns null
            // only for an OK reply with zero results.
            if (results == null || results.length() <= 0)
                return null;
                JSONObject result = results.getJSONObject(0);
                JSONArray address_components = result
                        .getJSONArray("address_components");
                // Each slot starts empty, so a component that is missing adds nothing to the
                // assembled string. long_name_sublocality_l3 receives the route component and
                // long_name_neighborhood_l2 the neighborhood component.
                String long_name_sublocality_l3 = "";
                String long_name_neighborhood_l2 = "";
                String long_name_sublocality_l1 = "";
                String long_name_locality = "";
                String long_name_administrative_area_level_1 = "";
                String long_name_country = "";
                String short_name_country = "";
                // Only the first entry of each component's types decides its slot. A component
                // whose first type matches none of the six is ignored, and a later component with
                // the same first type overwrites an earlier one. An empty types array makes get(0)
                // throw JSONException, and the method then returns null.
                for (int j = 0; j < address_components.length(); j++) {
                    JSONObject obj = address_components.getJSONObject(j);
                    JSONArray types = obj.getJSONArray("types");
                    if (types.get(0).equals("neighborhood")) {
                        long_name_neighborhood_l2 = obj.getString("long_name");
                    }
                    if ("route".equals(types.get(0))) {
                        long_name_sublocality_l3 = obj.getString("long_name");
                    }
                    if ("sublocality".equals(types.get(0))) {
                        long_name_sublocality_l1 = obj.getString("long_name");
                    }
                    if ("locality".equals(types.get(0))) {
                        long_name_locality = obj.getString("long_name");
                    }
                    if ("administrative_area_level_1".equals(types.get(0))) {
                        long_name_administrative_area_level_1 = obj.getString("long_name");
                    }
                    if ("country".equals(types.get(0))) {
                        long_name_country = obj.getString("long_name");
                        // The country long name is blanked when it equals 中国, so such addresses
                        // start at the province. The short name is still stored and appears in the
                        // third comma field.
                        if(long_name_country.equals("中国")){
                            long_name_country="";
                        }
                        short_name_country = obj.getString("short_name");
                    }
                }
                String add = "";
                // Assembles a fixed order: country, province, locality, sublocality, neighborhood
                // and route, then a comma list of locality, country short name and province.
                // Example: route R, sublocality S, locality L, province P and country 中国 with
                // short name CN, and no neighborhood, give "PLSR,L,CN,P".
                add += long_name_country +long_name_administrative_area_level_1 +long_name_locality
                        + long_name_sublocality_l1 + long_name_neighborhood_l2 + long_name_sublocality_l3;
                add += "," +long_name_locality + "," + short_name_country + "," + long_name_administrative_area_level_1;
                System.out.println("address:" + add);
                return add;
        } catch (IOException e) {
            e.printStackTrace();
            // IOException returns null at once. The JSON and illegal-argument catches fall through
            // to the same null return at the end.
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }


    /** 将经纬度转换成能看得懂的实际地址 */
    public static String getAddr(String latlng_1, String latlng_2) {
        // Reverse lookup. The two strings are joined with a comma in the order given, so the first
        // must be the latitude and the second the longitude, as the latlng parameter expects.
        String url = "http://ditu.google.cn/maps/api/geocode/json?latlng=" +latlng_1 +","+latlng_2+"&sensor=false&language=zh-cn";
        try {
            String data = HttpUtils.getString(url, null, 2);
            System.out.println("data:" + data);
            if (data == null)
                return null;
                JSONObject json = new JSONObject(data);
                String status = json.getString("status");
                if (!"OK".equalsIgnoreCase(status)) {
                    return null;
                }
                JSONArray results = json.getJSONArray("results");
            if (results == null || results.length() <= 0)
                return null;
                JSONObject result = results.getJSONObject(0);
                JSONArray address_components = result
                        .getJSONArray("address_components");
                String long_name_sublocality_l3 = "";
                String long_name_neighborhood_l2 = "";
                String long_name_sublocality_l1 = "";
                String long_name_locality = "";
                String long_name_administrative_area_level_1 = "";
                String long_name_country = "";
                String short_name_country = "";
                // Uses the same first-type slot selection, 中国 blanking and string assembly as the
                // address-based getAddr, so the worked example there holds here too.
                for (int j = 0; j < address_components.length(); j++) {
                    JSONObject obj = address_components.getJSONObject(j);
                    JSONArray types = obj.getJSONArray("types");
                    if (types.get(0).equals("neighborhood")) {
                        long_name_neighborhood_l2 = obj.getString("long_name");
                    }
                    if ("route".equals(types.get(0))) {
                        long_name_sublocality_l3 = obj.getString("long_name");
                    }
                    if ("sublocality".equals(types.get(0))) {
                        long_name_sublocality_l1 = obj.getString("long_name");
                    }
                    if ("locality".equals(types.get(0))) {
                        long_name_locality = obj.getString("long_name");
                    }
                    if ("administrative_area_level_1".equals(types.get(0))) {
                        long_name_administrative_area_level_1 = obj.getString("long_name");
                    }
                    if ("country".equals(types.get(0))) {
                        long_name_country = obj.getString("long_name");
                        if(long_name_country.equals("中国")){
                            long_name_country="";
                        }
                        short_name_country = obj.getString("short_name");
                    }
                }
                String add = "";
                add += long_name_country +long_name_administrative_area_level_1 +long_name_locality
                        + long_name_sublocality_l1 + long_name_neighborhood_l2 + long_name_sublocality_l3;
                add += "," +long_name_locality + "," + short_name_country + "," + long_name_administrative_area_level_1;
                System.out.println("address:" + add);
                return add;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            // Unlike the single-argument getAddr, this method has no IllegalArgumentException
            // catch, so one raised during the fetch reaches the caller.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Reverse geocodes to one Address built only from the first result, with the same field
     * mapping and first-space cut as getAddress1. Returns null for a non-OK status or a JSON or
     * I/O failure; an OK reply with an empty results array fails at index 0 with JSONException and
     * also gives null.
     */
    public static Address getAddrLat(String latlng_1, String latlng_2) {
        String url = "http://ditu.google.cn/maps/api/geocode/json?latlng=" +latlng_1 +","+latlng_2+"&sensor=false&language=zh-cn";
        try {
            String data = HttpUtils.getString(url, null, 2);
            JSONObject json = new JSONObject(data);
            JSONArray results = json.getJSONArray("results");
            String status = json.getString("status");

            if (!"OK".equalsIgnoreCase(status)) {
                return null;
            }
            Address ad = new Address();
            JSONObject address_character = results.getJSONObject(0);
            ad.formatted_address = address_character.getString("formatted_address");
            JSONObject geometry = address_character.getJSONObject("geometry");
            JSONObject location = geometry.getJSONObject("location");
                ad.lat = location.getDouble("lat");
                ad.lng = location.getDouble("lng");
            if(ad.formatted_address.contains(" ")){
                ad.formatted_address = ad.formatted_address.substring(0,ad.formatted_address.indexOf(" "));
            }
            JSONArray address_components = address_character.getJSONArray("address_components");
            JSONArray types = address_character.getJSONArray("types");
            ad.types = new String[types.length()];
            for (int k = 0; k < types.length(); k++) {
                ad.types[k]=types.getString(k);
            }
            ad.addressNames = new AddressName[address_components.length()];
            for (int j = 0; j < address_components.length(); j++) {
                JSONObject address_components_inner = address_components.getJSONObject(j);
                ad.addressNames[j] = new AddressName();
                ad.addressNames[j].long_name = address_components_inner.getString("long_name");
                ad.addressNames[j].short_name = address_components_inner.getString("short_name");
                JSONArray inner_types = address_components_inner.getJSONArray("types");
                ad.addressNames[j].types = new String[inner_types.length()];
                for (int z = 0; z < inner_types.length(); z++) {
                    ad.addressNames[j].types[z] = inner_types.getString(z);
                }
            }

            return ad;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 获取两点距离（米）
     * @param lat_a 第一点纬度
     * @param lng_a 第一点经度
     * @param lat_b 第二点纬度
     * @param lng_b 第二点经度
     */
    public static double gps2m(double lat_a, double lng_a, double lat_b,
                               double lng_b) {
        // Haversine formula: degrees are converted to radians, a is the latitude difference and b
        // the longitude difference, and s becomes the central angle in radians.
        double radLat1 = (lat_a * Math.PI / 180.0);
        double radLat2 = (lat_b * Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (lng_a - lng_b) * Math.PI / 180.0;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +
                Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
        // Multiplying the angle in radians by the radius gives the distance along the sphere in
        // metres.
        s = s *EARTH_RADIUS;


        //Java四舍五入的坑//
        //Math.round(11.5)的返回值是12，Math.round(-11.5)的返回值是-11。
        s = Math.round(s * 10000) / 10000;

        // Math.round returns a long and 10000 is an int literal, so the division above is integer
        // division and s already holds whole metres. Example: (0, 0) to (0, 1) gives an angle of
        // about 0.0174533 rad, which is about 111319.49 m; this is stored as 111319 and returned
        // as 111319.0.
        return (int) s;
    }

    /**
     * This field is static and shared by every caller. Once it holds a value, later calls skip the
     * getLastKnownLocation call, and the listener registered below keeps overwriting it.
     */
    private static Location location;
    /**
     * One listener instance is shared by every getLocation call. Only onLocationChanged does
     * anything: it copies each new fix into the static location field. Because
     * requestLocationUpdates is called without a Looper argument, callbacks arrive on the calling
     * thread's Looper, so getLocation must run on a thread that has one.
     */
    private static final LocationListener listener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location l) {
            location =l;
        }
    };
    //获取当前经纬度
    public static Location getLocation(Context context){

        // getLastKnownLocation and requestLocationUpdates throw SecurityException unless the app
        // holds location permission.
        LocationManager lm=(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Criteria c =new Criteria();//条件对象
        c.setAccuracy(Criteria.ACCURACY_FINE);//设置精度
        c.setAltitudeRequired(false);//不需要获取海拔
        c.setBearingRequired(false);//不需要获取方位
        c.setCostAllowed(false);//不允许有话费
        c.setPowerRequirement(Criteria.POWER_LOW);//低耗电
        // With enabledOnly set to true, getBestProvider considers only enabled providers and
        // returns null when none meets the criteria.
        String provider=lm.getBestProvider(c, true);//获取条件最好的对象名
        // When there is no usable provider, no updates are requested and the last stored fix is
        // returned, which may still be null.
        if (provider == null) {
            return location;
        }
        Log.i("provider>>>>>>",provider);
        // This asks getLastKnownLocation once when the field is still null, so the call may
        // return null if no location is known yet.
        if (location==null){
            location=lm.getLastKnownLocation(provider);//获取位置信息
        }
        // Updates come at least 1000 ms and 10 m apart. Each call registers the one shared
        // listener again, which replaces its earlier request, and it writes into the static field.
        lm.requestLocationUpdates(provider, 1000, 10, listener);
        // This returns the location as it is now. Updates from the listener arrive later
        // through the shared field.
        return location;
    }

}
