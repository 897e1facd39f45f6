// Stand-in for the Tencent LiveSDK (not served here): options of a live room: its host, and who is told of the
// members' video and audio.
package com.tencent.livesdk;

import com.tencent.ilivesdk.ILiveMemStatusLisenter;
import com.tencent.ilivesdk.ILiveRecvFirstFrameListener;

public class ILVLiveRoomOption {

    final String hostId;
    ILiveMemStatusLisenter memberStatusListener;
    ILiveRecvFirstFrameListener firstFrameListener;

    public ILVLiveRoomOption(String hostId) {
        this.hostId = hostId;
    }

    public ILVLiveRoomOption setRoomMemberStatusLisenter(ILiveMemStatusLisenter listener) {
        memberStatusListener = listener;
        return this;
    }

    public ILVLiveRoomOption setRecvFirstFrameListener(ILiveRecvFirstFrameListener listener) {
        firstFrameListener = listener;
        return this;
    }
}
