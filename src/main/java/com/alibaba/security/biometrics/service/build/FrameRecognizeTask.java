/*
 * Runnable posted by AdjustEndState to the work handler, which prepares a recognition image from
 * frame data captured at posting time.
 */
package com.alibaba.security.biometrics.service.build;

import com.alibaba.security.common.log.Logger;

public class FrameRecognizeTask implements Runnable {

    public final byte[] frameData;
    public final int width;
    public final int height;
    public final int angle;

    public final AdjustEndState state;

    public FrameRecognizeTask(AdjustEndState state, byte[] frameData, int width, int height,
                              int angle) {
        this.state = state;
        this.frameData = frameData;
        this.width = width;
        this.height = height;
        this.angle = angle;
    }

    @Override
    public void run() {
        try {
            // The return value of prepareRecognizeImage is ignored. Any throwable is logged, so it
            // does not escape into the handler's thread.
            state.context.prepareRecognizeImage(frameData, width, height, angle);
        } catch (Throwable t) {
            Logger.error(BaseState.TAG, t);
        }
    }
}
