/*
 * Builds a FaceDetectResult from one detected frame and hands it on. On message 99, doFaceDetect
 * copies scores, quality metrics, image size and pose data from the frame's detect info. For a
 * frame with a face it adds face count, positions, the success flag and error codes from the
 * frame's extras. It then stores the result in ABDetectContext and sends message 100.
 */
package com.alibaba.security.biometrics.service.build;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Message;

import com.alibaba.security.biometrics.service.model.ABDetectContext;
import com.alibaba.security.biometrics.service.model.detector.ABFaceFrame;
import com.alibaba.security.common.log.Logger;

/**
 * 状态机人脸截图检测状态
 */
public class FaceDetectState extends BaseState {

    public FaceDetectState(StateMachine context) {
        super(context);
    }

    @Override
    public void exit() {
        if (Logger.isEnabled()) {
            Logger.debug("ALBiometricsState", "FaceDetectState exit()");
        }
    }

    @Override
    public void enter() {
        if (Logger.isEnabled()) {
            Logger.debug("ALBiometricsState", "FaceDetectState enter()");
        }
        ABDetectContext.getInstance().setCurrentPhase(DetectPhase.FACE_DETECT);
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 99:
                // A null frame is still reported as handled, but no result is stored and message
                // 100 is not sent.
                if (msg.obj != null) {
                    doFaceDetect((ABFaceFrame) msg.obj);
                }
                return true;
            default:
                break;
        }
        return false;
    }

    private void doFaceDetect(ABFaceFrame frame) {
        if (Logger.isEnabled()) {
            Logger.debug("ALBiometricsState", "FaceDetectState doFaceDetect start ...");
        }

        // 构造faceDetectResult对象
        final FaceDetectResult faceResult = new FaceDetectResult();
        // Without detect info, none of the metric fields below are set and the result keeps its
        // defaults.
        if (frame != null && frame.getDetectInfo() != null) {
            // 分数
            if (frame.getDetectInfo().getPrimaryScore() > 0) {
                faceResult.setScore(frame.getDetectInfo().getPrimaryScore());
            } else {
                if (frame.getDetectInfo().getSecondaryScore() >= 0) {
                    faceResult.setScore(frame.getDetectInfo().getSecondaryScore());
                }
            }

            // 人脸质量
            if (frame.getDetectInfo().getQuality() >= 0) {
                // Negative quality or clarity values are not copied, so the result keeps its
                // defaults for them.
                faceResult.setQuality(frame.getDetectInfo().getQuality());
            }

            // 清晰度
            if (frame.getDetectInfo().getClarity() >= 0) {
                faceResult.setClarity(frame.getDetectInfo().getClarity());
            }

            // 宽度高度
            faceResult.setImageWidth(frame.getImageWidth());
            faceResult.setImageHeight(frame.getImageHeight());

            // 质量结果信息，亮度
            faceResult.setQualityResult(frame.getDetectInfo().getQualityResult());
            // 图像边界
            faceResult.setImageBorder(frame.getDetectInfo().getImageBorder());
            // 姿态角信息
            faceResult.setPoseAngles(frame.getDetectInfo().getPoseAngles());
            // 人脸亮度平均值
            faceResult.setBrightnessAverage(frame.getDetectInfo().getBrightnessAverage());
            // 人脸亮度最大值
            faceResult.setBrightnessMax(frame.getDetectInfo().getBrightnessMax());
            // 人脸亮度最小值
            faceResult.setBrightnessMin(frame.getDetectInfo().getBrightnessMin());
            // 瞳孔间距
            faceResult.setPupilDistance(frame.getDetectInfo().getPupilDistance());
            // process时间
            faceResult.setProcessTime(frame.getDetectInfo().getProcessTime());
        }

        // Face-specific fields are filled only when a face was found; otherwise the result carries
        // only the metrics above.
        if (frame != null && frame.hasFace()) {
            // 人脸数量
            faceResult.setFaceCount(frame.facesDetected());
            // 人脸位置
            if (frame.getFacePos() != null) {
                // New RectF and Rect objects are built, so the result does not share rectangle
                // objects with the frame.
                faceResult.setFacePosition(new RectF(frame.getFacePos()));
            }
            // 人脸大小
            if (frame.getFaceSize() != null) {
                faceResult.setFaceSize(new Rect(frame.getFaceSize()));
            }
            // 人眼位置
            faceResult.setEyePosition(frame.getDetectInfo().getEyePosition());

            // 判断是否检测成功
            if (frame.getExts() != null && frame.getExts().containsKey("K_RESULT")) {
                // The success flag is read only when the key is present, with false as the
                // fallback.
                faceResult.setSuccess(frame.getExts().getBoolean("K_RESULT", false));
                if (faceResult.isSuccess() && dataManager.getFrames() != null
                        && dataManager.getFrames().size() > 0) {
                    // The image data comes from the first frame held by the data manager, not from
                    // this frame, and only when detection succeeded and that list is non-empty.
                    faceResult.setImageData(((ABFaceFrame) dataManager.getFrames().get(0)).getImageData());
                }
            }

            // 获取失败错误码
            if (frame.getExts() != null && frame.getExts().containsKey("K_ERROR_CODE")) {
                int[] errorCodes = frame.getExts().getIntArray("K_ERROR_CODE");
                faceResult.setErrorCodes(errorCodes);
            }

        }

        // The result is stored before message 100 is sent, so whatever handles 100 can read it
        // from the context.
        ABDetectContext.getInstance().getResult().setFaceResult(faceResult);
        context.sendEmptyMessage(100);

        if (Logger.isEnabled()) {
            Logger.debug("ALBiometricsState", "FaceDetectState doFaceDetect... end");
        }
    }
}
