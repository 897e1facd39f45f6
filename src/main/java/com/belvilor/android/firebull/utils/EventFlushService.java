/*
 * Background service that flushes queued analytics events when the device has a network
 * connection. IntentService passes each start intent to onHandleIntent on its worker thread. That
 * method checks connectivity and then flushes through the Analytics singleton, setting its client
 * info first if none is set.
 */
package com.belvilor.android.firebull.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.belvilor.android.firebull.AnalyticsInfo;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

/**
 * 事件上报
 */
public class EventFlushService extends IntentService {
    /**
     * Read from the BullApplication instance when this class is first loaded.
     */
    public static final String ACTION_KEEP_ALIVE = BullApplication.getInstance().getPackageName() + ".keep_alive";

    public EventFlushService() {
        super(EventFlushService.class.getSimpleName());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_KEEP_ALIVE.equals(action)) {
                //保活启动，无需额外处理
            }
        }
        // The keep-alive action gets no special handling, and super still queues every intent, so
        // a keep-alive start also leads to a flush.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onHandleIntent(Intent intent) {
        LogUtil.d("--------EventFlushService-------");
        if (!NetworkUtil.isConnected(this)) {
            return;
        }
        flushEvnet();
    }

    private void flushEvnet() {
        if (Analytics.getInstance().getClientInfo() == null) {
            Analytics.getInstance().setClientInfo(new AnalyticsInfo(this));
        }
        Analytics.getInstance().flush();

    }
}
