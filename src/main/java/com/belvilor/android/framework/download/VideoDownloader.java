/*
 * Downloads videos one at a time on a single-thread executor, sends progress to a handler and
 * announces each finish with a broadcast. downloadVideo either marks an already-present file as
 * finished, copying it into the current downloads directory if needed, or wraps a DownloadCallable
 * in a Task and queues it. The callable resolves a play address and tries candidate addresses in
 * turn through MTDownloader. It then passes the outcome to endDownload, which saves the record,
 * logs an analytics event, notifies the handler and broadcasts. setHandler must be called before
 * any download, and stop cancels the latest task and shuts the executor down.
 */
package com.belvilor.android.framework.download;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.download.dod.AbstractDownloader;
import com.belvilor.android.framework.download.dod.MTDownloader;
import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.parser.VideoUrlAuther;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DownloadVideoReSave;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * 视频下载器.
 */
public class VideoDownloader {

    public static VideoDownloader singleton;
    public VideoUrlAuther urlParser = new VideoUrlAuther();
    /**
     * With one thread, queued downloads run strictly in order. After stop shuts this executor
     * down, downloadVideo replaces it.
     */
    public ExecutorService executorService = Executors.newFixedThreadPool(1);
    /**
     * Holds only the most recently submitted task. stop cancels through it so that the callable's
     * own cancel logic runs.
     */
    public Task mTask;

    /**
     * Action of the completion broadcast, prefixed with the package name.
     */
    public static final String ACTION_LOCAL_TO_ADD = Application.getInstance().getPackageName() + "action_change_local_add";
    public static final String ACTION_LOCAL_TO_REDUCE = Application.getInstance().getPackageName() + "action_change_local_reduce";
    public static final String EXTRA_VIDEO = "waqu_extra_video";
    public static final String EXTRA_RESULT = "extra_result";
    public static final String FLAG_DOWNLOAD_RESOLU = "flag_download_resolu";

    public static final int BUFFER_SIZE = 4096;
    // 视频文件100k
    public static final int VIDEO_FILE_100KB = 100 * 1024;

    /**
     * Receives message types 0 (address resolution started), 2 (finished) and 3 (failed) from
     * notifyObservers, and must be set before any of them is sent.
     */
    public Handler mHandler;

    /**
     * Lazily created under the class lock.
     */
    public static synchronized VideoDownloader getInstance() {
        if (singleton == null) {
            singleton = new VideoDownloader();
        }
        return singleton;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * 下载视频
     *
     * @param downloadableVideo
     */
    public void downloadVideo(DownloadableVideo downloadableVideo) {
        // 应用内存在下载逻辑,直接更新数据库信息
        if (FileHelper.downloadVideo(downloadableVideo.wid)) {
            String existDir = FileHelper.getVideoExistsDir(downloadableVideo.wid);
            String downloadDir = FileHelper.getRealDownloadsDir();
            if (!TextUtils.isEmpty(downloadDir) && !TextUtils.isEmpty(existDir)) {
                // A file found in another directory is copied into the current downloads directory
                // without overwriting.
                if (!downloadDir.equals(existDir)) {
                    copyExistsVideo(existDir, downloadDir, downloadableVideo.wid, false);
                }
                // Status 3 means completed, the same value endDownload sets on success. This path
                // sends no analytics event.
                downloadableVideo.downloadStatus = 3;
                downloadableVideo.fileSize = FileHelper.getVideoLength(downloadableVideo.wid, downloadDir);
                if (downloadableVideo instanceof KeepVideo) {
                    KeepVideo keepVideo = (KeepVideo) downloadableVideo;
                    DaoManager.getInstance().getDao(KeepVideo.class).update(keepVideo);
                    DownloadVideoReSave.saveDownloadObject(keepVideo);
                }
                notifyObservers(downloadableVideo, 2, -1, downloadableVideo.fileSize);
                notifyDownloaded(downloadableVideo, true);
            } else {
                // A shut-down executor would reject submit with RejectedExecutionException, so a
                // fresh one is created after stop.
                if(executorService.isShutdown()){
                    executorService = Executors.newFixedThreadPool(1);
                }
                mTask = new Task(new DownloadCallable(downloadableVideo));
                executorService.submit(mTask);
            }
        } else {
            if(executorService.isShutdown()){
                executorService = Executors.newFixedThreadPool(1);
            }
            mTask = new Task(new DownloadCallable(downloadableVideo));
            executorService.submit(mTask);
        }
    }

    private void copyExistsVideo(String existDir, String downloadDir, String wid,boolean overwrite) {
        FileHelper.copyVideoFile(existDir, downloadDir, wid, overwrite);
    }

    /**
     * errorType records the step reached: 0 means no network, 1 means address resolution failed or
     * every address was exhausted, and 2 means the transfer phase (success or cancel). "finfo" is
     * "all_fail" when there is no playable address or the status is 4, otherwise "user_stop".
     */
    private void endDownload(boolean result, DownloadableVideo video, VideoResolu videoUrl, int errorType) {
        Analytics.getInstance().event("dve",
                "wid:" + video.wid,
                "ctag:" + video.ctag,
                "seq:" + video.sequenceId,
                "r:" + (result ? 3 : video.downloadStatus),
                "ft:" + videoUrl.resoluType,
                "d:" + (video.duration * 1000L),
                "h:" + (videoUrl.playUrl == null ? "" : CommonUtil.getUrlHost(videoUrl.playUrl.url)),
                "dt:" + generalType(video),
                "fstep:" + errorType,
                "ru:" + videoUrl.resolu,
                "finfo:" + (result ? "" : (videoUrl.playUrl == null || TextUtils.isEmpty(videoUrl.playUrl.url) || video.downloadStatus == 4) ? "all_fail" : "user_stop"));
        LogUtil.d("---------download.end " + video.wid + " result: " + result);
        if (result) {
            video.downloadStatus = 3;
            video.setUpdateTime(System.currentTimeMillis());
            if (video instanceof KeepVideo) {
                DaoManager.getInstance().getDao(KeepVideo.class).update((KeepVideo) video);
                DownloadVideoReSave.saveDownloadObject((KeepVideo) video);
            }
            // Even after a successful transfer, an empty downloads directory is reported as a
            // failure, and the method returns before the broadcast.
            if(TextUtils.isEmpty(FileHelper.getRealDownloadsDir())){
                notifyObservers(video,3,-1,-1);//存储异常，通知失败
                return;
            }else{
                notifyObservers(video, 2, -1, video.fileSize);
            }
        } else {
            if (video instanceof KeepVideo) {
                // A video already at status 3 does not count as another failed try.
                if (video.downloadStatus != 3) {
                    video.tryCount++;
                }
                DaoManager.getInstance().getDao(KeepVideo.class).update((KeepVideo) video);
            }
            notifyObservers(video, 3, -1, -1);//下载失败，通知失败
        }

        notifyDownloaded(video, result);
    }

    /**
     * Returns "d" for a KeepVideo and an empty string for anything else.
     */
    private String generalType(Video video) {
        String type = "";

        if (video instanceof KeepVideo) {
            type = "d";
        }

        return type;
    }

    private void notifyDownloaded(Video video, boolean result) {
        Intent intent = new Intent(ACTION_LOCAL_TO_ADD);
        intent.putExtra(EXTRA_VIDEO, video);
        intent.putExtra(EXTRA_RESULT, result);
        Application.getInstance().sendBroadcast(intent);
    }

    /**
     * Captures the network type at construction, so that cancel can tell whether the network has
     * switched since the task was queued.
     */
    private class DownloadCallable implements Callable<Boolean> {
        /**
         * Volatile because cancel runs on the caller's thread while call reads the flag on the
         * executor thread.
         */
        public volatile boolean isCanceled;
        public DownloadableVideo video;
        public AbstractDownloader downloader;
        public VideoResolu videoUrl;
        public int netWorkType = -1;

        public DownloadCallable(DownloadableVideo video) {
            this.video = video;
            netWorkType = NetworkUtil.getNetType();
        }

        /**
         * Status becomes 2 when downloading is still allowed on the current network and the type
         * is unchanged, otherwise 0. Only Wi-Fi counts for videos that are not KeepVideo. Example:
         * a KeepVideo queued on Wi-Fi is cancelled after a switch to mobile with mobile downloads
         * allowed; the types differ, so the status is 0.
         */
        public void cancel() {
            if (downloader != null) {
                downloader.cancel();
            }
            if(video instanceof KeepVideo){
                if(NetworkUtil.isWifiAvailable() || NetworkUtil.isAllowedMobileDownLoad()){
                    if(netWorkType != NetworkUtil.getNetType()){//网络切换
                        video.downloadStatus = 0;
                    }else {
                        video.downloadStatus = 2;
                    }
                }else{
                    video.downloadStatus = 0;
                }
            }else {
                if(NetworkUtil.isWifiAvailable()){
                    video.downloadStatus = 2;
                }else{
                    video.downloadStatus = 0;
                }
            }
            this.isCanceled = true;
        }

        /**
         * 下载视频文件
         */
        private boolean download() {
            // Status 1 (in progress) is saved before the transfer begins.
            video.downloadStatus = 1;
            video.setUpdateTime(System.currentTimeMillis());
            if (video instanceof KeepVideo) {
                DaoManager.getInstance().getDao(KeepVideo.class).update((KeepVideo) video);
            }
            boolean result = false;
            // A null address or type 8 skips the transfer and returns false, leaving the retry
            // loop to decide what happens next.
            if (videoUrl.playUrl != null &&
                    videoUrl.playUrl.type != 8) {
                downloader = new MTDownloader(video, videoUrl);
                result = downloader.download(videoUrl.playUrl.url);
            }
            return result;
        }

        @Override
        public Boolean call() {

            // An existing file returns true at once, with no notification, analytics or broadcast.
            if (FileHelper.downloadVideo(video.wid)) {
                return true;
            }
            // The unconditional cast means call requires the video to be a KeepVideo, or it throws
            // ClassCastException.
            video.sequenceId = ((KeepVideo)video).seqEvent;
            // 开始解析地址
            notifyObservers(video, 0, -1, -1);

            // The preferred resolution falls back to "normal".
            String resolu = PrefsUtil.getCommonStringPrefs(FLAG_DOWNLOAD_RESOLU, "normal");

            if (video instanceof KeepVideo) {
                Analytics.getInstance().event("dvs",
                        "wid:" + video.wid,
                        "ctag:" + video.ctag,
                        "seq:" + video.sequenceId,
                        "ru:" + resolu,
                        "dt:" + generalType(video),
                        "d:" + (video.duration * 1000L));
            }

            videoUrl = new VideoResolu(video.wid, resolu);
            // 判断网络状态
            if (!NetworkUtil.isConnected(Application.getInstance())) {
                video.downloadStatus = 0;
                endDownload(false, video, videoUrl, 0);
                return false;
            }
            if (video instanceof KeepVideo) {
                Analytics.getInstance().event("dstep",
                        "wid:" + video.wid,
                        "seq:" + video.sequenceId,
                        "ctag:" + video.ctag,
                        "step:1",
                        "dt:" + generalType(video));

            }
            // Fills videoUrl.playUrl. A null or empty URL ends the task at step 1.
            urlParser.parse(video, videoUrl, false);
            if (videoUrl.playUrl == null || TextUtils.isEmpty(videoUrl.playUrl.url)) {
                video.downloadStatus = 0;
                endDownload(false, video, videoUrl, 1);
                return false;
            }

            LogUtil.d("----wid: " + video.wid);

            // 从0字节开始
            video.fileSize = 0;

            // Each failed attempt, if retryable, advances index to the next candidate address; the
            // loop ends when no address remains or the failure is not retryable.
            do {
                if (download()) {
                    // 下载成功,存入标记
                    endDownload(true, video, videoUrl, 2);
                    return true;
                } else {
                    // A cancel is noticed only after download returns false. It is reported as a
                    // step 2 failure, with the status that cancel set.
                    if (isCanceled) {
                        endDownload(false, video, videoUrl, 2);
                        return false;
                    } else if (videoUrl.retryable) {
                        ++videoUrl.index;
                        urlParser.parseByType(video, videoUrl, false);
                    } else {
                        break;
                    }
                }
            } while (videoUrl.playUrl != null && !TextUtils.isEmpty(videoUrl.playUrl.url));
            // 尝试结束,都没有
            endDownload(false, video, videoUrl, 1);
            return false;
        }

    }

    /**
     * Overrides cancel so that the callable stops its downloader and sets the video status before
     * the FutureTask itself is cancelled. The constructor requires a DownloadCallable.
     */
    private class Task extends FutureTask<Boolean> {
        public DownloadCallable callable;

        public Task(Callable<Boolean> callable) {
            super(callable);
            this.callable = (DownloadCallable) callable;
        }

        @Override
        public boolean cancel(boolean mayBeInterrupt) {
            if(callable != null){
                callable.cancel();
            }
            return super.cancel(mayBeInterrupt);
        }
    }

    public void stop() {
        // 取消任务
        if (mTask != null) {
            mTask.cancel(true);
        }
        // shutdownNow interrupts the running task and drains queued ones, so queued downloads are
        // dropped without notification.
        executorService.shutdown();
        executorService.shutdownNow();
    }
    
    /**
     * 通知观察者
     *
     * @param video
     * @param msgType
     * @param completeSize
     * @param totalSize
     */
    public void notifyObservers(DownloadableVideo video, int msgType, long completeSize, long totalSize) {
        // Sizes are divided by 1000 and narrowed to int, and -1 becomes 0. Example: 5,242,880
        // bytes gives arg2 = 5242.
        mHandler.sendMessage(mHandler.obtainMessage(msgType, (int) (completeSize / 1000), (int) (totalSize / 1000), video));
    }
}
