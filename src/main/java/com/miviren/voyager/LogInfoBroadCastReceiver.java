/*
 * Handles a broadcast about a stored log record. When "seccess" is true it deletes the row with
 * the given id through LogInfoBiz, and otherwise it calls update on it. Missing extras default to
 * false and 0.
 */
package com.miviren.voyager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miviren.voyager.sql.LogInfoBiz;

public class LogInfoBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isSeccess = intent.getBooleanExtra("seccess", false);
		int id = intent.getIntExtra("id", 0);
		LogInfoBiz lib = new LogInfoBiz(context);
		if (isSeccess) {
			lib.delete(id);
		} else {
			lib.update(id);
		}
	}

}
