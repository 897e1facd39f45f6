/*
 * Receives toutiao app-download progress callbacks and writes them to the debug log without
 * changing any state.
 */
package cn.ixdania.admobgensdk.toutiao.listener;

import cn.ixdania.admobgensdk.util.AdLogger;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

/**
 * 头条下载类广告的下载进度，只打日志
 */
public class AdDownloadListener implements TTAppDownloadListener {

    @Override
    public void onIdle() {
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        // Example: appName Game at 512 of 1024 bytes logs "toutiao download Game : 512/1024".
        AdLogger.logDebug("toutiao download " + appName + " : " + currBytes + "/" + totalBytes);
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        AdLogger.logDebug("toutiao download paused : " + appName);
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        AdLogger.logDebug("toutiao download failed : " + appName);
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        AdLogger.logDebug("toutiao download finished : " + appName);
    }

    @Override
    public void onInstalled(String fileName, String appName) {
        AdLogger.logDebug("toutiao app installed : " + appName);
    }
}
