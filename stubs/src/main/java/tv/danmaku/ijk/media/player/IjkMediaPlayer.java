// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IjkMediaPlayer, not served here). There is no
// native decoder: the player keeps a clock-driven position and reports prepared, buffering,
// rendering start, loop restart and errors through its listeners, posted on the main looper, and
// starts once prepared, as ijkplayer's default start-on-prepared does. The
// length comes from MediaMetadataRetriever for local files; network streams have no known length.
package tv.danmaku.ijk.media.player;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

public class IjkMediaPlayer implements IMediaPlayer {
    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_IO = -1004;
    // Info code this build reports when a looping playback starts over (the app's PlayView counts it).
    private static final int MEDIA_INFO_LOOP_RESTART = 4;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mPath;
    private boolean mNetwork;
    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mLooping;
    private boolean mRendered;
    private boolean mReleased;
    private long mDuration;
    private long mBasePosition;
    private long mStartedAt;
    private OnPreparedListener mOnPreparedListener;
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;

    private final Runnable mEndRunnable = new Runnable() {
        @Override
        public void run() {
            onReachedEnd();
        }
    };

    /** Nothing native to load in this stand-in. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    /**
     * Accepts any path without checks, while the library's setDataSource declares IOException and
     * other failures, none of which arise here.
     */
    public void setDataSource(String path) {
        mPath = path;
        String scheme = path == null ? null : Uri.parse(path).getScheme();
        mNetwork = scheme != null && !"file".equalsIgnoreCase(scheme) && !"content".equalsIgnoreCase(scheme);
    }

    public void prepareAsync() {
        final String path = mPath;
        if (mNetwork) {
            // A stream's length stays 0, so scheduleEnd posts no end and the position grows
            // without limit, while ijkplayer reads a stream's length from the media when it has
            // one.
            mDuration = 0;
            post(new Runnable() {
                @Override
                public void run() {
                    markPrepared();
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String localPath = path != null && path.startsWith("file:") ? Uri.parse(path).getPath() : path;
                final boolean exists = localPath != null && new File(localPath).exists();
                final long duration = exists ? readDuration(localPath) : 0;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!exists) {
                            if (mOnErrorListener != null) {
                                mOnErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                            }
                            return;
                        }
                        mDuration = duration;
                        markPrepared();
                    }
                });
            }
        }, "IjkMediaPlayer-prepare").start();
    }

    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void markPrepared() {
        mPrepared = true;
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }
        // ijkplayer's option start-on-prepared is on unless set off: playback starts by itself.
        if (!mReleased) {
            start();
        }
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public void start() {
        if (!mPrepared || mPlaying) {
            return;
        }
        if (mDuration > 0 && mBasePosition >= mDuration) {
            mBasePosition = 0;
        }
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        scheduleEnd();
        if (!mRendered) {
            mRendered = true;
            if (mNetwork) {
                // A stream fills its buffer before the first frame shows.
                postInfo(MEDIA_INFO_BUFFERING_START);
                postInfo(MEDIA_INFO_BUFFERING_END);
            }
            postInfo(MEDIA_INFO_VIDEO_RENDERING_START);
        }
    }

    public void pause() {
        if (!mPlaying) {
            return;
        }
        mBasePosition = getCurrentPosition();
        mPlaying = false;
        mHandler.removeCallbacks(mEndRunnable);
    }

    public void seekTo(long msec) {
        // The jump is instant and nothing reports it, while ijkplayer seeks asynchronously and
        // tells an OnSeekCompleteListener when done.
        long position = Math.max(0, msec);
        if (mDuration > 0) {
            position = Math.min(position, mDuration);
        }
        mBasePosition = position;
        mStartedAt = SystemClock.uptimeMillis();
        if (mPlaying) {
            scheduleEnd();
        }
    }

    public long getCurrentPosition() {
        long position = mBasePosition;
        if (mPlaying) {
            position += SystemClock.uptimeMillis() - mStartedAt;
        }
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    public long getDuration() {
        return mDuration;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void release() {
        mReleased = true;
        mPlaying = false;
        mPrepared = false;
        mHandler.removeCallbacksAndMessages(null);
        mOnPreparedListener = null;
        mOnInfoListener = null;
        mOnErrorListener = null;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    private void scheduleEnd() {
        mHandler.removeCallbacks(mEndRunnable);
        if (mDuration > 0) {
            mHandler.postDelayed(mEndRunnable, Math.max(0, mDuration - getCurrentPosition()));
        }
    }

    private void onReachedEnd() {
        if (!mPlaying) {
            return;
        }
        if (mLooping) {
            mBasePosition = 0;
            mStartedAt = SystemClock.uptimeMillis();
            scheduleEnd();
            postInfo(MEDIA_INFO_LOOP_RESTART);
        } else {
            // Playback just stops here and nothing is reported, whereas ijkplayer tells its
            // OnCompletionListener.
            mBasePosition = mDuration;
            mPlaying = false;
        }
    }

    private void postInfo(final int what) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(IjkMediaPlayer.this, what, 0);
                }
            }
        });
    }

    private void post(final Runnable runnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mReleased) {
                    runnable.run();
                }
            }
        });
    }
}
