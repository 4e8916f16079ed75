/*
 * Stand-in for Qiniu's UploadManager (cloud storage upload): putPhoto compresses the photo into
 * the temp file as a JPEG of at most 1600 px a side, then posts it with its key and token as
 * multipart/form-data (fields "token", "key", "file") to the backend replacement's upload
 * address, on a thread of its own. The handler is told on the main thread, with the JSON answer
 * ({"key":..,"hash":..}); info.isOK() only when the server answered 200.
 */
package com.qiniu.android.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadManager {
	private static final String UPLOAD_URL = "http://upload.example:8088/onTheWay/qiniuUpload";
	private static final int MAX_SIDE = 1600;

	/**
	 * The options are ignored here, unlike Qiniu, whose UploadOptions carry extra parameters, a
	 * MIME type and a progress handler into the upload.
	 */
	public void putPhoto(final File source, final File temp, final String key, final String token,
			final UpCompletionHandler handler, UploadOptions options) {
		new Thread("qiniu-upload") {
			public void run() {
				ResponseInfo info;
				JSONObject response = null;
				try {
					compress(source, temp);
					HttpURLConnection conn = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
					try {
						String body = send(conn, temp, key, token);
						int status = conn.getResponseCode();
						try {
							response = new JSONObject(body);
						} catch (JSONException e) {
							response = null;
						}
						info = new ResponseInfo(status, status == 200 ? null : "HTTP " + status + ": " + body);
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					info = new ResponseInfo(-1, e.toString());
				}
				final ResponseInfo result = info;
				final JSONObject answer = response;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						handler.complete(key, result, answer);
					}
				});
			}
		}.start();
	}

	private static void compress(File source, File temp) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		decode(source, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			throw new IOException("not a readable photo: " + source);
		}
		BitmapFactory.Options decode = new BitmapFactory.Options();
		decode.inSampleSize = 1;
		// Qiniu's uploader sends a file's bytes as they are, but here the photo is downsampled by
		// doubling powers of two until its longer side fits: a 4000 x 3000 photo tries 1 (4000),
		// then 2 (2000), then 4 (1000), and is decoded at about 1000 x 750.
		while (Math.max(bounds.outWidth, bounds.outHeight) / decode.inSampleSize > MAX_SIDE) {
			decode.inSampleSize *= 2;
		}
		Bitmap photo = decode(source, decode);
		if (photo == null) {
			throw new IOException("not a readable photo: " + source);
		}
		File folder = temp.getParentFile();
		if (folder != null) {
			folder.mkdirs();
		}
		OutputStream out = new FileOutputStream(temp);
		try {
			if (!photo.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
				throw new IOException("could not compress " + source);
			}
		} finally {
			out.close();
			photo.recycle();
		}
	}

	private static Bitmap decode(File source, BitmapFactory.Options options) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/** Sends the multipart form and returns the answer's body (of an error answer too). */
	private static String send(HttpURLConnection conn, File file, String key, String token) throws IOException {
		String boundary = "----qiniu" + System.currentTimeMillis();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		try {
			writeField(out, boundary, "token", token);
			writeField(out, boundary, "key", key);
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			try {
				copy(in, body);
			} finally {
				in.close();
			}
		}
		return body.toString("UTF-8");
	}

	private static void writeField(OutputStream out, String boundary, String name, String value) throws IOException {
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
				+ (value == null ? "" : value) + "\r\n").getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
