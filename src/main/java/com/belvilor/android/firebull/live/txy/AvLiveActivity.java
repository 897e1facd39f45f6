/*
 * Runs one live video room for either the broadcaster or a viewer, chosen by the "usercreater"
 * extra. onCreate calls init, which reads the extras, builds the views and a two-page pager,
 * enters the room through LiveControl, and registers a connectivity receiver and an orientation
 * listener. Room, camera, audio and video callbacks post delayed messages to AvLiveHandler; if the
 * stream has not recovered before the delay ends, the handler shows a dialog or leaves. LiveView
 * callbacks for chat, joins, mutes, gifts and games are forwarded to the show fragment at pager
 * index 1 or to lazily built helpers. Every exit path ends in onCloseExitRoom or destroyTIM, which
 * leave the chat group before the activity finishes.
 */
package com.belvilor.android.firebull.live.txy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.av.utils.PhoneStatusTools;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.tencent.liteav.demo.common.utils.ScreenUtils;
import com.tencent.livesdk.ILVLiveManager;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.EventHandler;
import com.belvilor.android.firebull.components.WeakHandler;
import com.belvilor.android.firebull.content.LiveUserInfoContent;
import com.belvilor.android.firebull.dialog.CommonDialog;
import com.belvilor.android.firebull.im.helper.LiveConversationHelper;
import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.firebull.im.presenter.LiveMsgPresenter;
import com.belvilor.android.firebull.im.utils.LiveMediaUtil;
import com.belvilor.android.firebull.im.viewfeatures.LiveView;
import com.belvilor.android.firebull.live.control.LiveControl;
import com.belvilor.android.firebull.live.helper.LiveBeautyHelper;
import com.belvilor.android.firebull.live.helper.LiveChatInputHelper;
import com.belvilor.android.firebull.live.helper.LiveGameHelper;
import com.belvilor.android.firebull.live.helper.LiveGiftHelper;
import com.belvilor.android.firebull.live.helper.LivePkHelper;
import com.belvilor.android.firebull.live.manager.RoomGiftsManager;
import com.belvilor.android.firebull.live.model.BeautySticker;
import com.belvilor.android.firebull.live.model.LiveHb;
import com.belvilor.android.firebull.live.model.PkGame;
import com.belvilor.android.firebull.live.model.PkUserInfo;
import com.belvilor.android.firebull.live.model.ZuanzuanLe;
import com.belvilor.android.firebull.live.task.LivePkTask;
import com.belvilor.android.firebull.live.txy.control.LiveEventHandler;
import com.belvilor.android.firebull.live.txy.control.LiveRoomControl;
import com.belvilor.android.firebull.live.txy.fragment.LiveHallBaseFragment;
import com.belvilor.android.firebull.live.txy.fragment.LiveHallHideFragment;
import com.belvilor.android.firebull.live.txy.fragment.LiveHallShowFragment;
import com.belvilor.android.firebull.live.txy.invite_live.task.CloseLiveTask;
import com.belvilor.android.firebull.live.txy.invite_live.task.LiveInfoTask;
import com.belvilor.android.firebull.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.firebull.live.txy.view.AbstractGiftView;
import com.belvilor.android.firebull.live.txy.view.LiveExceptionDialog;
import com.belvilor.android.firebull.live.txy.view.LiveExistDialog;
import com.belvilor.android.firebull.live.txy.view.LiveLoadingView;
import com.belvilor.android.firebull.live.view.GuideLiveView;
import com.belvilor.android.firebull.live.view.LiveReceiveHjHbView;
import com.belvilor.android.firebull.live.view.LiveSendHbView;
import com.belvilor.android.firebull.ui.BaseBeautyActivity;
import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.utils.ShortcutsUtil;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AvLiveActivity extends BaseBeautyActivity implements LiveView, CloseLiveTask.CloseLiveListener,
        LiveInfoTask.LiveInfoListener, EventHandler.OnEventChangeListener, LiveEventHandler.ILiveEventListener, View.OnClickListener {

    /**
     * 收到 onCameraFailed 异常 code
     */
    public static final int ANCHOR_EXPECTION_CODE = 101;
    /**
     * Message codes handled by AvLiveHandler. They share one handler queue, so each value must
     * stay distinct. roomExceptionTip also switches on WHAT_DELAY_NO_LIVE_STREAM together with
     * ANCHOR_EXPECTION_CODE, so those two values must not collide either.
     */
    public static final int WHAT_DELAY_CANCEL_LOADING_VIEW = 4;

    /**
     * Posted with a 3000 ms delay when a viewer fails to enter the room or the anchor's video
     * disappears. onVideoStatusChange removes it when video returns, so the viewer sees
     * liveExceptionDialog only if the outage lasts the full delay.
     */
    public static final int WHAT_DELAY_NO_LIVE_STREAM = 5;
    /**
     * The handler toasts msg.obj as a String when it is present, then calls forceLiveFinish.
     */
    public static final int WHAT_LIVE_ERROR_FORCE_FINISH = 14;
    /**
     * Posted 3000 ms after the anchor's own video is reported missing. It is cancelled when video
     * is reported present again.
     */
    public static final int WHAT_ANCHOR_QUIT_ROOM_EXCEPTION = 7;
    /**
     * Sent by autoCaremaFoucs. The handler calls LiveControl.autoFocusCamera only while the
     * control exists.
     */
    public static final int WHAT_CAMERA_AUTO_FOUCS = 8;
    /**
     * Posted 5000 ms after a viewer receives video with no audio yet. onAudioStatusChange removes
     * it when audio arrives.
     */
    public static final int WHAT_NO_VOICE_INPUT = 9;
    /**
     * Posted 20 s after the anchor loses connectivity. A later connected broadcast removes it, and
     * otherwise the handler closes the live.
     */
    public static final int WHAT_NO_ERROR_LEAVE_ROOM = 10;
    /**
     * Posted 1000 ms after an IM forbid message marks the current user as kicked. The handler then
     * toasts and runs onMemberExit.
     */
    public static final int WHAT_QUIT_LIVE_BY_ANCHOR = 11;
    /**
     * Posted for the anchor 3000 ms after video from an identifier other than the room owner is
     * reported missing. The handler handles it in roomNoPKVideo.
     */
    public static final int WHAT_PK_NO_LIVE_STREAM = 15;

    /**
     * Registered with ILVLiveManager in initView. resetLiveSize and resetPkSize lay out its child
     * views at index 0 and index 1.
     */
    public AVRootView mAvRootView;
    /**
     * Created once per activity by initLiveControl for the current role. Many callers null-check
     * it, because callbacks can arrive before it exists or after teardown.
     */
    public LiveControl mLiveControl;
    /**
     * Starts as the Serializable "live" extra and is replaced by setLive. For the anchor, setLive
     * carries the stream settings over into the new object.
     */
    public Live mLive;
    public LiveHb mLiveHb;
    /**
     * An AvLiveHandler created in initView. It must exist before initLiveControl passes it to the
     * control.
     */
    public Handler mHandler;
    public UserInfo mUserInfo;
    public LivePkHelper mLivePkHelper;
    public FrameLayout mContainerView;
    public FrameLayout mGlViewLayout;
    public FrameLayout mTopContainer;
    public FrameLayout mExitLiveContainer;
    public LiveLoadingView mLoadingView;
    public GuideLiveView mGuideView;
    public TextView mSVGATitleTv;
    public SVGAImageView mSVGAGiftView;
    public ViewPager mViewPager;
    /**
     * Exactly two pages: index 0 is the hide fragment and index 1 is the show fragment.
     * getLiveHallFragment casts index 1, so this order must be kept.
     */
    public LiveHallBaseFragment[] mFragments;
    public AbstractGiftView mRedPacketView;
    public ConnectionReceiver mConnectionReceiver;
    public OrientationEventListener mOrientationEventListener;
    public RoomGiftsManager mRoomGiftsManager;

    public int mInitCameraId;
    /**
     * List position from the "pos" extra. It is only reported in the "ldlc" analytics event.
     */
    public int itemPos;
    /**
     * Set by onCloseVideo. After that, back presses only toast instead of opening the close dialog
     * again.
     */
    public boolean isClosingLive;
    /**
     * Copied from the LiveInfoTask result in onGetLiveInfoSuccess and passed to the viewer's
     * LiveCloseActivity.
     */
    public boolean mIsBroker;

    public LiveMsgPresenter mLiveMsgPresenter;

    public LiveGameHelper mLiveGameHelper;
    public LiveBeautyHelper mLiveBeautyHelper;
    public LiveGiftHelper mLiveGiftHelper;
    public LiveChatInputHelper mLiveChatInputHelper;
    public BeautySticker mBeautySticker;

    public LiveReceiveHjHbView mReceiveHbView;
    public LiveSendHbView mLiveSendHbView;
    public LiveConversationHelper mConversationHelper;

    public LiveExceptionDialog liveExceptionDialog;
    /**
     * A screen-bright wake lock built in initView. It is acquired in liveViewCreated once the room
     * is entered, and released in onCloseExitRoom, forceLiveFinish or onDestroy.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * These dialogs are built lazily and kept for reuse, so later triggers check isShowing instead
     * of stacking another copy.
     */
    public LiveExistDialog videoStatusDialog;
    public LiveExistDialog netWorkDialog;
    public LiveExistDialog liveNoVoiceDialog;
    public LiveExistDialog existDialog;

    /**
     * Non-null while the current user is muted. forbid and enterChatRoom set it, and unForbid
     * clears it when the event targets the current user.
     */
    public ImExtUserInfo mForbiddenUserInfo;
    public SVGAParser mSVGAParser;
    /**
     * Overlay views in the order addView attached them. canBack walks this list from the end, so
     * the most recently added visible view handles back first.
     */
    public List<AbsBaseLiveView> mLiveViews;
    public boolean mInitSdRole;
    /**
     * Becomes true on the first audio-present callback. After that, onVideoStatusChange no longer
     * schedules the no-voice dialog.
     */
    public boolean hasVoiceInput;
    /**
     * Text from a red-card message. It is passed to the close screens launched by destroyTIM.
     */
    public String mCause;
    /**
     * True from showGiftAnim until the parse completes or fails. While it is true, isGiftShowing
     * reports busy.
     */
    public boolean isSvgaDownload;
    /**
     * Wall-clock millis recorded when the entry analytics event is sent. onDestroy reports the
     * current time minus this value as "sd", so entering at 1,000,000 and leaving at 1,060,000
     * gives sd 60000.
     */
    public long seqId;
    /**
     * Counts failed group joins that had no specific error code. joinTencentRoom stops retrying
     * once this reaches 3.
     */
    public int joinGroupTimes;

    /**
     * Callback from CloseLiveTask.CloseLiveListener. No work is done before the close request.
     */
    @Override
    public void onCloseLivePre() {

    }

    /**
     * Holds the activity through WeakHandler, so a delayed message does not keep a destroyed
     * activity reachable. getOwner may therefore return null.
     */
    private static class AvLiveHandler extends WeakHandler<AvLiveActivity> {

        private AvLiveHandler(AvLiveActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AvLiveActivity owner = getOwner();
            // If the activity is gone or finishing, all queued messages are dropped. This stops
            // delayed dialogs and exits from firing on a closing screen.
            if (owner == null || owner.isFinishing()) {
                removeCallbacksAndMessages(null);
                return;
            }
            switch (msg.what) {
                case WHAT_DELAY_CANCEL_LOADING_VIEW:
                    owner.mLoadingView.setVisibility(View.GONE);
                    break;
                case WHAT_DELAY_NO_LIVE_STREAM:
                    owner.roomExceptionTip(WHAT_DELAY_NO_LIVE_STREAM);
                    break;
                case WHAT_PK_NO_LIVE_STREAM:
                    //主播端的通知提示，包括无视频流。
                    owner.roomNoPKVideo();
                    break;
                case WHAT_ANCHOR_QUIT_ROOM_EXCEPTION:
                    owner.roomExceptionTip(ANCHOR_EXPECTION_CODE);
                    break;

                case WHAT_CAMERA_AUTO_FOUCS:
                    if (owner.mLiveControl != null) {
                        owner.mLiveControl.autoFocusCamera();
                    }
                    break;
                case WHAT_NO_VOICE_INPUT:
                    owner.showNoVoiceDialog();
                    break;
                case WHAT_NO_ERROR_LEAVE_ROOM:
                    // Only the anchor is removed automatically. A viewer stays with the network
                    // dialog and decides for themselves.
                    if (owner.mUserInfo.isLiveCreater) {
                        owner.onCloseVideo();
                        CommonUtil.showToast("网络异常,退出直播间");
                    }
                    break;
                case WHAT_QUIT_LIVE_BY_ANCHOR:
                    CommonUtil.showToast("您已被请出本主播间");
                    owner.onMemberExit();
                    break;
                case WHAT_LIVE_ERROR_FORCE_FINISH:
                    Object obj = msg.obj;
                    // The optional toast text travels in msg.obj. Without it, the live simply
                    // ends.
                    if (obj != null) {
                        CommonUtil.showToast((String) obj);
                    }
                    owner.forceLiveFinish();
                    break;
            }
        }
    }

    /**
     * 监听网络连接状态
     */
    private class ConnectionReceiver extends BroadcastReceiver {
        /**
         * Runs on each connectivity broadcast. The net type goes to the control whether or not the
         * device is connected. Because CONNECTIVITY_ACTION is a sticky broadcast, this usually
         * runs once right after registration with the current state.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mLiveControl != null) {
                int curNetType = LiveUtil.getNetWorkType(mContext);
                mLiveControl.setNetType(curNetType);
            }

            // Built once and reused, so repeated disconnect broadcasts show at most one copy.
            if (netWorkDialog == null) {
                netWorkDialog = new LiveExistDialog(mContext);
            }
            if (!NetworkUtil.isConnected(mContext)) {
                if (mContext == null || mContext.isFinishing()) {
                    return;
                }
                // Returning while the dialog is already up also stops a second 20 s exit timer
                // from being queued for the anchor.
                if (netWorkDialog.isShowing()) {
                    return;
                }
                if (mUserInfo.isLiveCreater) {
                    //主播需要退出
                    mHandler.sendEmptyMessageDelayed(WHAT_NO_ERROR_LEAVE_ROOM, 20 * 1000);
                }
                // Button labels depend on the role. The positive button finishes the activity, and
                // the cancel button only hides the dialog while the timer keeps running.
                netWorkDialog.showDialog(R.mipmap.ic_notice, "网络异常，请稍后...", mUserInfo.isLiveCreater ? "结束直播" : "结束观看", mUserInfo.isLiveCreater ? "继续直播" : "继续观看", new LiveExistDialog.LiveDialogListener() {
                    @Override
                    public void posListener() {
                        if (mContext != null) {
                            netWorkDialog.dismiss();
                        }
                        finish();
                    }

                    @Override
                    public void cancleListener() {
                        if (mContext != null) {
                            netWorkDialog.dismiss();
                        }
                    }
                });
            } else {
                // A connected broadcast cancels the anchor's pending forced exit and hides the
                // outage dialog.
                mHandler.removeMessages(WHAT_NO_ERROR_LEAVE_ROOM);
                if (netWorkDialog != null && netWorkDialog.isShowing()) {
                    netWorkDialog.dismiss();
                }
            }
        }
    }

    /**
     * Keeps only the visible page active: the page leaving is paused and the page entering is
     * resumed with getReferSeq. The instanceof checks make each call depend on the page type held
     * in that slot.
     */
    private class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                if (mFragments[1] instanceof LiveHallShowFragment) {
                    mFragments[1].onFragmentPause();
                }
                if (mFragments[0] instanceof LiveHallHideFragment) {
                    mFragments[0].onFragmentResume("", getReferSeq());
                }
            } else if (position == 1) {
                if (mFragments[0] instanceof LiveHallHideFragment) {
                    mFragments[0].onFragmentPause();
                }
                if (mFragments[1] instanceof LiveHallShowFragment) {
                    mFragments[1].onFragmentResume("", getReferSeq());
                }
            }
        }
    }

    public class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        private TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reports zero pages until mFragments is built, so the pager shows nothing before
            // initView fills the array.
            return mFragments == null ? 0 : mFragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            //返回我们对应的Fragment
            return mFragments[position];
        }
    }

    /**
     * Goes through LiveUtil's permission reminder instead of building an intent. It passes the
     * live and position with no sticker and the front camera.
     */
    public static void invoke(Activity activity, boolean usercreater, Live live, int pos) {
        LiveUtil.remindUserOpenPermission(activity, usercreater, live, null, pos, true, true, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static void start(Activity activity, boolean usercreater, Live live, BeautySticker beautySticker, int pos, boolean enableModule, boolean initSdRole, int initCameraId) {
        // The extra keys written here are the ones getExtra reads. The Live and the BeautySticker
        // travel as Serializable extras.
        Intent intent = new Intent(activity, AvLiveActivity.class);
        intent.putExtra("usercreater", usercreater);
        intent.putExtra("live", live);
        intent.putExtra("pos", pos);
        intent.putExtra("isSDRole", initSdRole);
        intent.putExtra("cameraId", initCameraId);
        intent.putExtra("beautySticker", beautySticker);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the base class's automatic analytics; this screen sends its own events in
        // analyticsLiveEvent, onResume and onDestroy.
        enableAnalytics(false);
        setContentView(R.layout.live_av);
        fullScreenWithText();
        // init runs after setContentView because initView looks up the layout's views.
        init();
    }

    private void init() {
        // getExtra must run first because initView and showLiveCover read mLive and
        // mUserInfo.isLiveCreater. initView must run before startLiveControl because it creates
        // the mHandler that the control receives.
        getExtra();
        initView();
        startLiveControl();
        analyticsLiveEvent();
        EventHandler.INSTANCE.regist(this);
        // The guide overlay appears while the preference is unset or true.
        if (PrefsUtil.getCommonBooleanPrefs("flag_need_show_gift_tip", true)) {
            showGuideView();
        }
        if (!mUserInfo.isLiveCreater) {
            MainActivity.mIsInLive = true;
            // Example: a stored count of 0 resets the restore seconds to 0. A missing key reads as
            // 10 and leaves the restore time alone.
            if (PrefsUtil.getCommonIntPrefs("flag_remain_flame_count", 10) < 1) {
                //火焰数不足时重置恢复时间
                PrefsUtil.saveCommonIntPrefs("flag_flame_restore_seconds", 0);
            }
        }
    }

    private void showGuideView() {
        if(mGuideView==null) {
            mGuideView = new GuideLiveView(this);
            mGuideView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        // Android throws if a view that already has a parent is added again, so the reused guide
        // view is detached first.
        if(mGuideView.getParent()!=null){
            ((ViewGroup)mGuideView.getParent()).removeView(mGuideView);
        }

        mContainerView.addView(mGuideView);
        mGuideView.show();
    }

    private void getExtra() {
        Intent intent = getIntent();
        // Defaults when an extra is missing: SD role true, front camera, position 0, and not the
        // creator.
        mInitSdRole = intent.getBooleanExtra("isSDRole", true);
        mInitCameraId = intent.getIntExtra("cameraId", Camera.CameraInfo.CAMERA_FACING_FRONT);
        itemPos = getIntent().getIntExtra("pos", 0);
        mLive = (Live) intent.getSerializableExtra("live");
        mUserInfo = Session.getInstance().getCurUserInfo();
        // The role is written onto the UserInfo returned by Session. onDestroy sets the flag back
        // to false.
        mUserInfo.isLiveCreater = intent.getBooleanExtra("usercreater", false);
        mBeautySticker = (BeautySticker) intent.getSerializableExtra("beautySticker");
    }

    private void initLiveControl() {
        if (mLiveControl == null) {
            mLiveControl = LiveControl.createControl(this, mUserInfo.isLiveCreater);
        }
        mLiveControl.setLive(mUserInfo, mLive);
        mLiveControl.setHandler(mHandler);
        // The room id comes from the anchor when the Live carries one, and otherwise from the Live
        // itself.
        Anchor anchor = mLive.anchor;
        if (anchor == null) {
            mLiveControl.enterRoom(mLive.roomId, mUserInfo.isLiveCreater);
        } else {
            mLiveControl.enterRoom(anchor.roomId, mUserInfo.isLiveCreater);
        }
    }

    private void initView() {
        mHandler = new AvLiveHandler(this);
        mLoadingView = (LiveLoadingView) findViewById(R.id.llv_loading);
        mContainerView = (FrameLayout) findViewById(R.id.v_live_container);
        mExitLiveContainer = (FrameLayout) findViewById(R.id.exit_live_view);
        mTopContainer = (FrameLayout) findViewById(R.id.flayout_top_container);
        mSVGATitleTv = (TextView) findViewById(R.id.svga_anim_title);
        mSVGAGiftView = (SVGAImageView) findViewById(R.id.svga_anim_layout);
        mGlViewLayout = (FrameLayout) findViewById(R.id.id_preview_layout);
        mAvRootView = (AVRootView) findViewById(R.id.av_video_glview);
        // Registers the root view with ILVLiveManager before any room is entered, then sets its
        // display options.
        ILVLiveManager.getInstance().setAvVideoView(mAvRootView);
        mAvRootView.setRoleDt(10000);
        mAvRootView.setLocalFullScreen(false);
        mAvRootView.setBackgroundColor(Color.parseColor("#1D0037"));
        mAvRootView.setSubWidth(1);
        mAvRootView.setSubHeight(1);
        showLiveCover();

        BullApplication.getInstance().getLiveEventHandler().setILiveEventListener(this);
        mLiveMsgPresenter = new LiveMsgPresenter(this);
        mFragments = new LiveHallBaseFragment[2];//There are 2 fragment tab
        mFragments[0] = LiveHallHideFragment.getInstance(mLive);
        mFragments[1] = LiveHallShowFragment.getInstance(mLive);
        mViewPager = (ViewPager) findViewById(R.id.v_viewpager);
        final TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new TabPageChangeListener());
        // Opens on index 1 (the show fragment) without animation. Swiping to index 0 triggers the
        // pause and resume logic in TabPageChangeListener.
        mViewPager.setCurrentItem(1, false);

        mRedPacketView = (AbstractGiftView) findViewById(R.id.v_live_red_packet);

        // RoomGiftsManager is obtained with getInstance and given this activity and the red-packet
        // view before it starts. recycleAnimation stops it.
        mRoomGiftsManager = RoomGiftsManager.getInstance();
        mRoomGiftsManager.setLiveActivityRef(this);
        mRoomGiftsManager.setRedPacket(mRedPacketView);
        mRoomGiftsManager.start();

        // The lock is only created here. It is acquired after the room is entered.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            //直播时保持屏幕常亮
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG");
        }

        mSVGATitleTv.setOnClickListener(this);
    }

    private void analyticsLiveEvent() {
        if (mLive == null) {
            return;
        }
        seqId = System.currentTimeMillis();
        // ctag uses the Live's own value first, then the anchor's, then an empty string. The like
        // status is 1 only when the anchor is marked as followed.
        Analytics.getInstance().event("ldlc", "lsid:" + mLive.lsid, "pos:" + itemPos, "source:" + mSourceRefer, "refer:" + getRefer(), "ctag:" + (StringUtil.isNull(mLive.ctag) ? (mLive.anchor == null ? "" : mLive.anchor.ctag) : mLive.ctag), "seq:" + seqId, "liveStatus:" + mLive.liveStatus, "islik:" + getLikeStatus(mLive));
    }

    /**
     * Returns 0 both when the anchor is not followed and when no anchor is known.
     */
    private int getLikeStatus(Live live) {
        if (live != null && live.anchor != null) {
            return live.anchor.isFocus ? 1 : 0;
        }
        return 0;
    }

    private void registerBroadcastReceiver() {
        mConnectionReceiver = new ConnectionReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Paired with unregisterReceiver, which onDestroy calls.
        registerReceiver(mConnectionReceiver, filter);
    }

    /**
     * 处理直播间的异常情况
     */
    private void roomExceptionTip(int what) {
        // Acts only while the activity is alive. Codes other than WHAT_DELAY_NO_LIVE_STREAM and
        // ANCHOR_EXPECTION_CODE are ignored.
        if (mContext != null && !mContext.isFinishing()) {
            switch (what) {
                case WHAT_DELAY_NO_LIVE_STREAM:
                    showLiveExceptionDialog();
                    break;
                case ANCHOR_EXPECTION_CODE://主播直播异常
                    showAnchorLiveExceptionDialog("直播出现异常，\n请重新开启直播！", "退出", "");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 主播端处理PK视频无法订阅的情况
     */
    private void roomNoPKVideo() {
        // Reached from WHAT_PK_NO_LIVE_STREAM. It does nothing unless a PK invite is active and
        // the current user is the anchor. The user can keep waiting or call giveUpPk.
        LiveHallShowFragment showFragment = getLiveHallFragment();
        if (showFragment == null || showFragment.getInvitePkGameInfo() == null) {
            return;
        }

        if (!Session.getInstance().getCurUserInfo().isLiveCreater) {
            return;
        }

        final CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setMessage("对方主播网络开小差，是否等待？");
        commonDialog.setPositiveListener("等待", view -> commonDialog.hideDialog());
        commonDialog.setCancelListener("退出PK", view -> {
            commonDialog.hideDialog();
            giveUpPk();
        });
        commonDialog.showDialog();
    }

    /**
     * 显示主播直播异常弹窗
     */
    private void showAnchorLiveExceptionDialog(String content, String textp, String textn) {
        // The textn argument is passed as an empty string from roomExceptionTip. The positive
        // button closes the anchor's live, and the cancel button removes a viewer.
        if (mUserInfo != null) {
            if (videoStatusDialog == null) {
                videoStatusDialog = new LiveExistDialog(this);
            }
            if (mContext != null && !mContext.isFinishing() && !videoStatusDialog.isShowing()) {
                videoStatusDialog.showDialog(-1, content, textp, textn, new LiveExistDialog.LiveDialogListener() {
                    @Override
                    public void posListener() {
                        if (mUserInfo.isLiveCreater) {
                            onCloseVideo();
                        }
                        if (mContext != null && !mContext.isFinishing()) {
                            videoStatusDialog.dismiss();
                        }
                    }

                    @Override
                    public void cancleListener() {
                        if (!mUserInfo.isLiveCreater) {
                            onMemberExit();
                        }
                        if (mContext != null && !mContext.isFinishing()) {
                            videoStatusDialog.dismiss();
                        }
                    }
                });
            }
        }
    }

    private void unregisterReceiver() {
        if (mConnectionReceiver != null) {
            unregisterReceiver(mConnectionReceiver);
        }
        // Also removes the EventHandler registration made in init, so onEventChange stops after
        // destroy.
        EventHandler.INSTANCE.unRegist(this);
    }

    private void showLiveExceptionDialog() {
        // The dialog needs the anchor uid, so nothing is shown without one.
        if (mLive == null || mLive.anchor == null || StringUtil.isNull(mLive.anchor.uid)) {
            return;
        }
        // The first call builds and shows the dialog. Later calls refresh it with updateData and
        // show it again, unless it is already visible.
        if (liveExceptionDialog == null) {
            liveExceptionDialog = new LiveExceptionDialog(mContext);
            liveExceptionDialog.showDialog(mLive.anchor.uid, mLive, "等等主播", new LiveExceptionDialog.LiveDialogListener() {
                @Override
                public void posListener() {
                    liveExceptionDialog.dismiss();
                }

                @Override
                public void cancleListener() {
                    // Only viewers leave from the cancel button. For the anchor, cancel takes no
                    // action.
                    if (!mUserInfo.isLiveCreater) {
                        onMemberExit();
                    }
                }
            });
        } else {
            if (liveExceptionDialog.isShowing()) {
                return;
            }

            liveExceptionDialog.updateData();
            liveExceptionDialog.show();
        }
    }

    private void showNoVoiceDialog() {
        if (liveNoVoiceDialog == null) {
            liveNoVoiceDialog = new LiveExistDialog(mContext);

            if (mContext != null && !mContext.isFinishing() && !liveNoVoiceDialog.isShowing()) {
                liveNoVoiceDialog.showDialog(-1, "声音获取失败！请检查麦克风权限或重新开启直播", "设置", "取消", new LiveExistDialog.LiveDialogListener() {
                    @Override
                    public void posListener() {
                        try {
                            // Opens the system details page for this package so the user can grant
                            // the microphone permission. If no activity can open it, the error is
                            // logged and a toast asks the user to open settings manually.
                            Uri packageURI = Uri.parse("package:com.belvilor.android.firebull");
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        } catch (Exception e) {
                            LogUtil.e(e);
                            CommonUtil.showToast("设置界面打开失败,请手动到系统设置app中设置");
                        }
                        liveNoVoiceDialog.dismiss();
                    }

                    @Override
                    public void cancleListener() {
                        liveNoVoiceDialog.dismiss();
                    }
                });
            }
        }

    }

    private void registerOrientationListener() {
        // Built once with the application context and left disabled. onResume and
        // startOrientationListener enable it, and onPause disables it.
        if (mOrientationEventListener == null) {
            mOrientationEventListener =
                    new VideoOrientationEventListener(super.getApplicationContext(),
                            SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void showLiveCover() {
        // The anchor sees the camera preview, so the cover is hidden. Viewers keep the cover until
        // onVideoReceived reports video.
        if (mUserInfo.isLiveCreater) {
            mLoadingView.setVisibility(View.GONE);
            return;
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
            if (mLive != null) {
                mLoadingView.showLoading(mLive);
            }
        }
    }

    public void hostCloseAlertDialog() {
        //主播关闭按钮
        if (existDialog == null) {
            existDialog = new LiveExistDialog(mContext);
        }

        // onlineCount falls back to 1 without a show fragment. Example: 3 viewers gives
        // "有3人正在看您的直播" plus the question, and 0 gives only the question.
        int onlineCount;
        // Orientation tracking pauses while the dialog is open. The "继续直播" button turns it back
        // on, and "结束直播" goes to onCloseVideo.
        stopOrientationListener();
        if (mContext != null && !mContext.isFinishing() && !existDialog.isShowing()) {
            if (getLiveHallFragment() == null) {
                onlineCount = 1;
            } else {
                onlineCount = getLiveHallFragment().getOnlineCount();
            }

            existDialog.showDialog(-1, onlineCount > 0 ? ("有" + onlineCount + "人正在看您的直播\n确定结束直播吗？") : "确定结束直播吗？", "继续直播", "结束直播", new LiveExistDialog.LiveDialogListener() {
                @Override
                public void posListener() {
                    startOrientationListener();
                    if (mContext != null) {
                        existDialog.dismiss();
                    }
                }

                @Override
                public void cancleListener() {
                    onCloseVideo();
                    if (mContext != null) {
                        existDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * 开启方向监听
     */
    public void startOrientationListener() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.enable();
        }
    }

    /**
     * 关闭rotate事件监听
     */
    public void stopOrientationListener() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
    }

    /**
     * Records the last orientation, in degrees, that moved 20 or more away from the previous one.
     * On tablets the reading is shifted back by 90°. The value is only kept in mLastOrientation.
     */
    class VideoOrientationEventListener extends OrientationEventListener {
        public VideoOrientationEventListener(Context context, int rate) {
            super(context, rate);
            mbIsTablet = PhoneStatusTools.isTablet(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // ORIENTATION_UNKNOWN is stored as is. Because it is negative, the next real reading
            // starts again from 0.
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                mLastOrientation = orientation;
                return;
            }
            if (mLastOrientation < 0) {
                mLastOrientation = 0;
            }

            // Dead band of ±19°. Example: last 0, reading 15 is ignored and reading 30 is kept. On
            // a tablet, 30 becomes -60 and then wraps to 300.
            if (orientation - mLastOrientation < 20 && orientation - mLastOrientation > -20) {
                return;
            } else {
                if (mbIsTablet) {
                    orientation = orientation - 90;
                    if (orientation < 0) {
                        orientation = orientation + 360;
                    }
                }
                mLastOrientation = orientation;
            }
        }

        public boolean mbIsTablet = false;
        /**
         * Starts below zero so the first reading is measured from 0.
         */
        public int mLastOrientation = -25;
    }


    /**
     * 进入消息聊天室
     */
    private void joinTencentRoom() {
        // Only viewers apply here, and only when the Live has a chat room id. The anchor attaches
        // its listener in liveViewCreated instead.
        if (isFinishing()) {
            return;
        }
        if (!mUserInfo.isLiveCreater && !StringUtil.isNull(mLive.chatroomId)) {
            //进群
            String reason = "申请加入" + mLive.chatroomId;
            TIMGroupManager.getInstance().applyJoinGroup(mLive.chatroomId, reason, new TIMCallBack() {//回调
                @Override
                public void onError(int i, String s) {
                    LogUtil.d("----------applyJpoinGroup onError : " + i + ", desc : " + s + ",chatroomId=" + mLive.chatroomId);
                    // 10013 is treated like success: the listener and chat room id are set just as
                    // in onSuccess.
                    if (i == 10013) {
                        //用户已经在群里面了
                        mLiveMsgPresenter.addMsgListener();
                        getLiveInputHelper().setChatRoomId(mLive.chatroomId);
                    } else if (i == 6013 || i == 6014 || i == 6205) {
                        showSdkErrorExitDialog(i);
                    } else if (i == 10010) {
                        UIUtils.INSTANCE.showShortMessage(mContext, R.string.live_join_fail_to_other);
                        finish();
                    } else {
                        // Other errors retry: the first and second failures each try again, and
                        // the third shows the retry message. That makes at most three attempts,
                        // and the counter is shared across calls.
                        joinGroupTimes++;
                        if (joinGroupTimes < 3) {
                            joinTencentRoom();
                        } else {
                            UIUtils.INSTANCE.showShortMessage(mContainerView, R.string.live_join_fail_retry);
                        }
                    }
                }

                @Override
                public void onSuccess() {
                    LogUtil.d("----------applyJpoinGroup success");
                    mLiveMsgPresenter.addMsgListener();
                    getLiveInputHelper().setChatRoomId(mLive.chatroomId);
                }
            });
        }
    }

    @Override
    public String getRefer() {
        // Used as the refer value in this screen's analytics events.
        return "plive";
    }

    private void startLiveControl() {
        LogUtil.d("---------start live ---------------");
        // Order: enter the room, then listen for connectivity, then build the orientation
        // listener. Room results come back through onRoomEnter.
        initLiveControl();
        registerBroadcastReceiver();
        registerOrientationListener();
    }

    @Override
    public void onRoomEnter(boolean isSuc, int errorCode, String errorMsg, String errorDetail) {
        // On success, the wake lock is taken and the anchor's chat is set up before the control
        // attaches its view to mGlViewLayout.
        if (isSuc) {
            LogUtil.d("----------entry room success");
            liveViewCreated();
            mLiveControl.onCreate(this, mGlViewLayout);
        } else {
            LogUtil.d("----------entry room error: " + errorMsg + " msg: " + errorDetail);
            // The anchor gets a blocking app-restart dialog. Code 1 falls to the default message.
            // Viewers get the no-stream dialog after 3000 ms.
            if (mUserInfo.isLiveCreater) {
                showSdkErrorExitDialog(1);
            } else {
                mHandler.sendEmptyMessageDelayed(WHAT_DELAY_NO_LIVE_STREAM, 3000L);
            }
        }
    }

    private void showSdkErrorExitDialog(int errorCode) {
        // Skipped when the activity is finishing, because the dialog needs a live window.
        if (isFinishing()) {
            return;
        }

        final LiveExistDialog endLiveDialog = new LiveExistDialog(this);
        // Not cancelable, and the cancel callback is empty, so the only way out is the confirm
        // button.
        endLiveDialog.setCancelable(false);
        String content;
        switch (errorCode) {
            case 6013:
                content = getString(R.string.live_sdk_init_fail);
                break;
            case 6014:
                String errorMsg = PrefsUtil.getCommonStringPrefs("im_error", "");
                // Uses the stored "im_error" text followed by a network hint when it is set, and
                // otherwise the generic login string.
                content = StringUtil.isNull(errorMsg) ? getString(R.string.live_sdk_login_fail) : errorMsg + ",请检查网络重启APP";
                break;
            case 6205:
                content = getString(R.string.live_sdk_service_fail);
                break;
            default:
                content = getString(R.string.live_sdk_room_fail);
                break;
        }
        endLiveDialog.showDialog(-1, content, getString(R.string.app_sure), "", new LiveExistDialog.LiveDialogListener() {
            @Override
            public void posListener() {
                if (!mContext.isFinishing()) {
                    endLiveDialog.dismiss();
                }
                // Relaunches LaunchActivity, finishes the application through BullApplication,
                // then ends the process.
                LaunchActivity.invoke(mContext);
                BullApplication.getInstance().finish();
                System.exit(0);
            }

            @Override
            public void cancleListener() {

            }
        });
    }

    @Override
    public void liveError() {
        if (isFinishing()) {
            return;
        }
        // Only viewers react. The no-stream message is sent without delay.
        if (mUserInfo != null && !mUserInfo.isLiveCreater) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(WHAT_DELAY_NO_LIVE_STREAM);
            }
        }
    }

    @Override
    public void onEventChange(@NotNull EventHandler.Event event) {
        // Event 1012 refreshes the flame count. Event 1001 carries a UserInfo whose follow flag
        // updates the stored anchor, the show fragment and the gift helper.
        if (event.getWhat() == 1012) {
            if (getLiveHallFragment() != null) {
                getLiveHallFragment().updateFlameCount();
            }
        } else if (event.getWhat() == 1001) {
            Object object = event.getObj();
            if (object != null) {
                UserInfo userInfo = (UserInfo) object;
                // The stored anchor's flag changes only when the event's uid matches the room's
                // anchor. The fragment and the gift helper still receive an Anchor built from the
                // event.
                if (mLive.anchor != null && StringUtil.isNotNull(userInfo.uid) && userInfo.uid.equals(mLive.anchor.uid)) {
                    mLive.anchor.isFocus = userInfo.isFocus;
                }
                Anchor anchor = new Anchor();
                anchor.uid = userInfo.uid;
                anchor.isFocus = userInfo.isFocus;
                if (!(CommonUtil.isEmpty(mFragments) || mFragments[1] == null) && getLiveHallFragment() != null) {
                    getLiveHallFragment().updateLikeStatus(anchor);
                }
                getLiveGiftHelper().updateAnchorStatus(anchor);
            }
        }
    }

    /**
     * Tear-down order: clear queued messages so no delayed dialog appears during exit, stop
     * orientation, leave the chat group, exit the room, and release the wake lock. A non-null live
     * makes destroyTIM open the matching close screen.
     */
    public void onCloseExitRoom(Live live) {
        if (isFinishing()) {
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        stopOrientationListener();
        destroyTIM(live, true);
        if (mLiveControl != null) {
            mLiveControl.exitRoom();
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onCameraFailed(int errorCode, String errorMsg) {
        // The error code and message are not used. Every camera failure shows the anchor exception
        // dialog.
        roomExceptionTip(ANCHOR_EXPECTION_CODE);
    }

    public void onSwitchCamera() {
        if (mLiveControl != null) {
            mLiveControl.onSwitchCamera();
        }
    }

    /**
     * Toggles the camera torch and shows the mode the control reports on the bottom flash key.
     */
    public void enableFlashMode() {
        // Updates the button only when both the control and the show fragment exist.
        if (mLiveControl != null && getLiveHallFragment() != null) {
            getLiveHallFragment().switchFlashMode("torch".equals(mLiveControl.setFlashMode()));
        }
    }

    public void onSwitchCameraComplete(boolean isFront, int curCamerId) {
        if (getLiveHallFragment() != null) {
            // The flash is offered only on the back camera.
            getLiveHallFragment().setFlashAble(!isFront);
        }
    }

    public void onEnableCameraComplete() {
        // Viewers ignore this. For the anchor, the loading cover is hidden once the camera is on.
        if (!mUserInfo.isLiveCreater) {
            return;
        }
        mLoadingView.setVisibility(View.GONE);
        if (getLiveHallFragment() != null) {
            getLiveHallFragment().setFlashAble(!mLiveControl.currentCameraIsFront());
        }
        if(mLiveControl!=null && "c_tencent".equals(mLiveControl.getSourceType())){
            // For the "c_tencent" source, the stored beauty level (default "7.4") is parsed as a
            // float and applied with code 3.
            float beautyLevel = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_beauty_level", "7.4"));
            mLiveControl.setBeauty(3, beautyLevel);//设置level
        }
        // The saved sticker is applied 1000 ms later, and only if its local file still exists.
        mAvRootView.postDelayed(() -> {
            if (mBeautySticker != null && new File(mBeautySticker.localPath).exists()) {
                mLiveControl.showSticker(mBeautySticker.localPath);
            }
        }, 1000);
    }

    @Override
    public void onVideoReceived(int videoSrcType, String identifier) {
        // Only viewers react; they drop the loading cover when the first video arrives.
        if (mUserInfo.isLiveCreater) {
            return;
        } else {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAudioStatusChange(boolean isAudioExist, int source, String identifier) {
        // Loss of audio is ignored. The first audio-present report marks voice as present, cancels
        // the no-voice timer and hides its dialog.
        if (!isAudioExist) {
            return;
        }
        hasVoiceInput = true;
        Analytics.getInstance().event("llsa", "source:" + mSourceRefer, "plt:" + (mLive != null ? mLive.source : ""), "seq:" + seqId, "lsid:" + (mLive != null ? mLive.lsid : ""));
        mHandler.removeMessages(WHAT_NO_VOICE_INPUT);
        if (liveNoVoiceDialog != null && liveNoVoiceDialog.isShowing()) {
            liveNoVoiceDialog.dismiss();
        }
    }

    @Override
    public void onVideoStatusChange(boolean isVideoExist, int source, int videoSrcState, String identifier) {
        LogUtil.d("----------video status change, has video ? " + isVideoExist + ", user id = " + identifier);
        // When video appears, the no-stream and anchor-exception timers are cancelled and their
        // dialogs dismissed. Example: the anchor's video drops and returns 2 s later, so the 3000
        // ms message is removed before it fires.
        if (isVideoExist) {
            boolean isAnchor = mUserInfo.isLiveCreater;
            // A viewer who has video but has not heard audio yet gets the no-voice dialog after
            // 5000 ms, unless audio arrives first.
            if (!isAnchor && !hasVoiceInput) {
                mHandler.sendEmptyMessageDelayed(WHAT_NO_VOICE_INPUT, 5000);
            }
            mHandler.removeMessages(WHAT_DELAY_NO_LIVE_STREAM);
            mHandler.removeMessages(WHAT_ANCHOR_QUIT_ROOM_EXCEPTION);

            if (videoStatusDialog != null && mContext != null && !mContext.isFinishing()) {
                videoStatusDialog.dismiss();
            }
            if (liveExceptionDialog != null && mContext != null && !mContext.isFinishing()) {
                liveExceptionDialog.dismiss();
            }
            
            Analytics.getInstance().event("llsv", "source:" + mSourceRefer, "plt:" + (mLive != null ? mLive.source : ""), "seq:" + seqId, "lsid:" + (mLive != null ? mLive.lsid : ""));
        } else {
            // Loss is split by identifier. The room owner's uid triggers the anchor or viewer
            // timers, and any other identifier is treated as the PK partner on the anchor side.
            if (mLive.uid.equals(identifier)) {
                if (mUserInfo.isLiveCreater) {
                    //主播端的通知提示，包括无视频流。
                    mHandler.sendEmptyMessageDelayed(WHAT_ANCHOR_QUIT_ROOM_EXCEPTION, 3000);
                } else {
                    //观众端：主播无视频流
                    mHandler.sendEmptyMessageDelayed(WHAT_DELAY_NO_LIVE_STREAM, 3000);
                    mHandler.removeMessages(WHAT_NO_VOICE_INPUT);
                    if (liveNoVoiceDialog != null && liveNoVoiceDialog.isShowing()) {
                        liveNoVoiceDialog.dismiss();
                    }
                }
            } else {
                if (mUserInfo.isLiveCreater) {
                    //主播端的通知提示，包括无视频流。
                    mHandler.sendEmptyMessageDelayed(WHAT_PK_NO_LIVE_STREAM, 3000);
                }
            }
        }
    }

    public boolean isWaquSource() {
        // True only for the "c_waqu" source reported by the control.
        return mLiveControl != null && "c_waqu".equals(mLiveControl.getSourceType());
    }

    @Override
    public boolean isNeedBeauty(){
        // True for any source other than "c_tencent". That source gets its beauty level set
        // directly in onEnableCameraComplete.
        return mLiveControl!=null && !"c_tencent".equals(mLiveControl.getSourceType());
    }

    @Override
    public void switchBeauty(int code, int value) {
        // Slider values are scaled by one tenth, so 74 becomes 7.4, matching the "7.4" default
        // stored as a preference.
        float v = (float) value / 10;
        if (mLiveControl != null) {
            mLiveControl.setBeauty(code, v);
        }
    }

    @Override
    public void switchSticker(String path) {
        mLiveControl.showSticker(path);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Sensor readings go straight to the control once it exists.
        if (mLiveControl != null) {
            mLiveControl.setSensorEvent(event);
        }
    }

    private void liveViewCreated() {
        // Acquired only after a successful room entry, so the screen stays on just while a room is
        // active.
        wakeLock.acquire();

        if (mUserInfo.isLiveCreater) {
            if (mLiveMsgPresenter != null) {
                mLiveMsgPresenter.addMsgListener();
            }

            // The anchor owns the chat room and needs no join step. Viewers reach the same two
            // calls through joinTencentRoom.
            getLiveInputHelper().setChatRoomId(mLive.chatroomId);
        }
    }

    private void destroyTIM(final Live liveInfo, final boolean finish) {
        mLiveMsgPresenter.removeMessageListener();
        // Without a chat room, the close screen opens and the activity finishes immediately. With
        // one, both happen in the group callback, whether it reports success or error.
        if(TextUtils.isEmpty(mLive.chatroomId)){
            if (liveInfo != null) {
                if (mUserInfo.isLiveCreater) {
                    AvLiveCloseActivity.invoke(mContext, liveInfo, mCause);
                } else {
                    LiveCloseActivity.invoke(mContext, liveInfo, mIsBroker, mCause);
                }
            }
            finish();
        }else{
            // The local conversation and its messages are removed first. Then the anchor deletes
            // the group, while a viewer only quits it.
            TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group, mLive.chatroomId);
            TIMManager.getInstance().deleteConversation(TIMConversationType.Group, mLive.chatroomId);

            if (mUserInfo.isLiveCreater) {
                TIMGroupManager.getInstance().deleteGroup(mLive.chatroomId, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        LogUtil.d("---------deleteGroup onError----i : " + i + ", desc : " + s);
                        if (liveInfo != null) {
                            AvLiveCloseActivity.invoke(mContext, liveInfo, mCause);
                        }
                        finish();
                    }

                    @Override
                    public void onSuccess() {
                        LogUtil.d("---------deleteGroup onSuccess----");
                        if (liveInfo != null) {
                            AvLiveCloseActivity.invoke(mContext, liveInfo, mCause);
                        }
                        finish();
                    }
                });
            } else {
                TIMGroupManager.getInstance().quitGroup(mLive.chatroomId, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        LogUtil.d("---------quitGroup onError----i : " + i + ", desc : " + s);
                        if (liveInfo != null) {
                            LiveCloseActivity.invoke(mContext, liveInfo, mIsBroker, mCause);
                        }
                        // The finish flag is consulted only on the viewer's quit path. The other
                        // paths finish unconditionally.
                        if (finish) {
                            finish();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        LogUtil.d("---------quitGroup onSuccess----");
                        if (liveInfo != null) {
                            LiveCloseActivity.invoke(mContext, liveInfo, mIsBroker, mCause);
                        }
                        if (finish) {
                            finish();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces the stored intent. getExtra runs just once from init, so new extras do not
        // change the current room.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        String info = "";
        if (mLive != null) {
            info = "lsid!" + mLive.lsid + "#uid!" + mLive.uid;
        }
        // Reports this page to analytics with the refer, source, lsid and uid, reference sequence
        // and ctag.
        Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + (StringUtil.isNotNull(mSourceRefer) ? mSourceRefer : ""), "info:" + info, "rseq:" + getReferSeq(), "ctag:" + mLive.ctag);
        if (mLiveControl != null) {
            // The paused flag is set before onResume on the control. onPause sets it in the
            // reverse order.
            mLiveControl.setPaused(false);
            mLiveControl.onResume();
        }
        startOrientationListener();

        LiveHallShowFragment liveHallFragment = getLiveHallFragment();
        // Ticket counts refresh only after the show fragment reports it has initialized.
        if(liveHallFragment!=null && liveHallFragment.hasInit()) {
            getLiveGiftHelper().updateTicketCount();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLiveControl != null) {
            mLiveControl.setPaused(true);
            mLiveControl.onPause();
        }
        stopOrientationListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("--------activity destroy-----------");
        // The global event listener is cleared first so no room callback reaches this activity
        // during tear-down.
        BullApplication.getInstance().getLiveEventHandler().setILiveEventListener(null);
        // Each cleanup step sits inside one try, so an exception skips the remaining steps in it
        // and is logged. The wake lock and the in-live flag are handled after the try, so they run
        // either way.
        try {
            LiveMediaUtil.getInstance().release();
            recycleAnimation();
            if (mLiveMsgPresenter != null) {
                mLiveMsgPresenter.removeMessageListener();
            }
            if (mLiveControl != null) {
                mLiveControl.exitRoom();
                mLiveControl.onDestroy();
            }
            unregisterReceiver();
            // "anchor" is 1 only for the creator. Its flag is reset to false immediately after
            // this event.
            Analytics.getInstance().event("elive", "refer:" + getRefer(), "source:" + mSourceRefer, "lsid:" + (mLive == null ? "" : mLive.lsid), "sd:" + (System.currentTimeMillis() - seqId), "seq:" + seqId, "anchor:" + ((mUserInfo == null || !mUserInfo.isLiveCreater) ? 0 : 1));
            if (mUserInfo != null) {
                mUserInfo.isLiveCreater = false;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        MainActivity.mIsInLive = false;
    }

    @Override
    public void onBackPressed() {
        // Back is handled by the first layer that applies: the guide, then the red packet view,
        // then overlay views, then the current page, and only then leaving the room.
        if (mGuideView != null && mGuideView.getParent() != null) {
            mGuideView.dismiss();
            mGuideView = null;
            return;
        }

        if (mReceiveHbView != null && mReceiveHbView.isShow()) {
            mReceiveHbView.hideView();
            return;
        }

        if (!canBack()) {
            return;
        }

        // A false return from the fragment means it used the back press itself.
        if (!mFragments[mViewPager.getCurrentItem()].onBackPressed()) {
            return;
        }

        if (isClosingLive) {
            CommonUtil.showToast("正在结束直播");
        } else {
            // The anchor must confirm in a dialog, while a viewer leaves at once.
            if (mUserInfo.isLiveCreater) {
                hostCloseAlertDialog();
            } else {
                onMemberExit();
            }
        }
    }

    /**
     * 如果子视图的优先级高则先判断子视图
     */
    @Override
    public boolean canBack() {
        // Only the topmost visible overlay decides. If it refuses back, the press is used. If it
        // allows back and can be removed, it is removed and the press is used. If it allows back
        // but stays, the activity continues handling back. With no visible overlay, it returns
        // true.
        if (CommonUtil.isEmpty(mLiveViews)) {
            return true;
        }

        for (int i = mLiveViews.size() - 1; i >= 0; i--) {
            AbsBaseLiveView absBaseLiveView = mLiveViews.get(i);
            if (absBaseLiveView != null && absBaseLiveView.getVisibility() == View.VISIBLE) {
                if (absBaseLiveView.canBack()) {
                    if (absBaseLiveView.canRemoved()) {
                        removeView(absBaseLiveView);
                        return false;
                    }
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    public void onCloseVideo() {
        // Offline, the room is left and the activity finishes with no server call or close screen.
        // Online, CloseLiveTask reports to onCloseLiveSuccess or onCloseLiveFail.
        isClosingLive = true;
        if (!NetworkUtil.isConnected(mContext)) {
            if (mLiveControl != null) {
                mLiveControl.exitRoom();
            }
            finish();
            return;
        }
        new CloseLiveTask(AvLiveActivity.this, mLive, false, AvLiveActivity.this).start(1, LiveUserInfoContent.class);
    }

    public void onMemberExit() {
        // The gift helper is told first. The room is then torn down with no close screen, and the
        // activity finishes without waiting for the quit-group callback.
        getLiveGiftHelper().onExitLiveRoom();
        onCloseExitRoom(null);
        finish();
    }

    @Override
    public void onCloseLiveFail() {
        LogUtil.d("----------直播 结束页 close live fail－－");
        LiveHallShowFragment liveHallFragment = getLiveHallFragment();
        // Any running PK is given up, then the room closes with no close screen.
        if (liveHallFragment != null) {
            //主动放弃PK
            liveHallFragment.pkGiveUp();
        }
        onCloseExitRoom(null);
    }

    @Override
    public void onCloseLiveSuccess(LiveUserInfoContent liveUserInfo) {
        LogUtil.d("----------直播 结束页 close live success－－");
        LiveHallShowFragment liveHallFragment = getLiveHallFragment();
        if (liveHallFragment != null) {
            //主动放弃PK
            liveHallFragment.pkGiveUp();
        }
        // The close screen opens only when the server returned a Live and the activity is still
        // alive.
        if (liveUserInfo.live != null && mContext != null && !mContext.isFinishing()) {
            onCloseExitRoom(liveUserInfo.live);
        } else {
            onCloseExitRoom(null);
        }
    }

    @Override
    public void onGetLiveInfoSuccess(LiveUserInfoContent content) {
        LogUtil.d("----------获取信息  直播结束");
        // Reached through quitLive's LiveInfoTask. The broker flag is kept for the viewer's close
        // screen.
        if (mContext != null && content.live != null) {
            mIsBroker = content.isBroker;
            onCloseExitRoom(content.live);
        } else {
            onCloseExitRoom(null);
        }
    }

    @Override
    public void onGetLiveInfoFail() {
        CommonUtil.showToast(getString(R.string.live_join_fail_retry));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isFinishing()) {
            return;
        }
        // Every result goes to the conversation helper. Request 153 with RESULT_OK also passes a
        // positive "danmuCount" extra to the input helper.
        getConversationHelper().onActivityResult(requestCode, resultCode, data);
        if (requestCode == 153 && resultCode == RESULT_OK) {
            int count = data.getIntExtra("danmuCount", 0);
            if (count > 0) {
                getLiveInputHelper().setDanmuCount(count);
            }
        }
    }

    /**
     * 添加页面子视图
     */
    @Override
    public void addView(AbsBaseLiveView absBaseLiveView) {
        if (mContainerView != null && absBaseLiveView != null) {
            // A view that already has a parent is not added again, so mLiveViews holds each
            // attached view once.
            if ((ViewGroup) absBaseLiveView.getParent() == null) {
                mContainerView.addView(absBaseLiveView);
                if (mLiveViews == null) {
                    mLiveViews = new ArrayList<>();
                }
                mLiveViews.add(absBaseLiveView);
            }
        }
    }

    /**
     * 移除页面子视图
     */
    @Override
    public void removeView(AbsBaseLiveView absBaseLiveView) {
        if (mContainerView != null && absBaseLiveView != null) {
            ViewGroup viewParent = (ViewGroup) absBaseLiveView.getParent();
            // Views that are not attached are left alone, including any list entry for them.
            if (viewParent != null) {
                viewParent.removeView(absBaseLiveView);
                if (!CommonUtil.isEmpty(mLiveViews) && mLiveViews.contains(absBaseLiveView)) {
                    mLiveViews.remove(absBaseLiveView);
                }
                //键盘还是需要强行获收起，不然会有隐藏不了小黑条的效果
                ShortcutsUtil.hideSoftInput(this, absBaseLiveView);
            }
        }
    }

    /**
     * 开启自动对焦
     */
    public void autoCaremaFoucs() {
        if (mHandler != null) {
            // Routed through mHandler, so it is dropped if the activity is finishing when the
            // message is handled.
            mHandler.sendEmptyMessage(WHAT_CAMERA_AUTO_FOUCS);
        }
    }

    /**
     * 更新直播信息并加入聊天室
     */
    public void setLive(Live live, LiveHb hb) {
        // For the anchor, the stream settings (fps, source, bitrate, publish URL, hardware flag)
        // are copied from the current Live into the incoming one before it replaces mLive.
        if (mLive != null && mUserInfo.isLiveCreater) {//主播
            live.fps = mLive.fps;
            live.source = mLive.source;
            live.bitRate = mLive.bitRate;
            live.publishUrl = mLive.publishUrl;
            live.hardCodeAble = mLive.hardCodeAble;
        }
        mLive = live;
        mLiveHb = hb;
        // Only viewers actually join here, because joinTencentRoom returns early for the anchor.
        joinTencentRoom();
    }

    public boolean isForbidden(boolean showToast) {
        if (mForbiddenUserInfo != null) {
            // When a forbid reason is present, it is shown and the result is true whatever
            // showToast is.
            if (StringUtil.isNotNull(mForbiddenUserInfo.forbidReason)) {
                UIUtils.INSTANCE.showShortMessage(mContainerView, mForbiddenUserInfo.forbidReason);
                return true;
            }
            if (showToast) {
                return false;
            }
            UIUtils.INSTANCE.showShortMessage(mContainerView, R.string.live_has_forbidden);
            return true;
        }
        return false;
    }

    public void forbid(ImExtUserInfo userInfo) {
        // A null argument is ignored, so this method cannot clear a mute; unForbid does that.
        if (userInfo != null) {
            mForbiddenUserInfo = userInfo;
        }
    }

    public Live getLive() {
        return mLive;
    }

    /**
     * 取消PK
     */
    public void giveUpPk() {
        final PkGame mPkGame = getInvitePkGameInfo();
        if (mPkGame == null) {
            return;
        }
        PkUserInfo anchorInfo = mPkGame.anchorInfo;
        PkUserInfo invitedAnchorInfo = mPkGame.invitedAnchorInfo;
        // The server request needs the invited anchor's uid and this anchor's lsid. Without
        // either, nothing is sent.
        if (invitedAnchorInfo == null || StringUtil.isNull(invitedAnchorInfo.uid) || anchorInfo == null || StringUtil.isNull(anchorInfo.lsid)) {
            return;
        }
        new LivePkTask().giveUpPk(anchorInfo.lsid, invitedAnchorInfo.uid, new LivePkTask.OnLivePkCallBack() {
            @Override
            public void onSuccess() {
                // After the server accepts, the room control leaves PK using the initial SD role,
                // and the fragment's PK state is cleared.
                LiveRoomControl.getInstance().giveUpPk(getInitSDRole());
                LiveHallShowFragment liveHallFragment = getLiveHallFragment();
                if (liveHallFragment != null) {
                    liveHallFragment.setPKStatus(false);
                }
            }

            @Override
            public void onError(String message) {
                UIUtils.INSTANCE.showShortMessage(mContext, message);
            }
        });
    }


    public void showCritTipView(View tipView) {
        // The tip view is added on top of the exit container and is not tracked in mLiveViews.
        mExitLiveContainer.addView(tipView);
    }

    @Override
    public void quitLive() {
        // Asks the server for the live's final info. The result arrives in onGetLiveInfoSuccess or
        // onGetLiveInfoFail.
        LiveInfoTask mLiveTask = new LiveInfoTask(mContext, mLive.lsid, false, AvLiveActivity.this);
        mLiveTask.start(LiveUserInfoContent.class);
    }

    /**
     * 热门信息
     */
    @Override
    public void updateOnlineCount(int count) {
        // These LiveView callbacks drop the update when the show fragment is not available.
        LiveHallShowFragment liveHallFragment = getLiveHallFragment();
        if (liveHallFragment == null) {
            return;
        }
        liveHallFragment.updateOnlineCount(count);
    }

    @Override
    public void updateFansCount(ImExtUserInfo extUserInfo) {
        LiveHallShowFragment liveHallFragment = getLiveHallFragment();
        if (liveHallFragment == null) {
            return;
        }
        // Only the fans count is passed on from the message.
        liveHallFragment.updateFansCount(extUserInfo.fansCount);
    }

    @Override
    public void updateAnchorProperty(ImExtUserInfo extUserInfo) {
        LiveHallShowFragment liveHallFragment = getLiveHallFragment();
        if (liveHallFragment != null) {
            // Passes the level image, ticket amount, fire amount and fb amount from the message to
            // the fragment.
            liveHallFragment.updateAnchorProperty(extUserInfo.currAnchorLevelPic, extUserInfo.ticketAmount, extUserInfo.fireAmount, extUserInfo.fbAmount);
        }
    }

    /**
     * 聊天信息
     */
    @Override
    public void showChatMsg(TIMMessage timMessage) {
        LiveHallShowFragment liveHallFragment = getLiveHallFragment();
        if (liveHallFragment == null) {
            return;
        }
        liveHallFragment.addChatRoomMsg(timMessage);
    }

    /**
     * 有用户加入房间
     */
    @Override
    public void enterChatRoom(TIMMessage timMessage, ImExtUserInfo extUserInfo) {
        LiveHallShowFragment liveHallFragment = getLiveHallFragment();
        if (liveHallFragment == null) {
            return;
        }
        // A join is shown in chat only when it has text and the user was not kicked. The member
        // avatars refresh either way.
        if (StringUtil.isNotNull(extUserInfo.data) && !extUserInfo.isKicked) {
            liveHallFragment.addChatRoomMsg(timMessage);
        }
        liveHallFragment.refreshGroupMembers(extUserInfo.headUserFaces);

        if (extUserInfo.fromUser != null && extUserInfo.isForbid && Session.getInstance().isCurrentUser(extUserInfo.fromUser.uid)) {
            //新进入的用户被禁言是当前用户 直接赋值
            mForbiddenUserInfo = extUserInfo;
        }
    }

    /**
     * 有用户退出房间
     */
    @Override
    public void quitChatRoom(ImExtUserInfo extUserInfo) {
        LiveHallShowFragment liveHallFragment = getLiveHallFragment();
        if (liveHallFragment == null) {
            return;
        }
        liveHallFragment.refreshGroupMembers(extUserInfo.headUserFaces);
    }


    public void forceLiveFinish() {
        // Runs the role's normal exit, then clears messages, exits the room and leaves the chat
        // group with no close screen.
        if (mUserInfo.isLiveCreater) {
            onCloseVideo();
        } else {
            onMemberExit();
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        stopOrientationListener();
        if (mLiveControl != null) {
            mLiveControl.exitRoom();
        }
        destroyTIM(null, true);

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * 警告信息
     */
    @Override
    public void showYellowCard(ImExtUserInfo extUserInfo) {
        LiveHallShowFragment liveHallFragment = getLiveHallFragment();
        if (liveHallFragment == null) {
            return;
        }
        // Only the warning text from the message is shown.
        liveHallFragment.setWarringContent(extUserInfo.data);
    }


    /**
     * 禁言被解禁
     */
    @Override
    public void unForbid(TIMMessage timMessage, ImExtUserInfo extUserInfo) {
        LiveHallShowFragment liveHallFragment = getLiveHallFragment();
        if (liveHallFragment == null) {
            return;
        }
        // timMessage may be null, as updateHotTop passes. It is only added when the info carries
        // text.
        if (StringUtil.isNotNull(extUserInfo.data)) {
            liveHallFragment.addChatRoomMsg(timMessage);
        }
        if (extUserInfo.fromUser != null && Session.getInstance().isCurrentUser(extUserInfo.fromUser.uid)) {
            //解禁的用户是当前用户 直接赋值
            mForbiddenUserInfo = null;
        }
    }

    /**
     * 禁言
     */
    @Override
    public boolean forbid(TIMMessage timMessage, ImExtUserInfo extUserInfo) {
        LiveHallShowFragment liveHallFragment = getLiveHallFragment();
        if (liveHallFragment == null) {
            return false;
        }
        if (StringUtil.isNotNull(extUserInfo.data)) {
            liveHallFragment.addChatRoomMsg(timMessage);
        }
        if (extUserInfo.fromUser != null && Session.getInstance().isCurrentUser(extUserInfo.fromUser.uid)) {
            // Returns true only when the current user was kicked. The exit then runs 1000 ms
            // later; a plain mute just records the info.
            if (extUserInfo.isKicked) {
                mHandler.sendEmptyMessageDelayed(WHAT_QUIT_LIVE_BY_ANCHOR, 1000);
                return true;
            } else {
                mForbiddenUserInfo = extUserInfo;
            }
        }
        return false;
    }

    /**
     * 用户送出礼物后服务器端反馈
     */
    @Override
    public void showComboView(ImExtUserInfo extUserInfo) {
        if (getLiveHallFragment() != null) {
            getLiveHallFragment().showComboView(extUserInfo);
        }
    }

    /**
     * 主播封停
     */
    @Override
    public void showRedCard(ImExtUserInfo extUserInfo) {
        if (StringUtil.isNotNull(extUserInfo.data)) {
            // The reason is saved for the close screen and shown as a toast. The live closes in
            // every case, even when there is no reason.
            mCause = extUserInfo.data;
            CommonUtil.showToast(mCause);
        }
        onCloseVideo();
    }

    public LiveGameHelper getLiveGameHelper() {
        // Built on first use and kept. The other helper getters below follow the same pattern.
        if (mLiveGameHelper == null) {
            mLiveGameHelper = new LiveGameHelper(this);
        }
        return mLiveGameHelper;
    }

    @Override
    public void updateFeedBullGame() {
        getLiveGameHelper().refreshFeedBullGame();
    }

    @Override
    public void updateWinEightGame(ImExtUserInfo extUserInfo) {
        getLiveGameHelper().refreshWinEightGame();
    }

    @Override
    public void updateZuanZuanLe(ImExtUserInfo extUserInfo) {
        // The message's game object is marked with from 5 and type 3 before it is handed over.
        // updateWinFB does the same with type 4.
        ZuanzuanLe gameInfo = extUserInfo.bigWinner;
        gameInfo.from = 5;
        gameInfo.type = 3;
        getLiveGameHelper().updateGameInfo(gameInfo);
    }

    @Override
    public void updateWinFB(ImExtUserInfo extUserInfo) {
        ZuanzuanLe gameInfo = extUserInfo.fbGame;
        gameInfo.from = 5;
        gameInfo.type = 4;
        getLiveGameHelper().updateWinFBInfo(gameInfo);
    }

    @Override
    public void updateHotTop(ImExtUserInfo extUserInfo) {
        LiveHallShowFragment liveHallFragment = getLiveHallFragment();
        if (liveHallFragment == null) {
            return;
        }
        liveHallFragment.updateHotTop(extUserInfo);
        // If the current user became the room guard, a placeholder info with only the uid calls
        // unForbid. With no data, no chat line is added; only the mute is cleared.
        if (extUserInfo.guardWrapper != null && Session.getInstance().isCurrentUser(extUserInfo.guardWrapper.uid)) {
            //登录用户成为房管的话 解禁
            ImExtUserInfo extUserInfo1 = new ImExtUserInfo();
            extUserInfo1.fromUser = new UserInfo();
            extUserInfo1.fromUser.uid = extUserInfo.guardWrapper.uid;
            unForbid(null, extUserInfo1);
        }
    }

    public void showSendHbView(Anchor anchor) {
        if (mLiveSendHbView == null) {
            mLiveSendHbView = new LiveSendHbView(this);
        }
        // Opens the send view for the current red packet info inside the top container.
        mLiveSendHbView.showView(getLiveHb(), anchor, mTopContainer);
    }

    public LiveHb getLiveHb() {
        return mLiveHb;
    }

    public void showHuojingHb(ImExtUserInfo extUserInfo) {
        if (mReceiveHbView == null) {
            mReceiveHbView = new LiveReceiveHjHbView(this);
        }
        // The receive view is built once and shown in the top container. onBackPressed hides it
        // while it is showing.
        mReceiveHbView.showHbView(mTopContainer, extUserInfo);
    }

    public boolean isHuojingHbShow() {
        return mReceiveHbView != null && mReceiveHbView.isShow();
    }

    @Override
    public void showWhiteCard(ImExtUserInfo extUserInfo) {
        LiveHallShowFragment liveHallFragment = getLiveHallFragment();
        if (liveHallFragment == null) {
            return;
        }
        liveHallFragment.setWhiteContent(extUserInfo);
    }

    @Override
    public void updateUserAsset(ImExtUserInfo extUserInfo) {
        // Only the current user's balance is copied; the gift helper then redraws the ticket
        // count.
        if (extUserInfo != null && extUserInfo.fromUser != null && extUserInfo.asset != null && Session.getInstance().isCurrentUser(extUserInfo.fromUser.uid)) {
            mUserInfo.ticketCount = extUserInfo.asset.balance;
            getLiveGiftHelper().updateTicketCount();
        }
    }

    public void showDanmaku(ImExtUserInfo extUserInfo) {
        if (!isFinishing() && getLiveHallFragment() != null) {
            getLiveHallFragment().showDanmaku(extUserInfo);
        }
    }

    public boolean isEnterAnimShowing() {
        LiveHallShowFragment liveHallFragment = getLiveHallFragment();
        if (liveHallFragment == null) {
            return false;
        }
        return liveHallFragment.isEnterAnimShowing();
    }

    public boolean isGiftShowing() {
        // Also true while a gift is still downloading or when the activity is finishing, so
        // callers treat the gift layer as busy in both cases.
        return isFinishing() || isSvgaDownload || mSVGAGiftView.isAnimating();
    }

    public void stopEnterAnim() {
        LiveHallShowFragment liveHallFragment = getLiveHallFragment();
        if (liveHallFragment == null) {
            return;
        }
        liveHallFragment.stopEnterAnim();
    }

    @Override
    public void updatePk(PkGame pkGame) {
        LiveHallShowFragment liveHallFragment = getLiveHallFragment();
        if (liveHallFragment != null) {
            liveHallFragment.updatePk(pkGame);
        }
    }

    public PkGame getInvitePkGameInfo() {
        LiveHallShowFragment liveHallFragment = getLiveHallFragment();
        if (liveHallFragment != null) {
            return liveHallFragment.getInvitePkGameInfo();
        }
        return null;
    }

    public boolean canShowDanmaKu() {
        return !isFinishing() && getLiveHallFragment() != null && getLiveHallFragment().canShowDanmaku();
    }

    public void showEnterAnim(String animUrl, String animText, UserInfo userInfo, int delayTime) {
        LiveHallShowFragment liveHallFragment = getLiveHallFragment();
        if (liveHallFragment == null) {
            return;
        }
        liveHallFragment.showEnterAnim(animUrl, animText, userInfo, delayTime);
    }

    public void showGiftAnim(final String svgaUrl, UserInfo userInfo, final int delayTime) {
        if(isFinishing()){
            return;
        }
        // The download flag is set before parsing starts. It is cleared in the parser's onComplete
        // or onError.
        isSvgaDownload = true;
        if (mSVGAParser == null) {
            mSVGAParser = new SVGAParser(this);
        }

        // A running gift animation stops before the next one is parsed.
        if (mSVGAGiftView.isAnimating()) {
            mSVGAGiftView.stopAnimation(true);
        }
        try {
            GiftSVGAParser parser = new GiftSVGAParser(this, userInfo, delayTime);
            mSVGAParser.parse(new URL(svgaUrl), parser);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public void stopGiftAnim() {
        if(isFinishing()){
            return;
        }
        mSVGAGiftView.stopAnimation(true);
    }

    private static class GiftSVGAParser implements SVGAParser.ParseCompletion {
        /**
         * Weak reference, so a slow download does not keep a closed activity alive. Each callback
         * checks the owner first.
         */
        public WeakReference<AvLiveActivity> mOwner;
        public String mTitle;
        public String mUid;
        public int delayTime;

        @Override
        public void onComplete(@NotNull com.opensource.svgaplayer.SVGAVideoEntity videoItem) {
            AvLiveActivity owner = mOwner.get();
            if (owner == null || owner.isFinishing()) {
                return;
            }
            owner.mSVGAGiftView.setVideoItem(videoItem);
            owner.mSVGAGiftView.startAnimation();
            owner.isSvgaDownload = false;
            // The sender uid is stored as the title's tag so onClick can open that user's card.
            owner.mSVGATitleTv.setTag(mUid);
            // A delay of zero or less becomes 3 seconds. Example: 5 hides the title and stops the
            // animation after 5000 ms.
            if (delayTime <= 0) {
                delayTime = 3;
            }
            // The "sent a big gift" title shows only when a nickname is known.
            if (!TextUtils.isEmpty(mTitle)) {
                owner.mSVGATitleTv.setText(String.format("%1$s送出了大礼物", mTitle));
                owner.mSVGATitleTv.setVisibility(View.VISIBLE);
            }
            owner.mSVGAGiftView.postDelayed(() -> {
                owner.mSVGATitleTv.setVisibility(View.GONE);
                owner.mSVGAGiftView.stopAnimation(true);
            }, delayTime * 1000);
        }

        @Override
        public void onError() {
            AvLiveActivity owner = mOwner.get();
            if (owner == null || owner.isFinishing()) {
                return;
            }
            owner.isSvgaDownload = false;
            UIUtils.INSTANCE.showShortMessage(owner.mSVGAGiftView, R.string.status_anim_error);
        }

        private GiftSVGAParser(AvLiveActivity owner, UserInfo userInfo, int delayTime) {
            // With no UserInfo, there is no title and the tag uid is an empty string.
            mTitle = userInfo == null ? null : userInfo.nickName;
            mUid = userInfo == null ? "" : userInfo.uid;
            this.delayTime = delayTime;
            mOwner = new WeakReference<>(owner);
        }
    }


    public LiveGiftHelper getLiveGiftHelper() {
        if (mLiveGiftHelper == null) {
            mLiveGiftHelper = new LiveGiftHelper(this);
        }
        return mLiveGiftHelper;
    }

    public LiveBeautyHelper getLiveBeautyHelper() {
        if (mLiveBeautyHelper == null) {
            mLiveBeautyHelper = new LiveBeautyHelper(this);
        }
        return mLiveBeautyHelper;
    }

    public LiveChatInputHelper getLiveInputHelper() {
        if (mLiveChatInputHelper == null) {
            mLiveChatInputHelper = new LiveChatInputHelper(this);
        }
        return mLiveChatInputHelper;
    }

    public LiveConversationHelper getConversationHelper() {
        if (mConversationHelper == null) {
            mConversationHelper = new LiveConversationHelper(this);
        }
        return mConversationHelper;
    }

    public boolean getInitSDRole() {
        return mInitSdRole;
    }

    public int getInitCameraId() {
        return mInitCameraId;
    }

    public LiveHallShowFragment getLiveHallFragment() {
        // Returns index 1 cast to LiveHallShowFragment, or null while the array is missing or too
        // short.
        return mFragments != null && mFragments.length >= 2 ? (LiveHallShowFragment) mFragments[1] : null;
    }

    public LivePkHelper getLivePkHelper() {
        if (mLivePkHelper == null) {
            mLivePkHelper = new LivePkHelper(this);
        }
        return mLivePkHelper;
    }

    private void recycleAnimation() {
        // Called from onDestroy to stop the gift manager, both animation layers and the gift
        // helper's cache.
        if (mRoomGiftsManager != null) {
            mRoomGiftsManager.stop();
        }
        stopGiftAnim();
        stopEnterAnim();
        getLiveGiftHelper().clearCache();
    }

    public void addFragmentChildView(View view) {
        if (getLiveHallFragment() != null) {
            getLiveHallFragment().addFragmentChildView(view);
        }
    }

    public void removeFragmentChildView(View view) {
        if (getLiveHallFragment() != null) {
            getLiveHallFragment().removeFragmentChildView(view);
        }
    }

    public long getSeqId() {
        return seqId;
    }

    public String getSourceRefer() {
        return mSourceRefer;
    }

    public void resetLiveSize() {
        // Stretches view 0 to the full screen from the top.
        AVVideoView avVideoView = mAvRootView.getViewByIndex(0);
        avVideoView.setPosWidth(ScreenUtils.getScreenWidth(this));
        avVideoView.setPosHeight(ScreenUtils.getScreenHeight(this));
        avVideoView.setPosTop(0);
        avVideoView.autoLayout();
    }

    public int resetPkSize() {
        AVVideoView localVideoView = mAvRootView.getViewByIndex(0);
        AVVideoView remoteVideoView = mAvRootView.getViewByIndex(1);
        int marginTop = getResources().getDimensionPixelSize(R.dimen.margin3);
        // Two side-by-side views separated by margin3. Example: width 1080 and margin 12 give
        // width 534 and height 534*290/186 = 832 (integer division). The second view starts at
        // 546, and 832 is returned.
        int containerWidth = (ScreenUtils.getScreenWidth(this) - marginTop) / 2;
        int containerHeight = containerWidth * 290 / 186;

        localVideoView.setPosWidth(containerWidth);
        localVideoView.setPosHeight(containerHeight);
        localVideoView.setPosTop(getResources().getDimensionPixelSize(R.dimen.video_view_top));
        localVideoView.autoLayout();

        remoteVideoView.setPosLeft(marginTop + containerWidth);
        remoteVideoView.setPosWidth(containerWidth);
        remoteVideoView.setPosHeight(containerHeight);
        remoteVideoView.setPosTop(getResources().getDimensionPixelSize(R.dimen.video_view_top));
        remoteVideoView.autoLayout();
        return containerHeight;
    }

    @Override
    public BeautySticker getSelectedSticker() {
        return mBeautySticker;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    @Override
    public void onClick(View v) {
        // Only the gift title reacts. Its tag holds the sender uid set when the gift animation
        // started.
        if (v == mSVGATitleTv) {
            Object tag = mSVGATitleTv.getTag();
            if (tag != null) {
                getLiveGiftHelper().showLiveAnchorView((String) tag);
            }
        }
    }

}
