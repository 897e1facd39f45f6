/*
 * Bound service that exposes an emulator check over the IEmulatorCheck AIDL interface, so a client
 * that binds to it can ask whether the device is an emulator. Each bind returns a new stub whose
 * isEmulator delegates to EmulatorUtil.isEmulator.
 */
package com.belvilor.android.firebull.components;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.belvilor.android.firebull.IEmulatorCheck;
import com.belvilor.android.framework.utils.EmulatorUtil;
import com.belvilor.android.framework.utils.LogUtil;

public class EmulatorCheckService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new IEmulatorCheck.Stub() {
            @Override
            public boolean isEmulator() throws RemoteException {
                return EmulatorUtil.isEmulator();
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d("----------EmulatorCheckService create-----------");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("----------EmulatorCheckService destroy-----------");
        // Destroying the service terminates the whole process it runs in, so anything else running
        // in that process ends with it.
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
