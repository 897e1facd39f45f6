/*
 * Hosts a home screen with four tab containers (liked, hot, recommended, live), each holding one
 * child fragment, and keeps exactly one container visible. The visibility of those containers is
 * the shared state: getCurrentFragment, updateTabStatus, updateLikeTip and the delegating methods
 * all read it to decide which child is active. initView restores the last tab from preferences
 * through landPage, attaches the four children, then styles the tabs. Tab clicks persist the
 * choice, swap visibility, restyle, and resume the shown child while pausing the rest. It also
 * drives the diamond box, task entry and a daily gift bag fetched by a POST request.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.app.ProgressDialog;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.GiftBagContent;
import com.belvilor.android.firebull.model.CoinVideo;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.SearchActivity;
import com.belvilor.android.firebull.ui.TaskListActivity;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.firebull.ui.extendview.HomeGiftBagView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

public class HomeVideoFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Tab ids passed to HomeHotVideoFragment.getInstance and stored under "sp_last_home_tab" to
	 * remember the last shown tab across launches.
	 */
	public static final int TYPE_LIKE = 1;
	public static final int TYPE_HOT = 2;
	public static final int TYPE_REC = 3;
	public static final int TYPE_LIVE = 4;
	public TextView mLikeTitleTv;
	public TextView mHotVideoTitleTv;
	public TextView mRecVideoTitleTv;
	public TextView mLiveTitleTv;
	public TextView mLikeTitleBelowTv;
	public TextView mHotVideoTitleBelowTv;
	public TextView mRecVideoTitleBelowTv;
	public TextView mLiveTitleBelowTv;
	public ImageView mLiveFlagIv;
	public TextView mLikeTipTv;
	public ImageView mSearchIv;
	public FrameLayout mLikeContainer;
	public FrameLayout  mHotContainer;
	public FrameLayout  mRecContainer;
	public FrameLayout  mLiveContainer;
	public HomeHotVideoFragment mLikeFragment;
	public HomeLiveFragment mLiveFragment;
	public HomeHotVideoFragment  mHotFragment;
	public HomeHotVideoFragment  mRecFragment;
	public ImageView mDiamondBoxIv;
	public ImageView mTaskBoxIv;
	public RelativeLayout mTaskRl;
	public ImageView mTaskTipTv;
	public ImageView mLiveTabGuideIv;
	public ImageView mGiftBagIv;
	public HomeGiftBagView mGiftBagView;
	/**
	 * Last state passed to updateDiamondStatus, so the box animation plays only on a change from
	 * no diamond to diamond.
	 */
	public boolean mHasDiamond;

	@Override
	public int getLayoutId() {
		return R.layout.layer_tab_home_fragment;
	}

	public static HomeVideoFragment getInstance(){
		return new HomeVideoFragment();
	}

	@Override
	public void initView() {
		mLikeTitleTv = (TextView) mRootView.findViewById(R.id.tv_attention_tab);
		mLikeTipTv = (TextView) mRootView.findViewById(R.id.tv_attention_tip);
		mHotVideoTitleTv = (TextView) mRootView.findViewById(R.id.tv_hot_tab);
		mRecVideoTitleTv = (TextView) mRootView.findViewById(R.id.tv_rec_tab);
		mLiveTitleTv = (TextView) mRootView.findViewById(R.id.tv_live_tab);
		mLikeTitleBelowTv = (TextView) mRootView.findViewById(R.id.tv_attention_tab_below);
		mHotVideoTitleBelowTv = (TextView) mRootView.findViewById(R.id.tv_hot_tab_below);
		mRecVideoTitleBelowTv = (TextView) mRootView.findViewById(R.id.tv_rec_tab_below);
		mLiveTitleBelowTv = (TextView) mRootView.findViewById(R.id.tv_live_tab_below);
		mSearchIv = (ImageView) mRootView.findViewById(R.id.iv_search);
		mLikeContainer = (FrameLayout) mRootView.findViewById(R.id.flayout_like_video);
		mHotContainer = (FrameLayout)mRootView.findViewById(R.id.flayout_hot_video);
		mRecContainer = (FrameLayout)mRootView.findViewById(R.id.flayout_rec_video);
		mLiveContainer = (FrameLayout)mRootView.findViewById(R.id.flayout_live_video);
		mDiamondBoxIv = (ImageView) mRootView.findViewById(R.id.img_diamond_box);
		mTaskBoxIv = (ImageView)mRootView.findViewById(R.id.img_task_box);
		mTaskRl = (RelativeLayout)mRootView.findViewById(R.id.rl_task);
		mTaskTipTv = (ImageView) mRootView.findViewById(R.id.tv_task_tip);
		mLiveTabGuideIv = (ImageView) mRootView.findViewById(R.id.img_live_tab_guide);
		mGiftBagIv = (ImageView) mRootView.findViewById(R.id.img_gift_bag);
		mLiveFlagIv = (ImageView) mRootView.findViewById(R.id.img_live_flag);

		// Must run before updateTabStatus and updateLikeTip below, because both read the container
		// visibility that landPage sets.
		landPage();

		// Children are created only when a fragment manager exists; if it is null, every child
		// field stays null.
		if (getFragmentManager() != null) {
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			mLikeFragment = HomeHotVideoFragment.getInstance(mRseq, TYPE_LIKE);
			mHotFragment = HomeHotVideoFragment.getInstance(mRseq, TYPE_HOT);
			mRecFragment = HomeHotVideoFragment.getInstance(mRseq, TYPE_REC);
			mLiveFragment = HomeLiveFragment.getInstance(mRseq);
			fragmentTransaction.add(R.id.flayout_like_video, mLikeFragment);
			fragmentTransaction.add(R.id.flayout_hot_video, mHotFragment);
			fragmentTransaction.add(R.id.flayout_rec_video, mRecFragment);
			fragmentTransaction.add(R.id.flayout_live_video, mLiveFragment);
			// A failing commit is only logged, so the child fields are still assigned even if the
			// fragments were never attached.
			try{
				fragmentTransaction.commit();
			}catch (Exception e){
				LogUtil.e(e);
			}
		}
		updateTabStatus();
		updateLikeTip();
		taskIsOpen();
		mHotVideoTitleTv.setOnClickListener(this);
		mRecVideoTitleTv.setOnClickListener(this);
		mLikeTitleTv.setOnClickListener(this);
		mLiveTitleTv.setOnClickListener(this);
		mSearchIv.setOnClickListener(this);
		mDiamondBoxIv.setOnClickListener(this);
		mTaskBoxIv.setOnClickListener(this);
		mLiveTabGuideIv.setOnClickListener(this);
		mGiftBagIv.setOnClickListener(this);
	}

	/**
	 * 落地页
	 */
	private void landPage() {
		// Defaults to the recommended tab when nothing is stored. A stored TYPE_LIVE with live
		// turned off is rewritten to TYPE_REC, and the live tab and its divider are hidden.
		int landTabType = PrefsUtil.getCommonIntPrefs("sp_last_home_tab", TYPE_REC);
		if (!PrefsUtil.getCommonBooleanPrefs("open_live", true)) {
			if (landTabType == TYPE_LIVE) {
				landTabType = TYPE_REC;
			}
			mRootView.findViewById(R.id.img_live_divider).setVisibility(View.GONE);
			mRootView.findViewById(R.id.rlayout_live).setVisibility(View.GONE);
		}
		if (landTabType == TYPE_LIVE) {
			mLiveContainer.setVisibility(View.VISIBLE);
			showLiveFlag(false);
			if (mActivity instanceof MainActivity) {
				((MainActivity)mActivity).setForbidScroll(true);
			}
		} else {
			// Any value other than TYPE_LIVE or TYPE_REC, including TYPE_LIKE (1), lands on the
			// hot container.
			if (landTabType == TYPE_REC) {
				mRecContainer.setVisibility(View.VISIBLE);
			} else {
				mHotContainer.setVisibility(View.VISIBLE);
			}
			showLiveFlag(true);
			// The live tab guide appears only on a non-live landing, only while live is on, and
			// only until the live tab has been opened once.
			if (!PrefsUtil.getCommonBooleanPrefs("has_show_live_tab_guide", false)) {
				if(PrefsUtil.getCommonBooleanPrefs("open_live", true)){
					mLiveTabGuideIv.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void initData() {
	}

	@Override
	public boolean onBackPressed() {
		// A showing gift bag view is hidden first; otherwise back presses go to the child
		// fragment of the tab that is showing.
		if (mGiftBagView != null && mGiftBagView.isShow()){
			mGiftBagView.hideView();
			// Returning false after hiding the gift bag view means the press is consumed here
			// rather than passed to a child or to the base class.
			return false;
		} else if (getCurrentFragment() != null) {
			return getCurrentFragment().onBackPressed();
		}
		return super.onBackPressed();
	}

	@Override
	public String getFragmentRefer() {
		// getCurrentFragment falls back to mLiveFragment, so the preference lookup below runs only
		// when the child fragments were never created.
		if (getCurrentFragment() != null) {
			return getCurrentFragment().getFragmentRefer();
		}
		int lastTab = PrefsUtil.getCommonIntPrefs("sp_last_home_tab", TYPE_REC);

		// Maps the stored tab to a refer tag: 4 gives "phome_live", 2 gives "phome", and anything
		// else, including the default 3, gives "phome_recommend".
		if (lastTab == TYPE_LIVE) {
			return "phome_live";
		} else if (lastTab == TYPE_HOT) {
			return "phome";
		}
		return "phome_recommend";
	}

	@Override
	public void onClick(View v) {
		if (v == mLikeTitleTv) {
			// Each tab branch acts only when its container is hidden, so clicking the tab already
			// shown does nothing.
			if (mLikeContainer.getVisibility() == View.GONE) {
				PrefsUtil.saveCommonIntPrefs("sp_last_home_tab", TYPE_REC);
				showLiveFlag(true);
				mLikeContainer.setVisibility(View.VISIBLE);
				mHotContainer.setVisibility(View.GONE);
				mRecContainer.setVisibility(View.GONE);
				mLiveContainer.setVisibility(View.GONE);
				// Visibility is switched before this call because updateTabStatus picks the
				// selected style from whichever container is now visible.
				updateTabStatus();

				// A positive subscription counter makes the liked tab do a full refresh and reset
				// the counter to 0; otherwise it only performs its first load.
				if (PrefsUtil.getCommonIntPrefs("flag_attention_subscribes", 0) > 0) {
					PrefsUtil.saveCommonIntPrefs("flag_attention_subscribes", 0);
					mLikeFragment.refreshData();
				} else {
					mLikeFragment.loadDataFirst();
				}

				// Runs after the liked container is visible, so this always hides the red dot.
				updateLikeTip();
				// The newly shown child is resumed and the three hidden ones are paused, so only
				// the visible tab is left active.
				mLikeFragment.onFragmentResume();
				mHotFragment.onFragmentPause();
				mRecFragment.onFragmentPause();
				mLiveFragment.onFragmentPause();
				// Horizontal scrolling in the main activity is allowed again for video tabs; only
				// the live tab forbids it.
				if (mActivity instanceof MainActivity) {
					((MainActivity) mActivity).updateVerticalIndex();
					((MainActivity)mActivity).setForbidScroll(false);
				}
			}
		} else if (v == mHotVideoTitleTv) {
			if (mHotContainer.getVisibility() == View.GONE) {
				PrefsUtil.saveCommonIntPrefs("sp_last_home_tab", TYPE_HOT);
				showLiveFlag(true);
				mLikeContainer.setVisibility(View.GONE);
				mHotContainer.setVisibility(View.VISIBLE);
				mRecContainer.setVisibility(View.GONE);
				mLiveContainer.setVisibility(View.GONE);
				updateTabStatus();
				mHotFragment.loadDataFirst();
				mHotFragment.onFragmentResume();
				mRecFragment.onFragmentPause();
				mLikeFragment.onFragmentPause();
				mLiveFragment.onFragmentPause();
				if (mActivity instanceof MainActivity) {
					((MainActivity) mActivity).updateVerticalIndex();
					((MainActivity)mActivity).setForbidScroll(false);
				}
			}
		} else if(v == mRecVideoTitleTv){
			if (mRecContainer.getVisibility() == View.GONE) {
				PrefsUtil.saveCommonIntPrefs("sp_last_home_tab", TYPE_REC);
				showLiveFlag(true);
				mLikeContainer.setVisibility(View.GONE);
				mHotContainer.setVisibility(View.GONE);
				mRecContainer.setVisibility(View.VISIBLE);
				mLiveContainer.setVisibility(View.GONE);
				updateTabStatus();
				mRecFragment.loadDataFirst();
				mRecFragment.onFragmentResume();
				mHotFragment.onFragmentPause();
				mLikeFragment.onFragmentPause();
				mLiveFragment.onFragmentPause();
				if (mActivity instanceof MainActivity) {
					((MainActivity) mActivity).updateVerticalIndex();
					((MainActivity)mActivity).setForbidScroll(false);
				}
			}
		} else if (v == mLiveTitleTv) {
			// The guide is hidden on every live tab click, even when the live tab is already
			// showing.
			mLiveTabGuideIv.setVisibility(View.GONE);
			if (mLiveContainer.getVisibility() == View.GONE) {
				PrefsUtil.saveCommonIntPrefs("sp_last_home_tab", TYPE_LIVE);
				// Recording the guide as seen stops landPage from showing it on later launches.
				PrefsUtil.saveCommonBooleanPrefs("has_show_live_tab_guide", true);
				showLiveFlag(false);
				mLikeContainer.setVisibility(View.GONE);
				mHotContainer.setVisibility(View.GONE);
				mRecContainer.setVisibility(View.GONE);
				mLiveContainer.setVisibility(View.VISIBLE);
				updateTabStatus();
				mLiveFragment.loadDataFirst();
				mLiveFragment.onFragmentResume();
				mLikeFragment.onFragmentPause();
				mHotFragment.onFragmentPause();
				mRecFragment.onFragmentPause();
				// Unlike the video tabs, the live tab does not call updateVerticalIndex and blocks
				// horizontal scrolling.
				if (mActivity instanceof MainActivity) {
					((MainActivity)mActivity).setForbidScroll(true);
				}
			}

		} else if (v == mSearchIv) {
			SearchActivity.invoke(mActivity);

		} else if(v == mDiamondBoxIv){
			Analytics.getInstance().event("btncli", "refer:" + getFragmentRefer(), "type:box");
			((MainActivity) mActivity).showFragment(0);
		} else if (v == mLiveTabGuideIv) {
			// Tapping the guide acts exactly like tapping the live tab title.
			mLiveTitleTv.performClick();
		} else if (v == mTaskBoxIv){
			//打开任务刷新
			PrefsUtil.saveCommonBooleanPrefs("flag_task_mark", false);
			// The mark flag is cleared before taskIsOpen runs, so the task tip dot is hidden by
			// the time the task list opens.
			taskIsOpen();
			Message message = new Message();
			message.url = WaquAPI.getInstance().TASK_CENTER;
			message.title = "任务中心";
			message.refer = "task_center";
			TaskListActivity.invoke(mActivity);
		}else if (v == mGiftBagIv){
			// The button stays disabled until one of the request callbacks enables it again, which
			// blocks duplicate requests from repeated taps.
			mGiftBagIv.setEnabled(false);
			getGiftBagData();
		}
	}

	/**
	 * tab样式变化
	 */
	private void updateTabStatus() {


		((MainActivity) mActivity).setTabStyle();

		// The first visible container in the order liked, hot, recommended, live wins. If none is
		// visible, no tab style changes.
		if (mLikeContainer.getVisibility() == View.VISIBLE) {
			mLikeTitleTv.setTextAppearance(mActivity, R.style.top_title_sel);
			mHotVideoTitleTv.setTextAppearance(mActivity, R.style.top_title_nor);
			mRecVideoTitleTv.setTextAppearance(mActivity, R.style.top_title_nor);
			mLiveTitleTv.setTextAppearance(mActivity, R.style.top_title_nor);
			mLikeTitleBelowTv.setVisibility(View.VISIBLE);
			mHotVideoTitleBelowTv.setVisibility(View.GONE);
			mRecVideoTitleBelowTv.setVisibility(View.GONE);
			mLiveTitleBelowTv.setVisibility(View.GONE);
		} else if (mHotContainer.getVisibility() == View.VISIBLE) {
			mLikeTitleTv.setTextAppearance(mActivity, R.style.top_title_nor);
			mHotVideoTitleTv.setTextAppearance(mActivity, R.style.top_title_sel);
			mRecVideoTitleTv.setTextAppearance(mActivity, R.style.top_title_nor);
			mLiveTitleTv.setTextAppearance(mActivity, R.style.top_title_nor);
			mLikeTitleBelowTv.setVisibility(View.GONE);
			mHotVideoTitleBelowTv.setVisibility(View.VISIBLE);
			mRecVideoTitleBelowTv.setVisibility(View.GONE);
			mLiveTitleBelowTv.setVisibility(View.GONE);
		} else if(mRecContainer.getVisibility() == View.VISIBLE){
			mLikeTitleTv.setTextAppearance(mActivity, R.style.top_title_nor);
			mHotVideoTitleTv.setTextAppearance(mActivity, R.style.top_title_nor);
			mRecVideoTitleTv.setTextAppearance(mActivity, R.style.top_title_sel);
			mLiveTitleTv.setTextAppearance(mActivity, R.style.top_title_nor);
			mLikeTitleBelowTv.setVisibility(View.GONE);
			mHotVideoTitleBelowTv.setVisibility(View.GONE);
			mRecVideoTitleBelowTv.setVisibility(View.VISIBLE);
			mLiveTitleBelowTv.setVisibility(View.GONE);
		} else if (mLiveContainer.getVisibility() == View.VISIBLE) {
			mLikeTitleTv.setTextAppearance(mActivity, R.style.top_title_nor);
			mHotVideoTitleTv.setTextAppearance(mActivity, R.style.top_title_nor);
			mRecVideoTitleTv.setTextAppearance(mActivity, R.style.top_title_nor);
			mLiveTitleTv.setTextAppearance(mActivity, R.style.top_title_sel);
			mLikeTitleBelowTv.setVisibility(View.GONE);
			mHotVideoTitleBelowTv.setVisibility(View.GONE);
			mRecVideoTitleBelowTv.setVisibility(View.GONE);
			mLiveTitleBelowTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 更新关注红点
	 */
	public void updateLikeTip(){

		// The dot can only show while the hot or recommended tab is visible and the subscription
		// counter is above 0; on the liked or live tab it is always hidden.
		if (mHotContainer.getVisibility() == View.VISIBLE || mRecContainer.getVisibility() == View.VISIBLE) {
			if (PrefsUtil.getCommonIntPrefs("flag_attention_subscribes", 0) > 0) {
				mLikeTipTv.setVisibility(View.VISIBLE);
			} else {
				mLikeTipTv.setVisibility(View.GONE);
			}
		} else {
			mLikeTipTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void refreshData() {
		// Refresh goes only to the visible child; this fragment loads no data of its own, as
		// initData is empty.
		if (getCurrentFragment() != null)
			getCurrentFragment().refreshData();
	}

	public CoinVideo getCurVideo() {
		BaseFragment fragment = getCurrentFragment();
		// Only the three video tabs can supply a video. The live tab gives null here, and 0 from
		// getGiftY.
		if (fragment instanceof HomeHotVideoFragment) {
			return ((HomeHotVideoFragment) fragment).getCurVideo();
		}
		return null;
	}

	public float getGiftY() {
		BaseFragment fragment = getCurrentFragment();
		if (fragment instanceof HomeHotVideoFragment) {
			return ((HomeHotVideoFragment) fragment).getGiftY();
		}
		return 0;
	}

	public PointF getDiamondPoint(){
		int[] location = new int[2];
		// Offsets the box's window position up by half its height and left by a third of its
		// width. Example: box at (300, 100), 90 wide and 60 tall, gives the point (270, 70).
		mDiamondBoxIv.getLocationInWindow(location);
		PointF point = new PointF();
		point.x = location[0] - mDiamondBoxIv.getWidth()/3.0f;
		point.y = location[1] - mDiamondBoxIv.getHeight()/2.0f;
		return point;
	}

	public boolean canHorizontalScroll() {
		boolean canScroll = true;
		// Because getCurrentFragment defaults to the live child, scrolling is also refused when no
		// container is visible.
		if (getCurrentFragment() instanceof HomeLiveFragment) {
			canScroll = false;
		}
		return canScroll;
	}

	/**
	 * 直播tab是否正在显示
	 */
	public boolean isLiveFragment() {
		return mLiveContainer != null && mLiveContainer.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onFragmentPause() {
		// Pause reaches the base class and then the visible child; resume below is passed only to
		// the child.
		super.onFragmentPause();
		if (getCurrentFragment() != null) {
			getCurrentFragment().onFragmentPause();
		}
	}

	@Override
	public void onFragmentResume() {
		if (getCurrentFragment() != null)
			getCurrentFragment().onFragmentResume();
	}

	public boolean isCurrentAdFragment(){
		boolean isInnerAdFragment = false;
		// Only a video child can report an ad; the live tab always gives false.
		if(getCurrentFragment() instanceof HomeHotVideoFragment){
			isInnerAdFragment = ((HomeHotVideoFragment) getCurrentFragment()).isCurrentAdFragment();
		}
		return isInnerAdFragment;
	}

	private void showLiveFlag(boolean hasShow){
		// With live turned off, the flag is hidden whatever the caller asks.
		if (!PrefsUtil.getCommonBooleanPrefs("open_live", true)) {
			hasShow = false;
		}
		if(hasShow){
			mLiveFlagIv.setVisibility(View.VISIBLE);
			Glide.with(mActivity).load(R.drawable.ic_live_flag).
					into(new GlideDrawableImageViewTarget(mLiveFlagIv));
		}else{
			mLiveFlagIv.setVisibility(View.GONE);
		}
	}

	//获取当前显示的fragment
	private BaseFragment getCurrentFragment(){
		// Starts from the live child, so this returns mLiveFragment, or null before the children
		// exist, when no container is visible.
		BaseFragment fragment = mLiveFragment;
		if (mLikeContainer.getVisibility() == View.VISIBLE) {
			fragment = mLikeFragment;
		} else if (mHotContainer.getVisibility() == View.VISIBLE) {
			fragment = mHotFragment;
		} else if(mRecContainer.getVisibility() == View.VISIBLE) {
			fragment = mRecFragment;
		} else if (mLiveContainer.getVisibility() == View.VISIBLE) {
			fragment = mLiveFragment;
		}
		return fragment;
	}

	public void taskIsOpen(){
		// The task views are null-checked, but the gift bag icon below is updated unconditionally,
		// so this must run after initView.
		if (mTaskRl != null && mTaskTipTv != null ) {
			if (PrefsUtil.getCommonBooleanPrefs("flag_task_open", false)) {
				mTaskRl.setVisibility(View.VISIBLE);
				// The tip dot is updated only while the task entry is open; when it is closed,
				// only the whole entry is hidden.
				if (PrefsUtil.getCommonBooleanPrefs("flag_task_mark", false)) {
					mTaskTipTv.setVisibility(View.VISIBLE);
				} else {
					mTaskTipTv.setVisibility(View.GONE);
				}
			} else {
				mTaskRl.setVisibility(View.GONE);
			}
		}
		// The gift bag icon's visibility follows the "flag_gift_bag" preference each time this
		// runs.
		boolean hasGiftBag = PrefsUtil.getCommonBooleanPrefs("flag_gift_bag", false);

		mGiftBagIv.setVisibility(hasGiftBag ? View.VISIBLE : View.GONE);
	}

	public void updateDiamondStatus(boolean hasDiamond){
		// Returning early here leaves mHasDiamond unchanged, so the next call compares against the
		// older state.
		if (mDiamondBoxIv == null) {
			return;
		}
		if (hasDiamond) {
			//没有钻石->有钻石  播放一遍动画
			if (!mHasDiamond) {
				mDiamondBoxIv.setImageResource(R.drawable.animate_diamond);
				((AnimationDrawable)mDiamondBoxIv.getDrawable()).start();
			}
		} else {
			mDiamondBoxIv.setImageResource(R.mipmap.ic_no_diamond_output_bg);
		}
		// Saved after the image update so the next call can detect a state change.
		mHasDiamond = hasDiamond;
	}

	/**
	 * 领取今日礼包
	 * */
	private void getGiftBagData() {
		// The progress dialog is shown before the request starts and is dismissed in every
		// callback, but only while the activity is not finishing.
		final ProgressDialog dialog = MProgressDialog.dialog(mActivity, "正在领取礼包");
		GsonRequestWrapper<GiftBagContent> pageFeedRequest = new GsonRequestWrapper<GiftBagContent>(){

			@Override
			public String generalUrl() {
				return WaquAPI.getInstance().GIFT_BAG_URL;
			}

			@Override
			public ArrayMap<String, String> getPostParams() {
				// Common post parameters for the URL are extended with productId set to "all".
				ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
				params.put("productId", "all");
				return params;
			}

			@Override
			public void onSuccess(GiftBagContent giftBagContent) {
				// Each callback enables the icon again first, undoing the disable done in onClick
				// whatever the outcome.
				mGiftBagIv.setEnabled(true);
				if (mActivity != null && !mActivity.isFinishing()){
					dialog.dismiss();
				}
				// A null body or a false success flag is treated the same as a network error, with
				// the same failure toast.
				if (giftBagContent == null || !giftBagContent.success) {
					CommonUtil.showToast("今日礼包领取失败,请稍后再试");
					return;
				}
				// On success the bag is shown and the icon is hidden, so it cannot be claimed
				// again until taskIsOpen shows it again from the preference.
				openGiftBagView(giftBagContent);
				mGiftBagIv.setVisibility(View.GONE);
			}

			@Override
			public void onError(int what, VolleyError error) {
				mGiftBagIv.setEnabled(true);
				if (mActivity != null && !mActivity.isFinishing()){
					dialog.dismiss();
				}
				CommonUtil.showToast("今日礼包领取失败,请稍后再试");
			}

			@Override
			public void onAuthFailure(int what) {
				mGiftBagIv.setEnabled(true);
				if (mActivity != null && !mActivity.isFinishing()){
					dialog.dismiss();
				}
				CommonUtil.showToast("今日礼包领取失败,请稍后再试");
			}
		};
		// Sent as POST, and the response is parsed into GiftBagContent before reaching the
		// callbacks above.
		pageFeedRequest.start(Request.Method.POST, GiftBagContent.class);
	}

	private void openGiftBagView(GiftBagContent giftBagContent) {
		// One gift bag view is created lazily and reused; a view already showing is hidden first
		// and then shown with the new content.
		if (mGiftBagView == null){
			mGiftBagView = new HomeGiftBagView(mActivity);
		}
		if (mGiftBagView.isShow()){
			mGiftBagView.hideView();
		}
		mGiftBagView.showGiftBagView(giftBagContent);
	}
}
