/*
 * Stand-in for Baidu location's LocationClient: the app only hands it its options (SearchActivity
 * never creates one or starts it), so it keeps them.
 */
package com.baidu.location;

public class LocationClient {
	private LocationClientOption option;

	/**
	 * Only stored here: nothing reads the option back, unlike Baidu's client, whose location
	 * requests follow it.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}
}
