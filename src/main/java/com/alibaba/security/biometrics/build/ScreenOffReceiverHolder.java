/*
 * Watches for the screen turning off during a biometrics activity. start registers a
 * ScreenOffReceiver, built around this holder, for the screen-off broadcast through
 * BroadcastHelper and keeps the event listener; stop unregisters it.
 */
package com.alibaba.security.biometrics.build;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.security.biometrics.ALBiometricsEventListener;
import com.alibaba.security.biometrics.activity.BaseAlBioActivity;
import com.alibaba.security.biometrics.params.ALBiometricsParams;
import com.alibaba.security.biometrics.theme.ALBiometricsConfig;
import com.alibaba.security.common.utils.BroadcastHelper;

public class ScreenOffReceiverHolder extends BaseBiometricsModule {

    /**
     * unregisterReceiver clears this to null, so later stops skip unregistering.
     */
    public BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);
    @Override
    public boolean start(BaseAlBioActivity activity, ALBiometricsParams params, ALBiometricsConfig config,
                         ALBiometricsEventListener listener) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        BroadcastHelper.getInstance(activity).registerReceiver(screenOffReceiver, filter);
        // eventListener is inherited from BaseBiometricsModule and is stored only after
        // registration.
        this.eventListener = listener;
        return false;
    }

    @Override
    public boolean stop(BaseAlBioActivity activity) {
        unregisterReceiver(activity);
        return false;
    }

    /**
     * 取消注册锁屏广播接收者
     *
     * @param activity The activity instance
     */
    private void unregisterReceiver(Activity activity) {
        if (screenOffReceiver != null) {
            // An exception, such as the receiver not being registered, is swallowed. The finally
            // block clears the field whether or not unregistering succeeded.
            try {
                BroadcastHelper.getInstance(activity).unregisterReceiver(screenOffReceiver);
            } catch (Exception e) {
                //unregisterReceiver: receiver not registered
            } finally {
                screenOffReceiver = null;
            }
        }
    }
}
