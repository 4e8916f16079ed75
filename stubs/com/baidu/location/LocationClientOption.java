/*
 * Stand-in for Baidu location's LocationClientOption: the settings of a location request (kept
 * as given; LocationClient takes them).
 */
package com.baidu.location;

public class LocationClientOption {
	String coorType;
	String serviceName;
	boolean poiExtraInfo;
	String addrType;
	int scanSpan;
	int priority;
	int poiNumber;
	boolean cacheDisabled;

	/**
	 * Each setter only stores its value, and nothing in this stub acts on any of them, unlike
	 * Baidu's option, whose settings shape the client's requests.
	 */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
		this.poiExtraInfo = poiExtraInfo;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setPoiNumber(int poiNumber) {
		this.poiNumber = poiNumber;
	}

	public void disableCache(boolean disable) {
		cacheDisabled = disable;
	}
}
