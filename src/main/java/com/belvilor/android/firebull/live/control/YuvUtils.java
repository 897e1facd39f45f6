/*
 * Declares static native methods backed by the YuvOsd library, each taking a byte array and the
 * frame width and height.
 */
package com.belvilor.android.firebull.live.control;

public class YuvUtils {

    static {
        // Runs on first use of the class; if the library can't load, an UnsatisfiedLinkError is
        // thrown.
        System.loadLibrary("YuvOsd");
    }

    public native static void nativeRotateNV21(byte[] input, byte[] output, int width, int height, int rotation);

    public native static void nativeRotateNV21Flip(byte[] input, byte[] output, int width, int height,
                                                   int rotation);

    public native static int nativeNV21ToYUV420p(byte[] nv21Data, int width, int height);

    public native static int nativeNV21ToYUV420sp(byte[] nv21Data, int width, int height);

    public native static int nativeYV12ToNV21(byte[] yv12, int width, int height);

}
