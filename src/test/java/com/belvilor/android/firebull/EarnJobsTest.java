package com.belvilor.android.firebull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;


import com.belvilor.android.firebull.content.TaskContent;
import com.belvilor.android.firebull.dialog.CommonDialog;
import com.belvilor.android.firebull.dialog.OreTeamTaskDetailDialog;
import com.belvilor.android.firebull.model.OreDetail;
import com.belvilor.android.firebull.model.OreTeamTask;
import com.belvilor.android.firebull.model.OreTeamTaskDetail;
import com.belvilor.android.firebull.ui.AuctionRedenvelopeActivity;
import com.belvilor.android.firebull.ui.CommonWebviewActivity;
import com.belvilor.android.firebull.ui.FbWalletActivity;
import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.OreDetailListActivity;
import com.belvilor.android.firebull.ui.OreTeamTaskActivity;
import com.belvilor.android.firebull.ui.PayActivity;
import com.belvilor.android.firebull.ui.TaskListActivity;
import com.belvilor.android.firebull.ui.card.CardTaskView;
import com.belvilor.android.firebull.ui.extendview.BannerItemView;
import com.belvilor.android.firebull.ui.extendview.CustomMineView;
import com.belvilor.android.firebull.ui.extendview.FireBullProductionView;
import com.belvilor.android.firebull.ui.extendview.PlayerTopView;
import com.belvilor.android.firebull.ui.fragments.HomeHotVideoFragment;
import com.belvilor.android.firebull.ui.fragments.HomeVideoFragment;
import com.belvilor.android.firebull.ui.fragments.OreTeamTaskFragment;
import com.belvilor.android.firebull.ui.fragments.UserBullCoinFragment;
import com.belvilor.android.firebull.ui.fragments.VideoDetailFragment;
import com.belvilor.android.firebull.utils.EventFlushService;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The bull-coin page, the ore pages and the task center from the launcher, against the backend
 * stand-in's EarnArea.
 */
@RunWith(RobolectricTestRunner.class)
public class EarnJobsTest {
    /** The seed's user Xiaoyu (level 5, 128.5 diamonds). */
    static final String XIAOYU = "13800000001";

    private AppHost host;

    @Before
    public void startBackend() throws Exception {
        host = new AppHost();
    }

    @After
    public void stopBackend() {
        host.stop();
    }

    @Test
    public void bullCoinPageCollectsADiamond() throws Exception {
        MainActivity main = (MainActivity) host.open(host.signInByPhone((LaunchActivity) host.launch(), XIAOYU));
        find(main, HomeVideoFragment.class).mDiamondBoxIv.performClick();
        UserBullCoinFragment coin = (UserBullCoinFragment) main.mFragments.get(MainActivity.POS_BULL_COIN);
        FireBullProductionView view = coin.mFireDiamondView;
        host.waitFor(() -> view.diamondViews.size() == 3 && coin.mOpBannerView.hasShown());
        assertEquals("129", view.mDimondCountTv.getText().toString());
        // Her invited friends did nothing today (the seed's notices are older): the seed's activity.
        assertEquals("活跃度：20", view.mMineOreLivenessTv.getText().toString());
        CustomMineView diamond = view.diamondViews.get(0);
        double score = diamond.mDiamondValue;
        diamond.performClick();
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/score/getScore.json") && view.mContent.scoreDiamondWrapperList.size() == 2);
        assertEquals(128.5 + score, view.mContent.balance, 0.001);

        // A reward video through the ad SDK: the backend checks its sign and pays the reward.
        assertEquals("(5/5)", view.mRemainingTimesTv.getText().toString());
        host.waitFor(() -> restsOn(main, MainActivity.POS_BULL_COIN));
        tapTheGuides(coin);
        AppHost.assertOnScreen(view.mRewardVideoRl);   // over the diamond field's foot
        view.mRewardVideoRl.performClick();
        host.waitFor(() -> drawn(main) && ShadowDialog.getLatestDialog() != null
                && !views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), VideoView.class).isEmpty());
        playToTheEnd(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        host.waitFor(() -> view.mAdRemainNum == 4);
        assertEquals("(4/5)", view.mRemainingTimesTv.getText().toString());

        // Level 5 collects the rest at once; the page then shows no diamonds and the new balance.
        view.mAutoCollectIv.performClick();
        host.waitFor(() -> view.mContent.scoreDiamondWrapperList.isEmpty());
        assertTrue(view.mEmptyDiamondTv.isShown());
        assertEquals(128.5 + 3.5 + 2 + 5 + 10, view.mContent.balance, 0.001);
        assertEquals("149", view.mDimondCountTv.getText().toString());

        // The detail lists what came in, newest first.
        view.mFireDetailTv.performClick();
        OreDetailListActivity detail = (OreDetailListActivity) host.open(host.nextScreen());
        host.waitFor(() -> detail.mAdapter.getCount() == 6);
        assertEquals("Reward video (Admobile)", ((OreDetail) detail.mAdapter.getList().get(2)).name);

        // The count opens the FB wallet: the same balance, and what came in among its records.
        view.mDimondCountTv.performClick();
        FbWalletActivity wallet = (FbWalletActivity) host.open(host.nextScreen());
        host.waitFor(() -> "149".equals(wallet.mDiamondCountTv.getText().toString()));
        host.waitFor(() -> MoneyJobsTest.list(wallet.mPagerAdapter.getItem(0)).mAdapter.getCount() == 6);

        // The page's banner "How ore works" opens its page, so titled.
        views(coin.mOpBannerView, BannerItemView.class).stream().filter(item -> "How ore works".equals(item.mBanner.showTitle)).findFirst().get().performClick();
        String page = shadowOf(((CommonWebviewActivity) host.open(host.nextScreen())).mWebView).getLastLoadedUrl();
        assertTrue(host.get(page.substring(host.server.getBaseUrl().length())).contains("<title>How ore works</title>"));
    }

    @Test
    public void autoCollectBelowLevel5OffersRechargeInstead() throws Exception {
        MainActivity main = (MainActivity) host.open(host.signInByPhone((LaunchActivity) host.launch(), "13900001901"));
        // The feed shows its first video first, as to a user: that video's start (event 1006) reloads the bull-coin page
        // while it is shown, and a reload still on its way when the diamond is collected would bring the diamond back.
        host.waitFor(() -> AppHost.homeFeed(main).mViewPager.getChildCount() > 0);
        find(main, HomeVideoFragment.class).mDiamondBoxIv.performClick();
        FireBullProductionView view = ((UserBullCoinFragment) main.mFragments.get(MainActivity.POS_BULL_COIN)).mFireDiamondView;
        // A new user starts at nothing: no ore, no team; one diamond, for the day's sign-in.
        host.waitFor(() -> view.diamondViews.size() == 1);
        assertEquals("Sign-in 0 0 等级：0 活跃度：0", view.diamondViews.get(0).mNameTv.getText() + " " + view.mMineOreTv.getText() + " "
                + view.mMineBindOreTv.getText() + " " + view.mMineOreLevelTv.getText() + " " + view.mMineOreLivenessTv.getText());
        host.waitFor(() -> restsOn(main, MainActivity.POS_BULL_COIN));
        AppHost.assertOnScreen(view.mAutoCollectIv);
        view.mAutoCollectIv.performClick();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.mPositiveTv.performClick();
        assertEquals(PayActivity.class.getName(), host.nextScreen().getComponent().getClassName());
        assertEquals(1, view.diamondViews.size());
        assertFalse(host.server.getRequestLog().contains("/api/v1/score/getScore.json"));
        // Tapped, it is collected; the detail lists that alone.
        view.diamondViews.get(0).performClick();
        host.waitFor(() -> view.mContent.scoreDiamondWrapperList.isEmpty());
        view.mFireDetailTv.performClick();
        OreDetailListActivity detail = (OreDetailListActivity) host.open(host.nextScreen());
        host.waitFor(() -> detail.mAdapter.getCount() == 1);
        assertEquals("Collected: Sign-in", ((OreDetail) detail.mAdapter.getList().get(0)).name);
    }

    @Test
    public void oreTeamTaskIsTakenForItsPoints() throws Exception {
        MainActivity main = (MainActivity) host.open(host.signInByPhone((LaunchActivity) host.launch(), XIAOYU));
        find(main, HomeVideoFragment.class).mDiamondBoxIv.performClick();
        FireBullProductionView view = ((UserBullCoinFragment) main.mFragments.get(MainActivity.POS_BULL_COIN)).mFireDiamondView;
        host.waitFor(() -> view.mContent != null && restsOn(main, MainActivity.POS_BULL_COIN));
        AppHost.assertOnScreen(view.mMineOreTaskLayout);
        view.mMineOreTaskLayout.performClick();
        OreTeamTaskActivity tasks = (OreTeamTaskActivity) host.open(host.nextScreen());
        tasks.mGetTaskTv.performClick();
        OreTeamTaskFragment take = (OreTeamTaskFragment) tasks.mPagerAdapter.getFragmentList().get(OreTeamTaskActivity.TYPE_TASK_GET);
        host.waitFor(() -> take.mAdapter.getCount() == 3);
        assertEquals("我的伯乐点数：60", take.mTalentCountTv.getText().toString());

        // 200 points are more than the 60 held: refused on the screen, nothing asked.
        tapRow(take.mRecyclerView, 2, R.id.tv_task_get);
        assertEquals("伯乐点数不足", ShadowToast.getTextOfLatestToast());
        assertFalse(host.server.getRequestLog().contains("/api/v1/task/haveTeamTask.json"));

        tapRow(take.mRecyclerView, 1, R.id.tv_task_get);
        host.waitFor(() -> "我的伯乐点数：10".equals(take.mTalentCountTv.getText().toString()));
        assertEquals(1, ((OreTeamTask) take.mAdapter.getList().get(1)).taskStatus);

        // The taken task is among the user's own; its detail opens in a dialog.
        tasks.mMineTaskTv.performClick();
        OreTeamTaskFragment mine = (OreTeamTaskFragment) tasks.mPagerAdapter.getFragmentList().get(OreTeamTaskActivity.TYPE_TASK_MINE);
        mine.onRefresh();
        host.waitFor(() -> mine.mAdapter.getCount() == 1);
        assertEquals("tt2", ((OreTeamTask) mine.mAdapter.getList().get(0)).taskId);
        // Its days: Laozhang, whom Xiaoyu invited, follows someone after it was taken; 10 friends it takes.
        host.call("api/v1/user/follow.json?toUid=10004", host.tokenOf("13800000002"));
        tapRow(mine.mRecyclerView, 0, 0);
        OreTeamTaskDetailDialog detail = (OreTeamTaskDetailDialog) ShadowDialog.getLatestDialog();
        host.waitFor(() -> detail.mTaskAdapter.getCount() == 1);
        OreTeamTaskDetail day = (OreTeamTaskDetail) detail.mTaskAdapter.getList().get(0);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " 1 friend active Not reached",
                day.date + " " + day.activityDesc + " " + day.statusDesc);
    }

    /** The bull-coin page's first-visit guides lie over it and take the user's first taps: the diamond one, then the invite one. */
    static void tapTheGuides(UserBullCoinFragment coin) {
        AppHost.tap(coin.mRootView.findViewById(R.id.iv_diamond_guide));
        View invite = coin.mRootView.findViewById(R.id.llayout_invite_friend);
        AppHost.tap(((ViewGroup) invite).getChildAt(0));
        assertFalse("the guides close", invite.isShown());
    }

    /**
     * Draws the home screen as the phone's frames do, which moves the pager's page change on (its Scroller, in
     * computeScroll) until it comes to rest; whether the page rests in the window.
     */
    static boolean restsOn(MainActivity main, int page) {
        return ProfileJobsTest.onPage(main, main.mFragments.get(page).getView());
    }

    /** Draws a frame of the screen, as the ad SDK waits for (Robolectric draws none). */
    static boolean drawn(Activity activity) {
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        return true;
    }

    /** The reward video the ad SDK shows plays to its end, as its player reports it. */
    static void playToTheEnd(View root) {
        VideoView player = views(root, VideoView.class).get(0);
        shadowOf(player).getOnCompletionListener().onCompletion(null);
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Lays a list out on a phone-sized screen, so its rows are made. */
    static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** Taps the row at position of a list as the user does (on its view viewId; 0: the row). */
    static void tapRow(android.support.v7.widget.RecyclerView list, int position, int viewId) {
        layout(list);
        android.support.v7.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        (viewId == 0 ? holder.itemView : holder.itemView.findViewById(viewId)).performClick();
    }

    @Test
    public void taskCenterShowsTasksInEachStateAndPaysAClaim() throws Exception {
        MainActivity main = (MainActivity) host.open(host.signInByPhone((LaunchActivity) host.launch(), "13900001902"));
        find(main, HomeVideoFragment.class).mTaskBoxIv.performClick();
        TaskListActivity tasks = (TaskListActivity) host.open(host.nextScreen());
        host.waitFor(() -> tasks.mAdapter.getCount() == 5);
        assertEquals("[0, 0, 0, 0, 0]", statuses(tasks));
        assertEquals(3, views(tasks.mBannerTaskOp, ImageView.class).size());

        // In the feed the user plays the video (allowed on mobile data) and shares it; a friend
        // binds the user's invitation code.
        HomeHotVideoFragment feed = AppHost.homeFeed(main);
        host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        ((CommonDialog) ShadowDialog.getLatestDialog()).mPositiveTv.performClick();
        host.waitFor(() -> feed.mIsPlaying);
        PlayerTopView top = ((VideoDetailFragment) feed.getVideoFragment(feed.mViewPager.getCurrentItem())).mPlayerTopView;
        top.findViewById(R.id.img_share).performClick();
        host.waitFor(() -> !PrefsUtil.getCommonStringPrefs("videoUrl", "").isEmpty());
        top.mShareDialog.findViewById(R.id.ll_share_qq).performClick();
        host.call("api/v1/user/bindingInvitationCode.json?invitationCode=" + Session.getInstance().getCurUserInfo().roomId,
                host.tokenOf("13900001912"));
        feed.onFragmentPause();
        // Five minutes on, the app's alarm starts its analytics upload: the video the feed played is one watched.
        int logs = Collections.frequency(host.server.getRequestLog(), "/m/log");
        host.app.startService(new Intent(host.app, EventFlushService.class));
        host.waitFor(() -> {
            host.runServices();
            return Collections.frequency(host.server.getRequestLog(), "/m/log") > logs;
        });
        tasks.onRefresh();
        host.waitFor(() -> "[0, 1, 0, 0, 1]".equals(statuses(tasks)));
        assertEquals(1, ((TaskContent.TasksBean) tasks.mAdapter.getList().get(0)).haveNum);

        // The finished share task pays its reward; claimed, its action sends nothing more.
        layout(tasks.mListView);
        cardOf(tasks, "t2").mActionTv.performClick();
        host.waitFor(() -> tasks.mTaskRewardView != null && tasks.mTaskRewardView.isShow());
        assertEquals("+20 diamonds", tasks.mTaskRewardView.mActivityTv.getText().toString());
        host.waitFor(() -> "[0, 2, 0, 0, 1]".equals(statuses(tasks)));
        layout(tasks.mListView);
        cardOf(tasks, "t2").mActionTv.performClick();
        assertEquals(1, Collections.frequency(host.server.getRequestLog(), "/api/v1/task/getRecord.json"));

        // A reward video doubles it: the backend checks the sign and pays once more.
        tasks.mTaskRewardView.mSureTv.performClick();
        host.waitFor(() -> drawn(tasks) && ShadowDialog.getLatestDialog() != null
                && !views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), VideoView.class).isEmpty());
        playToTheEnd(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        host.waitFor(() -> tasks.mTaskRewardView.mInfoTv.isShown());
        assertEquals("+20 more diamonds", tasks.mTaskRewardView.mInfoTv.getText().toString());
        host.idle(1000);  // the button takes no second tap within a second
        tasks.mTaskRewardView.mSureTv.performClick();
        assertFalse(tasks.mTaskRewardView.isShow());

        // The novel banner opens the reader; reading finishes the reading task.
        views(tasks.mBannerTaskOp, ImageView.class).get(2).performClick();
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/task/readed.json"));
        tasks.onRefresh();
        host.waitFor(() -> "[0, 2, 0, 1, 1]".equals(statuses(tasks)));

        // The auction banner opens the red packet auction; the invite banner the invite page of the user's room.
        views(tasks.mBannerTaskOp, ImageView.class).get(0).performClick();
        assertEquals(AuctionRedenvelopeActivity.class.getName(), host.nextScreen().getComponent().getClassName());
        views(tasks.mBannerTaskOp, ImageView.class).get(1).performClick();
        Intent page = host.nextScreen();
        String roomId = String.valueOf(Session.getInstance().getCurUserInfo().roomId);
        Message invite = (Message) page.getSerializableExtra("extra_message");
        assertEquals(host.server.getBaseUrl() + "static/firebull/invite-share.html?roomId=" + roomId, invite.url);
        // The page the web view loads shows that room number, the user's invitation code, and the
        // user's name; a room no one holds has no page.
        String loaded = shadowOf(((CommonWebviewActivity) host.open(page)).mWebView).getLastLoadedUrl();
        String shown = host.get(loaded.substring(host.server.getBaseUrl().length()));
        assertTrue(shown.contains(">" + roomId + "<"));
        assertTrue(shown, shown.contains(Session.getInstance().getCurUserInfo().nickName));
        HttpURLConnection none = (HttpURLConnection) new URL(host.server.getBaseUrl() + "static/firebull/invite-share.html?roomId=777777").openConnection();
        assertEquals(404, none.getResponseCode());
    }

    private static String statuses(TaskListActivity tasks) {
        List<Integer> statuses = new ArrayList<>();
        for (Object task : tasks.mAdapter.getList()) {
            statuses.add(((TaskContent.TasksBean) task).status);
        }
        return statuses.toString();
    }

    private static CardTaskView cardOf(TaskListActivity tasks, String taskId) {
        for (CardTaskView card : views(tasks.mListView, CardTaskView.class)) {
            if (card.mItemObj != null && taskId.equals(card.mItemObj.taskId)) {
                return card;
            }
        }
        throw new AssertionError("no row of " + taskId);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(Activity activity, Class<T> type) {
        T found = find(((FragmentActivity) activity).getSupportFragmentManager(), type);
        assertNotNull(type.getSimpleName(), found);
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
            if (fragment.isAdded()) {
                T child = find(fragment.getChildFragmentManager(), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }
}
