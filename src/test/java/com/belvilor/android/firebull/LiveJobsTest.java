package com.belvilor.android.firebull;

import static com.belvilor.android.firebull.VideoJobsTest.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.firebull.live.card.CardLiveView;
import com.belvilor.android.firebull.live.card.CardForbidUserView;
import com.belvilor.android.firebull.live.card.CardGuardManagerView;
import com.belvilor.android.firebull.live.card.CardOnlineMemberView;
import com.belvilor.android.firebull.live.card.CardPKAnchorView;
import com.belvilor.android.firebull.live.pk.SelectPKOpponentView;
import com.belvilor.android.firebull.live.txy.ForbidListActivity;
import com.belvilor.android.firebull.live.txy.fragment.LiveKickFragment;
import com.belvilor.android.firebull.live.txy.view.LiveGiftComboSingleView;
import com.belvilor.android.firebull.live.txy.view.LiveScrollView;
import com.belvilor.android.firebull.live.txy.view.LiveRedPacketView;
import com.belvilor.android.firebull.live.txy.view.CardIncomeAnchorView;
import com.belvilor.android.firebull.live.txy.view.LiveFBGameBoardView;
import com.belvilor.android.firebull.live.txy.view.LiveGameBoardView;
import com.belvilor.android.firebull.live.txy.view.LiveTopView;
import com.belvilor.android.firebull.live.txy.LiveCloseActivity;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.txy.AvLiveCloseActivity;
import com.belvilor.android.firebull.live.txy.fragment.FireIncomeFragment;
import com.belvilor.android.firebull.live.txy.invite_live.LiveCoverPicActivity;
import com.belvilor.android.firebull.live.txy.invite_live.LivePreviewActivity;
import com.belvilor.android.firebull.live.helper.LiveGameHelper;
import com.belvilor.android.firebull.live.txy.view.AbsLiveWebView;
import com.belvilor.android.firebull.live.view.LiveAnchorView;
import com.belvilor.android.firebull.live.view.LiveBottomTabView;
import com.belvilor.android.firebull.live.view.LiveReceiveHjHbView;
import com.belvilor.android.firebull.ui.CommonWebviewActivity;
import com.belvilor.android.firebull.live.view.LiveGuardManagerView;
import com.belvilor.android.firebull.live.view.LiveGuardView;
import com.belvilor.android.firebull.live.view.LiveOnLineUserView;
import com.belvilor.android.firebull.live.view.LiveScrambleGuardView;
import com.belvilor.android.firebull.live.view.SenseTimeBeautyView;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.firebull.live.txy.fragment.LiveHallShowFragment;
import com.belvilor.android.firebull.live.txy.view.LiveGiftBoardView;
import com.belvilor.android.firebull.live.view.LiveChatInputView;
import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.ui.AuctionRedenvelopeActivity;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.extendview.AuctioBidView;
import com.belvilor.android.firebull.ui.extendview.AuctioRankingView;
import com.belvilor.android.firebull.ui.extendview.CardAuctionRedView;
import com.belvilor.android.firebull.ui.extendview.LinearListView;
import com.belvilor.android.firebull.ui.fragments.HomeLiveFragment;
import com.belvilor.android.firebull.ui.fragments.HomeVideoFragment;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import com.yalantis.ucrop.UCrop;
import com.belvilor.android.firebull.im.model.ChatMsgInfo;
import com.tencent.TIMTextElem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The live jobs from the launcher: the live tab, watching a room, going live, moderation, PK, auction red envelopes. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
    private AppHost host;

    @Before
    public void startBackend() throws Exception {
        host = new AppHost();
    }

    @After
    public void stopBackend() {
        host.stop();
        TimeZone.setDefault(zone);
    }

    private final TimeZone zone = TimeZone.getDefault();

    @Test
    public void theLiveTabShowsTheRoomsAndACardEntersOne() throws Exception {
        Activity main = signIn(host, "13900000021");
        HomeLiveFragment live = liveTab(main);
        host.waitFor(() -> live.mAdapter.getCount() >= 2 && live.mRecHeaderView.mContent != null);
        // The rooms on air, newest first; the header holds them by heat.
        assertEquals(Arrays.asList("l2002", "l2001"), lsids(live.mContent.cards));
        assertEquals(Arrays.asList("l2001", "l2002"), lsids(live.mRecHeaderView.mContent.cards).subList(0, 2));
        // Followed anchors on air: a new user follows none yet.
        AppHost.assertOnScreen(live.mAttendEnterLayout);   // below the list, above the bottom bar
        AppHost.tap(live.mAttendEnterLayout);
        host.waitFor(() -> live.mAttendDialog.mDataErrorTv.getText().length() > 0);
        assertEquals(main.getString(R.string.live_attend_no_anchor), live.mAttendDialog.mDataErrorTv.getText().toString());
        AppHost.assertOnScreen(live.mAttendDialog.mDataErrorTv);
        AppHost.tap(live.mAttendDialog.mCloseIv);
        assertFalse(live.mAttendDialog.isShowing());

        CardLiveView card = cardOf(live, "l2001");
        tapCard(card);
        AvLiveActivity room = (AvLiveActivity) host.open(host.nextScreen());
        LiveHallShowFragment hall = room.getLiveHallFragment();
        // The room's info answered: it sets the follow button as the anchor's follow state says.
        host.waitFor(() -> hall.mLiveBottomView != null && hall.mLiveBottomView.mNormalContent != null);
        assertTrue(hall.mLiveTopView.mLikeBtnTv.isShown());
        assertEquals("Xiaoyu", hall.mLiveTopView.mAnchorNameTv.getText().toString());
        // Following the anchor from the room puts the room in the followed list.
        hall.mLiveTopView.mLikeBtnTv.performClick();
        host.waitFor(() -> !hall.mLiveTopView.mLikeBtnTv.isShown());
        live.mAttendEnterLayout.performClick();
        host.waitFor(() -> live.mAttendDialog.mAdapter.getCount() == 1);
    }

    private static List<String> lsids(List<CardContent.Card> cards) {
        List<String> lsids = new ArrayList<>();
        for (CardContent.Card card : cards) {
            if (card.live != null) {
                lsids.add(card.live.lsid);
            }
        }
        return lsids;
    }

    @Test
    public void aViewerChatsAndGivesAGift() throws Exception {
        AvLiveActivity room = enterRoom("13800000002", "l2001");
        LiveHallShowFragment hall = room.getLiveHallFragment();
        // The hall lies over the room's video (and its cover until the video comes): its buttons and chat on the screen.
        AppHost.assertOnScreen(room.findViewById(R.id.iv_bottom_btn2));
        AppHost.assertOnScreen(hall.mLiveBottomView.mListView);
        // The host's video and audio reach the viewer (the live SDK's member events): the cover goes.
        host.waitFor(() -> room.mLoadingView.getVisibility() == View.GONE);
        long videoSeen = SystemClock.uptimeMillis();
        // Chat: the line goes to the room's TIM group, shows in the chat and is recorded.
        AppHost.tap(room.findViewById(R.id.ll_live_chat));
        LiveChatInputView input = room.getLiveInputHelper().mLiveChatInputView;
        host.waitFor(() -> input.mChatRoomId != null);   // the room's chat group, once joined
        int shown = hall.mLiveBottomView.mAdapter.getCount();
        AppHost.tap(input.mSendBtn);   // nothing typed: nothing is sent
        assertEquals(shown, hall.mLiveBottomView.mAdapter.getCount());
        AppHost.assertOnScreen(input.mMsgContentET);
        input.mMsgContentET.setText("Hello from Laozhang");
        AppHost.tap(input.mSendBtn);
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/live/session/recordChat.json"));
        assertEquals(shown + 1, hall.mLiveBottomView.mAdapter.getCount());
        // It goes to the IM service, for the group's other members.
        host.waitFor(() -> host.server.getRequestLog().contains("/im/send"));
        // Mimi's line, sent from her phone with the fields its TIM sends a group message with (groupId, from, its
        // elements: her name in the custom one), arrives over the IM service; this viewer's own line does not come back.
        JSONArray elements = new JSONArray().put(new JSONObject().put("text", "Hi all"))
                .put(new JSONObject().put("custom", "{\"fromUser\":{\"uid\":\"10003\",\"nickName\":\"Mimi\",\"userLevel\":1}}"));
        assertTrue(host.call("im/send?groupId=g880001&from=10003&elements=" + Uri.encode(elements.toString()), null).getBoolean("success"));
        host.waitFor(() -> hall.mLiveBottomView.mAdapter.getCount() == shown + 2);
        ChatMsgInfo line = hall.mLiveBottomView.mAdapter.getList().get(shown + 1);
        assertEquals("Hi all", ((TIMTextElem) line.getElem()).getText());
        assertEquals("Mimi", line.getIMUserInfo().fromUser.nickName);

        // A gift: the board shows the fire tickets; sending takes them and the gift shows in the room.
        room.findViewById(R.id.iv_bottom_btn2).performClick();
        LiveGiftBoardView board = room.getLiveGiftHelper().mGiftBoardView;
        host.waitFor(() -> board.mLiveGiftContent != null);
        AppHost.assertOnScreen(board.mDonateDiamondBtn);
        // A tap beside the panel closes it (no combo running), and the gift button opens it again.
        board.mGiftBoardViewLayout.performClick();
        assertTrue("the gift board closes", board.getParent() == null);
        room.findViewById(R.id.iv_bottom_btn2).performClick();
        host.waitFor(() -> board.mViewPager.getVisibility() == View.VISIBLE);   // its list loaded again
        assertEquals("40", board.mBalanceDiamondTv.getText().toString());
        board.mDonateDiamondBtn.performClick();   // no gift chosen: nothing is sent
        GridView grid = firstOf(board, GridView.class);
        grid.getAdapter().getView(1, null, grid).performClick();   // Bull horn, 10 tickets
        board.mDonateDiamondBtn.performClick();
        host.waitFor(() -> "30".equals(board.mBalanceDiamondTv.getText().toString()));
        host.waitFor(() -> giftShown(hall, "Bull horn"));
        assertEquals(1, Collections.frequency(host.server.getRequestLog(), "/api/v1/live/gift/giveTicketNew.json"));
        JSONObject info = new JSONObject(host.get("api/v1/live/session/getLiveInfo.json?lsid=l2001"));
        assertEquals(10, info.getJSONObject("live").getInt("ticketAmount"));
        // The combo ends when its countdown runs out.
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/live/gift/endGiftComboNew.json"));
        // A big gift plays its animation with the sender's name over the room, not as a combo card: the Rocket
        // (500) from Dabai's phone, then Laozhang's own from the board (each recharged 980 first).
        String dabai = host.tokenOf("13800000004");
        host.rechargePaid("ft980", dabai);
        host.call("api/v1/live/gift/giveTicketNew.json?giftId=g3&num=1&consumeType=ticket&lsid=l2001", dabai);
        host.waitFor(() -> room.mSVGAGiftView.isAnimating() && room.mSVGATitleTv.isShown()
                && "Dabai送出了大礼物".equals(room.mSVGATitleTv.getText().toString()));
        AppHost.assertOnScreen(room.mSVGAGiftView);   // the room to play in
        AppHost.assertOnScreen(room.mSVGATitleTv);   // a tap on it opens the sender's card
        host.rechargePaid("ft980", Session.getInstance().getCurUserInfo().token);
        board.mGiftBoardViewLayout.performClick();   // a tap beside the board closes it; opened again, it reads the balance
        room.findViewById(R.id.iv_bottom_btn2).performClick();
        host.waitFor(() -> "1010".equals(board.mBalanceDiamondTv.getText().toString()));
        GridView again = firstOf(board, GridView.class);
        again.getAdapter().getView(2, null, again).performClick();
        board.mDonateDiamondBtn.performClick();
        host.waitFor(() -> room.mSVGAGiftView.isAnimating() && room.mSVGATitleTv.isShown()
                && "Laozhang送出了大礼物".equals(room.mSVGATitleTv.getText().toString()));
        assertFalse(giftShown(hall, "Rocket"));
        // With the host's audio there, no "no voice" warning comes (it would 5 s after the video).
        host.waitFor(() -> SystemClock.uptimeMillis() > videoSeen + 5000);
        assertTrue(room.liveNoVoiceDialog == null || !room.liveNoVoiceDialog.isShowing());
    }

    @Test
    public void aViewerSendsAGiftSeveralAtOnceFromTheCountMenu() throws Exception {
        AvLiveActivity room = enterRoom("13800000002", "l2001");
        AppHost.tap(room.findViewById(R.id.iv_bottom_btn2));
        LiveGiftBoardView board = room.getLiveGiftHelper().mGiftBoardView;
        host.waitFor(() -> board.mViewPager.getVisibility() == View.VISIBLE);
        GridView grid = firstOf(board, GridView.class);
        grid.getAdapter().getView(0, null, grid).performClick();   // Rose, 1 ticket
        AppHost.tap(board.mMoreGiftTv);
        LinearListView counts = board.mMoreGiftView.findViewById(R.id.llv_gifts);
        assertEquals(3, counts.getChildCount());
        AppHost.tap(counts.getChildAt(1));
        assertEquals("10", board.mMoreGiftTv.getText().toString());
        AppHost.tap(board.mDonateDiamondBtn);
        host.waitFor(() -> "30".equals(board.mBalanceDiamondTv.getText().toString()));
        // The room's message of it: ten roses.
        host.waitFor(() -> {
            LiveGiftComboSingleView card = giftCard(room.getLiveHallFragment(), "Rose");
            return card != null && "10".equals(card.mGiftNumTv.getText().toString());
        });
    }

    @Test
    public void aViewerWithoutFireCrystalsIsOfferedARechargeByTheCrystalGame() throws Exception {
        AvLiveActivity room = enterRoom("13800000003", "l2001");
        AppHost.tap(room.findViewById(R.id.iv_bottom_btn4));
        AppHost.tap(room.getLiveGiftHelper().mBottomTabView.mFireDirllGifTv);
        LiveFBGameBoardView game = room.getLiveGameHelper().mLiveFBGameView;
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/winfb/gameStatus.json") && game.mZuanzuanLe != null);
        AppHost.tap(game.mJoinOneBtn);
        host.waitFor(() -> game.mPayDialog != null && game.mPayDialog.isShowing());
    }

    @Test
    public void aHostGoesLiveFromThePublishEntryAndEndsTheLive() throws Exception {
        LivePreviewActivity preview = openPreview("13800000001");
        // The SenseTime licence is refused: the app warns and the preview goes on.
        assertEquals(preview.getString(R.string.camera_st_expired), ShadowToast.getTextOfLatestToast());
        assertTrue(preview.mCoverPath.endsWith("img/live/l2001.jpg"));   // the host's last cover
        AppHost.assertOnScreen(preview.mLiveStartTv);   // over the camera's preview
        // Stickers in the beauty panel.
        preview.mLiveBeautyTv.performClick();
        preview.findViewById(R.id.ll_beauty_sticker).performClick();
        SenseTimeBeautyView beauty = firstOf(preview.getWindow().getDecorView(), SenseTimeBeautyView.class);
        host.waitFor(() -> beauty.mBeautyStickerAdapter.getCount() == 2);

        AvLiveActivity room = startLive(preview, "Morning dance");
        assertTrue(room.getIntent().getBooleanExtra("usercreater", false));
        LiveHallShowFragment hall = room.getLiveHallFragment();
        AppHost.assertOnScreen(room.findViewById(R.id.iv_bottom_btn2));   // the hall over the camera's preview
        AppHost.assertOnScreen(hall.mLiveBottomView.mListView);
        String lsid = room.getLive().lsid;
        // The new room is on the live tab's list; its old one is not.
        String list = host.get("api/v1/live/session/list.json");
        assertTrue(list.contains("Morning dance") && !list.contains("Evening dance party"));
        // A viewer gives a gift meanwhile: the room's group tells the host's room, which shows the gift and the tickets.
        host.call("api/v1/live/gift/giveTicketNew.json?giftId=g2&num=1&consumeType=ticket&lsid=" + lsid, host.tokenOf("13800000002"));
        host.waitFor(() -> giftShown(hall, "Bull horn") && "10".equals(hall.mLiveTopView.mTicketCountTv.getText().toString()));
        // Two viewers come in (one twice) and one sends a danmaku: it slides along a lane with his name.
        for (String phone : new String[] {"13800000002", "13800000003", "13800000002"}) {
            host.call("api/v1/live/session/getLiveInfo.json?isEnterLive=true&lsid=" + lsid, host.tokenOf(phone));
        }
        AppHost.playAnimations(true);   // the lane slides frame by frame on the looper's clock, as on a phone
        host.call("api/v1/live/gift/sendDanmu.json?content=Encore%2C%20encore&lsid=" + lsid, host.tokenOf("13800000002"));
        LiveScrollView lanes = hall.mLiveScrollView;
        host.waitFor(() -> lanes.mFirstMsgTv.isShown() && "Encore, encore".equals(lanes.mFirstMsgTv.getText().toString()));
        assertEquals("Laozhang", lanes.mFirstUserNameTv.getText().toString());
        host.waitFor(() -> !lanes.mFirstMsgTv.isShown());   // the lane hides at its end, its text with it
        AppHost.playAnimations(false);

        // Ending: back, then "end the live" in the dialog the app asks with.
        room.onBackPressed();   // closes the gift tip guide first
        room.onBackPressed();
        AppHost.tap(textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "结束直播"));
        AvLiveCloseActivity close = (AvLiveCloseActivity) host.open(host.awaitScreen());
        assertEquals("11", close.mFireTicketCountTv.getText().toString());
        assertEquals("2", close.mLiveViewerCount.getText().toString());
        close.mIncomeTv.performClick();
        Activity income = host.open(host.awaitScreen());
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/live/session/getLiveBill.json"));
        FireIncomeFragment tickets = firstFragment(income, FireIncomeFragment.class);
        host.waitFor(() -> tickets.mAdapter.getCount() == 1);
        CardIncomeAnchorView giver = firstOf(tickets.mRecyclerView, CardIncomeAnchorView.class);
        host.waitFor(() -> giver.mUserPiciv.getDrawable() != null && !giver.isLayoutRequested());   // the avatar loaded, laid out
        assertEquals("Sent 11 tickets", giver.mOutGiftTv.getText().toString());
        AppHost.assertOnScreen(giver);
        assertTrue(new JSONObject(host.get("api/v1/live/session/getLiveInfo.json?lsid=" + lsid)).getJSONObject("live").getInt("liveStatus") != 100);
    }

    @Test
    public void aViewerSendsTheHostAnFcRedPacketAndTheHostSeesIt() throws Exception {
        AvLiveActivity room = startLive(openPreview("13800000001"), "Morning dance");
        // Laozhang, watching on his phone, sends Xiaoyu 10 FC with words from Xiaoyu's card (what LiveSendHbView posts).
        String laozhang = host.tokenOf("13800000002");
        assertTrue(host.call("api/v1/redpack/sendFcRedPack.json?toUid=10001&fcAmount=10&msg=Dance%20on%21&lsid=" + room.getLive().lsid, laozhang).getBoolean("success"));
        // The room's group tells the host's phone, which shows it: from whom, the words and the amount.
        host.waitFor(room::isHuojingHbShow);
        LiveReceiveHjHbView packet = room.mReceiveHbView;
        assertEquals("来自Laozhang的一个红包 Dance on! 10回馈火晶", packet.mReceiveNameTv.getText() + " " + packet.mPostscriptTv.getText() + " " + packet.mHuojingCountTv.getText());
        // On a card of its own (llayout_receive_hb, which showHbView sizes) in the middle of the room, OK on it too; OK closes it.
        Rect card = new Rect(), whole = new Rect(), word = new Rect();
        packet.mRedpackLayout.getGlobalVisibleRect(card);
        packet.getGlobalVisibleRect(whole);
        assertTrue(card + " in the middle of " + whole, packet.mRedpackLayout.getBackground() != null
                && Math.abs(card.centerX() - whole.centerX()) <= 1 && Math.abs(card.centerY() - whole.centerY()) <= 1);
        View ok = packet.findViewById(R.id.tv_sure);
        for (View v : new View[] {packet.mReceiveNameTv, packet.mPostscriptTv, packet.mHuojingCountTv, ok}) {
            AppHost.assertOnScreen(v);
            v.getGlobalVisibleRect(word);
            assertTrue(word + " on the card " + card, card.contains(word));
        }
        AppHost.tap(ok);
        assertFalse(room.isHuojingHbShow());
    }

    @Test
    public void aViewerOpensTheAnchorCardOnlineUsersGuardFlamesAndDanmu() throws Exception {
        AvLiveActivity room = enterRoom("13800000002", "l2001");
        LiveHallShowFragment hall = room.getLiveHallFragment();
        // The anchor card.
        hall.mLiveTopView.mAnchorPic.performClick();
        LiveAnchorView card = room.getLiveGiftHelper().mLiveAnchorView;
        host.waitFor(() -> "Xiaoyu".equals(card.mUserNameTv.getText().toString()));
        // Its more menu offers a viewer Report alone: muting and removing are the host's and a guard's.
        AppHost.tap(card.mSilentIv);
        PopupWindow menu = Shadows.shadowOf(host.app).getLatestPopupWindow();
        AppHost.assertOnScreen(menu.getContentView().findViewById(R.id.tv_report_member));
        assertFalse("no Mute for a viewer", menu.getContentView().findViewById(R.id.tv_forbid_speaking).isShown());
        assertFalse("no Remove for a viewer", menu.getContentView().findViewById(R.id.tv_kick_member).isShown());
        menu.dismiss();
        card.hideView();
        // Online users: this viewer and another who came in.
        host.call("api/v1/live/session/getLiveInfo.json?isEnterLive=true&lsid=l2001", host.tokenOf("13800000003"));
        hall.mLiveTopView.mOnlineCountTv.performClick();
        LiveOnLineUserView online = room.getLiveGiftHelper().mOnLineUserView;
        host.waitFor(() -> online.mAdapter.getCount() == 2);
        online.hideView();
        // Guard: nobody guards Xiaoyu yet; a bid of 20 fire tickets makes this viewer the guard.
        hall.mLiveTopView.mGuardBgIv.performClick();
        LiveGuardView guards = room.getLiveGiftHelper().mGuardView;
        host.waitFor(() -> guards.mContent != null);
        AppHost.tap(guards.mLiveGuardTopView.findViewById(R.id.tv_guard_scramble));
        LiveScrambleGuardView bid = room.getLiveGiftHelper().mScrambleGuardView;
        assertEquals("20", bid.mFireticketCountEdit.getText().toString());
        AppHost.tap(bid.mBecomeGuardTv);   // no declaration yet: nothing is sent
        assertEquals("请输入守护宣言", ShadowToast.getTextOfLatestToast());
        bid.mGuardDeclarationEdit.setText("Dance on");
        int lines = hall.mLiveBottomView.mAdapter.getCount();
        AppHost.tap(bid.mBecomeGuardTv);
        host.waitFor(() -> "You are the guard now".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject champion = new JSONObject(host.get("api/v1/live/guard/getGuardChampion.json?lsid=l2001"));
        assertEquals("10002", champion.getJSONObject("data").getString("uid"));
        // The room's group hears of it: the guard strip and the chat show the new guard.
        host.waitFor(() -> "Laozhang的守护宣言:".equals(hall.mLiveTopView.mGuardNickTv.getText().toString()));
        assertEquals("Dance on", hall.mLiveTopView.mGuardDeclarationTv.getText().toString());
        assertEquals(lines + 1, hall.mLiveBottomView.mAdapter.getCount());
        // The guard silences Mimi from guard management; the room hears of it.
        guards.hideView();
        host.waitFor(() -> {
            if (!guards.isShown()) {
                hall.mLiveTopView.mGuardBgIv.performClick();   // the first tap may show the guard's card
            }
            return guards.isShown() && guards.mContent != null && guards.mContent.data.guardUserWrapper != null;
        });
        AppHost.assertOnScreen(guards.mGuardManagerIv);
        guards.mGuardManagerIv.performClick();
        LiveGuardManagerView members = room.getLiveGiftHelper().mGuardManagerView;
        host.waitFor(() -> members.mAdapter.getCount() == 2);
        layOut(members);
        List<CardGuardManagerView> rows = new ArrayList<>();
        collect(members, CardGuardManagerView.class, rows);
        AppHost.assertOnScreen(rows.get(1).mFollowActionTv);
        rows.get(1).mFollowActionTv.performClick();   // Mimi, who came in after this viewer
        host.waitFor(() -> "禁言成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.call("api/v1/live/session/getLiveInfo.json?lsid=l2001", host.tokenOf("13800000003")).getBoolean("isForbid"));
        host.waitFor(() -> hall.mLiveBottomView.mAdapter.getCount() == lines + 2);
        assertTrue(hall.mLiveBottomView.mAdapter.getList().get(lines + 1).getIMUserInfo().data.contains("Mimi"));
        members.hideView();

        // A flame (free, ten a day) and a danmu (one fire ticket).
        room.findViewById(R.id.iv_bottom_btn1).performClick();
        host.waitFor(() -> PrefsUtil.getCommonIntPrefs("flag_remain_flame_count", 10) == 9);
        room.findViewById(R.id.ll_live_chat).performClick();
        LiveChatInputView input = room.getLiveInputHelper().mLiveChatInputView;
        host.waitFor(() -> input.mChatRoomId != null);   // the room's chat group, once joined
        AppHost.tap(input.findViewById(R.id.img_danmaku));
        input.mMsgContentET.setText("Go Xiaoyu");
        AppHost.tap(input.mSendBtn);
        // The guard bid and the danmu went to the room, the flame too.
        host.waitFor(() -> new JSONObject(host.get("api/v1/live/session/getLiveInfo.json?lsid=l2001")).getJSONObject("live").getInt("ticketAmount") == 20 + 1);
        assertEquals(1, new JSONObject(host.get("api/v1/live/session/getLiveInfo.json?lsid=l2001")).getJSONObject("live").getInt("fireAmount"));

        // Entering the room again, the strip shows its guard from the start, and his sheet has his rank.
        host.waitFor(() -> {
            room.onBackPressed();   // the chat input closes first, then the room
            return room.isFinishing();
        });
        tapCard(cardOf(enteredFrom, "l2001"));
        AvLiveActivity again = (AvLiveActivity) host.open(host.nextScreen());
        host.waitFor(() -> again.getLiveHallFragment().mLiveTopView != null
                && "Laozhang的守护宣言:".equals(again.getLiveHallFragment().mLiveTopView.mGuardNickTv.getText().toString()));
        LiveTopView top = again.getLiveHallFragment().mLiveTopView;
        assertTrue(top.mGuardRootRl.isShown());
        assertEquals("Dance on", top.mGuardDeclarationTv.getText().toString());
        host.waitFor(() -> {
            if (again.getLiveGiftHelper().mGuardView == null) {
                top.mGuardBgIv.performClick();   // the first tap shows the guard again if his card has gone
            }
            return again.getLiveGiftHelper().mGuardView != null && again.getLiveGiftHelper().mGuardView.mContent != null;
        });
        assertEquals("No. 1", again.getLiveGiftHelper().mGuardView.mLiveGuardTopView.mRankingTv.getText().toString());
    }

    @Test
    public void aViewerGrabsARedPacketPlaysAGameSharesAndLeavesWhenTheLiveEnds() throws Exception {
        AvLiveActivity room = enterRoom("13800000002", "l2001");
        LiveHallShowFragment hall = room.getLiveHallFragment();
        // Laozhang comes in while Mimi's red packet is still to grab: with nobody else coming in, he sees it, and
        // grabbing it fills the backpack.
        LiveRedPacketView packet = (LiveRedPacketView) room.findViewById(R.id.v_live_red_packet);
        host.waitFor(() -> packet.mCurrentRedPack != null && packet.mRedPacketIv.isShown());
        AppHost.assertOnScreen(packet.mRedPacketIv);
        assertTrue("the red packet shows a picture", packet.mRedPacketIv.getDrawable() != null);
        packet.mRedPacketIv.performClick();
        host.waitFor(() -> "Grabbed 5 Rose".equals(ShadowToast.getTextOfLatestToast()));
        // Announced again as Dabai comes in (one of its two shares is left), the same packet is not grabbed twice.
        host.call("api/v1/live/session/getLiveInfo.json?isEnterLive=true&lsid=l2001", host.tokenOf("13800000004"));
        host.waitFor(() -> packet.mCurrentRedPack != null && packet.mRedPacketIv.isShown() && packet.mRedPacketIv.isEnabled());
        packet.mRedPacketIv.performClick();
        host.waitFor(() -> "You already grabbed this red packet".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject pack = host.call("api/v1/live/gift/listTabsNew.json?packOnly=true&lsid=l2001", host.tokenOf("13800000002")).getJSONObject("pack");
        assertEquals(5, pack.getJSONArray("productList").getJSONObject(0).getInt("num"));

        // The fire-ticket game from the room's more menu: each join takes a ticket, and the room's message of it
        // moves the board's jackpot.
        AppHost.tap(room.findViewById(R.id.iv_bottom_btn4));
        AppHost.tap(room.getLiveGiftHelper().mBottomTabView.mFireTicketGifTv);
        LiveGameBoardView game = room.getLiveGameHelper().liveGameBoardView;
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/bigwinner/gameStatus.json") && game.mZuanzuanLe != null);
        AppHost.tap(game.mJoinOneBtn);
        host.waitFor(() -> "1".equals(game.mJoinedCountTv.getText().toString()));
        AppHost.tap(game.mJoinOneBtn);
        host.waitFor(() -> "2".equals(game.mJoinedCountTv.getText().toString()));
        host.waitFor(() -> "Jackpot 2, drawn 100".equals(game.mProgressTV.getText().toString()));
        game.hideView();

        // Sharing the room to QQ is recorded.
        room.findViewById(R.id.iv_live_share).performClick();
        host.waitFor(() -> !PrefsUtil.getCommonStringPrefs("liveUrl", "").isEmpty());
        hall.mLiveBottomView.mShareDialog.findViewById(R.id.ll_share_qq).performClick();
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/live/session/share.json"));
        // The link the share posted, once the share info came, leads to the room's page.
        String link = hall.mLiveBottomView.mShareDialog.mCommonShare.shareUrl;
        assertTrue(link, host.get(link.substring(host.server.getBaseUrl().length())).contains("<h1>Evening dance party</h1>"));
        // A share is no viewer: the room counts those it counted when this viewer came in.
        assertEquals(hall.getOnlineCount(), new JSONObject(host.get("api/v1/live/session/getLiveInfo.json?lsid=l2001")).getJSONObject("live").getInt("onlineCount"));

        // The host ends the live on her phone: the group is deleted, the room closes on the recommendations.
        host.call("api/v1/live/session/endLive.json?lsid=l2001", host.tokenOf("13800000001"));
        Activity close = host.open(host.awaitScreen());
        assertEquals(LiveCloseActivity.class, close.getClass());
        host.waitFor(() -> ((LiveCloseActivity) close).mLiveContent != null);
        assertEquals("l2002", ((LiveCloseActivity) close).mLiveContent.lives.get(0).lsid);
    }

    @Test
    public void theHostSilencesAndKicksAViewerAndLetsThemBack() throws Exception {
        AvLiveActivity room = startLive(openPreview("13800000001"), "Morning dance");
        String lsid = room.getLive().lsid;
        String viewer = host.tokenOf("13800000002");
        host.call("api/v1/live/session/getLiveInfo.json?isEnterLive=true&lsid=" + lsid, viewer);
        LiveHallShowFragment hall = room.getLiveHallFragment();
        hall.mLiveTopView.mOnlineCountTv.performClick();
        LiveOnLineUserView online = room.getLiveGiftHelper().mOnLineUserView;
        host.waitFor(() -> online.mAdapter.getCount() == 1);
        layOut(online);
        firstOf(online.mListView, CardOnlineMemberView.class).performClick();
        LiveAnchorView card = room.getLiveGiftHelper().mLiveAnchorView;
        host.waitFor(() -> "Laozhang".equals(card.mUserNameTv.getText().toString()));
        // Silence.
        host.waitFor(() -> card.mUserPicIv.getDrawable() != null);   // the card as the host sees it, its picture loaded
        AppHost.tap(card.mSilentIv);
        AppHost.tap(Shadows.shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_forbid_speaking));
        host.waitFor(() -> "禁言成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.call("api/v1/live/session/getLiveInfo.json?lsid=" + lsid, viewer).getBoolean("isForbid"));
        // Kick from this live.
        AppHost.tap(card.mSilentIv);
        AppHost.tap(Shadows.shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_kick_member));
        AppHost.tap(card.mKickDialog.findViewById(R.id.btn_sure));
        host.waitFor(() -> host.call("api/v1/live/session/getLiveInfo.json?isEnterLive=true&lsid=" + lsid, viewer).getBoolean("isKicked"));

        // Twenty newcomers silenced too: the list comes 20 at a time, and scrolled to its end it adds the one left.
        for (int i = 10; i < 30; i++) {
            String uid = host.call("api/v1/user/info.json", host.tokenOf("139000022" + i)).getJSONObject("user").getString("uid");
            host.call("api/v1/live/group/silent.json?lsid=" + lsid + "&fanUid=" + uid, Session.getInstance().getCurUserInfo().token);
        }

        // The silenced list (ForbidListActivity): speaking again.
        AppHost.assertOnScreen(online.mNoSpeakingTv);
        online.mNoSpeakingTv.performClick();
        ForbidListActivity silenced = (ForbidListActivity) host.open(host.awaitScreen());
        host.waitFor(() -> silenced.mAdapter.getCount() == 20);
        assertFalse(silenced.mEmptyTipView.isShown());   // the rows came: no "No data yet" beside them
        layOut(silenced.mListView);
        silenced.mListView.scrollBy(0, 100000);
        host.waitFor(() -> silenced.mContent.lastPos == -1);
        assertEquals(21, silenced.mAdapter.getCount());
        silenced.mListView.scrollToPosition(0);
        layOut(silenced.mListView);
        firstOf(silenced.mListView, CardForbidUserView.class).mForbidActionTv.performClick();
        host.waitFor(() -> !host.call("api/v1/live/session/getLiveInfo.json?lsid=" + lsid, viewer).getBoolean("isForbid"));

        // The kicked list (LiveKickActivity): back in.
        online.mKickingTv.performClick();
        Activity kicked = host.open(host.awaitScreen());
        LiveKickFragment thisLive = firstFragment(kicked, LiveKickFragment.class);
        host.waitFor(() -> thisLive.mAdapter.getCount() == 1);
        layOut(thisLive.mRecyclerView);
        firstOf(thisLive.mRecyclerView, CardForbidUserView.class).mForbidActionTv.performClick();
        host.waitFor(() -> !host.call("api/v1/live/session/getLiveInfo.json?isEnterLive=true&lsid=" + lsid, viewer).getBoolean("isKicked"));
    }

    @Test
    public void aViewerOpensTheRoomsWebGamesFromTheMoreMenu() throws Exception {
        AvLiveActivity room = enterRoom("13800000002", "l2001");
        LiveGameHelper games = room.getLiveGameHelper();
        AppHost.tap(room.findViewById(R.id.iv_bottom_btn4));
        LiveBottomTabView menu = room.getLiveGiftHelper().mBottomTabView;
        // The room's info opens its web games; each panel loads its page from the backend, of the room and its player.
        String[] titles = {"Win all directions", "Feed the bull", "Dig coins", "Grab red packets"};
        View[] items = {menu.mWinAllDirectionsTv, menu.mFeedBullTv, menu.mDigFCTv, menu.mGrabRedTv};
        for (int i = 0; i < items.length; i++) {
            if (menu.getParent() == null) {
                AppHost.tap(room.findViewById(R.id.iv_bottom_btn4));
            }
            AppHost.tap(items[i]);
            AbsLiveWebView panel = i == 0 ? games.mWinEightGameView : i == 1 ? games.mFeedBullGameView : games.mLiveOpView;
            host.waitFor(panel::isShown);   // it loads the page 200 ms after the tap
            String page = pageOf(panel.mWebView);
            assertTrue(page, page.contains("<title>" + titles[i] + "</title>") && page.contains("In the room of Xiaoyu (room 880001).") && page.contains("Playing: Laozhang"));
            AppHost.tap(panel.findViewById(R.id.iv_close_dialog));
        }
        // Friends, the page the app's config names, opens in the web screen, for this user.
        AppHost.tap(room.findViewById(R.id.iv_bottom_btn4));
        AppHost.tap(menu.mHuoyouTv);
        String page = pageOf(((CommonWebviewActivity) host.open(host.nextScreen())).mWebView);
        assertTrue(page, page.contains("<title>Friends</title>") && page.contains(">Laozhang<"));
    }

    /** The page a web view loaded, as the backend serves it. */
    private String pageOf(WebView web) throws Exception {
        return host.get(Shadows.shadowOf(web).getLastLoadedUrl().substring(host.server.getBaseUrl().length()));
    }

    @Test
    public void aHostInvitesAnotherToAPkAndGivesItUp() throws Exception {
        AvLiveActivity room = startLive(openPreview("13800000001"), "Morning dance");
        String lsid = room.getLive().lsid;
        LiveHallShowFragment hall = room.getLiveHallFragment();
        // The PK entry: free choice among the hosts on air.
        room.findViewById(R.id.iv_bottom_btn4).performClick();
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/live/session/searchPkOrNot.json"));
        AppHost.assertOnScreen(room.findViewById(R.id.ll_free_pk));
        room.findViewById(R.id.ll_free_pk).performClick();
        SelectPKOpponentView select = firstOf(room.getWindow().getDecorView(), SelectPKOpponentView.class);
        host.waitFor(() -> select.simpleRecAdapter.getCount() == 1);
        layOut(select.mRecyclerView);
        CardPKAnchorView laozhang = firstOf(select.mRecyclerView, CardPKAnchorView.class);
        assertEquals("10002", laozhang.mItemObj.uid);
        AppHost.assertOnScreen(laozhang.tv_pk_btn);
        laozhang.tv_pk_btn.performClick();
        laozhang.tv_pk_btn.performClick();   // a second tap sends no second invitation
        host.waitFor(() -> room.getString(R.string.app_invite).equals(laozhang.tv_pk_btn.getText().toString()));
        assertEquals(1, Collections.frequency(host.server.getRequestLog(), "/api/v1/live/session/pkInvited.json"));

        // Laozhang accepts on his phone; the answer arrives over the room's group.
        String other = host.tokenOf("13800000002");
        assertTrue(host.call("api/v1/live/session/invitedAcceptPk.json?lsid=l2002", other).getBoolean("success"));
        assertEquals("pkAccept", host.call("api/v1/live/session/getLiveInfo.json?lsid=" + lsid, other).getJSONObject("pkWrapper").getString("pkStatus"));
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/live/session/pkAuthentic.json"));
        host.waitFor(() -> hall.mLivePkView != null && hall.mLivePkView.isShown());

        // Giving the PK up.
        room.findViewById(R.id.iv_bottom_btn4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        host.waitFor(() -> !host.call("api/v1/live/session/getLiveInfo.json?lsid=" + lsid, other).has("pkWrapper"));
    }

    @Test
    public void aViewerBidsForAnAuctionRedEnvelope() throws Exception {
        // Auctions run from noon to midnight: the phone is in a zone where it is 17 o'clock now.
        int offset = 17 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        offset = offset > 14 ? offset - 24 : offset < -12 ? offset + 24 : offset;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        AvLiveActivity room = enterRoom("13800000001", "l2002");
        AppHost.tap(room.findViewById(R.id.iv_bottom_btn4));
        AppHost.tap(room.getLiveGiftHelper().mBottomTabView.mAuctionRedTv);
        AuctionRedenvelopeActivity auction = (AuctionRedenvelopeActivity) host.open(host.awaitScreen());
        host.waitFor(() -> auction.mAdapter.getCount() == 2);
        assertEquals(auction.getString(R.string.available_fc, "128"), auction.mFcCountTv.getText().toString());
        host.idle(100);
        CardAuctionRedView envelope = firstOf(auction.mListView, CardAuctionRedView.class);
        // Each panel is laid over the auction at its foot, read and tapped there; a tap above it closes it.
        AppHost.tap(envelope.mAuctionRankingListTv);
        AuctioRankingView ranking = auction.mAuctionRankingView;
        host.waitFor(() -> ranking.mStatusView.mLoadStatus == LoadStatusView.Status.STATUS_EMPTY);
        host.idle(100);
        ProfileJobsTest.assertNoDataOnScreen(ranking.mStatusView);   // no bid yet
        AppHost.tap(auction.getWindow().getDecorView(), 360, 100);
        assertFalse(ranking.isShow());
        AppHost.tap(envelope.mAuctionBidTv);
        AuctioBidView bid = auction.mAuctionBidView;
        AppHost.tap(bid.mAuctionBidMoneyTv);   // the panel keeps its own taps
        assertTrue(bid.isShow());
        bid.mAuctionBidInpitEdit.setText("5");   // under the starting price: refused
        AppHost.tap(bid.mAuctionBidTv);
        host.waitFor(() -> "Bid at least 10 FC".equals(ShadowToast.getTextOfLatestToast()));
        bid.mAuctionBidInpitEdit.setText("20");
        AppHost.tap(bid.mAuctionBidTv);
        host.waitFor(() -> "出价成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bid.isShow());
        // The bid and its fee are taken.
        assertEquals(auction.getString(R.string.available_fc, "107"), auction.mFcCountTv.getText().toString());
        host.idle(100);   // the bid refreshed the list: the envelope is in a new card
        AppHost.tap(firstOf(auction.mListView, CardAuctionRedView.class).mAuctionRankingListTv);
        host.waitFor(() -> ranking.mAdapter.getCount() == 1);
        host.idle(100);
        AppHost.assertOnScreen(ranking.mListView.getChildAt(0));
    }

    @Test
    public void aHostPicksACoverAndDeletesCovers() throws Exception {
        LivePreviewActivity preview = openPreview("13800000001");
        preview.mCoverImg.performClick();
        Intent coversIntent = host.awaitScreen();
        LiveCoverPicActivity covers = (LiveCoverPicActivity) host.open(coversIntent);
        host.waitFor(() -> covers.posters.size() == 2);
        // Picking the first cover hands it back to the preview.
        ((GridView) covers.findViewById(R.id.gv_live_cover_img_view)).performItemClick(null, 1, 1);
        assertTrue(covers.isFinishing());
        Shadows.shadowOf(preview).receiveResult(coversIntent, Shadows.shadowOf(covers).getResultCode(), Shadows.shadowOf(covers).getResultIntent());
        assertTrue(preview.mCoverPath.endsWith("img/live/cover-10001-garden.jpg"));

        // Deleting: nothing chosen first, then all.
        preview.mCoverImg.performClick();
        LiveCoverPicActivity again = (LiveCoverPicActivity) host.open(host.awaitScreen());
        host.waitFor(() -> again.posters.size() == 2);
        again.mTitleBar.mTextAction.performClick();
        again.mDelBtn.performClick();
        assertEquals(again.getString(R.string.publish_plz_poster), ShadowToast.getTextOfLatestToast());
        again.mSelectAllBtn.performClick();
        again.mDelBtn.performClick();
        host.waitFor(() -> again.posters.isEmpty());
        assertEquals(0, host.call("api/v1/live/poster/list.json", host.tokenOf("13800000001")).getJSONArray("posters").length());
        // With none left, the title's action still leaves deleting.
        again.mTitleBar.mTextAction.performClick();
        assertFalse(again.isEditMode);
        assertEquals(View.GONE, again.mDelArea.getVisibility());
    }

    @Test
    public void aNewCoverIsUploadedWhenTheLiveStarts() throws Exception {
        AppHost.trustObjectStore();
        LivePreviewActivity preview = openPreview("13800000001");
        preview.mCoverImg.performClick();
        Intent coversIntent = host.awaitScreen();
        LiveCoverPicActivity covers = (LiveCoverPicActivity) host.open(coversIntent);
        host.waitFor(() -> covers.posters.size() == 2);
        // A new cover: the system picker gives a photo, the crop screen writes its output.
        ((GridView) covers.findViewById(R.id.gv_live_cover_img_view)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(covers).getNextStartedActivityForResult();
        File photo = new File(host.app.getFilesDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[64 * 1024]);
        Shadows.shadowOf(covers).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = Shadows.shadowOf(covers).getNextStartedActivityForResult();
        assertEquals(crop.intent.getComponent(), host.nextScreen().getComponent());   // uCrop's screen
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.write(new File(cropped.getPath()).toPath(), new byte[48 * 1024]);
        Shadows.shadowOf(covers).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        assertTrue(covers.isFinishing());
        Shadows.shadowOf(preview).receiveResult(coversIntent, Shadows.shadowOf(covers).getResultCode(), Shadows.shadowOf(covers).getResultIntent());
        assertEquals(cropped.getPath(), preview.mCoverPath);

        // Starting uploads the cover first; the live gets the uploaded address.
        preview.mLiveName.setText("New look");
        preview.mLiveStartTv.performClick();
        host.waitFor(() -> {
            host.runServices();
            return host.server.getRequestLog().contains("/api/v1/live/session/create.json");
        });
        AvLiveActivity room = (AvLiveActivity) host.open(host.awaitScreen());
        String cover = new JSONObject(host.get("api/v1/live/session/getLiveInfo.json?lsid=" + room.getLive().lsid)).getJSONObject("live").getString("imageUrl");
        assertTrue(cover, cover.matches(".*/img/up/10001/\\d+\\.jpg"));
        assertEquals(1, Collections.frequency(host.server.getRequestLog(), "/upload/callback.json"));
    }

    /** Names the live in the preview and starts it: the host's room. */
    private AvLiveActivity startLive(LivePreviewActivity preview, String name) throws Exception {
        preview.mLiveName.setText(name);
        preview.mLiveStartTv.performClick();
        AvLiveActivity room = (AvLiveActivity) host.open(host.awaitScreen());
        LiveHallShowFragment hall = room.getLiveHallFragment();
        host.waitFor(() -> hall.mLiveTopView != null && hall.mLiveTopView.mAnchorNameTv.getText().length() > 0);
        tapTheGuide(room);
        return room;
    }

    /** The first visit's guide lies over the room: the user sees its hand, and his first tap there closes it. */
    static void tapTheGuide(AvLiveActivity room) {
        AppHost.tap(room.mGuideView.mHandIv);
        assertNull("the guide closes", room.mGuideView.getParent());
    }

    /** Signs in, and opens the live preview through the home tab's publish entry. */
    private LivePreviewActivity openPreview(String phone) throws Exception {
        // The phone's two cameras.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        Activity main = signIn(host, phone);
        PrefsUtil.saveCommonBooleanPrefs("flag_guide_publish", false);   // the publish guide was seen before
        main.findViewById(R.id.rlayout_take_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_snap_live).performClick();
        return (LivePreviewActivity) host.open(host.awaitScreen());
    }

    static <T extends Fragment> T firstFragment(Activity activity, Class<T> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static TextView textView(View root, String text) {
        List<TextView> all = new ArrayList<>();
        collect(root, TextView.class, all);
        for (TextView v : all) {
            if (text.equals(v.getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    private static boolean giftShown(LiveHallShowFragment hall, String name) {
        return giftCard(hall, name) != null;
    }

    /** The room's combo card shown for the gift name, else null. */
    private static LiveGiftComboSingleView giftCard(LiveHallShowFragment hall, String name) {
        List<LiveGiftComboSingleView> views = new ArrayList<>();
        collect(hall.getView(), LiveGiftComboSingleView.class, views);
        for (LiveGiftComboSingleView v : views) {
            if (v.isShown() && v.mGiftNameTv.getText().toString().contains(name)) {
                return v;
            }
        }
        return null;
    }

    private static CardLiveView cardOf(HomeLiveFragment live, String lsid) {
        List<CardLiveView> cards = new ArrayList<>();
        collect(live.mRecyclerView, CardLiveView.class, cards);
        for (CardLiveView card : cards) {
            if (lsid.equals(card.mItemObj.live.lsid)) {
                return card;
            }
        }
        throw new AssertionError("no card of " + lsid);
    }

    /**
     * Signs in from the launcher once the service config has come (its tk_check decides whether
     * asking for a code goes through the captcha screen first), and opens the home screen.
     */
    static Activity signIn(AppHost host, String phone) throws Exception {
        LaunchActivity launch = (LaunchActivity) host.launch();
        host.waitFor(() -> !PrefsUtil.getCommonBooleanPrefs("sp_flag_check_ticket", true));
        return host.open(host.signInByPhone(launch, phone));
    }

    /** Taps a live card; on a mobile network the app asks once first, and the user goes on. */
    private static void tapCard(View card) {
        boolean asks = !MainActivity.mHasShowMobileDialog;
        card.performClick();
        if (asks) {
            AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure));
        }
    }

    /** The live tab enterRoom went through. */
    private HomeLiveFragment enteredFrom;

    /** Signs in and enters a room from the live tab, its card of the given lsid. */
    private AvLiveActivity enterRoom(String phone, String lsid) throws Exception {
        Activity main = signIn(host, phone);
        HomeLiveFragment live = enteredFrom = liveTab(main);
        host.waitFor(() -> live.mAdapter.getCount() >= 2);
        tapCard(cardOf(live, lsid));
        AvLiveActivity room = (AvLiveActivity) host.open(host.nextScreen());
        // The room's info has come (the more menu offers the games it names).
        host.waitFor(() -> room.getLiveHallFragment().mLiveBottomView != null
                && room.getLiveHallFragment().mLiveBottomView.mLive != null
                && room.getLiveHallFragment().mLiveBottomView.mNormalContent != null);
        tapTheGuide(room);
        return room;
    }

    /** Taps the home tab's live title and gives its fragment. */
    static HomeLiveFragment liveTab(Activity main) throws Exception {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.isAdded() ? f.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                if (child instanceof HomeVideoFragment) {
                    ((HomeVideoFragment) child).mLiveTitleTv.performClick();
                    return ((HomeVideoFragment) child).mLiveFragment;
                }
            }
            if (f instanceof HomeVideoFragment) {
                ((HomeVideoFragment) f).mLiveTitleTv.performClick();
                return ((HomeVideoFragment) f).mLiveFragment;
            }
        }
        throw new AssertionError("no home tab");
    }

    static <T extends View> T firstOf(View root, Class<T> type) {
        List<T> all = new ArrayList<>();
        collect(root, type, all);
        assertTrue("no " + type.getSimpleName() + " shown", !all.isEmpty());
        return all.get(0);
    }

    static <T extends View> void collect(View v, Class<T> type, List<T> into) {
        if (type.isInstance(v)) {
            into.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, into);
            }
        }
    }
}
