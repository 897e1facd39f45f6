package com.belvilor.android.firebull.live.txy.control;

import android.app.Activity;
import android.content.Context;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveConstants;
import com.tencent.ilivesdk.ILiveMemStatusLisenter;
import com.tencent.ilivesdk.ILiveRecvFirstFrameListener;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVLiveRoomOption;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.live.control.LiveControl;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * The one live room of the app in the Tencent live SDK: entering it as anchor (create) or viewer
 * (join), the member's role, the cross-room link of a PK, and leaving. The outcome of entering, and
 * the members' video and audio events, are reported to the open room through the application's
 * LiveEventHandler.
 */
public class LiveRoomControl {

    /*
     * Roles of a member, as configured for the app's SDK account: a viewer, an anchor in high or
     * standard definition, and an anchor linked into a PK (half-width picture) in either
     * definition.
     */
    public static final String ROLE_GUEST = "Guest";
    public static final String ROLE_MASTER_HD = "LiveMaster";
    public static final String ROLE_MASTER_SD = "LiveMasterSD";
    public static final String ROLE_PK_HD = "PkMaster";
    public static final String ROLE_PK_SD = "PkMasterSD";

    /** A member's camera, as the source of its video and audio events. */
    private static final int VIDEO_SRC_CAMERA = 1;

    private static volatile LiveRoomControl sInstance;

    /** The room entered, 0 when none. */
    private int mRoomId;
    /** The room asked for and not yet answered, 0 when none. */
    private int mEnteringRoomId;
    private boolean mIsCreator;
    private boolean mIsSdRole = true;
    private String mRole = ROLE_GUEST;
    /** The network type last reported (LiveUtil.getNetWorkType). */
    private int mNetType;
    /** The room and anchor linked for a PK; 0 and null when none. */
    private int mPkRoomId;
    private String mPkUserId;

    public static LiveRoomControl getInstance() {
        if (sInstance == null) {
            synchronized (LiveRoomControl.class) {
                if (sInstance == null) {
                    sInstance = new LiveRoomControl();
                }
            }
        }
        return sInstance;
    }

    private static String getRole(boolean isCreator, boolean isSdRole, boolean isPk) {
        if (!isCreator) {
            return ROLE_GUEST;
        }
        if (isPk) {
            return isSdRole ? ROLE_PK_SD : ROLE_PK_HD;
        }
        return isSdRole ? ROLE_MASTER_SD : ROLE_MASTER_HD;
    }

    /**
     * The anchor creates the room, a viewer joins it. The room's host is the current user for the
     * anchor, otherwise the anchor of the live the current control shows.
     */
    public void enterRoom(final int roomId, boolean isCreator, boolean isSdRole, boolean isPk) {
        mIsCreator = isCreator;
        mIsSdRole = isSdRole;
        mRole = getRole(isCreator, isSdRole, isPk);
        mEnteringRoomId = roomId;
        ILVLiveRoomOption option = new ILVLiveRoomOption(getHostId(isCreator));
        // The members' video and audio coming and going, and their first frame, go to the open room
        // while this room is the one entered.
        option.setRoomMemberStatusLisenter(new ILiveMemStatusLisenter() {
            @Override
            public boolean onEndpointsUpdateInfo(int eventId, String[] identifiers) {
                if (mRoomId != roomId) {
                    return false;
                }
                for (String identifier : identifiers) {
                    switch (eventId) {
                        case ILiveConstants.TYPE_MEMBER_CHANGE_HAS_CAMERA_VIDEO:
                        case ILiveConstants.TYPE_MEMBER_CHANGE_NO_CAMERA_VIDEO:
                            getEventHandler().onVideoStatusChange(eventId == ILiveConstants.TYPE_MEMBER_CHANGE_HAS_CAMERA_VIDEO,
                                    VIDEO_SRC_CAMERA, 0, identifier);
                            break;
                        case ILiveConstants.TYPE_MEMBER_CHANGE_HAS_AUDIO:
                        case ILiveConstants.TYPE_MEMBER_CHANGE_NO_AUDIO:
                            getEventHandler().onAudioStatusChange(eventId == ILiveConstants.TYPE_MEMBER_CHANGE_HAS_AUDIO,
                                    VIDEO_SRC_CAMERA, identifier);
                            break;
                    }
                }
                return false;
            }
        }).setRecvFirstFrameListener(new ILiveRecvFirstFrameListener() {
            @Override
            public void onFirstFrameRecved(String identifier) {
                if (mRoomId == roomId) {
                    getEventHandler().onVideoReceived(VIDEO_SRC_CAMERA, identifier);
                }
            }
        });
        ILiveCallBack callBack = new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                // An answer for a room left or replaced meanwhile is dropped.
                if (mEnteringRoomId != roomId) {
                    return;
                }
                mEnteringRoomId = 0;
                mRoomId = roomId;
                LogUtil.d("----------enter room " + roomId + " as " + mRole);
                getEventHandler().onRoomEnter(true, 0, "", "");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (mEnteringRoomId != roomId) {
                    return;
                }
                mEnteringRoomId = 0;
                mRoomId = 0;
                getEventHandler().onRoomEnter(false, errCode, module, errMsg);
            }
        };
        if (isCreator) {
            ILVLiveManager.getInstance().createRoom(roomId, option, callBack);
        } else {
            ILVLiveManager.getInstance().joinRoom(roomId, option, callBack);
        }
    }

    private static String getHostId(boolean isCreator) {
        if (isCreator) {
            UserInfo userInfo = Session.getInstance().getCurUserInfo();
            return userInfo == null ? "" : userInfo.uid;
        }
        Live live = LiveControl.mLiveControl == null ? null : LiveControl.mLiveControl.mLive;
        if (live == null) {
            return "";
        }
        if (live.anchor != null && StringUtil.isNotNull(live.anchor.uid)) {
            return live.anchor.uid;
        }
        return StringUtil.isNotNull(live.uid) ? live.uid : "";
    }

    private static LiveEventHandler getEventHandler() {
        return BullApplication.getInstance().getLiveEventHandler();
    }

    /**
     * Leaves the room (or gives up entering it), ending a PK link first; does nothing when no
     * room was entered.
     */
    public void exitRoom() {
        if (mRoomId == 0 && mEnteringRoomId == 0) {
            return;
        }
        mEnteringRoomId = 0;
        if (mPkRoomId != 0) {
            ILiveRoomManager.getInstance().unlinkRoom(null);
            clearPk();
        }
        mRoomId = 0;
        mRole = ROLE_GUEST;
        ILVLiveManager.getInstance().quitRoom(null);
    }

    public void setNetType(int netType) {
        if (mNetType != netType) {
            LogUtil.d("----------live net type " + mNetType + " -> " + netType);
        }
        mNetType = netType;
    }

    /**
     * The anchor's role in or out of a PK, in the given definition. Viewers keep their role.
     */
    public void changeRole(boolean isPk, boolean isSdRole) {
        mIsSdRole = isSdRole;
        final String role = getRole(mIsCreator, isSdRole, isPk);
        if (mRoomId == 0 || role.equals(mRole)) {
            mRole = role;
            return;
        }
        ILiveRoomManager.getInstance().changeRole(role, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                mRole = role;
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                LogUtil.d("----------change role to " + role + " failed: " + errCode + " " + errMsg);
            }
        });
    }

    /**
     * Links this anchor's room with the opponent's for a PK, with the key the server signed for
     * it (getPkSign): roomId and userId are the opponent's, lsid the PK session's. isRetryLink
     * marks a link made again for a PK already running when the room was entered. Failure is
     * told to the user.
     */
    public void startPk(final Activity activity, final boolean isRetryLink, final int roomId, final String userId,
                        String lsid, String pkAuthenticKey) {
        if (mRoomId == 0 || !mIsCreator || roomId == 0 || StringUtil.isNull(userId)) {
            return;
        }
        if (roomId == mPkRoomId && userId.equals(mPkUserId)) {
            return;
        }
        mPkRoomId = roomId;
        mPkUserId = userId;
        changeRole(true, mIsSdRole);
        ILiveRoomManager.getInstance().linkRoom(roomId, userId, pkAuthenticKey, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                LogUtil.d("----------pk link " + (isRetryLink ? "again " : "") + "with room " + roomId);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                clearPk();
                changeRole(false, mIsSdRole);
                if (activity != null && !activity.isFinishing()) {
                    CommonUtil.showToast("PK连线失败，请重试");
                }
            }
        });
    }

    /**
     * Ends the PK link and goes back to the plain anchor role in the given definition.
     */
    public void giveUpPk(boolean isSdRole) {
        if (mPkRoomId != 0) {
            ILiveRoomManager.getInstance().unlinkRoom(null);
        }
        clearPk();
        changeRole(false, isSdRole);
    }

    /**
     * This anchor refused the PK the anchor uid invited it to; a link already made with that
     * anchor is ended.
     */
    public void refusePK(Context context, String uid) {
        if (mPkRoomId != 0 && StringUtil.isNotNull(uid) && uid.equals(mPkUserId)) {
            giveUpPk(mIsSdRole);
        }
    }

    private void clearPk() {
        mPkRoomId = 0;
        mPkUserId = null;
    }
}
