// Stand-in for the ijkplayer video widget package the app extends (tv.danmaku.ijk.media.widget,
// not served here): a FrameLayout holding a render view and the stand-in IjkMediaPlayer. It takes
// a path, forwards prepared / info (buffering, rendering start, loop restart) / error reports to
// the listeners the app sets (on the main looper), starts once prepared if start() was asked
// for, and keeps its position across pause and start.
package tv.danmaku.ijk.media.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout {
    private static final int RENDER_NONE = 0;

    private IjkMediaPlayer mMediaPlayer;
    private String mPath;
    private boolean mTargetPlaying;
    private long mSeekWhenPrepared;
    private int mCurrentAspectRatio = IRenderView.AR_ASPECT_FIT_PARENT;
    private IRenderView mRenderView;
    private MediaController mMediaController;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;

    public IjkVideoView(Context context) {
        super(context);
        initVideoView();
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView();
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVideoView();
    }

    private void initVideoView() {
        // Only the texture render view exists here; every render type other than none uses it.
        if (getCurrentRenderType() != RENDER_NONE) {
            TextureRenderView renderView = new TextureRenderView(getContext());
            renderView.setAspectRatio(mCurrentAspectRatio);
            addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            mRenderView = renderView;
        }
    }

    /** 1: surface view, 2: texture view. */
    public int getCurrentRenderType() {
        return 1;
    }

    /** 1: ijk player. */
    public int getCurrentMediaPlayType() {
        return 1;
    }

    public IRenderView getRenderView() {
        return mRenderView;
    }

    public void setAspectRatio(int aspectRatio) {
        mCurrentAspectRatio = aspectRatio;
        if (mRenderView != null) {
            mRenderView.setAspectRatio(aspectRatio);
        }
    }

    public void setVideoPath(String path) {
        mPath = path;
        mSeekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        releasePlayer();
        if (mPath == null) {
            return;
        }
        final IjkMediaPlayer player = new IjkMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (mSeekWhenPrepared > 0) {
                    player.seekTo(mSeekWhenPrepared);
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                if (mTargetPlaying && player == mMediaPlayer) {
                    player.start();
                }
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                mTargetPlaying = false;
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        player.setDataSource(mPath);
        mMediaPlayer = player;
        player.prepareAsync();
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setMediaController(MediaController controller) {
        if (mMediaController != null) {
            mMediaController.setMediaPlayer(null);
        }
        mMediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    public void start() {
        mTargetPlaying = true;
        if (mMediaPlayer != null && mMediaPlayer.isPrepared()) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        mTargetPlaying = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    public void stopPlayback() {
        mTargetPlaying = false;
        releasePlayer();
    }

    public int getCurrentPosition() {
        if (mMediaPlayer != null && mMediaPlayer.isPrepared()) {
            return (int) mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    long getDuration() {
        return mMediaPlayer != null && mMediaPlayer.isPrepared() ? mMediaPlayer.getDuration() : 0;
    }
}
