// Stand-in for the Tencent LiveSDK (not served here): the live room manager. There is no AV server here;
// creating, joining and quitting a room report success through the caller's callback on the main thread. The
// device's part, plain: a member who joins a room with a host receives the host's camera video and audio, told
// to the option's listeners after the success.
package com.tencent.livesdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveConstants;
import com.tencent.ilivesdk.view.AVRootView;

public class ILVLiveManager {

    private static final ILVLiveManager sInstance = new ILVLiveManager();

    private AVRootView avRootView;
    /** The room currently in, 0 when none. */
    private volatile int roomId;

    public static ILVLiveManager getInstance() {
        return sInstance;
    }

    public void setAvVideoView(AVRootView view) {
        avRootView = view;
    }

    public int createRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        return enter(roomId, callBack);
    }

    public int joinRoom(final int roomId, final ILVLiveRoomOption option, ILiveCallBack callBack) {
        enter(roomId, callBack);
        if (option.hostId == null || option.hostId.isEmpty()) {
            return 0;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ILVLiveManager.this.roomId != roomId) {
                    return;
                }
                String[] host = {option.hostId};
                if (option.memberStatusListener != null) {
                    option.memberStatusListener.onEndpointsUpdateInfo(ILiveConstants.TYPE_MEMBER_CHANGE_HAS_CAMERA_VIDEO, host);
                    option.memberStatusListener.onEndpointsUpdateInfo(ILiveConstants.TYPE_MEMBER_CHANGE_HAS_AUDIO, host);
                }
                if (option.firstFrameListener != null) {
                    option.firstFrameListener.onFirstFrameRecved(option.hostId);
                }
            }
        });
        return 0;
    }

    /** Leaves the current room, if any; the callback may be null. */
    public int quitRoom(ILiveCallBack callBack) {
        roomId = 0;
        answer(callBack);
        return 0;
    }

    private int enter(int roomId, ILiveCallBack callBack) {
        this.roomId = roomId;
        answer(callBack);
        return 0;
    }

    @SuppressWarnings("unchecked")
    private static void answer(final ILiveCallBack callBack) {
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(null);
            }
        });
    }
}
