// Stand-in for the Tencent LiveSDK (not served here): options of a live room; only the host is kept.
package com.tencent.livesdk;

public class ILVLiveRoomOption {

    private final String hostId;

    public ILVLiveRoomOption(String hostId) {
        this.hostId = hostId;
    }
}
