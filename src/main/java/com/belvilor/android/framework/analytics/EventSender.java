/*
 * Posts one batch of events and the client-info header to the log endpoint and reports whether the
 * server answered.
 */
package com.belvilor.android.framework.analytics;

import android.support.v4.util.ArrayMap;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.lib.RequestService;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class EventSender {

	public boolean send(String header, String eventsStr) {
		// Nothing is sent when either part is empty.
		if(StringUtil.isNull(header) || StringUtil.isNull(eventsStr)) {
			return false;
		}
		
		//request parameters
		ArrayMap<String, String> args = new ArrayMap<String, String>(3);
		args.put("info", header);
		args.put("events", eventsStr);
		args.put("sid", DeviceUtil.getMacAddress());

		try {
			// Blocks until the reply arrives, so Analytics calls it only from its executor thread.
			// Any non-null reply counts as success; exceptions are logged and yield false.
			String result = RequestService.getInstance().postSync(Config.getLogUrl().concat("log"), args);
			if (result != null) {
				return true;
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return false;
	}
}
