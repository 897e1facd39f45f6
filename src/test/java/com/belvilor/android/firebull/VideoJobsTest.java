package com.belvilor.android.firebull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.firebull.ad.CsjAdConfig;
import com.belvilor.android.firebull.dialog.CommonDialog;
import com.belvilor.android.firebull.dialog.ShareDialog;
import com.belvilor.android.firebull.dialog.VideoDiamondDialog;
import com.belvilor.android.firebull.model.VideoDiamond;
import com.belvilor.android.firebull.ui.PayActivity;
import com.belvilor.android.firebull.ui.extendview.FireGiftPanelView;
import com.belvilor.android.firebull.model.CoinVideo;
import com.belvilor.android.firebull.model.VideoComment;
import com.belvilor.android.firebull.player.PlayView;
import com.belvilor.android.firebull.player.httpproxy.VideoCacheHttpProxy;
import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.fragments.HomeHotVideoFragment;
import com.belvilor.android.firebull.ui.fragments.HomeVideoFragment;
import com.belvilor.android.firebull.ui.fragments.TTAdDetaFragment;
import com.belvilor.android.firebull.ui.fragments.TabHomeFragment;
import com.belvilor.android.firebull.ui.fragments.UserCenterFragment;
import com.belvilor.android.firebull.ui.fragments.UserVideoListFragment;
import com.belvilor.android.firebull.ui.PlayVideoActivity;
import com.belvilor.android.firebull.ui.VerifyPopupActivity;
import com.belvilor.android.firebull.ui.fragments.CommentListFragment;
import com.belvilor.android.firebull.ui.extendview.PlayerTopView;
import com.belvilor.android.firebull.ui.fragments.VideoDetailFragment;
import com.belvilor.android.firebull.ui.fragments.WorksVideoListFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import com.belvilor.android.firebull.ui.UserWalletActivity;
import com.belvilor.android.firebull.utils.EventFlushService;
import com.belvilor.android.firebull.ui.extendview.HomeNewcomerGiftView;
import com.belvilor.android.firebull.ui.widget.DragFloatView;
import com.belvilor.android.firebull.ui.widget.FcRedPacketView;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

import com.igexin.sdk.PushManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The video jobs through the app's own classes from the launcher (AppHost): play by id, works
 * lists, like, vote, comments, share, report, delete, gifts, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    /** The seed's user Xiaoyu (uid 10001), whose videos are v1001 and v1004. */
    private static final String XIAOYU = "13800000001";

    private AppHost host;

    @Before
    public void startBackend() throws Exception {
        host = new AppHost();
    }

    @After
    public void stopBackend() {
        host.stop();
        // Frames as they were for the next test (the reward tests let them come with the clock).
        ShadowChoreographer.setPaused(false);
    }

    /** Signs in from the launcher once the app has read its settings (whether codes need a ticket). */
    private Intent signIn(String phone) throws Exception {
        LaunchActivity launch = (LaunchActivity) host.launch();
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/app/config.json"));
        host.idle(200);
        return host.signInByPhone(launch, phone);
    }

    /** The screen a playvideo:// link opens, as the manifest's intent filter resolves it. */
    private Activity openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo info = host.app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return host.open(intent);
    }

    /** The play page the player shows now. */
    private static VideoDetailFragment currentPage(PlayVideoActivity play) {
        WorksVideoListFragment list = (WorksVideoListFragment) play.mFragmentList.get(PlayVideoActivity.POS_PLAY);
        return list.getVideoFragment(list.mViewPager.getCurrentItem());
    }

    private static PlayerTopView topView(PlayVideoActivity play) {
        VideoDetailFragment page = currentPage(play);
        return page == null ? null : page.mPlayerTopView;
    }

    @Test
    public void aLinkWithAWidPlaysThatVideo() throws Exception {
        signIn("13900001401");

        PlayVideoActivity play = (PlayVideoActivity) openLink("playvideo://play?wid=v1002");
        host.waitFor(() -> play.mFragmentList != null && topView(play) != null);
        PlayerTopView top = topView(play);
        assertEquals("Spicy fish in ten minutes", ((TextView) top.findViewById(R.id.tv_video_title)).getText().toString());
        assertEquals("@Laozhang", ((TextView) top.findViewById(R.id.tv_user_name)).getText().toString());

        // A wid the backend does not know: the page says so and closes.
        PlayVideoActivity gone = (PlayVideoActivity) openLink("playvideo://play?wid=v9999");
        host.waitFor(gone::isFinishing);
        assertEquals(host.app.getString(R.string.status_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoPushOpensThatVideoWhenTapped() throws Exception {
        host.open(signIn("13900001414"));
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/user/uploadPushInfo.json"));
        // The push service hands the app a video notice; the app shows it in the notification bar.
        String push = "{\"type\":\"video\",\"pushId\":\"p1\",\"title\":\"New video\",\"desc\":\"Night fishing\",\"wid\":\"v1005\"}";
        assertTrue(PushManager.deliverPayload("task1", "msg1", push.getBytes(StandardCharsets.UTF_8)));
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        host.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New video", shadowOf(notice).getContentTitle().toString());

        // Tapped: the home screen opens and goes on to the video.
        host.open(shadowOf(notice.contentIntent).getSavedIntent());
        Intent player = null;
        for (int i = 0; i < 100 && player == null; i++) {
            host.idle(20);
            Intent next = host.nextScreen();
            player = next != null && PlayVideoActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        }
        PlayVideoActivity play = (PlayVideoActivity) host.open(player);
        host.waitFor(() -> play.mFragmentList != null && topView(play) != null);
        assertEquals("Night fishing, big catch", topView(play).mVideo.title);
    }

    @Test
    public void thePublishersWorksOpenInThePlayerWithTheirList() throws Exception {
        MainActivity main = (MainActivity) host.open(signIn("13900001402"));
        host.waitFor(() -> !AppHost.feedVideos(AppHost.homeFeed(main)).isEmpty());
        CoinVideo shown = AppHost.homeFeed(main).getCurVideo();

        // A swipe from the feed to the right brings the publisher's page with their works.
        main.mViewPager.beginFakeDrag();
        main.mViewPager.fakeDragBy(-main.mViewPager.getWidth() * 0.3f);
        main.mViewPager.endFakeDrag();
        UserCenterFragment center = (UserCenterFragment) main.mFragments.get(MainActivity.POS_USER_CENTER);
        host.waitFor(() -> center.mFragments != null && grid(center, 0).mAdapter.getCount() > 0);
        List<String> works = wids(grid(center, 0).mAdapter.getList());
        // The feed opens on Mimi's cat video; her works, newest first.
        assertEquals("v1003", shown.wid);
        assertEquals(Arrays.asList("v1006", "v1003"), works);
        // The tabs' titles count what they list: she liked, voted for and shared two videos each.
        TabLayout tabs = center.mRootView.findViewById(R.id.tab_user);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Videos 2", "Likes 2", "Votes 2", "Shares 2"), titles);
        // The header counts what her videos received: 665 likes and 2 votes.
        assertEquals("665 / 2", center.mUserPraiseCountTv.getText() + " / " + center.mUserRewardCountTv.getText());
        // The next tab, the videos she liked.
        ((TabLayout) center.mRootView.findViewById(R.id.tab_user)).getTabAt(1).select();
        layOut(center.mRootView);
        host.waitFor(() -> grid(center, 1).mAdapter != null && grid(center, 1).mAdapter.getCount() > 0);
        assertEquals(Arrays.asList("v1001", "v1002"), wids(grid(center, 1).mAdapter.getList()));

        // A card opens the player with the list, at that card.
        RecyclerView grid = grid(center, 0).mRecyclerView;
        layOut(grid);
        grid.getChildAt(1).performClick();
        PlayVideoActivity play = (PlayVideoActivity) host.open(host.nextScreen());
        host.waitFor(() -> play.mFragmentList != null && topView(play) != null);
        assertEquals(works.get(1), topView(play).mVideo.wid);
    }

    /**
     * Lays a view out on a phone-sized screen (the window's 720x1280), as a frame does: a list the swipe
     * brings in, or a window's decor before an answer comes.
     */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    @Test
    public void aLikeTogglesWithItsCountAndTellsThePublisher() throws Exception {
        signIn(XIAOYU);

        // A double tap on her own video likes nothing.
        PlayVideoActivity own = openPlayer("v1001");
        currentPage(own).onDoubleClick(null);
        assertEquals(host.app.getString(R.string.like_no_for_me), ShadowToast.getTextOfLatestToast());
        assertFalse(topView(own).mVideo.liked);

        PlayerTopView top = topView(openPlayer("v1006"));
        TextView count = top.findViewById(R.id.tv_like_count);
        assertEquals("55", count.getText().toString());
        top.findViewById(R.id.heart_button).performClick();
        host.waitFor(() -> "56".equals(count.getText().toString()));
        assertTrue(top.mVideo.liked);
        assertEquals("[\"like 10001 v1006 Latte art, first try\"]", host.get("stub/video/notices?uid=10003"));
        // A second tap takes the like back.
        top.findViewById(R.id.heart_button).performClick();
        host.waitFor(() -> "55".equals(count.getText().toString()));
        assertFalse(top.mVideo.liked);
    }

    @Test
    public void votesSpendTheRemainingVotesAndAskForATicketAfterThree() throws Exception {
        signIn("13900001404");
        String uid = Session.getInstance().getCurUserInfo().uid;

        PlayerTopView first = topView(openPlayer("v1001"));
        TextView ups = first.findViewById(R.id.tv_vote_count);
        first.findViewById(R.id.tv_vote_count).performClick();
        host.waitFor(() -> first.mVideo.voted);
        assertEquals("2", ups.getText().toString());
        assertEquals(9, PrefsUtil.getCommonIntPrefs("flag_remain_vote_count", 10));
        // A second vote for the same video is refused by the app.
        int requests = host.server.getRequestLog().size();
        first.findViewById(R.id.tv_vote_count).performClick();
        assertEquals(host.app.getString(R.string.praise_has), ShadowToast.getTextOfLatestToast());
        assertEquals(requests, host.server.getRequestLog().size());

        for (String wid : new String[]{"v1002", "v1003"}) {
            PlayerTopView top = topView(openPlayer(wid));
            top.findViewById(R.id.tv_vote_count).performClick();
            host.waitFor(() -> top.mVideo.voted);
        }
        // The fourth vote: the backend asks for the security check, the slider gives a ticket and
        // the vote goes again with it.
        PlayerTopView fourth = topView(openPlayer("v1004"));
        fourth.findViewById(R.id.tv_vote_count).performClick();
        host.waitFor(() -> !fourth.isPraising);
        assertFalse(fourth.mVideo.voted);
        Intent verify = host.nextScreen();
        assertEquals(VerifyPopupActivity.class.getName(), verify.getComponent().getClassName());
        SeekBar slider = find(host.open(verify).getWindow().getDecorView(), SeekBar.class);
        slider.setProgress(slider.getMax());
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        host.waitFor(() -> fourth.mVideo.voted);
        assertEquals(6, PrefsUtil.getCommonIntPrefs("flag_remain_vote_count", 10));
        // after the notices Xiaoyu starts with (the seed's message lists)
        assertTrue(host.get("stub/video/notices?uid=10001").endsWith(
                "\"vote " + uid + " v1001 Morning dance on the lake\",\"vote " + uid + " v1004 Street dance practice\"]"));
    }

    @Test
    public void aNewCommentShowsAtTheTopAndItsAuthorCanDeleteIt() throws Exception {
        signIn("13900001405");
        VideoDetailFragment page = currentPage(openPlayer("v1002"));
        page.mPlayerTopView.findViewById(R.id.tv_comment_count).performClick();
        host.waitFor(() -> page.mCommentFragment != null && page.mCommentFragment.mAdapter != null
                && page.mCommentFragment.mAdapter.getCount() == 2);
        CommentListFragment comments = page.mCommentFragment;
        assertEquals(Arrays.asList("Made it tonight, great", "Looks so spicy"), texts(comments));

        // Nothing written: the app says so and sends nothing.
        comments.mCommentSendBtn.performClick();
        assertEquals(host.app.getString(R.string.comment_null), ShadowToast.getTextOfLatestToast());

        comments.mCommentEt.setText("Cooked it too");
        comments.mCommentSendBtn.performClick();
        host.waitFor(() -> comments.mAdapter.getCount() == 3);
        assertEquals("Cooked it too", texts(comments).get(0));
        assertEquals(3, comments.mCurVideo.commentCount);
        assertEquals("Comments: 3", comments.mCommentTitleTv.getText().toString());
        String uid = Session.getInstance().getCurUserInfo().uid;
        assertEquals("[\"comment " + uid + " v1002 Cooked it too\"]", host.get("stub/video/notices?uid=10002"));

        // Another user's comment can't be deleted; a long press on one's own asks, then deletes it.
        layOut(comments.mRecyclerView);
        assertFalse(comments.mRecyclerView.getChildAt(1).performLongClick());
        assertTrue(comments.mRecyclerView.getChildAt(0).performLongClick());
        ((CommonDialog) ShadowDialog.getLatestDialog()).mPositiveTv.performClick();
        host.waitFor(() -> comments.mAdapter.getCount() == 2);
        assertEquals(Arrays.asList("Made it tonight, great", "Looks so spicy"), texts(comments));
        assertTrue(host.get("api/v1/comment/list.json?wid=v1002").contains("\"total\":2"));
    }

    @Test
    public void followingThePublisherCountsAFanAndFillsTheFollowTab() throws Exception {
        MainActivity main = (MainActivity) host.open(signIn("13900001406"));
        HomeHotVideoFragment feed = AppHost.homeFeed(main);
        host.waitFor(() -> !AppHost.feedVideos(feed).isEmpty());
        PlayerTopView top = ((VideoDetailFragment) feed.getVideoFragment(feed.mViewPager.getCurrentItem())).mPlayerTopView;
        assertEquals("10003", top.mVideo.publisher.uid);
        assertTrue(host.get("api/v1/user/info.json?showUid=10003").contains("\"fansCount\":1,"));

        // Two quick taps follow once.
        top.findViewById(R.id.img_like).performClick();
        top.findViewById(R.id.img_like).performClick();
        host.waitFor(() -> top.mVideo.publisher.isFocus);
        host.idle(200);
        assertEquals(1, Collections.frequency(host.server.getRequestLog(), "/api/v1/user/follow.json"));
        assertTrue(host.get("api/v1/user/info.json?showUid=10003").contains("\"fansCount\":2,"));

        // The Follow tab shows her videos, newest first.
        HomeVideoFragment home = ((TabHomeFragment) main.mFragments.get(MainActivity.POS_USER_HOME)).mHomeVideoFragment;
        home.mRootView.findViewById(R.id.tv_attention_tab).performClick();
        host.waitFor(() -> !AppHost.feedVideos(home.mLikeFragment).isEmpty());
        assertEquals(Arrays.asList("v1006", "v1003"), AppHost.feedVideos(home.mLikeFragment));

        // A tap on a followed publisher unfollows.
        top.findViewById(R.id.img_like).performClick();
        host.waitFor(() -> !top.mVideo.publisher.isFocus);
        assertTrue(host.get("api/v1/user/info.json?showUid=10003").contains("\"fansCount\":1,"));
    }

    @Test
    public void aShareToQqCountsOnTheVideoAndInTheSharersList() throws Exception {
        signIn("13900001407");
        String uid = Session.getInstance().getCurUserInfo().uid;
        PlayerTopView top = topView(openPlayer("v1002"));
        top.findViewById(R.id.img_share).performClick();
        ShareDialog share = top.mShareDialog;
        host.waitFor(() -> !PrefsUtil.getCommonStringPrefs("videoUrl", "").isEmpty());

        // Copying the link gives the video's share page; it is no share.
        share.findViewById(R.id.ll_action_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link.startsWith(host.server.getBaseUrl() + "static/share/video.html?wid=v1002&source=mobileclient"));
        // The link leads to the video's page; the share info's invite link, with the inviter the
        // app names in it (its uid and roomId), to the page of the sharer's invitation code.
        assertTrue(host.get(link.substring(host.server.getBaseUrl().length())).contains("<h1>Spicy fish in ten minutes</h1>"));
        String roomId = String.valueOf(Session.getInstance().getCurUserInfo().roomId);
        assertTrue(host.get(share.mInviteCommonShare.shareUrl.substring(host.server.getBaseUrl().length())
                + "?uid=" + uid + "&roomId=" + roomId).contains(">" + roomId + "<"));
        host.idle(200);
        assertEquals(0, Collections.frequency(host.server.getRequestLog(), "/api/v1/video/share.json"));

        top.findViewById(R.id.img_share).performClick();
        share.findViewById(R.id.ll_share_qq).performClick();
        assertEquals("41", ((TextView) top.findViewById(R.id.tv_share_count)).getText().toString());
        host.waitFor(() -> host.get("api/v1/user/share/videos.json?showUid=" + uid).contains("\"wid\":\"v1002\""));
        assertTrue(host.get("api/v1/video/getPlayInfo.json?wid=v1002").contains("\"shareCount\":41,"));

        // To Weibo: authorised there, the app posts the text; Weibo's status for it says it is shared.
        top.findViewById(R.id.img_share).performClick();
        share.findViewById(R.id.ll_share_weibo).performClick();
        host.waitFor(() -> "分享成功,好东西齐分享!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aReportSendsTheChosenReasonOnce() throws Exception {
        signIn("13900001408");
        PlayerTopView top = topView(openPlayer("v1002"));
        for (int round = 0; round < 2; round++) {
            top.findViewById(R.id.img_share).performClick();
            assertEquals(View.GONE, top.mShareDialog.findViewById(R.id.ll_action_delete).getVisibility());
            top.mShareDialog.findViewById(R.id.ll_action_report).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            int sent = round + 1;
            host.waitFor(() -> Collections.frequency(host.server.getRequestLog(), "/video/report") == sent);
            host.idle(100);
        }
        assertEquals("[\"v1002 v Spam or advertising\"]", host.get("stub/video/reports"));
        // The second report of the same video is refused with the backend's words.
        assertEquals("You already reported this", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPublisherDeletesTheirVideoFromTheFeedsAndTheirWorks() throws Exception {
        signIn(XIAOYU);
        PlayerTopView top = topView(openPlayer("v1004"));
        PlayerTopView again = topView(openPlayer("v1004"));
        top.findViewById(R.id.img_share).performClick();
        assertEquals(View.GONE, top.mShareDialog.findViewById(R.id.ll_action_report).getVisibility());
        top.mShareDialog.findViewById(R.id.ll_action_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        host.waitFor(() -> host.app.getString(R.string.video_delete_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(host.get("api/v1/user/publish/videos.json?showUid=10001").contains("v1004"));
        assertFalse(host.get("api/v1/video/hot.json").contains("v1004"));

        // The same video deleted again from a page opened before: the app tells it failed.
        again.findViewById(R.id.img_share).performClick();
        again.mShareDialog.findViewById(R.id.ll_action_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        host.waitFor(() -> host.app.getString(R.string.video_delete_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aGiftSpendsTicketsAndAddsToTheVideosDiamonds() throws Exception {
        signIn(XIAOYU);
        PlayVideoActivity play = openPlayer("v1002");
        PlayerTopView top = topView(play);
        top.findViewById(R.id.img_donate_action).performClick();
        FireGiftPanelView panel = play.mGiftPanelView;
        host.waitFor(() -> panel.mAdapter.getCount() == 4);
        assertEquals("300", panel.mFireBalanceTv.getText().toString());
        assertEquals("热门卡:1", panel.mHotcardCountTv.getText().toString());

        // The panel lies over the video, which keeps the screen.
        assertEquals(play.getWindow().getDecorView().getHeight(), play.findViewById(R.id.vp_video_detail).getHeight());
        // The bull horn, 10 tickets.
        GridView gifts = panel.findViewById(R.id.gv_video_gifts);
        AppHost.tap(gifts.getChildAt(1));
        AppHost.tap(panel.findViewById(R.id.tv_donate_gift));
        host.waitFor(() -> "Thanks for the Bull horn".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("290", panel.mFireBalanceTv.getText().toString());
        assertEquals("[\"gift 10001 v1002 Bull horn\"]", host.get("stub/video/notices?uid=10002"));
        // It is her newest spending of fire tickets (the wallet's expense tab, the consume tab): its words, amount, to whom.
        JSONObject spent = new JSONObject(call("api/v1/pocket/expand.json?type=FT&size=1", null)).getJSONArray("cards").getJSONObject(0).getJSONObject("transaction");
        assertEquals("送礼物 Bull horn -10 Laozhang", spent.getString("remark") + " " + spent.getLong("amount") + " " + spent.getJSONObject("toUser").getString("nickName"));
        // Her hot card, the wallet's one, leaves the wallet; the backend refuses another.
        panel.mDonateHotcardTv.performClick();
        host.waitFor(() -> "Thanks for the hot card".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Xiaoyu sent you a hot card", host.call("api/v1/message/account/gift.json", host.tokenOf("13800000002"))
                .getJSONArray("messages").getJSONObject(0).getString("title"));
        assertEquals("热门卡:0", panel.mHotcardCountTv.getText().toString());
        assertTrue(call("api/v1/market/exchangeInfo.json", null).contains("\"hotCardCount\":0"));
        assertTrue(call("api/v1/fireTicket/giveFireTicketNew.json", "videoId=v1002&giftId=remenka").contains("Not enough hot cards"));

        // The video's diamonds: 1.2 and 10 tickets' worth; the givers by tickets.
        AppHost.tap(play.getWindow().getDecorView(), 360, 200);   // above the panel: it closes
        host.waitFor(() -> panel.getParent() == null);
        PlayerTopView shown = topView(openPlayer("v1002"));
        assertEquals("1.3", ((TextView) shown.findViewById(R.id.tv_bull_diamond_count)).getText().toString());
        shown.findViewById(R.id.tv_bull_diamond_count).performClick();
        VideoDiamondDialog diamonds = shown.mVideoDiamondDialog;
        host.waitFor(() -> diamonds.mAdapter.getCount() == 2);
        assertEquals("Publisher diamonds: 0.78", ((TextView) diamonds.findViewById(R.id.tv_video_pub_total_diamond)).getText().toString());
        VideoDiamond giver = (VideoDiamond) diamonds.mAdapter.getList().get(0);
        assertEquals("Xiaoyu", giver.nickName);
        assertEquals(110, giver.assistCount);
        // Its parts add up to it: the publisher's, the givers' and the sharer's (Mimi's, on the Shares tab).
        host.waitFor(() -> diamonds.mShareAdapter.getCount() == 1);
        diamonds.ShareTabTv.performClick();
        host.idle(100);
        AppHost.assertOnScreen(diamonds.mShareListView);
        double parts = diamonds.mContent.publisherDiamond;
        for (Object row : diamonds.mAdapter.getList()) {
            parts += ((VideoDiamond) row).diamond;
        }
        parts += ((VideoDiamond) diamonds.mShareAdapter.getList().get(0)).diamond;
        assertEquals(1.3, parts, 0.001);
        // Latte art and Night fishing have no givers, and so no diamonds: their sheets say so.
        for (String wid : new String[]{"v1006", "v1005"}) {
            PlayerTopView none = topView(openPlayer(wid));
            none.findViewById(R.id.tv_bull_diamond_count).performClick();
            host.waitFor(() -> none.mVideoDiamondDialog.mContent != null);
            assertEquals(wid, host.app.getString(R.string.s_video_diamond_empty), none.mVideoDiamondDialog.mDataErrorTv.getText().toString());
        }

        // The rocket costs 500: the app offers a recharge, which opens the pay screen.
        top.findViewById(R.id.img_donate_action).performClick();
        host.waitFor(() -> panel.mAdapter.getCount() == 4);
        gifts.performItemClick(null, 2, 2);
        panel.findViewById(R.id.tv_donate_gift).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals(PayActivity.class.getName(), host.nextScreen().getComponent().getClassName());

        // A count of their own: digits, no more than a count holds; far more than held, the offer again.
        gifts.performItemClick(null, 3, 3);   // the custom amount
        android.widget.EditText count = panel.findViewById(R.id.et_fire_gift_count);
        host.idle(100);
        AppHost.assertOnScreen(count);
        count.setText("99999999999");
        assertEquals("999999999", count.getText().toString());
        panel.mDonateTv.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals(PayActivity.class.getName(), host.nextScreen().getComponent().getClassName());
    }

    @Test
    public void watchingTheFeedEarnsATimedRedPacketOnceAnInterval() throws Exception {
        MainActivity main = (MainActivity) host.open(signIn("13900001409"));
        HomeHotVideoFragment feed = AppHost.homeFeed(main);
        host.waitFor(() -> !AppHost.feedVideos(feed).isEmpty());
        // The reward settings came at start, before the sign-in: no red packets to open yet.
        assertEquals(View.VISIBLE, feed.mDragFloatView.getVisibility());
        assertEquals(View.GONE, feed.mDragFloatView.mRedNum.getVisibility());
        // On a mobile network the app asks before it plays; the video plays once allowed.
        host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        AppHost.tap(((CommonDialog) ShadowDialog.getLatestDialog()).mPositiveTv);
        host.waitFor(() -> feed.mIsPlaying);
        // Playing, the app pre-loads the next video from its play address through the video cache,
        // which keeps the video's file in video_cache/ under its id.
        CoinVideo next = feed.mCardCache.get(1).video;
        File cached = new File(VideoCacheHttpProxy.getCachePath(), next.wid);
        host.waitFor(cached::isFile);
        assertTrue(new String(Files.readAllBytes(cached.toPath()), StandardCharsets.ISO_8859_1).contains("ftyp"));
        // The red packet turns as it opens: from here frames come with the clock, not each at once
        // (which would never end).
        ShadowChoreographer.setPaused(true);

        // After the reward interval (5 s in the seed) of playing, one more red packet than the
        // first round's five to open.
        host.waitFor(() -> "6".equals(feed.mDragFloatView.mRedNum.getText().toString()));
        // The packet opens on its reward to show the amount, and after its turn its lid is back.
        DragFloatView packet = feed.mDragFloatView;
        host.waitFor(() -> packet.mRedAddAmount.getVisibility() == View.VISIBLE && packet.mRedUpImg.getVisibility() == View.GONE);
        host.waitFor(() -> packet.mRedUpImg.getVisibility() == View.VISIBLE && packet.mRedAddAmount.getVisibility() == View.GONE);
        String uid = Session.getInstance().getCurUserInfo().uid;
        // Asked again at once, or with a sign that is not the app's, the backend refuses.
        assertTrue(call("api/v1/video/streamReward.json", "sign=" + CommonUtil.getMd5String(uid + "SIGN_SALT_PLACEHOLDER"))
                .contains("Too early"));
        assertTrue(call("api/v1/video/streamReward.json", "sign=" + CommonUtil.getMd5String(uid)).contains("Invalid sign"));
        assertTrue(call("api/v1/video/streamRewardInfo.json", null).contains("\"unReceivedRedpackCount\":6"));

        // Swiped on, the next video plays its cached file, fetched once.
        PlayView second = ((VideoDetailFragment) feed.getVideoFragment(1)).mPlayView;
        feed.mViewPager.beginFakeDrag();
        feed.mViewPager.fakeDragBy(-feed.mViewPager.getWidth() * 0.6f);
        feed.mViewPager.endFakeDrag();
        // Robolectric draws no frames: the pager's are drawn here until it rests.
        host.waitFor(() -> {
            feed.mViewPager.computeScroll();
            return second.isPlaying;
        });
        assertEquals(cached.getPath(), Uri.parse(second.mVideoView.getVideoPath()).getPath());
        assertEquals(1, Collections.frequency(host.server.getRequestLog(), "/au/firebull/video/" + next.wid));

        // Leaving the feed stops its timer; the allowance to play on mobile data lasts as long as
        // the app's process, which a test does not end.
        feed.onFragmentPause();
        MainActivity.mHasShowMobileDialog = false;
        // The play the app's analytics report (uploaded as the alarm starts it) counts on the video.
        CoinVideo played = feed.getCurVideo();
        host.app.startService(new Intent(host.app, EventFlushService.class));
        host.waitFor(() -> {
            host.runServices();
            return host.get("api/v1/video/getPlayInfo.json?wid=" + played.wid).contains("\"playCount\":" + (played.playCount + 1) + ",");
        });
    }

    @Test
    public void fcRedPacketsOpenIntoTheBalanceAndOneDoublesOnce() throws Exception {
        signIn("13900001410");
        // The next start of the app brings the signed-in user's red packets: a round of five.
        Activity launch = host.launch();
        host.waitFor(() -> launch.isFinishing() && Collections.frequency(host.server.getRequestLog(), "/api/v1/video/streamRewardInfo.json") == 2);
        host.idle(100);
        MainActivity main = (MainActivity) host.open(host.nextScreen());
        HomeHotVideoFragment feed = AppHost.homeFeed(main);
        host.waitFor(() -> !AppHost.feedVideos(feed).isEmpty());
        assertEquals("5", feed.mDragFloatView.mRedNum.getText().toString());
        closeNewcomerGift(main);
        feed.mDragFloatView.performClick();
        host.waitFor(() -> feed.mRedPacketView != null && feed.mRedPacketView.isShow());
        FcRedPacketView packet = feed.mRedPacketView;
        assertEquals("0.50 FC", packet.mFcCountTv.getText().toString());
        assertEquals("4", packet.mRedNumTv.getText().toString());
        String first = packet.mRedPack.currRedPack.pid;

        // The next one opens after the 3 s countdown.
        host.waitFor(() -> packet.isCanClose);
        AppHost.tap(packet.mOpenNextRl);
        host.waitFor(() -> "3".equals(packet.mRedNumTv.getText().toString()));
        assertTrue(call("api/v1/video/streamRewardInfo.json", null).contains("\"amount\":\"1.00\""));

        // A reward video of the ad SDK's own network (the seed's source) doubles the packet open
        // now, once.
        assertEquals("Watch a video to double it", packet.mFcRewardTv.getText().toString());
        AppHost.tap(packet.mFcRewardTv);
        host.waitFor(() -> EarnJobsTest.drawn(main) && ShadowDialog.getLatestDialog() != null
                && !EarnJobsTest.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), VideoView.class).isEmpty());
        EarnJobsTest.playToTheEnd(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        host.waitFor(() -> "Doubled: 1.00 FC".equals(packet.mFcCountTv.getText().toString()));
        assertTrue(call("api/v1/video/streamRewardInfo.json", null).contains("\"amount\":\"1.50\""));
        String report = "adMaster=Admobile_multi&redPackId=" + packet.mRedPack.currRedPack.pid;
        assertTrue(call("api/v1/redpack/multiFcRedPack.json", report).contains("already doubled"));
        // The first packet can't be opened twice.
        assertTrue(call("api/v1/redpack/receiveFcRedPack.json", "pid=" + first).contains("already opened"));
    }

    /** A new user's newcomer gift page lies over the feed: she closes it first, by finger. */
    private void closeNewcomerGift(MainActivity main) throws Exception {
        TabHomeFragment tab = (TabHomeFragment) main.mFragments.get(MainActivity.POS_USER_HOME);
        host.waitFor(() -> tab.mNewcomerGiftView != null && tab.mNewcomerGiftView.isShow());
        AppHost.tap(tab.mNewcomerGiftView);
    }

    @Test
    public void anAdInTheFeedGivesItsRewardOnceWatched() throws Exception {
        MainActivity main = (MainActivity) host.open(signIn("13900001413"));
        HomeHotVideoFragment feed = AppHost.homeFeed(main);
        host.waitFor(() -> !AppHost.feedVideos(feed).isEmpty());
        int ad = -1;
        for (int i = 0; i < feed.mCardCache.size() && ad < 0; i++) {
            ad = "third_ad".equals(feed.mCardCache.get(i).ct) ? i : -1;
        }
        assertTrue(ad > 0);

        closeNewcomerGift(main);
        // Swiped to the ad; after its countdown (3 s in the seed) the red packet can be opened.
        feed.mViewPager.setCurrentItem(ad, false);
        TTAdDetaFragment page = (TTAdDetaFragment) feed.getVideoFragment(ad);
        // The ready packet turns without end: from here frames come with the clock.
        ShadowChoreographer.setPaused(true);
        // A finger on the packet while its countdown runs opens nothing; after it, the packet opens.
        host.waitFor(() -> page.mTimer != null);
        AppHost.assertOnScreen(page.mDragFloatView.mRedTempNum);   // its words under the packet
        AppHost.tap(page.mDragFloatView);
        host.idle(200);
        assertFalse(page.isReceive || host.server.getRequestLog().contains("/api/v1/video/streamAdReward.json"));
        host.waitFor(() -> page.isReceive);
        AppHost.tap(page.mDragFloatView);
        host.waitFor(() -> page.isComplete);
        assertEquals("+0.50", page.mDragFloatView.mRedAddAmount.getText().toString());
        assertTrue(call("api/v1/video/streamRewardInfo.json", null).contains("\"amount\":\"0.50\""));

        // The seed allows one ad reward; another, or one with a sign not the app's, is refused.
        String uid = Session.getInstance().getCurUserInfo().uid;
        String adId = CsjAdConfig.getTtadAdAppid();
        assertTrue(call("api/v1/video/streamAdReward.json", "adId=" + adId + "&sign="
                + CommonUtil.getMd5String(uid + adId + "YOUR_AD_REWARD_SIGN_KEY")).contains("already have all"));
        assertTrue(call("api/v1/video/streamAdReward.json", "adId=" + adId + "&sign=" + CommonUtil.getMd5String(uid + adId))
                .contains("Invalid sign"));
        page.onFragmentPause();

        // On to the last card and pulled on past it: the first page held the whole feed, no more is asked.
        feed.mViewPager.setCurrentItem(feed.mAdapter.getCount() - 1, false);
        for (int i = 0; i < 3; i++) {
            feed.mViewPager.beginFakeDrag();
            feed.mViewPager.fakeDragBy(-feed.mViewPager.getWidth() * 0.6f);
            feed.mViewPager.endFakeDrag();
            host.idle(200);
        }
        assertEquals(1, Collections.frequency(host.server.getRequestLog(), "/api/v1/video/hot.json"));
    }

    @Test
    public void todaysGiftBagFromTheHomeIconLandsInTheBalanceOnce() throws Exception {
        MainActivity main = (MainActivity) host.open(signIn("13900001411"));
        HomeVideoFragment home = ((TabHomeFragment) main.mFragments.get(MainActivity.POS_USER_HOME)).mHomeVideoFragment;
        // The message poll tells the app a gift bag is waiting; the icon shows.
        host.waitFor(() -> home.mGiftBagIv.getVisibility() == View.VISIBLE);
        home.mGiftBagIv.performClick();
        host.waitFor(() -> home.mGiftBagView != null && home.mGiftBagView.isShow());
        assertEquals(View.GONE, home.mGiftBagIv.getVisibility());
        assertEquals("5", ((TextView) home.mGiftBagView.findViewById(R.id.tv_gift_bag_fc_count)).getText().toString());
        assertEquals(2, home.mGiftBagView.mAdapter.getCount());
        assertEquals("剩余6天", ((TextView) home.mGiftBagView.findViewById(R.id.tv_gift_bag_first_left_time)).getText().toString());
        host.idle(100);
        AppHost.assertOnScreen(home.mGiftBagView.findViewById(R.id.llayout_gift_bag_second));
        assertTrue(call("api/v1/user/info.json", null).contains("\"ticketCount\":15,"));
        // The newcomer page the start brings (2 s in) lies over the home; she closes it first.
        // Then Back closes the gift bag, and the app stays.
        closeNewcomerGift(main);
        main.onBackPressed();
        assertFalse(home.mGiftBagView.isShow());
        assertFalse(main.isFinishing());

        // Taken for today: the poll no longer offers it and a second take is refused.
        assertTrue(call("api/v1/app/indicator.json", null).contains("\"giftPackOpen\":false"));
        assertTrue(call("api/v1/live/giftpack/giftPackReceive.json", "productId=all").contains("already taken"));
    }

    @Test
    public void theNewcomerGiftGoesToTheWalletOnce() throws Exception {
        MainActivity main = (MainActivity) host.open(signIn("13900001412"));
        TabHomeFragment tab = (TabHomeFragment) main.mFragments.get(MainActivity.POS_USER_HOME);
        // A new user's info says the newcomer gift is waiting: its page shows over the feed.
        host.waitFor(() -> tab.mNewcomerGiftView != null && tab.mNewcomerGiftView.isShow());
        String gift = shadowOf(tab.mNewcomerGiftView.mWebView).getLastLoadedUrl();
        assertTrue(gift.contains("static/firebull/app/spree.html?type=bag"));
        assertTrue(host.get(gift.substring(host.server.getBaseUrl().length())).contains("waqubridge.getNewBag()"));

        // The page's button calls the app's bridge.
        HomeNewcomerGiftView.CommonBridge bridge = (HomeNewcomerGiftView.CommonBridge)
                shadowOf(tab.mNewcomerGiftView.mWebView).getJavascriptInterface("waqubridge");
        bridge.getNewBag();
        host.waitFor(() -> !tab.mNewcomerGiftView.isShow());
        assertEquals(UserWalletActivity.class.getName(), host.nextScreen().getComponent().getClassName());
        assertTrue(call("api/v1/user/info.json", null).contains("\"ticketCount\":50,"));
        assertTrue(call("api/v1/user/info.json", null).contains("\"needShowGiftBag\":false"));

        // Tapped again on a page still open elsewhere: refused, and the app says so.
        bridge.getNewBag();
        host.waitFor(() -> host.app.getString(R.string.task_receive_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theBackendRefusesWhatTheScreensLetThrough() throws Exception {
        signIn(XIAOYU);
        // Her own video: no like, vote, gift; another's: no delete.
        assertTrue(call("api/v1/video/like.json?wid=v1001", null).contains("own video"));
        assertTrue(call("api/v1/video/vote.json?wid=v1004&direct=1", null).contains("own video"));
        assertTrue(call("api/v1/fireTicket/giveFireTicketNew.json", "videoId=v1001&giftId=g1").contains("own video"));
        assertTrue(call("api/v1/video/delete.json", "wid=v1002").contains("only delete your own"));
        // A vote she already gave (seed), a gift beyond her 300 tickets, an empty ticket count.
        assertTrue(call("api/v1/video/vote.json?wid=v1002&direct=1", null).contains("already voted"));
        assertTrue(call("api/v1/fireTicket/giveFireTicketNew.json", "videoId=v1002&giftId=g3").contains("Not enough fire tickets"));
        assertTrue(call("api/v1/fireTicket/giveFireTicketNew.json", "videoId=v1002&inputTicket=0").contains("number of tickets"));
        // Comments: a forbidden word, an answer to a comment of another video, another's comment deleted.
        assertTrue(call("api/v1/comment/publish.json", "wid=v1002&content=Easy%20scam").contains("forbidden word"));
        assertTrue(call("api/v1/comment/publish.json", "wid=v1002&content=Yes&parentId=c1").contains("deleted"));
        assertTrue(call("api/v1/comment/delete.json", "cid=c4").contains("only delete your own"));
        // On her own video she may delete another's comment.
        assertTrue(call("api/v1/comment/delete.json", "cid=c1").contains("\"success\":true"));
        // Lists of a user that does not exist, and the last page's end mark.
        assertTrue(call("api/v1/user/like/videos.json?showUid=99999", null).contains("User not found"));
        assertTrue(call("api/v1/user/publish/videos.json?showUid=10001&size=1", null).contains("\"lastPos\":1"));
        assertTrue(call("api/v1/user/publish/videos.json?showUid=10001&size=1&start=1", null).contains("\"lastPos\":-1"));
    }

    /** A request of the signed-in user (a form POST when form is given), its body. */
    private String call(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(host.server.getBaseUrl() + path).openConnection();
        connection.setRequestProperty("token", Session.getInstance().getCurUserInfo().token);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static List<String> texts(CommentListFragment comments) {
        List<String> texts = new ArrayList<>();
        for (Object comment : comments.mAdapter.getList()) {
            texts.add(((VideoComment) comment).content);
        }
        return texts;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The player a playvideo:// link to the video opens, once its page is built. */
    private PlayVideoActivity openPlayer(String wid) throws Exception {
        PlayVideoActivity play = (PlayVideoActivity) openLink("playvideo://play?wid=" + wid);
        host.waitFor(() -> play.mFragmentList != null && topView(play) != null);
        return play;
    }

    private static UserVideoListFragment grid(UserCenterFragment center, int tab) {
        return (UserVideoListFragment) center.mFragments.get(tab);
    }

    private static List<String> wids(List<CardContent.Card> cards) {
        List<String> wids = new ArrayList<>();
        for (CardContent.Card card : cards) {
            wids.add(card.video.wid);
        }
        return wids;
    }
}
