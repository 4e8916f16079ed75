/*
 * Downloads an image as raw bytes through HttpUtils and turns a null reply into an IOException.
 */
package com.miviren.voyager.photo;

import com.miviren.voyager.utils.HttpUtils;

import java.io.IOException;

public class ImageService {

	/**
	 * The bytes of the image at url (HTTP GET); an answer other than 200 is an IOException, so the
	 * result is never null.
	 */
	public static byte[] getImage(String url) throws IOException {
		byte[] data = HttpUtils.getBytes(url, null, HttpUtils.METHOD_GET);
		if (data == null) {
			throw new IOException("No image at " + url);
		}
		return data;
	}
}
