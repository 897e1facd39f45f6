// Stand-in for the Tencent LiteAV UGC SDK (com.tencent.ugc.TXVideoEditConstants, not served here):
// the video file info TXVideoInfoReader returns.
package com.tencent.ugc;

public class TXVideoEditConstants {
    public static class TXVideoInfo {
        public int width;
        public int height;
    }
}
