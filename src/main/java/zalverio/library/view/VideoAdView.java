/*
 * Hosts a VideoPlayerView together with a cover image and a loading spinner, and plays the video
 * only while it is actually on screen. Attach, scroll, window focus and the player's prepared
 * callback all lead into onVisibilityChanged. That method pauses or stops playback when the video
 * is hidden, and otherwise schedules togglePlayback one second later through the shared handler.
 * Info and progress callbacks hide the spinner and cover, and completion shows the cover again.
 * onMeasure forces a 16:9 box, and release tears down the listener, pending tasks and the player.
 */
package zalverio.library.view;

import zalverio.library.ad.IAdmobileImageLoader;
import zalverio.library.config.AdmobileConfig;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * 视频广告View
 */

public class VideoAdView extends RelativeLayout implements
		VideoPlayerView.VideoListener, ViewTreeObserver.OnScrollChangedListener {

	/**
	 * The single queue for the delayed visibility check. Every scheduling path clears it first, so
	 * at most one check is pending. After release sets it to null, nothing more is scheduled.
	 */
	public Handler handler = new Handler();
	public Rect visibleRect = new Rect();
	public ProgressBar loadingBar;
	public ImageView coverView;
	public Runnable checkVisibilityTask = new Runnable() {
		@Override
		public void run() {
			togglePlayback();
		}
	};
	/**
	 * Keeps the scroll listener from being added twice. onDetachedFromWindow resets it, so the
	 * next attach adds the listener again.
	 */
	public boolean firstAttach = true;
	public VideoPlayerView videoView;

	public VideoAdView(Context context, String videoCoverUrl, VideoPlayerView videoView) {
		super(context);
		this.videoView = videoView;
		LayoutParams videoParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(videoView, videoParams);
		setBackgroundColor(Color.BLACK);

		videoView.setAdmobileVideoListener(this);

		coverView = new ImageView(getContext());
		coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		IAdmobileImageLoader imageLoader = AdmobileConfig.getInstance().getImageLoader();
		// The cover is hidden outright when there is no loader or no URL. An empty URL string
		// still goes to the loader.
		if (imageLoader != null && videoCoverUrl != null) {
			imageLoader.loadImage(getContext(), videoCoverUrl, coverView);
		} else {
			coverView.setVisibility(GONE);
		}
		LayoutParams coverParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(coverView, coverParams);

		loadingBar = new ProgressBar(getContext());
		int loadingWidth = (int) (getResources().getDisplayMetrics().density * 24);
		LayoutParams loadingParams = new LayoutParams(loadingWidth, loadingWidth);
		loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(loadingBar, loadingParams);
	}

	@Override
	public void onPrepared() {
		// The true argument means a hidden, prepared player is paused rather than stopped.
		onVisibilityChanged(true);
	}

	private void showCover() {
		if (videoView != null) {
			videoView.setVisibility(GONE);
		}
		if (coverView != null) {
			coverView.setVisibility(VISIBLE);
		}
		setLoadingVisibility(GONE);
	}

	@Override
	public void onError(int what, int extra) {
	}

	@Override
	public void onCompletion() { // 播放完成
		// After completion the player view is gone and the cover takes its place, with the spinner
		// hidden.
		showCover();
	}

	@Override
	public void onVideoSizeChanged(int width, int height) { // 视频大小变化

	}

	@Override
	public boolean onInfo(int what, int extra) { // 缓冲状态
		// Returning true marks these info codes as handled; any other code returns false.
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) { // 缓冲
			setLoadingVisibility(VISIBLE);
			return true;
		}
		// Track lagging is treated the same as rendering start: both hide the spinner.
		if (what == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING
				|| what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
			setLoadingVisibility(GONE);
			return true;
		}
		return false;
	}

	@Override
	public void onProgress(long playingTime) { // 播放进度变化
		// Every progress tick means frames are playing, so the cover and spinner are hidden each
		// time.
		if (coverView != null) {
			coverView.setVisibility(GONE);
		}
		setLoadingVisibility(GONE);
	}

	/**
	 * Removes the child views, then the scroll listener, pending tasks and the player. handler and
	 * videoView are nulled, so later calls such as onVisibilityChanged return early.
	 */
	public void release() {
		removeAllViews();
		ViewTreeObserver viewTreeObserver = getViewTreeObserver();
		if (viewTreeObserver != null) {
			try {
				viewTreeObserver.removeOnScrollChangedListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		if (videoView != null) {
			videoView.releasePlayer();
			videoView = null;
		}
	}

	/**
	 * Visible means the player has a non-empty on-screen rectangle and the window has focus. The
	 * rectangle is zeroed first so a stale value from an earlier call cannot count. A view
	 * scrolled fully out of sight gives a height of 0 and counts as hidden.
	 */
	private boolean getAdmobileVideoViewLocalVisible() {
		int width = 0, height = 0;
		if (videoView != null) {
			visibleRect.set(0, 0, 0, 0);
			videoView.getLocalVisibleRect(visibleRect);
			width = visibleRect.right - visibleRect.left;
			height = visibleRect.bottom - visibleRect.top;
		}
		return (width > 0 && height > 0 && hasWindowFocus());
	}

	private void setLoadingVisibility(int visibility) {
		if (loadingBar != null) {
			loadingBar.setVisibility(visibility);
		}
	}

	/**
	 * When the video is hidden, updatePlayback pauses a prepared player if interruptDelayed is
	 * true, or stops it if false. When it is visible but not playing, any pending check is
	 * replaced by one due in 1000 ms. A burst of scroll events therefore leads to one playback
	 * attempt a second after the last of them.
	 */
	public void onVisibilityChanged(boolean interruptDelayed) { // 可见性发生变化
		if (videoView == null) {
			return;
		}

		if (!getAdmobileVideoViewLocalVisible()) {
			updatePlayback(interruptDelayed);
		} else if (!videoView.isPlaying()) {
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
				handler.postDelayed(checkVisibilityTask, 1000);
			}
		}
	}

	/**
	 * Pending checks are cleared first, so a delayed togglePlayback cannot restart a video that
	 * was just paused or stopped.
	 */
	private void updatePlayback(boolean interruptDelayed) {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (videoView != null) {
			if (interruptDelayed) {
				if (videoView.isPrepared()) {
					videoView.pausePlay();
				}
			} else {
				videoView.stopPlay();
			}
		}
	}


	/**
	 * Visibility is checked again when the delayed task runs. A prepared but paused player
	 * resumes; anything else, including a player that is not prepared, goes through startPlay.
	 * Exceptions from the player are printed and ignored.
	 */
	private void togglePlayback() {
		if (videoView != null) {
			try {
				if (getAdmobileVideoViewLocalVisible()) {
					if (!videoView.isPlaying() && videoView.isPrepared()) {
						videoView.resumePlay();
					} else {
						videoView.startPlay();
					}
				} else {
					updatePlayback(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 按测得的宽度以16:9计算高度

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first setMeasuredDimension only resolves the width from the parent's spec, and the
		// height is then derived from that width. A width of 1080 px gives (int) (1080 * 9 / 16) =
		// 607 px, and both values are passed as EXACTLY so the children fill this box.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		int screenWidth = getMeasuredWidth();
		super.onMeasure(MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int) (screenWidth * 9.f / 16), MeasureSpec.EXACTLY));
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Every attach, not only the first, also runs a visibility check, so a re-attached view
		// can resume playback.
		if (firstAttach) {
			firstAttach = false;
			ViewTreeObserver vto = getViewTreeObserver();
			if (vto != null) {
				try {
					vto.addOnScrollChangedListener(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		onVisibilityChanged(true);
	}

	@Override
	public void onDetachedFromWindow() {
		// Detaching removes the scroll listener, resets firstAttach and pauses through
		// updatePlayback(true), which also drops any pending check.
		ViewTreeObserver vto = getViewTreeObserver();
		if (vto != null) {
			try {
				vto.removeOnScrollChangedListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		firstAttach = true;
		super.onDetachedFromWindow();
		updatePlayback(true);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Focus changes pass false, so losing window focus stops the video instead of pausing it.
		onVisibilityChanged(false);
	}

	@Override
	public void onScrollChanged() {
		// Scroll changes pass true, so a video scrolled off screen is paused rather than stopped.
		onVisibilityChanged(true);
	}


}
