/*
 * A VideoView that listens to its own prepare, error, completion and info events and forwards each
 * one to two VideoListeners: first the tracker fixed at construction, then an optional listener
 * set later. While a video plays, a main-looper task polls the position every 500 ms and sends it
 * as onProgress. The source is set on the first startPlay and set again after stopPlay clears
 * sourceSet. releasePlayer nulls the handler, so progress polling cannot be started again
 * afterwards.
 */
package zalverio.library.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

/**
 * 广告视频播放器。播放状态同时回调给展示它的视图（setAdmobileVideoListener）和广告的统计监听（构造时传入）
 */
public class VideoPlayerView extends VideoView implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {

    public interface VideoListener {
        void onPrepared();

        void onError(int what, int extra);

        void onCompletion();

        void onVideoSizeChanged(int width, int height);

        boolean onInfo(int what, int extra);

        /**
         * @param playingTime 当前播放位置，毫秒
         */
        void onProgress(long playingTime);
    }

    public final String videoUrl;
    public final VideoListener tracker;
    public VideoListener admobileVideoListener;
    /**
     * Cleared by stopPlay until the next prepare.
     */
    public boolean prepared;
    public boolean sourceSet;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Ticks while paused or not yet playing send nothing, but they keep rescheduling. The
            // loop only ends when stop, completion or release removes it.
            if (isPlaying()) {
                long position = getCurrentPosition();
                if (tracker != null) {
                    tracker.onProgress(position);
                }
                if (admobileVideoListener != null) {
                    admobileVideoListener.onProgress(position);
                }
            }
            if (handler != null) {
                handler.postDelayed(this, 500);
            }
        }
    };

    public VideoPlayerView(Context context, String videoUrl, VideoListener tracker) {
        super(context);
        this.videoUrl = videoUrl;
        this.tracker = tracker;
        setOnPreparedListener(this);
        setOnErrorListener(this);
        setOnCompletionListener(this);
        setOnInfoListener(this);
    }

    public void setAdmobileVideoListener(VideoListener listener) {
        this.admobileVideoListener = listener;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void startPlay() {
        // The path is set only once, so calling startPlay again, e.g. after a pause, resumes
        // without reloading the video.
        if (!sourceSet && videoUrl != null) {
            sourceSet = true;
            setVideoPath(videoUrl);
        }
        start();
        startProgress();
    }

    public void pausePlay() {
        pause();
    }

    public void resumePlay() {
        start();
        startProgress();
    }

    public void stopPlay() {
        stopPlayback();
        prepared = false;
        sourceSet = false;
        if (handler != null) {
            handler.removeCallbacks(progressTask);
        }
    }

    public void releasePlayer() {
        stopPlay();
        admobileVideoListener = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void startProgress() {
        if (handler != null) {
            // Removing before posting keeps only one polling loop, even when start and resume are
            // called repeatedly.
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The size listener can only be attached once the MediaPlayer exists, which is at prepare.
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (tracker != null) {
                    tracker.onVideoSizeChanged(width, height);
                }
                if (admobileVideoListener != null) {
                    admobileVideoListener.onVideoSizeChanged(width, height);
                }
            }
        });
        if (tracker != null) {
            tracker.onPrepared();
        }
        if (admobileVideoListener != null) {
            admobileVideoListener.onPrepared();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (tracker != null) {
            tracker.onError(what, extra);
        }
        if (admobileVideoListener != null) {
            admobileVideoListener.onError(what, extra);
        }
        // Returning true tells the player the error has been handled here.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Polling stops at the end; a later startPlay or resumePlay restarts it.
        if (handler != null) {
            handler.removeCallbacks(progressTask);
        }
        if (tracker != null) {
            tracker.onCompletion();
        }
        if (admobileVideoListener != null) {
            admobileVideoListener.onCompletion();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // The result is true if either listener returns true. The second listener is always
        // called, because its call comes before the ||.
        boolean handled = tracker != null && tracker.onInfo(what, extra);
        if (admobileVideoListener != null) {
            handled = admobileVideoListener.onInfo(what, extra) || handled;
        }
        return handled;
    }
}
