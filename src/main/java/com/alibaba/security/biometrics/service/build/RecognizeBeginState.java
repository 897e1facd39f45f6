/*
 * Waits for a face-comparison result: enter records the phase and its start time and reports state
 * 7. Each message-6 frame is either forwarded as message 7 once the phase has lasted longer than
 * 3000 ms, or passed to a RecognizeFrameTask on the work handler. That task sends message 7 once
 * it has prepared the frame.
 */
package com.alibaba.security.biometrics.service.build;

import android.os.Message;

import com.alibaba.security.biometrics.service.model.ABDetectContext;
import com.alibaba.security.biometrics.service.model.detector.ABFaceFrame;
import com.alibaba.security.common.log.Logger;

/**
 * 状态机人脸识别开始状态
 */
public class RecognizeBeginState extends BaseState {

    public RecognizeBeginState(StateMachine context) {
        super(context);
    }

    @Override
    public void exit() {
        if (Logger.isEnabled()) {
            Logger.debug("ALBiometricsState", "RecognizeBeginState exit()");
        }
    }

    @Override
    public void enter() {
        if (Logger.isEnabled()) {
            Logger.debug("ALBiometricsState", "RecognizeBeginState enter()");
        }
        ABDetectContext.getInstance().setCurrentPhase(DetectPhase.RECOGNIZE_BEGIN);
        // This start time is the reference for the 3000 ms timeout in doRecognizeStart.
        ABDetectContext.getInstance().setRecognizePhaseBeginTime(System.currentTimeMillis());
        // 等待人脸比对结果阶段开始
        context.notifyStateChanged(7);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 6:
                if (msg.obj != null) {
                    doRecognizeStart((ABFaceFrame) msg.obj);
                }
                return true;
            default:
                break;
        }
        return false;
    }


    private void doRecognizeStart(ABFaceFrame frame) {
        if (Logger.isEnabled()) {
            Logger.debug("ALBiometricsState", "RecognizeBeginState doRecognizeStart start ...");
        }

        // 防止超时
        if ((System.currentTimeMillis() - ABDetectContext.getInstance().getRecognizePhaseBeginTime()) >
                3000) {
            // For example, a phase that began at 10000 ms gets a frame at 13001 ms, which is 3001
            // ms later and over the limit, so the frame is forwarded directly. A frame at 13000 ms
            // is not forwarded this way.
            context.sendFrameMessage(7, frame);
        } else {
            // Before the timeout, with image checking off, the frame is not processed, and only
            // the timeout path can advance the phase.
            if (params.faceImgCheckEnable) {
                // 处于人脸比对阶段
                if (Logger.isEnabled()) {
                    Logger.debug("ALBiometricsState", "RecognizeBeginState... in RECOGNIZING");
                }
                // Frames without a face are dropped; the next frame or the timeout moves the phase
                // on.
                if (frame.hasFace()) {
                    // 分发人脸比对事件
                    context.getWorkHandler().post(new RecognizeFrameTask(this, frame));
                }
            }
        }


        if (Logger.isEnabled()) {
            Logger.debug("ALBiometricsState", "RecognizeBeginState doRecognizeStart... end");
        }
    }
}
