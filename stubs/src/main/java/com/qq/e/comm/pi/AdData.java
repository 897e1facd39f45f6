// Stand-in for the Tencent GDT ad SDK (not served here): what an express ad view shows.
package com.qq.e.comm.pi;

public interface AdData {
    /** 2 is a video, 1 an image. */
    int getAdPatternType();
}
