package com.belvilor.android.firebull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.firebull.ui.AuctionRedenvelopeActivity;
import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.extendview.BannerItemView;
import com.belvilor.android.firebull.ui.extendview.CardAuctionRedView;
import com.belvilor.android.firebull.ui.extendview.CardAuctonRankView;
import com.belvilor.android.firebull.ui.fragments.MineFragment;
import com.belvilor.android.firebull.ui.fragments.TabHomeFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The PK job of an anchor and the auction of red envelopes, through the app's own classes from the
 * launcher, against the backend stand-in (LivePkArea).
 */
@RunWith(RobolectricTestRunner.class)
public class LivePkJobsTest {
    /** Dabai, an anchor on air (room l2004) with 20 FC (diamonds) in the seed. */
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
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > dayMillis / 2 ? offset - dayMillis : offset), "afternoon"));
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
