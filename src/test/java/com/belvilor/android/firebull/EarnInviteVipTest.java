package com.belvilor.android.firebull;

import static com.belvilor.android.firebull.EarnJobsTest.find;
import static com.belvilor.android.firebull.EarnJobsTest.layout;
import static com.belvilor.android.firebull.EarnJobsTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvilor.android.firebull.model.InviteFriend;
import com.belvilor.android.firebull.ui.InviteFriendListActivity;
import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.card.CardFriendUserView;
import com.belvilor.android.firebull.ui.fragments.MineFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Invite friends and the VIP application from my page, against the backend stand-in's EarnArea.
 */
@RunWith(RobolectricTestRunner.class)
public class EarnInviteVipTest {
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
    public void inviteListShowsTheInvitedFriendsAndWhatTheyBrought() throws Exception {
        MainActivity main = (MainActivity) host.open(host.signInByPhone((LaunchActivity) host.launch(), EarnJobsTest.XIAOYU));
        find(main, MineFragment.class).mInviteFriendLayout.performClick();
        InviteFriendListActivity invites = (InviteFriendListActivity) host.open(host.nextScreen());
        host.waitFor(() -> invites.mAdapter.getList().size() == 2);
        assertEquals("You invited 2 friends", invites.mHeaderTv.getText().toString());
        List<String> names = new ArrayList<>();
        for (Object friend : invites.mAdapter.getList()) {
            names.add(((InviteFriend) friend).nickName + " " + ((InviteFriend) friend).inviteeCon.levelOne);
        }
        assertEquals("[Laozhang 12.5, Mimi 4.0]", names.toString());
        layout(invites.mListView);
        CardFriendUserView first = views(invites.mListView, CardFriendUserView.class).get(0);
        assertEquals("Laozhang", first.mUserNameTv.getText().toString());
        assertEquals(main.getString(R.string.me_un_follow), first.mFollowActionTv.getText().toString());
    }

    @Test
    public void aNewUserHasInvitedNobody() throws Exception {
        MainActivity main = (MainActivity) host.open(host.signInByPhone((LaunchActivity) host.launch(), "13900001903"));
        find(main, MineFragment.class).mInviteFriendLayout.performClick();
        InviteFriendListActivity invites = (InviteFriendListActivity) host.open(host.nextScreen());
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/user/invitation.json") && invites.mStatusView.isShown());
        assertTrue(invites.mAdapter.getList().isEmpty());
    }
}
