/*
 * Shows one list of full-screen videos in a vertical pager, seeded from a CardContent passed in
 * the arguments. The list is either search results or a user's shared, liked, voted or published
 * videos. Each page is a VideoDetailFragment, and mCardCache keeps the cards in page order so
 * index lookups match pager positions. Selecting a page pauses the old one and posts delayed
 * runnables on the refresh layout to start playback and check its status. Settling near the end
 * loads the next batch from mContent.lastPos, and pull-to-refresh on the first page reloads from
 * the start. EventHandler events update follow state, pre-download the next video on a pool
 * thread, or recheck play status.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.EventHandler;
import com.belvilor.android.firebull.components.PoolManager;
import com.belvilor.android.firebull.components.WeakHandler;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.firebull.model.CoinVideo;
import com.belvilor.android.firebull.player.httpproxy.VideoCacheHttpProxy;
import com.belvilor.android.firebull.ui.PlayVideoActivity;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.adapter.TabPagerAdapter;
import com.belvilor.android.firebull.ui.widget.OrientedViewPager;
import com.belvilor.android.firebull.utils.FileDownloadUtil;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class WorksVideoListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, EventHandler.OnEventChangeListener {

	public OrientedViewPager mViewPager;
	public SwipeRefreshLayout mRefreshLayout;
	public TabPagerAdapter mAdapter;

	public CardContent mContent;
	public boolean isLoading;
	/**
	 * mPos is the starting page, mPreSelectIndex is the page at the last idle scroll state (used
	 * to tell swipe direction), and mCurrentIndex is the page last selected.
	 */
	public int mPos, mPreSelectIndex, mCurrentIndex;
	public String mType, mKeyword;
	public UserInfo mShowUserInfo;
	/**
	 * Kept in the same order as the adapter's pages; pool threads read and write it in
	 * updateUserLikeStatus and doCacheNextVideo.
	 */
	public List<CardContent.Card> mCardCache;
	/**
	 * 下次播放视频的下载
	 */
	public Handler mDownloadHandler;
	/**
	 * Posted 150 ms after a page is selected and removed again on any scroll-state change that
	 * comes before it runs; it reads mCurrentIndex only when it fires.
	 */
	public Runnable mPlayRunnable = new Runnable() {
		@Override
		public void run() {
			VideoDetailFragment video = getVideoFragment(mCurrentIndex);
			if (video != null) {
				video.onFragmentResume();
			}
		}
	};

	/**
	 * 检查当前视频的播放状态
	 */
	public Runnable mCheckPlayStatusRunnable = new Runnable() {
		@Override
		public void run() {
			CoinVideo video = getCoinVideo(mCurrentIndex);
			VideoDetailFragment fragmentVideo = getVideoFragment(mCurrentIndex);
			if (fragmentVideo != null) {
				fragmentVideo.checkPlayStatus(video);
			}
		}
	};


	@Override
	public String getFragmentRefer() {
		return "pplays";
	}

	/**
	 * onCreate reads these arguments back under the same keys. initData reads contentCache.cards,
	 * so contentCache must not be null for this fragment.
	 */
	public static WorksVideoListFragment getInstance(long rseq, int pos, String type, String keyWord, UserInfo userInfo, CardContent contentCache) {
		WorksVideoListFragment fragment = new WorksVideoListFragment();
		Bundle args = new Bundle();
		args.putLong("rseq", rseq);
		args.putInt("pos", pos);
		args.putString("type", type);
		args.putString("keyword", keyWord);
		args.putSerializable("extra_anchor", userInfo);
		args.putSerializable("card_content", contentCache);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_home_hot_video;
	}

	@Override
	public void initView() {
		mViewPager = (OrientedViewPager) mRootView.findViewById(R.id.vertical_view_pager);
		mViewPager.setOrientation(OrientedViewPager.Orientation.VERTICAL);

		//设置刷新控件
		mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.srl_home_video);
		mRefreshLayout.setOnRefreshListener(this);

		mAdapter = new TabPagerAdapter(getChildFragmentManager());

		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new TabPageChangeListener());
		mRootView.findViewById(R.id.tv_error_tip).setVisibility(View.GONE);
	}

	/**
	 * Builds one page per card, each given its index and mPos, then jumps to mPos without
	 * animation. For example, with 3 cards and mPos 2 it opens on the third page. With one card or
	 * none, pull-to-refresh is turned off.
	 */
	@Override
	public void initData() {
		mCardCache.addAll(mContent.cards);
		ArrayList<BaseFragment> list = new ArrayList<>();
		for (int i = 0; i < mContent.cards.size(); i++) {
			list.add(VideoDetailFragment.getInstance(mContent.cards.get(i).video, i, mPos, getFragmentRefer()));
		}
		mAdapter.setFragmentList(list);
		mAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(mPos, false);
		if (mContent.cards.size() <= 1) {
			mRefreshLayout.setEnabled(false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mRseq = bundle.getLong("rseq");
			mPos = bundle.getInt("pos");
			mType = bundle.getString("type");
			mKeyword = bundle.getString("keyword");
			mContent = (CardContent) bundle.getSerializable("card_content");
			mShowUserInfo = (UserInfo) (bundle.getSerializable("extra_anchor"));
		}
		// Registered here and unregistered in onDestroy, so events arrive for the fragment's whole
		// life.
		EventHandler.INSTANCE.regist(this);
		mCardCache = new ArrayList<>();
		//下载监听
		mDownloadHandler = new DownloadHandler(mActivity);
	}

	@Override
	public void onDestroy() {
		mCardCache.clear();
		mCardCache = null;
		EventHandler.INSTANCE.unRegist(this);

		// Pending runnables are removed from the refresh layout before they are nulled, so neither
		// fires after destroy.
		mRefreshLayout.removeCallbacks(mPlayRunnable);
		mRefreshLayout.removeCallbacks(mCheckPlayStatusRunnable);
		mPlayRunnable = null;
		mCheckPlayStatusRunnable = null;
		super.onDestroy();
	}

	@Override
	public void onEventChange(@NotNull EventHandler.Event event) {
		// 1001 copies a UserInfo's follow state into cached cards. 1005 pre-downloads the card
		// after the given video and, 7000 ms later, asks the page that was current at event time
		// to show that video's product view. 1007 rechecks the current page's play status.
		if (event.getWhat() == 1001) {
			updateUserLikeStatus((UserInfo) event.getObj());
		} else if (event.getWhat() == 1005) {
			//下载下个视频
			final CoinVideo video = (CoinVideo) event.getObj();
			if (video == null) {
				return;
			}
			// The download search runs on a pool thread; the delayed product view goes through
			// mDownloadHandler on the handler's thread.
			PoolManager.executeTask(() -> doCacheNextVideo(video));
			final VideoDetailFragment videoDetailFragment = getVideoFragment(mCurrentIndex);
			mDownloadHandler.postDelayed(() -> {
				if (videoDetailFragment != null) {
					videoDetailFragment.showVideoProduct(video);
				}
			}, 7 * 1000);
		} else if (event.getWhat() == 1007) {
			CoinVideo video = getCoinVideo(mCurrentIndex);
			VideoDetailFragment fragmentVideo = getVideoFragment(mCurrentIndex);
			if (fragmentVideo != null) {
				fragmentVideo.checkPlayStatus(video);
			}
		}
	}

	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
		if (mAdapter == null || mAdapter.getCount() == 0 || mViewPager.getCurrentItem() > mAdapter.getCount()) {
			return;
		}
		// Pauses whichever page is current when this fragment is paused.
		getVideoFragment(mViewPager.getCurrentItem()).onFragmentPause();
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		resume();
	}

	@Override
	public void onRefresh() {
		// Load type 1 sends no start parameter and replaces both the cache and the pages.
		requestLoadData(1);
	}

	/**
	 * Returns null for indexes at or past the page count.
	 */
	public VideoDetailFragment getVideoFragment(int i) {
		if (i < mAdapter.getCount()) {
			return (VideoDetailFragment) mAdapter.getItem(i);
		}
		return null;
	}

	private class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			// Every state change cancels the pending play and status runnables, so at idle only
			// the freshly posted status check remains.
			mRefreshLayout.removeCallbacks(mPlayRunnable);
			mRefreshLayout.removeCallbacks(mCheckPlayStatusRunnable);
			switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					break;
				case ViewPager.SCROLL_STATE_IDLE:
					mRefreshLayout.postDelayed(mCheckPlayStatusRunnable, 150);
					// 向上滑动和向下滑动，播放同一个视频时，ViewPager会触发两次该状态
					int currentIndex = mViewPager.getCurrentItem();
					if (currentIndex == mPreSelectIndex) {
						if (currentIndex == mAdapter.getCount() - 1 && mContent != null && mContent.lastPos != -1) {
							requestLoadData(2);
						}
						// 向上滑
					} else if (mPreSelectIndex < currentIndex) {
						if (mAdapter.getCount() - mPreSelectIndex <= 2 && mContent != null && mContent.lastPos != -1) {
							requestLoadData(2);
						}
						Analytics.getInstance().event("slide", "pose:up");
					} else {
						Analytics.getInstance().event("slide", "pose:down");
					}
					mPreSelectIndex = currentIndex;
					break;
			}
		}

		@Override
		public void onPageSelected(int position) {
			// 当视频不在第一个，不可下拉刷新
			if (position == 0) {
				mRefreshLayout.setEnabled(true);
			} else {
				mRefreshLayout.setEnabled(false);
			}
			// 退出前一个视频界面
			if (mCurrentIndex >= 0 && mCurrentIndex < mAdapter.getCount()) {
				getVideoFragment(mCurrentIndex).onFragmentPause();
			}

			mCurrentIndex = position;
			mRefreshLayout.postDelayed(mPlayRunnable, 150);

			if (mActivity instanceof PlayVideoActivity) {
				((PlayVideoActivity)mActivity).updateVerticalIndex();
			}
		}
	}

	/**
	 * Ignored when mType is unset, there is no content, or a load is already running. isLoading is
	 * cleared in the task's callbacks.
	 */
	private void requestLoadData(int loadType) {
		if (StringUtil.isNull(mType) || mContent == null || isLoading) {
			return;
		}
		isLoading = true;
		new LoadDataTask(loadType, this).start(CardContent.class);

	}

	/**
	 * Holds the fragment weakly, and each callback stops once the fragment is gone, detached, or
	 * its activity is finishing.
	 */
	private static class LoadDataTask extends GsonRequestWrapper<CardContent> {

		public WeakReference<WorksVideoListFragment> mOwner;
		public int mLoadType;

		private LoadDataTask(int loadType, WorksVideoListFragment fragment) {
			mLoadType = loadType;
			mOwner = new WeakReference<>(fragment);
		}

		@Override
		public String generalUrl() {
			WorksVideoListFragment fragment = mOwner.get();
			if (fragment == null || fragment.isDetached() || fragment.mActivity.isFinishing()) {
				return null;
			}
			ParamBuilder map = new ParamBuilder();

			// Requests batches of 10, and every load except a refresh continues from
			// mContent.lastPos.
			map.append("size", 10);
			if (fragment.mContent != null && mLoadType != 1) {
				map.append("start", fragment.mContent.lastPos);
			}
			String api;
			// type_search queries by keyword. Every other type lists videos of the shown user,
			// with the published list as the default.
			if ("type_search".equals(fragment.mType)) {
				map.append("kw", fragment.mKeyword);
				map.append("user", 0);
				api = WaquAPI.getInstance().SEARCH_VIDEO;
			} else {
				map.append("showUid", fragment.getUid());
				if ("type_share".equals(fragment.mType)) {
					api = WaquAPI.getInstance().USER_SHARE_VIDEOS;
				} else if ("type_like".equals(fragment.mType)) {
					api = WaquAPI.getInstance().USER_LIKE_VIDEOS;
				} else if ("type_vote".equals(fragment.mType)) {
					api = WaquAPI.getInstance().USER_VOTE_VIDEOS;
				} else {
					api = WaquAPI.getInstance().USER_PUBLISH_VIDEOS;
				}
			}
			return WaquAPI.getInstance().parseGetUrl(map.getParamList(), api);
		}

		@Override
		public void onSuccess(final CardContent response) {
			WorksVideoListFragment fragment = mOwner.get();
			if (fragment == null || fragment.isDetached() || fragment.mActivity.isFinishing()) {
				return;
			}
			fragment.isLoading = false;
			// mContent is replaced by whatever arrived, even a failed or empty response. A null
			// response makes later requestLoadData calls return early.
			fragment.mContent = response;
			fragment.mRefreshLayout.setRefreshing(false);
			if (fragment.mContent != null && response.success && !CommonUtil.isEmpty(response.cards)) {
				if (fragment.mCardCache == null) {
					fragment.mCardCache = new ArrayList<>();
				}
				if (mLoadType == 1) {
					fragment.mCardCache.clear();
				}
				ArrayList<BaseFragment> list = new ArrayList<>();
				for (int i = 0; i < response.cards.size(); i++) {
					CardContent.Card card = response.cards.get(i);
					if (card != null) {
						// Only cards that get a page are cached, so the cache stays index-aligned
						// with the pages.
						fragment.mCardCache.add(card);
						// Each page in a batch gets its index within that batch and a start
						// position of 0.
						list.add(VideoDetailFragment.getInstance(card.video, i, 0, fragment.getFragmentRefer()));
					}
				}

				// A refresh jumps to page 0 and sets the adapter again so the pager rebuilds from
				// the new list; an appended batch only notifies the adapter.
				if (mLoadType == 1) {
					if (fragment.mViewPager.getCurrentItem() != 0) {
						fragment.mViewPager.setCurrentItem(0, false);
					}
					fragment.mAdapter.setFragmentList(list);
					fragment.mViewPager.setAdapter(fragment.mAdapter);
					fragment.mRefreshLayout.setEnabled(true);
				} else {
					fragment.mAdapter.addFragmentList(list);
					fragment.mAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onError(int result, VolleyError error) {
			WorksVideoListFragment fragment = mOwner.get();
			if (fragment == null || fragment.isDetached() || fragment.mActivity.isFinishing()) {
				return;
			}
			// A failed request clears the loading flag and the spinner, so the next swipe or pull
			// can retry.
			fragment.isLoading = false;
			fragment.mRefreshLayout.setRefreshing(false);
		}

		@Override
		public void onAuthFailure(int errCode) {
			WorksVideoListFragment fragment = mOwner.get();
			if (fragment == null || fragment.isDetached() || fragment.mActivity.isFinishing()) {
				return;
			}
			fragment.isLoading = false;
			// A 403 logs the user out; other auth errors only clear the loading flag.
			if (errCode == 403) {
				BullApplication.getInstance().logout(fragment.getFragmentRefer());
			}
		}
	}


	//获取展示用户的uid
	private String getUid() {
		// Uses the passed user if one was given, otherwise the first card's publisher, and an
		// empty string when there are no cards.
		if (mShowUserInfo != null) {
			return mShowUserInfo.uid;
		}
		if (mContent == null || CommonUtil.isEmpty(mContent.cards)) {
			return "";
		}
		return mContent.cards.get(0).video.publisher.uid;
	}

	private void resume() {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		if (mViewPager.getCurrentItem() > mAdapter.getCount()) {
			return;
		}
		// Resumes the current page when this fragment resumes.
		getVideoFragment(mViewPager.getCurrentItem()).onFragmentResume();
	}

	/**
	 * 更新喜欢状态
	 */
	private void updateUserLikeStatus(UserInfo userInfo) {
		if (userInfo == null) {
			return;
		}
		// Runs on a pool thread and updates isFocus on every cached card whose publisher uid
		// matches. Any exception during the scan is logged and the scan ends.
		PoolManager.executeTask(() -> {
			if (!CommonUtil.isEmpty(mCardCache)) {
				try {
					for (CardContent.Card card : mCardCache) {
						if (card == null || card.video == null || card.video.publisher == null) {
							continue;
						}
						if (card.video.publisher.uid.equals(userInfo.uid)) {
							card.video.publisher.isFocus = userInfo.isFocus;
						}
					}
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		});
	}

	/*获取当前视频*/
	public CoinVideo getCurVideo() {
		VideoDetailFragment video = getVideoFragment(mViewPager.getCurrentItem());
		if (video != null) {
			return video.getVideo();
		}
		return null;
	}

	/**
	 * 缓存下一个视频
	 *
	 * @param video
	 */
	private void doCacheNextVideo(CoinVideo video) {
		// Finds the given video by wid in the cache and pre-downloads the next card's video
		// through the cache proxy if no cached file exists. For example, if the video is at index
		// 3, card 4 is fetched; if it is the last card, nothing happens.
		try {
			if (CommonUtil.isEmpty(mCardCache)) {
				return;
			}
			int position = -1;
			for (int i = 0; i < mCardCache.size(); i++) {
				CardContent.Card card = mCardCache.get(i);
				if (card == null || card.video == null) {
					continue;
				}
				if (card.video.wid.equals(video.wid)) {
					position = i;
					break;
				}
			}
			int currentIndex = position + 1;
			if (position >= 0 && currentIndex < mCardCache.size()) {
				CardContent.Card card = mCardCache.get(currentIndex);
				if (card == null || card.video == null) {
					return;
				}
				String path = VideoCacheHttpProxy.getCachedPath(card.video.wid);
				if (path == null) {
					String url = VideoCacheHttpProxy.getInstance().getProxyUrl(card.video.getPlayUrl(), card.video.wid);
					FileDownloadUtil downloadUtil = new FileDownloadUtil();
					// Download results reach mDownloadHandler, which reports what 0 as a response
					// and what 3 as a failure.
					downloadUtil.download(url, null, mDownloadHandler, card.video.wid);
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Looks up the card by pager index, which relies on mCardCache staying aligned with the pages.
	 */
	private CoinVideo getCoinVideo(int index) {
		if (!CommonUtil.isEmpty(mCardCache)) {
			CardContent.Card card = mCardCache.get(index);
			if (card != null) {
				return card.video;
			}
		}
		return null;
	}

	/**
	 * Weakly tied to the activity and used only to report download analytics and run the delayed
	 * product-view task.
	 */
	private static class DownloadHandler extends WeakHandler<BaseActivity> {

		private DownloadHandler(BaseActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					Analytics.getInstance().event("vrr", "wid:" + msg.obj, "type:response");
					break;
				case 3:
					Analytics.getInstance().event("vrr", "wid:" + msg.obj, "type:failed");
					break;
				default:
					break;
			}
		}
	}
}
