/*
 * Download service for KeepVideo items. The start intent's download extra is cast to KeepVideo and
 * passed to doDownload, the same method that redownload requests use. doDownload requires a
 * logged-in user and records the item's wid in that user's profile preferences under
 * LATEST_KEEP_VIDE_WID. It then hands the item to VideoDownloader.
 */
package com.belvilor.android.framework.download.services;

import android.content.Intent;

import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

/**
 * @ClassName: KeepDownloadService
 * @Description: 收藏视频下载服务
 */
public class KeepDownloadService extends AbstractDownloadService {

    public static final String LATEST_KEEP_VIDE_WID = "latest_keep_vide_wid";

    @Override
    public void startDownload(Intent intent) {
        LogUtil.d("----------------RealDownloadService.startDownload");
        // The cast throws ClassCastException if the extra is any other Serializable type, because
        // checkExtra only verified that the key exists.
        KeepVideo keepVideo = (KeepVideo) intent.getSerializableExtra(FLAG_DOWNLOAD_EXTRA);
        doDownload(keepVideo);
    }

    @Override
    public void redownload(DownloadableVideo downloadable) {
        doDownload(downloadable);
    }

    private void doDownload(DownloadableVideo downloadable){
        UserInfo userInfo = null;
        try {
            userInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
            LogUtil.e(e);
        }
        // Either missing input ends the service and clears isServices, so a later start can be
        // accepted.
        if (downloadable == null || userInfo == null) {
            stopService();
            return;
        }
        // The wid is saved before the item is handed to the downloader, so it holds the most
        // recently requested video.
        PrefsUtil.saveProfileStringPrefs(userInfo, LATEST_KEEP_VIDE_WID, downloadable.wid);
        VideoDownloader.getInstance().downloadVideo(downloadable);
    }
}
