/*
 * Part of the replacement of the app's own backend server (stubs/backend, see BackendServer):
 * uploads and the images it serves. upload.action (a private letter's image), get_upload_token
 * (the maker's library) and qiniuUpload (where the Qiniu stand-in stores a file under a key of
 * that token), and GET /onTheWay/img/<name> (also as <name>_320x568.<ext>, the banner size).
 * Two plain placeholder pictures (an avatar, a banner) are drawn at start for the seed rows.
 */
package backend;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import backend.Store.Image;

/**
 * Keeps every served image in Store.images: register seeds the two drawn PNGs and hooks the three
 * upload actions, whose stored keys image later serves back by name.
 */
final class Files {
    static final String AVATAR = Store.IMG_BASE + "avatar.png";
    static final String BANNER = Store.IMG_BASE + "banner.png";

    private Files() {
    }

    static void register() {
        Store.images.put("avatar.png", new Image(picture(120, 120, new Color(0x4a90d9), true), "image/png"));
        Store.images.put("banner.png", new Image(picture(640, 320, new Color(0x3a9d5d), false), "image/png"));
        BackendServer.on("upload", Files::upload);
        BackendServer.on("get_upload_token", Files::uploadToken);
        BackendServer.on("qiniuUpload", Files::qiniuUpload);
    }

    /** A plain placeholder: one solid shape on a light ground. */
    static byte[] picture(int w, int h, Color c, boolean round) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xf2f2f2));
        g.fillRect(0, 0, w, h);
        g.setColor(c);
        if (round) {
            g.fillOval(w / 8, h / 8, w * 3 / 4, h * 3 / 4);
        } else {
            g.fillRect(w / 10, h / 6, w * 8 / 10, h * 4 / 6);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * A stored image; name_320x568.jpg (the banner size the client asks for, always with ".jpg"
     * whatever the picture's own extension) is the same picture.
     */
    static BackendServer.Reply image(String name) {
        Image img = Store.images.get(name);
        int dot = name.lastIndexOf('.');
        if (img == null && dot > 0 && name.substring(0, dot).endsWith("_320x568")) {
            String base = name.substring(0, dot - "_320x568".length());
            for (String ext : new String[] { name.substring(dot), ".jpg", ".png", ".gif" }) {
                img = img != null ? img : Store.images.get(base + ext);
            }
        }
        if (img == null) {
            return new BackendServer.Reply(404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
        }
        return new BackendServer.Reply(200, img.type, img.data);
    }

    static JsonObject upload(Req r) {
        if (r.files.isEmpty() || r.files.get(0).data.length == 0) {
            return Json.err(1, "没有图片");
        }
        return Json.ok("imageUrl", Store.saveImage(r.files.get(0).data, r.files.get(0).fileName));
    }

    /** An upload token and objectSize keys; the files are then sent to qiniuUpload with them. */
    static JsonObject uploadToken(Req r) {
        int n = r.i("objectSize", 0);
        if (n <= 0 || n > 9) {
            return Json.err(1, "objectSize 必须在 1 到 9 之间");
        }
        String token = "up" + Long.toHexString(Store.now()) + Integer.toHexString(Store.nextId());
        Set<String> keys = new LinkedHashSet<String>();
        for (int i = 0; i < n; i++) {
            keys.add("q" + Store.nextId() + ".jpg");
        }
        Store.upTokens.put(token, keys);
        return Json.ok("uptoken", token, "keys", new ArrayList<String>(keys), "flag", r.i("flag", 0));
    }

    /** The Qiniu stand-in's upload: parts key, token, file; answers {key, hash}. */
    static JsonObject qiniuUpload(Req r) {
        String key = r.s("key", ""), token = r.s("token", "");
        Set<String> keys = Store.upTokens.get(token);
        if (keys == null) {
            return Json.obj("error", "bad token");
        }
        if (!keys.contains(key)) {
            return Json.obj("error", "key not allowed by this token");
        }
        List<Multipart.Part> files = r.files;
        if (files.isEmpty() || files.get(0).data.length == 0) {
            return Json.obj("error", "no file");
        }
        byte[] data = files.get(0).data;
        Store.images.put(key, new Image(data, key.endsWith(".png") ? "image/png" : "image/jpeg"));
        // Real Qiniu answers with its own etag, a URL-safe Base64 hash built from SHA-1 over
        // blocks of the file. This stub gives the plain hex SHA-1 of the whole file, so its hashes
        // never equal the service's.
        return Json.obj("key", key, "hash", hash(data));
    }

    static String hash(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
