package com.belvilor.android.firebull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.firebull.live.card.CardLiveView;
import com.belvilor.android.firebull.live.txy.view.LiveGiftComboSingleView;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.txy.AvLiveCloseActivity;
import com.belvilor.android.firebull.live.txy.fragment.FireIncomeFragment;
import com.belvilor.android.firebull.live.txy.invite_live.LivePreviewActivity;
import com.belvilor.android.firebull.live.view.LiveAnchorView;
import com.belvilor.android.firebull.live.view.LiveGuardView;
import com.belvilor.android.firebull.live.view.LiveOnLineUserView;
import com.belvilor.android.firebull.live.view.LiveScrambleGuardView;
import com.belvilor.android.firebull.live.view.SenseTimeBeautyView;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.firebull.live.txy.fragment.LiveHallShowFragment;
import com.belvilor.android.firebull.live.txy.view.LiveGiftBoardView;
import com.belvilor.android.firebull.live.view.LiveChatInputView;
import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.fragments.HomeLiveFragment;
import com.belvilor.android.firebull.ui.fragments.HomeVideoFragment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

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

    @Test
    public void aHostGoesLiveFromThePublishEntryAndEndsTheLive() throws Exception {
        LivePreviewActivity preview = openPreview("13800000001");
        // The SenseTime licence is refused: the app warns and the preview goes on.
        assertEquals(preview.getString(R.string.camera_st_expired), ShadowToast.getTextOfLatestToast());
        assertTrue(preview.mCoverPath.endsWith("img/live/l2001.jpg"));   // the host's last cover
        // Stickers in the beauty panel.
        preview.mLiveBeautyTv.performClick();
        preview.findViewById(R.id.ll_beauty_sticker).performClick();
        SenseTimeBeautyView beauty = firstOf(preview.getWindow().getDecorView(), SenseTimeBeautyView.class);
        host.waitFor(() -> beauty.mBeautyStickerAdapter.getCount() == 2);

        preview.mLiveName.setText("Morning dance");
        preview.mLiveStartTv.performClick();
        AvLiveActivity room = (AvLiveActivity) host.open(awaitScreen());
        assertTrue(room.getIntent().getBooleanExtra("usercreater", false));
        LiveHallShowFragment hall = room.getLiveHallFragment();
        host.waitFor(() -> hall.mLiveTopView != null && "Xiaoyu".equals(hall.mLiveTopView.mAnchorNameTv.getText().toString()));
        String lsid = room.getLive().lsid;
        // The new room is on the live tab's list; its old one is not.
        String list = host.get("api/v1/live/session/list.json");
        assertTrue(list.contains("Morning dance") && !list.contains("Evening dance party"));
        // A viewer gives a gift meanwhile.
        call("api/v1/live/gift/giveTicketNew.json?giftId=g2&num=1&consumeType=ticket&lsid=" + lsid, tokenOf("13800000002"));

        // Ending: back, then "end the live" in the dialog the app asks with.
        room.onBackPressed();   // closes the gift tip guide first
        room.onBackPressed();
        textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "结束直播").performClick();
        AvLiveCloseActivity close = (AvLiveCloseActivity) host.open(awaitScreen());
        assertEquals("10", close.mFireTicketCountTv.getText().toString());
        close.mIncomeTv.performClick();
        Activity income = host.open(awaitScreen());
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/live/session/getLiveBill.json"));
        FireIncomeFragment tickets = firstFragment(income, FireIncomeFragment.class);
        host.waitFor(() -> tickets.mAdapter.getCount() == 1);
        assertTrue(new JSONObject(host.get("api/v1/live/session/getLiveInfo.json?lsid=" + lsid)).getJSONObject("live").getInt("liveStatus") != 100);
    }

    @Test
    public void aViewerOpensTheAnchorCardOnlineUsersGuardFlamesAndDanmu() throws Exception {
        AvLiveActivity room = enterRoom("13800000002", "l2001");
        LiveHallShowFragment hall = room.getLiveHallFragment();
        // The anchor card.
        hall.mLiveTopView.mAnchorPic.performClick();
        LiveAnchorView card = room.getLiveGiftHelper().mLiveAnchorView;
        host.waitFor(() -> "Xiaoyu".equals(card.mUserNameTv.getText().toString()));
        card.hideView();
        // Online users: this viewer and another who came in.
        call("api/v1/live/session/getLiveInfo.json?isEnterLive=true&lsid=l2001", tokenOf("13800000003"));
        hall.mLiveTopView.mOnlineCountTv.performClick();
        LiveOnLineUserView online = room.getLiveGiftHelper().mOnLineUserView;
        host.waitFor(() -> online.mAdapter.getCount() == 2);
        online.hideView();
        // Guard: nobody guards Xiaoyu yet; a bid of 20 fire tickets makes this viewer the guard.
        hall.mLiveTopView.mGuardBgIv.performClick();
        LiveGuardView guards = room.getLiveGiftHelper().mGuardView;
        host.waitFor(() -> guards.mContent != null);
        guards.mLiveGuardTopView.findViewById(R.id.tv_guard_scramble).performClick();
        LiveScrambleGuardView bid = room.getLiveGiftHelper().mScrambleGuardView;
        assertEquals("20", bid.mFireticketCountEdit.getText().toString());
        bid.mBecomeGuardTv.performClick();   // no declaration yet: nothing is sent
        assertEquals("请输入守护宣言", ShadowToast.getTextOfLatestToast());
        bid.mGuardDeclarationEdit.setText("Dance on");
        bid.mBecomeGuardTv.performClick();
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/live/guard/haveGuard.json"));
        host.waitFor(() -> !bid.isShown());
        JSONObject champion = new JSONObject(host.get("api/v1/live/guard/getGuardChampion.json?lsid=l2001"));
        assertEquals("10002", champion.getJSONObject("data").getString("uid"));

        // A flame (free, ten a day) and a danmu (one fire ticket).
        room.findViewById(R.id.iv_bottom_btn1).performClick();
        host.waitFor(() -> PrefsUtil.getCommonIntPrefs("flag_remain_flame_count", 10) == 9);
        room.findViewById(R.id.ll_live_chat).performClick();
        LiveChatInputView input = room.getLiveInputHelper().mLiveChatInputView;
        input.findViewById(R.id.img_danmaku).performClick();
        input.mMsgContentET.setText("Go Xiaoyu");
        input.mSendBtn.performClick();
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/live/gift/sendDanmu.json"));
        JSONObject info = new JSONObject(host.get("api/v1/live/session/getLiveInfo.json?lsid=l2001")).getJSONObject("live");
        assertEquals(1, info.getInt("fireAmount"));
        assertEquals(20 + 1, info.getInt("ticketAmount"));   // the guard bid and the danmu
    }

    /** Signs in, and opens the live preview through the home tab's publish entry. */
    private LivePreviewActivity openPreview(String phone) throws Exception {
        // The phone's two cameras.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        Activity main = host.open(host.signInByPhone((LaunchActivity) host.launch(), phone));
        PrefsUtil.saveCommonBooleanPrefs("flag_guide_publish", false);   // the publish guide was seen before
        main.findViewById(R.id.rlayout_take_photo).performClick();
        textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "直播").performClick();
        return (LivePreviewActivity) host.open(awaitScreen());
    }

    /** The next screen the app starts, once the HTTP answers that start it came. */
    private Intent awaitScreen() throws Exception {
        Intent[] next = new Intent[1];
        host.waitFor(() -> (next[0] = host.nextScreen()) != null);
        return next[0];
    }

    /** A session token of the user of the phone, signed in on another device. */
    private String tokenOf(String phone) throws Exception {
        host.get("api/v1/user/getCheckCode.json?phone=" + phone);
        String code = new JSONObject(host.get("stub/sms?phone=" + phone)).getString("code");
        return new JSONObject(host.get("api/v1/user/register.json?phone=" + phone + "&checkCode=" + code))
                .getJSONObject("user").getString("token");
    }

    /** A request of that user on the backend, its answer. */
    private JSONObject call(String path, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(host.server.getBaseUrl() + path).openConnection();
        connection.setRequestProperty("token", token);
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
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
