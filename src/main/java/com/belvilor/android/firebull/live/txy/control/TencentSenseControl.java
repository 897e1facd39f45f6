/*
 * Runs the camera side of a live broadcast and forwards room actions to the LiveRoomControl
 * singleton. Room entry, exit and network type go straight to LiveRoomControl. Beauty, sticker,
 * focus, camera switching and flash go through an STCameraDisplay, which renders into a
 * GLSurfaceView and is given a LivePublish. onCreate must run before any of those camera methods,
 * because it creates mCameraDisplay and they use it without a null check. onCreate also asks the
 * ILiveSDK video controller to enable external capture, and onDestroy tears down the publisher
 * before the display.
 */
package com.belvilor.android.firebull.live.txy.control;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.SensorEvent;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.av.sdk.AVVideoCtrl;
import com.tencent.ilivesdk.ILiveSDK;
import com.belvilor.android.firebull.live.control.LiveControl;
import com.belvilor.android.firebull.live.control.LivePublish;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.txy.LiveUtil;
import com.belvilor.android.firebull.live.wq.st.STCameraDisplay;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

public class TencentSenseControl extends LiveControl {
    public LivePublish mLivePublish;
    public STCameraDisplay mCameraDisplay;

    public TencentSenseControl(AvLiveActivity activity, String sourceType) {
        mAvLiveActivity = activity;
        mSourceType = sourceType;
        // Called from the constructor, so the network type reaches LiveRoomControl as soon as the
        // control exists, before onCreate builds the camera.
        initControl();
    }

    @Override
    public void initControl() {
        LiveRoomControl.getInstance().setNetType(LiveUtil.getNetWorkType(mAvLiveActivity));
    }

    @Override
    public void enterRoom(int sdkAppId, boolean isEnableVideo) {
        LiveRoomControl.getInstance().enterRoom(sdkAppId, isEnableVideo, mAvLiveActivity.getInitSDRole(), false);
    }

    @Override
    public void exitRoom() {
        LiveRoomControl.getInstance().exitRoom();
    }

    @Override
    public void setNetType(int type) {
        LiveRoomControl.getInstance().setNetType(type);
    }

    @Override
    public void setBeauty(int index, float value) {
        mCameraDisplay.setBeautyParam(index, value);
    }

    @Override
    public void showSticker(String path) {
        // A null or empty path turns sticker rendering off and clears the current sticker; any
        // other path enables rendering and shows that sticker.
        if (TextUtils.isEmpty(path)) {
            mCameraDisplay.enableSticker(false);
            mCameraDisplay.setShowSticker(null);
        } else {
            mCameraDisplay.enableSticker(true);
            mCameraDisplay.setShowSticker(path);
        }
    }

    @Override
    public void autoFocusCamera() {
        mCameraDisplay.autoFocus();
    }

    @Override
    public void onSwitchCamera() {
        mCameraDisplay.switchCamera();
        // The front-camera flag is read back from the display after the switch instead of being
        // toggled, so it matches whichever camera actually opened.
        currentCameraIsFront = mCameraDisplay.isFrontCamera();
        mAvLiveActivity.onSwitchCameraComplete(currentCameraIsFront, 0);
        if (mHandler != null) {
            // Message 8 is posted to the inherited handler two seconds later, but only when a
            // handler has been set.
            mHandler.sendEmptyMessageDelayed(8, 2000L);
        }
    }

    @Override
    public String setFlashMode() {
        // With no open camera nothing changes and "off" is reported.
        if (mCameraDisplay.getCamera() == null) {
            return "off";
        }
        Camera.Parameters parameters = mCameraDisplay.getCamera().getParameters();
        String state = "torch";
        // Toggles between the two modes: a current mode of "torch" becomes "off" and "off" is
        // returned; any other mode, including null, becomes "torch" and "torch" is returned.
        if ("torch".equals(parameters.getFlashMode())) {
            parameters.setFlashMode("off");
            state = "off";
        } else {
            parameters.setFlashMode("torch");
        }
        // Camera.Parameters is a snapshot, so the changed mode only takes effect once it is
        // written back here.
        mCameraDisplay.getCamera().setParameters(parameters);
        return state;
    }

    @Override
    public void setMirror(boolean isMirror) {
    }

    @Override
    public void setSensorEvent(SensorEvent event) {
    }

    @Override
    public void onCreate(Context context, ViewGroup viewGroup) {
        // If the SDK has no video controller, external capture is skipped silently and the display
        // is still built below.
        if (ILiveSDK.getInstance().getAvVideoCtrl() != null) {
            // A non-zero return from the request means it failed and the user is told to restart
            // the broadcast; the completion callback only defers to its superclass.
            if (0 != ILiveSDK.getInstance().getAvVideoCtrl().enableExternalCapture(true, true, new AVVideoCtrl.EnableExternalCaptureCompleteCallback() {
                @Override
                public void onComplete(boolean success, int result) {
                    super.onComplete(success, result);
                }
            })) {//开启本地采集摄像头
                CommonUtil.showToast("打开采集摄像头失败，请重新开播");
            }
        }


        // The publisher is created first because the display is constructed with it.
        mLivePublish = new LivePublish(context);
        GLSurfaceView glSurfaceView = new GLSurfaceView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        glSurfaceView.setLayoutParams(params);

        // The GL view is added to the container, filling it, before the display takes it over.
        viewGroup.addView(glSurfaceView);

        mCameraDisplay = new STCameraDisplay(context, glSurfaceView, mLivePublish, mAvLiveActivity.getInitCameraId());
        mCameraDisplay.enableBeautify(true);
        // The display is started right away rather than waiting for the next lifecycle resume.
        mCameraDisplay.onResume();

        mAvLiveActivity.onEnableCameraComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume that arrives before onCreate has built the display.
        if (mCameraDisplay != null) {
            mCameraDisplay.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // All teardown steps share one try, so if the publisher is null or any step throws, the
        // remaining steps, including the superclass teardown, are skipped and only the error is
        // logged.
        try {
            mLivePublish.destroy();
            mCameraDisplay.onPause();
            mCameraDisplay.onDestroy();
            super.onDestroy();
        }catch (Exception e){
            LogUtil.e(e);
        }
    }


}
