/*
 * Sends POST form requests through one Volley RequestQueue held by a lazily created shared
 * instance, and reads each JSON reply into an object of the class the caller gives, using Gson.
 * init creates the queue and must come first. getServiceData wraps each call in a GsonRequest: its
 * getParams supplies the form body, parseNetworkResponse decodes and parses on a Volley worker
 * thread, and deliverResponse hands the result to the listener.
 */
package com.talterel.library.music.http.volley;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Talks to the app host: form posts whose JSON answers are read into beans.
 */
public class JsonMutualManager {

	private static JsonMutualManager mInstance;
	private RequestQueue mRequestQueue;
	/**
	 * One Gson instance is shared by all requests, including on the worker threads that parse at
	 * the same time.
	 */
	private Gson mGson = new Gson();

	public static JsonMutualManager getInstance() {
		if (mInstance == null) {
			mInstance = new JsonMutualManager();
		}
		return mInstance;
	}

	/**
	 * Must run (once, from the application) before any getServiceData; a later call replaces the
	 * queue.
	 */
	public void init(Context context) {
		if (mRequestQueue != null) {
			// The old queue is stopped so its dispatcher threads end before it is replaced.
			mRequestQueue.stop();
		}
		// The application context keeps the queue from holding on to an Activity.
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * Posts params to url as a form; the JSON answer, read by Gson into clazz, goes to listener on
	 * the main thread. A failed request or an answer that is not such JSON goes to errorListener.
	 */
	public <T> void getServiceData(String url, Map<String, String> params, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// mRequestQueue is null until init runs, so a call made earlier throws
		// NullPointerException.
		mRequestQueue.add(new GsonRequest<T>(url, params, clazz, listener, errorListener));
	}

	private class GsonRequest<T> extends Request<T> {
		private Map<String, String> mParams;
		private Class<T> mClazz;
		private Response.Listener<T> mListener;

		GsonRequest(String url, Map<String, String> params, Class<T> clazz, Response.Listener<T> listener,
				Response.ErrorListener errorListener) {
			super(Method.POST, url, errorListener);
			mParams = params;
			mClazz = clazz;
			mListener = listener;
		}

		@Override
		protected Map<String, String> getParams() {
			// Volley form-encodes this map as the body, and a null or empty map sends no body.
			return mParams;
		}

		@Override
		protected Response<T> parseNetworkResponse(NetworkResponse response) {
			try {
				// The charset comes from the Content-Type header, or UTF-8 when none is given.
				String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
				// The cache entry is built from the reply's headers.
				return Response.success(mGson.fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				return Response.error(new ParseError(e));
			} catch (JsonSyntaxException e) {
				// Malformed JSON turns into a ParseError, so the errorListener gets it instead of
				// the listener.
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(T response) {
			mListener.onResponse(response);
		}
	}
}
