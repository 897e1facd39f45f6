/*
 * Recorder callback that stores the finished video's file path in the detection result, then
 * notifies its VideoRecordManager.
 */
package com.alibaba.security.biometrics.service.build;

import com.alibaba.security.biometrics.service.model.ABDetectContext;
import com.alibaba.security.common.videorecorder.RecordFinishListener;

public class VideoFinishListener implements RecordFinishListener {

    public final VideoRecordManager owner;

    public VideoFinishListener(VideoRecordManager manager) {
        this.owner = manager;
    }

    @Override
    public void onFinish(String filepath) {
        // The path is stored before the manager is notified, so the manager's finish handling can
        // already read it.
        ABDetectContext.getInstance().getResult().setVideoS(filepath);
        VideoRecordManager.onRecordFinish(owner);
    }
}
