// Stand-in for the ijkplayer video widget package (tv.danmaku.ijk.media.widget, not served here):
// the controller layout the app inflates and hands to IjkVideoView. While attached it shows the
// player's progress on the first SeekBar inside it.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * While attached to a window it finds the first SeekBar among its descendants, sets it to a 0 to
 * 1000 scale and refreshes it every 500 ms from the attached IjkVideoView's position over
 * duration, so 30000 of 120000 ms shows 250; it leaves the bar alone while no player is set or the
 * duration is 0.
 */
public class MediaController extends FrameLayout {
    private static final int PROGRESS_MAX = 1000;

    private IjkVideoView mPlayer;
    private boolean mAlongShow;
    private SeekBar mSeekBar;

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            postDelayed(this, 500);
        }
    };

    public MediaController(Context context) {
        super(context);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** true keeps the controller on screen for the whole playback. */
    public void setAlongShow(boolean alongShow) {
        mAlongShow = alongShow;
        if (alongShow) {
            setVisibility(VISIBLE);
        }
    }

    void setMediaPlayer(IjkVideoView player) {
        mPlayer = player;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mSeekBar = findSeekBar(this);
        if (mSeekBar != null) {
            mSeekBar.setMax(PROGRESS_MAX);
        }
        post(mProgressRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mProgressRunnable);
        super.onDetachedFromWindow();
    }

    private void updateProgress() {
        if (mPlayer == null || mSeekBar == null) {
            return;
        }
        long duration = mPlayer.getDuration();
        if (duration > 0) {
            mSeekBar.setProgress((int) (PROGRESS_MAX * mPlayer.getCurrentPosition() / duration));
        }
    }

    private static SeekBar findSeekBar(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SeekBar found = findSeekBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
