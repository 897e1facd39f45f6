package com.belvilor.android.firebull.live.txy;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.belvilor.android.firebull.live.model.BeautySticker;
import com.belvilor.android.firebull.utils.PermissionUtil;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * Entering live rooms, and the network type the live SDK is told about.
 */
public class LiveUtil {

    /*
     * Network types of getNetWorkType.
     */
    public static final int NET_TYPE_NONE = 0;
    public static final int NET_TYPE_WIFI = 1;
    public static final int NET_TYPE_2G = 2;
    public static final int NET_TYPE_3G = 3;
    public static final int NET_TYPE_4G = 4;
    public static final int NET_TYPE_5G = 5;
    /** Connected some other way (another mobile generation, ethernet, ...). */
    public static final int NET_TYPE_OTHER = 6;

    /**
     * The permissions a broadcast needs: the camera for the picture, the microphone for the sound.
     */
    private static final String[] ANCHOR_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /**
     * Opens a live room as a viewer. From inside a live room the other room's screen is started
     * while this one can still start it, then the viewer leaves the current room (the screen
     * closes) before the other one opens; the same room is not entered again, and an anchor cannot
     * leave the broadcast this way. The room gifts manager gives up this room's views first, so that
     * the other room registers its own, and this room's onDestroy (after the other one shows) leaves
     * the manager to it.
     */
    public static void gotoLive(Activity activity, Live live) {
        if (activity == null || live == null || activity.isFinishing()) {
            return;
        }
        if (activity instanceof AvLiveActivity) {
            AvLiveActivity avLiveActivity = (AvLiveActivity) activity;
            Live current = avLiveActivity.getLive();
            if (current != null && StringUtil.isNotNull(current.lsid) && current.lsid.equals(live.lsid)) {
                return;
            }
            UserInfo userInfo = avLiveActivity.getUserInfo();
            if (userInfo != null && userInfo.isLiveCreater) {
                CommonUtil.showToast(activity, "正在直播，无法进入其他直播间", Toast.LENGTH_SHORT);
                return;
            }
            avLiveActivity.mRoomGiftsManager.stop();
            avLiveActivity.mRoomGiftsManager = null;
            AvLiveActivity.invoke(activity, false, live, 0);
            avLiveActivity.onMemberExit();
            return;
        }
        AvLiveActivity.invoke(activity, false, live, 0);
    }

    /**
     * One of the NET_TYPE values for the current connection.
     */
    public static int getNetWorkType(Context context) {
        if (!NetworkUtil.isConnected(context)) {
            return NET_TYPE_NONE;
        }
        switch (NetworkUtil.getNetMode()) {
            case "wifi":
                return NET_TYPE_WIFI;
            case "2g":
                return NET_TYPE_2G;
            case "3g":
                return NET_TYPE_3G;
            case "4g":
                return NET_TYPE_4G;
            case "5g":
                return NET_TYPE_5G;
            case "none":
                return NET_TYPE_NONE;
            default:
                return NET_TYPE_OTHER;
        }
    }

    /**
     * Opens the live room (AvLiveActivity.start with the same arguments). A broadcast needs the
     * camera and the microphone: while either is not granted the system asks for it, the user is
     * reminded why, and the room opens on the next try.
     */
    public static void remindUserOpenPermission(Activity activity, boolean userCreater, Live live, BeautySticker beautySticker,
                                                int pos, boolean enableModule, boolean initSdRole, int initCameraId) {
        if (activity == null || live == null || activity.isFinishing()) {
            return;
        }
        if (userCreater && !new PermissionUtil(activity).requestPermissions(ANCHOR_PERMISSIONS)) {
            CommonUtil.showToast(activity, "直播需要相机和麦克风权限，请允许后重试", Toast.LENGTH_LONG);
            return;
        }
        AvLiveActivity.start(activity, userCreater, live, beautySticker, pos, enableModule, initSdRole, initCameraId);
    }
}
