// Stand-in for the Tencent iLive SDK (not served here): room lifecycle hooks the app forwards from its
// activity.
package com.tencent.ilivesdk.core;

public class ILiveRoomManager {

    private static final ILiveRoomManager sInstance = new ILiveRoomManager();

    private volatile boolean paused;

    public static ILiveRoomManager getInstance() {
        return sInstance;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }
}
