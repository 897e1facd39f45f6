/*
 * Holds a video ad's media data and turns player callbacks into reports for loaded, start,
 * quarter, half, three-quarter, finish and error. Each view made by createVideoView is given the
 * same tracker, so all views of one ad share the reportedStage and loadedReported state. The
 * tracker sends errors and completions to onPlayError and onPlayComplete, which a subclass can
 * override after calling super. setVideoData must come before createVideoView, because the player
 * keeps the videoUrl it is given at creation.
 */
package zalverio.library.loader.nativead;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import zalverio.library.ad.listener.VideoAdListener;
import zalverio.library.ad.model.IAdmNativeVideoAd;
import zalverio.library.view.VideoAdView;
import zalverio.library.view.VideoPlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频原生广告：播放视图和播放进度的上报（加载、开始、1/4、1/2、3/4、完成、出错）
 */
public class NativeVideoAd extends NativeAd implements IAdmNativeVideoAd {
    public String videoUrl;
    /**
     * In seconds. Progress milestones compare the position in ms with duration*1000; 0 or less
     * turns them off and leaves only the start report.
     */
    public int duration;
    public long videoSize;
    public List<String> loadedReports;
    public List<String> startReports;
    public List<String> quarterReports;
    public List<String> halfReports;
    public List<String> threeQuarterReports;
    public List<String> finishReports;
    public List<String> errorReports;
    public List<String> cacheErrorReports;
    public VideoAdListener videoListener;
    public VideoAdView adView;
    /**
     * 已上报的进度：0 未开始，1 开始，2 1/4，3 1/2，4 3/4
     */
    public int reportedStage;
    /**
     * Makes the loaded reports fire on the first prepare only. It is never reset, so a replay or a
     * new view does not send them again.
     */
    public boolean loadedReported;

    public NativeVideoAd(String url, String imageUrl, List<String> clickReports, List<String> displayReports, String title,
                         String content, List<String> installReports, List<String> startDownloadReports,
                         List<String> downloadedReports, List<String> openReports, String scheme, List<String> schemeReports,
                         List<String> imageList, boolean isJson, String iconUrl, String pkg) {
        super(url, imageUrl, clickReports, displayReports, title, content, installReports, startDownloadReports,
                downloadedReports, openReports, scheme, schemeReports, imageList, isJson, iconUrl, pkg);
    }

    /**
     * @param duration 视频时长，秒
     */
    public void setVideoData(String videoUrl, int duration, long videoSize, List<String> loadedReports,
                             List<String> startReports, List<String> quarterReports, List<String> halfReports,
                             List<String> threeQuarterReports, List<String> finishReports, List<String> errorReports,
                             List<String> cacheErrorReports) {
        this.videoUrl = videoUrl;
        this.duration = duration;
        this.videoSize = videoSize;
        this.loadedReports = loadedReports;
        this.startReports = startReports;
        this.quarterReports = quarterReports;
        this.halfReports = halfReports;
        this.threeQuarterReports = threeQuarterReports;
        this.finishReports = finishReports;
        this.errorReports = errorReports;
        this.cacheErrorReports = cacheErrorReports;
    }

    @Override
    public List<String> getVideoUrls() {
        List<String> urls = new ArrayList<>();
        // Returns an empty list, never null, when there is no url.
        if (videoUrl != null && videoUrl.length() > 0) {
            urls.add(videoUrl);
        }
        return urls;
    }

    @Override
    public View getAdView(Activity activity) {
        if (activity == null || destroyed) {
            return null;
        }
        // Built once and reused, so repeated calls return the same view until destroy releases it
        // and drops it.
        if (adView == null) {
            adView = createVideoView(activity);
        }
        return adView;
    }

    public VideoAdView createVideoView(Context context) {
        // Every view gets this ad's tracker, so progress from any of them advances the same stage
        // counter.
        return new VideoAdView(context, imageUrl, new VideoPlayerView(context, videoUrl, tracker));
    }

    @Override
    public void registerVideoListener(VideoAdListener listener) {
        this.videoListener = listener;
    }

    public void onPlayComplete() {
        report(finishReports);
        if (videoListener != null) {
            videoListener.onVideoFinish(this);
        }
    }

    public void onPlayError() {
        report(errorReports);
        if (videoListener != null) {
            videoListener.onVideoError(this);
        }
    }

    public final VideoPlayerView.VideoListener tracker = new VideoPlayerView.VideoListener() {
        @Override
        public void onPrepared() {
            if (!loadedReported) {
                loadedReported = true;
                report(loadedReports);
            }
        }

        @Override
        public void onError(int what, int extra) {
            onPlayError();
        }

        @Override
        public void onCompletion() {
            // Resetting lets a replay send the start and milestone reports again. Finish reporting
            // happens in onPlayComplete.
            reportedStage = 0;
            onPlayComplete();
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
        }

        @Override
        public boolean onInfo(int what, int extra) {
            return false;
        }

        @Override
        public void onProgress(long playingTime) {
            // Start is counted at the first progress tick, not at prepare.
            if (reportedStage == 0) {
                reportedStage = 1;
                report(startReports);
                if (videoListener != null) {
                    videoListener.onVideStart(NativeVideoAd.this);
                }
            }
            if (duration <= 0) {
                return;
            }
            // Position as a fraction of the length, e.g. 5000 ms of a 20 s video gives 5000 /
            // 20000 = 0.25, which is the quarter mark.
            float percent = playingTime / (duration * 1000f);
            // Stages advance strictly in order, and each check sees the stage just set. One tick
            // at 16 s of 20 (0.8) therefore fires the quarter, half and three-quarter reports in
            // the same call.
            if (reportedStage == 1 && percent >= 0.25f) {
                reportedStage = 2;
                report(quarterReports);
            }
            if (reportedStage == 2 && percent >= 0.5f) {
                reportedStage = 3;
                report(halfReports);
            }
            if (reportedStage == 3 && percent >= 0.75f) {
                reportedStage = 4;
                report(threeQuarterReports);
            }
        }
    };

    @Override
    public void destroy() {
        // The parent tears down first, then the cached view's player is released and the view
        // dropped.
        super.destroy();
        videoListener = null;
        if (adView != null) {
            adView.release();
            adView = null;
        }
    }
}
