/*
 * Builds and drives the overlay for a show-style live room: the top bar, bottom chat and controls,
 * scrolling danmaku, gift combos, the entrant effect and the PK panel. initView binds the child
 * views, seeds them with the inherited mLive, registers listeners and starts a LiveInfoTask, and
 * that task's success callback applies the server's Live, forbid, PK, flame and loop-notice state.
 * Most public methods forward events from the activity to one child view behind a null check. The
 * shared state is mLive, mLivePkView and isSvgaDownload. A weak-referencing handler repeats the
 * loop notice, and a weak-referencing SVGA parse callback plays each entrant effect.
 */
package com.belvilor.android.firebull.live.txy.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGAVideoEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.tencent.TIMMessage;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.WeakHandler;
import com.belvilor.android.firebull.content.LiveUserInfoContent;
import com.belvilor.android.firebull.im.content.UserFaceContent;
import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.firebull.im.presenter.LivePkPresenter;
import com.belvilor.android.firebull.im.viewfeatures.LiveGetPkSignView;
import com.belvilor.android.firebull.live.manager.RoomGiftsManager;
import com.belvilor.android.firebull.live.model.PkGame;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.txy.control.LiveRoomControl;
import com.belvilor.android.firebull.live.txy.invite_live.task.LiveInfoTask;
import com.belvilor.android.firebull.live.txy.view.AbstractGiftView;
import com.belvilor.android.firebull.live.txy.view.LiveBottomView;
import com.belvilor.android.firebull.live.txy.view.LiveExistDialog;
import com.belvilor.android.firebull.live.txy.view.LiveGiftComboView;
import com.belvilor.android.firebull.live.txy.view.LiveScrollView;
import com.belvilor.android.firebull.live.txy.view.LiveTopView;
import com.belvilor.android.firebull.live.view.LiveGlobalTipView;
import com.belvilor.android.firebull.live.view.LivePkView;
import com.belvilor.android.firebull.live.wq.view.OnLineTopFragment;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.net.URL;

import org.jetbrains.annotations.NotNull;

public class LiveHallShowFragment extends LiveHallBaseFragment implements LiveInfoTask.LiveInfoListener, View.OnClickListener, LiveGetPkSignView {
    /**
     * Message codes handled by LiveHandler: SHOW_GIFT_BOARD opens the gift board unless the user
     * is forbidden, and SHOW_LOOPER_MSG posts the loop notice and schedules the next one.
     */
    public static final int SHOW_GIFT_BOARD = 1;
    public static final int SHOW_LOOPER_MSG = 2;
    public View mEmptyView;
    public RelativeLayout mEnterAnimLayout;
    public SVGAImageView mEnterSvgaAnimIv;
    public TextView mEnterUserNameTv;
    public ImageView mEnterSpecialTv;

    public FrameLayout mViewContainer;
    public LiveTopView mLiveTopView;
    public LiveBottomView mLiveBottomView;
    public LiveGiftComboView mLiveGiftComboView;
    public LiveScrollView mLiveScrollView;
    public OnLineTopFragment onLineTopFragment;
    public FrameLayout mLivePkViewLayout;
    public LivePkView mLivePkView;
    public LivePkPresenter mLivePkPresenter;

    /**
     * Delay in milliseconds between loop notices. It is only stored when the server sends at least
     * 1000, together with a non-empty loopMsg.
     */
    public int loopInterval;
    public String loopMsg;
    public SVGAParser mSVGAParser;
    /**
     * Set to true when showEnterAnim starts a download. It is cleared by a parse error or when
     * showEnterSvgAnim begins playing, and while it is true isEnterAnimShowing reports true.
     */
    public boolean isSvgaDownload;

    public LiveExistDialog mEndLiveDialog;
    public LiveHandler mHandler;

    public AbstractGiftView mShowGlobalTipView;

    @Override
    public String getFragmentRefer() {
        return "live_show";
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_hall_show_view;
    }

    @Override
    public void initData() {
    }

    /**
     * The Live is stored as a Serializable argument under "extra_live" in a one-entry Bundle.
     */
    public static LiveHallShowFragment getInstance(Live lve) {
        LiveHallShowFragment fragment = new LiveHallShowFragment();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("extra_live", lve);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView() {
        // The handler is created first, so the live-info callback started below can already
        // schedule loop notices.
        mHandler = new LiveHandler(this);
        mEmptyView = mRootView.findViewById(R.id.view_empty);
        mViewContainer = (FrameLayout) mRootView.findViewById(R.id.v_root_container);
        mLiveTopView = (LiveTopView) mRootView.findViewById(R.id.v_live_top);
        mLiveBottomView = (LiveBottomView) mRootView.findViewById(R.id.v_live_bottom);
        mLiveGiftComboView = (LiveGiftComboView) mRootView.findViewById(R.id.lgv_gift_view);
        mLiveScrollView = (LiveScrollView) mRootView.findViewById(R.id.lv_scroll_msg);

        mEnterAnimLayout = mRootView.findViewById(R.id.rlayout_enter_effect);
        mEnterSvgaAnimIv = mRootView.findViewById(R.id.svga_enter_effect);
        mEnterUserNameTv = mRootView.findViewById(R.id.tv_enter_user_name);
        mEnterSpecialTv = mRootView.findViewById(R.id.img_enter_flag);

        mLivePkViewLayout = mRootView.findViewById(R.id.flayout_pk_container);
        mLivePkPresenter = new LivePkPresenter(this);

        mLiveTopView.setLive(mLive, null);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLiveBottomView.getLayoutParams();
        // The bottom panel takes 36% of the screen height, truncated by the int cast. For example,
        // 1920 px gives 691.2, which becomes 691.
        lp.height = (int) (ScreenUtil.getScreenHeight(mActivity) * 0.36);
        mLiveBottomView.setLive(mLive, null);
        mLiveBottomView.setAnchorStatus(mUserInfo.isLiveCreater);
        TextView zzlCountTv = (TextView) mRootView.findViewById(R.id.tv_winner_ticket_count);
        TextView hotDrillTv = (TextView) mRootView.findViewById(R.id.tv_hot_drill_count);
        // Starts the input helper with 20 and 0. The live-info response later replaces these with
        // the server's danmuPrice and danmuCount.
        mActivity.getLiveInputHelper().setLive(mLive, 20, 0);
        mActivity.getLiveGiftHelper().loadGiftData();
        mActivity.getLiveGameHelper().setZzlTotalAmountTv(zzlCountTv);
        mActivity.getLiveGameHelper().setHotDrillCountTv(hotDrillTv);

        // Listeners are registered before the request, so the top and close buttons work while
        // data is loading.
        registerListeners();
        getLiveInfoData();

        // The global tip view is handed to the RoomGiftsManager singleton, so room-wide gift tips
        // can be drawn through it.
        mShowGlobalTipView = new LiveGlobalTipView(mActivity);
        RoomGiftsManager.getInstance().setGlobalGift(mShowGlobalTipView);
    }

    /**
     * Returns false before initView has bound the scroll view.
     */
    public boolean canShowDanmaku() {
        if (mLiveScrollView != null) {
            return mLiveScrollView.canPlayMsg();
        }
        return false;
    }

    public void updateAnchorProperty(String anchorPropertyValue, long activityId, long startTime, long endTime) {
        if (mLiveTopView != null) {
            mLiveTopView.updateAnchorProperty(anchorPropertyValue, activityId, startTime, endTime);
        }
    }

    public void addChatRoomMsg(TIMMessage message) {
        if (mLiveBottomView != null) {
            mLiveBottomView.addChatRoomMsg(message);
        }
    }

    /**
     * True once the inherited root view exists. Callers can use it to tell whether the forwarding
     * methods have views to reach.
     */
    public boolean hasInit() {
        return mRootView != null;
    }

    /**
     * 请求获取直播间数据
     */
    private void getLiveInfoData() {
        // Uses an anonymous listener rather than this fragment. The fragment's own
        // LiveInfoListener methods serve only the re-query started from the end-live dialog.
        new LiveInfoTask(mActivity, mLive.lsid, false, true, true, new LiveInfoTask.LiveInfoListener() {

            @Override
            public void onGetLiveInfoSuccess(LiveUserInfoContent liveUserInfoContent) {
                // The result arrives asynchronously, so it is dropped if the activity is gone or
                // finishing.
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                // A kicked user sees a toast, the activity is finished, and the rest of the state
                // is never applied.
                if (liveUserInfoContent != null && liveUserInfoContent.isKicked) {
                    CommonUtil.showToast(mActivity.getString(R.string.s_is_kicked_live));
                    mActivity.finish();
                    return;
                }
                if (liveUserInfoContent != null && liveUserInfoContent.live != null) {
                    // The fresh server Live replaces the local one and is pushed to the activity
                    // together with its red-pack wrapper.
                    mLive = liveUserInfoContent.live;
                    mActivity.setLive(mLive,liveUserInfoContent.fcRedPackWrapper);

                    // The first message is posted as a notice before the status check, so it shows
                    // even when the dialog for an ended live follows.
                    if (StringUtil.isNotNull(liveUserInfoContent.firstMsg)) {
                        TIMMessage tiMessage = new TIMMessage();
                        tiMessage.addElement(ImExtUserInfo.getCustomNoticeElem(liveUserInfoContent.firstMsg));
                        addChatRoomMsg(tiMessage);
                    }
                    // Any status other than 100 opens the end-live dialog and returns early. In
                    // that case the forbid, PK, flame and loop-notice setup below never runs.
                    if (mLive.liveStatus != 100) {
                        showEndLiveDialog();
                        return;
                    }
                    updateForbidInfo(liveUserInfoContent);

                    mActivity.getLiveGiftHelper().setHasWinGame(liveUserInfoContent.winnerEight);

                    mActivity.getLiveInputHelper().setLive(mLive, liveUserInfoContent.danmuPrice, liveUserInfoContent.danmuCount);
                    mLiveTopView.setLive(mLive, liveUserInfoContent);
                    mLiveBottomView.setLive(mLive, liveUserInfoContent);
                    mLiveBottomView.setPkOpen(liveUserInfoContent.pkOpen);
                    // The user entered while a PK was running. A creator requests a PK sign for
                    // the other anchor: if they are anchorInfo the opponent is invitedAnchorInfo,
                    // otherwise the opponent is anchorInfo.
                    if (null != liveUserInfoContent.pkWrapper) {
                        if (mUserInfo.isLiveCreater) {
                            if (mUserInfo.uid.equals(liveUserInfoContent.pkWrapper.anchorInfo.uid)) {
                                mLivePkPresenter.getPkSign(true, liveUserInfoContent.pkWrapper.invitedAnchorInfo.uid);
                            } else {
                                mLivePkPresenter.getPkSign(true, liveUserInfoContent.pkWrapper.anchorInfo.uid);
                            }
                        }
                        showPkMatchView(liveUserInfoContent.pkWrapper);
                        updatePk(liveUserInfoContent.pkWrapper);
                        // The pkEnd branch of updatePk only calls pkEnd, so the final progress bar
                        // is filled here separately.
                        if ("pkEnd".equals(liveUserInfoContent.pkWrapper.pkStatus)) {
                            mLivePkView.updatePkProgressBar(liveUserInfoContent.pkWrapper);
                        }
                    }
                    // The remaining flame count is persisted under flag_remain_flame_count before
                    // the bottom view's display is refreshed.
                    PrefsUtil.saveCommonIntPrefs("flag_remain_flame_count", liveUserInfoContent.remainFire);
                    updateFlameCount();
                    // The first notice appears one interval after entry. With an interval of
                    // 60000, it shows after 60 s, and showLooperMsg then reschedules itself every
                    // 60 s.
                    if (mHandler != null && liveUserInfoContent.loopInterval >= 1000 && StringUtil.isNotNull(liveUserInfoContent.loopMsg)) {
                        loopInterval = liveUserInfoContent.loopInterval;
                        loopMsg = liveUserInfoContent.loopMsg;
                        mHandler.sendEmptyMessageDelayed(SHOW_LOOPER_MSG, loopInterval);
                    }
                    Analytics.getInstance().event("lls", "lsid:" + liveUserInfoContent.live.lsid,
                            "plt:" + (mLive != null ? mLive.source : ""), "seq:" + mActivity.getSeqId(),
                            "liveStatus:" + liveUserInfoContent.live.liveStatus);
                } else {
                    // A response without a Live is recorded with liveStatus -1, the same value the
                    // failure path uses.
                    Analytics.getInstance().event("lls", "lsid:" + mLive.lsid, "plt:" + mLive.source, "seq:" + mActivity
                            .getSeqId(), "liveStatus:-1");
                }
            }

            @Override
            public void onGetLiveInfoFail() {
                // On failure the guard badge is hidden and the event is logged with liveStatus -1.
                mLiveTopView.setGuardGone();
                Analytics.getInstance().event("lls", "lsid:" + mLive.lsid, "plt:" + mLive.source,
                        "seq:" + mActivity.getSeqId(), "liveStatus:-1");
            }
        }).start(LiveUserInfoContent.class);
    }

    /**
     * Returns 0 when there is no Live or no anchor.
     */
    public int getFansCount() {
        if (mLive != null && mLive.anchor != null) {
            return mLive.anchor.fansCount;
        }
        return 0;
    }

    /**
     * Returns 0 before the top view is bound.
     */
    public int getOnlineCount() {
        if (mLiveTopView != null) {
            return mLiveTopView.getOnlineCount();
        }
        return 0;
    }

    public void showDanmaku(ImExtUserInfo imExtUserInfo) {
        if (mLiveScrollView != null) {
            mLiveScrollView.showScrollView(imExtUserInfo);
        }
    }

    public void switchFlashMode(boolean isFlash) {
        if (mLiveBottomView != null) {
            mLiveBottomView.switchFlashMode(isFlash);
        }
    }

    public void setFlashAble(boolean isAble) {
        if (mLiveBottomView != null) {
            mLiveBottomView.setFlashAble(isAble);
        }
    }

    public void setWarringContent(String eventCondition) {
        if (mLiveTopView != null) {
            mLiveTopView.showWarringCard(true, eventCondition);
        }
    }

    public void setWhiteContent(ImExtUserInfo imExtUserInfo) {
        if (mLiveTopView != null) {
            // The same warning card is reused. Passing false with the message data shows the
            // non-warning variant.
            mLiveTopView.showWarringCard(false, imExtUserInfo.data);
        }
    }

    public void showComboView(ImExtUserInfo imExtUserInfo) {
        if (mLiveGiftComboView != null) {
            mLiveGiftComboView.showComboView(imExtUserInfo);
        }
    }

    /**
     * 更新在线人数
     *
     * @param count
     */
    public void updateOnlineCount(int count) {
        if (mLiveTopView != null) {
            mLiveTopView.updateOnlineCount(count);
        }
    }

    public void updateFansCount(int fansCount) {
        if (mLiveTopView != null) {
            mLiveTopView.updateFansCount(fansCount);
        }
    }

    private void registerListeners() {
        mEmptyView.setOnClickListener(this);
        // On the first request, the online top list is created lazily and only when the Live has
        // both a chatroom id and an lsid. Later requests reuse the same instance, switch its state
        // and show it again. commitAllowingStateLoss lets the transaction run even after state was
        // saved, and any exception is logged rather than thrown.
        mLiveTopView.setOnShowTopList(state -> {
            try {
                if (onLineTopFragment == null) {
                    if (null != mLive && StringUtil.isNotNull(mLive.chatroomId) && StringUtil.isNotNull(mLive.lsid)) {
                        if (null != mActivity && !mActivity.isFinishing()) {
                            onLineTopFragment = OnLineTopFragment.getInstance(mLive, state);
                            mActivity.getSupportFragmentManager().beginTransaction().add(R.id.container, onLineTopFragment).commitAllowingStateLoss();
                        }
                    }
                } else {
                    if (null != mActivity && !mActivity.isFinishing()) {
                        onLineTopFragment.changeState(state);
                        mActivity.getSupportFragmentManager().beginTransaction().show(onLineTopFragment).commitAllowingStateLoss();
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        });
        // The close button first hides the top list. The creator then gets the close confirmation,
        // and a viewer exits the room directly.
        mLiveTopView.setOnCloseLiveListener(() -> {
            hideOnlineTopFragment();
            if (mUserInfo.isLiveCreater) {
                mActivity.hostCloseAlertDialog();
            } else {
                mActivity.onMemberExit();
            }
        });
    }

    /**
     * Returns null before the top view is bound. Callers must handle that.
     */
    public PointF getFlamePointF() {
        if (null != mLiveTopView) {
            return mLiveTopView.getFlamePointF();
        }
        return null;
    }

    /**
     * Only viewers have a flame counter to refresh. The creator is skipped.
     */
    public void updateFlameCount() {
        if (null != mUserInfo && !mUserInfo.isLiveCreater) {
            if (null != mLiveBottomView) {
                mLiveBottomView.updateRemainFlameCount();
            }
        }
    }

    /**
     * There is no null check here, so this must only be called after initView.
     */
    public boolean isGuard() {
        return mLiveTopView.isGuard();
    }

    /**
     * The view is detached from any previous parent first, because ViewGroup.addView throws if the
     * child already has a parent.
     */
    public void addFragmentChildView(View view) {
        if (mViewContainer != null) {
            removeFragmentChildView(view);
            mViewContainer.addView(view);
        }
    }

    public void removeFragmentChildView(View view) {
        if (view != null && view.getParent() != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the empty area hides the top list, triggers camera focus and collapses the chat
        // layout.
        if (v == mEmptyView) {//点击空白处
            hideOnlineTopFragment();
            if (mActivity != null && !mActivity.isFinishing()) {
                mActivity.autoCaremaFoucs();
                if (mLiveBottomView != null) {
                    mLiveBottomView.updateChatMsgLayout(false);
                }
            }
        }
    }

    /**
     * The chat layout is collapsed on pause, so it is not left expanded when the fragment returns.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (mLiveBottomView != null) {
            mLiveBottomView.updateChatMsgLayout(false);
        }
    }

    /**
     * Reached only through the end-live dialog's re-query. A failed query still closes the room,
     * passing no Live.
     */
    @Override
    public void onGetLiveInfoFail() {
        mActivity.onCloseExitRoom(null);
    }

    @Override
    public void onGetLiveInfoSuccess(LiveUserInfoContent liveUserInfo) {
        LogUtil.d("------获取信息  直播结束");
        if (liveUserInfo != null && liveUserInfo.live != null) {
            mActivity.onCloseExitRoom(liveUserInfo.live);
        } else {
            mActivity.onCloseExitRoom(null);
        }
    }

    /**
     * The nickname is cut to its first 4 characters, and "..." is always inserted after it. For
     * example, "Alexander" becomes "Alex...进入了直播间", with the yellow span covering indexes 0 to 4.
     * isSvgaDownload is cleared because the download phase is over. A delay of 0 or less becomes 3
     * s, after which the layout is hidden and the animation stopped.
     */
    private void showEnterSvgAnim(int delaySeconds, String specialFlag, SVGAVideoEntity videoItem, UserInfo info) {
        mEnterAnimLayout.setVisibility(View.VISIBLE);
        mEnterSvgaAnimIv.setVideoItem(videoItem);
        mEnterSvgaAnimIv.startAnimation();
        String nickName = info.nickName;
        if (nickName.length() > 4) {
            nickName = nickName.substring(0, 4);
        }
        String tvCotent = String.format("%1$s...进入了直播间", nickName);
        SpannableString spna = new SpannableString(tvCotent);
        spna.setSpan(new ForegroundColorSpan(Color.parseColor("#FFD134")), 0, nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEnterUserNameTv.setText(spna);
        ImageLoaderUtil.loadImage(specialFlag, mEnterSpecialTv);
        isSvgaDownload = false;
        if (delaySeconds <= 0) {
            delaySeconds = 3;
        }
        mEnterSvgaAnimIv.postDelayed(() -> {
            mEnterAnimLayout.setVisibility(View.GONE);
            mEnterSvgaAnimIv.stopAnimation(true);
        }, delaySeconds * 1000);

    }

    /**
     * The conditions are rechecked on every run. The notice is posted and the next run is
     * scheduled, so the loop continues until loopMsg or loopInterval stops qualifying or the
     * handler clears its queue.
     */
    private void showLooperMsg() {
        if (StringUtil.isNotNull(loopMsg) && loopInterval >= 1000) {
            TIMMessage timMessage = new TIMMessage();
            timMessage.addElement(ImExtUserInfo.getCustomNoticeElem(loopMsg));
            addChatRoomMsg(timMessage);
            mHandler.sendEmptyMessageDelayed(SHOW_LOOPER_MSG, loopInterval);
        }
    }

    public void setTaskTipGone() {
        if (mLiveBottomView != null) {
            mLiveBottomView.setTaskTipGone();
        }
    }

    /**
     * The top list is hidden whenever this page stops being visible to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            hideOnlineTopFragment();
        }
    }

    /**
     * Returns whatever hideOnlineTopFragment reports.
     */
    @Override
    public boolean onBackPressed() {
        return hideOnlineTopFragment();
    }

    /**
     * Returns true when the top list is not added or not visible, so there is nothing to hide.
     * Returns false after issuing a hide, even if the transaction threw and the exception was
     * logged.
     */
    public boolean hideOnlineTopFragment() {
        if (null != onLineTopFragment && onLineTopFragment.isAdded() && onLineTopFragment.isVisible()) {
            try {
                mActivity.getSupportFragmentManager().beginTransaction().hide(onLineTopFragment).commitAllowingStateLoss();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * The flag is raised before parsing, so isEnterAnimShowing reports busy during the download.
     * The parser is created once and reused. Any running effect is stopped before the new one is
     * parsed, and a bad URL is logged.
     */
    public void showEnterAnim(String enterEffecUrl, String specialFlag, UserInfo info, int delaySeconds) {
        if (null != mActivity && !mActivity.isFinishing()) {
            isSvgaDownload = true;
            if (mSVGAParser == null) {
                mSVGAParser = new SVGAParser(mActivity);
            }
            if (mEnterSvgaAnimIv.isAnimating()) {
                mEnterSvgaAnimIv.stopAnimation(true);
            }
            try {
                GiftSVGAParser giftSVGAParser = new GiftSVGAParser(LiveHallShowFragment.this, specialFlag,
                        info,
                        delaySeconds);
                mSVGAParser.parse(new URL(enterEffecUrl), giftSVGAParser);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    public boolean isEnterAnimShowing() {
        // Also returns true when the activity is finishing and the root view exists, so a closing
        // room reports the effect as busy.
        return (null != mActivity && null != mRootView && mActivity.isFinishing()) || isSvgaDownload || mEnterSvgaAnimIv.isAnimating();
    }

    public void stopEnterAnim() {
        if (null != mActivity && !mActivity.isFinishing()) {
            mEnterSvgaAnimIv.stopAnimation(true);
        }
    }

    /**
     * Holds the fragment through a WeakReference, so a pending download does not keep the fragment
     * reachable. Both callbacks do nothing if the fragment is gone or its activity is finishing.
     */
    private static class GiftSVGAParser implements SVGAParser.ParseCompletion {

        public WeakReference<LiveHallShowFragment> mOwner;

        public UserInfo userInfo;
        public String specialPic;
        public int delaySeconds;

        /**
         * Clears the download flag so that isEnterAnimShowing stops reporting busy, then shows an
         * error message.
         */
        @Override
        public void onError() {
            LiveHallShowFragment owner = mOwner.get();
            if (null != owner && !owner.mActivity.isFinishing()) {
                owner.isSvgaDownload = false;
                UIUtils.INSTANCE.showShortMessage(owner.mRootView, R.string.status_anim_error);
            }
        }

        @Override
        public void onComplete(@NotNull SVGAVideoEntity videoItem) {
            LiveHallShowFragment owner = mOwner.get();
            if (null != owner && !owner.mActivity.isFinishing()) {
                owner.showEnterSvgAnim(delaySeconds, specialPic, videoItem, userInfo);
            }
        }

        private GiftSVGAParser(LiveHallShowFragment owner, String flag, UserInfo info, int delaySeconds) {
            this.delaySeconds = delaySeconds;
            this.specialPic = flag;
            this.userInfo = info;
            this.mOwner = new WeakReference<>(owner);
        }
    }

    /**
     * Holds the fragment through WeakHandler. If the fragment or its activity is gone or
     * finishing, every pending message is removed, which also ends the loop-notice chain.
     */
    private static class LiveHandler extends WeakHandler<LiveHallShowFragment> {

        private LiveHandler(LiveHallShowFragment tart) {
            super(tart);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveHallShowFragment fragment = getOwner();
            if (null == fragment || null == fragment.mActivity || fragment.mActivity.isFinishing()) {
                removeCallbacksAndMessages(null);
                return;
            }
            AvLiveActivity avLiveActivity = fragment.mActivity;
            switch (msg.what) {
                case SHOW_GIFT_BOARD:
                    // The gift board is not opened while the user is forbidden.
                    if (avLiveActivity.isForbidden(true)) {
                        return;
                    }
                    avLiveActivity.getLiveGiftHelper().showGiftBoardView("xiu");
                    break;
                case SHOW_LOOPER_MSG:
                    fragment.showLooperMsg();
                    break;
            }
        }
    }

    /**
     * There is no null check, so this must only be called after initView.
     */
    public void updateHotTop(ImExtUserInfo info) {
        mLiveTopView.startScaleAnimate(info);
    }

    /**
     * Ignored unless the uid is non-empty and matches the current anchor. The follow flag is
     * copied into mLive so that later reads of the Live agree with the top view.
     */
    public void updateLikeStatus(Anchor anchor) {
        if (anchor != null && !StringUtil.isNull(anchor.uid)) {
            if (mLiveTopView != null && anchor.uid.equals(mLive.anchor.uid)) {
                mLive.anchor.isFocus = anchor.isFocus;
                mLiveTopView.updateLikeStatus(anchor);
            }
        }
    }


    @Override
    public void getPkSignSuccess(boolean isCreate, int roomId, String userId, String userSig, String audioSig) {
        LiveRoomControl.getInstance().startPk(mActivity, isCreate, roomId, userId, userSig, audioSig);
    }

    @Override
    public void getPkSignFail(String msg) {
        UIUtils.INSTANCE.showShortMessage(mRootView, msg);
    }

    public void setPKStatus(boolean startPk) {
        if (mLiveBottomView != null) {
            mLiveBottomView.setPKStatus(startPk);
        }
    }

    public void pkGiveUp() {
        if (null != mLivePkView)
            mLivePkView.pkGiveUp();
    }

    /**
     * pk状态更改
     *
     * @param pkGame
     */
    public void updatePk(PkGame pkGame) {
        // Dispatches on the status string. A null game, or any status not listed, changes nothing.
        PkGame game = pkGame;
        if (game == null) {
            return;
        }
        switch (game.pkStatus) {
            // Only the creator is shown the PK invitation.
            case "pkInvited":
                /**
                 * pk邀请
                 */
                if (mUserInfo.isLiveCreater) {
                    mActivity.getLivePkHelper().showPkInviteView(game);
                }
                break;
            // Once the invite is accepted, the creator requests a sign for the invited anchor,
            // passing false for isCreate where the entry path passes true.
            case "pkAccept":
                /**
                 * pk准备中
                 */
                if (mUserInfo.isLiveCreater) {
                    mLivePkPresenter.getPkSign(false, game.invitedAnchorInfo.uid);
                }
                break;
            // The top bar is switched to PK mode and the PK panel is attached.
            case "pkMatch":
                mLiveTopView.pking();
                showPkMatchView(game);
                break;
            // Only the creator is told about the refusal, and their top bar leaves PK mode.
            case "pkRefused":
                if (mUserInfo.isLiveCreater) {
                    UIUtils.INSTANCE.showShortMessage(mRootView, R.string.live_pk_refuse);
                    mLiveTopView.pkcancel();
                }
                break;
            case "pkUpdate":
                if (null != mLivePkView)
                    mLivePkView.updatePkProgress(pkGame);
                if (null != mLiveTopView) {
                    mLiveTopView.pking();
                }
                break;
            case "pkReady":
                if (null != mLivePkView)
                    mLivePkView.pkReady(pkGame);
                break;
            case "pkAgain":
                /**
                 * pk重新来过
                 */
                if (null != mLivePkView)
                    mLivePkView.pkAgain(pkGame);
                break;
            // Tears the PK down in order: the panel's give-up, the level URL, the live size reset,
            // emptying the container and clearing the bottom PK flag. A notice is then posted to
            // chat. The creator also gives up the PK in LiveRoomControl, and finally the top bar
            // leaves PK mode.
            case "pkCancel":
                /**
                 * pk取消
                 */
                if (null != mLivePkView)
                    mLivePkView.pkGiveUp();
                if (null != mLiveTopView) {
                    mLiveTopView.updatePkLevelUrl(pkGame);
                }
                mActivity.resetLiveSize();
                mLivePkViewLayout.removeAllViews();
                setPKStatus(false);
                TIMMessage timMessage = new TIMMessage();
                timMessage.addElement(ImExtUserInfo.getCustomNoticeElem("一方主播已结束PK"));
                addChatRoomMsg(timMessage);
                if (mUserInfo.isLiveCreater) {
                    LiveRoomControl.getInstance().giveUpPk(mActivity.getInitSDRole());
                }
                mLiveTopView.pkcancel();
                break;
            // The panel shows the result, and the top bar stays in PK mode with the updated level
            // image.
            case "pkEnd":
                if (null != mLivePkView)
                    mLivePkView.pkEnd(pkGame);
                if (null != mLiveTopView) {
                    mLiveTopView.pking();
                    mLiveTopView.updatePkLevelUrl(pkGame);
                }
                break;
            default:
        }
    }

    /**
     * The PK view is created once and detached from any old parent before it is added again.
     * resetPkSize returns the size the panel is laid out with. The creator's role is switched for
     * PK. The action_close_pk_view broadcast goes out after every attach.
     */
    private void showPkMatchView(PkGame pkGame) {
        if (null == mLivePkView) {
            mLivePkView = new LivePkView(mActivity);
        }
        if (mLivePkView.getParent() != null) {
            ViewGroup parent = (ViewGroup) mLivePkView.getParent();
            parent.removeView(mLivePkView);
        }
        int size = mActivity.resetPkSize();
        mLivePkViewLayout.addView(mLivePkView);
        mLivePkView.showPkMatchView(pkGame, size);
        setPKStatus(true);
        if (mUserInfo.isLiveCreater)
            LiveRoomControl.getInstance().changeRole(true,mActivity.getInitSDRole());
        Intent mIntent = new Intent("action_close_pk_view");
        mActivity.sendBroadcast(mIntent);
    }

    /**
     * Does nothing unless the response marks the user forbidden. The server reason is used when
     * present, otherwise the default forbidden string.
     */
    private void updateForbidInfo(LiveUserInfoContent userInfoContent) {
        if (userInfoContent.isForbid && null != mActivity) {
            ImExtUserInfo imExtUserInfo = new ImExtUserInfo();
            imExtUserInfo.isForbid = true;
            if (StringUtil.isNotNull(userInfoContent.forbidReason)) {
                imExtUserInfo.forbidReason = userInfoContent.forbidReason;
            } else {
                imExtUserInfo.forbidReason = mActivity.getResources().getString(R.string.live_has_forbidden);
            }
            mActivity.forbid(imExtUserInfo);
        }
    }

    /**
     * 获取邀请Pk的信息类
     *
     * @return
     */
    public PkGame getInvitePkGameInfo() {
        // Returns null when there is no PK view or it holds no game.
        if (null == mLivePkView || null == mLivePkView.getPkGame()) {
            return null;
        }
        return mLivePkView.getPkGame();
    }

    /**
     * 更新群成员
     *
     * @param groupMembers
     */
    public void refreshGroupMembers(UserFaceContent groupMembers) {
        // Does nothing before the top view is bound.
        if (mLiveTopView != null)
            mLiveTopView.refreshGroupMember(groupMembers);
    }

    /**
     * The dialog is created once and cannot be cancelled by the user. If it is already showing,
     * the call returns without showing a second one.
     */
    public void showEndLiveDialog() {
        if (null != mActivity && !mActivity.isFinishing()) {
            if (null == mEndLiveDialog) {
                mEndLiveDialog = new LiveExistDialog(mActivity);
                mEndLiveDialog.setCancelable(false);
            } else if (mEndLiveDialog.isShowing()) return;
            mEndLiveDialog.showDialog(-1, mActivity.getResources().getString(R.string.live_closed_recommend), mActivity.getString(R.string.app_sure), "",
                    new LiveExistDialog.LiveDialogListener() {
                        @Override
                        public void posListener() {
                            // Confirming re-queries the room with this fragment as the listener,
                            // so the result reaches onGetLiveInfoSuccess or onGetLiveInfoFail and
                            // closes the room. The dialog is dismissed right after the query
                            // starts.
                            new LiveInfoTask(mActivity, mLive.lsid, false, LiveHallShowFragment.this).start(LiveUserInfoContent
                                    .class);
                            if (!mActivity.isFinishing()) {
                                mEndLiveDialog.dismiss();
                            }
                        }

                        @Override
                        public void cancleListener() {
                            // Cancelling only dismisses the dialog. The user stays in the room.
                            if (!mActivity.isFinishing()) {
                                mEndLiveDialog.dismiss();
                            }
                        }
                    });
        }
    }
}
