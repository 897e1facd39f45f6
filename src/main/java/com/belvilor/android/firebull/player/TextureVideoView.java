/*
 * Wraps the ijk video view so it draws through a texture view scaled to fit its parent, and keeps
 * the last path passed to setVideoPath so callers can read it back. Every constructor runs the
 * same init step after the superclass constructor. getBitmap captures a frame only when the active
 * render view is a TextureRenderView and returns null otherwise. destroy ends the native player's
 * profiling and logs any failure instead of throwing it.
 */
package com.belvilor.android.firebull.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;

import com.belvilor.android.framework.utils.LogUtil;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IRenderView;
import tv.danmaku.ijk.media.widget.IjkVideoView;
import tv.danmaku.ijk.media.widget.TextureRenderView;

/**
 * 使用 IjkVideoView 显示方式为 TextureView
 */
public class TextureVideoView extends IjkVideoView {
	/**
	 * Null until setVideoPath is first called.
	 */
	public String mPlayUrl;

	public TextureVideoView(Context context) {
		super(context);
		init();
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TextureVideoView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init();
	}


	private void init() {
        setAspectRatio(IRenderView.AR_ASPECT_FIT_PARENT);
	}

	@Override
	public int getCurrentRenderType() {
		// texture view render
		return 2;
	}

	@Override
	public int getCurrentMediaPlayType() {
		// ijk player
		return 1;
	}

	public void destroy() {
        try {
            IjkMediaPlayer.native_profileEnd();
        } catch (Exception | Error e) {
            LogUtil.e(e);
        }
	}

	public Bitmap getBitmap() {
		IRenderView renderView = getRenderView();
		if (renderView instanceof TextureRenderView) {
			return ((TextureRenderView) renderView).getBitmap();
		}
		return null;
	}

	public String getVideoPath() {
		return mPlayUrl;
	}

	@Override
	public void setVideoPath(String path) {
		// Stored before delegating, so getVideoPath returns this path even if the superclass call
		// throws.
		this.mPlayUrl = path;
		super.setVideoPath(path);
	}
}
