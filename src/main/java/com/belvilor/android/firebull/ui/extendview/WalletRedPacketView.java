/*
 * Shows a wallet red-packet popup inside a given container and claims the packets one at a time.
 * showRedPacketView takes the first packet of a DividendContent list, shows its amount and how
 * many remain, posts a claim request at once, starts a three-second countdown before the close
 * button appears, and loads an information ad. Each successful claim response makes the first
 * packet of the returned list the current one, restarts the countdown and the ad, and notifies the
 * listener. Tapping the open-next area then claims that packet. The flags isCanClose and
 * isCanOpenNext, set by the countdown and by the responses, decide when closing and opening the
 * next packet are allowed.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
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

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.ad.CsjAdConfig;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.DividendContent;
import com.belvilor.android.firebull.model.WalletRedPacket;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.firebull.utils.AppAdUtil;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 钱包红包弹窗
 *
 */
public class WalletRedPacketView extends LinearLayout implements View.OnClickListener {
    /**
     * Cast from the constructor's context, so constructing the view with a context that is not an
     * Activity throws ClassCastException.
     */
    public Activity mContext;
    public TextView mFcRedTimeTv;
    public ImageView mCloseIv;
    public TTNativeExpressAd mTTAd;
    /**
     * Only ever set to true, on the first active-download callback of a download-type ad.
     */
    public boolean mHasShowDownloadActive = false;
    public TextView mFcCountTv;
    public TextView mFcRewardTv;
    public RelativeLayout mOpenNextRl;
    /**
     * False while the countdown runs and true once closeTime has run; hideView does nothing while
     * it is false.
     */
    public boolean isCanClose;
    /**
     * True only when the latest successful claim response carried a non-empty packet list.
     */
    public boolean isCanOpenNext;
    /**
     * Holds the countdown subscription; a running one is disposed before a new countdown starts
     * and again in closeTime.
     */
    public Disposable disposable;
    public RelativeLayout mAdRl;
    public TextView mRedNumTv;
    public TextView mSeeInfoTv;
    /**
     * The packet the next claim request sends; its pid and type are read when the request
     * parameters are built.
     */
    public WalletRedPacket mCurRedPacket;
    public OnRedPacketOpenListener mListener;
    public TextView mRedTitleTv;
    public TextView mRedAmountTv;
    /**
     * Only created when no preloaded ad is available; hideView destroys it.
     */
    public ADMobGenInformation adMobGenInformation;

    public WalletRedPacketView(Context context) {
        super(context);
        // Each constructor inflates the layout and binds the views through init before the view is
        // used.
        mContext = (Activity) context;
        init();
    }

    public WalletRedPacketView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = (Activity) context;
        init();
    }

    public WalletRedPacketView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = (Activity) context;
        init();
    }

    @Override
    public void onClick(View v) {
        // mFcRewardTv and the view itself also use this listener but match neither branch, so
        // those taps do nothing; registering the root makes it clickable, so taps on its
        // background are consumed.
        if (v == mOpenNextRl) {
            mOpenNextRl.setClickable(false);
            // mCurRedPacket already holds the next packet from the last successful response, so
            // its amount is shown before it is claimed. Clickability is cleared first so a second
            // tap cannot send the same pid twice. It is restored by closeTime, when
            // isCanOpenNext is true, or after a failed request so the same packet can be retried.
            mRedAmountTv.setText(UIUtils.INSTANCE.getDouble2String(mCurRedPacket.redPackAmount));
            mRedTitleTv.setText(mCurRedPacket.redPackName);
            submitRedPacketTask();
        } else if (v == mCloseIv) {
            // Has no effect until the countdown has finished.
            hideView();
        }
    }

    /**
     * Keeps one listener; a later call replaces the earlier one.
     */
    public void setOnRedPacketOpenListener(OnRedPacketOpenListener listener) {
        mListener = listener;
    }

    /**
     * 显示红包
     */
    public void showRedPacketView(DividendContent content, ViewGroup container) {
        // Returns without adding the view when content is null, its list is empty, or the first
        // packet is null; container must be non-null.
        if (content == null || CommonUtil.isEmpty(content.redPackList)) return;
        mCurRedPacket = content.redPackList.get(0);
        if (mCurRedPacket == null) return;
        // The count excludes the packet being opened: a list of 5 shows "4", and a list of 101
        // gives 100, which is above 99, so it shows "99+".
        if (content.redPackList.size() - 1 > 99) {
            mRedNumTv.setText("99+");
        } else {
            mRedNumTv.setText(String.valueOf(content.redPackList.size() - 1));
        }
        mRedAmountTv.setText(UIUtils.INSTANCE.getDouble2String(mCurRedPacket.redPackAmount));
        mRedTitleTv.setText(mCurRedPacket.redPackName);

        // The claim request is asynchronous, so the countdown, the ad and the attachment all
        // happen before its response arrives.
        submitRedPacketTask();
        startClostTime();
        getTaskReward();
        // Calling this again while the view is still attached fails, because addView rejects a
        // child that already has a parent.
        container.addView(this);
    }

    public void hideView() {
        // The fallback ad is destroyed before detaching; a preloaded ad placed in mAdRl is only
        // removed with the view.
        if (getParent() != null && isCanClose) {
            if (adMobGenInformation != null) {
                adMobGenInformation.destroy();
            }
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void init() {
        // The layout holds a video-list section and a wallet section; only the wallet section is
        // made visible.
        inflate(getContext(), R.layout.include_fc_redpacket_view, this);
        mFcRedTimeTv = findViewById(R.id.tv_fc_red_time);
        mCloseIv = findViewById(R.id.iv_fc_red_close);
        mFcCountTv = findViewById(R.id.tv_fc_count);
        mFcRewardTv = findViewById(R.id.tv_fc_multiple_reward);
        mRedNumTv = findViewById(R.id.tv_red_num);
        mOpenNextRl = findViewById(R.id.rl_fc_open_next);
        mAdRl = findViewById(R.id.rl_taskreward_ad);
        mSeeInfoTv = findViewById(R.id.tv_fc_red_see_info);
        mRedTitleTv = findViewById(R.id.tv_red_packet_title);
        mRedAmountTv = findViewById(R.id.tv_red_packet_amount);
        findViewById(R.id.ll_video_list_red).setVisibility(View.GONE);
        findViewById(R.id.ll_wallet_red).setVisibility(View.VISIBLE);
        mCloseIv.setOnClickListener(this);
        mFcRewardTv.setOnClickListener(this);
        mOpenNextRl.setOnClickListener(this);
        setOnClickListener(this);
    }

    private void startClostTime() {
        // Each countdown hides the close button and gives the open-next area its inactive
        // background, but it leaves clickability unchanged.
        isCanClose = false;
        mFcRedTimeTv.setText("3");
        mFcRedTimeTv.setVisibility(VISIBLE);
        mCloseIv.setVisibility(View.GONE);
        mOpenNextRl.setBackgroundResource(R.drawable.bg_open_next_nor);
        // Disposes a countdown that is still ticking so two timers never update the same text.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // interval emits 0, 1 and 2 after one, two and three seconds, and map turns them into 2, 1
        // and 0; 2 and 1 pass the filter and replace the initial "3", while 0 calls closeTime on
        // the main thread and is dropped.
        disposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .take(3)
                .map(integer -> 2 - integer)
                .doOnComplete(() -> {

                })
                .filter(aLong -> {
                    boolean complete = aLong <= 0;
                    if (complete) {
                        closeTime();
                    }
                    return !complete;
                })
                .subscribe(first -> {
                    mFcRedTimeTv.setText(first + "");
                });
    }

    private void closeTime() {
        // The open-next area is re-enabled only if the last response had another packet to claim.
        isCanClose = true;
        if (isCanOpenNext) {
            mOpenNextRl.setClickable(true);
            mOpenNextRl.setBackgroundResource(R.drawable.bg_list_like_gradient_corner_20_nor);
        }
        mFcRedTimeTv.setVisibility(GONE);
        mCloseIv.setVisibility(View.VISIBLE);
        // The reference is cleared after disposing so the next startClostTime skips the dispose
        // check.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    private void getTaskReward() {
        // Clears the previous ad so each call leaves at most one ad in the area.
        mAdRl.removeAllViews();
        // A preloaded ad from AppAdUtil is used when available; otherwise a new one is requested
        // and shown by the listener once received.
        IADMobGenInformation informationAD = AppAdUtil.getInstance().getNewWalletPicAD(mContext);
        if (informationAD != null) {
            mAdRl.addView(informationAD.getInformationAdView());
            informationAD.render();
        } else {
            adMobGenInformation = new ADMobGenInformation(mContext, 6, 1);
            adMobGenInformation.setTTNativeExpressParam(AppAdUtil.getTTParam(getContext()));
            adMobGenInformation.setListener(new SimpleADMobGenInformationAdListener() {
                @Override
                public void onADReceiv(IADMobGenInformation iadMobGenInformation) {
                    // A received ad replaces whatever is already in the ad area before it is
                    // rendered.
                    mAdRl.removeAllViews();
                    mAdRl.addView(iadMobGenInformation.getInformationAdView());
                    iadMobGenInformation.render();
                }

                @Override
                public void onADExposure(IADMobGenInformation iadMobGenInformation) {

                }

                @Override
                public void onADRenderFailed(IADMobGenInformation iadMobGenInformation) {

                }

                @Override
                public void onADFailed(String errorMsg) {

                }

                @Override
                public void onADClick(IADMobGenInformation iadMobGenInformation) {

                }

                @Override
                public void onADClose(IADMobGenInformation iadMobGenInformation) {

                }
            });
            adMobGenInformation.loadAd();
        }
    }

    private void submitRedPacketTask() {
        // A progress dialog is shown for every request and handed to hideProgressDialog on each
        // response path.
        ProgressDialog pb = MProgressDialog.dialog(getContext(), "正在打开红包...");
        new GsonRequestWrapper<DividendContent>() {

            @Override
            public String generalUrl() {
                return WaquAPI.getInstance().RECEIVE_REDPACK_URL;
            }

            @Override
            public ArrayMap<String, String> getPostParams() {
                // Base parameters come from PostParams for this URL, followed by the currency and
                // the current packet's type and pid.
                ArrayMap<String, String> postParams = PostParams.getPostParams(generalUrl());
                postParams.put("currencyType", "CNY");
                postParams.put("redPackType", mCurRedPacket.redPackType);
                postParams.put("pid", mCurRedPacket.pid);
                return postParams;
            }

            @Override
            public void onSuccess(DividendContent content) {
                hideProgressDialog(true, pb);
                // On a null or unsuccessful response, the server's msg is shown if present, else a
                // default text, and the countdown and ad are left as they are.
                if (null == content || !content.success) {
                    String msg = "获取红包失败,请稍后再试";
                    if (content != null && content.msg != null)
                        msg = content.msg;
                    UIUtils.INSTANCE.showShortMessage(WalletRedPacketView.this, msg);
                } else {
                    // An empty list means no packets are left, so open-next is disabled and the
                    // count shows 0.
                    if (CommonUtil.isEmpty(content.redPackList)) {
                        isCanOpenNext = false;
                        mOpenNextRl.setBackgroundResource(R.drawable.bg_open_next_nor);
                        mOpenNextRl.setClickable(false);
                        mRedNumTv.setText("0");
                    } else {
                        isCanOpenNext = true;
                        // The first returned packet becomes the one the next tap claims, and the
                        // count excludes it as in showRedPacketView.
                        mCurRedPacket = content.redPackList.get(0);
                        if (content.redPackList.size() - 1 > 99) {
                            mRedNumTv.setText("99+");
                        } else {
                            mRedNumTv.setText(String.valueOf(content.redPackList.size() - 1));
                        }
                    }
                    // Each successful claim restarts the countdown, so closing is blocked for
                    // another three seconds, and the listener is called only after the view is
                    // updated.
                    startClostTime();
                    getTaskReward();
                    if (null != mListener) {
                        mListener.onRedPacketOpen(content);
                    }
                }
            }

            @Override
            public void onError(int errCode, VolleyError error) {
                // Network errors and auth failures both pass false, so the failure text is shown
                // and open-next may be re-enabled.
                hideProgressDialog(false, pb);
            }

            @Override
            public void onAuthFailure(int errorCode) {
                hideProgressDialog(false, pb);
            }
        }.start(Request.Method.POST, DividendContent.class);

    }

    /**
     * 隐藏对话框
     */
    private void hideProgressDialog(boolean success, ProgressDialog pd) {
        // The dismiss is skipped when the hosting Activity is already finishing.
        if (getContext() instanceof Activity && !((Activity) getContext()).isFinishing()) {
            pd.dismiss();
        }
        if (!success) {
            // Re-enables open-next under the same rule as closeTime: a next packet exists and the
            // countdown has finished.
            if (isCanOpenNext && isCanClose) {
                mOpenNextRl.setClickable(true);
            }
            UIUtils.INSTANCE.showShortMessage(this, "获取红包失败,请稍后再试");
        }
    }

    /**
     * Logs click and display analytics events for an express ad and puts its rendered view into
     * the ad area.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Analytics.getInstance().event("adcli", "refer:cnypacket", "adid:" + CsjAdConfig.getTtadAdAppid(), "type:pandolin");
            }

            @Override
            public void onAdShow(View view, int type) {
                Analytics.getInstance().event("addis", "refer:cnypacket", "adid:" + CsjAdConfig.getTtadAdAppid(), "type:pandolin");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // A successfully rendered view replaces the current ad area content.
                mAdRl.removeAllViews();
                mAdRl.addView(view);
            }
        });
        // only download-type ads get a download listener
        if (ad.getInteractionType() != 4) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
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
            public void onInstalled(String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }
        });
    }

    /**
     * Called after a successful claim with the full response, which holds the next packets in
     * redPackList.
     */
    public interface OnRedPacketOpenListener {
        void onRedPacketOpen(DividendContent content);
    }
}
