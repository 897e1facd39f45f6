/*
 * Fills the biometrics parameters in two passes on top of what the base helper holds for the
 * Bundle. setDefaultParams derives stepAdjust, faceImgCheckEnable and faceRecognizeRetry from the
 * action count, keeping caller-supplied values where the Bundle already has the key, and then
 * calls setParamsFromConfig. That second pass copies each BiometricsConfig field that is set into
 * its matching parameter key, so config values are applied after the defaults.
 */
package com.alibaba.security.biometrics.service.build;

import android.os.Bundle;

import com.alibaba.security.biometrics.service.model.params.ALBiometricsKeys;
import com.alibaba.security.biometrics.service.model.params.ALBiometricsParams;
import com.alibaba.security.biometrics.service.model.params.BiometricsConfig;
import com.alibaba.security.biometrics.service.util.params.ParamsHelper;
import com.alibaba.security.common.log.Logging;
import com.alibaba.security.common.utils.DataUtils;

/**
 * ALBiometricsParams 帮助类
 */
public class BiometricsParamsHelper extends ParamsHelper<ALBiometricsParams> implements ALBiometricsKeys {

    public static final String TAG = "ABParamsHelper";

    /**
     * setDefaultParams runs after super because it reads getParams() from the base helper.
     */
    public BiometricsParamsHelper(Bundle params) {
        super(params);
        setDefaultParams(params);
    }

    /**
     * Runs only when the Bundle carries a "biometricsConfig" string. That string only serves as a
     * gate; the values themselves come from biometricsConfig on the current params object. Integer
     * fields use -1 for "not set", and flag fields map 1 to true and any other non-negative value
     * to false.
     */
    private void setParamsFromConfig(Bundle params) {

        if (params == null) {
            return;
        }
        String configStr = params.getString("biometricsConfig");
        if (configStr == null) {
            return;
        }
        ALBiometricsParams alParams = getParams();
        if (alParams == null) {
            return;
        }
        BiometricsConfig configModel = alParams.biometricsConfig;
        if (configModel == null) {
            return;
        }
        // 减步
        if (configModel.adjustStep > -1) {
            setParam("stepAdjust", configModel.adjustStep == 1);
        }
        // 动作
        if (configModel.actionCount > -1) {
            setParam("actionCount", configModel.actionCount);
        }
        // 动作策略
        if (configModel.actions != null) {
            // Actions are a "|"-separated list of integers, so "1|3|2" becomes {1, 3, 2}. A single
            // non-numeric entry, or an empty string, makes parseInt throw; the error is logged and
            // strategy is not set at all.
            try {
                String[] ss = configModel.actions.split("\\|");
                int[] ii = new int[ss.length];
                for (int i = 0; i < ss.length; i++) {
                    ii[i] = Integer.parseInt(ss[i]);
                }
                setParam("strategy", ii);
            } catch (Throwable e) {
                Logging.exception(TAG, e);
            }
        }

        // 最小人像
        if (configModel.lessImageMode > -1) {
            setParam("lessImageMode", configModel.lessImageMode == 1);
        }

        // 大图尺寸
        if (configModel.bigImageSize > -1) {
            setParam("bigImageSize", configModel.bigImageSize);
        }

        // 错误动作提示
        if (configModel.detectWrongAction > -1) {
            setParam("detectWrongAction", configModel.detectWrongAction == 1);
        }

        // 遮挡
        if (configModel.detectOcclusion > -1) {
            setParam("detectOcclusion", configModel.detectOcclusion == 1);
        }

        // 图片数量
        if (configModel.imageCount > -1) {
            setParam("imageCount", configModel.imageCount);
        }

        // 图片间隔
        if (configModel.imageIntervals > -1) {
            setParam("imageIntervals", configModel.imageIntervals);
        }

        // 堆叠
        if (configModel.enableRecap > -1) {
            setParam("recapEnable", configModel.enableRecap == 1);
        }

        // 堆叠模式
        if (configModel.recapMode > -1) {
            setParam("recapMode", configModel.recapMode);
        }

        // 堆叠阈值
        if (configModel.recapThreshold > -1) {
            setParam("recapThreshold", configModel.recapThreshold);
        }

        // 人脸识别
        if (configModel.recognizeEnable > -1) {
            setParam("faceRecognizeEnable", configModel.recognizeEnable == 1);
        }

        // 人脸识别模型
        if (configModel.recognizeModelPath != null) {
            setParam("faceRecognizeModelPath", configModel.recognizeModelPath);
        }

        // 人脸识别模板feature
        String feature = configModel.recognizeTargetData;
        if (feature == null) {
            feature = configModel.recognizeTemplateFeature;
        }
        if (feature != null) {
            // If decoding throws, the error is logged and faceRecognizeTargetData is left unset.
            try {
                setParam("faceRecognizeTargetData", DataUtils.decode(feature));
            } catch (Throwable e) {
                Logging.exception(TAG, e);
            }
        }

        // 显示waiting view
        if (configModel.displayWaitingView > -1) {
            setParam("needDisplayWaitingView", configModel.displayWaitingView == 1);
        }

        // 光反
        if (configModel.enableReflect > -1) {
            setParam("reflectEnable", configModel.enableReflect == 1);
        }

        // 光反模式
        if (configModel.reflectMode > -1) {
            setParam("reflectMode", configModel.reflectMode);
        }

        // 光反阈值
        if (configModel.reflectILThreshold > -1) {
            setParam("reflectILThreshold", configModel.reflectILThreshold);
        }

        // 光反距离阈值
        if (configModel.reflectDistanceThreshold > -1) {
            setParam("reflectDistanceThreshold", configModel.reflectDistanceThreshold);
        }
        // 光反错误阈值
        if (configModel.reflectPrevFailThreshold > -1) {
            setParam("reflectPrevFailThreshold", configModel.reflectPrevFailThreshold);
        }

        // checkFailed动作提示
        if (configModel.actionWhileCheckFail > -1) {
            setParam("actionWhileCheckFail", configModel.actionWhileCheckFail);
        }

        // checkFailed动作策略
        if (configModel.strategyWhileCheckFail != null) {
            // Parsed the same way as actions: every entry must be an integer, or the whole list is
            // skipped.
            try {
                String[] ss = configModel.strategyWhileCheckFail.split("\\|");
                int[] ii = new int[ss.length];
                for (int i = 0; i < ss.length; i++) {
                    ii[i] = Integer.parseInt(ss[i]);
                }
                setParam("strategyWhileCheckFail", ii);
            } catch (Throwable e) {
                Logging.exception(TAG, e);
            }
        }

        // 背景检测间隔
        if (configModel.bgDetectTimeIntervals > -1) {
            setParam("bgDetectTimeIntervals", configModel.bgDetectTimeIntervals);
        }

        // 背景颜色阈值
        if (configModel.bgDetectColorThreshold > -1) {
            setParam("bgDetectColorThreshold", configModel.bgDetectColorThreshold);
        }

        // 成功是否录制视频
        if (configModel.needSuccessVideo > -1) {
            setParam("needSuccessVideo", configModel.needSuccessVideo == 1);
        }

        // 失败是否录制视频
        if (configModel.needFailVideo > -1) {
            setParam("needFailVideo", configModel.needFailVideo == 1);
        }

        // 授权码
        if (configModel.licenseData != null) {
            // The license data is decoded before it is set; a decoding failure is logged and
            // leaves licenseData unset, independently of licenseTimeData below.
            try {
                setParam("licenseData", DataUtils.decode(configModel.licenseData));
            } catch (Throwable e) {
                Logging.exception(TAG, e);
            }
        }

        // 时间
        if (configModel.licenseTimeData != null) {
            try {
                setParam("licenseTimeData", DataUtils.decode(configModel.licenseTimeData));
            } catch (Throwable e) {
                Logging.exception(TAG, e);
            }
        }
    }

    /**
     * Defaults depend on actionCount. With 1, stepAdjust defaults to false unless the Bundle has
     * the key; with 0 it is set to true whether or not the Bundle has it; other counts leave it
     * alone.
     */
    private void setDefaultParams(Bundle params) {
        if (params == null) {
            return;
        }
        ALBiometricsParams alParams = getParams();
        if (alParams.actionCount == 1) {// 一步式
            if (!params.containsKey("stepAdjust")) {
                setParam("stepAdjust", false);
            }
        } else if (alParams.actionCount == 0) {
            setParam("stepAdjust", true);
        }
        // For example, actionCount 3 gives faceImgCheckEnable true and actionCount 0 gives false,
        // unless the Bundle already contains the key.
        if (!params.containsKey("faceImgCheckEnable")) {
            if (alParams.actionCount >= 1) {
                setParam("faceImgCheckEnable", true);
            } else {
                setParam("faceImgCheckEnable", false);
            }
        }
        // Follows the same rule as faceImgCheckEnable: on whenever at least one action is
        // requested.
        if (!params.containsKey("faceRecognizeRetry")) {
            if (alParams.actionCount >= 1) {
                setParam("faceRecognizeRetry", true);
            } else {
                setParam("faceRecognizeRetry", false);
            }
        }
        // Called last, so config values are set after the defaults chosen above.
        setParamsFromConfig(params);
    }

}
