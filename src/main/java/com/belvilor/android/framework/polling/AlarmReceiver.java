/*
 * Runs the polling handler when the repeating alarm from AlarmSigner fires. Only RA_ACTION
 * broadcasts whose package extra names this app are accepted; the receiver then reflectively
 * creates the class named by Config.ALARM_POLLING_HANDLER and calls doPolling on it.
 */
package com.belvilor.android.framework.polling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.utils.LogUtil;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!AlarmSigner.RA_ACTION.equals(action)) {
			return;
		}
		String packageName = intent.getStringExtra("package");
		if (!context.getPackageName().equals(packageName)) {
			return;
		}
		try {
			Class loadedClass = Class.forName(Config.ALARM_POLLING_HANDLER);
			// The handler needs a public no-argument constructor and must implement IPolling; a
			// missing class, failed construction or wrong type is only logged.
			IPolling iPolling = (IPolling) loadedClass.newInstance();
			iPolling.doPolling();
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
}
