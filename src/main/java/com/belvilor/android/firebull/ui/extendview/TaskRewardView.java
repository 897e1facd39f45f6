/*
 * Shows a task-reward overlay on top of the current activity's content and pays the reward after
 * the user watches a rewarded video. showTaskRewardView fills the texts, loads an information ad
 * into mAdRl and attaches the view. While isClaimed is false, the confirm button picks a video
 * network from the server ad config, or a random one, and plays its video. That network's reward
 * callback starts an AdvertNotifyTask, a signed GET request. When it succeeds, upData shows the
 * result, sets isClaimed so the next tap closes the view, and asks TaskListActivity to reload.
 * hideView destroys the held ads before it detaches the view.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.ad.information.IADMobGenInformation;
import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenInformationAdListener;
import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenRewardVodAdListener;
import cn.ixdania.admobgensdk.ad.rewardvod.ADMobGenRewardVod;
import cn.ixdania.admobgensdk.ad.rewardvod.IADMobGenRewardVod;

import com.android.volley.VolleyError;
import com.baidu.mobads.AdView;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.ad.CsjAdConfig;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.RewardVideoContent;
import com.belvilor.android.firebull.content.TaskExtraMsgContent;
import com.belvilor.android.firebull.ui.TaskListActivity;
import com.belvilor.android.firebull.utils.AppAdUtil;
import com.belvilor.android.firebull.utils.Md5Util;
import com.belvilor.android.firebull.utils.NoDoubleListener;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;

import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * 视频奖励自定义
 */
public class TaskRewardView extends LinearLayout implements View.OnClickListener {
    /**
     * Container for the information ad; each path that places an ad clears it first, so it holds
     * at most one ad view.
     */
    public RelativeLayout mAdRl;
    public TextView mInfoTv;
    public TextView mActivityTv;
    public TextView mSureTv;
    public ImageView mCloseIv;
    public Activity mContext;
    public TaskExtraMsgContent msgContent;
    /**
     * Set false by showTaskRewardView and true by upData; it decides whether the confirm button
     * plays a video or closes the view.
     */
    public boolean isClaimed;// 是否已领取过奖励标志

    /**
     * Destroyed by hideView when non-null.
     */
    public TTNativeExpressAd mTTAd;
    /**
     * Latched to true the first time the download listener reports an active download.
     */
    public boolean mHasShowDownloadActive;
    /**
     * Held only between the load callback and showing the video; it is cleared right after
     * showRewardVideoAd, so each tap loads a fresh ad.
     */
    public TTRewardVideoAd mttRewardVideoAd;
    /**
     * Replaced on every loadNewAD call and destroyed by releaseRewardVodAd.
     */
    public ADMobGenRewardVod adMobGenRewardVod;
    /**
     * Kept so the cache-success callback can reach the ad that load() was called on.
     */
    private RewardVideoAd mBaiduRewardVideoAd;

    /**
     * Created lazily by loadAd and reused for later picks.
     */
    public Random random;

    /**
     * The context must be an Activity, because the last line casts it; other contexts throw
     * ClassCastException.
     */
    public TaskRewardView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_task_reward_view, this);
        mInfoTv = (TextView) findViewById(R.id.tv_info);
        mActivityTv = (TextView) findViewById(R.id.tv_activity_num);
        mSureTv = (TextView) findViewById(R.id.tv_sure);
        mCloseIv = (ImageView) findViewById(R.id.iv_close);
        mAdRl = (RelativeLayout) findViewById(R.id.rl_taskreward_ad);
        // Giving the root a listener makes it clickable, so taps on the overlay background are
        // consumed instead of reaching the activity below; onClick then ignores them.
        setOnClickListener(this);
        mCloseIv.setOnClickListener(this);
        // Before a claim, the confirm button starts a rewarded video; after upData has set
        // isClaimed, the same button closes the overlay.
        mSureTv.setOnClickListener(new NoDoubleListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if (!isClaimed) {
                    getAd();
                } else {
                    hideView();
                }
            }
        });
        mHasShowDownloadActive = false;
        // Stored for the ad SDKs, which are given an Activity.
        mContext = (Activity) context;
    }

    /**
     * Prefers an information ad that AppAdUtil already holds and renders it at once; otherwise it
     * loads one and places it from onADReceiv. The loader is kept in adMobGenInformation so
     * hideView can destroy it.
     */
    private void getTaskReward() {
        mAdRl.removeAllViews();
        IADMobGenInformation newSplashAD = AppAdUtil.getInstance().getNewTaskPicAD(mContext);
        if (newSplashAD != null) {
            mAdRl.addView(newSplashAD.getInformationAdView());
            newSplashAD.render();
            return;
        }
        adMobGenInformation = new ADMobGenInformation(mContext, 6, 0);
        adMobGenInformation.setTTNativeExpressParam(AppAdUtil.getTTParam(getContext()));
        adMobGenInformation.setListener(new SimpleADMobGenInformationAdListener() {
            @Override
            public void onADReceiv(IADMobGenInformation information) {
                // Clearing first keeps a single ad in the container if a delivery arrives after
                // another one.
                mAdRl.removeAllViews();
                mAdRl.addView(information.getInformationAdView());
                information.render();
            }

            @Override
            public void onADExposure(IADMobGenInformation information) {

            }

            @Override
            public void onADRenderFailed(IADMobGenInformation information) {

            }

            @Override
            public void onADFailed(String msg) {

            }

            @Override
            public void onADClick(IADMobGenInformation information) {

            }

            @Override
            public void onADClose(IADMobGenInformation information) {

            }
        });
        adMobGenInformation.loadAd();
    }

    public ADMobGenInformation adMobGenInformation;

    /**
     * Logs an analytics event when the express ad is clicked or shown and puts the rendered view
     * into mAdRl. Only ads whose interaction type is 4 also get a download listener.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
                Analytics.getInstance().event("adcli", "refer:activity", "adid:" + CsjAdConfig.getTtadAdAppid(), "type:pandolin");
            }

            @Override
            public void onAdShow(View view, int i) {
                Analytics.getInstance().event("addis", "refer:activity", "adid:" + CsjAdConfig.getTtadAdAppid(), "type:pandolin");
            }

            @Override
            public void onRenderFail(View itemView, String s, int i) {

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                mAdRl.removeAllViews();
                mAdRl.addView(view);
            }
        });

        // 仅下载类广告需要监听下载状态
        if (ad.getInteractionType() != 4) {
            return;
        }

        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long l, long l1, String s, String s1) {
                // Only the first active-download report changes the flag; later progress calls
                // leave it true.
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                }
            }

            @Override
            public void onDownloadPaused(long l, long l1, String s, String s1) {

            }

            @Override
            public void onDownloadFailed(long l, long l1, String s, String s1) {

            }

            @Override
            public void onDownloadFinished(long l, String s, String s1) {

            }

            @Override
            public void onInstalled(String s, String s1) {

            }
        });
    }

    /**
     * Maps the configured source string to an index and then dispatches on it. For example,
     * "baidu" gives 1 and calls loadBaiduAd. "ram", any unknown or differently cased string (such
     * as "CSJ" giving -1) and a missing config all end in loadAd's random pick.
     */
    private void getAd() {
        // Each level is null-checked because a switch on a null String throws
        // NullPointerException.
        if (AppAdUtil.getInstance().getAdConfigContent() != null && AppAdUtil.getInstance().getAdConfigContent().adConfig != null
                && AppAdUtil.getInstance().getAdConfigContent().adConfig.encourageAd != null
                && AppAdUtil.getInstance().getAdConfigContent().adConfig.encourageAd.source != null) {
            int adType;
            switch (AppAdUtil.getInstance().getAdConfigContent().adConfig.encourageAd.source) {
                case "Admobile":
                    adType = 2;
                    break;
                case "csj":
                    adType = 0;
                    break;
                case "baidu":
                    adType = 1;
                    break;
                case "ram":
                    adType = 3;
                    break;
                default:
                    adType = -1;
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
                default:
                    loadAd();
                    break;
            }
        } else {
            loadAd();
        }
    }

    /**
     * nextInt(3) returns 0, 1 or 2, so CSJ, Baidu and the Admobile SDK are each picked with equal
     * chance.
     */
    private void loadAd() {
        if (random == null) {
            random = new Random();
        }
        int loadIndex = random.nextInt(3);
        switch (loadIndex) {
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
     * 百度广告
     */
    private void loadBaiduAd() {
        //初始化参数直接调用
        AdView.setAppSid(BullApplication.getInstance(), "YOUR_BAIDU_APP_SID");
        String id = "YOUR_BAIDU_AD_PLACE_ID";

        // 第一个参数为Activity Context
        // 第二个参数为广告位id
        RewardVideoAd mRewardVideoAd = new RewardVideoAd(mContext, id, new RewardVideoAd.RewardVideoAdListener() {
            // 视频缓存成功，可以播放
            @Override
            public void onVideoDownloadSuccess() {
                // load() works asynchronously, so the video is shown only once it has been cached.
                // The field is assigned before load() is called, so it is set by the time this
                // runs.
                if (mBaiduRewardVideoAd != null) {
                    mBaiduRewardVideoAd.show();
                }
            }

            // 视频缓存失败
            @Override
            public void onVideoDownloadFailed() {

            }

            // 播放完成
            @Override
            public void playCompletion() {
                // Asks the server for the reward, tagged "baidu_multi". It reads msgContent, which
                // showTaskRewardView set before the button could be tapped.
                new AdvertNotifyTask(TaskRewardView.this, msgContent.taskId, "baidu_multi").start(RewardVideoContent.class);
                Analytics.getInstance().event("adfinish", "refer:activity", "adid:" + "YOUR_BAIDU_APP_SID", "type:baidu");
            }

            // 广告被点击
            @Override
            public void onAdClick() {
                Analytics.getInstance().event("adplay", "refer:activity", "adid:" + "YOUR_BAIDU_APP_SID", "type:baidu");
            }

            // 广告被关闭
            @Override
            public void onAdClose(float playScale) {
            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdFailed(String reason) {
                // Falls back to the CSJ video; the call is posted to the UI thread so the load and
                // its error toast run there, whatever thread delivers the failure.
                if (mContext != null) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadCsjAd();
                        }
                    });
                }

            }
        }, false);

        // Assigned before load() so the cache callback can show this same instance.
        mBaiduRewardVideoAd = mRewardVideoAd;
        mRewardVideoAd.load();
    }

    /**
     * 穿山甲广告
     */
    private void loadCsjAd() {
        // Requests a portrait reward video worth 1 "TASK_FC" for the current user's uid;
        // getCurUserInfo() must be non-null or building the slot fails.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(CsjAdConfig.getTtadAdTaskDoubleid())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("TASK_FC")
                .setRewardAmount(1)
                .setUserID(Session.getInstance().getCurUserInfo().uid)
                .setMediaExtra("TASK_FC")
                .setOrientation(1)
                .build();
        TTAdSdk.getAdManager().createAdNative(mContext).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                // A load error only shows a toast; unlike the Baidu path, no other network is
                // tried.
                CommonUtil.showToast(mContext.getString(R.string.s_ad_not_reday));
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                mttRewardVideoAd = ttRewardVideoAd;
                if (mttRewardVideoAd != null) {
                    //设置广告操作的回调
                    mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                        @Override
                        public void onAdShow() {

                        }

                        @Override
                        public void onAdVideoBarClick() {
                            Analytics.getInstance().event("adplay", "refer:activity", "adid:" + CsjAdConfig.getTtadAdAppid(), "type:pandolin");
                        }

                        @Override
                        public void onAdClose() {
                        }

                        @Override
                        public void onVideoComplete() {
                            Analytics.getInstance().event("adfinish", "refer:activity", "adid:" + CsjAdConfig.getTtadAdAppid(), "type:pandolin");
                        }

                        @Override
                        public void onVideoError() {
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                            // Notifies the server with the adMaster tag "chuanshanjia_multi"; the
                            // reward is credited only through that request's success.
                            new AdvertNotifyTask(TaskRewardView.this, msgContent.taskId, "chuanshanjia_multi").start(RewardVideoContent.class);
                        }

                        @Override
                        public void onSkippedVideo() {
                        }
                    });
                    //在获取到广告后展示
                    mttRewardVideoAd.showRewardVideoAd(mContext);
                    // The reference is dropped once the video is shown, so the next tap requests a
                    // new ad.
                    mttRewardVideoAd = null;
                } else {
                    CommonUtil.showToast("请先加载广告");
                }
            }

            @Override
            public void onRewardVideoCached() {
            }
        });
    }

    private void loadNewAD() {
        adMobGenRewardVod = new ADMobGenRewardVod(mContext, 2);
        adMobGenRewardVod.setListener(new SimpleADMobGenRewardVodAdListener() {
            @Override
            public void onADReceiv(IADMobGenRewardVod adMobGenRewardVod) {
                // The video is played as soon as it arrives, without waiting for the cache
                // callback.
                adMobGenRewardVod.showRewardVideo(mContext);
            }

            @Override
            public void onADFailed(String msg) {

            }

            @Override
            public void onVideoCached(IADMobGenRewardVod adMobGenRewardVod) {

            }

            @Override
            public void onVideoComplete(IADMobGenRewardVod adMobGenRewardVod) {

            }

            @Override
            public void onADExposure(IADMobGenRewardVod adMobGenRewardVod) {

            }

            @Override
            public void onADClick(IADMobGenRewardVod adMobGenRewardVod) {

            }

            @Override
            public void onReward(IADMobGenRewardVod adMobGenRewardVod) {
                // Notifies the server with the adMaster tag "Admobile_multi".
                new AdvertNotifyTask(TaskRewardView.this, msgContent.taskId, "Admobile_multi").start(RewardVideoContent.class);
            }

            @Override
            public void onADClose(IADMobGenRewardVod adMobGenRewardVod) {

            }
        });
        adMobGenRewardVod.loadAd();
    }

    /**
     * Setting the field to null after destroy makes a second call a no-op.
     */
    private void releaseRewardVodAd() {
        //释放激励视频广告资源
        if (adMobGenRewardVod != null) {
            adMobGenRewardVod.destroy();
            adMobGenRewardVod = null;
        }
    }

    /**
     * 请求广告奖励
     */
    private static class AdvertNotifyTask extends GsonRequestWrapper<RewardVideoContent> {
        /**
         * A weak reference, so a pending request does not keep a closed overlay alive; callbacks
         * drop their result once the view has been collected.
         */
        public WeakReference<TaskRewardView> mOwner;
        public String adid;
        public String mAdMaster;
        public String taskId;

        private AdvertNotifyTask(TaskRewardView view, String taskId, String adMaster) {
            this.mOwner = new WeakReference<TaskRewardView>(view);
            this.mAdMaster = adMaster;
            this.taskId = taskId;
            // The current time in milliseconds serves as this request's ad id, and the sign is
            // computed over it.
            adid = String.valueOf(System.currentTimeMillis());
        }

        @Override
        public String generalUrl() {
            ParamBuilder parambuilder = new ParamBuilder();
            parambuilder.append("adMaster", mAdMaster);
            parambuilder.append("adtype", "TASK_FC");
            parambuilder.append("adid", adid);
            parambuilder.append("taskId", taskId);
            // The sign is an MD5 digest of adid followed by a fixed key string, letting the server
            // match the signature to the id.
            parambuilder.append("sign", Md5Util.getMD5(adid + "YOUR_SIGN_KEY"));
            return WaquAPI.getInstance().parseGetUrl(parambuilder.getParamList(), WaquAPI.getInstance().GET_ACTIVITY_NOTIFY_URL);
        }

        @Override
        public void onSuccess(RewardVideoContent content) {
            TaskRewardView view = mOwner.get();
            // The result is ignored when the view is gone or has no context, or when the response
            // carries no extraMsg.
            if (view == null || view.mContext == null || content == null || content.extraMsg == null) {
                return;
            }
            view.upData(content.extraMsg);
        }

        /**
         * Auth and network failures change nothing, so isClaimed stays false and the next tap on
         * the confirm button starts a new video.
         */
        @Override
        public void onAuthFailure(int errorCode) {
            TaskRewardView view = mOwner.get();
            if (view == null || view.mContext == null) {
                return;
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            TaskRewardView view = mOwner.get();
            if (view == null || view.mContext == null) {
                return;
            }
        }
    }

    /**
     * 显示领取结果
     */
    private void upData(TaskExtraMsgContent result) {
        // From here on the confirm button closes the overlay instead of loading another video.
        isClaimed = true;
        mInfoTv.setVisibility(View.VISIBLE);
        mInfoTv.setText(result.successMsg);
        mActivityTv.setText(result.activityMsg);
        mSureTv.setText(mContext.getString(R.string.app_sure));

        // Only a TaskListActivity host reloads its data; other hosts only see the updated texts.
        if (mContext != null) {
            if (mContext instanceof TaskListActivity) {
                ((TaskListActivity) mContext).requestLoadData();
            }
        }
    }

    /**
     * 显示界面
     */
    public void showTaskRewardView(TaskExtraMsgContent msgContent) {
        // A null message leaves the overlay hidden and its state unchanged.
        if (msgContent == null) {
            return;
        }
        this.msgContent = msgContent;
        // Resetting the flag lets the same view instance be shown again for a new task.
        isClaimed = false;
        mInfoTv.setVisibility(View.GONE);
        mActivityTv.setText(this.msgContent.successMsg);
        mSureTv.setText(this.msgContent.multiActivityMsg);
        // Starts the information ad before attaching; the next statement then adds this view to
        // the activity's content frame, which makes isShow return true. getContext() must be an
        // Activity.
        getTaskReward();
        ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content)).addView(this);
    }

    /**
     * Attached means shown: showTaskRewardView adds the view to a parent and hideView removes it.
     */
    public boolean isShow() {
        return getParent() != null;
    }

    /**
     * Does nothing when not attached, so extra calls are harmless; otherwise it destroys the held
     * ads and then detaches the view.
     */
    public void hideView() {
        if (isShow()) {
            if (mTTAd != null) {
                mTTAd.destroy();
            }
            if (adMobGenInformation != null) {
                adMobGenInformation.destroy();
            }
            releaseRewardVodAd();
            ((ViewGroup) this.getParent()).removeView(this);
        }
    }

    /**
     * Same setup as the one-argument constructor, used when the view is inflated from XML
     * attributes.
     */
    public TaskRewardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_task_reward_view, this);
        mInfoTv = (TextView) findViewById(R.id.tv_info);
        mActivityTv = (TextView) findViewById(R.id.tv_activity_num);
        mSureTv = (TextView) findViewById(R.id.tv_sure);
        mCloseIv = (ImageView) findViewById(R.id.iv_close);
        mAdRl = (RelativeLayout) findViewById(R.id.rl_taskreward_ad);
        setOnClickListener(this);
        mCloseIv.setOnClickListener(this);
        mSureTv.setOnClickListener(new NoDoubleListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if (!isClaimed) {
                    getAd();
                } else {
                    hideView();
                }
            }
        });
        mHasShowDownloadActive = false;
        mContext = (Activity) context;
    }

    /**
     * Same setup again, for a default style attribute.
     */
    public TaskRewardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_task_reward_view, this);
        mInfoTv = (TextView) findViewById(R.id.tv_info);
        mActivityTv = (TextView) findViewById(R.id.tv_activity_num);
        mSureTv = (TextView) findViewById(R.id.tv_sure);
        mCloseIv = (ImageView) findViewById(R.id.iv_close);
        mAdRl = (RelativeLayout) findViewById(R.id.rl_taskreward_ad);
        setOnClickListener(this);
        mCloseIv.setOnClickListener(this);
        mSureTv.setOnClickListener(new NoDoubleListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if (!isClaimed) {
                    getAd();
                } else {
                    hideView();
                }
            }
        });
        mHasShowDownloadActive = false;
        mContext = (Activity) context;
    }

    /**
     * Only the close icon reacts; clicks on the root itself fall through without effect.
     */
    @Override
    public void onClick(View v) {
        if (v == mCloseIv) {// 如果用户点击关闭按钮
            hideView();
        }
    }
}
