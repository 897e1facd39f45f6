package com.belvilor.android.firebull.snap.weiget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.belvilor.android.firebull.snap.SnapHandler;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.wqedit.WaquEditSurfaceView;
import com.belvilor.wqedit.WaquEditTimeline;
import com.belvilor.wqedit.WaquEditWrapper;

/**
 * Preview of a {@link WaquEditTimeline} in the video edit engine's display window, limited to the
 * trimmed range ({@link #setTrimInfo}, in ms; the engine counts in microseconds). It can loop, and
 * a tap can play / pause it.
 * <p>
 * The view also follows the engine while it compiles the timeline (started by the screen): the
 * engine's position within the trimmed range is reported as the compile progress in percent, and
 * the end of the compile state as finished. Both go to the {@link OnCompileListener} on the main
 * thread. Without the engine's native library nothing is shown and nothing plays.
 */
public class WaquPlayView extends FrameLayout implements View.OnClickListener {

    public interface OnCompileListener {
        void notifyCompileProgress(int progress);

        void notifyCompileFinished();

        void notifyCompileFailed();
    }

    private static final long POLL_INTERVAL_MS = 100;

    private WaquEditSurfaceView mSurfaceView;
    private WaquEditTimeline mTimeline;
    private OnCompileListener mCompileListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mLooper;
    private boolean mAllowClickPlay;
    private boolean mPlaying;
    private boolean mCompiling;
    private boolean mPolling;
    /** Trimmed range in ms; an end of 0 or less means the end of the timeline. */
    private long mTrimStart;
    private long mTrimEnd;

    private final Runnable mPollTask = new Runnable() {
        @Override
        public void run() {
            poll();
            if (mPolling) {
                mHandler.postDelayed(this, POLL_INTERVAL_MS);
            }
        }
    };

    public WaquPlayView(Context context) {
        super(context);
        init();
    }

    public WaquPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaquPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(this);
        if (isInEditMode() || getEngine() == null) {
            return;
        }
        try {
            mSurfaceView = new WaquEditSurfaceView(getContext());
            addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        } catch (Throwable e) {
            LogUtil.e(e, "WaquPlayView: no display window");
            mSurfaceView = null;
        }
    }

    /** The engine, started with the editing resources on first use; null when it cannot load. */
    private static WaquEditWrapper getEngine() {
        WaquEditWrapper engine = WaquEditWrapper.getInstance();
        if (engine != null) {
            return engine;
        }
        try {
            SnapHandler.initResourceDir();
            return WaquEditWrapper.init(SnapHandler.SNAP_RESOURCE_PATH);
        } catch (Throwable e) {
            LogUtil.e(e, "WaquPlayView: edit engine not available");
            return null;
        }
    }

    public void setLooper(boolean looper) {
        mLooper = looper;
    }

    /** Whether a tap on the view plays or pauses. */
    public void isAllowClickPlay(boolean allow) {
        mAllowClickPlay = allow;
    }

    public void setOnCompileListener(OnCompileListener listener) {
        mCompileListener = listener;
    }

    /** The timeline to show; it is bound to this view's display window. */
    public void setPlayInfo(WaquEditTimeline timeline) {
        mTimeline = timeline;
        attachDisplay();
        startPolling();
    }

    public WaquEditTimeline getWaquTimeline() {
        return mTimeline;
    }

    public void setTrimInfo(long startMs, long endMs) {
        mTrimStart = Math.max(0, startMs);
        mTrimEnd = endMs;
    }

    /** One of the WaquEditSurfaceView fill modes; 0 crops the video to fill the view. */
    public void setAspectMode(int mode) {
        if (mSurfaceView != null) {
            mSurfaceView.setFillMode(mode);
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void onClick(View v) {
        if (mAllowClickPlay) {
            playAndPause();
        }
    }

    /** Pauses while playing; otherwise plays on from the current position within the range. */
    public void playAndPause() {
        if (mPlaying) {
            pause();
        } else {
            long position = currentPositionMs();
            if (position < mTrimStart || position >= trimEndMs()) {
                position = mTrimStart;
            }
            play(position);
        }
    }

    /** Shows the frame at {@code positionMs} without playing. */
    public void seekTo(long positionMs) {
        WaquEditWrapper engine = WaquEditWrapper.getInstance();
        if (engine == null || mTimeline == null) {
            return;
        }
        if (mPlaying) {
            pause();
        }
        engine.seek(mTimeline, positionMs * 1000, 0);
    }

    /** Plays from {@code positionMs}. */
    public void seekToPlay(long positionMs) {
        play(Math.max(positionMs, mTrimStart));
    }

    private void play(long positionMs) {
        WaquEditWrapper engine = WaquEditWrapper.getInstance();
        if (engine == null || mTimeline == null) {
            return;
        }
        long end = trimEndMs();
        if (positionMs >= end) {
            return;
        }
        mPlaying = engine.playback(mTimeline, positionMs * 1000, (end - positionMs) * 1000, 0);
        startPolling();
    }

    private void pause() {
        mPlaying = false;
        WaquEditWrapper engine = WaquEditWrapper.getInstance();
        if (engine != null && !mCompiling) {
            engine.stopEngine();
        }
    }

    private long trimEndMs() {
        long duration = mTimeline == null ? 0 : mTimeline.getDuration() / 1000;
        if (mTrimEnd > 0 && (duration <= 0 || mTrimEnd < duration)) {
            return mTrimEnd;
        }
        return duration;
    }

    private long currentPositionMs() {
        return mTimeline == null ? 0 : mTimeline.getCurrentPosition() / 1000;
    }

    private void attachDisplay() {
        if (mSurfaceView != null) {
            WaquEditWrapper.attachVideoDisplayWindow(mSurfaceView);
        }
    }

    private void startPolling() {
        if (!mPolling && mTimeline != null && WaquEditWrapper.getInstance() != null) {
            mPolling = true;
            mHandler.postDelayed(mPollTask, POLL_INTERVAL_MS);
        }
    }

    private void stopPolling() {
        mPolling = false;
        mHandler.removeCallbacks(mPollTask);
    }

    /** Follows the engine: the end of the range while playing, and the compile state. */
    private void poll() {
        WaquEditWrapper engine = WaquEditWrapper.getInstance();
        if (engine == null || mTimeline == null) {
            return;
        }
        boolean compiling = WaquEditWrapper.EngineState_Compile.equals(engine.getEngineState());
        if (compiling) {
            mCompiling = true;
            mPlaying = false;
            long range = trimEndMs() - mTrimStart;
            if (range > 0 && mCompileListener != null) {
                long done = currentPositionMs() - mTrimStart;
                int progress = (int) Math.max(0, Math.min(99, done * 100 / range));
                mCompileListener.notifyCompileProgress(progress);
            }
            return;
        }
        if (mCompiling) {
            mCompiling = false;
            if (mCompileListener != null) {
                mCompileListener.notifyCompileProgress(100);
                mCompileListener.notifyCompileFinished();
            }
            return;
        }
        if (mPlaying) {
            boolean stopped = WaquEditWrapper.EngineState_Stopped.equals(engine.getEngineState());
            if (stopped || currentPositionMs() >= trimEndMs()) {
                mPlaying = false;
                if (mLooper) {
                    play(mTrimStart);
                }
            }
        }
    }

    public void onPause() {
        if (mPlaying) {
            pause();
        }
    }

    /** The display window is bound again after the screen comes back. */
    public void onRestart() {
        attachDisplay();
        startPolling();
    }

    public void onDestroy() {
        stopPolling();
        mPlaying = false;
        WaquEditWrapper engine = WaquEditWrapper.getInstance();
        if (engine != null && !mCompiling) {
            engine.stopEngine();
        }
        if (mSurfaceView != null) {
            WaquEditWrapper.detachVideoDisplayWindow(mSurfaceView);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPolling();
        super.onDetachedFromWindow();
    }
}
