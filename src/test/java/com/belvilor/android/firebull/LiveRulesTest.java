/*
 * Checks the live-room rules by calling the backend's JSON endpoints as different seeded users,
 * and in one test by driving the app's screens. Each test gets a new AppHost in the @Before method
 * and stops it in @After, so each test starts from the state a new host brings up. Users are named
 * by phone number. host.tokenOf turns a phone number into the session token that host.call sends
 * with a path. The assertions read each answer's success flag or a balance field from it.
 */
package com.belvilor.android.firebull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvilor.android.framework.utils.PrefsUtil;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the live jobs rest on: who may go live and moderate, balances, PK, guards, red packets, auctions. */
@RunWith(RobolectricTestRunner.class)
public class LiveRulesTest {
    /**
     * Created before every test and stopped after it; every call and screen in a test goes through
     * this one host.
     */
    private AppHost host;

    @Before
    public void startBackend() throws Exception {
        host = new AppHost();
    }

    @After
    public void stopBackend() {
        // JUnit runs this after a failing test too, so a failed assertion never leaves the backend
        // running into the next test.
        host.stop();
    }

    @Test
    public void onlyHostsGoLive() throws Exception {
        // Signs in a phone number that is not a host through the launcher flow that LiveJobsTest
        // also uses, and returns the main screen it lands on.
        Activity main = LiveJobsTest.signIn(host, "13900000031");
        PrefsUtil.saveCommonBooleanPrefs("flag_guide_publish", false);
        main.findViewById(R.id.rlayout_take_photo).performClick();
        // The take-photo tap opens a chooser dialog, and its live entry is the tap that must be
        // refused.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_snap_live).performClick();
        // Waits on the toast text instead of sleeping for a fixed time, because the refusal may
        // only appear after the looper runs.
        host.waitFor(() -> "Only hosts can go live".equals(ShadowToast.getTextOfLatestToast()));
        // No screen was started, so the refusal stopped the flow before any live screen opened.
        assertNull(host.nextScreen());
        // A host's create needs a cover; a viewer may not end another's live.
        String xiaoyu = host.tokenOf("13800000001");
        // No posterUrl is sent, so even the host of l2001 is refused; the create call in the kick
        // test passes a poster and succeeds.
        assertFalse(host.call("api/v1/live/session/create.json?chatRoomId=g1&name=x", xiaoyu).getBoolean("success"));
        // l2002 is the other host's room (that user accepts a PK on it below), so this user cannot
        // end it.
        assertFalse(host.call("api/v1/live/session/endLive.json?lsid=l2002", xiaoyu).getBoolean("success"));
    }

    @Test
    public void giftsFlamesAndDanmuNeedTheBalance() throws Exception {
        String mimi = host.tokenOf("13800000003");   // no fire tickets
        // The seed gives this user no fire tickets, so a ticket-paid gift fails, and the refusal
        // still reports the balance as remainTicket, 0.
        JSONObject refused = host.call("api/v1/live/gift/giveTicketNew.json?lsid=l2001&giftId=g1&num=1&consumeType=ticket", mimi);
        assertFalse(refused.getBoolean("success"));
        assertEquals(0, refused.getInt("remainTicket"));
        // A danmu is also paid for, so it is refused for the same empty balance.
        assertFalse(host.call("api/v1/live/gift/sendDanmu.json?lsid=l2001&content=hi", mimi).getBoolean("success"));
        // Ten flames a day, then none.
        for (int i = 0; i < 10; i++) {
            // Each call spends one flame of the daily allowance; all ten pass even though this
            // user has no tickets.
            assertTrue(host.call("api/v1/live/gift/giveFire.json?lsid=l2001&num=1", mimi).getBoolean("success"));
        }
        JSONObject none = host.call("api/v1/live/gift/giveFire.json?lsid=l2001&num=1", mimi);
        assertFalse(none.getBoolean("success"));
        // The eleventh call is refused, and remainFire shows the allowance is used up.
        assertEquals(0, none.getInt("remainFire"));
        // Nothing can be given in an ended live; the gift reached the host's notices.
        String laozhang = host.tokenOf("13800000002");
        // A user who does have tickets gives two g1 gifts while l2001 is still on air, which is
        // the gift the host's notices receive.
        assertTrue(host.call("api/v1/live/gift/giveTicketNew.json?lsid=l2001&giftId=g1&num=2&consumeType=ticket", laozhang).getBoolean("success"));
        // The answer is not checked here; the refused gift on the next line proves the live has
        // ended.
        host.call("api/v1/live/session/endLive.json?lsid=l2001", host.tokenOf("13800000001"));
        assertFalse(host.call("api/v1/live/gift/giveTicketNew.json?lsid=l2001&giftId=g1&num=1&consumeType=ticket", laozhang).getBoolean("success"));
        // The giver's balance is read through the gift tabs of a room still on air, because l2001
        // has ended.
        assertEquals(38, host.call("api/v1/live/gift/listTabsNew.json?lsid=l2002", laozhang).getInt("remainTicket"));
    }

    @Test
    public void onlyTheHostModeratesAndAKickForGoodOutlastsTheLive() throws Exception {
        String laozhang = host.tokenOf("13800000002");
        String xiaoyu = host.tokenOf("13800000001");
        // A viewer cannot silence anyone in another host's room.
        assertFalse(host.call("api/v1/live/group/silent.json?lsid=l2001&fanUid=10003", laozhang).getBoolean("success"));
        // Even the room's host is refused for this fan id.
        assertFalse(host.call("api/v1/live/group/silent.json?lsid=l2001&fanUid=10001", xiaoyu).getBoolean("success"));
        // A silenced viewer's chat is not recorded.
        assertTrue(host.call("api/v1/live/group/silent.json?lsid=l2001&fanUid=10002", xiaoyu).getBoolean("success"));
        // Once silenced, the viewer's chat is refused, so it is never recorded.
        assertFalse(host.call("api/v1/live/session/recordChat.json?lsid=l2001&content=hi", laozhang).getBoolean("success"));
        // Kicked for good: out of the host's next live too; kicked for this live only: back next time.
        assertTrue(host.call("api/v1/live/group/kickUser.json?lsid=l2001&fanId=10002&type=forever", xiaoyu).getBoolean("success"));
        String mimi = host.tokenOf("13800000003");
        // type=only bars viewer 10003 from l2001 alone.
        assertTrue(host.call("api/v1/live/group/kickUser.json?lsid=l2001&fanId=10003&type=only", xiaoyu).getBoolean("success"));
        // The same host starts a new live, this time with a poster, and the two kicks are checked
        // against its fresh lsid.
        JSONObject next = host.call("api/v1/live/session/create.json?chatRoomId=g9&name=Again&posterUrl=img/live/l2001.jpg", xiaoyu);
        String lsid = next.getJSONObject("live").getString("lsid");
        // The forever kick carries over, so the viewer's entry into the new live is flagged as
        // kicked.
        assertTrue(host.call("api/v1/live/session/getLiveInfo.json?isEnterLive=true&lsid=" + lsid, laozhang).getBoolean("isKicked"));
        // The this-live-only kick does not carry over.
        assertFalse(host.call("api/v1/live/session/getLiveInfo.json?isEnterLive=true&lsid=" + lsid, mimi).getBoolean("isKicked"));
        // The forever list of the new live holds exactly the one viewer kicked for good.
        assertEquals(1, host.call("api/v1/live/group/getKickedList.json?type=forever&lsid=" + lsid, xiaoyu).getJSONArray("userFaces").length());
    }

    @Test
    public void pkNeedsTwoFreeHostsOnAirAndGoesToTheRoomThatTookMore() throws Exception {
        String xiaoyu = host.tokenOf("13800000001");
        String laozhang = host.tokenOf("13800000002");
        // Mimi is no host on air; Laozhang first takes no PK.
        assertFalse(host.call("api/v1/live/session/pkInvited.json?lsid=l2001&invitedUid=10003", xiaoyu).getBoolean("success"));
        // type=0 turns PK invitations off for the invited host, so the next invite fails even
        // though that host is on air.
        host.call("api/v1/live/session/pkOrNot.json?type=0", laozhang);
        assertFalse(host.call("api/v1/live/session/pkInvited.json?lsid=l2001&invitedUid=10002", xiaoyu).getBoolean("success"));
        // type=1 turns them back on, and the same invite then succeeds.
        host.call("api/v1/live/session/pkOrNot.json?type=1", laozhang);
        assertTrue(host.call("api/v1/live/session/pkInvited.json?lsid=l2001&invitedUid=10002", xiaoyu).getBoolean("success"));
        // The inviter cannot accept their own invitation; only the invited host can, and only
        // through their own room l2002.
        assertFalse(host.call("api/v1/live/session/invitedAcceptPk.json?lsid=l2001", xiaoyu).getBoolean("success"));
        assertTrue(host.call("api/v1/live/session/invitedAcceptPk.json?lsid=l2002", laozhang).getBoolean("success"));
        // A gift in Laozhang's room during the PK decides it.
        host.call("api/v1/live/gift/giveTicketNew.json?lsid=l2002&giftId=g2&num=1&consumeType=ticket", xiaoyu);
        // The inviter's view of the PK shows the invited side's tickets, so a gift in either room
        // is counted for the right side.
        assertEquals(10, host.call("api/v1/live/session/getLiveInfo.json?lsid=l2001", xiaoyu)
                .getJSONObject("pkWrapper").getJSONObject("invitedAnchorInfo").getInt("ticket"));
        // Ending the PK removes pkWrapper from the live info, as the next line checks.
        assertTrue(host.call("api/v1/live/session/pkEnd.json?lsid=l2001", xiaoyu).getBoolean("success"));
        assertFalse(host.call("api/v1/live/session/getLiveInfo.json?lsid=l2001", xiaoyu).has("pkWrapper"));
    }

    @Test
    public void guardsRedPacketsAndAuctionsKeepTheirRules() throws Exception {
        String laozhang = host.tokenOf("13800000002");
        String xiaoyu = host.tokenOf("13800000001");
        // Guard: 20 first, then 10 over the last bid.
        assertTrue(host.call("api/v1/live/guard/haveGuard.json?lsid=l2002&amount=20&statement=a", xiaoyu).getBoolean("success"));
        assertFalse(host.call("api/v1/live/guard/haveGuard.json?lsid=l2002&amount=25&statement=b", xiaoyu).getBoolean("success"));
        assertTrue(host.call("api/v1/live/guard/haveGuard.json?lsid=l2002&amount=30&statement=b", xiaoyu).getBoolean("success"));
        // Red packet rp1: once each; a user who never bought tickets is sent to recharge.
        JSONObject poor = host.call("api/v1/live/gift/grabRedpack.json?lsid=l2001&redpackId=rp1", host.tokenOf("13800000003"));
        assertFalse(poor.getBoolean("hasPay"));
        // One who bought tickets once may grab with none left: 60 bought, all given away as gifts.
        String spent = host.tokenOf("13900000041");
        // Pays for the ft60 product, so this user has bought tickets once: 60 of them.
        host.rechargePaid("ft60", spent);
        // No consumeType is sent here; six g2 gifts at 10 tickets each spend all 60, as the next
        // line checks.
        assertTrue(host.call("api/v1/live/gift/giveTicketNew.json?lsid=l2001&giftId=g2&num=6", spent).getBoolean("success"));
        assertEquals(0, host.call("api/v1/user/info.json", spent).getJSONObject("user").getLong("ticketCount"));
        JSONObject grabbed = host.call("api/v1/live/gift/grabRedpack.json?lsid=l2002&redpackId=rp2", spent);
        // hasPay stays true with 0 tickets left, because it follows a past purchase and not the
        // current balance.
        assertTrue(grabbed.getBoolean("hasPay"));
        assertTrue(grabbed.getBoolean("success"));
        // Each user may grab rp1 once: the same user's second grab fails, while another user can
        // still grab it.
        assertTrue(host.call("api/v1/live/gift/grabRedpack.json?lsid=l2001&redpackId=rp1", laozhang).getBoolean("success"));
        assertFalse(host.call("api/v1/live/gift/grabRedpack.json?lsid=l2001&redpackId=rp1", laozhang).getBoolean("success"));
        assertTrue(host.call("api/v1/live/gift/grabRedpack.json?lsid=l2001&redpackId=rp1", xiaoyu).getBoolean("success"));
        // A backpack gift is given without tickets.
        assertTrue(host.call("api/v1/live/gift/giveTicketNew.json?lsid=l2001&giftId=g1&num=5&consumeType=pack", laozhang).getBoolean("success"));
        assertFalse(host.call("api/v1/live/gift/giveTicketNew.json?lsid=l2001&giftId=g1&num=1&consumeType=pack", laozhang).getBoolean("success"));
        // Auction a2 has one winner: a second bidder must top the first; too little FC is refused.
        assertTrue(host.call("api/v1/redpack/auctionRedpack.json?auctionId=a2&amount=8", laozhang).getBoolean("success"));
        assertFalse(host.call("api/v1/redpack/auctionRedpack.json?auctionId=a2&amount=8", xiaoyu).getBoolean("success"));
        assertTrue(host.call("api/v1/redpack/auctionRedpack.json?auctionId=a2&amount=9", xiaoyu).getBoolean("success"));
        // 12 is above the top bid of 9, yet the first bidder is refused because they do not have
        // enough FC.
        assertFalse(host.call("api/v1/redpack/auctionRedpack.json?auctionId=a2&amount=12", laozhang).getBoolean("success"));
        // a2 is the second entry of the auction list, so index 1 is read.
        JSONObject a2 = host.call("api/v1/redpack/listAuctionRedpack.json", laozhang).getJSONArray("auctionRedPackList").getJSONObject(1);
        // The refused 12 did not count, so the top bid stays at 9, and the first bidder ranks
        // second.
        assertEquals("9", a2.getString("maxAmount"));
        assertEquals("2", a2.getString("myRanking"));
        // An FC red packet to a host: the amount reaches them, the sender pays it and the fee.
        assertFalse(host.call("api/v1/redpack/sendFcRedPack.json?toUid=10002&fcAmount=0", xiaoyu).getBoolean("success"));
        assertTrue(host.call("api/v1/redpack/sendFcRedPack.json?toUid=10002&fcAmount=10&lsid=l2002", xiaoyu).getBoolean("success"));
        // The receiving host's FC reads 13 after getting the 10; the sender's reads 107, with both
        // the 10 and the fee taken from it.
        assertEquals("13", host.call("api/v1/redpack/listAuctionRedpack.json", laozhang).getString("fcAmount"));
        assertEquals("107", host.call("api/v1/redpack/listAuctionRedpack.json", xiaoyu).getString("fcAmount"));
    }

}
