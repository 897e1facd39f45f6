// Stand-in for the Tencent iLive SDK (not served here): told when the first video frame of a member (identifier)
// is received.
package com.tencent.ilivesdk;

public interface ILiveRecvFirstFrameListener {
    void onFirstFrameRecved(String identifier);
}
