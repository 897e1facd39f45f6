package com.belvilor.android.firebull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.firebull.live.card.CardLiveView;
import com.belvilor.android.firebull.live.txy.view.LiveGiftComboSingleView;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.txy.fragment.LiveHallShowFragment;
import com.belvilor.android.firebull.live.txy.view.LiveGiftBoardView;
import com.belvilor.android.firebull.live.view.LiveChatInputView;
import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.fragments.HomeLiveFragment;
import com.belvilor.android.firebull.ui.fragments.HomeVideoFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
    }

    @Test
    public void theLiveTabShowsTheRoomsAndACardEntersOne() throws Exception {
        Activity main = host.open(host.signInByPhone((LaunchActivity) host.launch(), "13900000021"));
        HomeLiveFragment live = liveTab(main);
        host.waitFor(() -> live.mAdapter.getCount() >= 2 && live.mRecHeaderView.mContent != null);
        // The rooms on air, newest first; the header holds them by heat.
        assertEquals(Arrays.asList("l2002", "l2001"), lsids(live.mContent.cards));
        assertEquals(Arrays.asList("l2001", "l2002"), lsids(live.mRecHeaderView.mContent.cards).subList(0, 2));
        // Followed anchors on air: a new user follows none yet.
        live.mAttendEnterLayout.performClick();
        host.waitFor(() -> live.mAttendDialog.mDataErrorTv.getText().length() > 0);
        assertEquals(main.getString(R.string.live_attend_no_anchor), live.mAttendDialog.mDataErrorTv.getText().toString());
        live.mAttendDialog.dismiss();

        CardLiveView card = cardOf(live, "l2001");
        tapCard(card);
        AvLiveActivity room = (AvLiveActivity) host.open(host.nextScreen());
        LiveHallShowFragment hall = room.getLiveHallFragment();
        host.waitFor(() -> hall.mLiveTopView != null && hall.mLiveTopView.mLikeBtnTv.isShown());
        assertEquals("Xiaoyu", hall.mLiveTopView.mAnchorNameTv.getText().toString());
        // Following the anchor from the room puts the room in the followed list.
        hall.mLiveTopView.mLikeBtnTv.performClick();
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/user/follow.json"));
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
        // Chat: the line goes to the room's TIM group, shows in the chat and is recorded.
        room.findViewById(R.id.ll_live_chat).performClick();
        LiveChatInputView input = room.getLiveInputHelper().mLiveChatInputView;
        int shown = hall.mLiveBottomView.mAdapter.getCount();
        input.mSendBtn.performClick();   // nothing typed: nothing is sent
        assertEquals(shown, hall.mLiveBottomView.mAdapter.getCount());
        input.mMsgContentET.setText("Hello from Laozhang");
        input.mSendBtn.performClick();
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/live/session/recordChat.json"));
        assertEquals(shown + 1, hall.mLiveBottomView.mAdapter.getCount());
        // Another viewer's line arrives over the group.
        TIMMessage other = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText("Hi all");
        other.addElement(text);
        other.addElement(ImExtUserInfo.getCustomExtElem(null));
        TIMManager.getInstance().receiveMessage(TIMConversationType.Group, "g880001", "10003", other);
        host.waitFor(() -> hall.mLiveBottomView.mAdapter.getCount() == shown + 2);

        // A gift: the board shows the fire tickets; sending takes them and the gift shows in the room.
        room.findViewById(R.id.iv_bottom_btn2).performClick();
        LiveGiftBoardView board = room.getLiveGiftHelper().mGiftBoardView;
        host.waitFor(() -> board.mLiveGiftContent != null);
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
    }

    private static boolean giftShown(LiveHallShowFragment hall, String name) {
        List<LiveGiftComboSingleView> views = new ArrayList<>();
        collect(hall.getView(), LiveGiftComboSingleView.class, views);
        for (LiveGiftComboSingleView v : views) {
            if (v.isShown() && v.mGiftNameTv.getText().toString().contains(name)) {
                return true;
            }
        }
        return false;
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

    /** Taps a live card; on a mobile network the app asks once first, and the user goes on. */
    private static void tapCard(View card) {
        boolean asks = !MainActivity.mHasShowMobileDialog;
        card.performClick();
        if (asks) {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        }
    }

    /** Signs in and enters a room from the live tab, its card of the given lsid. */
    private AvLiveActivity enterRoom(String phone, String lsid) throws Exception {
        Activity main = host.open(host.signInByPhone((LaunchActivity) host.launch(), phone));
        HomeLiveFragment live = liveTab(main);
        host.waitFor(() -> live.mAdapter.getCount() >= 2);
        tapCard(cardOf(live, lsid));
        AvLiveActivity room = (AvLiveActivity) host.open(host.nextScreen());
        host.waitFor(() -> room.getLiveHallFragment().mLiveBottomView != null
                && room.getLiveHallFragment().mLiveBottomView.mLive != null);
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
