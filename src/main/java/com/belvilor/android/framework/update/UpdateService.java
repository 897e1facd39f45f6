package com.belvilor.android.framework.update;

import android.os.Handler;
import android.text.TextUtils;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.download.FileDownload;
import com.belvilor.android.framework.utils.JsonUtil;

/**
 * 更新服务
 * Reads the answer of the update check and downloads the offered APK into the app's files
 * directory as CLIENT_TAG_remoteVersionCode.apk, where the caller installs it from.
 */
public class UpdateService {

    private static UpdateService instance;

    /**
     * The version found by the last checkVersionSync, null when none is newer.
     */
    private volatile PartnerVertion mVersion;

    public static synchronized UpdateService getInstance() {
        if (instance == null) {
            instance = new UpdateService();
        }
        return instance;
    }

    private UpdateService() {
    }

    /**
     * Parses the update answer on the calling thread. Returns the offered version when it is newer
     * than the installed one and has a download address, otherwise null (also for an answer that
     * cannot be read).
     */
    public PartnerVertion checkVersionSync(String result) {
        PartnerVertion version = TextUtils.isEmpty(result) ? null : JsonUtil.fromJson(result, PartnerVertion.class);
        if (version == null || TextUtils.isEmpty(version.downloadUrl)
                || version.remoteVersionCode <= Application.getInstance().getVersionCode()) {
            version = null;
        }
        mVersion = version;
        return version;
    }

    /**
     * Downloads the version found by the last check. The handler gets FileDownload's messages:
     * what 0 or 1 with the percent in arg1, 2 when the file is complete, 3 on failure (also when
     * no newer version was found).
     */
    public void startUpdate(Handler handler) {
        PartnerVertion version = mVersion;
        if (version == null) {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(FileDownload.DOWNLOAD_FAILED, 0, 0));
            }
            return;
        }
        String fileName = Config.CLIENT_TAG + "_" + version.remoteVersionCode + ".apk";
        new FileDownload(Application.getInstance()).download(version.downloadUrl, fileName, handler);
    }
}
