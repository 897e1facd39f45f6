// Stand-in for the Tencent iLive SDK (not served here): room lifecycle hooks the app forwards from its
// activity, the member's role in the room, and the cross-room link two anchors use for a PK. There is
// no AV server here: changing role, linking and unlinking are kept as state and reported as success
// through the caller's callback on the main thread.
package com.tencent.ilivesdk.core;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ilivesdk.ILiveCallBack;

public class ILiveRoomManager {

    private static final ILiveRoomManager sInstance = new ILiveRoomManager();

    private volatile boolean paused;
    private volatile String role;
    /** The room linked with the current one, 0 when none. */
    private volatile int linkedRoomId;

    public static ILiveRoomManager getInstance() {
        return sInstance;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    /** Switches the member to another role (the role names are the app's, configured for its SDK account). */
    public int changeRole(String role, ILiveCallBack callBack) {
        this.role = role;
        answer(callBack);
        return 0;
    }

    /** Links the current room with another anchor's room, authorised by sign. */
    public int linkRoom(int roomId, String userId, String sign, ILiveCallBack callBack) {
        linkedRoomId = roomId;
        answer(callBack);
        return 0;
    }

    /** Ends the link, if any; the callback may be null. */
    public int unlinkRoom(ILiveCallBack callBack) {
        linkedRoomId = 0;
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
