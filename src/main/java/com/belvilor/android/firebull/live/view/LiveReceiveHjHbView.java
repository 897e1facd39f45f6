/*
 * Shows a received red-packet card. showHbView fills in the sender name, an optional message and a
 * count from an ImExtUserInfo, sizes the card to the screen and attaches this view to the given
 * parent. Tapping the background or the confirm button detaches it again. Being attached to a
 * parent is the only shown state.
 */
package com.belvilor.android.firebull.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 领取火晶红包界面
 */
public class LiveReceiveHjHbView extends RelativeLayout implements View.OnClickListener {

	public TextView mReceiveNameTv;
	public TextView mPostscriptTv;
	public TextView mHuojingCountTv;
	public RelativeLayout mRedpackLayout;

	public LiveReceiveHjHbView(Context context) {
		super(context);
		init();
	}

	public LiveReceiveHjHbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LiveReceiveHjHbView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.include_live_receive_huojing_hb_view, this);
		mReceiveNameTv = (TextView) findViewById(R.id.tv_send_hb_name);
		mPostscriptTv = (TextView) findViewById(R.id.tv_live_hb_postscript);
		mHuojingCountTv = (TextView) findViewById(R.id.tv_live_hb_count);
		mRedpackLayout = (RelativeLayout) findViewById(R.id.llayout_receive_hb);
		setOnClickListener(this);
		mRedpackLayout.setOnClickListener(this);
		findViewById(R.id.tv_sure).setOnClickListener(this);
	}
	
	public void showHbView(ViewGroup parent, ImExtUserInfo imExtUserInfo) {
		// An earlier showing is removed first, because adding a view that already has a parent
		// throws IllegalStateException.
		if(isShow()) {
			hideView();
		}
		
		UserInfo fromUser = imExtUserInfo.fromUser;
		mReceiveNameTv.setText(String.format("来自%1$s的一个红包", fromUser.nickName));
		
		mPostscriptTv.setVisibility(View.GONE);
		android.widget.RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRedpackLayout.getLayoutParams();
		// The width is the screen width minus 45 dp on each side, and the height keeps a 285-wide
		// ratio: 225 with a message, 195 without. For example, 1080 px with 45 dp at 135 px gives
		// 810, so the height is 639 or 554.
		lp.width = ScreenUtil.getScreenWidth(getContext()) - 2 * ScreenUtil.dip2px(getContext(), 45);
		if(StringUtil.isNotNull(imExtUserInfo.data)) {
			mPostscriptTv.setVisibility(View.VISIBLE);
			mPostscriptTv.setText(imExtUserInfo.data);
			lp.height = lp.width * 225 / 285;
		}else {
			lp.height = lp.width * 195 / 285;
		}
		
		// The count shown comes from imExtUserInfo.seq.
		mHuojingCountTv.setText(String.format("%1$s回馈火晶", imExtUserInfo.seq));
		
		parent.addView(this);
	}

	public void hideView() {
		if(isShow()) {
			((ViewGroup)getParent()).removeView(this);
		}
	}
	
	public boolean isShow() {
		return getParent() != null;
	}
	
	@Override
	public void onClick(View v) {
		// Taps on the card itself reach its own listener and fall through here, so only the
		// background and the confirm button close the view.
		if(v.getId() == R.id.tv_sure || v == this ) {
			hideView();
		}
	}
}
