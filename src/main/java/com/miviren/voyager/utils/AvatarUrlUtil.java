/*
 * Asks the server action getUserInfo.action for the user with the given id and returns that user's
 * photoUrl string, or null.
 */
package com.miviren.voyager.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarUrlUtil {
	public static String find(Context context, int id) {
		JSONObject param = new JSONObject();
		try {
			param.put("userId", id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = HttpUtils.getResult(context, "getUserInfo.action", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result == null || "".equals(result)) {
			return null;
		}
		result = result.trim();
		try {
			JSONObject jo = new JSONObject(result);
			// A network exception, an empty reply, unparsable JSON, a missing or non-zero error,
			// or no photoUrl all end in null.
			if (jo.getInt("error") == 0) {
				if (jo.has("photoUrl")) {
					return jo.getString("photoUrl");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
