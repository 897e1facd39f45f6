/*
 * A loading overlay that spins an indicator around its centre and loads a cover image for a Live,
 * preferring thumbnailUrl over imageUrl. It registers itself as its own click listener with an
 * empty handler, which makes it clickable so it consumes taps instead of letting them reach views
 * beneath it.
 */
package com.belvilor.android.firebull.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.firebull.R;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class LiveLoadingView extends RelativeLayout implements View.OnClickListener{
	/**
	 * 加载显示View
	 */
	public ImageView mCoverView;
	public ImageView mLoadingView;
	
	public LiveLoadingView(Context context) {
		super(context);
		initView();
	}
	
	public LiveLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public LiveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}
	
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.include_live_loading_view, this);
		mCoverView = (ImageView) findViewById(R.id.img_live_cover);
		mLoadingView = (ImageView) findViewById(R.id.img_loading);
		
		setOnClickListener(this);
	}
	
	public void showLoading(Live live){
		//执行动画效果
		RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setDuration(1000);
		mLoadingView.startAnimation(rotate);
		
		// If live is null or neither URL is set, the cover is left unchanged.
		if(live != null && StringUtil.isNotNull(live.thumbnailUrl)){
			ImageLoaderUtil.loadImage(live.thumbnailUrl,mCoverView,R.drawable.transparent);
		}else if (live != null && StringUtil.isNotNull(live.imageUrl)){
			ImageLoaderUtil.loadImage(live.imageUrl,mCoverView,R.drawable.transparent);
		}
	}

	@Override
	public void onClick(View v) {
		
	}
	
}
