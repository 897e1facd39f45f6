/*
 * Shows a banner that scrolls global broadcast messages across the live room. showGift sets the
 * text (the raw data for "float_notice", otherwise a format filled with the sender's nickname, the
 * anchor's nickname and the data). It then waits for a pre-draw pass to learn the text width and
 * slides the text from the right screen edge to past the left edge over lastDuration ms, with a
 * light sweep starting halfway through. showGift also decides whether to show the go-to-other-room
 * icon. Tapping the go-live control opens a confirm dialog; on confirm, getLiveInfoData fetches
 * the other room and enters it only if it is still live.
 */
package com.belvilor.android.firebull.live.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.content.LiveUserInfoContent;
import com.belvilor.android.firebull.dialog.CommonDialog;
import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.firebull.live.txy.LiveUtil;
import com.belvilor.android.firebull.live.txy.invite_live.task.LiveInfoTask;
import com.belvilor.android.firebull.ui.animation.SimpleAnimationListener;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 全局提示View
 */
public class LiveGlobalTipView extends AbsLiveFragmentChildView implements View.OnClickListener {

    public TextView mGlobalTipTv;
    public ImageView mLightImg;

    /**
     * Created lazily on the first go-live tap and reused afterwards.
     */
    public CommonDialog mCommonDialog;
    public ImageView mTurnIntoOtherLive;
    /**
     * The last message passed to showGift; the click handler and getLiveInfoData read its lsid.
     */
    public ImExtUserInfo mImExtUserInfo;

    public LiveGlobalTipView(Context context) {
        super(context);
        // Inflation and the dip conversions use mAvLiveActivity, so they rely on the superclass
        // constructor having already set it.
        RelativeLayout.inflate(mAvLiveActivity, R.layout.include_live_global_tip_view, this);
        mGlobalTipTv = (TextView) findViewById(R.id.tv_global_tip);
        mLightImg = (ImageView) findViewById(R.id.img_light);
        mTurnIntoOtherLive = (ImageView) findViewById(R.id.img_into_other_live);
        // Fixed 55dp height and 90dp top margin in a FrameLayout parent; at density 3 this is 165
        // px high with a 270 px margin.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = ScreenUtil.dip2px(mAvLiveActivity, 55);
        layoutParams.topMargin = ScreenUtil.dip2px(mAvLiveActivity, 90);
        setLayoutParams(layoutParams);
        findViewById(R.id.tv_go_live).setOnClickListener(this);
    }

    public LiveGlobalTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(mAvLiveActivity, R.layout.include_live_global_tip_view, this);

        mGlobalTipTv = (TextView) findViewById(R.id.tv_global_tip);
        mLightImg = (ImageView) findViewById(R.id.img_light);
        mTurnIntoOtherLive = (ImageView) findViewById(R.id.img_into_other_live);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = ScreenUtil.dip2px(mAvLiveActivity, 55);
        layoutParams.topMargin = ScreenUtil.dip2px(mAvLiveActivity, 90);
        setLayoutParams(layoutParams);
        findViewById(R.id.tv_go_live).setOnClickListener(this);
    }

    public LiveGlobalTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        RelativeLayout.inflate(mAvLiveActivity, R.layout.include_live_global_tip_view, this);

        mGlobalTipTv = (TextView) findViewById(R.id.tv_global_tip);
        mLightImg = (ImageView) findViewById(R.id.img_light);
        mTurnIntoOtherLive = (ImageView) findViewById(R.id.img_into_other_live);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = ScreenUtil.dip2px(mAvLiveActivity, 55);
        layoutParams.topMargin = ScreenUtil.dip2px(mAvLiveActivity, 90);
        setLayoutParams(layoutParams);

        findViewById(R.id.tv_go_live).setOnClickListener(this);
    }

    private void getLiveInfoData() {
        // Looks up the room named by the stored message's lsid; results arrive in the listener
        // below.
        new LiveInfoTask(mAvLiveActivity, mImExtUserInfo.lsid, false, true, new LiveInfoTask.LiveInfoListener() {
            @Override
            public void onGetLiveInfoSuccess(LiveUserInfoContent liveUserInfoContent) {
                if (liveUserInfoContent == null || liveUserInfoContent.live == null) {
                    CommonUtil.showToast(mAvLiveActivity, R.string.live_info_fail_retry, Toast.LENGTH_LONG);
                    return;
                }
                // Only a liveStatus of 100 counts as open; any other value shows the "closed"
                // toast instead of entering the room.
                if (liveUserInfoContent.live.liveStatus != 100) {
                    CommonUtil.showToast(mAvLiveActivity, R.string.live_has_closed, Toast.LENGTH_SHORT);
                    return;
                }
                LiveUtil.gotoLive(mAvLiveActivity, liveUserInfoContent.live);
            }

            @Override
            public void onGetLiveInfoFail() {
            }
        }).start(LiveUserInfoContent.class);
    }

    /**
     * 获取昵称
     */
    private String getNickName(ImExtUserInfo info, boolean isAnchor) {
        // For the anchor, the name comes from anchorNickName; for the sender, it comes from
        // fromUser. An empty result falls back to a localized generic label.
        String nickName = "";
        if (isAnchor) {
            nickName = info.anchorNickName;
        } else {
            UserInfo fromUser = info.fromUser;
            if (fromUser != null) {
                nickName = fromUser.nickName;
            }
        }
        if (StringUtil.isNull(nickName)) {
            nickName = mAvLiveActivity.getString(isAnchor ? R.string.live_anchor : R.string.live_user);
        }
        return nickName;
    }

    private void startFlashLightAnimate() {
        // Clearing first lets a new message restart the sweep rather than overlap a running one.
        mLightImg.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(mAvLiveActivity, R.anim.slide_out_right);
        animation.setDuration(1000);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The light image is hidden once the sweep finishes, so it only appears during the
                // animation.
                mLightImg.setVisibility(View.GONE);
            }
        });
        mLightImg.startAnimation(animation);
        mLightImg.setVisibility(View.VISIBLE);
    }


    /**
     * View做水平平移属性动画
     */
    public void horizontalRun(View view, long duration,float transX) {
        view.setVisibility(VISIBLE);
        // Animates from the screen width to -transX. With a 1080 px screen and a 600 px wide text,
        // translationX goes linearly from 1080 to -600, from just off the right edge to just off
        // the left.
        ValueAnimator translationX = ValueAnimator.ofFloat(ScreenUtil.getScreenWidth(mAvLiveActivity), -transX);
        translationX.setTarget(view);
        translationX.setInterpolator(new LinearInterpolator());
        translationX.setDuration(duration).start();
        // The movement comes from this listener, which copies each animated value into the view's
        // translationX.
        translationX.addUpdateListener(animation ->
                view.setTranslationX((Float) animation.getAnimatedValue()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_go_live) {
            // Returns only when the activity exists and is finishing.
            if (mAvLiveActivity != null && mAvLiveActivity.isFinishing()) {
                return;
            }
            // Taps do nothing while the go-to-room icon is hidden.
            if (mTurnIntoOtherLive.getVisibility() == GONE) {
                return;
            }
            // An already visible dialog is not shown again, so repeated taps do not stack dialogs.
            if (mCommonDialog != null && mCommonDialog.isShowing()) {
                return;
            }
            if (mCommonDialog == null) {
                mCommonDialog = new CommonDialog(mAvLiveActivity);
                mCommonDialog.setMessage(getResources().getString(R.string.live_exit_room));
                mCommonDialog.setPositiveListener(R.string.app_sure, view -> {
                    mCommonDialog.hideDialog();
                    if (mImExtUserInfo != null && StringUtil.isNotNull(mImExtUserInfo.lsid)) {
                        Live live = mAvLiveActivity.getLive();
                        // The room info is fetched only when the message's room differs from the
                        // current one. The same room, or an unknown current room, shows the
                        // "already in room" toast instead.
                        if (live != null && StringUtil.isNotNull(live.lsid) && !mImExtUserInfo.lsid.equals(live.lsid)) {
                            getLiveInfoData();
                        } else {
                            CommonUtil.showToast(mAvLiveActivity, R.string.live_has_in_room, Toast.LENGTH_SHORT);
                        }
                    }
                });

                mCommonDialog.setCancelListener(R.string.app_cancel, view -> mCommonDialog.hideDialog());

            }
            mCommonDialog.showDialog();
        }
    }

    @Override
    public void showGift(final ImExtUserInfo imUserInfo) {
        // A null message is ignored and leaves the previous state in place.
        if (imUserInfo == null) {
            return;
        }
        mImExtUserInfo = imUserInfo;
        if ("float_notice".equals(imUserInfo.type)) {
            mGlobalTipTv.setText(imUserInfo.data);
        } else {
            String nickName = getNickName(imUserInfo, false);
            String anchorNickName = getNickName(imUserInfo, true);
            mGlobalTipTv.setText(String.format(getResources().getString(R.string.live_global_tip), nickName, anchorNickName, imUserInfo.data));
        }
        // The text width is known only after layout. This pre-draw listener removes itself, so it
        // runs once per call, and posts the slide to the main thread.
        mGlobalTipTv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mGlobalTipTv.getViewTreeObserver().removeOnPreDrawListener(this);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The text is hidden for a moment; horizontalRun makes it visible again as
                        // it starts from the right edge.
                        mGlobalTipTv.setVisibility(GONE);
                        // Passing the text width makes the slide end with the text fully past the
                        // left edge.
                        horizontalRun(mGlobalTipTv,imUserInfo.lastDuration,mGlobalTipTv.getWidth());
                    }
                });
                return true;
            }
        });
        //礼物不在当前直播间提示
        Live live = mAvLiveActivity.getLive();
        // The icon shows only when the message has an lsid that differs from the current room (or
        // the current room is unknown) and its type is "other_room_gift" or "float_notice".
        if (StringUtil.isNotNull(imUserInfo.lsid)) {
            if (live != null && StringUtil.isNotNull(live.lsid) && live.lsid.equals(imUserInfo.lsid)) {//当前直播间
                mTurnIntoOtherLive.setVisibility(GONE);
            } else {
                //“other_room_gift”:其他直播间礼物，float_notice：全局信息
                if (imUserInfo.type.equals("other_room_gift") || "float_notice".equals(imUserInfo.type)) {
                    mTurnIntoOtherLive.setVisibility(VISIBLE);
                } else {//其他类型不显示前往其他直播间
                    mTurnIntoOtherLive.setVisibility(GONE);
                }
            }
        } else {
            mTurnIntoOtherLive.setVisibility(GONE);
        }
        //直播间创建者不显示“前往直播间”
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        // A room creator never sees the icon, whatever was decided above.
        if(userInfo != null && userInfo.isLiveCreater){
            mTurnIntoOtherLive.setVisibility(GONE);
        }
        // The light sweep starts at half the message duration; for example, a lastDuration of 8000
        // ms starts it at 4000 ms.
        postDelayed(() -> startFlashLightAnimate(), imUserInfo.lastDuration / 2);
        super.showGift(imUserInfo);
    }
}
