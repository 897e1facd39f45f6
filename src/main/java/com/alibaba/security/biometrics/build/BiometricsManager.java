/*
 * Carries the settings of one face-verification session and launches it. A caller constructs it
 * with a context, then supplies params and extras through init, sets a listener, and optionally
 * sets the dialog flag and a config before calling open. open registers the manager with
 * TrackManager and rejects unsupported devices. It then builds the theme's download queue, checks
 * the camera unless a check dialog is requested, and finally starts either a dialog-style or a
 * full activity with this object. Each rejection sends two tracking bundles and reports its reason
 * to the listener's onCancel instead of launching.
 */
package com.alibaba.security.biometrics.build;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.security.biometrics.ALBiometricsEventListener;
import com.alibaba.security.biometrics.activity.ALBiometricsActivity;
import com.alibaba.security.biometrics.activity.ALBiometricsDialog;
import com.alibaba.security.biometrics.params.ALBiometricsKeys;
import com.alibaba.security.biometrics.params.ALBiometricsParams;
import com.alibaba.security.biometrics.theme.ALBiometricsConfig;
import com.alibaba.security.common.log.Logger;
import com.alibaba.security.common.track.model.TrackLog;
import com.alibaba.security.biometrics.build.DeviceUtils;
import com.alibaba.security.common.utils.JsonUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

public class BiometricsManager implements ALBiometricsKeys {
    public Context context;
    public boolean useDialog = false;
    /**
     * Begins as INITED; nothing in this class advances it, and other code does so through
     * setState.
     */
    public BiometricsState state = BiometricsState.INITED;
    /**
     * Non-null defaults, which init replaces wholesale.
     */
    public ALBiometricsParams params = new ALBiometricsParams();
    public Bundle extras = new Bundle();
    public static final String TAG = "ALBiometricsManager";
    public ALBiometricsEventListener eventListener;
    public ALBiometricsConfig config;

    public void open(Context context) {
        if (Logger.isEnabled()) {
            Logger.d(TAG, "open start ..." + JsonUtils.toJson(params));
        }
        TrackManager.getInstance().setManager(this);
        // Unsupported device: reason -10100 goes to both tracking and onCancel, then open returns.
        // The listener must already be set here, because this path calls it without a null check.
        if (!DeviceUtils.isSupported()) {
            Bundle bundle = new Bundle();
            // The nav flag travels as the string "1" or "0" here, but as the int 1 or 0 in the
            // second bundle.
            bundle.putString("nav", params.stepNav ? "1" : "0");
            bundle.putString("code", "10000");
            bundle.putString("eventId", "10000");
            TrackManager.getInstance().track("10000", bundle);

            Bundle event = new Bundle();
            event.putInt("succ", 0);
            event.putInt("reason", -10100);
            event.putString("code", "10031");
            event.putString("eventId", "10031");
            event.putInt("retry_tt", 0);
            event.putInt("time_show_nav", params.stepNav ? 1 : 0);
            event.putInt("time_adj_enable", params.stepAdjust ? 1 : 0);
            TrackManager.getInstance().track("10031", event);

            getEventListener().onCancel(-10100);
            return;
        }

        // 预下载主题资源
        if (null != getContext() && null != params.theme) {
            ThemeManager themeManager = ThemeManager.getInstance();
            themeManager.setContext(getContext());
            ConcurrentLinkedQueue<Bundle> queue = themeManager.buildDownloadQueue(params.theme);
            if (0 < queue.size()) {
                themeManager.prefetch(ThemeManager.ORANGE_ICON, 3);
                try {
                    Thread.sleep(150);
                } catch (Throwable th) {
                    Logger.e(TAG, th);
                }
            }
        }

        // The back-camera setting is stored before the isBackCameraEnabled query that picks the
        // checker.
        CameraConfigHelper.setBackCameraConfig(params.backCameraCfg);
        // With showCheckDialog set, no camera check runs here and open goes straight to launching.
        if (!params.showCheckDialog) {
            CameraChecker checker = CameraConfigHelper.isBackCameraEnabled() ? new CameraCheckerNew(getContext())
                    : new CameraCheckerLegacy(getContext());
            // A failed check mirrors the unsupported path, using the checker's own error code as
            // the reason. Unlike that path, it tracks and notifies only when a listener is set,
            // and it returns either way.
            if (!checker.check(params.supportX86)) {
                if (getEventListener() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("nav", params.stepNav ? "1" : "0");
                    bundle.putString("code", "10000");
                    bundle.putString("eventId", "10000");
                    TrackManager.getInstance().track("10000", bundle);
                    Bundle event = new Bundle();
                    event.putInt("succ", 0);
                    event.putInt("reason", checker.getErrorCode());
                    event.putString("code", "10031");
                    event.putString("eventId", "10031");
                    event.putInt("retry_tt", 0);
                    event.putInt("time_show_nav", params.stepNav ? 1 : 0);
                    event.putInt("time_adj_enable", params.stepAdjust ? 1 : 0);
                    TrackManager.getInstance().track("10031", event);
                    getEventListener().onCancel(checker.getErrorCode());
                }
                return;
            }
        }

        // The class name, a dot and the current epoch milliseconds; only the activity path
        // receives it.
        String tag = BiometricsManager.class.getName() + "." + System.currentTimeMillis();
        if (useDialog) {
            //启动dialog形式activity
            ALBiometricsDialog.start(getContext(), this);
        } else {
            //启动正常activity
            ALBiometricsActivity.start(getContext(), tag, this);
        }
    }

    public BiometricsState getState() {
        return state;
    }


    public Context getContext() {
        return context;
    }

    public ALBiometricsEventListener getEventListener() {
        return eventListener;
    }

    public ALBiometricsParams getParams() {
        return params;
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * Only stores the context; params, extras and state keep their field defaults until init and
     * setState.
     */
    public BiometricsManager(Context context) {
        this.context = context;
    }

    private void logTrack(TrackLog event) {
        this.getEventListener().onLogTrack(event);
    }

    public void setEventListener(ALBiometricsEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * 设置参数
     *
     * @param useDialog 是否用dialog方式启动
     */
    public void setUseDialog(boolean useDialog) {
        this.useDialog = useDialog;
    }

    /**
     * 初始化方法，用于设置参数和一些附加参数
     *
     * @param extInfo 附加参数
     * @param params  人脸识别需要的参数
     * @return BiometricsManager
     */
    public BiometricsManager init(Bundle extInfo, ALBiometricsParams params) {
        // Both values are stored as given with no null check. open dereferences params directly,
        // so it must be non-null.
        this.params = params;
        this.extras = extInfo;
        return this;
    }

    public static enum BiometricsState {
        INITED, PROCESSING, CANCELED, PROCESS_END
    }

    /**
     * Built lazily with the builder's defaults on first read when setConfig was never called, then
     * reused.
     */
    public ALBiometricsConfig getConfig() {
        if (config == null) {
            config = new ALBiometricsConfig.Builder().build();
        }
        return config;
    }

    public void setConfig(ALBiometricsConfig config) {
        this.config = config;
    }

    public void setState(BiometricsState state) {
        this.state = state;
    }
}
