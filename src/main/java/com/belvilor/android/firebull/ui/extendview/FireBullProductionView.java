/*
 * Shows a mining screen where diamonds fetched from the server float at random spots in a grid of
 * 3 rows by 4 columns. Tapping a diamond adds its value to a local balance and queues its id for a
 * batched collect request. The server requests are static GsonRequestWrapper subclasses that hold
 * this view weakly and write their results back into mContent, the balance and the reward-video
 * state. A WeakHandler runs delayed work: the periodic list refresh, the debounced collect, sound
 * loading and an ad-load fallback. Rewarded videos come from one of three ad SDKs, and each
 * finished video is reported back to the server.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenRewardVodAdListener;
import cn.ixdania.admobgensdk.ad.rewardvod.ADMobGenRewardVod;
import cn.ixdania.admobgensdk.ad.rewardvod.IADMobGenRewardVod;

import com.android.volley.VolleyError;
import com.baidu.mobads.AdView;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.ad.CsjAdConfig;
import com.belvilor.android.firebull.account.BindSnsListener;
import com.belvilor.android.firebull.components.EventHandler;
import com.belvilor.android.firebull.components.WeakHandler;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.BindSnsContent;
import com.belvilor.android.firebull.content.FireDiamondContent;
import com.belvilor.android.firebull.content.RewardVideoContent;
import com.belvilor.android.firebull.content.ScoreRecordContent;
import com.belvilor.android.firebull.dialog.CommonDialog;
import com.belvilor.android.firebull.ui.CommonWebviewActivity;
import com.belvilor.android.firebull.ui.FbWalletActivity;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.OreDetailListActivity;
import com.belvilor.android.firebull.ui.OreTeamTaskActivity;
import com.belvilor.android.firebull.ui.PayActivity;
import com.belvilor.android.firebull.ui.TaskListActivity;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.animation.SimpleAnimatorListener;
import com.belvilor.android.firebull.ui.widget.RedCircleTextView;
import com.belvilor.android.firebull.utils.AppAdUtil;
import com.belvilor.android.firebull.utils.NoDoubleListener;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.jetbrains.annotations.NotNull;

/**
 * 挖矿视图
 */
public class FireBullProductionView extends LinearLayout implements View.OnClickListener,EventHandler.OnEventChangeListener {

    /**
     * Parent of the diamond views; autoCollectDiamond treats every child of it as a
     * CustomMineView.
     */
    public RelativeLayout mFcContainer;
    public TextView mEmptyDiamondTv;
    public TextView mGetDiamondIv;
    public ImageView mBackIv;
    public TextView mDimondCountTv;
    /**
     * Balance shown in mDimondCountTv: reset from mContent.balance on each setViewInfo and raised
     * locally on each tap before the server confirms it.
     */
    public double mDiamondCount;
    public TextView mStrategyTv;
    public ImageView mPendingCash;
    public RelativeLayout mRewardVideoRl;
    public TextView mRewardCountTv;
    public TextView mCountdownTv;
    public TextView mRemainingTimesTv;
    public ImageView mAutoCollectIv;
    public RedCircleTextView mNoticeBtnIv;
    public TextView mFireExchangeTv;
    public TextView mMineOreTv;
    public TextView mMineBindOreTv;
    public RelativeLayout mMineOreLayout;
    public TextView mMineOreLevelTv;
    public TextView mMineOreLivenessTv;
    public LinearLayout mMineOreTaskLayout;

    /**
     * 命令集合
     */
    public static final int TYPE_COLLECT_DIAMOND = 1000, TYPE_REFRESH_DIAMOND = 1001;
    public static final int TYPE_PREPARE_SOUND = 1002, TYPE_LOADAD_ERROR = 1003;

    /**
     * A MyHandler, so queued messages do not keep the view alive and are dropped once the host
     * activity is finishing.
     */
    public Handler mHandler;
    public BaseActivity mActivity;
    public SoundPool mSounPool;
    public int soundId;
    public FireDiamondContent mContent;
    /**
     * Pool of free grid cell indexes 0 to 11; setDiamondView refills it and draws cells out of it
     * at random.
     */
    public List<Integer> location = new ArrayList<Integer>();
    /**
     * Cells chosen for the current diamonds, in the same order as
     * mContent.scoreDiamondWrapperList.
     */
    public List<Integer> viewLocation = new ArrayList<Integer>();
    /**
     * Diamonds still on screen and not yet tapped; performDiamondClick removes a view from this
     * list as soon as it is tapped, before its fly-out animation ends.
     */
    public List<CustomMineView> diamondViews = new ArrayList<CustomMineView>();//当前显示的所有钻石
    /**
     * Tapped ids waiting for CollectDiamondTask; its generalUrl drains this list when it builds
     * the URL.
     */
    public List<String> diamondIds = new ArrayList<String>();//准备收集的钻石ID
    /**
     * 60% of the screen height, computed in init; setDiamondView subtracts the top and bottom
     * margins from it before splitting it into rows.
     */
    public int viewHeight;//布局文件可显示区域高度
    /**
     * Bobbing animation for the empty-state text; it is created once, and pause or start only
     * change its repeat count.
     */
    public ObjectAnimator emptyAnimator;//空动画
    /**
     * One bobbing animator per diamond, rebuilt by showDiamondView and cleared by endAnimator.
     */
    public List<ObjectAnimator> animatorList = new ArrayList<ObjectAnimator>();
    /**
     * Delay before the next list refresh; it starts at one hour (3600000 ms) and is replaced by
     * nextProduceInterval from each server response when that value is positive.
     */
    public long mRefreshTime = 60 * 60 * 1000l;//钻石复苏时间
    public Random random;
    /**
     * Set by startAnimator and cleared by pauseAnimator; animations start only while it is true,
     * and onEventChange reloads only while it is true.
     */
    public boolean isShown;//是否显示中
    /**
     * Reward-video state from the server: remaining views, total views, reward per view, and the
     * cooldown in milliseconds (converted from seconds in setRewardStates).
     */
    public int mAdRemainNum, mAdNum, mAdReward, mAdInterval;
    /**
     * The only running cooldown timer; setRewardStates cancels it before replacing it, so two
     * countdowns never write the label at once.
     */
    public RewardCountDownTimer mCountDownTimer;

    public TextView mFireDetailTv;
    public TextView mFireMarketTv;

    public ADMobGenRewardVod adMobGenRewardVod;
    public TTAdNative mTTAdNative;
    /**
     * Holds the loaded ad only between onRewardVideoAdLoad and its show call, after which it is
     * set back to null.
     */
    public TTRewardVideoAd mttRewardVideoAd;
    private RewardVideoAd mBaiduRewardVideoAd;
    //是否已处于下载中，在onIdle时恢复
    public boolean mHasShowDownloadActive = false;

    /**
     * Callback fired by showEmptyDiamondView when no diamond views remain.
     */
    public interface OnEmptyDiamondListener {
        void diamondEmpty();
    }

    /**
     * Optional; showEmptyDiamondView checks it for null before calling it.
     */
    public OnEmptyDiamondListener mListener;

    /**
     * Every constructor casts the context to BaseActivity, so the view must be inflated from one;
     * setViewInfo and showEmptyDiamondView further cast it to MainActivity.
     */
    public FireBullProductionView(Context context) {
        super(context);
        mActivity = (BaseActivity) context;
        init();
    }

    public FireBullProductionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mActivity = (BaseActivity) context;
        init();
    }

    public FireBullProductionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivity = (BaseActivity) context;
        init();
    }

    /**
     * Inflates the layout, binds the child views and click listeners, creates the ad loader,
     * queues the sound load and registers for EventHandler events. The diamond list is not
     * requested here; loading starts with loadDiamondList, an event while shown, or the refresh
     * timer.
     */
    private void init() {
        mHandler = new MyHandler(this);
        LayoutInflater.from(mActivity).inflate(R.layout.include_product_fire_bull, this);
        mFcContainer = (RelativeLayout) findViewById(R.id.rlayout_fc_container);
        mEmptyDiamondTv = (TextView) findViewById(R.id.iv_empty_diamond);
        mGetDiamondIv = (TextView) findViewById(R.id.iv_get_fire_diamond);
        mDimondCountTv = (TextView) findViewById(R.id.tv_diamond_count);
        mStrategyTv = (TextView) findViewById(R.id.tv_strategy);
        mBackIv = (ImageView) findViewById(R.id.iv_back);
        mPendingCash = (ImageView) findViewById(R.id.iv_pending_cash);
        mRewardVideoRl = (RelativeLayout) findViewById(R.id.rl_reward_video);
        mRewardCountTv = (TextView) findViewById(R.id.tv_reward_count);
        mCountdownTv = (TextView) findViewById(R.id.tv_countdown);
        mRemainingTimesTv = (TextView) findViewById(R.id.tv_remaining_times);
        mAutoCollectIv = (ImageView) findViewById(R.id.iv_auto_collect_diamond);
        mNoticeBtnIv = (RedCircleTextView) findViewById(R.id.iv_notice_btn);

        mFireExchangeTv = (TextView) findViewById(R.id.tv_exchange);
        mMineOreTv = (TextView) findViewById(R.id.tv_mine_ore);
        mMineBindOreTv = (TextView) findViewById(R.id.tv_mine_bind_ore);
        mMineOreLayout = (RelativeLayout) findViewById(R.id.rlayout_mine_ore_team);
        mMineOreLevelTv = (TextView) findViewById(R.id.tv_ore_team_level);
        mMineOreLivenessTv = (TextView) findViewById(R.id.tv_ore_team_liveness);
        mMineOreTaskLayout = (LinearLayout) findViewById(R.id.llayout_ore_team_task);
        mFireDetailTv  = (TextView) findViewById(R.id.ic_fire_detail);
        mFireMarketTv = (TextView) findViewById(R.id.tv_fire_market);
        // Example: a 1920 px tall screen gives 1152 px for the diamond area.
        viewHeight = (int) (ScreenUtil.getScreenHeight(mActivity) * 0.6);
        mBackIv.setOnClickListener(this);
        mStrategyTv.setOnClickListener(this);
        mGetDiamondIv.setOnClickListener(this);
        mDimondCountTv.setOnClickListener(this);
        mAutoCollectIv.setOnClickListener(this);
        mNoticeBtnIv.setOnClickListener(this);
        mFireExchangeTv.setOnClickListener(this);
        mMineOreLayout.setOnClickListener(this);
        mMineOreTaskLayout.setOnClickListener(this);
        mFireDetailTv.setOnClickListener(this);
        mFireMarketTv.setOnClickListener(this);

        // NoDoubleListener filters rapid repeat taps. During a cooldown setRewardStates also makes
        // this layout unclickable until the countdown finishes.
        mRewardVideoRl.setOnClickListener(new NoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!NetworkUtil.isConnected(mActivity)) {
                    CommonUtil.showToast(mActivity.getString(R.string.no_net_error));
                    return;
                }

                // No views left for today: the button is hidden in this state, and this check is a
                // second guard.
                if (mAdRemainNum <= 0) {
                    return;
                }
                // The server ad config picks the SDK; when any part of the chain is null the
                // choice falls back to a random SDK.
                if (AppAdUtil.getInstance().getAdConfigContent() != null && AppAdUtil.getInstance().getAdConfigContent().adConfig != null
                        && AppAdUtil.getInstance().getAdConfigContent().adConfig.encourageAd != null && AppAdUtil.getInstance().getAdConfigContent().adConfig.encourageAd.source != null) {
                    String adSource = AppAdUtil.getInstance().getAdConfigContent().adConfig.encourageAd.source;
                    // A source string outside the four known values leaves adType at -1, which
                    // matches no case below, so no ad is loaded.
                    int adType = -1;//0 csj 1 baidu 2 Admobile 3 随机
                    switch (adSource) {
                        case "csj":
                            adType = 0;
                            break;

                        case "baidu":
                            adType = 1;
                            break;

                        case "Admobile":
                            adType = 2;
                            break;

                        case "ram":
                            adType = 3;
                            break;
                    }
                    switch (adType) {
                        case 0:
                            loadCsjAd();
                            break;

                        case 1:
                            loadBaiduAd();
                            break;

                        case 2:
                            loadNewAD();
                            break;

                        case 3:
                            loadAd();
                            break;
                    }
                } else {
                    // Config missing: choose an SDK at random, the same as the "ram" source.
                    loadAd();
                }
            }
        });

        // The native ad loader is created once per view and reused by every loadCsjAd call.
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        //申请部分权限
        TTAdSdk.getAdManager().requestPermissionIfNecessary(mActivity);
        //创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = ttAdManager.createAdNative(mActivity);

        //加载音频文件
        mHandler.sendEmptyMessage(TYPE_PREPARE_SOUND);
        // Shows or hides the red dot for unread notices as soon as the view exists.
        updateNoticeBtnStatus();
        // Paired with the unRegist call in releaseSound; without that call the singleton keeps a
        // reference to this view.
        EventHandler.INSTANCE.regist(this);
    }

    /**
     * Picks one of the three SDK loaders with equal chance; the Random is created on first use and
     * reused afterwards.
     */
    private void loadAd() {
        if (random == null) {
            random = new Random();
        }
        // nextInt(3) yields 0, 1 or 2, one value per SDK below.
        int index = random.nextInt(3);
        switch (index) {
            case 0:
                loadCsjAd();
                break;

            case 1:
                loadBaiduAd();
                break;

            case 2:
                loadNewAD();
                break;

            default:
                loadCsjAd();
                break;
        }
    }

    /**
     * 加载百度广告
     */
    private void loadBaiduAd() {
        // The app id is set again on every load, before the ad object is built.
        AdView.setAppSid(BullApplication.getInstance(), "YOUR_BAIDU_APP_SID");
        // The final false argument is passed to the SDK constructor unchanged; the ad is stored in
        // a field so the download callback can show it.
        RewardVideoAd videoAd = new RewardVideoAd(mActivity, "YOUR_BAIDU_AD_PLACE_ID", new RewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClick() {
                Analytics.getInstance().event("adplay", "refer:fcrefer", "adid:" + "YOUR_BAIDU_APP_SID", "type:" + "baidu");
            }

            @Override
            public void onAdClose(float playScale) {
            }

            @Override
            public void onAdFailed(String arg0) {
                // Goes through the handler, so the fallback to loadCsjAd runs as a message on the
                // handler's thread and only while the activity is not finishing.
                mHandler.sendEmptyMessage(TYPE_LOADAD_ERROR);
            }

            @Override
            public void onVideoDownloadFailed() {
            }

            @Override
            public void onVideoDownloadSuccess() {
                // The video is shown only after its download completes, which needs
                // mBaiduRewardVideoAd to be assigned before load() starts.
                if (mBaiduRewardVideoAd != null) {
                    mBaiduRewardVideoAd.show();
                }
            }

            @Override
            public void playCompletion() {
                // A completed play is reported with the SDK name "baidu"; the response updates the
                // remaining count and cooldown.
                AdvertNotifyTask advertNotifyTask = new AdvertNotifyTask(FireBullProductionView.this, "baidu");
                advertNotifyTask.start(RewardVideoContent.class);
                Analytics.getInstance().event("adfinish", "refer:fcrefer", "adid:" + "YOUR_BAIDU_APP_SID", "type:" + "baidu");
            }
        }, false);

        // Assigned before load() so that onVideoDownloadSuccess finds the ad even if that callback
        // fires quickly.
        mBaiduRewardVideoAd = videoAd;
        videoAd.load();
    }

    /**
     * 穿山甲广告
     * */
    private void loadCsjAd() {
        // mAdReward comes from the last setRewardStates call, so it is zero if no list or reward
        // response has arrived yet. The uid is read from the current session without a null check,
        // so a user must be logged in.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(CsjAdConfig.getTtadAdRewardid())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("MINING_FC") //奖励的名称
                .setRewardAmount(mAdReward)  //奖励的数量
                .setUserID(Session.getInstance().getCurUserInfo().uid)//用户id,必传参数
                .setMediaExtra("MINING_FC") //附加参数，可选
                .setOrientation(1) //必填参数，期望视频的播放方向：竖屏
                .build();
        //请求广告，调用激励视频异步请求接口
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                // Load failure only shows a toast; unlike the Baidu path there is no retry with
                // another SDK.
                CommonUtil.showToast(mActivity.getString(R.string.s_ad_not_reday));
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                // The callback can deliver null, which leads to the toast in the else branch.
                mttRewardVideoAd = ttRewardVideoAd;
                if (mttRewardVideoAd != null) {
                    mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            //广告展示
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            Analytics.getInstance().event("adplay", "refer:fcrefer", "adid:" + CsjAdConfig.getTtadAdAppid(), "type:" + "pandolin");
                        }

                        @Override
                        public void onAdClose() {

                        }

                        @Override
                        public void onVideoComplete() {
                            Analytics.getInstance().event("adfinish", "refer:fcrefer", "adid:" + CsjAdConfig.getTtadAdAppid(), "type:" + "pandolin");
                        }

                        @Override
                        public void onVideoError() {
                        }

                        @Override
                        public void onSkippedVideo() {
                        }

                        @Override
                        public void onRewardVerify(boolean b, int i, String s) {
                            // Reward verification reports through AdvertRecordTask, not
                            // AdvertNotifyTask as the other two SDKs do.
                            new AdvertRecordTask(FireBullProductionView.this).start(RewardVideoContent.class);
                        }
                    });

                    //下载监听器
                    mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            // Resets the flag that onDownloadActive sets when the ad's app
                            // download starts.
                            mHasShowDownloadActive = false;
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            // Set once per download session; onIdle clears it again.
                            if (!mHasShowDownloadActive) {
                                mHasShowDownloadActive = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });

                    //在获取到广告后展示
                    mttRewardVideoAd.showRewardVideoAd(mActivity);
                    // Cleared right after showing so a loaded ad object is shown at most once.
                    mttRewardVideoAd = null;
                }
                else {
                    // Reached when the SDK returns a null ad.
                    CommonUtil.showToast("请先加载广告");
                }
            }
        });
    }

    /**
     * 加载广告
     */
    private void loadNewAD() {
        // A new loader is made on every tap; releaseRewardVodAd destroys only the most recent one.
        adMobGenRewardVod = new ADMobGenRewardVod(mActivity, 1);
        adMobGenRewardVod.setListener(new SimpleADMobGenRewardVodAdListener() {
            @Override
            public void onADReceiv(IADMobGenRewardVod iadMobGenRewardVod) {
                // The ad is shown as soon as it arrives; there is no separate preload step.
                iadMobGenRewardVod.showRewardVideo(mActivity);
            }

            @Override
            public void onReward(IADMobGenRewardVod iadMobGenRewardVod) {
                // The reward is reported with the SDK name "Admobile".
                AdvertNotifyTask advertNotifyTask = new AdvertNotifyTask(FireBullProductionView.this, "Admobile");
                advertNotifyTask.start(RewardVideoContent.class);
            }
        });
        adMobGenRewardVod.loadAd();
    }

    /**
     * 加载钻石列表
     */
    private static class LoadDiamondTask extends GsonRequestWrapper<FireDiamondContent> {
        /**
         * Weak so that a request still in flight does not keep the view or its activity alive.
         */
        public WeakReference<FireBullProductionView> mOwner;

        private LoadDiamondTask(FireBullProductionView view) {
            mOwner = new WeakReference<FireBullProductionView>(view);
        }

        @Override
        public String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            // A plain GET with only the default parameters from ParamBuilder.
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GET_SCORE_LIST_URL);
        }

        @Override
        public void onAuthFailure(int errorCode) {
            FireBullProductionView view = mOwner.get();
            // Every callback returns early once the view has been collected or its activity is
            // finishing, so no UI is touched after teardown.
            if (view == null || view.mActivity == null || view.mActivity.isFinishing()) {
                return;
            }
            view.showEmptyDiamondView();
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            FireBullProductionView view = mOwner.get();
            if (view == null || view.mActivity == null || view.mActivity.isFinishing()) {
                return;
            }
            view.showEmptyDiamondView();
        }

        @Override
        public void onSuccess(FireDiamondContent response) {
            FireBullProductionView view = mOwner.get();
            if (view == null || view.mActivity == null || view.mActivity.isFinishing()) {
                return;
            }
            // A null body is treated like a failure and shows the empty state, which also
            // schedules the next refresh.
            if (response == null) {
                view.showEmptyDiamondView();
                return;
            }
            view.mContent = response;
            // The server interval is in seconds: 1800 becomes 1800000 ms; zero or a negative value
            // keeps the previous interval.
            view.mRefreshTime = view.mContent.nextProduceInterval > 0 ? view.mContent.nextProduceInterval * 1000 : view.mRefreshTime;
            view.setViewInfo();

            // The list response also carries the full reward-video state, so the button is
            // refreshed on every load.
            view.setRewardStates(response.adRemainNum, response.adNum, response.adReward, response.adInterval);
        }
    }

    /**
     * 收集钻石信息
     */
    private static class CollectDiamondTask extends GsonRequestWrapper<FireDiamondContent> {

        /**
         * Held weakly for the same reason as in LoadDiamondTask.
         */
        public WeakReference<FireBullProductionView> mOwner;

        private CollectDiamondTask(FireBullProductionView view) {
            mOwner = new WeakReference<>(view);
        }

        @Override
        public int getTimeOutMs() {
            // Collect requests give up after 5 seconds.
            return 5000;
        }

        @Override
        public String generalUrl() {
            // Returns null when the view is gone or its activity is finishing, so no URL is built.
            FireBullProductionView view = mOwner.get();
            if (view == null || view.mActivity == null || view.mActivity.isFinishing()) {
                return null;
            }
            ParamBuilder builder = new ParamBuilder();
            int size = view.diamondIds.size();
            int id;
            String diamond;
            StringBuilder diamonds = new StringBuilder();
            // Joins the queued ids with commas, e.g. ids a, b, c give "a,b,c"; a single id gets no
            // comma.
            for (id = 0; id < size; id++) {
                diamond = view.diamondIds.get(id);
                diamonds.append(diamond);
                if (id != size - 1) {
                    diamonds.append(",");
                }
            }
            // Clearing here, while the URL is built, means taps made while the request is in
            // flight go into the next batch instead of being sent twice.
            view.diamondIds.clear();
            builder.append("rdId", diamonds.toString());
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GET_COLLECT_SCORE_URL);
        }

        @Override
        public void onAuthFailure(int errorCode) {
            FireBullProductionView view = mOwner.get();
            if (view == null || view.mActivity == null || view.mActivity.isFinishing()) {
                return;
            }
            // On failure setViewInfo runs with the previous mContent. Its list size no longer
            // matches the shrunken diamondViews, so setDiamondView redraws the diamonds from the
            // last loaded list and the balance is reset to the server value.
            view.showEmptyDiamondView();
            view.setViewInfo();
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            FireBullProductionView view = mOwner.get();
            if (view == null || view.mActivity == null || view.mActivity.isFinishing()) {
                return;
            }
            view.showEmptyDiamondView();
            view.setViewInfo();
        }

        @Override
        public void onSuccess(FireDiamondContent response) {
            FireBullProductionView view = mOwner.get();
            if (view == null || view.mActivity == null || view.mActivity.isFinishing()) {
                return;
            }

            if (response == null) {
                view.showEmptyDiamondView();
                return;
            }

            view.mContent = response;
            // Same seconds-to-milliseconds rule as in LoadDiamondTask.
            view.mRefreshTime = view.mContent.nextProduceInterval > 0 ? view.mContent.nextProduceInterval * 1000 : view.mRefreshTime;
            view.setViewInfo();
            // When every diamond was collected, a new list is requested at once instead of waiting
            // for the refresh delay.
            if (view.diamondViews.size() == 0) {
                view.mHandler.sendEmptyMessage(TYPE_REFRESH_DIAMOND);
            }
            // Source codes "02" and "04" ask the user to bind an account; other non-empty codes
            // only block taps in setView.
            if (StringUtil.isNotNull(response.source)) {
                if ("02".equals(response.source) || "04".equals(response.source)) {
                    //wx绑定弹窗、alipay绑定弹窗
                    view.showBindSNSDialog(response.source);
                }
            }
        }
    }

    /**
     * 更新广告信息
     */
    private static class AdvertNotifyTask extends GsonRequestWrapper<RewardVideoContent> {

        /**
         * Held weakly; callbacks check for null, but generalUrl dereferences it directly.
         */
        public WeakReference<FireBullProductionView> mOwner;
        public String mAdMaster;
        public String adid;

        private AdvertNotifyTask(FireBullProductionView view, String adMaster) {
            mOwner = new WeakReference<>(view);
            this.mAdMaster = adMaster;
            // The request id is the construction time in milliseconds, and the sign is computed
            // from it, so each report carries its own signature.
            adid = String.valueOf(System.currentTimeMillis());
        }

        @Override
        public String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            builder.append("adMaster", mAdMaster);
            builder.append("adtype", "MINING_FC");
            builder.append("adid", adid);
            // The sign is the lowercase hex MD5 of the id joined with a fixed salt, computed by
            // getMD5.
            builder.append("sign", mOwner.get().getMD5(adid + "YOUR_SIGN_SALT"));

            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GET_ENCOURAGE_NOTIFY_URL);
        }

        @Override
        public void onAuthFailure(int errorCode) {
            FireBullProductionView view = mOwner.get();
            if (view == null || view.mActivity == null || view.mActivity.isFinishing()) {
                return;
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            FireBullProductionView view = mOwner.get();
            if (view == null || view.mActivity == null || view.mActivity.isFinishing()) {
                return;
            }

        }

        @Override
        public void onSuccess(RewardVideoContent response) {
            FireBullProductionView view = mOwner.get();
            if (view == null || view.mActivity == null || view.mActivity.isFinishing()) {
                return;
            }

            if (response == null) {
                return;
            }
            // Only the remaining count and the cooldown come from this response; the total and the
            // reward per view keep their current values.
            view.setRewardStates(response.adRemainNum, view.mAdNum, view.mAdReward, response.adInterval);

            CommonUtil.showToast(String.format(view.mActivity.getString(R.string.s_congratulations), String.valueOf(view.mAdReward)));

        }
    }

    /**
     * 广告记录提交
     */
    private static class AdvertRecordTask extends GsonRequestWrapper<RewardVideoContent> {

        /**
         * Held weakly so a late response cannot keep the view alive.
         */
        public WeakReference<FireBullProductionView> mOwner;

        private AdvertRecordTask(FireBullProductionView view) {
            mOwner = new WeakReference<>(view);
        }

        @Override
        public String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            // The parameters are fixed, so every report from this task is the same request.
            builder.append("adMaster", "chuanshanjia");
            builder.append("adid", "MINING_FC");
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GET_ADVERT_RECORD_URL);
        }

        @Override
        public void onAuthFailure(int errorCode) {
            FireBullProductionView view = mOwner.get();
            if (view == null || view.mActivity == null || view.mActivity.isFinishing()) {
                return;
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            FireBullProductionView view = mOwner.get();
            if (view == null || view.mActivity == null || view.mActivity.isFinishing()) {
                return;
            }

        }

        @Override
        public void onSuccess(RewardVideoContent response) {
            FireBullProductionView view = mOwner.get();
            if (view == null || view.mActivity == null || view.mActivity.isFinishing()) {
                return;
            }

            if (response == null) {
                return;
            }
            // Same state update and toast as AdvertNotifyTask.
            view.setRewardStates(response.adRemainNum, view.mAdNum, view.mAdReward, response.adInterval);

            CommonUtil.showToast(String.format(view.mActivity.getString(R.string.s_congratulations), String.valueOf(view.mAdReward)));

        }
    }

    /**
     * Runs the four message types defined above on the view that owns it, as long as that view is
     * still reachable.
     */
    private static class MyHandler extends WeakHandler<FireBullProductionView> {

        private MyHandler(FireBullProductionView FireBullProductionView) {
            super(FireBullProductionView);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            FireBullProductionView fireBullProductionView = getOwner();
            // Drops all pending messages, not just this one, once the owner is gone or its
            // activity is finishing, which stops the periodic refresh loop.
            if (fireBullProductionView == null || fireBullProductionView.getContext() == null
                    || ((Activity) fireBullProductionView.getContext()).isFinishing()) {
                this.removeCallbacksAndMessages(null);
                return;
            }

            // TYPE_REFRESH_DIAMOND starts a new load, and that load's callbacks schedule the next
            // refresh, which keeps the loop running.
            switch (msg.what) {
                case TYPE_COLLECT_DIAMOND:
                    fireBullProductionView.collectDiamond();
                    break;

                case TYPE_REFRESH_DIAMOND:
                    fireBullProductionView.loadDiamondList();
                    break;

                case TYPE_PREPARE_SOUND:
                    fireBullProductionView.prepareSound();
                    break;

                // Sent only from the Baidu onAdFailed callback, so the retry goes to the
                // TTAdNative loader.
                case TYPE_LOADAD_ERROR:
                    fireBullProductionView.loadCsjAd();
                    break;
            }
        }
    }

    /**
     * 更新钻石信息
     */
    private void setViewInfo() {
        // Removing first keeps at most one refresh pending, however often this is called. It runs
        // before the mContent check so the loop continues even without content.
        mHandler.removeMessages(TYPE_REFRESH_DIAMOND);
        mHandler.sendEmptyMessageDelayed(TYPE_REFRESH_DIAMOND, mRefreshTime);

        if (mContent == null) {
            return;
        }
        mDiamondCount = mContent.balance;
        // Math.round returns a long, so 12.5 is shown as 13.
        mDimondCountTv.setText(String.format("%1$s", Math.round(mDiamondCount)));

        mMineOreTv.setText(String.valueOf(mContent.jk));
        mMineBindOreTv.setText(String.valueOf(mContent.jkb));
        mMineOreLevelTv.setText(String.format("等级：%1$s", mContent.teamLevel));
        mMineOreLivenessTv.setText(String.format("活跃度：%1$s", mContent.teamActivity));

        // A null or empty diamond list shows the empty state, and that state reschedules the
        // refresh as well.
        List<ScoreRecordContent> mScoreDiamondList = mContent.scoreDiamondWrapperList;
        if (mScoreDiamondList == null || mScoreDiamondList.size() == 0) {
            showEmptyDiamondView();
        } else {
            mEmptyDiamondTv.setVisibility(GONE);
            // The views are rebuilt only when the count differs from what is on screen, so a
            // refresh that returns the same number of diamonds keeps their positions.
            if (mContent.scoreDiamondWrapperList.size() != diamondViews.size()) {
                setDiamondView();
            }
            ((MainActivity) mActivity).updateDiamondStatus(true);
        }
    }

    /**
     * 初始化钻石视图
     */
    private void setDiamondView() {
        // Drops the previous layout completely: grid cells, chosen cells and diamond views are all
        // cleared before anything is placed.
        location.clear();
        viewLocation.clear();
        // Removes the old views from the container before forgetting them so none are left
        // orphaned on screen.
        if (diamondViews.size() > 0) {
            for (CustomMineView view : diamondViews) {
                mFcContainer.removeView(view);
            }
            diamondViews.clear();
        }
        //钻石位置
        for (int i = 0; i < 12; i++) {
            location.add(i);
        }

        // Usable height after 45 dp at the top and 120 dp at the bottom. With 1152 px and a
        // density of 3 this is 1152 - 135 - 360 = 657 px, giving rows of 219 px; a 1080 px wide
        // screen minus 90 px gives columns of 247 px.
        int tempViewHeight = viewHeight - ScreenUtil.dip2px(mActivity, 45) - ScreenUtil.dip2px(mActivity, 120);
        int viewWidth = ScreenUtil.getScreenWidth(mActivity) - ScreenUtil.dip2px(mActivity, 30);

        // Three rows of four columns give the 12 cells in the pool.
        int regionHeight = tempViewHeight / 3;
        int regionWidth = viewWidth / 4;

        int defaultWidth = ScreenUtil.dip2px(mActivity, 50);
        int defaultHeight = ScreenUtil.dip2px(mActivity, 70);

        // A diamond's footprint is capped at 50 by 70 dp but never exceeds one cell, so the random
        // offset below cannot go negative.
        int viewWidth2 = Math.min(defaultWidth, regionWidth);
        int viewHeight2 = Math.min(defaultHeight, regionHeight);

        // Only 12 cells exist, so at most 12 diamonds are placed; any further entries in the list
        // get no view.
        int count = mContent.scoreDiamondWrapperList.size();

        //给钻石随机下一个位置
        for (int i = 0; i < count; i++) {
            // Draws a random cell without replacement, so no two diamonds share a cell.
            if (location.size() > 0) {
                //乱序
                Collections.shuffle(location);
                //取出第一个
                viewLocation.add(location.remove(0));
            }
        }

        // Loops over the placed cells rather than the list, so diamond i takes the i-th list entry
        // and the i-th chosen cell.
        int size = viewLocation.size();
        int temp, x, y;
        String id, name;
        double score;
        for (int i = 0; i < size; i++) {
            id = mContent.scoreDiamondWrapperList.get(i).id;
            score = mContent.scoreDiamondWrapperList.get(i).score;
            name = mContent.scoreDiamondWrapperList.get(i).name;
            temp = viewLocation.get(i);
            // x is the row and y the column. Example: cell 7 is row 1, column 3, so top = 219 +
            // 330 = 549 and left = 741 + 45 = 786 with the numbers above, before jitter.
            x = temp / 4;
            y = temp % 4;
            int top = x * regionHeight + ScreenUtil.dip2px(mActivity, 110);
            int left = y * regionWidth + ScreenUtil.dip2px(mActivity, 15);
            // Random jitter inside the cell: up to 219 - 210 = 9 px down and 247 - 150 = 97 px
            // right in the example.
            top += (int) (Math.random() * (regionHeight - viewHeight2));
            left += (int) (Math.random() * (regionWidth - viewWidth2));
            setView(id, score, name, left, top);
        }
        // Creates the bobbing animators for the new views.
        showDiamondView();
    }

    //空钻石布局
    private void showEmptyDiamondView() {

        // Schedules the next refresh the same way setViewInfo does, so an empty or failed load is
        // retried after mRefreshTime.
        mHandler.removeMessages(TYPE_REFRESH_DIAMOND);
        mHandler.sendEmptyMessageDelayed(TYPE_REFRESH_DIAMOND, mRefreshTime);

        // The empty state is shown only when no diamond views remain; views still on screen are
        // kept.
        if (CommonUtil.isEmpty(diamondViews)) {
            mEmptyDiamondTv.setVisibility(VISIBLE);
            if (mListener != null) {
                mListener.diamondEmpty();
            }
            // Created once and reused; later start and pause calls only change its repeat count.
            if (emptyAnimator == null) {
                emptyAnimator = ObjectAnimator.ofFloat(mEmptyDiamondTv, "translationY", 0f, 15f);
                emptyAnimator.setInterpolator(new LinearInterpolator());
                emptyAnimator.setRepeatMode(ValueAnimator.REVERSE);
                emptyAnimator.setDuration(1000);
                emptyAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                // Starts only while the view is shown; otherwise startAnimator starts it later,
                // since the text is visible by then.
                if (isShown) {
                    emptyAnimator.start();
                }
            }
            ((MainActivity) mActivity).updateDiamondStatus(false);
        }
    }

    //显示挖矿效果
    private void showDiamondView() {
        // Ends and discards the animators of the previous layout before creating new ones.
        endAnimator();
        ObjectAnimator animator;
        for (CustomMineView view : diamondViews) {
            // Each diamond moves 15 px down and back. The repeat count is left at its default
            // here; startAnimator sets it to infinite.
            animator = ObjectAnimator.ofFloat(view, "translationY", 0f, 15f);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setDuration(1000);
            animatorList.add(animator);
            // startAnimator restarts every animator in the list, so the animators already created
            // get started again on each pass of this loop.
            if (isShown) {
                startAnimator();
            }
        }
    }

    //显示单个钻石
    private void setView(String diamondId, double diamondValue, String diamondName, int x, int y) {
        // Builds one diamond view and positions it through top and left margins inside the
        // RelativeLayout.
        CustomMineView view = new CustomMineView(mActivity);
        view.setInfo(diamondId, diamondValue, diamondName);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The x and y parameters are the left and top margins computed in setDiamondView.
        params.setMargins(x, y, 0, 0);
        view.setLayoutParams(params);
        mFcContainer.addView(view);
        diamondViews.add(view);
        // The view is captured by the lambda, so the tap handler acts on this exact diamond.
        view.setOnClickListener(v -> {

            // While a bind request is pending (source non-empty), a tap shows the bind dialog and
            // collects nothing.
            if (mContent != null && StringUtil.isNotNull(mContent.source)) {
                showBindSNSDialog(mContent.source);
            } else {
                performDiamondClick(true, view);
            }
        });
    }

    /**
     * 点击钻石
     */
    private void performDiamondClick(boolean typesound, CustomMineView view) {
        //播放音效
        if (typesound) {
            playCollectSound();
        }
        // Disabled and removed from diamondViews at once, so a second tap during the animation
        // cannot count it twice.
        view.setEnabled(false);
        // The view stays inside mFcContainer until its animation ends, so diamondViews and the
        // container can briefly differ.
        diamondViews.remove(view);
        diamondIds.add(view.getDiamondId());

        // BigDecimal avoids double rounding noise: 0.1 + 0.2 gives 0.3 rather than
        // 0.30000000000000004.
        mDiamondCount = BigDecimal.valueOf(mDiamondCount).add(BigDecimal.valueOf(view.getDiamondValue())).doubleValue();
        mDimondCountTv.setText(String.format("%1$s", Math.round(mDiamondCount)));
        // Moves the view up by its bottom coordinate, which carries it past the top edge of the
        // container.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", 0f, -view.getBottom());
        translationY.setInterpolator(new AccelerateInterpolator());
        translationY.setDuration(500);
        translationY.start();
        translationY.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFcContainer.removeView(view);
                // The last diamond triggers the collect at once; otherwise each tap pushes the
                // collect back to 2 s after the latest animation ends, so taps 1 s apart are sent
                // as one batch.
                if (diamondViews.size() == 0) {
                    mHandler.sendEmptyMessage(TYPE_COLLECT_DIAMOND);
                } else {
                    // Removing before sending keeps a single pending collect, which is the
                    // debounce.
                    mHandler.removeMessages(TYPE_COLLECT_DIAMOND);
                    mHandler.sendEmptyMessageDelayed(TYPE_COLLECT_DIAMOND, 2000);
                }
            }
        });
    }

    //播放音效
    private void playCollectSound() {
        // Any exception from the sound pool is only logged, so a tap never fails because of sound.
        try {
            if (mSounPool != null) {
                //停止播放
                mSounPool.stop(soundId);
                mSounPool.play(soundId, 1, 1, 0, 0, 1);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    //加载音频文件
    private void prepareSound() {
        // API 21 and above use SoundPool.Builder; older versions use the deprecated constructor
        // with the music stream. Both allow a single stream, so a new play replaces the previous
        // one.
        if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder builder = new android.media.SoundPool.Builder();
            mSounPool = builder.setMaxStreams(1).build();
        } else {
            mSounPool = new android.media.SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        // load is asynchronous, so a tap made before loading finishes may play nothing.
        soundId = mSounPool.load(mActivity, R.raw.diamond, 1);
    }

    /**
     * Called when the screen is hidden. Setting the repeat count to 0 before end() stops each
     * looping animator and moves it to its end value.
     */
    public void pauseAnimator() {
        isShown = false;
        //结束动画
        if (!CommonUtil.isEmpty(animatorList)) {
            for (ObjectAnimator animator : animatorList) {
                if (animator != null && animator.isRunning()) {
                    // Only running animators are stopped; animators that were never started are
                    // left as they are.
                    animator.setRepeatCount(0);
                    animator.end();
                }
            }
        }
        if (mEmptyDiamondTv != null && emptyAnimator != null) {
            emptyAnimator.setRepeatCount(0);
            emptyAnimator.end();
        }
    }

    /**
     * Called when the screen becomes visible. Sets every diamond animator back to infinite repeat
     * and restarts it.
     */
    public void startAnimator() {
        isShown = true;
        if (!CommonUtil.isEmpty(animatorList)) {
            for (ObjectAnimator animator : animatorList) {
                if (animator != null) {
                    animator.setRepeatCount(ValueAnimator.INFINITE);
                    animator.start();
                }
            }
        }
        // The empty animation restarts only if the empty text is actually visible.
        if (mEmptyDiamondTv != null && mEmptyDiamondTv.getVisibility() == VISIBLE && emptyAnimator != null) {
            emptyAnimator.setRepeatCount(ValueAnimator.INFINITE);
            emptyAnimator.start();
        }
    }

    /**
     * Unlike pauseAnimator, this also empties the list, so a paused layout cannot be restarted
     * afterwards.
     */
    public void endAnimator() {
        if (!CommonUtil.isEmpty(animatorList)) {
            for (ObjectAnimator animator : animatorList) {
                if (animator != null && animator.isRunning()) {
                    animator.setRepeatCount(0);
                    animator.end();
                }
            }
            // Cleared only when the list is non-empty; an empty list needs nothing.
            animatorList.clear();
        }
    }

    //收取列表中的钻石
    private void collectDiamond() {

        // Nothing to send when no taps are queued, for example when a delayed collect fires after
        // an earlier one already drained the queue.
        if (CommonUtil.isEmpty(diamondIds)) {
            return;
        }
        // The request reads and clears diamondIds when it builds its URL.
        new CollectDiamondTask(this).start(FireDiamondContent.class);

    }

    //加载钻石列表
    public void loadDiamondList() {
        // Public entry point for loading the list; each call starts its own request, and nothing
        // here removes duplicates.
        new LoadDiamondTask(this).start(FireDiamondContent.class);
    }

    /**
     * Replaces any previous listener; null disables the callback.
     */
    public void setOnEmptyDiamondListener(OnEmptyDiamondListener mListener) {
        this.mListener = mListener;
    }

    /**
     * One listener for all plain buttons; it dispatches by comparing the clicked view to each
     * field.
     */
    @Override
    public void onClick(View v) {
        // Opens the guide web page; message.source is set from the activity's refer value.
        if (v == mStrategyTv) {//攻略
            Message message = new Message();
            message.url = WaquAPI.getInstance().TASK_GUIDE_FIRE;
            message.title = mActivity.getString(R.string.task_strategy);
            message.refer = "ptips";
            message.source = mActivity.getRefer();
            CommonWebviewActivity.invoke(mActivity, message);
        } else if (v == mGetDiamondIv) {//获取钻石
            Message m = new Message();
            m.url = WaquAPI.getInstance().TASK_CENTER;
            m.title = "任务中心";
            m.refer = "task_center";
            TaskListActivity.invoke(mActivity);
        } else if (v == mBackIv) {
            // The back button only works when the host is a MainActivity; it switches to fragment
            // index 1.
            if (mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).showFragment(1);
            }
        } else if (v == mDimondCountTv) {//钱包
            FbWalletActivity.invoke(mActivity);
        } else if (v == mAutoCollectIv) {//自动收集
            // Ignored when no diamonds are on screen.
            if (CommonUtil.isEmpty(diamondViews)) {
                return;
            }
            // One-tap collection needs user level 5 or higher; lower levels get the recharge
            // prompt instead.
            if (Session.getInstance().getCurUserInfo().userLevel >= 5) {
                autoCollectDiamond();
            } else {
                showRechargeDialog();
            }

        } else if (v == mNoticeBtnIv) {//公告
            // Stores the current notice version as the last seen one, so the update call below
            // clears the red dot.
            PrefsUtil.saveCommonIntPrefs("pre_notice_version", PrefsUtil.getCommonIntPrefs("notice_version", -1));
            updateNoticeBtnStatus();
            Message message = new Message();
            message.url = WaquAPI.getInstance().NOTICE_URL;
            message.title = "公告";
            message.refer = mActivity.getRefer();
            message.type = 0;
            CommonWebviewActivity.invoke(mActivity, message);
        } else if (v == mFireExchangeTv) {//兑换
            // The exchange view is created on first use and reused; onBackPressed hides it.
            if (mOreExchangeView == null) {
                mOreExchangeView = new OreExchangeView(mActivity);
            }
            mOreExchangeView.showView();
        } else if (v == mMineOreLayout) {
            Message message = new Message();
            message.url = WaquAPI.getInstance().ORE_TEAM_LEVEL;
            message.refer = "ore_team_level";
            message.source = mActivity.getRefer();
            CommonWebviewActivity.invoke(mActivity, message);
        } else if (v == mMineOreTaskLayout) {//任务
            OreTeamTaskActivity.invoke(mActivity);
        } else if (v == mFireDetailTv){//明细
            OreDetailListActivity.invoke(mActivity);
        } else if (v == mFireMarketTv) {//商城
            Message message = new Message();
            message.url = WaquAPI.getInstance().ORE_SHOP;
            message.refer = "ore_shop";
            message.source = mActivity.getRefer();
            CommonWebviewActivity.invoke(mActivity, message);
        }
    }

    /**
     * Two-button dialog: the positive button opens the payment screen, the cancel button only
     * closes it.
     */
    public void showRechargeDialog() {
        CommonDialog dialog = new CommonDialog(mActivity);
        dialog.setMessage("达到5级即可开启一键收取功能哦~");
        dialog.setPositiveListener(R.string.app_recharge, v -> {
            dialog.hideDialog();
            //充值
            PayActivity.invoke(mActivity);
        });
        dialog.setCancelListener(R.string.app_cancel, v -> dialog.hideDialog());
        dialog.showDialog();
    }

    /**
     * Created lazily in onClick; stays null until the exchange button is first used.
     */
    public OreExchangeView mOreExchangeView;

    /**
     * Returns false when it consumed the press by hiding the exchange view, and true when the host
     * should handle back itself.
     */
    public boolean onBackPressed() {
        if (mOreExchangeView != null && mOreExchangeView.isShowing()) {
            mOreExchangeView.hideView();
            // The press is consumed, so the host should not close the screen.
            return false;
        }
        return true;
    }

    //自动收取
    private void autoCollectDiamond() {
        // Plays the sound once for the whole batch, which is why each diamond below passes false.
        playCollectSound();
        // The count is read once and children are fetched by index; performDiamondClick removes
        // children only when its animation ends, so the indexes stay valid during this loop.
        int len = mFcContainer.getChildCount();
        for (int i = 0; i < len; i++) {
            performDiamondClick(false, (CustomMineView) mFcContainer.getChildAt(i));
        }
    }

    /**
     * 设置奖励视频
     */
    private void setRewardStates(int adRemainNum, int adNum, int adReward, int adInterval) {
        // All four values are stored before the UI is updated so later calls (loadCsjAd, the click
        // guard) see the new state.
        mAdRemainNum = adRemainNum;
        mAdNum = adNum;
        mAdReward = adReward;
        // Seconds to milliseconds: 90 becomes 90000.
        mAdInterval = adInterval * 1000;
        // Zero or fewer remaining views hides the whole reward button.
        if (mAdRemainNum <= 0) {
            mRewardVideoRl.setVisibility(GONE);
        } else {
            mRewardVideoRl.setVisibility(VISIBLE);
            mRewardCountTv.setText(String.format(mActivity.getString(R.string.s_reward_count), String.valueOf(mAdReward)));
            mRemainingTimesTv.setText(String.format("(%1$s/%2$s)", mAdRemainNum, mAdNum));

            // A positive cooldown shows the countdown and disables clicks until the timer's
            // onFinish makes the button clickable again.
            if (mAdInterval > 0) {
                mCountdownTv.setVisibility(VISIBLE);
                mPendingCash.setImageResource(R.mipmap.ic_reward_video_no);
                mRewardCountTv.setBackgroundResource(R.drawable.bg_corner_reward_video_no);
                mRewardVideoRl.setClickable(false);
                // Cancels any running countdown so only the new one updates the label.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                mCountDownTimer = new RewardCountDownTimer(mAdInterval, 1000);
                mCountDownTimer.start();
            } else {
                // No cooldown: the button is shown as available and clickable right away.
                mCountdownTv.setVisibility(GONE);
                mPendingCash.setImageResource(R.mipmap.ic_reward_video_yes);
                mRewardCountTv.setBackgroundResource(R.drawable.bg_corner_reward_video_yes);
                mRewardVideoRl.setClickable(true);
            }
        }
    }

    /**
     * 释放声音池
     */
    public void releaseSound() {
        // Teardown for the host to call: destroys the latest ad loader, frees the sound pool and
        // unregisters from EventHandler.
        releaseRewardVodAd();
        if (mSounPool != null) {
            mSounPool.release();
        }
        // Without this the EventHandler singleton keeps referring to this view after the screen is
        // gone.
        EventHandler.INSTANCE.unRegist(this);
    }

    /**
     * Destroys the most recent ADMobGen loader and drops the reference so a second call does
     * nothing.
     */
    private void releaseRewardVodAd() {
        if (adMobGenRewardVod != null) {
            adMobGenRewardVod.destroy();
            adMobGenRewardVod = null;
        }
    }

    /**
     * 奖励视频倒计时
     */
    private class RewardCountDownTimer extends CountDownTimer {
        /**
         * Ticks once a second (1000 ms) over the cooldown length passed in by setRewardStates.
         */
        private RewardCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the label is hidden and the button switches to its
            // available look.
            if (mCountdownTv != null) {
                mCountdownTv.setVisibility(GONE);
                mPendingCash.setImageResource(R.mipmap.ic_reward_video_yes);
                mRewardCountTv.setBackgroundResource(R.drawable.bg_corner_reward_video_yes);
            }
            if (mRewardVideoRl != null) {
                mRewardVideoRl.setClickable(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds remaining, e.g. 75000 ms gives 75 s, shown as 01:15.
            long rawMillis = millisUntilFinished / 1000;
            long minutes;
            long seconds;
            String minutesStr;
            String secondsStr;
            minutes = rawMillis / 60;
            seconds = rawMillis % 60;
            // Pads each part to two digits; minutes above 99 are shown with more digits and are
            // not capped.
            minutesStr = minutes < 10 ? ("0" + minutes) : String.valueOf(minutes);
            secondsStr = seconds < 10 ? ("0" + seconds) : String.valueOf(seconds);
            if (mCountdownTv != null) {
                mCountdownTv.setText(minutesStr.concat(":").concat(secondsStr));
            }
        }
    }

    /**
     * Both versions default to -1, so the red dot shows only once a notice version has been stored
     * that is newer than the last one the user opened.
     */
    private void updateNoticeBtnStatus() {
        int current = PrefsUtil.getCommonIntPrefs("notice_version", -1);
        int pre = PrefsUtil.getCommonIntPrefs("pre_notice_version", -1);
        // Example: current 3 and last seen 2 draw the dot; equal values clear it.
        if (current > pre) {
            mNoticeBtnIv.drawRedCircle();
        } else {
            mNoticeBtnIv.cancleRedCircle();
        }
    }

    /**
     * Asks the user to bind an account before diamonds can be collected; the answer comes back
     * through BindSnsListener.
     */
    private void showBindSNSDialog(String source) {
        // "02" selects the diamond_collect_bind_wx message; every other source selects
        // diamond_collect_bind_ali.
        UIUtils.INSTANCE.showYesNoDialog(mActivity, mActivity.getString("02".equals(source) ? R.string.diamond_collect_bind_wx : R.string.diamond_collect_bind_ali), mActivity.getString(R.string.app_bind_action), v -> {
            mActivity.bindThirdSNS(source, new BindSnsListener() {
                @Override
                public void onBindSuccess(String type, BindSnsContent bindInfo) {
                    // Clearing the source lets later diamond taps collect instead of showing this
                    // dialog again.
                    mContent.source = null;
                }

                @Override
                public void onBindFail(String type, String errorMessage) {
                }
            });
        });
    }

    /**
     * Any event from EventHandler reloads the list, but only while the view is shown.
     */
    @Override
    public void onEventChange(@NotNull EventHandler.Event event) {
        if (isShown) {
            loadDiamondList();
        }
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or an
     * empty string for null or empty input or when MD5 is unavailable.
     */
    private String getMD5(String hexStr) {
        // Null or empty input returns "" without hashing.
        if (TextUtils.isEmpty(hexStr)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(hexStr.getBytes());
            byte[] m = md5.digest();

            StringBuffer sb = new StringBuffer();
            for (byte b : m) {
                // Masking with 0xff turns a signed byte such as -1 into 255, so it prints as ff
                // rather than a negative number.
                int bt = b & 0xff;
                // Bytes below 16 get a leading zero, e.g. 10 becomes 0a, so the digest is always
                // 32 hex characters.
                if (bt < 16) {
                    sb.append(0);
                }
                sb.append(Integer.toHexString(bt));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
