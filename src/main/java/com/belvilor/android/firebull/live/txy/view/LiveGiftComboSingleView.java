/*
 * Shows one gift-combo row with the sender's avatar and name, the gift image, the count and the
 * combo times, and plays the queued gift entries for it one after another. Entries wait in
 * mDisplayUserInfoCache, and the head is the one on screen. Each setGiftContent starts a short
 * animator whose end calls playNextCombo, which drops the finished entry and shows the next. When
 * the queue runs empty, the OnComboEndListener is told, or the view hides itself if there is no
 * listener. setData starts a sequence, while add2DisplayCache and setDisplayList add entries to
 * the queue; the view requires its Context to be an AvLiveActivity.
 */
package com.belvilor.android.firebull.live.txy.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.ui.animation.SimpleAnimatorListener;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveGiftComboSingleView extends LinearLayout {

	public boolean isTopComboSingleView;
	public CircleImageView mUserPic;
	public TextView mGiftNameTv;
	public ImageView mGiftPicIv;
	public TextView mGiftNumTv;
	public TextView mUserNameTv;
	public LinearLayout mGiftComboTimesLayout;
	public TextView mGiftComboTimesTv;
	/**
	 * The entry currently on screen; playNextCombo removes it from the queue when its animation
	 * ends, and clearCache sets it to null.
	 */
	public ImExtUserInfo mCurDisUserInfo;
	public String mGiftNameFormat;
	public AvLiveActivity mLiveActivity;
	public List<ImExtUserInfo> mDisplayUserInfoCache;
	public OnComboEndListener mOnComboEndListener;

	public LiveGiftComboSingleView(Context context) {
		super(context);
		initView();
	}

	public LiveGiftComboSingleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LiveGiftComboSingleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Recreates the queue if it is null, so callers can add to it or clear it without null checks.
	 */
	private void checkCache(){
		if(mDisplayUserInfoCache == null){
			mDisplayUserInfoCache = new ArrayList<ImExtUserInfo>();
		}
	}

	private void initView() {
		// The cast throws ClassCastException if the view is inflated with any other Context.
		mLiveActivity = (AvLiveActivity) getContext();
		inflate(mLiveActivity, R.layout.include_live_gift_combo_single_view, this);
		mUserPic = (CircleImageView) findViewById(R.id.cir_user_pic);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mGiftNameTv = (TextView) findViewById(R.id.tv_gift_name);
		mGiftPicIv = (ImageView) findViewById(R.id.img_gift_pic);
		mGiftNumTv = (TextView) findViewById(R.id.tv_gift_num);
		mGiftComboTimesLayout = (LinearLayout) findViewById(R.id.llayout_gift_combo_times);
		mGiftComboTimesTv = (TextView) findViewById(R.id.tv_gift_combo_times);
		mGiftNameFormat = getResources().getString(R.string.live_donate_gift_name);
		mDisplayUserInfoCache = new ArrayList<ImExtUserInfo>();
		// The view starts hidden; isShowing treats only INVISIBLE as hidden, not GONE.
		setVisibility(View.INVISIBLE);
	}

	/**
	 * Example: with queue [A, B] and A shown, A's end removes A and shows B with no delay; B's end
	 * removes B, finds the queue empty and reports onComboEnd with B.lastDuration.
	 */
	private void playNextCombo() {
		checkCache();
		if (CommonUtil.isEmpty(mDisplayUserInfoCache)) {
			if(mOnComboEndListener != null){
				// 1500 ms is the fallback delay when no entry has been displayed.
				mOnComboEndListener.onComboEnd(this, mCurDisUserInfo == null ? 1500 : mCurDisUserInfo.lastDuration);
			}else{
				setVisibility(View.INVISIBLE); 
			}
			return;
		} else {
			mDisplayUserInfoCache.remove(mCurDisUserInfo);
			if (CommonUtil.isEmpty(mDisplayUserInfoCache)) {
				if(mOnComboEndListener != null){
					mOnComboEndListener.onComboEnd(this, mCurDisUserInfo == null ? 1500 : mCurDisUserInfo.lastDuration);
				}else{
					setVisibility(View.INVISIBLE); 
				}
				return;
			} else {
				ImExtUserInfo newUserInfo = mDisplayUserInfoCache.get(0);
				// A null head stops the chain here without notifying the listener, and the queue
				// is left unchanged.
				if (newUserInfo == null)
					return;
				setGiftContent(newUserInfo, true); 
			}
		}
	}

	private void setGiftContent(ImExtUserInfo userInfo, boolean isSkipGfitDelayAnim) {
		mUserNameTv.setVisibility(View.VISIBLE);
		mGiftNameTv.setText(String.format(mGiftNameFormat, userInfo.giftName));
		ImageLoaderUtil.loadImage(userInfo.giftPic, mGiftPicIv, R.drawable.transparent);
		mGiftNumTv.setText(String.valueOf(userInfo.num)); 
		// The combo-times row is hidden first and shown again only for a positive comboTime, so a
		// reused row never keeps a stale count.
		mGiftComboTimesLayout.setVisibility(View.GONE);
		if (userInfo.comboTime > 0) {
			mGiftComboTimesLayout.setVisibility(View.VISIBLE); 
			mGiftComboTimesTv.setText(String.valueOf(userInfo.comboTime));
		}
		startScaleAnimate(userInfo, isSkipGfitDelayAnim);
	}

	/**
	 * Scaling from 1 to 1 leaves the text unchanged, so the set acts as a timer of 100 ms, or 400
	 * ms with the start delay. Its end drives the queue through playNextCombo.
	 */
	private void startScaleAnimate(ImExtUserInfo userInfo, boolean isSkipGfitDelayAnim) {
		mCurDisUserInfo = userInfo;
		mGiftComboTimesTv.clearAnimation();
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(mGiftComboTimesTv, "scaleX", 1f, 1f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(mGiftComboTimesTv, "scaleY", 1f, 1f);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(100);
		animatorSet.play(scaleX).with(scaleY);
		if(!isSkipGfitDelayAnim){
			animatorSet.setStartDelay(300);
		}
		animatorSet.addListener(new SimpleAnimatorListener() {

			@Override
			public void onAnimationEnd(Animator animator) {
				playNextCombo();
			}
		});
		animatorSet.start();
	}

	/**
	 * Display starts at once only when this is the sole queued entry and comboTime is above 1.
	 * Example: on an empty queue, comboTime 3 is shown now, while comboTime 1 just waits in the
	 * queue.
	 */
	public void add2DisplayCache(ImExtUserInfo userInfo) {
		checkCache();
		mDisplayUserInfoCache.add(userInfo);
		if(mDisplayUserInfoCache.size() == 1 && userInfo.comboTime > 1){
			setGiftContent(userInfo, true);
		}
	}

	/**
	 * An animator already running still calls playNextCombo, which then finds the queue empty and
	 * ends the combo.
	 */
	public void clearCache(){
		checkCache();
		mCurDisUserInfo = null;
		mDisplayUserInfoCache.clear();
	}

	public ImExtUserInfo getDisplayUserInfo(){
		return mCurDisUserInfo;
	}

	/**
	 * True while any entry is queued, including the one on screen.
	 */
	public boolean hasWaitDisplayDiamond() {
		return !CommonUtil.isEmpty(mDisplayUserInfoCache);
	}

	public boolean isShowing(){
		return getVisibility() != View.INVISIBLE;
	}

	public boolean isTopComboSingleView() {
		return isTopComboSingleView;
	}

	/**
	 * Entries without a sender are ignored. The entry is queued and then shown with the 300 ms
	 * start delay, and the avatar click is rebound each time so it opens the latest sender's uid.
	 */
	public void setData(final ImExtUserInfo userInfo) {
		if(userInfo == null || userInfo.fromUser == null)
			return;
		ImageLoaderUtil.loadImage(userInfo.fromUser.picAddress, mUserPic);
		mUserNameTv.setText(userInfo.fromUser.nickName);
		mDisplayUserInfoCache.add(userInfo);
		setGiftContent(userInfo, false); 
		mUserPic.setOnClickListener(v -> {
            if (userInfo.fromUser == null) {
                return;
            }
            mLiveActivity.getLiveGiftHelper().showLiveAnchorView(userInfo.fromUser.uid);
        });
	}

	/**
	 * Only appends to the queue; playback is not started.
	 */
	public void setDisplayList(List<ImExtUserInfo> imExtUserInfos){
		checkCache();
		mDisplayUserInfoCache.addAll(imExtUserInfos);
	}

	public void setOnComboEndListener(OnComboEndListener listener){
		mOnComboEndListener = listener;
	}

	public void setTopComboSingleView(boolean topComboSingleView) {
		isTopComboSingleView = topComboSingleView;
	}

	public interface OnComboEndListener{
		/**
		 * delayMillis is the last shown entry's lastDuration, or 1500 when none was shown.
		 */
		void onComboEnd(LiveGiftComboSingleView v, long delayMillis);
	}
}
