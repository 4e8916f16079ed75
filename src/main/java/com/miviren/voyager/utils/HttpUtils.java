/*
 * Static helpers that carry the app's HTTP traffic and check whether a network is up. The
 * getStream, getBytes and getString chain all go through getEntity, which builds either a GET with
 * a UTF-8 query string or a form-encoded POST on Apache's DefaultHttpClient. getEntity hands back
 * the response entity only for status 200, so every caller sees null for any other status.
 * getResult posts a JSON body to BASE_URL plus an action name and adds client headers read from
 * the preferences cached in sp. Post first writes image bytes to a file through getFile, then
 * uploads that file as a multipart request with Commons HttpClient.
 */
package com.miviren.voyager.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.miviren.voyager.OnthewayApp;
import com.miviren.voyager.bean.PrivateLetter;
import com.miviren.voyager.sql.PrivateLetterBiz;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接网络类
 */
public class HttpUtils {

    /**
     * getResult appends the action name straight after this prefix with no separator, which is why
     * the trailing slash must stay.
     */
    public static final String BASE_URL = "http://api.service.example:8088/onTheWay/";

    /**
     * Values for the method argument of getEntity and the helpers built on it; getEntity's switch
     * matches exactly these two.
     */
    public final static int METHOD_GET = 1;
    public final static int METHOD_POST = 2;
    /**
     * Loaded lazily from the first Context given to getResult and reused by every later call, so
     * all requests read the same default preferences.
     */
    static SharedPreferences sp;

    /**
     * 获取网络响应流(InputStream)
     * 
     * @param url
     * @param pairs
     * @param method
     * @return
     * @throws IOException
     */
    public static InputStream getStream(String url,
            ArrayList<BasicNameValuePair> pairs, int method) throws IOException {
        // A null entity here means the request got a status other than 200, and that null is
        // passed on in place of a stream.
        HttpEntity entity = getEntity(url, pairs, method);
        return entity != null ? entity.getContent() : null;
    }

    /**
     * 获取实体的响应流(InputStream)
     * 
     * @param entity
     * @return
     * @throws IOException
     */
    public static InputStream getSTStream(HttpEntity entity)
            throws IllegalStateException, IOException {
        return entity != null ? entity.getContent() : null;
    }

    /**
     * 获取流的长度
     * 
     * @param entity
     * @return
     */
    public static long getLength(HttpEntity entity) {
        // -1 stands for "no entity", the same value HttpEntity reports for an unknown length, so
        // callers cannot tell the two apart.
        return entity != null ? entity.getContentLength() : -1;
    }

    /**
     * 获取流
     * 
     * @param url
     * @param pairs
     * @param method
     * @return
     * @throws IOException
     */
    public static HttpEntity getEntity(String url,
            ArrayList<BasicNameValuePair> pairs, int method) throws IOException {
        // Stays null unless the status is exactly 200, so callers treat null as failure.
        HttpEntity entity = null;
        // A new client is made on every call; nothing is pooled or shared between requests.
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter("http.connection.timeout", 3000);
        HttpUriRequest request = null;
        switch (method) {
        case METHOD_GET:
            StringBuilder sb = new StringBuilder(url);
            // Builds name=value pairs joined by '&', each side URL-encoded as UTF-8; e.g. pairs
            // (q, "a b") and (p, "1") give url?q=a+b&p=1.
            if (pairs != null && !pairs.isEmpty()) {
                sb.append('?');
                for (BasicNameValuePair pair : pairs) {
                    sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue(), "UTF-8")).append('&');
                }
                // Removes the '&' the loop leaves after the last pair.
                sb.deleteCharAt(sb.length() - 1);
            }
            request = new HttpGet(sb.toString());
            break;
        case METHOD_POST:
            request = new HttpPost(url);
            if (pairs != null && !pairs.isEmpty()) {
                // The pairs become an application/x-www-form-urlencoded request body.
                UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(pairs);
                ((HttpPost) request).setEntity(reqEntity);
            }
            break;
        }
        // Connection failures throw IOException out to the caller here, unlike getResult, which
        // catches them.
        HttpResponse response = client.execute(request);
        // Only 200 counts; other success codes such as 204 also end in null.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            entity = response.getEntity();
        }
        return entity;
    }

    /**
     * 获取网络响应流的byte数组
     * 
     * @param url
     * @param pairs
     * @param method
     * @return
     * @throws IOException
     */
    public static byte[] getBytes(String url,
            ArrayList<BasicNameValuePair> pairs, int method) throws IOException {
        // A null url returns null without sending any request.
        if (url != null) {
            HttpEntity entity = getEntity(url, pairs, method);
            // EntityUtils reads the whole body into memory at once.
            return entity != null ? EntityUtils.toByteArray(entity) : null;
        }
        return null;
    }

    /**
     * 获取网络响应的字符串
     * 
     * @param url
     * @param pairs
     * @param method
     * @return
     * @throws IOException
     */
    public static String getString(String url,
            ArrayList<BasicNameValuePair> pairs, int method) throws IOException {
        byte[] bytes = getBytes(url, pairs, method);
        // An empty body also returns null, so callers cannot tell an empty 200 response from a
        // failed request.
        return (bytes != null && bytes.length != 0 && bytes.length > 0) ? new String(
                bytes, "UTF-8") : null;
    }

    /**
     * 以GET方式请求 url 加上编码后的 add，返回响应文本
     * 
     * @param url
     * @param add
     * @return
     * @throws IOException
     */
    public static String getString1(String url, String add) throws IOException {
        // Only add is encoded, so url must already hold the path and any parameter name; e.g. url
        // "x?name=" with add "a b" requests "x?name=a+b".
        URL httpUrl = new URL(url + URLEncoder.encode(add, "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("GET");
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(true);
        conn.setRequestProperty("Content-Type",
                "text/html;charset=UTF8");

        conn.connect();
        InputStream in = conn.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                        in));
        StringBuffer sb = new StringBuffer();
        String line = null;
        // Each line is trimmed and the lines are joined with no separator, so line breaks in the
        // response are lost.
        while ((line = reader.readLine()) != null) {
            line = new String(line.getBytes(), "UTF-8");
            line = line.trim();
            sb.append(line);
        }
        return sb != null ? sb.toString() : null;
    }

    /**
     * 获取网络上数据
     * 
     * @param context
     * @param act
     * @param post
     * @return
     */
    public static String getResult(Context context,String act, JSONObject post) {
        // Returned only when one of the caught exceptions occurs, so null signals a network,
        // encoding or JSON failure.
        String res = null;
        // Locale text such as zh_CN, sent as the Client-Language header.
        String language = Locale.getDefault().toString();
        StringBuilder Log_path = new StringBuilder();

        if (act.indexOf(".") > 0) {
            Log_path.append(act.substring(0, act.indexOf(".")));
        }
        if(sp==null){
            sp = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Missing keys fall back to "0" or 0, so the token and id headers are always present.
        String token = sp.getString(ContastUtil.TOKEN,"0");
        String userId = sp.getString(ContastUtil.ACTIVATIONUSERID,"0");
        int   uerid  = sp.getInt(ContastUtil.userManageId,0);
        try {
            // Changes the caller's JSONObject: the action and the device code are added to it
            // before it is sent.
            post.put("action", act);
            post.put("mobileToken", OnthewayApp.uniqueCode);

            // act serves both as the request path under BASE_URL and as the action field in the
            // body.
            URL url = new URL(BASE_URL + act);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Content-Type",
                    "text/html;charset=utf-8");
            conn.setRequestProperty("Client-Language", language);
            conn.setRequestProperty("Client-System", "Andriod");
            conn.setRequestProperty("Client-Version",
                    ContastUtil.VERSION_CODE);
            conn.setRequestProperty("Client-Token", token);
            // The int preference goes out as Client-UserId, while the string ACTIVATIONUSERID
            // value goes out as Activation-UserId.
            conn.setRequestProperty("Client-UserId", uerid+"");
            conn.setRequestProperty("Activation-UserId", userId+"");
            conn.connect();
            Log.e("HTTP", url.toString());
            // The JSON text, written as UTF-8, forms the whole POST body.
            OutputStreamWriter bw = new OutputStreamWriter(conn.getOutputStream(),
                    "UTF-8");
            if (post != null) {
                bw.write(post.toString());
            }
            // The body must be fully written and closed before getInputStream reads the response.
            bw.flush();
            bw.close();

            // For error statuses getInputStream throws IOException, which the catch below turns
            // into a null result.
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line = br.readLine()) != null) {
                line = new String(line.getBytes(), "utf-8");

                sb.append(line);
            }
            br.close();
            conn.disconnect();
            return sb != null ? sb.toString() : null;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Writes bfile to a new .jpg named after the current millisecond time in the ontheway folder
     * on the sdcard, and returns that File. When pl is given, its letterImagePath is set to the
     * same path and the letter is saved through PrivateLetterBiz before any bytes are written.
     */
    public static File getFile(byte[] bfile,PrivateLetter pl) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File dir = new File("/sdcard/ontheway");
        if (!dir.exists()) {// 判断文件目录是否存在
            dir.mkdirs();
        }
        long time = System.currentTimeMillis();
        if (pl != null) {
            // The last activity in OnthewayApp's list serves as the Context for the database
            // helper, so at least one activity must be registered whenever pl is non-null.
            PrivateLetterBiz plb = new PrivateLetterBiz(
                    OnthewayApp.getActivityList().get(
                            OnthewayApp.getActivityList().size() - 1));
            pl.letterImagePath = "/sdcard/ontheway/" + time + ".jpg";
            plb.save(pl);
        }
        // Built from the same timestamp as the path stored in pl, so the saved letter points at
        // this file.
        File file = new File("/sdcard/ontheway/" + time + ".jpg");
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        bos = new BufferedOutputStream(fos);

        try {
            bos.write(bfile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // bos is closed before fos so its buffer is flushed into fos first.
        if (bos != null) {
            try {
                bos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Saves the bytes with getFile (recording pl if given), uploads the file as a multipart POST
     * with an "images" JPEG part and an "imageFlag" part of "3", and returns the response body as
     * one string. Any exception is logged and yields whatever was read so far, usually an empty
     * string.
     */
    @SuppressWarnings("deprecation")
	public static String Post(byte[] bytes,PrivateLetter pl) {
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader rd = null;
        File targetFile = HttpUtils.getFile(bytes,pl);
        String targetURL = "http://upload.example:8088/onTheWay/upload.action";
        targetFile.exists();
        PostMethod filePost = new PostMethod(targetURL);
        try {
            Part[] parts = {
                    new FilePart("images", targetFile.getName(),
                            targetFile, "image/jpeg", "UTF-8"),
                    new StringPart("imageFlag", "3") };
            filePost.setRequestEntity(new MultipartRequestEntity(parts,
                    filePost.getParams()));
            org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();
            client.getHttpConnectionManager().getParams()
                    .setConnectionTimeout(5000);
            client.executeMethod(filePost);
            rd = new BufferedReader(new InputStreamReader(
                    filePost.getResponseBodyAsStream(), "UTF-8"));
            stringBuffer = new StringBuffer();
            String subLine = "";
            while ((subLine = rd.readLine()) != null) {
                stringBuffer.append(subLine);
            }
            rd.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the connection on every path, including after an exception.
            filePost.releaseConnection();
        }
        return stringBuffer.toString();
    }

    /**
     * 检查是否有网
     * 
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;
        final ConnectivityManager connect = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connect != null) {
            NetworkInfo info[] = connect.getAllNetworkInfo();// 获取网络连接信息
            if (info != null) {
                for (int j = 0; j < info.length; j++) {
                    info[j].getState();
                }
            }
            // Only an active network of type mobile or Wi-Fi gives true; no active network, or any
            // other type, gives false.
            NetworkInfo networkinfo = connect.getActiveNetworkInfo();
            if (networkinfo != null) {
                if (networkinfo != null
                        && networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    available = true;
                } else if (networkinfo != null
                        && networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    available = true;
                }
            }
        }
        return available;
    }
}
