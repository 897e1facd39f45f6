/*
 * A video view that watches the global system setting navigationbar_is_min. While that setting
 * reads 1, onLayout skips the superclass and stretches the first child over the bounds it was
 * given, and also that child's first child when it is a ViewGroup. A content observer registers in
 * init, unregisters on detach and registers again on the next attach. Everything runs only above
 * API 16, where Settings.Global exists.
 */
package com.belvilor.android.firebull.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import tv.danmaku.ijk.media.widget.LiveIjkVideoView;

public class LiveSurfaceViewWrapper extends LiveIjkVideoView {
	
	/**
	 * True while the setting reads 1. It stays false on API 16 and below, so layout then always
	 * goes to the superclass.
	 */
	public boolean mNavHide;
	
	/**
	 * Prevents a second registration: the constructor already registered the observer, so the
	 * first attach skips init.
	 */
	private boolean mObserverRegistered;
	
	public LiveSurfaceViewWrapper(Context context) {
		super(context);
		init();
	}

	public LiveSurfaceViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LiveSurfaceViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public LiveSurfaceViewWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	private void init(){
		if (Build.VERSION.SDK_INT > 16) {
			// mNavStatusObserver is set by a field initializer, which runs before this
			// constructor-time call, so it is non-null here.
			getContext().getContentResolver().registerContentObserver(Settings.Global.getUriFor
					("navigationbar_is_min"), true, mNavStatusObserver);
			mObserverRegistered = true;
			mNavHide = (Settings.Global.getInt(getContext().getContentResolver(), "navigationbar_is_min", 0) == 1);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!mObserverRegistered) {
			init();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if (mObserverRegistered) {
			getContext().getContentResolver().unregisterContentObserver(mNavStatusObserver);
			mObserverRegistered = false;
		}
		super.onDetachedFromWindow();
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		if(Build.VERSION.SDK_INT > 16){
			if(mNavHide){
				View child = getChildAt(0);
				child.layout(l, t, r, b);
				if (child instanceof ViewGroup){
					((ViewGroup) child).getChildAt(0).layout(l, t, r, b);
				}
			}else{
				super.onLayout(changed, l, t, r, b);
			}
		}else{
			super.onLayout(changed, l, t, r, b);
		}
	}
	
	/**
	 * onChange only updates mNavHide and requests no layout, so a changed setting takes effect at
	 * the next layout pass.
	 */
	public ContentObserver mNavStatusObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			if (Build.VERSION.SDK_INT > 16) {
				mNavHide = (Settings.Global.getInt(getContext().getContentResolver(), "navigationbar_is_min", 0) == 1);
			}
		}
	};
}
