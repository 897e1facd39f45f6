/*
 * Shows a tappable red packet over the live room. showGift fades the view in, stores the packet
 * with the sender's nickname and posts a timer that calls stop after the message's lastDuration. A
 * tap disables the image, hides the view and sends a GrabPkgTask request for that packet. The task
 * keeps only a weak reference to the view, so each callback first checks that the view still
 * exists and its activity is not finishing. It then re-enables the image and reports the result
 * through toasts, a recharge dialog or a chat message.
 */
package com.belvilor.android.firebull.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.firebull.live.content.GrabRedPackContent;
import com.belvilor.android.firebull.live.model.RedPack;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

public class LiveRedPacketView extends AbstractGiftView implements View.OnClickListener {

    /**
     * Packet currently on screen; set by showGift and read by onClick, which ignores taps while it
     * is null.
     */
    public RedPack mCurrentRedPack;
    /**
     * Created once on the first showGift and reused, so removeCallbacks in stop and showGift can
     * find the pending timer by identity.
     */
    public Runnable mHideRedPackRunnable;
    public ImageView mRedPacketIv;
    public Animation mFadeInAnimate;

    public LiveRedPacketView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_live_red_pack_view, this);
        mRedPacketIv = (ImageView) findViewById(R.id.img_live_redpacket);
        // mAvLiveActivity comes from the superclass and is used right after super(...), so the
        // superclass constructor must already have set it.
        mFadeInAnimate = AnimationUtils.loadAnimation(mAvLiveActivity, R.anim.fade_in_center);
        mRedPacketIv.setOnClickListener(this);
        // Every constructor starts the view hidden; only showGift makes it visible.
        setVisibility(GONE);
    }

    public LiveRedPacketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_live_red_pack_view, this);
        mRedPacketIv = (ImageView) findViewById(R.id.img_live_redpacket);
        mFadeInAnimate = AnimationUtils.loadAnimation(mAvLiveActivity, R.anim.fade_in_center);
        mRedPacketIv.setOnClickListener(this);
        setVisibility(GONE);
    }

    @TargetApi(11)
    public LiveRedPacketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_live_red_pack_view, this);
        mRedPacketIv = (ImageView) findViewById(R.id.img_live_redpacket);
        mFadeInAnimate = AnimationUtils.loadAnimation(mAvLiveActivity, R.anim.fade_in_center);
        mRedPacketIv.setOnClickListener(this);
        setVisibility(GONE);
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void onClick(View v) {
        if (v == mRedPacketIv) {
            if (mCurrentRedPack == null) {
                return;
            }
            // When isForbidden(false) returns true the tap is dropped before anything changes, and
            // the packet stays shown and tappable.
            if (mAvLiveActivity.isForbidden(false)) {
                return;
            }
            // Disabled before the request so repeat taps cannot send a second grab; each of the
            // task's result callbacks enables it again while the view is alive and its activity is
            // not finishing.
            mRedPacketIv.setEnabled(false);
            new GrabPkgTask(LiveRedPacketView.this).post(mCurrentRedPack);
            // Hides at once instead of waiting for the timer; stop also cancels the pending timer.
            stop();
        }
    }

    /**
     * 展示礼物
     */
    @Override
    public void showGift(ImExtUserInfo userInfo) {
        isShowing = true;
        setVisibility(VISIBLE);
        mRedPacketIv.setEnabled(true);

        clearAnimation();
        startAnimation(mFadeInAnimate);

        // userInfo.redpack must be non-null, because the next line writes to it.
        mCurrentRedPack = userInfo.redpack;
        UserInfo fromUser = userInfo.fromUser;

        // The nickname is stored on the packet itself, so the grab task can name the sender in its
        // chat message.
        mCurrentRedPack.sendNickName = fromUser == null ? "" : fromUser.nickName;
        if (mHideRedPackRunnable == null) {
            mHideRedPackRunnable = () -> stop();
        }
        // If showGift runs again before the timer fires, the old callback is removed so it cannot
        // hide the new packet early.
        removeCallbacks(mHideRedPackRunnable);
        // lastDuration is the postDelayed delay in milliseconds; for example 8000 keeps the packet
        // up for 8 seconds unless it is tapped first.
        postDelayed(mHideRedPackRunnable, userInfo.lastDuration);
    }

    /**
     * 停止
     */
    @Override
    public void stop() {
        removeCallbacks(mHideRedPackRunnable);
        isShowing = false;
        setVisibility(GONE);
    }

    /**
     * 抢红包
     */
    private static class GrabPkgTask extends GsonRequestWrapper<GrabRedPackContent> {

        /**
         * Set by post before start, and read by generalUrl and onSuccess.
         */
        public RedPack mRedPack;
        /**
         * Static class holding only a weak reference, so a request still in flight does not keep
         * the view or its activity alive.
         */
        public WeakReference<LiveRedPacketView> mWeak;

        @Override
        public String generalUrl() {
            AbstractGiftView giftView = mWeak.get();
            // No parameters are built when the view is gone or its activity is finishing.
            if (giftView == null || giftView.mAvLiveActivity.isFinishing()) {
                return "";
            }
            ParamBuilder builder = new ParamBuilder();
            builder.append("lsid", mRedPack.lsid);
            builder.append("redpackId", mRedPack.redpackId);
            // The grab request carries the packet's lsid and redpackId as query parameters, joined
            // with GRAB_RED_PACK by parseGetUrl.
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GRAB_RED_PACK);
        }

        @Override
        public void onAuthFailure(int errorCode) {
            LiveRedPacketView giftView = mWeak.get();
            if (giftView != null && !giftView.mAvLiveActivity.isFinishing()) {
                giftView.mRedPacketIv.setEnabled(true);
                CommonUtil.showToast(giftView.mAvLiveActivity, R.string.live_grab_red_packet_fail, 0);
                // Besides the failure toast, a 403 also calls logout on the application.
                if (errorCode == 403) {
                    BullApplication.getInstance().logout("");
                }
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            LiveRedPacketView giftView = mWeak.get();
            if (giftView != null && !giftView.mAvLiveActivity.isFinishing()) {
                giftView.mRedPacketIv.setEnabled(true);
                CommonUtil.showToast(giftView.mAvLiveActivity, R.string.live_grab_red_packet_fail, 0);
            }
        }

        public void post(RedPack pack) {
            // Set before start so the fields read by generalUrl and onSuccess refer to this
            // packet.
            mRedPack = pack;
            start(1, GrabRedPackContent.class);
        }

        private GrabPkgTask(LiveRedPacketView giftView) {
            mWeak = new WeakReference<>(giftView);
        }


        @Override
        public int getTimeOutMs() {
            // Request timeout in milliseconds, i.e. 5 seconds.
            return 5000;
        }

        @Override
        public void onSuccess(GrabRedPackContent content) {
            LiveRedPacketView giftView = mWeak.get();
            if (giftView != null && !giftView.mAvLiveActivity.isFinishing()) {
                giftView.mRedPacketIv.setEnabled(true);
                // hasPay is tested before success, so a response with hasPay false opens the
                // recharge dialog even when success is true.
                if (content != null && !content.hasPay) {
                    giftView.showRechargeDialog(R.string.live_red_packet_recharge);
                } else if (content != null && content.success) {
                    giftView.mAvLiveActivity.getLiveGiftHelper().updateBackpackTip();

                    // The result is announced in chat only when the packet's causeUid is not the
                    // current user.
                    if (!Session.getInstance().isCurrentUser(mRedPack.causeUid)) {
                        String nickName = mRedPack.sendNickName;
                        // The nickname is cut to its first 5 characters before it goes into the
                        // chat message, e.g. "abcdefgh" becomes "abcde".
                        if (StringUtil.isNotNull(nickName) && nickName.length() > 5) {
                            nickName = nickName.substring(0, 5);
                        }
                        giftView.mAvLiveActivity.getLiveInputHelper().sendSpecialMsg(
                                content.msg + "(" + nickName + "的红包)");
                    }

                    CommonUtil.showToast(content.msg);
                } else {
                    // Reached when content is null or neither branch above applies; a null content
                    // shows the fixed failure string instead of a server message.
                    CommonUtil.showToast(content == null ? giftView.mAvLiveActivity.getString(R.string.live_grab_red_packet_fail) : content.msg);
                }
            }
        }
    }
}
