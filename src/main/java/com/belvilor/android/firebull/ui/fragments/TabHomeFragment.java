/*
 * Runs a bottom tab bar over four child fragments: a video feed, two web tabs whose labels and
 * URLs come from preferences, and a profile page, plus a publish button that opens a dialog.
 * initView finds the tab views, adds all four children in one transaction with only the video
 * child visible, then paints the bar. Each tab click pauses the current child, swaps visibility
 * through showFragment, starts the new child and repaints through updateTabStatus. mCurIndex and
 * mCurFragment are the shared state these steps read, and parent-level pause, resume and back
 * presses go to the child chosen by mCurIndex.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.graphics.PointF;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.dialog.GuideShareDialog;
import com.belvilor.android.firebull.model.CoinVideo;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.dialog.SnapStartDialog;
import com.belvilor.android.firebull.ui.extendview.GuideHomeView;
import com.belvilor.android.firebull.ui.extendview.HomeNewcomerGiftView;
import com.belvilor.android.firebull.ui.widget.RedCircleTextView;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.util.Arrays;
import java.util.HashSet;

public class TabHomeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Values stored in mCurIndex; refreshCurrentTab compares against the literals 0, 1 and 2, so
	 * these numbers must not change.
	 */
	public final static int INDEX_HOME = 0;

	public final static int INDEX_MARKET = 1;

	public final static int INDEX_GAME = 2;

	public final static int INDEX_USER = 3;
	
	public RedCircleTextView mHomeTv;
	public RedCircleTextView mShopTv;
	public ImageView mTakePhotoIv;
	public RedCircleTextView mGameTv;
	public RedCircleTextView mMineTv;
	
	public HomeNewcomerGiftView mNewcomerGiftView;
	/**
	 * Starts at INDEX_HOME to match addTabHost, which leaves only the video child visible.
	 */
	public int mCurIndex = INDEX_HOME;

	public HomeVideoFragment mHomeVideoFragment;
	public MarketWebViewFragment mHomeShopFragment;
	public MineFragment mHomeMineFragment;
	public GameWebViewFragment mHomeGameFragment;
	public Fragment mCurFragment;
	public GuideShareDialog mGuideShareDialog;
	/**
	 * Time of the last accepted re-tap refresh; it starts at creation time, so a re-tap within
	 * 2000 ms of creation is ignored.
	 */
	public long refreshTime = System.currentTimeMillis();
	//用于判断用户是否看过这个小红点
	public boolean tab2Shown = false;
	/**
	 * Once a click sets these, they stay true for this instance, so updateTabStatus keeps the dot
	 * hidden even if the stored flag turns back on.
	 */
	public boolean tab3Shown = false;

	public static TabHomeFragment getInstance() {
		return new TabHomeFragment();
	}

	@Override
	public int getLayoutId() {
		return R.layout.layer_user_home_fragment;
	}

	@Override
	public void initView() {
		mHomeTv = (RedCircleTextView) mRootView.findViewById(R.id.tv_home);
		mShopTv = (RedCircleTextView) mRootView.findViewById(R.id.tv_shop);
		mTakePhotoIv = (ImageView) mRootView.findViewById(R.id.iv_take_photo);
		mGameTv = (RedCircleTextView) mRootView.findViewById(R.id.tv_game);
		mMineTv = (RedCircleTextView) mRootView.findViewById(R.id.tv_mine);

		mHomeTv.setOnClickListener(this);
		mShopTv.setOnClickListener(this);
		mRootView.findViewById(R.id.rlayout_take_photo).setOnClickListener(this);
		mGameTv.setOnClickListener(this);
		mMineTv.setOnClickListener(this);
		
		// Must run before updateTabStatus, which dereferences mHomeVideoFragment.
		addTabHost();
		updateTabStatus();
	}

	@Override
	public void initData() {

	}
	
	@Override
	public String getFragmentRefer() {
		// On the home tab the inner tab is read from preferences with default 3: a stored 4 gives
		// "phome_live", 2 gives "phome", and anything else, the default included, gives
		// "phome_recommend". Any index not matched earlier falls to "game".
		if (mCurIndex == INDEX_USER) {
			return "pmy_pub";
		} else if (mCurIndex == INDEX_HOME) {
			int lastHomeTab = PrefsUtil.getCommonIntPrefs("sp_last_home_tab", 3);
			if (lastHomeTab == 4) {
				return "phome_live";
			} else if (lastHomeTab == 2) {
				return "phome";
			} else {
				return "phome_recommend";
			}
		} else if (mCurIndex == INDEX_MARKET) {
			return "market";
		} else {
			return "game";
		}
	}

	/**
	 * Each child is created once and stays attached; later switches only hide or show it, so each
	 * keeps its state across tab changes. Web labels and URLs are empty strings when unset.
	 */
	private void addTabHost() {
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		mHomeVideoFragment = HomeVideoFragment.getInstance();
		mHomeShopFragment = MarketWebViewFragment.getInstance();
		mHomeGameFragment = GameWebViewFragment.getInstance();
		mHomeMineFragment = MineFragment.getInstance();
		String title = PrefsUtil.getCommonStringPrefs("tab2_title", "");
		mShopTv.setText(title);
		mHomeShopFragment.setUrl(PrefsUtil.getCommonStringPrefs("tab2_url", ""));
		mHomeShopFragment.setWebViewTitle(title);
		String gameTitle = PrefsUtil.getCommonStringPrefs("tab3_title", "");
		mGameTv.setText(gameTitle);
		mHomeGameFragment.setUrl(PrefsUtil.getCommonStringPrefs("tab3_url", ""));
		mHomeGameFragment.setWebViewTitle(gameTitle);
		fragmentTransaction.add(R.id.f_tab_home, mHomeVideoFragment);
		fragmentTransaction.add(R.id.f_tab_shop, mHomeShopFragment);
		fragmentTransaction.add(R.id.f_tab_game, mHomeGameFragment);
		fragmentTransaction.add(R.id.f_tab_mine, mHomeMineFragment);
		fragmentTransaction.hide(mHomeShopFragment);
		fragmentTransaction.hide(mHomeGameFragment);
		fragmentTransaction.hide(mHomeMineFragment);
		fragmentTransaction.commit();
		// Set directly because commit is asynchronous; showFragment later compares lookups against
		// this reference.
		mCurFragment = mHomeVideoFragment;
	}

	@Override
	public void onClick(View v) {
		if (v == mHomeTv) {
			// A second tap on the active home tab refreshes it instead of switching. A tap on any
			// other tab that is already active does nothing.
			if (mCurIndex == INDEX_HOME) {
				refreshCurrentTab();
				return;
			}
			mCurIndex = INDEX_HOME;
			// Horizontal swiping in the activity is allowed only when the video child can scroll
			// horizontally; the other tabs always forbid it.
			if (mHomeVideoFragment.canHorizontalScroll()) {
				((MainActivity) mActivity).setForbidScroll(false);
			} else {
				((MainActivity) mActivity).setForbidScroll(true);
			}
			// The outgoing child is paused before showFragment, because that call replaces
			// mCurFragment with the incoming child.
			if (mCurFragment != null) {
				((BaseFragment) mCurFragment).onFragmentPause();
			}
			showFragment(R.id.f_tab_home);
			mHomeVideoFragment.onFragmentResume();
			updateTabStatus();
		} else if (v == mShopTv) {
			if (mCurIndex == INDEX_MARKET) {
				return;
			}
			// Clears the stored red-dot flag; tab2Shown also hides the dot for the rest of this
			// instance's life.
			if (PrefsUtil.getCommonIntPrefs("tab2_red", 0) == 1) {
				PrefsUtil.saveCommonIntPrefs("tab2_red", 0);
			}
			tab2Shown = true;
			mCurIndex = INDEX_MARKET;
			if (mActivity instanceof MainActivity) {
				((MainActivity) mActivity).setForbidScroll(true);
			}
			if (mCurFragment != null) {
				((BaseFragment) mCurFragment).onFragmentPause();
			}
			showFragment(R.id.f_tab_shop);
			// Web tabs get initData on every switch rather than onFragmentResume.
			mHomeShopFragment.initData();
			updateTabStatus();
		} else if (v.getId() == R.id.rlayout_take_photo) {
			// The flag defaults to true, so the guide dialog appears until something clears it.
			// The guide's click callback performs a click on mTakePhotoIv.
			if (PrefsUtil.getCommonBooleanPrefs("flag_guide_publish", true)) {
				GuideShareDialog guideShareDialog = new GuideShareDialog(mActivity, getFragmentRefer());
				guideShareDialog.setOnDialogClickListener(() -> mTakePhotoIv.performClick());
				guideShareDialog.showDialog("publish_video");
			} else {
				new SnapStartDialog(mActivity).show();
			}
		} else if (v == mGameTv) {
			if (mCurIndex == INDEX_GAME) {
				return;
			}
			if (PrefsUtil.getCommonIntPrefs("tab3_red", 0) == 1) {
				PrefsUtil.saveCommonIntPrefs("tab3_red", 0);
			}
			tab3Shown = true;
			mCurIndex = INDEX_GAME;
			if (mActivity instanceof MainActivity) {
				((MainActivity) mActivity).setForbidScroll(true);
			}
			if (mCurFragment != null) {
				((BaseFragment) mCurFragment).onFragmentPause();
			}
			showFragment(R.id.f_tab_game);
			mHomeGameFragment.initData();
			updateTabStatus();

		} else if (v == mMineTv) {
			if (mCurIndex == INDEX_USER) {
				return;
			}
			mCurIndex = INDEX_USER;
			if (mActivity instanceof MainActivity) {
				((MainActivity) mActivity).setForbidScroll(true);
			}
			if (mCurFragment != null) {
				((BaseFragment) mCurFragment).onFragmentPause();
			}
			showFragment(R.id.f_tab_mine);
			mHomeMineFragment.onFragmentResume();
			updateTabStatus();
		}
	}

	/**
	 * Finds the child by its container id. If it is already current, the method returns and the
	 * transaction it began is never committed. Otherwise it hides the old child and shows the new
	 * one in a single commit.
	 */
	private void showFragment(int id) {
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		Fragment fragment = getChildFragmentManager().findFragmentById(id);
		if (mCurFragment == fragment) {
			return;
		}
		if (mCurFragment != null) {
			fragmentTransaction.hide(mCurFragment);
		}
		mCurFragment = fragment;
		fragmentTransaction.show(fragment);
		fragmentTransaction.commit();
	}

	/**
	 * A gift view is created once and then reused. checkGuide runs whenever the gift bag is not
	 * shown, including when needShow is true but mActivity is null.
	 */
	public void needShowGiftBag(boolean needShow) {
		if (needShow && mActivity != null) {
			if (mNewcomerGiftView == null) {
				mNewcomerGiftView = new HomeNewcomerGiftView(mActivity);
			}
			mNewcomerGiftView.showGiftBagView(String.format(WaquAPI.getInstance().DIALOG_H5, "bag"));
		} else {
			checkGuide();
		}
	}

	/**
	 * These forwarders return null, 0 or false when the video child is absent.
	 */
	public PointF getDiamondPoint() {
		if (mHomeVideoFragment != null) {
			return mHomeVideoFragment.getDiamondPoint();
		}
		return null;
	}

	/**
	 * True whenever the home tab is selected, whichever inner tab the video child shows.
	 */
	public boolean isHotFragmentVisible() {
		return mCurIndex == INDEX_HOME;
	}

	public float getGiftY() {
		if (mHomeVideoFragment != null) {
			return mHomeVideoFragment.getGiftY();
		}
		return 0;
	}

	public boolean isCurrentAdFragment(){
		return  mHomeVideoFragment != null ? mHomeVideoFragment.isCurrentAdFragment() : false;
	}

	public boolean isLiveFragment() {
		if (mCurIndex == INDEX_HOME) {
			return mHomeVideoFragment != null ? mHomeVideoFragment.isLiveFragment() : false;
		}
		return false;
	}

	//用于检测是否要显示第一次进入界面的蒙版
	private void checkGuide(){
		// The diamond guide comes first and returns early. If mActivity is null, control falls
		// through to the gift guide. Both flags default to true.
		if(PrefsUtil.getCommonBooleanPrefs("flag_guide_collect_diamond",true)){
			if (mActivity != null) {
				if (mGuideShareDialog == null) {
					mGuideShareDialog = new GuideShareDialog(mActivity, getFragmentRefer());
				}
				mGuideShareDialog.showDialog("collect_diamond");
				return;
			}
		}
		if (PrefsUtil.getCommonBooleanPrefs("flag_guide_send_gift", true)) {
			showGuideHomeView(GuideHomeView.GUIDE_TYPE_GIFT);
		}
	}

	public void taskIsOpen() {
		if (mHomeVideoFragment != null) {
			mHomeVideoFragment.taskIsOpen();
		}
	}

	public void updateLikeCount(){
		if (mHomeVideoFragment != null) {
			mHomeVideoFragment.updateLikeTip();
		}
	}

	public void updateDiamondStatus(boolean isNeedStop){
		if (mHomeVideoFragment != null) {
			mHomeVideoFragment.updateDiamondStatus(isNeedStop);
		}
	}

	@Override
	public void onFragmentResume() {
		// Only the home and user children are forwarded; web tabs get no resume or pause here.
		if (!isExist()) return;
		if (mCurIndex == INDEX_HOME) {
			if (mHomeVideoFragment != null) {
				mHomeVideoFragment.onFragmentResume();
			}
		} else if (mCurIndex == INDEX_USER) {
			if (mHomeMineFragment != null) {
				mHomeMineFragment.onFragmentResume();
			}
		}
	}
	
	@Override
	public void onFragmentPause() {
		// Unlike onFragmentResume, this calls super and has no isExist guard.
		super.onFragmentPause();
		if (mCurIndex == INDEX_HOME) {
			if (mHomeVideoFragment != null) {
				mHomeVideoFragment.onFragmentPause();
			}
		} else if (mCurIndex == INDEX_USER) {
			if (mHomeMineFragment != null) {
				mHomeMineFragment.onFragmentPause();
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		// The newcomer gift view is closed before the guide overlay, and each close returns false.
		// The home tab hands the press wholly to the video child. Web tabs return false whenever
		// their own handler does; otherwise the parent handler decides.
		if (mNewcomerGiftView != null && mNewcomerGiftView.isShow()) {
			mNewcomerGiftView.hideView();
			return false;
		} else if (mGuideHomeView != null && mGuideHomeView.getParent() != null) {
			mGuideHomeView.dismiss();
			return false;
		}
		if (mHomeVideoFragment != null && isHotFragmentVisible()) {
			return mHomeVideoFragment.onBackPressed();
		} else if (mCurIndex == INDEX_MARKET) {
			if (!mHomeShopFragment.onBackPressed()) {
				return false;
			}
		} else if (mCurIndex == INDEX_GAME) {
			if (!mHomeGameFragment.onBackPressed()) {
				return false;
			}
		}
		return super.onBackPressed();
	}

	public void reInitTab(){
	}

	public CoinVideo getCurVideo() {
		if (mHomeVideoFragment != null) {
			return mHomeVideoFragment.getCurVideo();
		}
		return null;
	}

	public void updateTabStatus() {
		//首页非直播时底栏背景透明
		boolean darkBackground = mCurIndex == INDEX_HOME && !mHomeVideoFragment.isLiveFragment();

		int bgColorRes = darkBackground ? R.color.transparent : R.color.white;
		mRootView.findViewById(R.id.llayout_home_bottom).setBackgroundResource(bgColorRes);

		// Icons default to "discover". A dot shows when the stored int is above 0 and the tab was
		// not opened during this instance's life.
		String tab2Icon = PrefsUtil.getCommonStringPrefs("tab2_icon", "discover");
		boolean tab2Red = (PrefsUtil.getCommonIntPrefs("tab2_red", 0) > 0) && !tab2Shown;
		String tab3Icon = PrefsUtil.getCommonStringPrefs("tab3_icon", "discover");
		boolean tab3Red = (PrefsUtil.getCommonIntPrefs("tab3_red", 0) > 0) && !tab3Shown;

		setTextViewStatus(mHomeTv, "home", mCurIndex == INDEX_HOME, darkBackground, true, false);
		setTextViewStatus(mShopTv, tab2Icon, mCurIndex == INDEX_MARKET, darkBackground, false, tab2Red);
		setTextViewStatus(mGameTv, tab3Icon, mCurIndex == INDEX_GAME, darkBackground, false, tab3Red);
		setTextViewStatus(mMineTv, "me", mCurIndex == INDEX_USER, darkBackground, false, false);

	}

	/**
	 * Icon names outside this set map to "discover", so the formatted resource name stays inside a
	 * known set; for example "xyz" becomes "discover".
	 */
	private String getIcon(String source) {
		String tag;
		HashSet<String> icon = new HashSet<>(Arrays.asList("home", "me", "shop", "game", "discover", "task", "notice", "read", "mine"));
		if (icon.contains(source)) {
			tag = source;
		} else {
			tag = "discover";
		}
		return tag;
	}

	/**
	 * getIdentifier returns 0 when no mipmap has that name, and
	 * setCompoundDrawablesWithIntrinsicBounds treats 0 as no drawable.
	 */
	private int getResId(String tag) {
		return BullApplication.getInstance().getResources().getIdentifier(tag, "mipmap", BullApplication.getInstance().getPackageName());
	}

	/**
	 * A selected tab gets color_ffa500 and "ic_tab_%s_on", except that home on a dark bar gets
	 * white and "ic_tab_home_on_white". An unselected tab on a dark bar gets color_e5 and
	 * "ic_tab_%s_off". On a light bar it gets color_9b, with "ic_tab_home_off" for home or
	 * "ic_tab_%s_off_white" otherwise, so an unselected "task" tab uses "ic_tab_task_off_white".
	 */
	private void setTextViewStatus(RedCircleTextView rctv, String text, boolean isOn, boolean isDark, boolean isHome, boolean isRed) {
		String value = getIcon(text);
		int resColorId = isHome && isDark ? R.color.white : R.color.color_ffa500;
		int rid = getResId(String.format(isHome && isDark ? "ic_tab_home_on_white" : "ic_tab_%s_on", value));

		if (!isOn) {
			resColorId = isDark ? R.color.color_e5 : R.color.color_9b;
			rid = getResId(isDark ? String.format("ic_tab_%s_off", value) : String.format(isHome ? "ic_tab_home_off" : "ic_tab_%s_off_white", value));
		}

		rctv.setCompoundDrawablesWithIntrinsicBounds(0, rid, 0, 0);
		rctv.setTextColor(ContextCompat.getColor(mActivity, resColorId));
		if (isRed) {
			rctv.drawRedCircle();
		} else {
			rctv.cancleRedCircle();
		}
	}

	private void refreshCurrentTab() {
		// Throttles to one refresh per 2000 ms: with refreshTime at 10000, a tap at 11500 is
		// ignored, and a tap at 12100 refreshes and stores 12100.
		if (System.currentTimeMillis() - refreshTime < 2000) {
			return;
		}
		refreshTime = System.currentTimeMillis();
		if (mCurIndex == 0) {
			mHomeVideoFragment.refreshData();
		} else if (mCurIndex == 1) {
			mHomeShopFragment.refreshData();
		} else if (mCurIndex == 2) {
			mHomeGameFragment.refreshData();
		}

	}

	public GuideHomeView mGuideHomeView;

	/**
	 * One overlay is built with the application context and reused. It is detached from any
	 * earlier parent before being added to rlayout_root, because adding a view that already has a
	 * parent throws IllegalStateException. The gift flag is cleared whatever the type, so
	 * checkGuide shows the gift guide at most once.
	 */
	public void showGuideHomeView(int type) {
		if (mGuideHomeView == null) {
			mGuideHomeView = new GuideHomeView(BullApplication.getInstance());
			mGuideHomeView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (mGuideHomeView.getParent() != null) {
			((ViewGroup) mGuideHomeView.getParent()).removeView(mGuideHomeView);
		}

		((ViewGroup) mRootView.findViewById(R.id.rlayout_root)).addView(mGuideHomeView);
		mGuideHomeView.show(type);
		PrefsUtil.saveCommonBooleanPrefs("flag_guide_send_gift", false);
	}
}
