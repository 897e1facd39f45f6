/*
 * Shows a vertically paged feed of video and third-party ad pages, loaded ten cards at a time from
 * one of three list endpoints chosen by mType. The first request with load type 1 replaces the
 * pager contents; later load type 2 requests append pages and pass the previous response's lastPos
 * as the start offset. Each page's card is kept in mCardCache in the same order the pages are
 * added, so position-based lookups can read the card behind the current page. For mType 3, a
 * floating red-packet view fills a progress ring on a one-second Timer while a video plays, then
 * opens the packet. Tapping it fetches an FC red packet and shows it in a dialog that pauses the
 * current video.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.EventHandler;
import com.belvilor.android.firebull.components.PoolManager;
import com.belvilor.android.firebull.components.WeakHandler;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.firebull.content.VideoRedPackContent;
import com.belvilor.android.firebull.content.VideoRewardInfoContent;
import com.belvilor.android.firebull.model.CoinVideo;
import com.belvilor.android.firebull.player.httpproxy.VideoCacheHttpProxy;
import com.belvilor.android.firebull.task.VideoListAdTask;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.adapter.TabPagerAdapter;
import com.belvilor.android.firebull.ui.widget.DragFloatView;
import com.belvilor.android.firebull.ui.widget.FcRedPacketView;
import com.belvilor.android.firebull.ui.widget.OrientedViewPager;
import com.belvilor.android.firebull.utils.AppAdUtil;
import com.belvilor.android.firebull.utils.FileDownloadUtil;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.firebull.utils.VideoListRedPacketUtil;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

/**
 * 热点视频列表
 *
 */
public class HomeHotVideoFragment extends AbsAdFragment implements VideoListAdTask.onSuccessListener, FcRedPacketView.OnOpenListener,
        SwipeRefreshLayout.OnRefreshListener, EventHandler.OnEventChangeListener, VideoListRedPacketUtil.VideoIsPlaying, DragFloatView.AnimationEnd {

    /**
     * Scrolls vertically (set in initView); its page positions are the indexes used for
     * mCardCache, mCurrentIndex and mPreSelectIndex.
     */
    public OrientedViewPager mViewPager;
    public TabPagerAdapter mAdapter;

    /**
     * Latest list response, replaced on every successful load; its lastPos becomes the "start" of
     * the next append request, and a lastPos of -1 stops further paging.
     */
    public CardContent mContent;

    //首次进入页面进行的初始化加载
    public boolean hasLoadData;
    /**
     * Guards requestLoadData so only one list request is in flight; each LoadDataTask callback
     * path that finds the fragment alive clears it again.
     */
    public boolean isLoading;
    public Handler mDownloadHandler;

    /**
     * Page that was current when scrolling last settled to idle; compared with the new page to
     * tell an upward from a downward swipe.
     */
    public int mPreSelectIndex;
    /**
     * Page last reported by onPageSelected; the delayed play and status-check runnables read it
     * when they run, not when they are posted.
     */
    public int mCurrentIndex;

    //标题View索引
    public int mType;

    public TextView mErrorTipTv;

    /**
     * One card per pager page, in page order, so mCardCache.get(i) describes page i; cleared on a
     * full reload and appended on paging.
     */
    public List<CardContent.Card> mCardCache;

    public SwipeRefreshLayout mRefreshLayout;
    /**
     * Created lazily by the first showFcRedPacketView call and reused afterwards.
     */
    public FcRedPacketView mRedPacketView;

    //悬浮提示红包相关属性
    public boolean isPause;
    /**
     * Number of counted timer ticks needed to fill the red-packet progress; replaced by the server
     * value in setVideoListRed.
     */
    public int rewardInterval = 15;
    public DragFloatView mDragFloatView;
    public VideoRewardInfoContent videoListAd;
    public boolean mIsPlaying;
    /**
     * Timer and task are created together in initTimer and cleared together in destroyTimer;
     * callers test both for null before starting a new timer.
     */
    public Timer mTimer;
    public TimerTask mTimerTask;
    /**
     * Ticks counted toward rewardInterval; destroyTimer leaves it as is, so a paused count
     * continues from the same value after a resume.
     */
    public int curTime;

    /**
     * The arguments written here are read back in onCreate into mRseq and mType.
     */
    public static HomeHotVideoFragment getInstance(long rseq, int type) {
        HomeHotVideoFragment hotVideoFragment = new HomeHotVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("rseq", rseq);
        bundle.putInt("type", type);
        hotVideoFragment.setArguments(bundle);
        return hotVideoFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_hot_video;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mRseq = bundle.getLong("rseq");
            mType = bundle.getInt("type");
        }
        // Both registrations hold this fragment and are undone in onDestroy.
        VideoListRedPacketUtil.getInstance().setVideoIsPlayingListener(this);
        EventHandler.INSTANCE.regist(this);
        mCardCache = new ArrayList<>();
        mDownloadHandler = new DownloadHandler(mActivity);

    }

    @Override
    public void initView() {
        mViewPager = (OrientedViewPager) mRootView.findViewById(R.id.vertical_view_pager);
        mViewPager.setOrientation(OrientedViewPager.Orientation.VERTICAL);
        mErrorTipTv = (TextView) mRootView.findViewById(R.id.tv_error_tip);
        mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.srl_home_video);
        mRefreshLayout.setOnRefreshListener(this);
        mDragFloatView = (DragFloatView) mRootView.findViewById(R.id.dragfloat_view);

        //先取缓存的悬浮红包信息，没有时再请求
        AppAdUtil.getInstance().getVideoPicADs();
        // Uses the ad info already held by AppAdUtil; only when there is none is a VideoListAdTask
        // started, and onRequestSuccess then re-reads it and applies it.
        videoListAd = AppAdUtil.getInstance().getVideoListAd();
        if (videoListAd == null) {
            VideoListAdTask task = new VideoListAdTask();
            task.start();
            task.onSuccessListener(this);
        }
        setVideoListRed();
        mDragFloatView.setOnClickListener(v -> {
            // The click only fetches a packet when at least one is unreceived. Clicks are disabled
            // while the request runs so repeated taps do not send duplicates, and getListFcRedPack
            // re-enables them on every outcome.
            if (AppAdUtil.getInstance().getVideoListAd() != null
                    && AppAdUtil.getInstance().getVideoListAd().unReceivedRedpackCount >= 1) {
                mDragFloatView.setClickable(false);
                new getListFcRedPack(this).start(VideoRedPackContent.class);
            } else {
                mDragFloatView.setClickable(true);
            }
        });

        mAdapter = new TabPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new TabPageChangeListener());

        // Only the tab saved as the last one shown (3 if nothing is saved) loads at once; other
        // tabs load on their first refreshData call.
        if (mType == PrefsUtil.getCommonIntPrefs("sp_last_home_tab", 3)) {
            loadDataFirst();
        }
    }

    @Override
    public void initData() {
        requestLoadData(1);
    }

    private void requestLoadData(final int loadType) {
        // A full load with an empty pager and no network shows the inline error text at once
        // instead of sending a request that would fail.
        if (loadType == 1 && mAdapter.getCount() == 0 && !NetworkUtil.isConnected(mActivity)) {
            showErrorTip(loadType, false);
            mRefreshLayout.setRefreshing(false);
            return;
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Load type 1 rebuilds the list from the first page; type 2 appends the next page.
        new LoadDataTask(this, loadType).start(CardContent.class);
    }


    /**
     * 加载数据
     */
    private static class LoadDataTask extends GsonRequestWrapper<CardContent> {

        /**
         * Weak so a pending request does not keep a destroyed fragment alive; every callback
         * returns early once it is cleared.
         */
        public WeakReference<HomeHotVideoFragment> mOwner;
        public int mLoadType;

        private LoadDataTask(HomeHotVideoFragment fragment, int loadType) {
            mLoadType = loadType;
            mOwner = new WeakReference<>(fragment);
        }

        /**
         * Returns null when the fragment is gone or its activity is finishing. The URL is chosen
         * by mType: 2 uses HOT_VIDEO_LIST, 1 uses LIKE_SNAP_LIST, and any other value uses
         * HOT_SNAP_LIST.
         */
        @Override
        public String generalUrl() {
            HomeHotVideoFragment fragment = mOwner.get();
            if (fragment == null || fragment.mActivity.isFinishing()) {
                return null;
            }
            ParamBuilder paramBuilder = new ParamBuilder();
            paramBuilder.append("size", 10);
            // Append requests continue from the last response's lastPos; full reloads omit "start"
            // and begin from the first page.
            if (fragment.mContent != null && mLoadType != 1) {
                paramBuilder.append("start", fragment.mContent.lastPos);
            }
            String url;
            if (fragment.mType == 2) {
                url = WaquAPI.getInstance().HOT_VIDEO_LIST;
            } else if (fragment.mType == 1) {
                url = WaquAPI.getInstance().LIKE_SNAP_LIST;
            } else {
                url = WaquAPI.getInstance().HOT_SNAP_LIST;
            }
            return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), url);
        }

        /**
         * Clears the loading flag and the spinner first, then stores the response. An empty or
         * failed response produces an error or "no more data" message. Otherwise the cards, with
         * ads mixed in by AppAdUtil, are turned into pages and either replace the pager (type 1)
         * or are appended (type 2).
         */
        @Override
        public void onSuccess(CardContent cardContent) {
            HomeHotVideoFragment fragment = mOwner.get();
            if (fragment == null || fragment.mActivity.isFinishing()) {
                return;
            }
            // A detached fragment still releases the loading flag so later requests are not
            // blocked.
            if (fragment.isDetached()) {
                fragment.isLoading = false;
                return;
            }
            fragment.isLoading = false;
            fragment.mContent = cardContent;
            fragment.mRefreshLayout.setRefreshing(false);
            fragment.mErrorTipTv.setVisibility(View.GONE);

            // An empty first load with nothing on screen shows the inline "no data" tip; an empty
            // append only shows a short message.
            if (fragment.mContent == null || !cardContent.success || CommonUtil.isEmpty(cardContent.cards)) {
                if (mLoadType == 1 && fragment.mAdapter.getCount() == 0) {
                    fragment.showErrorTip(mLoadType, true);
                } else if (mLoadType == 2) {
                    UIUtils.INSTANCE.showShortMessage(fragment.mRootView, R.string.no_more_data);
                }
                return;
            }

            if (fragment.mCardCache == null) {
                fragment.mCardCache = new ArrayList<>();
            }
            List<CardContent.Card> cards;
            // For appends the new pages start after the existing ones; with 10 pages already
            // shown, the first new ad page gets index 10 + i.
            int startIndex = 0;
            if (mLoadType == 1) {
                // A full reload drops the cached cards and the Baidu ad map before AppAdUtil
                // rebuilds the list, so the ad count passed in is 0.
                fragment.mBaiduAdMap.clear();
                fragment.mCardCache.clear();
                cards = AppAdUtil.getInstance().getIncludeFragmentAdData(cardContent.cards, true, fragment.mAdapter, fragment.mBaiduAdMap.size(),
                        cardContent.adWrapper);
            } else {
                startIndex = fragment.mAdapter.getCount();
                cards = AppAdUtil.getInstance().getIncludeFragmentAdData(cardContent.cards, false, fragment.mAdapter, fragment.mBaiduAdMap.size(),
                        cardContent.adWrapper);
            }

            ArrayList<BaseFragment> fragments = new ArrayList<>();
            // Cards that are null or have any other ct are skipped in both the page list and
            // mCardCache, which keeps the two aligned.
            for (int i = 0; i < cards.size(); i++) {
                CardContent.Card card = cards.get(i);
                if (card == null) {
                    continue;
                }
                if ("video".equals(card.ct)) {
                    fragments.add(VideoDetailFragment.getInstance(card.video, i, 0, fragment.getFragmentRefer()));
                    fragment.mCardCache.add(card);
                } else if ("third_ad".equals(card.ct)) {
                    fragments.add(TTAdDetaFragment.getInstance(startIndex +i));
                    fragment.mCardCache.add(card);
                }
            }

            if (mLoadType == 1) {
                if (fragment.mActivity instanceof MainActivity) {
                    ((MainActivity) fragment.mActivity).updateVerticalIndex();
                }
                // Moving back to page 0 before the new list is installed keeps the pager from
                // pointing past the end of a shorter list.
                if (fragment.mViewPager.getCurrentItem() != 0) {
                    fragment.mViewPager.setCurrentItem(0, false);
                }
                fragment.mAdapter.setFragmentList(fragments);
                // Setting the same adapter again makes the pager drop the fragments it already
                // built for the old list.
                fragment.mViewPager.setAdapter(fragment.mAdapter);
                fragment.mRefreshLayout.setEnabled(true);
            } else {
                // Appended pages go through notifyDataSetChanged, which keeps the current position
                // and the existing fragments.
                fragment.mAdapter.addFragmentList(fragments);
                fragment.mAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Releases the loading flag without stopping the refresh spinner; a 403 code also logs the
         * user out.
         */
        @Override
        public void onAuthFailure(int errorCode) {
            HomeHotVideoFragment fragment = mOwner.get();
            if (fragment == null || fragment.mActivity.isFinishing()) {
                return;
            }

            fragment.isLoading = false;
            if(errorCode == 403){
                BullApplication.getInstance().logout(fragment.getFragmentRefer());
            }
        }

        /**
         * Stops the spinner and shows either the inline tip or a short message, depending on load
         * type and whether pages are shown.
         */
        @Override
        public void onError(int errorCode, VolleyError error) {
            HomeHotVideoFragment fragment = mOwner.get();
            if (fragment == null || fragment.mActivity.isFinishing()) {
                return;
            }
            fragment.mRefreshLayout.setRefreshing(false);
            fragment.showErrorTip(mLoadType, false);
            fragment.isLoading = false;
        }
    }

    /**
     * The inline text is used only for a full load with no pages on screen; every other case shows
     * a short message. Both paths pick the text by connectivity first, then by empty data versus
     * request error.
     */
    private void showErrorTip(int loadType, boolean isEmptyData) {
        if (loadType == 1 && mAdapter.getCount() == 0) {
            mErrorTipTv.setVisibility(View.VISIBLE);
            if (NetworkUtil.isConnected(mActivity)) {
                if (isEmptyData) {
                    mErrorTipTv.setText(R.string.has_no_data);
                } else {
                    mErrorTipTv.setText(R.string.ali_service_to_pull);
                }
            } else {
                mErrorTipTv.setText(R.string.net_error_to_pull);
            }
        } else {
            if (NetworkUtil.isConnected(mActivity)) {
                if (isEmptyData) {
                    UIUtils.INSTANCE.showShortMessage(mRootView, R.string.no_more_data);
                } else {
                    UIUtils.INSTANCE.showShortMessage(mRootView, R.string.load_data_error);
                }
            } else {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.no_net_error);
            }
        }
    }

    /**
     * Runs at most once per fragment instance, whether triggered from initView or refreshData.
     */
    public void loadDataFirst() {
        if (hasLoadData) {
            return;
        }
        hasLoadData = true;
        initData();
    }

    /**
     * Only reacts after the first load. Event 1001 carries the changed UserInfo. Event 1004 with
     * an object pre-caches the next video and later asks the current page to show its product.
     * Event 1006 re-checks playback on the current page.
     */
    @Override
    public void onEventChange(@NotNull EventHandler.Event event) {
        //用户信息变化
        if (event.getWhat() == 1001) {
            UserInfo userInfo = (UserInfo) event.getObj();
            if (hasLoadData) {
                // Only the mType 1 list is reloaded from scratch when user info changes; the other
                // lists only get their cached follow flags updated.
                if (mType == 1) {
                    requestLoadData(1);
                }
                updateUserLikeStatus(userInfo);
            }
        } else if (event.getWhat() == 1004) {
            if (event.getObj() != null) {
                CoinVideo video = getCoinVideo(mCurrentIndex);
                if (video != null) {
                    PoolManager.executeTask(() -> doCacheNextVideo(video));

                    // After seven seconds the page is looked up again from mCurrentIndex at that
                    // moment, so it is the page shown then that receives showVideoProduct, still
                    // with the video captured here.
                    mDownloadHandler.postDelayed(() -> {
                        BaseFragment videoFragment = getVideoFragment(mCurrentIndex);
                        if (videoFragment instanceof VideoDetailFragment) {
                            ((VideoDetailFragment) videoFragment).showVideoProduct(video);
                        }
                    }, 7 * 1000);
                }
            }
        } else if (event.getWhat() == 1006) {
            CoinVideo video = getCoinVideo(mCurrentIndex);
            BaseFragment videoFragment = getVideoFragment(mCurrentIndex);
            if (videoFragment instanceof VideoDetailFragment) {
                ((VideoDetailFragment) videoFragment).checkPlayStatus(video);
            }
        }
    }

    /**
     * Runs on a pool thread and copies isFocus into every cached card whose publisher uid matches
     * the user; any exception during the scan is logged and the scan stops.
     */
    private void updateUserLikeStatus(final UserInfo userInfo) {
        PoolManager.executeTask(() -> {
            if (CommonUtil.isEmpty(mCardCache)) {
                return;
            }
            try {
                for (CardContent.Card card : mCardCache) {
                    if (card != null && card.video != null && card.video.publisher != null
                            && card.video.publisher.uid.equals(userInfo.uid)) {

                        card.video.publisher.isFocus = userInfo.isFocus;
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        });
    }

    @Override
    public void onRefresh() {
        mRefreshLayout.setRefreshing(true);
        // The refresh always reloads from the first page; the ad validity check runs first, under
        // this list's refer tag.
        AppAdUtil.getInstance().checkAdValid(getFragmentRefer());
        requestLoadData(1);
    }

    /**
     * Turns download results posted by FileDownloadUtil into "vrr" analytics events; message 0
     * records a response, 3 records a failure, and other codes are ignored.
     */
    private static class DownloadHandler extends WeakHandler<BaseActivity> {
        private DownloadHandler(BaseActivity owner) {
            super(owner);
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
            }
        }
    }

    /**
     * Finds the cached card whose video wid matches, then starts a download of the following
     * card's video through the cache proxy unless a cached file already exists. With six cards and
     * the match at index 4, card 5 is fetched; a match at index 5, no match, or a next card
     * without a video does nothing.
     */
    private void doCacheNextVideo(CoinVideo video) {
        try {
            if (CommonUtil.isEmpty(mCardCache)) {
                return;
            }
            int curIndex = -1;
            for (int i = 0; i < mCardCache.size(); i++) {
                CardContent.Card card = mCardCache.get(i);
                if (card != null && card.video != null && card.video.wid.equals(video.wid)) {
                    curIndex = i;
                    break;
                }
            }
            int nextIndex = curIndex + 1;

            if (curIndex >= 0 && nextIndex < mCardCache.size()) {
                CardContent.Card nextCard = mCardCache.get(nextIndex);
                if (nextCard != null && nextCard.video != null) {

                    String localPath = VideoCacheHttpProxy.getCachedPath(nextCard.video.wid);
                    if (localPath == null) {
                        Analytics.getInstance().event("vrr", "wid:" + nextCard.video.wid, "type:request");
                        String proxyUrl = VideoCacheHttpProxy.getInstance().getProxyUrl(nextCard.video.getPlayUrl(), nextCard.video.wid);
                        // The wid is passed along so the download messages posted to
                        // mDownloadHandler can tag their analytics events with it.
                        new FileDownloadUtil().download(proxyUrl, null, mDownloadHandler, nextCard.video.wid);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * This refer tag is handed to every video page, to logout and to the ad validity check, so
     * likes-list (type 1) traffic is reported separately.
     */
    @Override
    public String getFragmentRefer() {
        if (mType == 1) {
            return "phome_like";
        }
        return "phome";
    }

    /**
     * While the red-packet dialog is shown, back hides it, resumes the current video and returns
     * false; otherwise the base class decides.
     */
    @Override
    public boolean onBackPressed() {
        if (mRedPacketView != null && mRedPacketView.isShow()) {
            mRedPacketView.hideView();
            resume();
        } else {
            return super.onBackPressed();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        mCardCache.clear();
        mCardCache = null;
        EventHandler.INSTANCE.unRegist(this);
        // The runnables were posted on mRefreshLayout, so they must be removed from that same view
        // before being dropped.
        mRefreshLayout.removeCallbacks(mPlayRunnable);
        mRefreshLayout.removeCallbacks(mCheckPlayStatusRunnable);
        // Clears the references that singletons hold to this fragment.
        VideoListRedPacketUtil.getInstance().setVideoIsPlayingListener(null);
        mDragFloatView.setAnimationEndListener(null);
        mPlayRunnable = null;
        mCheckPlayStatusRunnable = null;
        super.onDestroy();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The reward timer only runs for the mType 3 list, and only one timer is started at a
        // time.
        if (mType == 3) {
            isPause = false;
            if (mTimer == null || mTimerTask == null) {
                initTimer();
            }
        }
        resume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (mType == 3) {
            // isPause stops tick counting even if a tick is already queued on the UI thread.
            isPause = true;
            destroyTimer();
        }
        pause();
    }

    /**
     * Pauses the page at the pager's current position; nothing happens while the pager is empty.
     */
    public void pause() {
        if (mAdapter.getCount() == 0 || mViewPager.getCurrentItem() > mAdapter.getCount()) {
            return;
        }
        getVideoFragment(mViewPager.getCurrentItem()).onFragmentPause();
    }

    /**
     * Does nothing while the red-packet dialog is visible, so the video stays paused behind it.
     */
    private void resume() {
        if (mRedPacketView != null && mRedPacketView.isShow()) {
            return;
        }
        if (mAdapter.getCount() == 0 || mViewPager.getCurrentItem() > mAdapter.getCount()) {
            return;
        }
        getVideoFragment(mViewPager.getCurrentItem()).onFragmentResume();
    }

    /**
     * Returns null for an index past the cache or a null card; otherwise the card's video, which
     * can itself be null for non-video cards.
     */
    private CoinVideo getCoinVideo(int adIndex) {
        if (!CommonUtil.isEmpty(mCardCache) && adIndex < mCardCache.size()) {
            CardContent.Card card = mCardCache.get(adIndex);
            if (card != null) {
                return card.video;
            }
        }
        return null;
    }

    /**
     * Cancels the Timer and the task and clears both, so initTimer can later create a fresh pair.
     */
    public void destroyTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Gives the card type behind a pager position, or null when the position is past the cache.
     */
    private String getCardCt(int adIndex) {
        if (!CommonUtil.isEmpty(mCardCache) && adIndex < mCardCache.size()) {
            return mCardCache.get(adIndex).ct;
        }
        return null;
    }

    /**
     * Called when the VideoListAdTask from initView finishes; the newly stored ad info is read and
     * applied.
     */
    @Override
    public void onRequestSuccess() {
        videoListAd = AppAdUtil.getInstance().getVideoListAd();
        setVideoListRed();
    }

    /**
     * The float view is shown only for mType 3 when rewards are enabled; it then also adopts the
     * server's reward interval and receives the animation-end callback that restarts the timer.
     */
    private void setVideoListRed() {
        if (mDragFloatView != null) {
            if (mType == 3 && videoListAd != null && videoListAd.enableReward) {
                rewardInterval = videoListAd.rewardInterval;
                mDragFloatView.setAnimationEndListener(this);
                mDragFloatView.isAdFragment(false, false);
                mDragFloatView.setInfo(videoListAd);
                mDragFloatView.setVisibility(View.VISIBLE);
            } else {
                mDragFloatView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void refreshData() {
        if (hasLoadData) {
            onRefresh();
        } else {
            loadDataFirst();
        }
    }

    /**
     * Consumes one unreceived packet and updates the badge (for example 2 becomes 1) before
     * checking whether the dialog is already open. The dialog is created once and reused, and the
     * current video is paused while it shows.
     */
    public void showFcRedPacketView(final VideoRedPackContent content) {
        AppAdUtil.getInstance().getVideoListAd().unReceivedRedpackCount --;
        mDragFloatView.setRedCount(AppAdUtil.getInstance().getVideoListAd().unReceivedRedpackCount);
        if (mRedPacketView == null) {
            mRedPacketView = new FcRedPacketView(mActivity);
            mRedPacketView.setOnOpenListener(this);
        }
        if (mRedPacketView.isShow()) {
            return;
        }
        mRedPacketView.showFcRedPacketView(content);
        pause();
    }

    /**
     * Returns a video only when the current page is a VideoDetailFragment inside the adapter's
     * range; ad pages give null.
     */
    public CoinVideo getCurVideo() {
        if (mViewPager.getCurrentItem() < mAdapter.getCount()
                && mAdapter.getItem(mViewPager.getCurrentItem()) instanceof VideoDetailFragment) {
            return ((VideoDetailFragment) mAdapter.getItem(mViewPager.getCurrentItem())).getVideo();
        }
        return null;
    }

    /**
     * 获取当前视频页礼物的Y坐标
     */
    public float getGiftY() {
        // Pages that are not video pages report 0.
        BaseFragment baseFragment = getVideoFragment(mViewPager.getCurrentItem());
        if (baseFragment instanceof VideoDetailFragment) {
            return ((VideoDetailFragment) baseFragment).getGiftY();
        }
        return 0;
    }

    /**
     * * 设置红包数量
     *
     * @param count 数量
     */
    @Override
    public void onRedPacketOpen(int count) {
        if (mDragFloatView != null) {
            mDragFloatView.setRedCount(count);
        }
    }

    /**
     * The red packet view was closed. resume() holds back while the view is still in its parent,
     * so the current video resumes once the view has been removed.
     */
    @Override
    public void onViewHide() {
        mViewPager.post(this::resume);
    }

    /**
     * 当前页是否是广告页（第三方广告卡片）
     */
    public boolean isCurrentAdFragment() {
        // Returns false before initView has created the pager and adapter.
        if (mViewPager == null || mAdapter == null) {
            return false;
        }
        return getVideoFragment(mViewPager.getCurrentItem()) instanceof TTAdDetaFragment;
    }

    /**
     * Returns null for a position at or past the adapter's count.
     */
    public BaseFragment getVideoFragment(int adIndex) {
        if (adIndex < mAdapter.getCount()) {
            return (BaseFragment) mAdapter.getItem(adIndex);
        }
        return null;
    }

    /**
     * 视频播放状态回调
     */
    @Override
    public void videoIsPlaying(boolean videoIsPlaying) {
        // A timer is only started when playback begins and none is running; when playback stops
        // the timer keeps running but its ticks stop counting.
        mIsPlaying = videoIsPlaying;
        if (mIsPlaying && (mTimer == null || mTimerTask == null)) {
            initTimer();
        }
    }

    //初始化一个计时器
    public void initTimer() {
        // The first tick comes after 1.3 s and later ticks every second, so with the default
        // interval of 15 the progress fills after about 15 seconds of playback.
        mTimer = new Timer();
        mTimerTask = new VideoTimerTask(this);
        mTimer.schedule(mTimerTask, 1300, 1000);
    }

    /**
     * 悬浮红包动画结束后的回调
     */
    @Override
    public void animationEnd() {
        // After the float view's open animation, counting restarts for the next packet if a video
        // is still playing.
        if (mIsPlaying && (mTimer == null || mTimerTask == null)){
            initTimer();
        }
    }

    /**
     * 页面切换监听事件
     */
    private class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        /**
         * Pull-to-refresh works only on page 0, so on later pages a downward swipe goes to the
         * pager. The page being left is paused, and the float view is hidden on ad cards. The new
         * page is resumed 150 ms later through mPlayRunnable.
         */
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                mRefreshLayout.setEnabled(true);
            } else {
                mRefreshLayout.setEnabled(false);
            }
            if (mCurrentIndex >= 0 && mCurrentIndex < mAdapter.getCount()) {
                getVideoFragment(mCurrentIndex).onFragmentPause();
            }
            mCurrentIndex = position;
            // On a non-ad page the float view is shown again only under the same conditions that
            // setVideoListRed uses.
            if ("third_ad".equals(getCardCt(position))) {
                mDragFloatView.setVisibility(View.GONE);
            } else if (mType == 3 && videoListAd != null && videoListAd.enableReward) {
                mDragFloatView.setVisibility(View.VISIBLE);
            }
            mRefreshLayout.postDelayed(mPlayRunnable, 150);
            if (mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).updateVerticalIndex();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Any scroll state change, including settling to idle, removes a play or status check
            // that is still pending, so only the idle state schedules new work.
            mRefreshLayout.removeCallbacks(mPlayRunnable);
            mRefreshLayout.removeCallbacks(mCheckPlayStatusRunnable);
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // Once scrolling settles, playback of the current page is checked 150 ms
                    // later.
                    mRefreshLayout.postDelayed(mCheckPlayStatusRunnable, 150);
                    int curIndex = mViewPager.getCurrentItem();
                    // If scrolling settled on the same page and it is the last one, the user
                    // pulled past the end, so the next page of results is requested if there is
                    // one.
                    if (curIndex == mPreSelectIndex) {
                        if (curIndex == mAdapter.getCount() - 1 && mContent != null && mContent.lastPos != -1) {
                            requestLoadData(2);
                        }
                        return;
                    }

                    // A forward move requests more when at most two pages remained from the
                    // previous position; with 10 pages and mPreSelectIndex 8, 10 - 8 = 2 triggers
                    // the request.
                    if (mPreSelectIndex < curIndex) {
                        //数据过少，可以加载更多
                        if (mAdapter.getCount() - mPreSelectIndex <= 2 && mContent != null && mContent.lastPos != -1) {
                            requestLoadData(2);
                        }
                        Analytics.getInstance().event("slide", "pose:up");
                    } else {
                        Analytics.getInstance().event("slide", "pose:down");
                    }
                    // Only idle states update the previous position, so a drag that ends on the
                    // same page is compared against the right index.
                    mPreSelectIndex = curIndex;
                    break;
            }
        }
    }

    /**
     * Resumes whichever page mCurrentIndex points to when it runs; a null page (index past the
     * adapter) is skipped.
     */
    public Runnable mPlayRunnable = new Runnable() {
        @Override
        public void run() {
            BaseFragment fragment = getVideoFragment(mCurrentIndex);
            if (fragment != null) {
                fragment.onFragmentResume();
            }
        }
    };

    /**
     * Asks the current video page to check its playback of the card's video; ad pages are left
     * alone.
     */
    public Runnable mCheckPlayStatusRunnable = new Runnable() {
        @Override
        public void run() {
            CoinVideo coinVideo = getCoinVideo(mCurrentIndex);
            BaseFragment fragment = getVideoFragment(mCurrentIndex);
            if (fragment instanceof VideoDetailFragment) {
                ((VideoDetailFragment) fragment).checkPlayStatus(coinVideo);
            }
        }
    };

    /**
     * 关闭后停止计时并隐藏悬浮红包
     */
    @Override
    public void onCloseed() {
        // Closing the float view stops the reward timer for good; nothing restarts it until the
        // next initTimer call.
        destroyTimer();
        if (mDragFloatView != null) {
            mDragFloatView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取FC红包列表任务
     */
    private static class getListFcRedPack extends GsonRequestWrapper<VideoRedPackContent> {

        /**
         * Weak for the same reason as in LoadDataTask; auth failures and errors only act while the
         * fragment is still reachable.
         */
        public WeakReference<HomeHotVideoFragment> mOwner;

        private getListFcRedPack(HomeHotVideoFragment fragment) {
            mOwner = new WeakReference<>(fragment);
        }

        @Override
        public String generalUrl() {
            // Asks for FC currency red packets of type FC_REWARD.
            ParamBuilder paramBuilder = new ParamBuilder();
            paramBuilder.append("currencyType", "FC");
            paramBuilder.append("redPackType", "FC_REWARD");
            return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().REDPACK_LISTFCREDPACK);
        }

        @Override
        public void onSuccess(VideoRedPackContent content) {
            HomeHotVideoFragment fragment = mOwner.get();
            if (fragment == null || fragment.mActivity == null || fragment.mActivity.isFinishing()) {
                return;
            }
            // A missing or unsuccessful response is treated like a network error: clicks come back
            // and a failure message is shown.
            if (content == null || !content.success) {
                setClick(fragment);
            } else {
                // Clicks come back before the dialog opens, so the float view can be tapped again
                // once the dialog is closed.
                fragment.mDragFloatView.setClickable(true);
                fragment.showFcRedPacketView(content);
            }
        }

        @Override
        public void onAuthFailure(int errorCode) {
            HomeHotVideoFragment fragment = mOwner.get();
            if (fragment == null) {
                return;
            }
            setClick(fragment);
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            HomeHotVideoFragment fragment = mOwner.get();
            if (fragment == null) {
                return;
            }
            setClick(fragment);
        }

        /**
         * Restores clicks and shows a short failure message, unless the activity is gone or
         * finishing.
         */
        private void setClick(HomeHotVideoFragment fragment) {
            if (fragment == null || fragment.mActivity == null || fragment.mActivity.isFinishing()) {
                return;
            }
            fragment.mDragFloatView.setClickable(true);
            UIUtils.INSTANCE.showShortMessage(fragment.mActivity, "领取失败");
        }
    }

    //监听计时固定时间弹出红包
    private static class VideoTimerTask extends TimerTask {

        /**
         * Weak so a running Timer does not keep a destroyed fragment alive.
         */
        public WeakReference<HomeHotVideoFragment> mOwner;

        private VideoTimerTask(HomeHotVideoFragment fragment) {
            mOwner = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            HomeHotVideoFragment fragment = mOwner.get();
            if (fragment == null) {
                return;
            }
            // The Timer thread only posts to the UI thread, so curTime and the view are changed on
            // the main thread only.
            fragment.mActivity.runOnUiThread(() -> {
                // A tick counts only while a video plays and the tab is not paused. With
                // rewardInterval 15 and curTime becoming 7, progress is 7 * 100 / 15 = 46 in
                // integer math.
                if (fragment.curTime < fragment.rewardInterval) {
                    if (fragment.mIsPlaying && !fragment.isPause) {
                        fragment.curTime ++;
                        fragment.mDragFloatView.setProgress(fragment.curTime * 100 / fragment.rewardInterval , 1000);
                    }
                } else {
                    // When the count is reached, the progress resets, the timer stops and the
                    // packet opens; animationEnd later starts a new timer if a video is still
                    // playing.
                    fragment.curTime = 0;
                    fragment.mDragFloatView.setProgress(0 , 1);
                    fragment.mDragFloatView.setClickable(true);
                    // destroyTimer cancels this task and clears the fields, so initTimer can start
                    // a new pair later.
                    fragment.destroyTimer();
                    cancel();
                    fragment.mDragFloatView.redPacketOpen();
                }
            });
        }
    }

}
