/*
 * Wraps a texture-backed video player in a view. The view plays the current video from a local
 * cached file or through a caching-proxy URL, and it drives the loading, cover, pause and seek-bar
 * visuals from player callbacks. Callers call setVideo first and then play, and later resumePlay,
 * pausePlay or stopPlay; detaching from the window also stops playback. Player callbacks, tap
 * gestures and cache-progress callbacks all update the shared flags isPlaying, isPause, isError
 * and isPlayCache, and setIsStart reports state changes to VideoListRedPacketUtil. A handler that
 * holds the view weakly carries the delayed seek-bar hide and the share prompt.
 */
package com.belvilor.android.firebull.player;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.danikula.videocache.CacheListener;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.EventHandler;
import com.belvilor.android.firebull.components.PoolManager;
import com.belvilor.android.firebull.components.WeakHandler;
import com.belvilor.android.firebull.model.CoinVideo;
import com.belvilor.android.firebull.player.httpproxy.VideoCacheHttpProxy;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.PlayVideoActivity;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.animation.SimpleAnimatorListener;
import com.belvilor.android.firebull.ui.extendview.CustomSeekBar;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.firebull.utils.VideoListRedPacketUtil;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.MediaController;

/**
 * Registers itself as the player's info, prepared and error listener, as the video surface's touch
 * listener, as the pause button's click listener, as the seek bar's touch listener and as a cache
 * listener, so nearly all state changes arrive here as callbacks.
 */
public class PlayView extends RelativeLayout implements IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener,
            IMediaPlayer.OnErrorListener, View.OnTouchListener, CustomSeekBar.OnSeekBarTouchListener, CacheListener,
            View.OnClickListener {

    /**
     * Handler message that hides the seek-bar layout; showSeekBarLayout and resumePlay send it as
     * the literal 1.
     */
    public static final int FADE_OUT = 1;
    /**
     * Handler message sent 10000 ms after each prepare to ask the listener to offer sharing.
     */
    public static final int SHOW_SHARE = 2;

    public View mLoadingView;
    public ImageView mVideoBgView;
    /**
     * Set in the constructors from the inflated layout, so it is never null after construction
     * even though resumePlay and pausePlay check it.
     */
    public TextureVideoView mVideoView;
    public ImageView mPauseBtn;
    public AnimatorSet mPauseAnimatorSet;
    public ObjectAnimator mLoadingScaleX;
    public GestureDetectorCompat mCommonGestureDetector;
    public OnDoubleClickListener mOnDoubleClickListener;
    public OnVideoShowShareListener mOnVideoShowShareListener;
    public MHandler mHandler;
    public RelativeLayout mRootView;
    public RelativeLayout mSeekBarLayout;
    public String mRefer;
    public String mPlayUrl;
    public String mPlayIdentifyUrl;
    /**
     * Set by player errors and by a missing network in startDownloadPlay; while true, resumePlay
     * restarts through play instead of resuming, and setIsStart reports false.
     */
    public boolean isError;
    /**
     * True while the source is a fully cached local file; it suppresses the loading view during
     * buffering and makes one error fall back to a proxy download.
     */
    public boolean isPlayCache;
    /**
     * Pause requested by the caller (pausePlay or stopPlay), unlike isPlaying, which also turns
     * false on buffering, taps and loading.
     */
    public boolean isPause;
    public boolean isPlaying;
    /**
     * Playback position captured at the start of buffering, reported in the buffering-end event.
     */
    public long mSeekingPosition;
    /**
     * Wall-clock millis at buffering start; the buffering-end event reports now minus this value,
     * so a buffer that ends 1200 ms later logs tm:1200.
     */
    public long loadingTime;
    /**
     * Counts loop restarts reported by the player; any value of 1 or more makes setIsStart report
     * false until stopPlay resets it to 0.
     */
    public int mLoopCount;
    public CoinVideo mCurVideo;

    /**
     * Holds its PlayView weakly so queued delayed messages do not keep the view alive; the owner's
     * context must be an Activity because it is cast to one.
     */
    private static class MHandler extends WeakHandler<PlayView> {

        private MHandler(PlayView owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            final PlayView playView = getOwner();
            // If the view is gone or its activity is finishing, every pending message is dropped
            // so no later callback touches a dead view.
            if (playView == null || playView.getContext() == null || ((Activity) playView.getContext()).isFinishing()) {
                this.removeCallbacksAndMessages(null);
                return;
            }
            switch (msg.what) {
                case FADE_OUT:
                    playView.handleSeekBarLayout(false);
                    break;
                case SHOW_SHARE:
                    if (playView.mOnVideoShowShareListener != null) {
                        playView.mOnVideoShowShareListener.onPlayShowShare();
                    }
                    break;
            }
        }
    }

    /**
     * Routes single taps to pause or resume and double taps to the double-click listener, holding
     * the view weakly like MHandler.
     */
    private static class CommonGestureListener extends GestureDetector.SimpleOnGestureListener {

        public WeakReference<PlayView> mOwner;

        private CommonGestureListener(PlayView owner) {
            mOwner = new WeakReference<PlayView>(owner);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            final PlayView playView = mOwner.get();
            if (playView == null || playView.getContext() == null || ((Activity) playView.getContext()).isFinishing()) {
                return super.onDoubleTap(e);
            }
            playView.doPauseResume();

            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            final PlayView playView = mOwner.get();
            if (playView == null || playView.getContext() == null || ((Activity) playView.getContext()).isFinishing()) {
                return super.onDoubleTap(e);
            }
            playView.performDoubleTap(e);

            return super.onDoubleTap(e);
        }
    }

    public interface OnDoubleClickListener {
        void onDoubleClick(MotionEvent event);
    }

    public interface OnVideoShowShareListener {
        void onPlayShowShare();
    }

    /**
     * The three constructors are identical apart from the super call: each inflates the layout,
     * binds the child views, builds the gesture detector and wires the listeners, and it drops the
     * loading view's bottom margin to 0 when the host is a PlayVideoActivity.
     */
    public PlayView(Context context) {
        super(context);
        RelativeLayout.inflate(getContext(), R.layout.include_play_view, this);
        mRootView = (RelativeLayout) findViewById(R.id.rlayout_root_view_player);
        mVideoView = (TextureVideoView) findViewById(R.id.iv_texture_vv);
        mPauseBtn = (ImageView) findViewById(R.id.v_play_pause);
        mLoadingView = findViewById(R.id.view_loading);
        mVideoBgView = (ImageView) findViewById(R.id.iv_video_bg);

        mCommonGestureDetector = new GestureDetectorCompat(getContext(), new CommonGestureListener(this));
        setListeners();
        if(getContext() instanceof PlayVideoActivity) {
            ((LayoutParams) mLoadingView.getLayoutParams()).bottomMargin = 0;
        }
    }

    public PlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(getContext(), R.layout.include_play_view, this);
        mRootView = (RelativeLayout) findViewById(R.id.rlayout_root_view_player);
        mVideoView = (TextureVideoView) findViewById(R.id.iv_texture_vv);
        mPauseBtn = (ImageView) findViewById(R.id.v_play_pause);
        mLoadingView = findViewById(R.id.view_loading);
        mVideoBgView = (ImageView) findViewById(R.id.iv_video_bg);

        mCommonGestureDetector = new GestureDetectorCompat(getContext(), new CommonGestureListener(this));
        setListeners();
        if(getContext() instanceof PlayVideoActivity) {
            ((LayoutParams) mLoadingView.getLayoutParams()).bottomMargin = 0;
        }
    }

    public PlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RelativeLayout.inflate(getContext(), R.layout.include_play_view, this);
        mRootView = (RelativeLayout) findViewById(R.id.rlayout_root_view_player);
        mVideoView = (TextureVideoView) findViewById(R.id.iv_texture_vv);
        mPauseBtn = (ImageView) findViewById(R.id.v_play_pause);
        mLoadingView = findViewById(R.id.view_loading);
        mVideoBgView = (ImageView) findViewById(R.id.iv_video_bg);

        mCommonGestureDetector = new GestureDetectorCompat(getContext(), new CommonGestureListener(this));
        setListeners();
        if(getContext() instanceof PlayVideoActivity) {
            ((LayoutParams) mLoadingView.getLayoutParams()).bottomMargin = 0;
        }
    }

    /**
     * Returning true for touches on the video surface claims the whole gesture, so the detector
     * receives the move and up events that follow a down and can tell single taps from double
     * taps.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == mVideoView) {
            mCommonGestureDetector.onTouchEvent(event);
            return true;
        }
        return false;
    }

    /**
     * Called once from each constructor, after the child views are bound.
     */
    private void setListeners() {
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnTouchListener(this);
        mPauseBtn.setOnClickListener(this);
    }

    /**
     * Built lazily on the first pause: it shrinks the pause icon from 1.8x to normal size in 200
     * ms, decelerating.
     */
    private void initPauseAnim() {
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(mPauseBtn, "scaleX", 1.8f, 1.0f);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(mPauseBtn, "scaleY", 1.8f, 1.0f);
        mPauseAnimatorSet = new AnimatorSet();
        mPauseAnimatorSet.setDuration(200);
        mPauseAnimatorSet.setInterpolator(new DecelerateInterpolator());
        mPauseAnimatorSet.play(scaleX).with(scaleY);
    }

    /**
     * Built lazily on the first showLoading(true): it stretches the loading view horizontally from
     * 1x to 330x every 600 ms and repeats until cancelled.
     */
    private void initLoadingAnim() {
        mLoadingScaleX = ObjectAnimator.ofFloat(mLoadingView, "scaleX", 1f, 330f);
        mLoadingScaleX.setDuration(600);
        mLoadingScaleX.setRepeatCount(ObjectAnimator.INFINITE);
    }

    /**
     * Returning true in every branch tells the player the error is handled. mCurVideo must be set,
     * or both branches fail on its fields.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        isError = true;
        // A failed local-cache source gets exactly one retry: the flag is cleared first, so a
        // second error goes down the normal failure path.
        if (isPlayCache) {
            isPlayCache = false;
            VideoCacheHttpProxy.getInstance().clearDefaultCache(mCurVideo.wid);
            startDownloadPlay();
            return true;
        }
        Analytics.getInstance().event("pvf", "what:" + what, "extra:" + extra, "wid:" + mCurVideo.wid, "ctag:",
                "seq:" + mCurVideo.sequenceId);
        mVideoView.stopPlayback();
        // The toast is skipped when the caller has paused, for example an error that arrives after
        // the page was left.
        if (!isPause) {
            CommonUtil.showToast("播放异常");
        }
        setIsStart(false);
        return true;
    }

    /**
     * Looping is enabled on every prepare, so the player restarts the clip on its own and reports
     * each restart through onInfo.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        if (mp != null) {
            mp.setLooping(true);
        }

        isError = false;
        analyticsStartPlay();
        notifyStartPlay();
        setIsStart(true);
    }

    /**
     * Posts event 1004 when hosted by MainActivity and 1005 when hosted by PlayVideoActivity;
     * under any other host nothing is posted.
     */
    private void notifyStartPlay() {
        EventHandler.Event event = null;
        if (getContext() instanceof MainActivity) {
            event = new EventHandler.Event();
            event.setWhat(1004);
        } else if (getContext() instanceof PlayVideoActivity) {
            event = new EventHandler.Event();
            event.setWhat(1005);
        }
        if (event != null) {
            event.setObj(mCurVideo);
            EventHandler.INSTANCE.postEvent(event);
        }
    }

    /**
     * Each prepare gives the video a new sequenceId from the current time, which later events for
     * this play reuse. The handler is created here on first use, so showSeekBarLayout's delayed
     * hide does nothing before the first prepare.
     */
    private void analyticsStartPlay() {
        if (mCurVideo != null) {
            mCurVideo.sequenceId = System.currentTimeMillis();
            Analytics.getInstance().event("stp", "refer:" + mRefer, "seq:" + mCurVideo.sequenceId, "wid:" + mCurVideo.wid);
        }

        if (mHandler == null) {
            mHandler = new MHandler(this);
        }
        mHandler.sendEmptyMessageDelayed(SHOW_SHARE, 10000);// 十秒后分享
    }

    /**
     * Always returns true. Buffering start pauses the player and buffering end restarts it, which
     * keeps isPlaying in step with what is on screen.
     */
    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                loadingTime = System.currentTimeMillis();
                if (!isPlayCache) {
                    showLoading(true);
                }
                if (isPlaying) {
                    mVideoView.pause();
                }
                isPlaying = false;
                mSeekingPosition = mVideoView.getCurrentPosition();
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                showVideoCover(false);
                if (!isPlayCache) {
                    showLoading(false);
                }
                // Playback restarts after buffering only if the host activity is not paused; the
                // context must be a BaseActivity for this cast.
                if (!isPlaying && !((BaseActivity) getContext()).isPause) {
                    isPlaying = true;
                    mVideoView.start();
                }
                setIsStart(true);
                Analytics.getInstance().event("pli", "ctag:" + mCurVideo.ctag, "seq:" + mCurVideo.sequenceId,
                        "point:" + mSeekingPosition, "wid:" + mCurVideo.wid, "tm:" + (System.currentTimeMillis() - loadingTime));
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                isPlaying = true;
                showVideoCover(false);
                setIsStart(true);
                if (!isPlayCache) {
                    showLoading(false);
                }
                break;
            // Every player restart counts as another loop, and setIsStart then reports false from
            // here on.
            case 4:// 循环播放重新开始
                mLoopCount++;
                setIsStart(false);
                break;
        }
        return true;
    }

    /**
     * While the seek bar is dragged, the host's paging scroll is blocked; only MainActivity and
     * PlayVideoActivity hosts are handled.
     */
    @Override
    public void onSeekBarTouchDown() {
        if (getContext() instanceof MainActivity) {
            ((MainActivity) getContext()).setForbidScroll(true);
        } else if (getContext() instanceof PlayVideoActivity) {
            ((PlayVideoActivity) getContext()).setForbidScroll(true);
        }
    }

    @Override
    public void onSeekBarTouchUp() {
        if (getContext() instanceof MainActivity) {
            ((MainActivity) getContext()).setForbidScroll(false);
        } else if (getContext() instanceof PlayVideoActivity) {
            ((PlayVideoActivity) getContext()).setForbidScroll(false);
        }
        // Releasing the seek bar treats the video as playing and hides the pause icon.
        isPlaying = true;
        mPauseBtn.setVisibility(View.GONE);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPlay();
    }

    /**
     * The seek bar and MediaController are added only for videos longer than 60000 duration units,
     * and a "pplays" refer drops their bottom margin. A ratio above 1.34 sets the video view's
     * aspect ratio to 1. A ratio below 1.34 sets the cover height to screen width times ratio:
     * with a 1080 px screen and ratio 0.5625, the height is 607 px. A ratio of exactly 1.34
     * changes neither.
     */
    private void setVideoRatio() {
        if (!hideSeekBar()) {
            MediaController mediaController = (MediaController) RelativeLayout.inflate(getContext(),
                    R.layout.include_ijk_gamevideo_mediacontroller, null);
            CustomSeekBar customSeekBar = (CustomSeekBar) mediaController.findViewById(R.id.mediacontroller_seekbar);
            mSeekBarLayout = (RelativeLayout) mediaController.findViewById(R.id.rlayout_play_seekbar);
            if("pplays".equals(mRefer)) {
                ((FrameLayout.LayoutParams) mSeekBarLayout.getLayoutParams()).bottomMargin = 0;
            }
            mVideoView.setMediaController(mediaController);
            mediaController.setAlongShow(true);
            customSeekBar.setOnSeekBarTouchListener(this);
            mRootView.addView(mediaController, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        float videoRatio = getCurAspectRatio(mCurVideo);
        if (videoRatio > 1.34f) {
            mVideoView.setAspectRatio(1);
        }
        if (videoRatio < 1.34f) {
            ((LayoutParams) mVideoBgView.getLayoutParams()).height = (int) (ScreenUtil.getScreenWidth(getContext()) *
                    videoRatio);
        }
    }

    /**
     * Parses videoSize as width*height and returns height/width, clamped to the range 0.5625 to
     * 1.77. For example, "720*1280" gives 1.777 clamped to 1.77, and "1280*720" gives 0.5625. A
     * null video or empty size gives 9/16, a size without '*' gives 0, and non-numeric parts throw
     * NumberFormatException.
     */
    private float getCurAspectRatio(CoinVideo video) {
        if (video == null || TextUtils.isEmpty(video.videoSize)) {
            return 9f / 16f;
        }

        float radio = 0;
        String[] videoWh = video.videoSize.split("\\*");
        if (videoWh.length > 1) {
            radio = Float.parseFloat(videoWh[1]) / Float.parseFloat(videoWh[0]);
            if (radio > 1.77f) { // 视频过长，压缩为16:9
                radio = 1.77f;
            } else if (radio < 9f / 16f) {// 视频宽高比过大，放大为9:16
                radio = 9f / 16f;
            }
        }
        return radio;
    }

    /**
     * True for durations up to 60000, for example 45000; such videos get no seek bar, and
     * showSeekBarLayout returns at once for them.
     */
    private boolean hideSeekBar() {
        return mCurVideo.duration <= 60000L;
    }

    private void performDoubleTap(MotionEvent e) {
        if (mOnDoubleClickListener != null) {
            mOnDoubleClickListener.onDoubleClick(e);
        }
    }

    /**
     * showSeekBarLayout runs before the toggle, so it sees the old isPlaying: pausing a playing
     * video shows the seek bar, and resuming schedules its hide after 1500 ms.
     */
    private void doPauseResume() {
        showSeekBarLayout();

        if (isPlaying) {
            isPlaying = false;
            mVideoView.pause();
            mPauseBtn.setVisibility(View.VISIBLE);
            if (mPauseAnimatorSet == null) {
                initPauseAnim();
            }
            // Restarting the set replays the pop animation on each pause.
            mPauseAnimatorSet.start();
        } else {
            isPlaying = true;
            mVideoView.start();
            mPauseBtn.setVisibility(View.GONE);
            if (mPauseAnimatorSet != null) {
                mPauseAnimatorSet.cancel();
            }
        }

        setIsStart(isPlaying);
    }

    //设置进度条显示或隐藏
    private void handleSeekBarLayout(boolean show) {
        if (mSeekBarLayout != null) {
            mSeekBarLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }


    //显示图标并且渐隐
    private void showSeekBarLayout() {
        // Message 1 is FADE_OUT; any pending hide is removed first so only the latest tap's timing
        // applies.
        if (hideSeekBar()) {
            return;
        }

        if (mHandler != null) {
            mHandler.removeMessages(1);
        }

        if (!isPlaying) {
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(1, 1500);
            }
        } else {
            handleSeekBarLayout(true);
        }
    }

    /**
     * Returns true, and leaves starting to the dialog, only on mobile data when the video has no
     * non-empty cached file and the static dialog flag is unset. Answering yes sets that flag for
     * the whole process, shows loading and sets the path; answering no only logs, so the player
     * stays paused.
     */
    private boolean isMobileNetWorkPlay(final String url) {
        String wPath = VideoCacheHttpProxy.getCachedPath(mCurVideo.wid);
        if (NetworkUtil.isMobileAvailable() && (TextUtils.isEmpty(wPath)
                || new File(wPath).length() < 1) && !MainActivity.mHasShowMobileDialog) {
            mVideoView.pause();
            UIUtils.INSTANCE.showYesNoDialog(getContext(), getResources().getString(R.string.mobile_net_tip), v -> {
                Analytics.getInstance().event("plw", "wid:" + mCurVideo.wid, "type:ijkplay", "seq:" + mCurVideo.sequenceId,
                        "ctag:", "wait:1");
                MainActivity.mHasShowMobileDialog = true;
                showLoading(true);
                mVideoView.setVideoPath(url);
            }, v -> Analytics
                    .getInstance().event("plw", "wid:" + mCurVideo.wid, "type:ijkplay", "seq:" + mCurVideo.sequenceId,
                            "ctag:", "wait:0"));
            return true;
        }

        return false;
    }

    /**
     * setVideo must have run first, since the cache lookup uses mCurVideo. A cached path whose
     * file is longer than 1 byte plays locally; an empty or 1-byte file is cleared and downloaded
     * again, and no cache entry means a download.
     */
    public void play() {
        isPause = false;
        setIsStart(true);

        final String wPath = VideoCacheHttpProxy.getCachedPath(mCurVideo.wid);
        if (TextUtils.isEmpty(wPath)) {
            startDownloadPlay();
        } else {
            if (new File(wPath).length() > 1) {
                //缓存文件可以用
                isPlayCache = true;
                mVideoView.setVideoPath(wPath);
            } else {
                VideoCacheHttpProxy.getInstance().clearDefaultCache(mCurVideo.wid);
                startDownloadPlay();
            }
        }
    }

    /**
     * With no connection, isError is set, so a later resumePlay goes back through play instead of
     * resuming a player that has no source.
     */
    private void startDownloadPlay() {
        if (!NetworkUtil.isConnected(getContext())) {
            isError = true;
            UIUtils.INSTANCE.showShortMessage(getContext(), R.string.net_error);
            return;
        }

        final String url = VideoCacheHttpProxy.getInstance().getProxyUrl(mPlayUrl, mCurVideo.wid);
        if (isMobileNetWorkPlay(url)) {
            return;
        }

        // Loading is shown before the path is set; it stays until buffering ends, rendering starts
        // or the cache completes.
        showLoading(true);
        mVideoView.setVideoPath(url);
        Analytics.getInstance().event("vrr", "wid:" + mCurVideo.getParseId(), "type:request");
    }

    /**
     * Goes through the mobile-data check on every resume, so a pending dialog can hold playback
     * back.
     */
    public void resumePlay() {
        if (mVideoView == null) {
            return;
        }

        String url = VideoCacheHttpProxy.getInstance().getProxyUrl(mPlayUrl, mCurVideo.wid);
        if (isMobileNetWorkPlay(url)) {
            return;
        }

        isPlaying = true;
        mPauseBtn.setVisibility(View.GONE);

        isPause = false;
        if (isError) {
            play();
        } else {
            // A view with no path yet, such as a page whose play was held by the mobile dialog,
            // gets its source here; otherwise the existing player is resumed.
            if (StringUtil.isNull(mVideoView.getVideoPath())) {
                mVideoView.setVideoPath(url);
            } else {
                mVideoView.start();
            }
            setIsStart(true);
            if (mHandler != null) {
                // Sends message 1 (FADE_OUT) at once, so the seek bar is hidden on resume.
                mHandler.sendEmptyMessage(1);
            }
        }
    }


    /**
     * isPlaying is cleared before setIsStart, so it always reports false here.
     */
    public void pausePlay() {
        if(mVideoView != null) {
            isPause = true;
            isPlaying = false;
            setIsStart(false);
            mVideoView.pause();
        }
    }

    /**
     * Resets the pause, loop and listener state, so a later setVideo and play start from scratch.
     */
    public void stopPlay() {
        isPause = true;
        analyticsPlayEnd();
        // stopPlayback runs on the calling thread, so it finishes before any later player setup.
        // The flags below are reset after it.
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        if (mLoadingScaleX != null) {
            mLoadingScaleX.cancel();
        }
        mLoadingView.setVisibility(GONE);
        if (mHandler != null) {
            mHandler.removeMessages(SHOW_SHARE);
        }
        // Removes the cache listener that setVideo registered for the same identifying URL.
        VideoCacheHttpProxy.getInstance().unregisterCacheListener(this, mPlayIdentifyUrl);
        isPlaying = false;
        mLoopCount = 0;
    }

    /**
     * 当前视频播放状态
     *
     * @param isStart 是否正在播放
     */
    private void setIsStart(boolean isStart) {
        // Passes isStart through only on the first pass of the clip, with no error, while
        // isPlaying is true; in every other case it reports false. For example, isStart true after
        // one loop restart is still sent as false.
        if (mLoopCount < 1 && !isError && isPlaying) {
            VideoListRedPacketUtil.getInstance().setIsStart(isStart);
        } else {
            VideoListRedPacketUtil.getInstance().setIsStart(false);
        }
    }

    private void analyticsPlayEnd() {
        if (mCurVideo != null) {
            // This reads mVideoView before stopPlay calls stopPlayback, so the position is still
            // valid.
            long sd = mVideoView.getCurrentPosition();
            // Adds one duration for each loop beyond the first: a position of 5000, a duration of
            // 30000 and mLoopCount 2 give sd 35000.
            if (mLoopCount >= 1) {
                sd += mCurVideo.duration * (mLoopCount - 1);
            }
            Analytics.getInstance().event("st", "seq:" + mCurVideo.sequenceId, "type:ijkplay", "refer:" + mRefer,
                    "ctag:", "wid:" + mCurVideo.wid, "sd:" + sd, ",ln:" + mLoopCount);
        }
    }

    /**
     * The refer and video are kept for the analytics events; the identifying URL built from the
     * play URL and wid keys both the cache listener and the completion check in onCacheAvailable.
     */
    public void setVideo(String refer, CoinVideo video) {
        mRefer = refer;
        mCurVideo = video;
        mPlayUrl = mCurVideo.getPlayUrl();
        mPlayIdentifyUrl = VideoCacheHttpProxy.getInstance().concatUrl(mPlayUrl, mCurVideo.wid);
        VideoCacheHttpProxy.getInstance().registerCacheListener(this, mPlayIdentifyUrl);
        setVideoRatio();
        showVideoCover(true);
    }

    /**
     * setIsStart runs before isPlaying changes, so it sees the previous playing state; hiding
     * loading then marks the video as playing.
     */
    private void showLoading(boolean show) {
        setIsStart(!show);

        if (show) {
            isPlaying = false;
            if (mLoadingScaleX == null) {
                initLoadingAnim();
            }
            mLoadingView.setVisibility(VISIBLE);
            mLoadingScaleX.start();
        } else {
            isPlaying = true;
            if (mLoadingScaleX != null) {
                mLoadingScaleX.cancel();
            }
            mLoadingView.setVisibility(GONE);
        }
    }

    /**
     * Showing loads the cover image from mCurVideo. Hiding fades it out over 250 ms only if it is
     * not already gone, then restores alpha 1 so the next show is opaque.
     */
    public void showVideoCover(boolean show) {
        if (show) {
            mVideoBgView.setVisibility(View.VISIBLE);
            ImageLoaderUtil.loadImage(mCurVideo.imgUrl, mVideoBgView);
        } else {
            if (mVideoBgView.getVisibility() != View.GONE) {
                ObjectAnimator alpha = ObjectAnimator.ofFloat(mVideoBgView, "alpha", 1.0f, 0.0f);
                alpha.setDuration(250);
                alpha.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mVideoBgView.setVisibility(View.GONE);
                        mVideoBgView.setAlpha(1.0f);
                    }
                });
                alpha.start();
            }
        }
    }

    @Override
    public void onCacheAvailable(File file, String url, int percentsAvailable) {
        // Only a full download of this video's identifying URL counts. From then on the player
        // reads local data, so the loading view is hidden and the listener is removed; it fires
        // once per setVideo. A page whose player has no path yet (the next one, pre-loaded) is
        // not playing, so it is left as it is.
        if (mPlayIdentifyUrl.equals(url) && percentsAvailable == 100 && mVideoView.getVideoPath() != null) {
            isPlayCache = true;
            showLoading(false);
            VideoCacheHttpProxy.getInstance().unregisterCacheListener(this, mPlayIdentifyUrl);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mPauseBtn) {
            doPauseResume();
        }
    }

    /**
     * Only one listener is kept; a new one replaces the old, and null turns double taps off.
     */
    public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener) {
        mOnDoubleClickListener = onDoubleClickListener;
    }

    /**
     * Called from MHandler's SHOW_SHARE message; only one listener is kept, and null disables the
     * prompt.
     */
    public void setOnVideoShowShareListener(OnVideoShowShareListener onVideoShowShareListener) {
        mOnVideoShowShareListener = onVideoShowShareListener;
    }
}
