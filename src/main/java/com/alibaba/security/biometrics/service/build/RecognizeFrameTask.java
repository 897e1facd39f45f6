/*
 * Work-handler task that prepares a recognition image from one frame and, when that succeeds,
 * sends the frame back to the state machine as message 7.
 */
package com.alibaba.security.biometrics.service.build;

import com.alibaba.security.biometrics.service.model.ABDetectContext;
import com.alibaba.security.biometrics.service.model.detector.ABFaceFrame;
import com.alibaba.security.common.log.Logger;

public class RecognizeFrameTask implements Runnable {

    public final ABFaceFrame frame;

    public final RecognizeBeginState state;

    public RecognizeFrameTask(RecognizeBeginState state, ABFaceFrame frame) {
        this.state = state;
        this.frame = frame;
    }

    @Override
    public void run() {
        try {
            // The task runs later than it was posted, so it does nothing if the machine has
            // already left RECOGNIZE_BEGIN, for example after the timeout path has sent message 7.
            if (ABDetectContext.getInstance().getCurrentPhase() != DetectPhase.RECOGNIZE_BEGIN) {
                return;
            }

            boolean suc = state.context.prepareRecognizeImage(frame.getImageData(), frame.getImageWidth(),
                    frame.getImageHeight(),
                    frame.getImageAngle());

            // 处理成功时，分发人脸比对事件
            if (suc == true) {
                // A failed preparation sends nothing, so the phase waits for the next frame or the
                // timeout.
                state.context.sendFrameMessage(7, frame);
            }
        } catch (Throwable t) {
            // Throwables are swallowed, and they are logged only when logging is enabled.
            if (Logger.isEnabled()) {
                Logger.error(BaseState.TAG, t);
            }
        }
    }
}
