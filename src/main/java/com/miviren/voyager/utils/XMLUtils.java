/*
 * Keeps a Context and the PackageManager taken from it in the constructor, and reads string
 * entries from the application's own manifest meta-data by key.
 */
package com.miviren.voyager.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class XMLUtils {
	
	private Context context;
	private PackageManager pm;
	
	public XMLUtils(Context context){
		this.context = context;
		pm = context.getPackageManager();
	}
	
	/**
	 * 获取AndroidManifest中meta-data的值
	 * @param key
	 * @return
	 */
	public String getAandroidManifestXMLVal(String key){
		String msg = "";
		try {
        	// GET_META_DATA is needed, or metaData in the returned info is null.
        	ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        	msg = info.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
		return msg;
	}

}
