package com.belvilor.android.firebull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.firebull.live.card.CardPKSearchAnchorView;
import com.belvilor.android.firebull.ui.fragments.HomeLiveFragment;
import com.belvilor.android.firebull.live.card.CardLiveView;
import com.belvilor.android.firebull.live.pk.ByPKView;
import com.belvilor.android.firebull.live.model.PkUserInfo;
import com.belvilor.android.firebull.live.pk.CreatPKTimeView;
import com.belvilor.android.firebull.live.pk.CreatPKView;
import com.belvilor.android.firebull.live.pk.SearchPKOpponentView;
import com.belvilor.android.firebull.live.pk.SelectPKOpponentView;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.txy.fragment.LiveHallShowFragment;
import com.belvilor.android.firebull.live.txy.invite_live.LivePreviewActivity;
import com.belvilor.android.firebull.live.txy.view.LiveRedPacketView;
import com.belvilor.android.firebull.live.txy.view.LiveScrollView;
import com.belvilor.android.firebull.live.view.LivePkView;
import com.belvilor.android.firebull.ui.AuctionRedenvelopeActivity;
import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.extendview.BannerItemView;
import com.belvilor.android.firebull.ui.extendview.CardAuctionRedView;
import com.belvilor.android.firebull.ui.extendview.CardAuctonRankView;
import com.belvilor.android.firebull.ui.fragments.MineFragment;
import com.belvilor.android.firebull.ui.fragments.TabHomeFragment;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.time.Duration;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The PK job of an anchor and the auction of red envelopes, through the app's own classes from the
 * launcher, against the backend stand-in (LiveArea's PK and auction endpoints; the PK messages to the
 * rooms from LivePkArea, which the TIM stand-in fetches for the room's group as the IM service pushes them).
 */
@RunWith(RobolectricTestRunner.class)
public class LivePkJobsTest {
    /** Dabai, an anchor off air (his last room l2004 ended) with 20 FC (diamonds), following nobody. */
    private static final String DABAI = "13800000004";

    private AppHost host;
    private TimeZone zone;

    @Before
    public void startBackend() throws Exception {
        host = new AppHost();
        // The auction runs from 12:00 to 24:00 of the device's day: the device is where it is afternoon.
        zone = TimeZone.getDefault();
        long dayMillis = 24 * 3600 * 1000L;
        long offset = (15 * 3600 * 1000L - System.currentTimeMillis() % dayMillis + dayMillis) % dayMillis;
        // A zone java.time knows by its ID (whole minutes): the backend's zip entries ask it for the date.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) ((offset > dayMillis / 2 ? offset - dayMillis : offset) / 60000) * 60)));
    }

    @After
    public void stopBackend() {
        TimeZone.setDefault(zone);
        host.stop();
    }

    @Test
    public void aBidOnARedEnvelopeRaisesItsPriceAndTakesTheFc() throws Exception {
        AuctionRedenvelopeActivity auction = openAuction(DABAI);
        host.waitFor(() -> !cards(auction, CardAuctionRedView.class).isEmpty());
        assertEquals(2, auction.mAdapter.getCount());
        assertEquals(auction.getString(R.string.available_fc, "20"), auction.mFcCountTv.getText().toString());
        CardAuctionRedView envelope = cards(auction, CardAuctionRedView.class).get(0);
        assertEquals("¥88", envelope.mAuctionAmountTv.getText().toString());
        assertEquals("最高出价：10", envelope.mAuctionMaxTv.getText().toString());
        assertEquals("我的出价：未参与", envelope.mAuctionMyTv.getText().toString());

        // The bid panel: tapped with the field left empty, the backend asks for the least bid.
        envelope.mAuctionBidTv.performClick();
        assertTrue(auction.mAuctionBidView.isShow());
        assertEquals("可出价火晶 19", auction.mAuctionBidView.mAuctionBidFcAmountTv.getText().toString());
        auction.mAuctionBidView.mAuctionBidTv.performClick();
        host.waitFor(() -> "Bid at least 10 FC".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(auction.mAuctionBidView.isShow());

        auction.mAuctionBidView.mAuctionBidInpitEdit.setText("12");
        auction.mAuctionBidView.mAuctionBidTv.performClick();
        host.waitFor(() -> !auction.mAuctionBidView.isShow());
        assertEquals("出价成功", ShadowToast.getTextOfLatestToast());
        // 12 FC and the fee of 1 came off the 20.
        assertEquals(auction.getString(R.string.available_fc, "7"), auction.mFcCountTv.getText().toString());
        host.waitFor(() -> "我的出价：12".equals(cards(auction, CardAuctionRedView.class).get(0).mAuctionMyTv.getText().toString()));
        CardAuctionRedView raised = cards(auction, CardAuctionRedView.class).get(0);
        assertEquals("最高出价：12", raised.mAuctionMaxTv.getText().toString());
        assertEquals("我的排行：1", raised.mAuctionRankTv.getText().toString());

        // The ranking of that envelope shows the bids, highest first.
        raised.mAuctionRankingListTv.performClick();
        host.waitFor(() -> !cards(auction, CardAuctonRankView.class).isEmpty());
        assertEquals(Arrays.asList(12), auction.mAuctionRankingView.mAdapter.getList());
        CardAuctonRankView first = cards(auction, CardAuctonRankView.class).get(0);
        assertEquals("第1名", first.mRankTv.getText().toString());
        assertEquals("12", first.mNumTv.getText().toString());
    }

    @Test
    public void anAnchorInvitesAnotherToAPkWhoTakesItOn() throws Exception {
        AvLiveActivity room = goLive(DABAI);
        LiveHallShowFragment hall = room.getLiveHallFragment();
        hall.mLiveBottomView.ivBottomBtn4.performClick();
        CreatPKView create = first(room, CreatPKView.class);
        host.waitFor(() -> create.getHeight() > 0);
        AppHost.assertOnScreen(create.findViewById(R.id.ll_free_pk));
        create.findViewById(R.id.ll_free_pk).performClick();

        // The opponents: anchors on air, recommended; Dabai follows none of them.
        SelectPKOpponentView select = first(room, SelectPKOpponentView.class);
        host.waitFor(() -> select.simpleRecAdapter.getCount() == 2);
        assertEquals(Arrays.asList("Xiaoyu", "Laozhang"), names(select.simpleRecAdapter.getList()));
        select.mFollowTv.performClick();
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/live/session/focusAnchorToPK.json")
                && select.simpleRecAdapter.getCount() == 0 && !select.mRecyclerView.isShown());

        // The search: with the field left empty nothing is asked; by name it finds Laozhang.
        select.mSearchRl.performClick();
        SearchPKOpponentView search = first(room, SearchPKOpponentView.class);
        search.mSearchEt.setText("  ");
        host.waitFor(() -> search.mSearchActionTv.getWidth() > 0);
        AppHost.tap(search.mSearchActionTv);
        host.idle(200);
        assertFalse(host.server.getRequestLog().contains("/api/v1/live/session/findAnchorBy.json"));
        search.mSearchEt.setText("lao");
        AppHost.tap(search.mSearchActionTv);
        host.waitFor(() -> !cards(room, CardPKSearchAnchorView.class).isEmpty());
        CardPKSearchAnchorView laozhang = first(room, CardPKSearchAnchorView.class);
        assertEquals("10002", laozhang.mItemObj.uid);
        AppHost.tap(laozhang.tv_pk_btn);
        host.waitFor(() -> "发送pk邀请成功!".equals(ShadowToast.getTextOfLatestToast()));

        // Laozhang, on his own phone, sees the invitation in his room and takes it on.
        String lsid = room.getLive().lsid;
        JSONArray toLaozhang = new JSONArray(host.get("im/messages?groupId=g880002"));
        assertEquals("pkInvited", toLaozhang.getJSONObject(0).getJSONObject("pkWrapper").getString("pkStatus"));
        String laozhangToken = host.tokenOf("13800000002");
        assertTrue(host.call("api/v1/live/session/invitedAcceptPk.json?invitedUid=10002&lsid=" + lsid, laozhangToken).getBoolean("success"));

        // His answer reaches Dabai's room as TIM group messages: the rooms link and the PK starts.
        host.waitFor(() -> hall.mLivePkView != null && hall.mLivePkView.isShown()
                && host.server.getRequestLog().contains("/api/v1/live/session/pkAuthentic.json"));
        AppHost.assertOnScreen(hall.mLivePkView);   // over the two anchors' video
        // The match banner: each room's viewers online, Dabai's own room (none yet) on the left.
        TextView left = hall.mLivePkView.mLivePkMatchView.findViewById(R.id.tv_pk_left_online_count);
        TextView right = hall.mLivePkView.mLivePkMatchView.findViewById(R.id.tv_pk_right_online_count);
        assertEquals("0在线 57在线", left.getText() + " " + right.getText());
        assertEquals("Laozhang", hall.getInvitePkGameInfo().invitedAnchorInfo.nickName);
        assertTrue(hall.mLiveBottomView.isPKing);
        assertFalse(hall.mLivePkView.mPkAgainTv.isShown());   // "PK again" only once it ends
        assertFalse(showsAResult(hall.mLivePkView));   // nor a result badge

        // Xiaoyu gives 10 tickets to Dabai and 20 to Laozhang meanwhile, Laozhang a rose (1) to Dabai: the room
        // shows the score as it changes, and each side's supporters.
        String xiaoyu = host.tokenOf("13800000001");
        assertTrue(host.call("api/v1/live/gift/giveTicketNew.json?giftId=g2&num=1&consumeType=ticket&lsid=" + lsid, xiaoyu).getBoolean("success"));
        assertTrue(host.call("api/v1/live/gift/giveTicketNew.json?giftId=g2&num=2&consumeType=ticket&lsid=l2002", xiaoyu).getBoolean("success"));
        assertTrue(host.call("api/v1/live/gift/giveTicketNew.json?giftId=g1&num=1&consumeType=ticket&lsid=" + lsid, laozhangToken).getBoolean("success"));
        host.waitFor(() -> "20 对方".equals(hall.mLivePkView.mAdverseTicketTv.getText().toString())
                && "我方 11".equals(hall.mLivePkView.mMineTicketTv.getText().toString()));
        assertTrue(hall.mLivePkView.findViewById(R.id.rlayout_pk_left_second_user).isShown());
        assertFalse(hall.mLivePkView.findViewById(R.id.rlayout_pk_left_third_user).isShown());
        assertTrue(hall.mLivePkView.findViewById(R.id.rlayout_pk_right_first_user).isShown());
        assertFalse(hall.mLivePkView.findViewById(R.id.rlayout_pk_right_second_user).isShown());

        // When the time is up Laozhang's room has won.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/live/session/pkEnd.json"));
        host.waitFor(() -> "再战一次".equals(hall.mLivePkView.mPkAgainTv.getText().toString()));
        assertTrue(hall.mLivePkView.mPkLeftResultIv.isShown() && !hall.mLivePkView.mPkDogfallResultIv.isShown());
        toLaozhang = new JSONArray(host.get("im/messages?groupId=g880002"));
        JSONObject end = toLaozhang.getJSONObject(toLaozhang.length() - 1).getJSONObject("pkWrapper");
        assertEquals("pkEnd", end.getString("pkStatus"));
        assertEquals("10002", end.getString("winnerUid"));
        // The supporters, most first, with what they gave in the PK.
        assertEquals("Xiaoyu", end.getJSONArray("pkTopUsers").getJSONObject(0).getString("nickName"));
        assertEquals(1, end.getJSONArray("pkTopUsers").getJSONObject(1).getInt("ticket"));
        assertEquals(20, end.getJSONArray("pkInvitedTopUsers").getJSONObject(0).getInt("ticket"));

        // Dabai leaves the ended PK from the PK button: both rooms hear of it, and his room is out of PK mode.
        hall.mLiveBottomView.ivBottomBtn4.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        host.waitFor(() -> !hall.mLiveBottomView.isPKing);
        toLaozhang = new JSONArray(host.get("im/messages?groupId=g880002"));
        assertEquals("pkCancel", toLaozhang.getJSONObject(toLaozhang.length() - 1).getJSONObject("pkWrapper").getString("pkStatus"));
    }

    @Test
    public void afterAPkTheInvitedAnchorIsReadyAndTheInviterPlaysItAgain() throws Exception {
        AvLiveActivity room = goLive(DABAI);
        LiveHallShowFragment hall = room.getLiveHallFragment();
        String lsid = room.getLive().lsid;
        String laozhang = host.tokenOf("13800000002");
        assertTrue(host.call("api/v1/live/session/pkInvited.json?invitedUid=10002&lsid=" + lsid, host.tokenOf(DABAI)).getBoolean("success"));
        assertTrue(host.call("api/v1/live/session/invitedAcceptPk.json?invitedUid=10002&lsid=" + lsid, laozhang).getBoolean("success"));
        host.waitFor(() -> hall.mLivePkView != null && hall.mLivePkView.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        host.waitFor(() -> "再战一次".equals(hall.mLivePkView.mPkAgainTv.getText().toString()));
        // Neither room took a ticket: a draw, which its badge shows.
        assertTrue(hall.mLivePkView.mPkDogfallResultIv.isShown() && hall.mLivePkView.mPkDogfallResultIv.getDrawable() != null);

        // Laozhang taps "准备" on his phone: Dabai's room hears of it, and "再战一次" starts a second PK in both rooms.
        assertTrue(host.call("api/v1/live/session/pkAgainReady.json?invitedUid=10002&lsid=" + lsid, laozhang).getBoolean("success"));
        host.waitFor(() -> hall.mLivePkView.hasReady);
        hall.mLivePkView.mPkAgainTv.performClick();
        host.waitFor(() -> hall.mLivePkView.mPkTimerTv.isShown() && !hall.mLivePkView.mPkLeftResultIv.isShown());
        assertEquals("pkAgain", host.call("api/v1/live/session/getLiveInfo.json?lsid=l2002", laozhang).getJSONObject("pkWrapper").getString("pkStatus"));
        JSONArray toLaozhang = new JSONArray(host.get("im/messages?groupId=g880002"));
        assertEquals("pkAgain", toLaozhang.getJSONObject(toLaozhang.length() - 1).getJSONObject("pkWrapper").getString("pkStatus"));
    }

    @Test
    public void anInvitedAnchorRefusesOneTakesOnAnotherAndGivesItUp() throws Exception {
        AvLiveActivity room = goLive(DABAI);
        LiveHallShowFragment hall = room.getLiveHallFragment();

        // Laozhang invites from his room; Dabai turns him down.
        assertTrue(host.call("api/v1/live/session/pkInvited.json?invitedUid=10004&lsid=l2002", host.tokenOf("13800000002")).getBoolean("success"));
        host.waitFor(() -> room.getLivePkHelper().pkInviteView != null && room.getLivePkHelper().pkInviteView.mRefuseTv.getWidth() > 0);
        ByPKView invitation = room.getLivePkHelper().pkInviteView;
        assertEquals("Laozhang", invitation.mUserNameTv.getText().toString());
        AppHost.tap(invitation.mRefuseTv);
        host.waitFor(() -> !invitation.isShown());
        JSONArray toLaozhang = new JSONArray(host.get("im/messages?groupId=g880002"));
        assertEquals("pkRefused", toLaozhang.getJSONObject(0).getJSONObject("pkWrapper").getString("pkStatus"));
        // A refused invitation can't be taken on any more.
        assertFalse(host.call("api/v1/live/session/invitedAcceptPk.json?invitedUid=10004&lsid=l2002", host.tokenOf(DABAI)).getBoolean("success"));

        // Xiaoyu invites; Dabai takes her on, and the PK starts in both rooms.
        assertTrue(host.call("api/v1/live/session/pkInvited.json?invitedUid=10004&lsid=l2001", host.tokenOf("13800000001")).getBoolean("success"));
        host.waitFor(invitation::isShown);
        assertEquals("Xiaoyu", invitation.mUserNameTv.getText().toString());
        AppHost.tap(invitation.mChallengeTv);
        host.waitFor(() -> "迎战成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray toXiaoyu = new JSONArray(host.get("im/messages?groupId=g880001"));
        assertEquals("pkAccept", toXiaoyu.getJSONObject(0).getJSONObject("pkWrapper").getString("pkStatus"));
        assertEquals("pkMatch", toXiaoyu.getJSONObject(1).getJSONObject("pkWrapper").getString("pkStatus"));
        host.waitFor(() -> hall.mLivePkView != null && hall.mLivePkView.isShown() && hall.mLiveBottomView.isPKing);
        // The PK messages name the rooms on air: Dabai's new room, not his ended one.
        assertEquals(room.getLive().lsid, hall.getInvitePkGameInfo().invitedAnchorInfo.lsid);
        assertEquals(room.getLive().lsid, toXiaoyu.getJSONObject(1).getJSONObject("pkWrapper").getJSONObject("invitedAnchorInfo").getString("lsid"));

        // Dabai gives the PK up from the PK button; both rooms hear of it.
        hall.mLiveBottomView.ivBottomBtn4.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        host.waitFor(() -> !hall.mLiveBottomView.isPKing);
        assertTrue(host.server.getRequestLog().contains("/api/v1/live/session/pkCancel.json"));
        toXiaoyu = new JSONArray(host.get("im/messages?groupId=g880001"));
        assertEquals("pkCancel", toXiaoyu.getJSONObject(0).getJSONObject("pkWrapper").getString("pkStatus"));
    }

    @Test
    public void twoAnchorsAskingForARandomPkAreMatched() throws Exception {
        AvLiveActivity room = goLive(DABAI);
        LiveHallShowFragment hall = room.getLiveHallFragment();
        hall.mLiveBottomView.ivBottomBtn4.performClick();
        CreatPKView create = first(room, CreatPKView.class);

        // Nobody else asks: when the countdown ends no match was found, and Dabai waits no more.
        host.waitFor(() -> create.getHeight() > 0);
        AppHost.assertOnScreen(create.findViewById(R.id.ll_random_pk));
        create.findViewById(R.id.ll_random_pk).performClick();
        host.waitFor(() -> !cards(room, CreatPKTimeView.class).isEmpty());
        host.idle(10000);
        host.waitFor(() -> "匹配失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.call("api/v1/live/session/pkRandom.json?lsid=l2002", host.tokenOf("13800000002")).getBoolean("success"));
        assertFalse(new JSONObject(host.get("api/v1/live/session/getLiveInfo.json?lsid=l2002")).has("pkWrapper"));

        // Laozhang waits now; Dabai asks again and the two are matched: the PK starts in both rooms
        // (the match's IM push after the answer, as the IM service's comes on a phone).
        PrefsUtil.saveCommonStringPrefs("url_im_api", "");
        create.findViewById(R.id.ll_random_pk).performClick();
        host.waitFor(() -> !cards(room, CreatPKTimeView.class).isEmpty());
        PrefsUtil.saveCommonStringPrefs("url_im_api", host.server.getBaseUrl() + "im/");
        host.waitFor(() -> hall.mLivePkView != null && hall.mLivePkView.isShown() && hall.mLiveBottomView.isPKing
                && host.server.getRequestLog().contains("/api/v1/live/session/pkAuthentic.json"));
        assertEquals("Laozhang", hall.getInvitePkGameInfo().invitedAnchorInfo.nickName);
        assertFalse(showsAResult(hall.mLivePkView));
        JSONArray toLaozhang = new JSONArray(host.get("im/messages?groupId=g880002"));
        assertEquals("pkMatch", toLaozhang.getJSONObject(0).getJSONObject("pkWrapper").getString("pkStatus"));
        assertEquals("Dabai", toLaozhang.getJSONObject(0).getJSONObject("pkWrapper").getJSONObject("anchorInfo").getString("nickName"));
        // Matched, the countdown's time runs out with no 匹配失败.
        ShadowToast.reset();
        host.idle(10000);
        assertFalse(ShadowToast.showedToast("匹配失败"));
    }

    @Test
    public void aViewerWithoutFcOpensTheAuctionFromAPkRoomAndJumpsToTheOtherRoom() throws Exception {
        // Mimi, a viewer with no FC, in Laozhang's room (the newest), which is in a PK with Xiaoyu's:
        // its bottom menu holds the auction.
        Activity main = host.open(host.signInByPhone((LaunchActivity) host.launch(), "13800000003"));
        assertTrue(host.call("api/v1/live/session/pkInvited.json?invitedUid=10001&lsid=l2002", host.tokenOf("13800000002")).getBoolean("success"));
        assertTrue(host.call("api/v1/live/session/invitedAcceptPk.json?invitedUid=10001&lsid=l2002", host.tokenOf("13800000001")).getBoolean("success"));
        HomeLiveFragment live = LiveJobsTest.liveTab(main);
        host.waitFor(() -> live.mAdapter.getCount() >= 2);
        List<CardLiveView> rooms = new ArrayList<>();
        LiveJobsTest.collect(live.mRecyclerView, CardLiveView.class, rooms);
        boolean asks = !MainActivity.mHasShowMobileDialog;   // on a mobile network the app asks once
        rooms.get(0).performClick();
        if (asks) {
            AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure));
        }
        AvLiveActivity room = (AvLiveActivity) host.open(host.nextScreen());
        host.waitFor(() -> room.getLiveHallFragment().mLiveBottomView != null && room.getLiveHallFragment().mLiveBottomView.mNormalContent != null);
        // Xiaoyu's red packet in this room shows to Mimi as she comes in; she never bought tickets, and tapping it asks
        // her to buy some first.
        LiveRedPacketView packet = (LiveRedPacketView) room.findViewById(R.id.v_live_red_packet);
        host.waitFor(() -> packet.mCurrentRedPack != null && packet.mRedPacketIv.isShown());
        AppHost.assertOnScreen(packet.mRedPacketIv);
        assertTrue("the red packet shows a picture", packet.mRedPacketIv.getDrawable() != null);
        packet.mRedPacketIv.performClick();
        host.waitFor(() -> packet.mPayDialog != null && packet.mPayDialog.isShowing());
        assertEquals("Buy tickets once to grab red packets. Recharge now?", packet.mPayDialog.mMessage.getText().toString());
        AppHost.tap(packet.mPayDialog.mCancelTv);
        LiveJobsTest.tapTheGuide(room);
        AppHost.tap(room.getLiveHallFragment().mLiveBottomView.ivBottomBtn4);
        AppHost.tap(room.getLiveGiftHelper().mBottomTabView.mAuctionRedTv);
        Intent next = host.nextScreen();
        assertEquals(AuctionRedenvelopeActivity.class.getName(), next.getComponent().getClassName());
        AuctionRedenvelopeActivity auction = (AuctionRedenvelopeActivity) host.open(next);
        host.waitFor(() -> !cards(auction, CardAuctionRedView.class).isEmpty());
        assertEquals(auction.getString(R.string.available_fc, "0"), auction.mFcCountTv.getText().toString());

        // Bidding with no FC: the backend's reason shows and no bid panel opens.
        cards(auction, CardAuctionRedView.class).get(0).mAuctionBidTv.performClick();
        assertEquals("No FC to bid with", ShadowToast.getTextOfLatestToast());
        assertTrue(auction.mAuctionBidView == null);

        // Back in the room, the PK's jump: this room closes and Xiaoyu's opens.
        auction.finish();
        LiveHallShowFragment hall = room.getLiveHallFragment();
        host.waitFor(() -> hall.mLivePkView != null && hall.mLivePkView.mLiveJumpLayout.isShown());
        assertEquals("Xiaoyu", hall.mLivePkView.mLiveJumpAnchorNameTv.getText().toString());
        assertFalse(showsAResult(hall.mLivePkView));   // the PK runs: no result yet
        hall.mLivePkView.mLiveJumpLayout.performClick();
        AvLiveActivity other = (AvLiveActivity) host.open(host.awaitScreen());
        assertTrue(room.isFinishing());
        host.waitFor(() -> other.getLiveHallFragment().mLiveTopView != null
                && "Xiaoyu".equals(other.getLiveHallFragment().mLiveTopView.mAnchorNameTv.getText().toString()));
        assertEquals("l2001", other.getLive().lsid);
        host.waitFor(() -> other.getLiveHallFragment().mLivePkView != null && other.getLiveHallFragment().mLivePkView.mLiveJumpLayout.isShown());
        assertFalse(showsAResult(other.getLiveHallFragment().mLivePkView));   // nor in the other room of the PK
        // Xiaoyu's room plays what its group sends, as a room entered from the live tab does: Dabai's danmaku
        // slides along a lane with his name.
        host.waitFor(() -> other.getLiveInputHelper().mLiveChatInputView != null && other.getLiveInputHelper().mLiveChatInputView.mChatRoomId != null);
        AppHost.playAnimations(true);   // the lane slides frame by frame on the looper's clock, as on a phone
        host.call("api/v1/live/gift/sendDanmu.json?content=Go%20Xiaoyu&lsid=l2001", host.tokenOf(DABAI));
        LiveScrollView lanes = other.getLiveHallFragment().mLiveScrollView;
        host.waitFor(() -> lanes.mFirstMsgTv.isShown() && "Go Xiaoyu".equals(lanes.mFirstMsgTv.getText().toString()));
        assertEquals("Dabai", lanes.mFirstUserNameTv.getText().toString());
        AppHost.playAnimations(false);
    }

    /** Signs in from the launcher, then taps the auction banner of the "mine" tab. */
    private AuctionRedenvelopeActivity openAuction(String phone) throws Exception {
        MainActivity main = (MainActivity) host.open(host.signInByPhone((LaunchActivity) host.launch(), phone));
        TabHomeFragment tabs = (TabHomeFragment) main.mFragments.get(MainActivity.POS_USER_HOME);
        tabs.mMineTv.performClick();
        MineFragment mine = tabs.mHomeMineFragment;
        host.waitFor(() -> auctionBanner(mine.mBannerView) != null);
        auctionBanner(mine.mBannerView).performClick();
        Intent next = host.nextScreen();
        assertEquals(AuctionRedenvelopeActivity.class.getName(), next.getComponent().getClassName());
        return (AuctionRedenvelopeActivity) host.open(next);
    }

    /** The banner page of the auction, brought into view. */
    private static BannerItemView auctionBanner(View banner) {
        for (BannerItemView item : views(banner, BannerItemView.class)) {
            if (item.mBanner != null && "auction_redpack".equals(item.mBanner.type)) {
                return item;
            }
        }
        return null;
    }

    /** Signs in and goes live through the home tab's publish entry and the live preview. */
    private AvLiveActivity goLive(String phone) throws Exception {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        Activity main = host.open(host.signInByPhone((LaunchActivity) host.launch(), phone));
        PrefsUtil.saveCommonBooleanPrefs("flag_guide_publish", false);
        main.findViewById(R.id.rlayout_take_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_snap_live).performClick();
        LivePreviewActivity preview = (LivePreviewActivity) host.open(host.awaitScreen());
        preview.mLiveName.setText("PK night");
        preview.mLiveStartTv.performClick();
        AvLiveActivity room = (AvLiveActivity) host.open(host.awaitScreen());
        host.waitFor(() -> room.getLiveHallFragment().mLiveBottomView != null
                && room.getLiveHallFragment().mLiveBottomView.ivBottomBtn4.isShown());
        return room;
    }

    /** Whether the PK view shows a result badge: a win, a loss or a draw. */
    private static boolean showsAResult(LivePkView pk) {
        return pk.mPkLeftResultIv.isShown() || pk.mPkRightResultIv.isShown() || pk.mPkDogfallResultIv.isShown();
    }

    private static List<String> names(List<?> anchors) {
        List<String> names = new ArrayList<>();
        for (Object anchor : anchors) {
            names.add(((PkUserInfo) anchor).nickName);
        }
        return names;
    }

    private static <T extends View> T first(Activity screen, Class<T> type) {
        List<T> found = cards(screen, type);
        assertFalse("no " + type.getSimpleName(), found.isEmpty());
        return found.get(0);
    }

    private static <T extends View> List<T> cards(Activity screen, Class<T> type) {
        return views(screen.getWindow().getDecorView(), type);
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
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
}
