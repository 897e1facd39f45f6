/*
 * Serves as the base for live controllers and joins the room, camera and lifecycle interfaces.
 * createControl builds a TencentSenseControl or a TencentControl and stores it in the static
 * mLiveControl. Callers then hand the controller a Handler, the user and Live through setLive, and
 * the pause flag, which subclasses read. The shared lifecycle methods pass resume and pause on to
 * ILiveRoomManager, and on destroy they leave the room through ILVLiveManager.
 */
package com.belvilor.android.firebull.live.control;

import android.hardware.SensorEvent;
import android.os.Handler;

import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.livesdk.ILVLiveManager;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.txy.control.TencentControl;
import com.belvilor.android.firebull.live.txy.control.TencentSenseControl;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;

/**
 * 直播控制统一抽取接口
 */
public abstract class LiveControl implements LiveRoomAction, LiveCameraAction, LiveControlLifecycleCallbacks {

    /*
     * 腾讯 SDK
     */
    public static final String CONTROL_TENCENT = "c_tencent";

    public static final String CONTROL_TENCENT_SENSE = "c_tencent_sense";


    public static final String CONTROL_WAQU = "c_waqu";

    public static final String CONTROL_PULL_WAQU = "c_p_waqu";

    /**
     * Holds the last controller built by createControl; each call replaces it, and nothing here
     * clears it.
     */
    public static LiveControl mLiveControl;

    public AvLiveActivity mAvLiveActivity;

    /**
     * Reported by getSourceType; createControl passes CONTROL_TENCENT_SENSE or CONTROL_TENCENT to
     * the constructor it calls.
     */
    public String mSourceType;

    public Handler mHandler;

    public boolean mIsPaused;


    /**
     * Starts as true, so a new controller assumes the front camera until a subclass changes it.
     */
    public boolean currentCameraIsFront = true;


    public static LiveControl createControl(AvLiveActivity activity, boolean isEffect) {
        if (isEffect) {
            mLiveControl = new TencentSenseControl(activity, CONTROL_TENCENT_SENSE);
        } else {
            mLiveControl = new TencentControl(activity, CONTROL_TENCENT);
        }
        return mLiveControl;
    }

    public Live mLive;
    public UserInfo mUserInfo;

    public void setHandler(Handler h) {
        this.mHandler = h;
    }

    public void setLive(UserInfo userInfo, Live live) {
        this.mUserInfo = userInfo;
        this.mLive = live;
    }

    public void setPaused(boolean paused) {
        mIsPaused = paused;
    }

    public String getSourceType() {
        return mSourceType;
    }


    public abstract void initControl();

    public abstract void setSensorEvent(SensorEvent event);

    public boolean currentCameraIsFront() {
        return currentCameraIsFront;
    }

    @Override
    public void onDestroy() {
        // quitRoom gets a null callback, and any exception it throws is logged instead of
        // propagating.
        try {
            ILVLiveManager.getInstance().quitRoom(null);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onResume() {
        ILiveRoomManager.getInstance().onResume();
    }

    @Override
    public void onPause() {
        ILiveRoomManager.getInstance().onPause();
    }

}
