/*
 * Final step of reflected-light detection. On entry it marks the shared ABDetectContext phase as
 * REFLECT_END. It then takes each message with what 9 and reads the frame's DetectInfo. Once the
 * frame shows a reflect result of 0 or at least 5 reflect frames, it copies the figures into the
 * context's result and updates the stored count of earlier failures. On failure it picks an adjust
 * code and then reports code 887 or error -10211. In every finished case it also sends event 10040
 * with the detail bundle. An unfinished frame changes nothing.
 */
package com.alibaba.security.biometrics.service.build;

import android.os.Bundle;
import android.os.Message;

import com.alibaba.security.biometrics.service.model.ABDetectContext;
import com.alibaba.security.biometrics.service.model.detector.ABFaceFrame;
import com.alibaba.security.common.log.Logger;

/*******************************************************************************************************************
 *
 *                                  反射光检测结束态
 *
 ******************************************************************************************************************/

public class ReflectDetectEndState extends BaseState {
    public String name;


    public ReflectDetectEndState(StateMachine mStateMachine) {
        super(mStateMachine);
    }

    @Override
    public void exit() {
        if (Logger.isEnabled()) {
            Logger.log("ALBiometricsState", "ReflectDetectEndState exit()");
        }
    }

    @Override
    public void enter() {
        if (Logger.isEnabled()) {
            Logger.log("ALBiometricsState", "ReflectDetectEndState enter()");
        }
        ABDetectContext.getInstance().setCurrentPhase(DetectPhase.REFLECT_END);
    }

    @Override
    public boolean processMessage(Message message) {
        boolean isSkip = false;
        switch (message.what) {
            // Only what 9 is handled, and its obj must be an ABFaceFrame. The message counts as
            // consumed even when the frame is not yet final. Every other what returns false.
            case 9:
                doReflectDetectEnd((ABFaceFrame) message.obj);
                isSkip = true;
                break;
        }
        return isSkip;
    }

    private void doReflectDetectEnd(ABFaceFrame abFaceFrame) {
        if (Logger.isEnabled()) {
            Logger.log("ALBiometricsState", "ReflectDetectEndState doReflectDetectEnd start ...");
        }
        // A null obj or a null DetectInfo would throw here, since nothing checks for it.
        DetectInfo detectInfo = abFaceFrame.getDetectInfo();

        if (Logger.isEnabled()) {
            Logger.log("ALBiometricsState", LogBuilder.create("ReflectDetectEndState doReflectDetectEnd... reflectlog detectInfo.getReflectResult()")
                    .append(detectInfo.getReflectResult())
                    .append(" ,detectInfo.reflectScore=")
                    .append(detectInfo.getReflectScore())
                    .append("，detectInfo.reflectFrames=")
                    .append(detectInfo.getReflectFrames())
                    .append(", brightnessResult=")
                    .append(detectInfo.getBrightnessResult())
                    .append(", reflectResult=")
                    .append(detectInfo.getReflectResult())
                    .toString());
        }

        // A frame is final on success (result 0) or after 5 reflect frames. For example, result 1
        // with 3 frames is ignored and waits for more frames, while result 1 with 5 frames is
        // closed as a failure.
        if (detectInfo.getReflectResult() == 0 || detectInfo.getReflectFrames() >= 5) {

            ABDetectContext.getInstance().getResult().setReflectResult(detectInfo.getReflectResult());
            ABDetectContext.getInstance().getResult().setReflectScore(detectInfo.getReflectScore());
            ABDetectContext.getInstance().getResult().setReflectFaceResult(detectInfo.getBrightnessResult());
            ABDetectContext.getInstance().getResult().setReflectLeftEyeResult(detectInfo.getReflectLeftEyeResult());
            ABDetectContext.getInstance().getResult().setReflectRightEyeResult(detectInfo.getReflectRightEyeResult());
            ABDetectContext.getInstance().getResult().setReflectFrames(detectInfo.getReflectFrames());
            ABDetectContext.getInstance().getResult().setIso(ABDetectContext.getInstance().getIso());
            ABDetectContext.getInstance().getResult().setIlluminance(ABDetectContext.getInstance().getIlluminance());

            // The persisted failure count is loaded first, so the branches below can reset it to 0
            // on success or raise it by one on failure.
            ABDetectContext.getInstance().getResult().setReflectPrevFailTimes(LogRecordTask.getReflectPrevFailTimes());
            //检测成功
            if (detectInfo.getReflectResult() == 0) {
                LogRecordTask.saveReflectPrevFailTimes(0);
                LogRecordTask.reportResult(ResultCodes.CODE_887);
            } else {
                // For example, a stored count of 2 becomes 3 here, and 3 is saved back for the
                // next session.
                ABDetectContext.getInstance().getResult().setReflectPrevFailTimes(ABDetectContext.getInstance().getResult().getReflectPrevFailTimes() + 1);
                LogRecordTask.saveReflectPrevFailTimes(ABDetectContext.getInstance().getResult().getReflectPrevFailTimes());
                //检测失败，提示环境太亮
                if (ReflectConfig.reflectILThreshold > 0 && ABDetectContext.getInstance().getIlluminance() > 0 && ABDetectContext.getInstance().getIlluminance() > ReflectConfig.reflectILThreshold) {
                    if (Logger.isEnabled()) {
                        Logger.log("ALBiometricsState", LogBuilder.create("ReflectDetectEndState doReflectDetectEnd... setReflectAdjustCode:400,illuminance=").append(ABDetectContext.getInstance().getIlluminance()).toString());
                    }
                    ABDetectContext.getInstance().getResult().setReflectAdjustCode(400);
                } else if (ReflectConfig.reflectPrevFailThreshold > 0 && ABDetectContext.getInstance().getResult().getReflectPrevFailTimes() > ReflectConfig.reflectPrevFailThreshold) { //连续失败次数超过阈值
                    if (Logger.isEnabled()) {
                        Logger.log("ALBiometricsState", "ReflectDetectEndState doReflectDetectEnd... setReflectAdjustCode:401");
                    }
                    ABDetectContext.getInstance().getResult().setReflectAdjustCode(401);
                    // After 401 only the stored count goes back to 0, so the next session starts
                    // fresh. The result object keeps the raised value, and that value is what
                    // p_f_times reports below.
                    LogRecordTask.saveReflectPrevFailTimes(0);
                } else if (ABDetectContext.getInstance().getResult().getReflectResult() == -1 || (ABDetectContext.getInstance().getResult().getReflectLeftEyeResult() == -1 && ABDetectContext.getInstance().getResult().getReflectRightEyeResult() == -1)) {
                    if (Logger.isEnabled()) {
                        Logger.log("ALBiometricsState", "ReflectDetectEndState doReflectDetectEnd... setReflectAdjustCode:402");
                    }
                    ABDetectContext.getInstance().getResult().setReflectAdjustCode(402);
                }
                // In mode 0, a failure with no positive adjust code is reported as error -10211,
                // and one with an adjust code still reports 887. Every other mode reports 887 for
                // all failures.
                if (ReflectConfig.reflectMode == 0) {
                    if (ABDetectContext.getInstance().getResult().getReflectAdjustCode() > 0) {
                        LogRecordTask.reportResult(ResultCodes.CODE_887);
                    } else {
                        ErrorReporter.report(-10211);
                    }
                } else {
                    LogRecordTask.reportResult(ResultCodes.CODE_887);
                }
            }
            //反射光上报
            Bundle params = new Bundle();
            params.putInt("mode", ReflectConfig.reflectMode);
            params.putFloat("score", detectInfo.getReflectScore());
            params.putInt("frm", detectInfo.getReflectFrames());
            params.putInt("b_result", detectInfo.getBrightnessResult());
            params.putFloat("b_score", detectInfo.getBrightnessScore());
            params.putInt("b_frm", detectInfo.getBrightnessFrames());
            params.putString("b_scores", detectInfo.getBrightnessScores());
            params.putString("b_his", detectInfo.getBrightnessHistory());
            params.putInt("e_result", detectInfo.getEyeResult());
            params.putInt("le_result", detectInfo.getReflectLeftEyeResult());
            params.putInt("re_result", detectInfo.getReflectRightEyeResult());
            params.putInt("e_frm", detectInfo.getEyeFrames());
            params.putInt("e_v_frm", detectInfo.getEyeValidFrames());
            params.putFloat("illuminance", ABDetectContext.getInstance().getIlluminance());
            params.putInt("il_p_t", ReflectConfig.reflectILThreshold);
            params.putInt("p_f_times", ABDetectContext.getInstance().getResult().getReflectPrevFailTimes());
            EventReporter.getInstance().report("10040", params);
        }
        if (Logger.isEnabled()) {
            Logger.log("ALBiometricsState", "ReflectDetectEndState doReflectDetectEnd... end");
        }
    }
}
