/*
 * Shows a red-packet popup over the activity's content frame and ties each packet to a
 * rewarded-video ad and a feed ad. showFcRedPacketView stores the packet, fills the labels, starts
 * a three-second countdown that locks closing, loads a feed ad into mAdRl and adds the view to
 * android.R.id.content. Tapping the reward label picks a rewarded-video provider, and when that
 * provider reports the reward, AdvertNotifyTask posts the packet pid and upData shows the bonus
 * text. Tapping "open next" posts getListFcRedPack with the first queued pid; on success it
 * replaces mRedPack, lowers the shared unreceived count in AppAdUtil, notifies the listener and
 * restarts the countdown. showFcRedPacketView must run before any tap, because onClick and
 * closeTime read mRedPack.
 */
package com.belvilor.android.firebull.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.MultiRedPackContent;
import com.belvilor.android.firebull.content.VideoRedPackContent;
import com.belvilor.android.firebull.utils.AppAdUtil;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 *
 * 视频列表--福彩弹窗
 */
public class FcRedPacketView extends RelativeLayout implements View.OnClickListener {

    public TextView mFcRedTimeTv;//关闭按钮提示
    public ImageView mCloseIv;//关闭按钮
    public TextView mFcCountTv;//红包含义
    public TextView mFcRewardTv;//看广告,领取领取
    public TextView mFcRewardCountTv;//看广告成功,领取奖励
    public RelativeLayout mOpenNextRl;//点击拆下一个
    public TextView mRedNumTv;//红包数量
    public OnOpenListener mListener;//回调
    public RelativeLayout mAdRl;//广告layout
    /**
     * Set false by startClostTime and true by closeTime; while it is false, hideView does nothing,
     * so the close button only works after the countdown ends.
     */
    public boolean isCanClose;//关闭按钮是否可点击
    /**
     * Replaced on every successful getListFcRedPack; currRedPack.pid names the packet in ad reward
     * reports, and redPackList.get(0).pid is the packet that "open next" requests.
     */
    public VideoRedPackContent mRedPack;//当前红包
    /**
     * Reset to false by the constructors and set true by the first download-progress callback of a
     * download-type express ad; it is never set back after that.
     */
    public boolean mHasShowDownloadActive;


    public TextView mSeeInfoTv;//查看详情按钮
    /**
     * Filled by casting the constructor's context, so building this view from a non-Activity
     * context throws ClassCastException.
     */
    public Activity mContext;

    /**
     * All three constructors do the same work: inflate the shared layout into this view, bind the
     * child views, show the video-list sections and register this view as the click listener.
     */
    public FcRedPacketView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_fc_redpacket_view, this);
        mFcRedTimeTv = (TextView) findViewById(R.id.tv_fc_red_time);
        mCloseIv = (ImageView) findViewById(R.id.iv_fc_red_close);
        mFcCountTv = (TextView) findViewById(R.id.tv_fc_count);
        mFcRewardCountTv = (TextView) findViewById(R.id.tv_fc_reward_count);
        mFcRewardTv = (TextView) findViewById(R.id.tv_fc_multiple_reward);
        mRedNumTv = (TextView) findViewById(R.id.tv_red_num);
        mOpenNextRl = (RelativeLayout) findViewById(R.id.rl_fc_open_next);
        mAdRl = (RelativeLayout) findViewById(R.id.rl_taskreward_ad);
        mSeeInfoTv = (TextView) findViewById(R.id.tv_fc_red_see_info);
        // The inflated layout holds both a video-list variant and a wallet variant; this view
        // shows the video-list parts and hides the wallet block.
        findViewById(R.id.ll_video_list_red).setVisibility(VISIBLE);//视频列表--福彩
        findViewById(R.id.view_top).setVisibility(VISIBLE);//视频列表
        findViewById(R.id.ll_wallet_red).setVisibility(GONE);//钱包

        // Making the root clickable consumes taps on the backdrop, so they do not reach views
        // underneath; in onClick such a tap matches no branch and does nothing.
        this.setOnClickListener(this);
        mCloseIv.setOnClickListener(this);
        mFcRewardTv.setOnClickListener(this);
        mOpenNextRl.setOnClickListener(this);


        mHasShowDownloadActive = false;
        // The Activity is kept because the ad SDK calls and runOnUiThread need it rather than a
        // plain Context.
        mContext = (Activity) context;
    }

    public FcRedPacketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_fc_redpacket_view, this);
        mFcRedTimeTv = (TextView) findViewById(R.id.tv_fc_red_time);
        mCloseIv = (ImageView) findViewById(R.id.iv_fc_red_close);
        mFcCountTv = (TextView) findViewById(R.id.tv_fc_count);
        mFcRewardCountTv = (TextView) findViewById(R.id.tv_fc_reward_count);
        mFcRewardTv = (TextView) findViewById(R.id.tv_fc_multiple_reward);
        mRedNumTv = (TextView) findViewById(R.id.tv_red_num);
        mOpenNextRl = (RelativeLayout) findViewById(R.id.rl_fc_open_next);
        mAdRl = (RelativeLayout) findViewById(R.id.rl_taskreward_ad);
        mSeeInfoTv = (TextView) findViewById(R.id.tv_fc_red_see_info);
        findViewById(R.id.ll_video_list_red).setVisibility(VISIBLE);//视频列表--福彩
        findViewById(R.id.view_top).setVisibility(VISIBLE);//视频列表
        findViewById(R.id.ll_wallet_red).setVisibility(GONE);//钱包

        this.setOnClickListener(this);
        mCloseIv.setOnClickListener(this);
        mFcRewardTv.setOnClickListener(this);
        mOpenNextRl.setOnClickListener(this);


        mHasShowDownloadActive = false;
        mContext = (Activity) context;
    }

    public FcRedPacketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_fc_redpacket_view, this);
        mFcRedTimeTv = (TextView) findViewById(R.id.tv_fc_red_time);
        mCloseIv = (ImageView) findViewById(R.id.iv_fc_red_close);
        mFcCountTv = (TextView) findViewById(R.id.tv_fc_count);
        mFcRewardCountTv = (TextView) findViewById(R.id.tv_fc_reward_count);
        mFcRewardTv = (TextView) findViewById(R.id.tv_fc_multiple_reward);
        mRedNumTv = (TextView) findViewById(R.id.tv_red_num);
        mOpenNextRl = (RelativeLayout) findViewById(R.id.rl_fc_open_next);
        mAdRl = (RelativeLayout) findViewById(R.id.rl_taskreward_ad);
        mSeeInfoTv = (TextView) findViewById(R.id.tv_fc_red_see_info);
        findViewById(R.id.ll_video_list_red).setVisibility(VISIBLE);//视频列表--福彩
        findViewById(R.id.view_top).setVisibility(VISIBLE);//视频列表
        findViewById(R.id.ll_wallet_red).setVisibility(GONE);//钱包

        this.setOnClickListener(this);
        mCloseIv.setOnClickListener(this);
        mFcRewardTv.setOnClickListener(this);
        mOpenNextRl.setOnClickListener(this);


        mHasShowDownloadActive = false;
        mContext = (Activity) context;
    }

    /**
     * The view counts as shown only while it has a parent; showFcRedPacketView adds it to the
     * content frame and both hide paths remove it.
     */
    public boolean isShow() {
        return getParent() != null;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mListener = listener;
    }

    /**
     * onRedPacketOpen receives the unreceived-packet count after the decrement in
     * getListFcRedPack; onViewHide is called only from hideView, not from hide.
     */
    public interface OnOpenListener {
        void onRedPacketOpen(int count);

        void onViewHide();
    }

    /**
     * User close path: it does nothing until the countdown has finished, then notifies the
     * listener, destroys the express, feed and rewarded ads, and detaches from the parent.
     */
    public void hideView() {
        if (isShow() && isCanClose) {
            if (mListener != null) {
                mListener.onViewHide();
            }

            if (mTTAd != null) {
                mTTAd.destroy();
            }

            if (adMobGenInformation != null) {
                adMobGenInformation.destroy();
            }
            releaseRewardVodAd();
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Forced close path: it ignores isCanClose, skips the listener callback and destroys only
     * mTTAd before detaching.
     */
    public void hide() {
        if (isShow()) {
            if (mTTAd != null) {
                mTTAd.destroy();
            }
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseIv) {//关闭
            hideView();
        } else if (v == mFcRewardTv) {//看广告领取
            // The label is disabled before the load starts, so repeated taps do not start several
            // ad loads; the csj listener enables it again on load or error.
            mFcRewardTv.setClickable(false);
            mFcRewardTv.setBackgroundResource(R.drawable.bg_open_next_nor);


            //看广告领取
            getAd();
            // A new feed ad is loaded into mAdRl on each reward tap, along with the rewarded
            // video.
            getTaskReward();

        } else if (v == mOpenNextRl) {//继续拆下一个红包
            // A next packet exists only when redPackList is non-empty and its first entry is
            // non-null; otherwise the tap does nothing.
            if (!(CommonUtil.isEmpty(mRedPack.redPackList) || mRedPack.redPackList.get(0) == null)) {//是否有下一个红包
                // It stays disabled until closeTime runs after the next packet's countdown and
                // finds another queued packet.
                mOpenNextRl.setClickable(false);
                mOpenNextRl.setBackgroundResource(R.drawable.bg_open_next_nor);
                //拉取下一个红包
                new getListFcRedPack(this, mRedPack.redPackList.get(0).pid).post();
                getTaskReward();

            }
        }
    }

    /**
     * 启动定时器
     */
    private void startClostTime() {
        // Puts the popup back into its locked, reward-available state: countdown visible, close
        // hidden, "open next" disabled, reward label shown and clickable.
        isCanClose = false;
        // The label starts at "3" because Observable.interval sends its first value only after one
        // second.
        mFcRedTimeTv.setText("3");
        mFcRedTimeTv.setVisibility(VISIBLE);
        mCloseIv.setVisibility(GONE);
        mOpenNextRl.setClickable(false);
        mOpenNextRl.setBackgroundResource(R.drawable.bg_open_next_nor);

        mFcRewardCountTv.setVisibility(GONE);
        mFcRewardTv.setVisibility(VISIBLE);
        mFcRewardTv.setClickable(true);//可以领取
        mFcRewardTv.setBackgroundResource(R.drawable.bg_list_like_gradient_corner_20_nor);

        // Counts 2, 1, 0 over three one-second ticks: take(3) caps the source at three values (t = 0,
        // 1, 2) and the map turns each into 2 - t. The label shows "3" before the first tick, so
        // the user sees 3, 2, 1 and the close button appears on the third tick.
        disposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .take(3)
                .map((t) -> {
                    // The tick index t maps to 2, 1, 0 for t = 0, 1, 2.
                    return 2 - t;
                })
                .doOnComplete(() -> {
                })
                .filter(aLong -> {
                    //倒数到0时允许关闭，并停止计时
                    boolean disposing = aLong <= 0;
                    // On the third tick closeTime disposes the subscription; the filter returns
                    // false for 0, so the label never shows "0" before it is hidden.
                    if (disposing) closeTime();
                    return !disposing;
                })
                .subscribe(aLong -> {
                    //被观察者中发射的数字，当然这里是倒数作为标记了
                    mFcRedTimeTv.setText(aLong + "");
                });
    }

    /**
     * Holds the running countdown subscription; closeTime disposes it and sets it to null.
     */
    public Disposable disposable;

    /**
     * Ends the lock: it allows closing, enables "open next" only if another packet is queued,
     * swaps the countdown text for the close icon and stops the timer.
     */
    private void closeTime() {
        isCanClose = true;
        // Uses the same next-packet test as onClick, so the button is enabled only when a tap on
        // it would fetch something.
        if (!(CommonUtil.isEmpty(mRedPack.redPackList) || mRedPack.redPackList.get(0) == null)) {//是否有下一个红包
            mOpenNextRl.setClickable(true);
            mOpenNextRl.setBackgroundResource(R.drawable.bg_list_like_gradient_corner_20_nor);
        }
        mFcRedTimeTv.setVisibility(GONE);
        mCloseIv.setVisibility(VISIBLE);

        // The check keeps a second call from disposing twice; the field is set to null so a later
        // startClostTime begins with a fresh subscription.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * 显示view到contentview中
     */
    public void showFcRedPacketView(VideoRedPackContent redPack) {
        // A payload without a current packet is ignored: nothing is stored, the timer does not
        // start and the view is not attached.
        if (redPack.currRedPack == null) {
            return;
        }

        mRedPack = redPack;//记录当前红包

        mFcCountTv.setText(mRedPack.currRedPack.redPackName);
        mFcRewardTv.setText(mRedPack.currRedPack.extMsg);
        // Counts above 99 are capped in the badge; for example, 120 shows "99+" and 99 shows "99".
        if (AppAdUtil.getInstance().getVideoListAd().unReceivedRedpackCount > 99) {
            mRedNumTv.setText("99+");
        } else {
            mRedNumTv.setText(String.valueOf(AppAdUtil.getInstance().getVideoListAd().unReceivedRedpackCount));
        }
        // The countdown is started before the view is added, so the popup first appears already in
        // its locked state.
        startClostTime();
        getTaskReward();
        ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content)).addView(this);
    }

    /**
     * 展示看广告领取
     */
    public void upData(MultiRedPackContent redPack) {
        // Called from AdvertNotifyTask.onSuccess once the server accepts an ad reward; it replaces
        // the packet name with the multi-reward message and swaps the reward button for the reward
        // text.
        mFcRewardCountTv.setText(redPack.extraRedpackMsg);
        mFcCountTv.setText(redPack.multiRedpackMsg);

        mFcRewardTv.setVisibility(GONE);
        mFcRewardCountTv.setVisibility(VISIBLE);
        // The reward button stays disabled, so one packet cannot claim the ad reward twice;
        // startClostTime enables it again for the next packet.
        mFcRewardTv.setBackgroundResource(R.drawable.bg_open_next_nor);
        mFcRewardTv.setClickable(false);
    }

    /**
     * 广告结果上报
     */
    private static class AdvertNotifyTask extends GsonRequestWrapper<MultiRedPackContent> {
        /**
         * A weak reference, so a pending request does not keep the view alive; once the view is
         * collected, every callback returns early.
         */
        public WeakReference<FcRedPacketView> mOwner;
        public String mAdMaster;
        public String redPackId;

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().REDPACK_AD_RECEIVE;
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            // Starts from the common post parameters for this URL, then adds the provider tag and
            // the packet id.
            ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
            params.put("adMaster", mAdMaster);
            params.put("redPackId", redPackId);
            return params;
        }


        @Override
        public void onSuccess(MultiRedPackContent content) {
            FcRedPacketView owner = mOwner.get();
            if (owner == null) {
                return;
            }
            if (owner.mContext == null) {
                return;
            }
            // With no content the popup keeps its post-tap state: reward button disabled and bonus
            // text hidden.
            if (content == null) {
                return;
            }
            owner.upData(content);
        }

        @Override
        public void onAuthFailure(int errCode) {
            FcRedPacketView owner = mOwner.get();
            if (owner == null) {
                return;
            }
            if (owner.mContext == null) {
                return;
            }
        }

        @Override
        public void onError(int errType, VolleyError error) {
            FcRedPacketView owner = mOwner.get();
            if (owner == null) {
                return;
            }
            if (owner.mContext == null) {
                return;
            }
        }

        /**
         * Sends the request with the response parsed into MultiRedPackContent, which reaches
         * onSuccess.
         */
        public void post() {
            start(1, MultiRedPackContent.class);
        }

        /**
         * Built only inside this class, by the three ad providers' reward callbacks, with tags
         * "baidu_multi", "chuanshanjia_multi" or "Admobile_multi".
         */
        private AdvertNotifyTask(FcRedPacketView owner, String redPackId, String adMaster) {
            mOwner = new WeakReference<FcRedPacketView>(owner);
            mAdMaster = adMaster;
            this.redPackId = redPackId;
        }
    }

    /**
     * 获取下一个福彩红包
     */
    private static class getListFcRedPack extends GsonRequestWrapper<VideoRedPackContent> {
        public WeakReference<FcRedPacketView> mOwner;
        /**
         * pid of the queued packet to receive, taken from redPackList.get(0) at tap time.
         */
        public String mPid;

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().REDPACK_RECEIVEFCREDPACK;
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
            params.put("pid", mPid);
            return params;
        }


        @Override
        public void onSuccess(VideoRedPackContent content) {
            FcRedPacketView owner = mOwner.get();
            if (owner == null) {
                return;
            }
            if (owner.mContext == null) {
                return;
            }
            // A response without a current packet is dropped; mRedPack stays the same and "open
            // next" stays disabled.
            if (content == null || content.currRedPack == null) {
                return;
            }

            // The new content also brings a new redPackList, which decides whether closeTime
            // enables "open next" again.
            owner.mRedPack = content;

            // The count is lowered on the client with no server value involved; for example, 5
            // becomes 4, the listener receives 4 and the badge shows "4".
            AppAdUtil.getInstance().getVideoListAd().unReceivedRedpackCount = AppAdUtil.getInstance().getVideoListAd().unReceivedRedpackCount - 1;//领取红包后总数减一

            if (owner.mListener != null) {
                owner.mListener.onRedPacketOpen(AppAdUtil.getInstance().getVideoListAd().unReceivedRedpackCount);
            }

            if (AppAdUtil.getInstance().getVideoListAd().unReceivedRedpackCount > 99) {
                owner.mRedNumTv.setText("99+");
            } else {
                owner.mRedNumTv.setText(String.valueOf(AppAdUtil.getInstance().getVideoListAd().unReceivedRedpackCount));
            }

            owner.mFcCountTv.setText(content.currRedPack.redPackName);
            owner.mFcRewardTv.setText(content.currRedPack.extMsg);

            // Restarting the countdown also hides the old bonus text and enables the reward button
            // again for the new packet.
            owner.startClostTime();
        }

        @Override
        public void onAuthFailure(int errCode) {
            FcRedPacketView owner = mOwner.get();
            if (owner == null) {
                return;
            }
            if (owner.mContext == null) {
                return;
            }
        }

        @Override
        public void onError(int errType, VolleyError error) {
            FcRedPacketView owner = mOwner.get();
            if (owner == null) {
                return;
            }
            if (owner.mContext == null) {
                return;
            }
        }

        public void post() {
            start(1, VideoRedPackContent.class);
        }

        private getListFcRedPack(FcRedPacketView owner, String pid) {
            mOwner = new WeakReference<FcRedPacketView>(owner);
            mPid = pid;
        }
    }


    /**
     * Picks one provider at random: nextInt(3) yields 0 for csj, 1 for Baidu or 2 for ADMobGen,
     * each with probability about one third. The Random is created on first use and reused after
     * that.
     */
    private void loadAd() {
        if (random == null) {
            random = new Random();
        }
        int i = random.nextInt(3);
        switch (i) {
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

    private void getAd() {
        // Every link in the config chain is checked for null; a missing config, a missing source,
        // "ram" or any unknown source all fall back to the random pick in loadAd.
        if (AppAdUtil.getInstance().getAdConfigContent() != null && AppAdUtil.getInstance().getAdConfigContent().adConfig != null && AppAdUtil.getInstance().getAdConfigContent().adConfig.encourageAd != null && AppAdUtil.getInstance().getAdConfigContent().adConfig.encourageAd.source != null) {
            switch (AppAdUtil.getInstance().getAdConfigContent().adConfig.encourageAd.source) {
                case "Admobile":
                    loadNewAD();
                    break;
                case "csj":
                    loadCsjAd();
                    break;
                case "ram":
                    loadAd();
                    break;
                case "baidu":
                    loadBaiduAd();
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
     * Loads a Baidu rewarded video, shows it once the video has downloaded and reports the reward
     * when playback completes.
     */
    private void loadBaiduAd() {
        String placeId = "YOUR_BAIDU_PLACE_ID";//百度广告位id
        //1. 设置APPSID
        AdView.setAppSid(BullApplication.getInstance(), "YOUR_BAIDU_APP_SID");
        //2. 创建激励视频广告的实例：
        RewardVideoAd rewardVideoAd = new RewardVideoAd(mContext, placeId, new RewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClick() {
                // A click on the Baidu ad is logged as an "adplay" event with refer "fcpacket".
                Analytics.getInstance().event("adplay", "refer:fcpacket", "adid:YOUR_BAIDU_APP_SID", "type:baidu");
            }

            @Override
            public void onVideoDownloadSuccess() {
                //4 展示广告
                if (mBaiduRewardVideoAd != null) {
                    // The ad is shown from the field, which is assigned before load() is called,
                    // so this callback always finds the instance it belongs to.
                    mBaiduRewardVideoAd.show();
                }
            }

            @Override
            public void onVideoDownloadFailed() {
            }

            @Override
            public void playCompletion() {
                Analytics.getInstance().event("adfinish", "refer:fcpacket", "adid:YOUR_BAIDU_APP_SID", "type:baidu");

                // The Baidu path reports the reward on full playback, since the listener has no
                // separate reward-verify step.
                new AdvertNotifyTask(FcRedPacketView.this, mRedPack.currRedPack.pid, "baidu_multi").post();

            }

            @Override
            public void onAdClose(float playScale) {
            }

            @Override
            public void onAdFailed(String reason) {
                // On Baidu failure the csj loader runs on the UI thread, so one failed Baidu load
                // leads to one csj attempt.
                if (mContext != null) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //失败处理
                            loadCsjAd();
                        }
                    });
                }

            }
        }, false);
        //3 加载广告
        mBaiduRewardVideoAd = rewardVideoAd;
        rewardVideoAd.load();
    }

    /**
     * Holds the loaded csj ad only between onRewardVideoAdLoad and showRewardVideoAd; it is then
     * set back to null.
     */
    public TTRewardVideoAd mttRewardVideoAd;
    private RewardVideoAd mBaiduRewardVideoAd;
    /**
     * Shared by every loadAd call so that a new generator is not made for each random pick.
     */
    public Random random;

    private void loadCsjAd() {
        // The slot requests a portrait reward video for the current user; Session.getCurUserInfo()
        // must be non-null here, because its uid is read directly.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(CsjAdConfig.getTtadAdVideoDoubleid())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("TASK_FC") //奖励的名称
                .setRewardAmount(1)   //奖励的数量
                .setUserID(Session.getInstance().getCurUserInfo().uid)//用户id
                .setMediaExtra("TASK_FC") //附加参数
                .setOrientation(1) //期望视频的播放方向：竖屏
                .build();

        TTAdNative.RewardVideoAdListener rewardVideoAdListener = new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // On load failure the reward button is enabled again and a "not ready" toast is
                // shown, so the user can tap again.
                mFcRewardTv.setClickable(true);
                mFcRewardTv.setBackgroundResource(R.drawable.bg_list_like_gradient_corner_20_nor);
                CommonUtil.showToast(mContext.getString(R.string.s_ad_not_reday));
            }

            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                // The button is enabled again as soon as the ad arrives, before it is shown.
                mFcRewardTv.setClickable(true);
                mFcRewardTv.setBackgroundResource(R.drawable.bg_list_like_gradient_corner_20_nor);
                mttRewardVideoAd = ad;
                if (mttRewardVideoAd != null) {
                    mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {

                        }

                        @Override
                        public void onAdVideoBarClick() {
                            Analytics.getInstance().event("adplay", "refer:fcpacket", "adid:" + CsjAdConfig.getTtadAdAppid(), "type:pandolin");

                        }

                        @Override
                        public void onAdClose() {

                        }

                        @Override
                        public void onVideoComplete() {
                            Analytics.getInstance().event("adfinish", "refer:fcpacket", "adid:" + CsjAdConfig.getTtadAdAppid(), "type:pandolin");

                        }

                        @Override
                        public void onVideoError() {

                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                            // Only verified rewards are reported to the server; an unverified
                            // callback leaves the popup as it is.
                            if (!rewardVerify) {
                                return;
                            }
                            // The pid is read from mRedPack at reward time, so a packet fetched in
                            // the meantime would be the one credited.
                            new AdvertNotifyTask(FcRedPacketView.this, mRedPack.currRedPack.pid, "chuanshanjia_multi").post();

                        }

                        @Override
                        public void onSkippedVideo() {

                        }


                    });
                    //该方法直接展示广告
                    mttRewardVideoAd.showRewardVideoAd(mContext);

                    // Clearing the field after show leaves the listener tied to the ad object, not
                    // to this view's field.
                    mttRewardVideoAd = null;
                } else {
                    CommonUtil.showToast("请先加载广告");
                }
            }

            @Override
            public void onRewardVideoCached() {

            }
        };

        //请求广告
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(mContext);
        // A new TTAdNative is created for each load; its result arrives in the listener defined
        // above.
        mTTAdNative.loadRewardVideoAd(adSlot, rewardVideoAdListener);
    }

    /**
     * Destroyed by both hide and hideView when it is non-null.
     */
    public TTNativeExpressAd mTTAd;

    /**
     * Logs express-ad clicks and displays, and places the rendered ad view in mAdRl.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Analytics.getInstance().event("adcli", "refer:fcpacket", "adid:" + CsjAdConfig.getTtadAdAppid(), "type:pandolin");
            }

            @Override
            public void onAdShow(View view, int type) {
                Analytics.getInstance().event("addis", "refer:fcpacket", "adid:" + CsjAdConfig.getTtadAdAppid(), "type:pandolin");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // The container is cleared first, so only the newest rendered ad stays inside it.
                mAdRl.removeAllViews();
                mAdRl.addView(view);
            }
        });
        //只有下载类广告才设置下载监听
        if (ad.getInteractionType() != 4) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // The flag only records that a download has started; later progress calls leave it
                // set.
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
    }

    /**
     * 信息流广告
     */
    public ADMobGenInformation adMobGenInformation;

    /**
     * Destroys and clears the rewarded ad, so a repeated call, as from a second hideView, finds
     * null and does nothing.
     */
    private void releaseRewardVodAd() {
        if (adMobGenRewardVod != null) {
            adMobGenRewardVod.destroy();
            adMobGenRewardVod = null;
        }
    }

    /**
     * 信息流
     */
    private void getTaskReward() {
        // The old feed ad is removed at once, so a new packet never shows the previous ad while
        // the next one loads.
        mAdRl.removeAllViews();
        // A prepared ad from AppAdUtil is preferred and rendered at once; only when none is
        // available does a new ADMobGenInformation load start.
        IADMobGenInformation newAD = AppAdUtil.getInstance().getNewVideoPicAD(mContext);//自定义加载广告


        if (newAD != null) {
            mAdRl.addView(newAD.getInformationAdView());
            newAD.render();
        } else {
            // The instance is kept in a field, so hideView can destroy it when the popup closes.
            adMobGenInformation = new ADMobGenInformation(mContext, 6, 2);
            adMobGenInformation.setTTNativeExpressParam(AppAdUtil.getTTParam(getContext()));
            adMobGenInformation.setListener(new SimpleADMobGenInformationAdListener() {

                @Override
                public void onADFailed(String msg) {
                }

                @Override
                public void onADReceiv(IADMobGenInformation naiveAd) {
                    // Cleared again on receipt, in case another ad was added while this one was
                    // loading.
                    mAdRl.removeAllViews();
                    mAdRl.addView(naiveAd.getInformationAdView());
                    naiveAd.render();
                }

                @Override
                public void onADExposure(IADMobGenInformation naiveAd) {
                }

                @Override
                public void onADClick(IADMobGenInformation naiveAd) {
                }

                @Override
                public void onADClose(IADMobGenInformation naiveAd) {
                }

                @Override
                public void onADRenderFailed(IADMobGenInformation naiveAd) {
                }
            });
            adMobGenInformation.loadAd();
        }


    }

    /**
     * Replaced on each loadNewAD call and destroyed by releaseRewardVodAd through hideView.
     */
    public ADMobGenRewardVod adMobGenRewardVod;

    private void loadNewAD() {
        // A new rewarded-ad instance is created for each reward tap that chooses this provider.
        adMobGenRewardVod = new ADMobGenRewardVod(mContext, 3);
        adMobGenRewardVod.setListener(new SimpleADMobGenRewardVodAdListener() {

            @Override
            public void onADFailed(String msg) {
            }

            @Override
            public void onADReceiv(IADMobGenRewardVod rewardVod) {
                // The video is shown as soon as it is received, with no wait for the onVideoCached
                // callback.
                rewardVod.showRewardVideo(mContext);
            }

            @Override
            public void onVideoCached(IADMobGenRewardVod rewardVod) {
            }

            @Override
            public void onADExposure(IADMobGenRewardVod rewardVod) {
            }

            @Override
            public void onADClose(IADMobGenRewardVod rewardVod) {
            }

            @Override
            public void onADClick(IADMobGenRewardVod rewardVod) {
            }


            @Override
            public void onReward(IADMobGenRewardVod rewardVod) {
                // The reward report goes out from onReward rather than onVideoComplete, so it
                // follows the SDK's reward signal.
                new AdvertNotifyTask(FcRedPacketView.this, mRedPack.currRedPack.pid, "Admobile_multi").post();
            }

            @Override
            public void onVideoComplete(IADMobGenRewardVod rewardVod) {
            }
        });
        // Loading is asynchronous; nothing appears until onADReceiv calls showRewardVideo.
        adMobGenRewardVod.loadAd();
    }
}
