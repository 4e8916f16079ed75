/*
 * Holds the reply of the upload-token request and sends that request: mutual posts the file count
 * and flag to the app host's get_upload_token path, and the caller's listener receives the reply
 * as an instance of this class.
 */
package com.talterel.library.music.http.volley.mutual;

import com.android.volley.Response;
import com.talterel.library.music.http.volley.JsonMutualManager;
import com.talterel.library.music.tools.MetaDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GetUpTokenMutual {

	/**
	 * 七牛头信息
	 */
	public String uptoken;

	/**
	 * 错误号
	 */
	public int error;

	/**
	 * 文件的唯一标示集合
	 */
	public ArrayList<String> keys;

	/**
	 * objectSize is the number of files to upload; UploadPhotoUtils fails the upload unless
	 * exactly that many keys come back.
	 */
	public static void mutual(int flag, int objectSize, Response.Listener<GetUpTokenMutual> listener, Response.ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("objectSize", String.valueOf(objectSize));
		params.put("flag", String.valueOf(flag));
		JsonMutualManager.getInstance().getServiceData(MetaDataUtils.getInstance().readAppHost() + "/onTheWay/get_upload_token", params, GetUpTokenMutual.class, listener, errorListener);
	}

}
