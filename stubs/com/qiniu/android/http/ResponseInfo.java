/*
 * Stand-in for Qiniu's ResponseInfo: the outcome of one upload, the HTTP status (-1 when no
 * answer came) and an error text; isOK() only for status 200 without error.
 */
package com.qiniu.android.http;

public final class ResponseInfo {
	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	public boolean isOK() {
		return statusCode == 200 && error == null;
	}

	@Override
	public String toString() {
		return "{status:" + statusCode + ", error:" + error + "}";
	}
}
