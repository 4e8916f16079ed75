/*
 * Lazily created singleton that reads string values from the app's manifest meta-data. init must
 * run first to load the ApplicationInfo; until then every reader logs an error and returns null.
 * readAppHost returns its value as is, while each path reader passes its value and the stored
 * context to DeviceUtils.buildFilePath. Upload code uses it for the server host and for the Volley
 * cache directory.
 */
package com.talterel.library.music.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataUtils {

	private static MetaDataUtils mInstance;
	private Context mContext;
	private ApplicationInfo mAppInfo;

	/**
	 * The instance is created on the first call, and all later calls return that same instance
	 * with whatever init loaded.
	 */
	public static MetaDataUtils getInstance() {
		if (mInstance == null) {
			mInstance = new MetaDataUtils();
		}
		return mInstance;
	}

	/**
	 * Keeps the context as passed, for buildFilePath, but looks up package info through the
	 * application context; if the lookup fails, mAppInfo stays null and every reader returns null.
	 */
	public void init(Context context) {
		mContext = context;
		context = context.getApplicationContext();
		try {
			PackageManager manager = context.getPackageManager();
			mAppInfo = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			LogShow.e("---------------->>>", "", e);
		}
	}

	/**
	 * 读取app主机地址
	 */
	public String readAppHost() {
		if (mAppInfo == null) {
			LogShow.e("--------------------->>>", "MetaDataUtils 没有初始化.");
			return null;
		}
		// A missing app_host key yields null, which callers such as GetUpTokenMutual concatenate
		// into the request URL.
		return mAppInfo.metaData.getString("app_host");
	}

	/**
	 * 读取路径信息 --> 缓存目录
	 */
	public String readCachePath() {
		if (mAppInfo == null) {
			LogShow.e("--------------------->>>", "MetaDataUtils 没有初始化.");
			return null;
		}
		// Each path reader follows this pattern with its own meta-data key: read the raw string,
		// then let DeviceUtils turn it into a full path.
		String path = mAppInfo.metaData.getString("cache_path");
		return DeviceUtils.buildFilePath(mContext, path);
	}

	/**
	 * 通讯缓存目录
	 */
	public String readHttpMutualCachePath() {
		if (mAppInfo == null) {
			LogShow.e("--------------------->>>", "MetaDataUtils 没有初始化.");
			return null;
		}
		String path = mAppInfo.metaData.getString("http_mutual_cache_path");
		return DeviceUtils.buildFilePath(mContext, path);
	}

	/**
	 * volley 缓存目录.
	 */
	public String readVolleyCachePath() {
		if (mAppInfo == null) {
			LogShow.e("--------------------->>>", "MetaDataUtils 没有初始化.");
			return null;
		}
		// This directory holds the temp.jpg that UploadPhotoUtils passes to every photo upload and
		// deletes when the upload ends.
		String path = mAppInfo.metaData.getString("volley_cache_path");
		return DeviceUtils.buildFilePath(mContext, path);
	}

	/**
	 * 下载缓存目录
	 */
	public String readDownloadCachePath() {
		if (mAppInfo == null) {
			LogShow.e("--------------------->>>", "MetaDataUtils 没有初始化.");
			return null;
		}
		String path = mAppInfo.metaData.getString("download_cache_path");
		return DeviceUtils.buildFilePath(mContext, path);
	}

	/**
	 * 配置文件目录.
	 */
	public String readConfigPath() {
		if (mAppInfo == null) {
			LogShow.e("--------------------->>>", "MetaDataUtils 没有初始化.");
			return null;
		}
		String path = mAppInfo.metaData.getString("config_path");
		return DeviceUtils.buildFilePath(mContext, path);
	}

	/**
	 * lrc 文件目录缓存路径.
	 */
	public String readLrcPath() {
		if (mAppInfo == null) {
			LogShow.e("--------------------->>>", "MetaDataUtils 没有初始化.");
			return null;
		}
		String path = mAppInfo.metaData.getString("lrc_path");
		return DeviceUtils.buildFilePath(mContext, path);
	}
}
