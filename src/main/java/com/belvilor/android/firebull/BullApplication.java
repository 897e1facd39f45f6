package com.belvilor.android.firebull;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.belvilor.android.firebull.ad.TuiaAdUtil;
import com.belvilor.android.firebull.components.EmulatorCheckService;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.txy.control.LiveEventHandler;
import com.belvilor.android.firebull.task.ActivityLifeListener;
import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.ui.UserRegistActivity;
import com.belvilor.android.firebull.utils.DbUpgradeUtil;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.SimpleDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.tencent.TIMManager;
import com.tencent.ilivesdk.ILiveSDK;

import java.util.ArrayList;
import java.util.List;

import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.entity.ADMobGenSdkConfig;

/**
 * The app's Application: start-up of the SDKs the app uses, the open screens, the session end
 * (logout) and the live/IM sign-in.
 */
public class BullApplication extends com.belvilor.android.framework.Application {

    /** The aggregated ad SDK's app id and the platforms the app shows ads from through it. */
    private static final String ADMOBGEN_APP_ID = "YOUR_ADMOBGEN_APP_ID";
    private static final String[] ADMOBGEN_PLATFORMS = {"AdMob", "gdt", "toutiao"};
    /** Tencent live app id and account type; the real values are not in the sources. */
    private static final int LIVE_SDK_APP_ID = 0;
    private static final int LIVE_ACCOUNT_TYPE = 0;

    /** Open screens, oldest first; a resumed screen moves to the end, so the last is the top. */
    public final List<Activity> mActivities = new ArrayList<>();
    public ActivityLifeListener mLifeListener;
    public LiveEventHandler mLiveEventHandler;

    public static BullApplication getInstance() {
        return (BullApplication) singleton;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // First use of the database: the app's tables and upgrade steps are registered before any
        // DAO is asked for.
        DbUpgradeUtil.upgrade();
        Analytics.getInstance().setClientInfo(new AnalyticsInfo(this));
        registerActivityLifecycleCallbacks(new ScreenTracker());

        ADMobGenSDK.instance().initSdk(this, new ADMobGenSdkConfig.Builder()
                .appId(ADMOBGEN_APP_ID)
                .platforms(ADMOBGEN_PLATFORMS)
                .debug(!Config.LOG_CLOSED)
                .build());
        TuiaAdUtil.initSDK();
    }

    /**
     * Ends the session: the user is dropped from the session and from the database, so the app
     * stays signed out, and the user leaves the IM service. Then every screen closes and the launch
     * screen opens again (it leads to sign-in), unless the sign-in path is already open. refer is
     * the screen that asked; the launch screen reports it as its source.
     */
    public void logout(String refer) {
        Session.getInstance().logout();
        SimpleDao dao = DaoManager.getInstance().getDao(UserInfo.class);
        if (dao != null) {
            dao.deleteAll();
        }
        TIMManager.getInstance().setLoginUser("");

        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!activity.isFinishing() && (activity instanceof LaunchActivity || activity instanceof UserRegistActivity)) {
                return;
            }
        }
        finish();
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("sourceRefer", refer == null ? "" : refer);
        startActivity(intent);
    }

    /** Closes every open screen. */
    public void finish() {
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        if (mLifeListener != null) {
            mLifeListener.destroy();
        }
    }

    /** The screen on top (the last resumed one still open), null when none is open. */
    public Activity getTopActivity() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /** Starts the foreground/background tracking of task/ActivityLifeListener. */
    public void registerLifeListener() {
        if (mLifeListener == null) {
            mLifeListener = new ActivityLifeListener();
            registerActivityLifecycleCallbacks(mLifeListener);
        }
    }

    public void unRegisterLifeListener() {
        if (mLifeListener != null) {
            unregisterActivityLifecycleCallbacks(mLifeListener);
            mLifeListener = null;
        }
    }

    /** The open live room, null when the user is not in one. */
    public AvLiveActivity getLivePage() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i);
            if (activity instanceof AvLiveActivity && !activity.isFinishing()) {
                return (AvLiveActivity) activity;
            }
        }
        return null;
    }

    public LiveEventHandler getLiveEventHandler() {
        if (mLiveEventHandler == null) {
            mLiveEventHandler = new LiveEventHandler();
        }
        return mLiveEventHandler;
    }

    /** Signs the current user in to the live SDK and the IM service; nothing without a user. */
    public void initAVLiveApp() {
        if (!Session.getInstance().isLogined()) {
            return;
        }
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        ILiveSDK.getInstance().initSdk(this, LIVE_SDK_APP_ID, LIVE_ACCOUNT_TYPE);
        TIMManager.getInstance().setLoginUser(userInfo.uid);
    }

    /**
     * Asks components/EmulatorCheckService (in its own process) whether the device is an emulator,
     * then unbinds, which ends that process. A suspect device is reported to analytics.
     */
    public void checkSuSpect() {
        bindService(new Intent(this, EmulatorCheckService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                boolean emulator = false;
                try {
                    IEmulatorCheck check = IEmulatorCheck.Stub.asInterface(service);
                    emulator = check != null && check.isEmulator();
                } catch (RemoteException e) {
                    LogUtil.e(e);
                }
                unbindService(this);
                if (emulator) {
                    Analytics.getInstance().event("suspect", "type:emulator");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    private class ScreenTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mActivities.add(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mActivities.remove(activity);
            mActivities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            mActivities.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
