package com.belvilor.android.firebull.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's own service that the Getui SDK is initialised with (PushManager.initialize), so the
 * push connection runs in a service of this app and is restarted with it. Messages themselves reach
 * WqIntentService.
 */
public class WqPushService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Kept running so the push connection stays up.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
