// Stand-in for the Getui push SDK (not served here): there is no push server here. Once initialize and
// registerPushIntentService have both been called, the registered intent service receives its service
// pid, a client id (fixed per package) and the online state; a payload handed to deliverPayload (for
// tests) reaches its onReceiveMessageData. Callbacks run on one push worker thread.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PushManager {

    private static final PushManager sInstance = new PushManager();

    private Context context;
    private boolean initialized;
    private GTIntentService intentService;
    private Handler worker;

    public static PushManager getInstance() {
        return sInstance;
    }

    public synchronized void initialize(Context context, Class<? extends Service> userServiceClass) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        initialized = true;
        connect();
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        if (this.context == null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (serviceClass == null || (intentService != null && intentService.getClass() == serviceClass)) {
            return;
        }
        try {
            intentService = serviceClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("cannot create " + serviceClass.getName(), e);
        }
        intentService.attach(this.context);
        connect();
    }

    /** Feedback ids run from 90001 to 90999. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return !TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(messageId) && actionId >= 90001 && actionId <= 90999;
    }

    /**
     * Test hook: hands a pass-through message to the registered intent service, as the push server
     * would, and waits (up to 10 s) until its onReceiveMessageData has returned. False when push is not
     * set up yet or the wait timed out.
     */
    public static boolean deliverPayload(String taskId, String messageId, byte[] payload) {
        final GTIntentService service;
        final Context ctx;
        Handler handler;
        synchronized (sInstance) {
            if (!sInstance.initialized || sInstance.intentService == null) {
                return false;
            }
            service = sInstance.intentService;
            ctx = sInstance.context;
            handler = sInstance.worker();
        }
        final GTTransmitMessage msg = new GTTransmitMessage(taskId, messageId, payload);
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    service.onReceiveMessageData(ctx, msg);
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            return done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private Handler worker() {
        if (worker == null) {
            HandlerThread thread = new HandlerThread("GTIntentService");
            thread.start();
            worker = new Handler(thread.getLooper());
        }
        return worker;
    }

    private void connect() {
        if (!initialized || intentService == null) {
            return;
        }
        final GTIntentService service = intentService;
        final Context ctx = context;
        final String clientId = UUID.nameUUIDFromBytes(("getui:" + ctx.getPackageName()).getBytes(Charset.forName("UTF-8")))
                .toString().replace("-", "");
        worker().post(new Runnable() {
            @Override
            public void run() {
                service.onReceiveServicePid(ctx, Process.myPid());
                service.onReceiveClientId(ctx, clientId);
                service.onReceiveOnlineState(ctx, true);
            }
        });
    }
}
