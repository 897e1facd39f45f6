package com.belvilor.android.firebull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.firebull.model.SystemMessage;
import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.MessageListActivity;
import com.belvilor.android.firebull.ui.PlayVideoActivity;
import com.belvilor.android.firebull.ui.UserInfoActivity;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.card.CardAttentionMsgView;
import com.belvilor.android.firebull.ui.card.CardLikeMsgView;
import com.belvilor.android.firebull.ui.fragments.MineFragment;
import com.belvilor.android.firebull.ui.fragments.TabHomeFragment;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The profile, search and message jobs from the launcher, against the backend stand-in
 * (stubserver.ProfileArea): edit profile, followers and following, another user's page, search,
 * the message lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /** The seed's user Xiaoyu (uid 10001), who has two or more notices of each kind. */
    private static final String XIAOYU = "13800000001";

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
    public void messageListsShowWhatHappenedAndTheUnreadCountsFall() throws Exception {
        MainActivity main = signIn(XIAOYU);
        host.waitFor(() -> PrefsUtil.getCommonIntPrefs("flag_follows_count", 0) == 2);
        assertEquals(2, PrefsUtil.getCommonIntPrefs("flag_notice_count", 0));
        assertEquals(2, PrefsUtil.getCommonIntPrefs("flag_share_money", 0));

        MineFragment mine = mine(main);
        mine.mSysMsgTv.performClick();
        MessageListActivity hub = (MessageListActivity) host.open(host.nextScreen());
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) hub.findViewById(R.id.baseTitleBar).getParent()).getChildAt(0)).getChildAt(0);
        assertEquals(9, rows.getChildCount());

        // Each row opens its list, newest first; the system list (the last row) stays unread.
        String[] newest = {"Laozhang commented: Teach me that move", "Mimi liked your video", "Mimi followed you",
                "Mimi voted for your video", "Mimi sent you Rocket", "Evening dance party got 12 new fans",
                "You got a fire red packet of 0.80 diamonds", "Your withdrawal of 50.00 was paid"};
        List<Activity> lists = new ArrayList<>();
        for (int i = 0; i < newest.length; i++) {
            rows.getChildAt(i).performClick();
            Activity list = host.open(host.nextScreen());
            host.waitFor(() -> messages(list).size() >= 2 && !titles(list).isEmpty());
            assertEquals(newest[i], titles(list).get(0));
            lists.add(list);
        }

        // Cards open their targets: the liked video, the follower's page.
        CardLikeMsgView like = views(lists.get(1).getWindow().getDecorView(), CardLikeMsgView.class).get(0);
        like.performClick();
        Intent play = host.nextScreen();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("v1004", play.getStringExtra("wid"));
        CardAttentionMsgView follow = views(lists.get(2).getWindow().getDecorView(), CardAttentionMsgView.class).get(0);
        follow.mUserPiciv.performClick();
        Intent page = host.nextScreen();
        assertEquals(UserInfoActivity.class.getName(), page.getComponent().getClassName());

        // The next poll of the main screen counts only what was not listed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        host.waitFor(() -> PrefsUtil.getCommonIntPrefs("flag_follows_count", -1) == 0);
        assertEquals(0, PrefsUtil.getCommonIntPrefs("flag_comment_count", -1));
        assertEquals(0, PrefsUtil.getCommonIntPrefs("flag_share_money", -1));
        assertEquals(2, PrefsUtil.getCommonIntPrefs("flag_notice_count", -1));
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in from the launcher and opens the home screen the app goes on to. */
    private MainActivity signIn(String phone) throws Exception {
        MainActivity main = (MainActivity) host.open(host.signInByPhone((LaunchActivity) host.launch(), phone));
        host.waitFor(() -> !AppHost.feedVideos(AppHost.homeFeed(main)).isEmpty());
        return main;
    }

    /** The "me" tab of the home screen, tapped open. */
    private MineFragment mine(MainActivity main) throws Exception {
        TabHomeFragment tabs = (TabHomeFragment) main.mFragments.get(MainActivity.POS_USER_HOME);
        tabs.mMineTv.performClick();
        host.idle(100);
        return tabs.mHomeMineFragment;
    }

    /** The messages a list screen holds, top first. */
    private static List<SystemMessage> messages(Activity list) {
        return ((SimpleRecAdapter) ((RecyclerView) list.findViewById(R.id.v_list)).getAdapter()).getList();
    }

    /** The message titles a list screen shows, top first. */
    private static List<String> titles(Activity list) {
        List<String> titles = new ArrayList<>();
        for (TextView title : views(list.getWindow().getDecorView(), TextView.class)) {
            if (title.getId() == R.id.tv_msg_title) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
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
