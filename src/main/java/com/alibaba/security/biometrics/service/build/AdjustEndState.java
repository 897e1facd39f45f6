/*
 * Handles the end of the adjust phase: on message 3 it accepts the best frame once, copies its
 * detection counters into the shared result and reports an event with id "10005". It then starts
 * face recognition on the frame if that is enabled. When no actions are configured, it stores a
 * cover image and sends the message that starts the next step. All state is read from and written
 * to the ABDetectContext singleton and the owning StateMachine.
 */
package com.alibaba.security.biometrics.service.build;

import android.os.Bundle;
import android.os.Message;

import com.alibaba.security.biometrics.service.model.ABDetectContext;
import com.alibaba.security.biometrics.service.model.detector.ABFaceFrame;
import com.alibaba.security.biometrics.service.util.BitmapUtil;
import com.alibaba.security.biometrics.service.util.FaceImageUtil;
import com.alibaba.security.common.log.Logger;

/**
 * 状态机调整完成状态
 */
public class AdjustEndState extends BaseState {


    public AdjustEndState(StateMachine context) {
        super(context);
    }

    @Override
    public void exit() {
        if (Logger.isEnabled()) {
            Logger.debug("ALBiometricsState", "AdjustEndState exit()");
        }
    }

    @Override
    public void enter() {
        if (Logger.isEnabled()) {
            Logger.debug("ALBiometricsState", "AdjustEndState enter()");
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 3:
                doAdjustEnd((ABFaceFrame) msg.obj);
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Runs on the state machine's thread. Recognition runs either as a task posted to the work
     * handler or by a direct call, so the next message can be sent before recognition has
     * finished.
     */
    private void doAdjustEnd(ABFaceFrame adjustBestFrame) {
        if (Logger.isEnabled()) {
            Logger.debug("ALBiometricsState", "AdjustEndState doAdjustEnd start ...");
        }

        // 状态已经切换过，adjustEnd无效
        if (ABDetectContext.getInstance().getCurrentPhase() != DetectPhase.ADJUST_BEGIN) {
            return;
        }

        // Moving the phase to ADJUST_END makes the guard above reject any repeated message 3, so
        // the best frame, counters and event are recorded only once per session.
        ABDetectContext.getInstance().setCurrentPhase(DetectPhase.ADJUST_END);
        ABDetectContext.getInstance().setBestFrame(adjustBestFrame);

        // The quality image is updated from the best frame before the adjust counters are copied,
        // using the result's current qi value.
        context.updateQualityImage(adjustBestFrame, ABDetectContext.getInstance().getResult().getQi());

        // 设置调整阶段动作类型数，结束时间，动作类型
        ABDetectContext.getInstance().getResult().getAdjustAction().setEc(adjustBestFrame.getDetectInfo().getEc());
        ABDetectContext.getInstance().getResult().getAdjustAction()
                       .setEtcc(adjustBestFrame.getDetectInfo().getEtcc());
        ABDetectContext.getInstance().getResult().getAdjustAction()
                       .setEcpc(adjustBestFrame.getDetectInfo().getEcpc());
        ABDetectContext.getInstance().getResult().getAdjustAction()
                       .setEcResult(adjustBestFrame.getDetectInfo().getEcResult());

        // 调整检测阶段结束

        context.notifyStateChanged(4);

        // The event always carries result 1, the total frame count and the adjust-phase blink
        // count.
        Bundle bundle = new Bundle();
        bundle.putInt("result", 1);
        bundle.putInt("frm_c", ABDetectContext.getInstance().getFrameCount());
        // 调整阶段眨眼次数
        bundle.putInt("blink_t", ABDetectContext.getInstance().getAjustBlinkTimes());
        EventReporter.getInstance().recordEvent("10005", bundle);

        if (params.faceRecognizeEnable) {
            if (params.faceImgCheckEnable) {
                // When image checking is on, recognition runs only for a frame that has a face; a
                // faceless frame starts no recognition here.
                if (adjustBestFrame.hasFace()) {
                    final byte[] frameData = adjustBestFrame.getImageData();
                    final int width = adjustBestFrame.getImageWidth();
                    final int height = adjustBestFrame.getImageHeight();
                    final int angle = adjustBestFrame.getImageAngle();
                    // The frame's data and geometry are captured now, so the posted task uses this
                    // frame even if the best frame changes before the task runs.
                    context.getWorkHandler().post(new FrameRecognizeTask(this, frameData, width, height, angle));
                }
            } else if (ABDetectContext.getInstance().getResult().getRecognizeResult() == -1) {
                if (Logger.isEnabled()) {
                    Logger.debug("ALBiometricsState",
                            "AdjustEndState ... faceRecognizeEnable==false && recognizeResult == ALBiometricsResult"
                                    + ".UNDEFINED");
                }
                // With image checking off, recognition is prepared synchronously, and only when
                // the recognize result is still -1.
                context.prepareRecognizeImage(adjustBestFrame.getImageData(), adjustBestFrame.getImageWidth(),
                        adjustBestFrame.getImageHeight(),
                        adjustBestFrame.getImageAngle());
            }
        }


        //保存最优帧封面图
        if (params.actionCount == 0) {
            // The cover is the best frame's image mirrored left to right, and is set only in the
            // no-action mode.
            ABDetectContext.getInstance().setCoverBitmap(
                    BitmapUtil.flipLeftRight((FaceImageUtil.getImageFromFaceFrame(adjustBestFrame)))
            );
            if (params.reflectEnable) {
                if (context.isReflectAvailable()) {
                    // 无动作模式，下一阶段是反光检测
                    context.sendEmptyMessage(8);
                } else {
                    // When reflect detection is wanted but not available, the current illuminance
                    // and reflect adjust code 402 are stored, and message 887 is sent instead of
                    // 8.
                    ABDetectContext.getInstance().getResult()
                                   .setIlluminance(ABDetectContext.getInstance().getIlluminance());
                    ABDetectContext.getInstance().getResult().setReflectAdjustCode(402);
                    context.sendEmptyMessage(887);
                }
                // This return skips the continued-capture setup below, so in no-action mode only
                // the reflect-disabled path reaches it.
                return;
            } else {
                // 无动作模式，下一阶段是finish
                context.sendEmptyMessage(887);
            }
        }

        // 无动作模式下，调整阶段结束后继续采集图片
        if (params.actionCount == 0 && params.needDisplayWaitingView && params.imageCount > 1) {
            // Continued capture starts with a count of 1 and the current time. With imageCount of
            // 1 the block is skipped, because the best frame already supplies the one image.
            ABDetectContext.getInstance().setQualityImageTime(System.currentTimeMillis());
            ABDetectContext.getInstance().setQualityImageCount(1);
            ABDetectContext.getInstance().setNeedContinueImage(true);
        }

        if (Logger.isEnabled()) {
            Logger.debug("ALBiometricsState", "AdjustEndState doAdjustEnd... end");
        }
    }
}
