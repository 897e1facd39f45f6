/*
 * Shows a layer inside the live activity that hosts the conversation list in live mode and reacts
 * to the list's LiveMsgActionPresenter callbacks. init casts the context to AvLiveActivity, so
 * this view only works when created with that activity. showConversationView slides the list in
 * from the bottom and schedules a reload. Closing the friend, apply or chat-detail views schedules
 * the same reload.
 */
package com.belvilor.android.firebull.live.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.im.presenter.LiveMsgActionPresenter;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.framework.store.model.UserInfo;

public class LiveMsgConversationView  extends AbsBaseLiveView implements LiveMsgActionPresenter,View.OnClickListener {
	public AvLiveActivity mLiveActivity;
	public View mTopEmptyView;
	public ImConversationListView mImConversationListView;
	public Animation mFromRightAnimate,mOutRightAnimate;
	public Animation mFromBottomAnimate,mOutBottomAnimate;

	public LiveMsgConversationView(Context context) {
		super(context);
		init(context);
	}

	public LiveMsgConversationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LiveMsgConversationView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		// The cast throws ClassCastException for any other context.
		mLiveActivity = (AvLiveActivity) context;
		LayoutInflater.from(mLiveActivity).inflate(R.layout.live_msg_conver_layer, this);
		mTopEmptyView = findViewById(R.id.v_click_zone);
		mImConversationListView = (ImConversationListView) findViewById(R.id.lv_conversition);

		mImConversationListView.setInLive(true);
		mImConversationListView.setLiveMsgActionListener(this);
		
		mFromBottomAnimate = AnimationUtils.loadAnimation(mLiveActivity, R.anim.slide_from_bottom);
		mOutBottomAnimate = AnimationUtils.loadAnimation(mLiveActivity, R.anim.slide_out_bottom);
		mFromRightAnimate = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_right);
		mOutRightAnimate = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
		
        mTopEmptyView.setOnClickListener(this);
	}
	
	/**
	 * The reload runs 300 ms later on this view's message queue, reloading the conversations and
	 * the apply count together.
	 */
	private void referConversationData() {
		postDelayed(new Runnable() {
			public void run() {
				mImConversationListView.initData();
				mImConversationListView.updateApplyCount();
			};
		}, 300);
		
	}
	
	public boolean canBack() {
		return super.canBack();
	}
	
	public void openApplyListView() {
		
	}
	
	public void openChatDetail(UserInfo user) {
	};
	
	public void closeFriendView() {
		referConversationData();
	};
	
	public void closeApplyView() {
		referConversationData();
	};
	
	public void openFriendListView() {
	};
	
	public void hideConversationView() {
		// Hides the whole layer through the base class hideView.
		hideView();
	};
	
	public void hideChatDetailView() {
		referConversationData();
	};
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	
	public void onClick(View v) {
		// A tap on the empty zone above the list only hides the soft keyboard; it does not close
		// the layer.
		hideInputSoft(true, mTopEmptyView);
	}

	public void showConversationView() {
		// Clearing first cancels any slide still running, so the bottom slide-in starts from the
		// beginning.
		mImConversationListView.clearAnimation();
		mImConversationListView.startAnimation(mFromBottomAnimate);
		mImConversationListView.setVisibility(View.VISIBLE);
		// The apply count is refreshed at once here and again by the delayed reload.
		mImConversationListView.updateApplyCount();
		referConversationData();
	}
	
	
}
