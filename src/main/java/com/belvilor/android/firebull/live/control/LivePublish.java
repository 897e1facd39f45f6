/*
 * Holds one frame buffer and its size for pushing external video: sendInit sizes the buffer,
 * getOutputBuffer hands the array out, and sendData passes it to the SDK's video control.
 */
package com.belvilor.android.firebull.live.control;

import android.content.Context;

import com.tencent.ilivesdk.ILiveSDK;

/**
 * 推送数据封装层
 * */
public class LivePublish {

    /**
     * 输出的数据
     * */
    public byte[] outPutBuffer;
    /**
     * 上下文
     * */
    public Context context;
    /**
     * 视频推流数据的高
     * */
    public int mImageHeight;
    /**
     * 视频推流数据的宽
     * */
    public int mImageWidth;

    public LivePublish(Context context) {
        this.context = context;
    }

    public void destroy() {
        outPutBuffer = null;
    }

    public byte[] getOutputBuffer() {
        return outPutBuffer;
    }

    public void sendInit(int imageWidth, int imageHeight) {
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        // Allocates width*height*3/2 bytes, so 640x480 gives 307200*3/2 = 460800; each call
        // replaces the previous buffer.
        outPutBuffer = new byte[mImageWidth * mImageHeight * 3/2];
    }

    /**
     * 视频推流方法
     * */
    public void sendData() {
        if (ILiveSDK.getInstance().getAvVideoCtrl() != null) {

            // Before sendInit or after destroy the buffer is null, so the frame is skipped.
            if (outPutBuffer == null) {
                return;
            }

            ILiveSDK.getInstance().getAvVideoCtrl().fillExternalCaptureFrame(outPutBuffer,
                    outPutBuffer.length, 0, mImageWidth, mImageHeight,
                    0, 0,
                    1);
        }
    }
}
