package com.belvilor.android.firebull.live.txy.control;

import android.content.Context;
import android.hardware.SensorEvent;
import android.view.ViewGroup;

import com.belvilor.android.firebull.live.control.LiveControl;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.txy.LiveUtil;

/**
 * Live control of a viewer (LiveControl.createControl without effects): the room comes from the
 * SDK, which draws the members' video into the activity's AVRootView, so this control captures
 * nothing itself. Room entry, exit and network type go to the LiveRoomControl singleton, as in
 * TencentSenseControl.
 */
public class TencentControl extends LiveControl {

    /**
     * True from entering until this control left the room. A viewer switching rooms leaves before
     * the next room opens, and the closing screen's later exit must not end the next room.
     */
    public boolean mInRoom;

    public TencentControl(AvLiveActivity activity, String sourceType) {
        mAvLiveActivity = activity;
        mSourceType = sourceType;
        initControl();
    }

    @Override
    public void initControl() {
        LiveRoomControl.getInstance().setNetType(LiveUtil.getNetWorkType(mAvLiveActivity));
    }

    @Override
    public void enterRoom(int roomId, boolean isCreator) {
        mInRoom = true;
        LiveRoomControl.getInstance().enterRoom(roomId, isCreator, mAvLiveActivity.getInitSDRole(), false);
    }

    @Override
    public void exitRoom() {
        if (!mInRoom) {
            return;
        }
        mInRoom = false;
        LiveRoomControl.getInstance().exitRoom();
    }

    @Override
    public void setNetType(int type) {
        LiveRoomControl.getInstance().setNetType(type);
    }

    /*
     * A viewer publishes no picture, so the camera and effect actions have no camera to act on.
     */

    @Override
    public void onSwitchCamera() {
    }

    @Override
    public void setBeauty(int mode, float level) {
    }

    @Override
    public void autoFocusCamera() {
    }

    /**
     * With no camera the torch stays "off".
     */
    @Override
    public String setFlashMode() {
        return "off";
    }

    @Override
    public void showSticker(String filter) {
    }

    @Override
    public void setMirror(boolean isMirror) {
    }

    @Override
    public void setSensorEvent(SensorEvent event) {
    }

    /**
     * The room is entered: the SDK draws into the AVRootView already registered with it, so
     * nothing is added to the container. The activity is told the picture side is ready.
     */
    @Override
    public void onCreate(Context context, ViewGroup liveViewContainer) {
        mAvLiveActivity.onEnableCameraComplete();
    }

    /**
     * Quits the SDK room (LiveControl.onDestroy) only while this control is still in it.
     */
    @Override
    public void onDestroy() {
        if (mInRoom) {
            mInRoom = false;
            super.onDestroy();
        }
    }
}
