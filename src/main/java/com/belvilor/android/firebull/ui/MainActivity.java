/*
 * Hosts the app's main screen: a three-page pager with a coin page, a home page and a user-center
 * page, indexed by the POS constants. Most public methods forward to the home page, cast to
 * TabHomeFragment. A static handler, built in initView, drives a message-count polling loop: each
 * handled refresh message starts a MessageTask, whose callbacks store counters in shared
 * preferences, nudge the home page and queue the next refresh. Push payloads arrive as an intent
 * extra and are routed to other screens by doPushAction, shortly after creation and again on each
 * new intent. Lifecycle callbacks forward pause and resume to the visible page, and onDestroy ends
 * the loop by clearing and nulling the handler.
 */
package com.belvilor.android.firebull.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.security.realidentity.RPVerify;
import com.android.volley.VolleyError;
import com.igexin.sdk.PushManager;
import com.tencent.ilivesdk.ILiveSDK;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.ad.TuiaAdUtil;
import com.belvilor.android.firebull.components.EventHandler;
import com.belvilor.android.firebull.components.WeakHandler;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.LiveUserInfoContent;
import com.belvilor.android.firebull.content.LooperCntContent;
import com.belvilor.android.firebull.content.PushMessageContent;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.txy.invite_live.task.LiveInfoTask;
import com.belvilor.android.firebull.model.CoinVideo;
import com.belvilor.android.firebull.model.UserMsgCount;
import com.belvilor.android.firebull.push.WqIntentService;
import com.belvilor.android.firebull.push.WqPushService;
import com.belvilor.android.firebull.task.UserInfoTask;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.adapter.TabPagerAdapter;
import com.belvilor.android.firebull.ui.extendview.FireGiftPanelView;
import com.belvilor.android.firebull.ui.extendview.GuideHomeView;
import com.belvilor.android.firebull.ui.fragments.BaseFragment;
import com.belvilor.android.firebull.ui.fragments.TabHomeFragment;
import com.belvilor.android.firebull.ui.fragments.UserBullCoinFragment;
import com.belvilor.android.firebull.ui.fragments.UserCenterFragment;
import com.belvilor.android.firebull.ui.widget.CustomViewPager;
import com.belvilor.android.firebull.utils.AppAdUtil;
import com.belvilor.android.firebull.utils.BadgeNumUtil;
import com.belvilor.android.firebull.utils.PermissionUtil;
import com.belvilor.android.firebull.utils.UpdateUtil;
import com.belvilor.android.firebull.utils.UserUtil;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.wqedit.WaquEditWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Message codes handled by MyHandler. Each time TYPE_REFRESH_MSG is handled, one message-count
     * request starts.
     */
    public final static int TYPE_REFRESH_MSG = 10000;

    public final static int TYPE_ACTION_PUSH = 10001;
    /**
     * Sent once, two seconds after creation, to start the live SDK if it has no AV context yet.
     */
    public final static int TYPE_LIVE_SDK_CHECK = 10002;
    /**
     * Neither code is sent in this class; handling them makes the home page recheck its task
     * state, or refresh and rebuild its tabs.
     */
    public final static int TYPE_REFRESH_TIP = 10003;
    public final static int TAB_CONFIG_REFRESH = 10004;

    /**
     * Page indexes in the pager. initView fills mFragments in this order, so each constant is also
     * the list index of its fragment.
     */
    public final static int POS_BULL_COIN = 0;
    public final static int POS_USER_HOME = 1;
    public final static int POS_USER_CENTER = 2;

    /**
     * Starts at POS_USER_HOME to match the page initView selects; onPageSelected keeps it in step
     * with the pager afterwards.
     */
    public int mCurrentIndex = 1;

    public List<BaseFragment> mFragments;
    public FrameLayout mContainerLayout;
    public CustomViewPager mViewPager;

    //按返回键的时间
    public long mBackPressedTime = 0;

    public TabPagerAdapter mAdapter;
    /**
     * Created lazily by showGiftView and reused afterwards.
     */
    public FireGiftPanelView mGiftPanelView;
    public UpdateUtil mUpdateUtil;
    /**
     * Counts successful polls for checkUpdate and stops growing once it passes 15.
     */
    public long mLoopTime = 0;
    /**
     * Static so the static MessageTask can reschedule polling. It is set in initView and nulled in
     * onDestroy, so it is null before the first onCreate and after destroy.
     */
    public static MyHandler mHandler;

    /**
     * Static, so these outlive an instance. onCreate and onDestroy reset hasShowUpdate, and
     * onDestroy resets mHasShowMobileDialog. mIsInLive is sent with every poll.
     */
    public static boolean mHasShowMobileDialog, hasShowUpdate, mIsInLive;
    /**
     * Set on the first drag from home toward the user-center page; updateVerticalIndex clears it
     * so the next drag reloads that page.
     */
    public boolean mHasLoadUserData;

    /**
     * Request code for the push permissions; onRequestPermissionsResult hands any other code to
     * the superclass.
     */
    public static final int REQUEST_PERMISSION = 1000;

    /**
     * Reaches the activity through getOwner, which may return null, so every message checks the
     * owner before acting.
     */
    private static class MyHandler extends WeakHandler<MainActivity> {

        private MyHandler(MainActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            MainActivity owner = getOwner();
            // Once the owner is gone or finishing, all pending messages and posted runnables are
            // dropped, which also ends the polling loop.
            if (owner == null || owner.isFinishing()) {
                removeCallbacksAndMessages(null);
                return;
            }

            switch (msg.what) {
                case TYPE_REFRESH_MSG:
                    owner.refreshMessage();
                    break;
                case TYPE_ACTION_PUSH:
                    owner.doPushAction();
                    break;
                case TYPE_LIVE_SDK_CHECK:
                    // The live app is initialised here only when the SDK has no AV context yet.
                    if (ILiveSDK.getInstance().getAVContext()== null) {
                        BullApplication.getInstance().initAVLiveApp();
                    }
                    break;
                case TYPE_REFRESH_TIP:
                    // The cast relies on index POS_USER_HOME holding the TabHomeFragment.
                    if (!CommonUtil.isEmpty(owner.mFragments)) {
                        ((TabHomeFragment)owner.mFragments.get(POS_USER_HOME)).taskIsOpen();
                    }
                    break;
                case TAB_CONFIG_REFRESH:
                    if (!CommonUtil.isEmpty(owner.mFragments)) {
                        TabHomeFragment fragment = ((TabHomeFragment)owner.mFragments.get(POS_USER_HOME));
                        fragment.updateTabStatus();
                        fragment.reInitTab();
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Returns null before the first onCreate and after onDestroy, so callers must check the
     * result.
     */
    public static Handler getMainHandler() {
        return mHandler;
    }

    /**
     * Starts the screen with a plain intent and no extras, so doPushAction finds nothing to route.
     */
    public static void invoke(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableAnalytics(false);
        setContentView(R.layout.activity_main);

        // Asks for location first; initGtPush may then ask separately for the storage and
        // phone-state permissions.
        requestPermissions();
        setStatusBar();

        // initView must run before the sends below because it creates mHandler. The staggered
        // delays run the first poll at once, push routing after one second and the live SDK check
        // after two.
        initView();

        // Reset because the flag is static and may still be set by an earlier instance.
        hasShowUpdate = false;
        initGtPush();

        // Paired with unRegisterLifeListener in onDestroy.
        BullApplication.getInstance().registerLifeListener();

        mHandler.sendEmptyMessage(TYPE_REFRESH_MSG);
        mHandler.sendEmptyMessageDelayed(TYPE_ACTION_PUSH, 1000);
        mHandler.sendEmptyMessageDelayed(TYPE_LIVE_SDK_CHECK, 2000);
        if (Config.ANALYTICS) {
            // getRefer already sees three fragments here, so it returns the home page's refer.
            Analytics.getInstance().event("lh", "refer:" + getRefer());
            Analytics.getInstance().flush();
        }
        // Runs after two seconds on the handler. The callback touches the gift bag flag on the
        // home fragment and merges the fetched info into the session user, unless the screen
        // finished meanwhile (a sign-out finishes it and leaves no session user).
        mHandler.postDelayed(() -> {
            UserInfo userInfo = Session.getInstance().getCurUserInfo();
            if (isFinishing() || userInfo == null) {
                return;
            }
            new UserInfoTask().start(userInfo.uid, info -> {
                if (isFinishing()) {
                    return;
                }
                isNeedShowGiftBag(info.needShowGiftBag);
                UserUtil.updateUserInfo(userInfo, info);
            });
        }, 2000);
        RPVerify.init(this);
    }

    private void initView() {
        // Creating the handler here replaces any static handler left over from another instance.
        mHandler = new MyHandler(this);

        mViewPager = (CustomViewPager) findViewById(R.id.v_view_pager);
        mContainerLayout = (FrameLayout) findViewById(R.id.flayout_container);

        // Indexed adds in 0, 1, 2 order. The POS constants and every fragment cast in this class
        // depend on this layout.
        mFragments = new ArrayList<>();
        mFragments.add(POS_BULL_COIN, UserBullCoinFragment.getInstance(getReferSeq()));
        mFragments.add(POS_USER_HOME, TabHomeFragment.getInstance());
        mFragments.add(POS_USER_CENTER, UserCenterFragment.getInstance());

        mAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mAdapter.setFragmentList(mFragments);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mCurrentIndex);
        mViewPager.addOnPageChangeListener(new TabPageChangeListener());
    }

    /**
     * Keeps mCurrentIndex, page pause and resume, and the pager's scroll lock in step with swipes.
     */
    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
            // Position 1 with a growing offset means a drag from home toward the user-center page.
            // Once the offset reaches 0.1, the user-center data loads, once per flag reset.
            if (v >= 0.1 && i == 1 && !mHasLoadUserData) {
                mHasLoadUserData = true;
                loadUserCenterData();
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The bounds check guards the pause of the page being left; the newly selected page is
            // then resumed.
            if (mCurrentIndex >= 0 && mCurrentIndex < mFragments.size()) {
                mFragments.get(mCurrentIndex).onFragmentPause();
            }

            mCurrentIndex = position;
            mFragments.get(position).onFragmentResume();
            // Swiping stays locked while the home page shows its live page and is unlocked on
            // every other page.
            if (position == POS_USER_HOME) {
                if (((TabHomeFragment) mFragments.get(POS_USER_HOME)).isLiveFragment()) {
                    mViewPager.setForbidScroll(true);
                } else {
                    mViewPager.setForbidScroll(false);
                }
            } else {
                mViewPager.setForbidScroll(false);
            }
        }
    }

    /**
     * Fills the user-center page with whoever the home page shows. If an ad is current, it gets a
     * placeholder user named after the app with a fixed uid. Otherwise it gets the current video's
     * publisher, or a reset when there is no video.
     */
    private void loadUserCenterData() {
        if (CommonUtil.isEmpty(mFragments)) {
            return;
        }

        TabHomeFragment fragment = (TabHomeFragment) mFragments.get(POS_USER_HOME);
        if (fragment.isCurrentAdFragment()) {
            UserInfo userInfo = new UserInfo();
            userInfo.nickName = getResources().getString(R.string.app_name);
            userInfo.uid = "5bc18ce2009ab821e1689272";
            ((UserCenterFragment) mFragments.get(POS_USER_CENTER)).updateUserData(userInfo, true);
        } else {
            CoinVideo video = ((TabHomeFragment) mFragments.get(POS_USER_HOME)).getCurVideo();
            if (video != null) {
                ((UserCenterFragment) mFragments.get(POS_USER_CENTER)).updateUserData(video.publisher, true);
            } else {
                ((UserCenterFragment) mFragments.get(POS_USER_CENTER)).resetData();
            }
        }
    }

    /**
     * Locking always applies. On the home page, unlocking happens only when its hot page is
     * visible, so the lock stays on there otherwise.
     */
    public void setForbidScroll(boolean forbidScroll) {
        if (forbidScroll) {
            mViewPager.setForbidScroll(true);
        } else {
            if (mViewPager.getCurrentItem() == POS_USER_HOME && !CommonUtil.isEmpty(mFragments)) {
                if (((TabHomeFragment) mFragments.get(POS_USER_HOME)).isHotFragmentVisible()) {
                    mViewPager.setForbidScroll(false);
                }
            } else {
                mViewPager.setForbidScroll(false);
            }
        }
    }

    /**
     * Animates the pager to the page; onPageSelected then handles pause, resume and the scroll
     * lock.
     */
    public void showFragment(int position) {
        mViewPager.setCurrentItem(position, true);
    }

    public void setTabStyle() {
        ((TabHomeFragment) mFragments.get(POS_USER_HOME)).updateTabStatus();
    }

    public void updateDiamondStatus(boolean isVisible) {
        if (CommonUtil.isEmpty(mFragments)) {
            return;
        }

        ((TabHomeFragment) mFragments.get(POS_USER_HOME)).updateDiamondStatus(isVisible);
    }

    /**
     * Returns null, as getGiftY returns 0, when there are no fragments yet.
     */
    public PointF getDiamondPoint() {
        if (CommonUtil.isEmpty(mFragments)) {
            return null;
        }

        return ((TabHomeFragment) mFragments.get(POS_USER_HOME)).getDiamondPoint();
    }

    public float getGiftY() {
        if (CommonUtil.isEmpty(mFragments)) {
            return 0;
        }

        return ((TabHomeFragment) mFragments.get(POS_USER_HOME)).getGiftY();
    }

    public void isNeedShowGiftBag(boolean needShow) {
        if (mFragments != null && mFragments.get(POS_USER_HOME) != null) {
            ((TabHomeFragment) mFragments.get(POS_USER_HOME)).needShowGiftBag(needShow);
        }
    }

    /**
     * Clearing the flag lets the next drag toward user center reload it (see onPageScrolled).
     */
    public void updateVerticalIndex() {
        mHasLoadUserData = false;
    }

    @Override
    public String getRefer() {
        // Delegates to the current page only when all three fragments exist; otherwise, e.g.
        // before initView, it returns "phome".
        if (mFragments != null && mFragments.size() == 3) {
            return mFragments.get(mCurrentIndex).getFragmentRefer();
        }
        return "phome";
    }

    /**
     * Without the super call, no view or fragment state goes into the bundle, so a recreated
     * activity starts from the fragments initView builds.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(Bundle outState) {
        // 不保存页面状态
    }

    /**
     * The panel is made once, sized to fill its parent, and reused; each call shows it inside
     * mContainerLayout for the given video.
     */
    public void showGiftView(CoinVideo video) {
        if (mGiftPanelView == null) {
            mGiftPanelView = new FireGiftPanelView(this);
            mGiftPanelView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        mGiftPanelView.showGiftView(mContainerLayout, video);
    }

    public void showGuideHome() {
        ((TabHomeFragment) mFragments.get(POS_USER_HOME)).showGuideHomeView(GuideHomeView.GUIDE_TYPE_GIFT);
    }

    //有通知则校验是否有版本更新
    private void checkUpdate() {
        // Successive polls see mLoopTime 0, 1, … 15, so a check can run at 0, 3, 6, 9, 12 and 15,
        // six at most, each only while hasShowUpdate is false. From 16 on the method returns
        // before counting, so checks stop for good.
        if (mLoopTime > 15) {
            return;
        } else if (mLoopTime % 3 == 0 && !hasShowUpdate) {
            if (mUpdateUtil == null) {
                mUpdateUtil = new UpdateUtil();
            }
            mUpdateUtil.checkBackgroundDate(this, false);
        }
        mLoopTime += 1;
    }

    @Override
    public void onBackPressed() {
        // Both pages' onBackPressed must return true for the activity to handle the press; if
        // either returns false, the press ends there.
        if (mFragments.get(MainActivity.POS_USER_HOME).onBackPressed() && mFragments.get(MainActivity.POS_BULL_COIN).onBackPressed()) {
            // The steps run in order: close a visible gift panel, go back to the home page, and
            // only on home apply the double-press exit.
            if (mGiftPanelView != null && mGiftPanelView.isVisible()) {
                mGiftPanelView.dismiss();
                return;
            }

            if (mViewPager.getCurrentItem() != POS_USER_HOME) {
                mViewPager.setCurrentItem(POS_USER_HOME);
                return;
            }

            // Exit takes two presses within two seconds. A first press at t stores t and shows the
            // toast. A second press at t+1500 ms exits, while one at t+2500 ms only restarts the
            // window.
            if (mBackPressedTime == 0 || (System.currentTimeMillis() - mBackPressedTime) > 2000) {
                mBackPressedTime = System.currentTimeMillis();
                CommonUtil.showToast(getString(R.string.app_exit));
            } else {
                TuiaAdUtil.resetEggAdStatus();
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so doPushAction reads this
        // notification's extras rather than those that created the activity.
        setIntent(intent);

        doPushAction();
        BadgeNumUtil.resetBadgeNumber();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            // Both branches start push the same way; the grant result only decides whether a log
            // line is written. A length of 2 matches the two permissions requestPermission asks
            // for.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                PushManager.getInstance().initialize(this.getApplicationContext(), WqPushService.class);
            } else {
                LogUtil.d("We highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some functions will not work");
                PushManager.getInstance().initialize(this.getApplicationContext(), WqPushService.class);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initGtPush() {
        PackageManager pkgManager = getPackageManager();

        // read phone state用于获取 imei 设备信息
        boolean sdCardWritePermission =
                pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == 0;

        // A checkPermission result of 0 equals PackageManager.PERMISSION_GRANTED.
        boolean phoneSatePermission =
                pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == 0;

        // The condition groups as (API 23 or above and no storage permission) or no phone-state
        // permission. In that case push start waits for onRequestPermissionsResult; otherwise it
        // starts now.
        if (Build.VERSION.SDK_INT >= 23 && !sdCardWritePermission || !phoneSatePermission) {
            requestPermission();
        } else {
            PushManager.getInstance().initialize(this.getApplicationContext(), WqPushService.class);
        }

        // 注册自定义的intentService。
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), WqIntentService.class);
    }

    /**
     * The order of this array is the order of grantResults checked in onRequestPermissionsResult.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(MainActivity.this,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                }, REQUEST_PERMISSION);
    }

    //请求位置权限
    private void requestPermissions() {
        // The location request is handled entirely by PermissionUtil, and nothing here waits on
        // its result.
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        PermissionUtil util = new PermissionUtil(this);
        util.requestPermissions(permissions);
    }

    private void doPushAction() {
        //防暴字段
        if(getIntent() == null){
            return;
        }
        // The extra holds the notification payload; without it, as on a normal launch, nothing
        // happens.
        PushMessageContent content = (PushMessageContent) getIntent().getSerializableExtra("notification_extra_msg");
        if (content == null) {
            return;
        }

        // Each type opens its own screen. Video, live and web do so only when their id or url is
        // present, and any other type does nothing.
        switch (content.type) {
            case "follow":
                AttentionMsgListActivity.invoke(MainActivity.this);
                break;
            case "comment":
                CommentMsgListActivity.invoke(MainActivity.this);
                break;
            case "video":
                if (StringUtil.isNotNull(content.wid)) {
                    PlayVideoActivity.invoke(MainActivity.this, content.wid);
                }
                break;
            case "live":
                gotoLive(content.lsid);
                break;
            case "diamond":
                // Switches to the coin page only if it isn't already current.
                if(mCurrentIndex != POS_BULL_COIN) {
                    showFragment(POS_BULL_COIN);
                }
                break;
            case "web":
                if (!TextUtils.isEmpty(content.url)) {
                    Message message = new Message();
                    message.url = content.url;
                    message.refer = "push";
                    CommonWebviewActivity.invoke(MainActivity.this, message);
                }
                break;
            case "vote":
                VoteMsgListActivity.invoke(MainActivity.this);
                break;
            case "system":
                SystemMsgListActivity.invoke(MainActivity.this);
                break;
            case "wallet":
                UserWalletActivity.invoke(MainActivity.this);
                break;
            case "gift":
                GiftMsgListActivity.invoke(MainActivity.this);
                break;
            case "invite":
                InviteFriendListActivity.invoke(MainActivity.this);
                break;
            case "fcRedPack":
                LiveHbMsgListActivity.invoke(MainActivity.this);
                break;
        }
    }

    /**
     * Fetches live info for the id and opens the live screen only when the reply has a live part
     * and no live page is already open. A failed fetch shows a toast.
     */
    private void gotoLive(String lsid) {
        if (StringUtil.isNull(lsid)) {
            return;
        }

        new LiveInfoTask(MainActivity.this, lsid, true, new LiveInfoTask.LiveInfoListener() {
            @Override
            public void onGetLiveInfoSuccess(LiveUserInfoContent content) {
                if (content != null && content.live != null && BullApplication.getInstance().getLivePage() == null) {
                    AvLiveActivity.invoke(MainActivity.this, false, content.live, 0);
                }
            }

            @Override
            public void onGetLiveInfoFail() {
                CommonUtil.showToast(getString(R.string.live_info_get_fail));
            }
        }).start(LiveUserInfoContent.class);
    }

    /**
     * Polls the message counters. It holds the activity through a WeakReference and reaches the
     * handler through the static field, so a pending request doesn't keep the activity alive.
     */
    private static class MessageTask extends GsonRequestWrapper<LooperCntContent> {

        public WeakReference<MainActivity> mOwner;

        private MessageTask(MainActivity activity) {
            mOwner = new WeakReference<MainActivity>(activity);
        }

        @Override
        public String generalUrl() {
            ParamBuilder params = new ParamBuilder();
            // Sends the static mIsInLive flag as the inLive parameter.
            params.append("inLive", String.valueOf(mIsInLive));
            return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().REFRESH_MSG_COUNT);
        }

        @Override
        public void onSuccess(LooperCntContent content) {
            MainActivity activity = mOwner.get();
            // Returning here also skips the reschedule below, which ends the poll.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            //校验App升级
            activity.checkUpdate();

            // checkUpdate above runs on every successful poll, even when content is null. The
            // counters are stored only when an indicator block is present.
            if (content != null && content.indicator != null) {
                //关注视频的订阅
                PrefsUtil.saveCommonIntPrefs("flag_attention_subscribes", content.indicator.subscribes);
                //关注
                PrefsUtil.saveCommonIntPrefs("flag_follows_count", content.indicator.follows);
                //投票
                PrefsUtil.saveCommonIntPrefs("flag_vote_count", content.indicator.votes);
                //点赞
                PrefsUtil.saveCommonIntPrefs("flag_like_count", content.indicator.likes);
                //评论
                PrefsUtil.saveCommonIntPrefs("flag_comment_count", content.indicator.comments);
                //系统通知
                PrefsUtil.saveCommonIntPrefs("flag_notice_count", content.indicator.notices);
                //邀请好友
                PrefsUtil.saveCommonIntPrefs("flag_invite_count", content.indicator.invites);
                //我的钱包
                PrefsUtil.saveCommonIntPrefs("flag_share_money", content.indicator.accounts);
                //礼物消息
                PrefsUtil.saveCommonIntPrefs("flag_msg_get_gift", content.indicator.gifts);
                //直播
                PrefsUtil.saveCommonIntPrefs("flag_msg_live", content.indicator.liveNotices);
                //火警
                PrefsUtil.saveCommonIntPrefs("flag_huojing_hb_live", content.indicator.fcRedPack);
                //任务是否准备完毕
                PrefsUtil.saveCommonBooleanPrefs("flag_task_mark", content.taskMark);
                //任务是否已开启
                PrefsUtil.saveCommonBooleanPrefs("flag_task_open", content.taskOpen);
                //礼包是否已开启
                PrefsUtil.saveCommonBooleanPrefs("flag_gift_bag", content.giftPackOpen);
                // Stored only when the count changed or is zero, with 10 as the default when none
                // is stored. Stored 10 and new 7 saves and posts event 1003; stored 7 and new 7
                // does nothing; new 0 always saves and posts.
                if (content.indicator.votingPower != null) {
                    if (PrefsUtil.getCommonIntPrefs("flag_remain_vote_count", 10) != content.indicator.votingPower.votes || content.indicator.votingPower.votes == 0) {
                        PrefsUtil.saveCommonIntPrefs("flag_remain_vote_count", content.indicator.votingPower.votes);
                        PrefsUtil.saveCommonIntPrefs("flag_restore_seconds", content.indicator.votingPower.restoreSeconds);
                        PrefsUtil.saveCommonIntPrefs("flag_colddown_seconds", content.indicator.votingPower.coldDownSeconds);
                        EventHandler.Event event = new EventHandler.Event();
                        event.setWhat(1003);
                        EventHandler.INSTANCE.postEvent(event);
                    }
                }
                // The flame count follows the same rule and posts event 1012.
                if (content.indicator.firePower != null) {
                    if (PrefsUtil.getCommonIntPrefs("flag_remain_flame_count", 10) != content.indicator.firePower.votes || content.indicator.firePower.votes == 0) {
                        PrefsUtil.saveCommonIntPrefs("flag_remain_flame_count", content.indicator.firePower.votes);
                        PrefsUtil.saveCommonIntPrefs("flag_flame_restore_seconds", content.indicator.firePower.restoreSeconds);
                        PrefsUtil.saveCommonIntPrefs("flag_flame_colddown_seconds", content.indicator.firePower.coldDownSeconds);
                        EventHandler.Event event = new EventHandler.Event();
                        event.setWhat(1012);
                        EventHandler.INSTANCE.postEvent(event);
                    }
                }
                // A positive subscription count makes the home page update its like count.
                if (content.indicator.subscribes > 0) {
                    if (!CommonUtil.isEmpty(activity.mFragments)) {
                        ((TabHomeFragment) activity.mFragments.get(POS_USER_HOME)).updateLikeCount();
                    }
                }
                // The home page rechecks its task state after the flags above are stored.
                if (!CommonUtil.isEmpty(activity.mFragments)) {
                    ((TabHomeFragment) activity.mFragments.get(POS_USER_HOME)).taskIsOpen();
                }
            }

            // Schedules the next poll. content.interval is in seconds, so 30 gives 30000 ms; a
            // missing or non-positive interval falls back to one minute. A null handler, as after
            // onDestroy, ends the loop.
            if (mHandler != null) {
                long dalay = 60 * 1000;
                if (content != null && content.interval > 0) {
                    dalay = content.interval * 1000;
                }
                mHandler.sendEmptyMessageDelayed(TYPE_REFRESH_MSG, dalay);
            }
        }

        @Override
        public void onAuthFailure(int errorCode) {
            // Failures retry after one minute. Unlike onSuccess, these check only the static
            // handler, not the activity.
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(TYPE_REFRESH_MSG, 60 * 1000);
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(TYPE_REFRESH_MSG, 60 * 1000);
            }
        }
    }

    /**
     * Each call starts one request; only MessageTask's callbacks queue the next call.
     */
    private void refreshMessage() {
        new MessageTask(MainActivity.this).start(LooperCntContent.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppAdUtil.getInstance().dataOnResume(getRefer());
        // A page other than home or coin, or one whose fragment doesn't exist yet, is logged as a
        // page start for the activity instead of being resumed.
        if (mCurrentIndex == POS_USER_HOME || mCurrentIndex == POS_BULL_COIN) {
            if (mFragments.get(mCurrentIndex).isExist()) {
                mFragments.get(mCurrentIndex).onFragmentResume();
            } else {
                Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + getReferSeq(), "source:" + (mSourceRefer != null ? mSourceRefer : ""));
            }
        } else {
            Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + getReferSeq(), "source:" + (mSourceRefer != null ? mSourceRefer : ""));
        }
        // On devices whose brand isn't OnePlus, the editor wrapper is cleared and destroyed one
        // second later. The instance is checked again because it may be gone by then.
        if (WaquEditWrapper.getInstance() != null && !"OnePlus".equals(android.os.Build.BRAND)) {
            mViewPager.postDelayed(() -> {
                if (WaquEditWrapper.getInstance() != null) {
                    WaquEditWrapper.getInstance().clearAVFileInfoCache("");
                    WaquEditWrapper.getInstance().destroy();
                }
            }, 1000);
        }
        // The screen stays on only while resumed; onPause clears the flag.
        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the home page is paused here, and only when it is the current page.
        if (mViewPager.getCurrentItem() == POS_USER_HOME) {
            mFragments.get(POS_USER_HOME).onFragmentPause();
        }
        if (getWindow() != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static flags would otherwise carry over to the next instance.
        hasShowUpdate = false;
        mAdapter.getFragmentList().clear();
        mAdapter.notifyDataSetChanged();
        AppAdUtil.getInstance().clearAd();
        mHasShowMobileDialog = false;
        // Removing all messages and nulling the static handler stops the poll loop: MessageTask
        // callbacks find no handler, and getMainHandler returns null.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        BullApplication.getInstance().unRegisterLifeListener();
    }
}
