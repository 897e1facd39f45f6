/*
 * Robolectric tests that drive the app from sign-in through the message lists, the profile editor,
 * the followers and following lists, the publisher page and search, then check what the screens
 * show against the JSON the backend returns. Each test gets a new AppHost in startBackend and
 * stops it in stopBackend. signIn and mine bring a test to the home screen and its "me" tab. After
 * that, host.nextScreen hands over the intent the app just started, host.open opens it, and
 * host.waitFor polls until asynchronous answers have landed on the views. The last test calls the
 * endpoints directly through call, status and token, with no screens at all. The static helpers
 * find views by walking the view tree depth first.
 */
package com.belvilor.android.firebull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.firebull.live.txy.LiveIncomeActivity;
import com.belvilor.android.firebull.model.SystemMessage;
import com.belvilor.android.firebull.ui.AttentionMsgListActivity;
import com.belvilor.android.firebull.ui.EditProfileActivity;
import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.MessageListActivity;
import com.belvilor.android.firebull.ui.PlayVideoActivity;
import com.belvilor.android.firebull.ui.SearchActivity;
import com.belvilor.android.firebull.ui.SearchResultActivity;
import com.belvilor.android.firebull.ui.SystemMsgListActivity;
import com.belvilor.android.firebull.ui.UserHeaderDetailActivity;
import com.belvilor.android.firebull.ui.UserInfoActivity;
import com.belvilor.android.firebull.ui.UserWalletActivity;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.card.CardAttentionMsgView;
import com.belvilor.android.firebull.ui.card.CardDividendMsgView;
import com.belvilor.android.firebull.ui.card.CardFansView;
import com.belvilor.android.firebull.ui.card.CardLikeMsgView;
import com.belvilor.android.firebull.ui.extendview.SearchResultView;
import com.belvilor.android.firebull.ui.fragments.MineFragment;
import com.belvilor.android.firebull.ui.fragments.SearchResultFragment;
import com.belvilor.android.firebull.ui.fragments.TabHomeFragment;
import com.belvilor.android.firebull.ui.fragments.UserCenterFragment;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.yalantis.ucrop.UCrop;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile, search and message jobs from the launcher, against the backend stand-in
 * (stubserver.ProfileArea): edit profile, followers and following, another user's page, search,
 * the message lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /** The seed's user Xiaoyu (uid 10001), who has two or more notices of each kind. */
    private static final String XIAOYU = "13800000001";

    /**
     * Created again for every test and used by every helper to reach the backend, the launched
     * screens and the started intents.
     */
    private AppHost host;

    @Before
    public void startBackend() throws Exception {
        // A new host per test, so the counts each test asserts start from the seed and not from
        // what an earlier test changed.
        host = new AppHost();
        AppHost.trustObjectStore();
    }

    @After
    public void stopBackend() {
        // Stops the host this test's startBackend created.
        host.stop();
    }

    @Test
    public void messageListsShowWhatHappenedAndTheUnreadCountsFall() throws Exception {
        // Xiaoyu signs in; the unread counts arrive through the main screen's indicator poll, not
        // during sign-in.
        MainActivity main = signIn(XIAOYU);
        // Waits on the follows count because it is written asynchronously; the notice and
        // share-money counts are read only once that has arrived. Each is 2 because the seed gives
        // Xiaoyu two of each kind.
        host.waitFor(() -> PrefsUtil.getCommonIntPrefs("flag_follows_count", 0) == 2);
        assertEquals(2, PrefsUtil.getCommonIntPrefs("flag_notice_count", 0));
        assertEquals(2, PrefsUtil.getCommonIntPrefs("flag_share_money", 0));

        // The wallet label must be visible before the message hub is opened from the "me" tab.
        MineFragment mine = mine(main);
        AppHost.assertOnScreen(mine.mUserWalletTv);
        mine.mSysMsgTv.performClick();
        MessageListActivity hub = (MessageListActivity) host.open(host.nextScreen());
        // Finds the hub's rows through the layout's shape: the title bar's parent, its first
        // child, then that child's first child. A change to that layout breaks the casts.
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) hub.findViewById(R.id.baseTitleBar).getParent()).getChildAt(0)).getChildAt(0);
        // Nine rows: the eight lists named in newest, in that order, and the system list last.
        assertEquals(9, rows.getChildCount());

        // Each row opens its list, newest first; the system list (the last row) stays unread.
        String[] newest = {"Mimi commented: Teach me this move", "Mimi liked your video", "Mimi followed you",
                "Mimi voted for your video", "Mimi sent you 150 fire tickets", "Evening dance party got 12 new fans",
                "You got a fire red packet of 0.80 diamonds", "Your withdrawal of 50.00 was paid"};
        // Indexed like newest and the hub's rows, so lists.get(1) below is the likes list, 2 the
        // follows, 5 the "Evening dance party" list and 7 the withdrawal list.
        List<Activity> lists = new ArrayList<>();
        // One row at a time: click it, open the screen it started, and check that the top title is
        // that list's newest message.
        for (int i = 0; i < newest.length; i++) {
            rows.getChildAt(i).performClick();
            Activity list = host.open(host.nextScreen());
            // Both conditions are needed: the adapter's list can fill before the RecyclerView has
            // bound any title views, and titles reads the views.
            host.waitFor(() -> messages(list).size() >= 2 && !titles(list).isEmpty());
            assertEquals(newest[i], titles(list).get(0));
            lists.add(list);
        }

        // Cards open their targets: the liked video, the follower's page, the live income, the wallet.
        List<CardLikeMsgView> likes = views(lists.get(1).getWindow().getDecorView(), CardLikeMsgView.class);
        // The first like card is clicked; the second card's thumbnail must also be on screen,
        // which shows more than one card was laid out.
        CardLikeMsgView like = likes.get(0);
        AppHost.assertOnScreen(likes.get(1).mMsgVideoIv);
        like.performClick();
        // nextScreen gives the started intent without opening it, which is enough to check its
        // target and extras.
        Intent play = host.nextScreen();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("v1001", play.getStringExtra("wid"));
        // Only the follower's avatar on the follow card is clicked; it has to start the user page.
        CardAttentionMsgView follow = views(lists.get(2).getWindow().getDecorView(), CardAttentionMsgView.class).get(0);
        follow.mUserPiciv.performClick();
        Intent page = host.nextScreen();
        assertEquals(UserInfoActivity.class.getName(), page.getComponent().getClassName());
        // The card in the sixth list (lists index 5) starts LiveIncomeActivity with lsid l2001.
        views(lists.get(5).getWindow().getDecorView(), CardDividendMsgView.class).get(0).performClick();
        Intent income = host.nextScreen();
        assertEquals(LiveIncomeActivity.class.getName(), income.getComponent().getClassName());
        assertEquals("l2001", income.getStringExtra("lsid"));
        // The card in the withdrawal list starts the wallet.
        views(lists.get(7).getWindow().getDecorView(), CardDividendMsgView.class).get(0).performClick();
        assertEquals(UserWalletActivity.class.getName(), host.nextScreen().getComponent().getClassName());

        // The next poll of the main screen counts only what was not listed (the comments' count falls with its answer;
        // the follows' count the follow list set to 0 itself).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // -1 as the default tells a key that is absent from one that holds 0.
        host.waitFor(() -> PrefsUtil.getCommonIntPrefs("flag_comment_count", -1) == 0);
        assertEquals(0, PrefsUtil.getCommonIntPrefs("flag_follows_count", -1));
        assertEquals(0, PrefsUtil.getCommonIntPrefs("flag_share_money", -1));
        // Stays 2 because the system list, the hub's last row, was never opened in this test.
        assertEquals(2, PrefsUtil.getCommonIntPrefs("flag_notice_count", -1));
    }

    @Test
    public void editProfileSavesWhatWasEnteredAndMyPageShowsIt() throws Exception {
        MainActivity main = signIn(XIAOYU);
        MineFragment mine = mine(main);
        // The profile arrives asynchronously, so the test waits for the nickname before reading
        // the other fields.
        host.waitFor(() -> "Xiaoyu".equals(mine.mUserNickNameTv.getText().toString()));
        // She is a woman ("0", as the app saves one): my page's badge is a woman's, the editor says 女
        assertSame(main.getDrawable(R.drawable.bg_gender_woman).getConstantState(), mine.mAgeGenderTv.getBackground().getConstantState());
        mine.mUserPic.performClick();
        EditProfileActivity edit = (EditProfileActivity) host.open(host.nextScreen());
        assertEquals("女", edit.mGenderTv.getText().toString());

        // An empty nickname is refused by the screen and changes nothing.
        edit.mNickNameTv.performClick();
        // Empty text, then confirm: the screen shows its toast, and the nickname label keeps its
        // old value.
        edit.mEditView.mProfileEt.setText("");
        edit.mEditView.mSureTv.performClick();
        assertEquals(edit.getString(R.string.user_nick_empty_tip), ShadowToast.getTextOfLatestToast());
        assertEquals("Xiaoyu", edit.mNickNameTv.getText().toString());

        // New values are entered for nickname, gender, birthday, city and signature in turn; each
        // goes through its own editor view or dialog.
        edit.mNickNameTv.performClick();
        edit.mEditView.mProfileEt.setText("Yu Lin");
        edit.mEditView.mSureTv.performClick();
        edit.mGenderTv.performClick();
        edit.mGenderView.mWomanTv.performClick();
        edit.mBirthdayTv.performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so (1996, 4, 20) is 20 May 1996; only the year is
        // checked, against the backend's birthday further down.
        views(date.getWindow().getDecorView(), DatePicker.class).get(0).updateDate(1996, 4, 20);
        button(date, "确定").performClick();
        edit.mCityTv.performClick();
        // The city picker is built asynchronously. Waiting for it makes sure the latest dialog is
        // the city dialog and not the date dialog that was shown before it.
        host.waitFor(() -> edit.mCityPickView != null);
        Dialog cities = ShadowDialog.getLatestDialog();
        // Sets the second NumberPicker to value 1. The label is then checked only for its shape:
        // some text, a literal dot, and more text.
        views(cities.getWindow().getDecorView(), NumberPicker.class).get(1).setValue(1);
        button(cities, "确定").performClick();
        String city = edit.mCityTv.getText().toString();
        assertTrue(city, city.matches(".+\\..+"));
        edit.mSignatureTv.performClick();
        edit.mEditView.mProfileEt.setText("Walking by the river every day");
        edit.mEditView.mSureTv.performClick();
        // The edit view takes spaces and line breaks out of what is typed (its own filter).
        assertEquals("YuLin", edit.mNickNameTv.getText().toString());
        assertEquals("Walkingbytherivereveryday", edit.mSignatureTv.getText().toString());

        // A new avatar: a picture from the gallery, cropped (the crop screen answers as uCrop does) and uploaded.
        edit.mAvatarView.performClick();
        // The avatar click starts a chooser for a result. Its request is taken here so that
        // receiveResult can answer it with the matching request code.
        Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File picked = new File(host.app.getFilesDir(), "picked.jpg");
        // A 64 KiB file in the app's files directory serves as the picked picture; the test never
        // reads its contents.
        Files.write(picked.toPath(), new byte[64 * 1024]);
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = host.nextScreen();
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        // The crop intent names the output URI. The picked file is copied there, and the answer
        // carries the same URI back in UCrop.EXTRA_OUTPUT_URI.
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.copy(picked.toPath(), new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        // runServices is called on each poll, so the upload service keeps stepping until the
        // screen records the uploaded path.
        host.waitFor(() -> {
            host.runServices();
            return edit.mUploadPath != null;
        });
        // The path is under img/up/ followed by the user's uid, 10001, and ends in a numeric .jpg
        // file name.
        assertTrue(edit.mUploadPath, edit.mUploadPath.matches("img/up/10001/\\d+\\.jpg"));

        // The title bar's action saves the profile. The progress dialog's message is checked
        // before the screen finishes on success.
        edit.mTitleBar.mTextAction.performClick();
        assertEquals("Saving profile…", shadowOf(edit.mEditDialog).getMessage().toString());
        host.waitFor(edit::isFinishing);
        assertEquals(edit.getString(R.string.user_update_success), ShadowToast.getTextOfLatestToast());

        // Back on my page (MainActivity resumes its home tab), the saved profile shows.
        main.mFragments.get(MainActivity.POS_USER_HOME).onFragmentResume();
        host.waitFor(() -> "YuLin".equals(mine.mUserNickNameTv.getText().toString()));
        assertEquals("Walkingbytherivereveryday", mine.mUserIntroTv.getText().toString());
        assertEquals(city, mine.mCityTv.getText().toString());
        // Only the age suffix 岁 is checked, since the number depends on the current date.
        assertTrue(mine.mAgeGenderTv.getText().toString().endsWith("岁"));
        // The backend copy of the profile: sex is still "0", picAddress is the server's base URL
        // followed by the uploaded path, and the birthday's year is 1996. Date.getYear counts
        // years from 1900 in the default time zone.
        JSONObject user = new JSONObject(host.get("api/v1/user/info.json?showUid=10001")).getJSONObject("user");
        assertEquals("0", user.getString("sex"));
        assertEquals(host.server.getBaseUrl() + edit.mUploadPath, user.getString("picAddress"));
        assertEquals(1996, new java.util.Date(user.getLong("birthday")).getYear() + 1900);
    }

    @Test
    public void followersAndFollowingListsFollowAndUnfollowFromACard() throws Exception {
        MainActivity main = signIn(XIAOYU);
        MineFragment mine = mine(main);
        // Xiaoyu starts with 2 followers and follows 1 user (mUserLikeCountTv holds the following
        // count).
        host.waitFor(() -> "2".equals(mine.mUserFansCountTv.getText().toString()));
        assertEquals("1", mine.mUserLikeCountTv.getText().toString());

        // My followers: Laozhang (followed back) and Mimi; following Mimi from her card.
        mine.mUserFansCountTv.performClick();
        Activity fans = host.open(host.nextScreen());
        host.waitFor(() -> fanCards(fans).size() == 2);
        assertEquals(Arrays.asList("Laozhang", "Mimi"), fanNames(fans));
        // Mimi's card is the second one, and before the follow its button reads tab_attention.
        TextView followMimi = fanCards(fans).get(1).findViewById(R.id.followAction);
        assertEquals(fans.getString(R.string.tab_attention), followMimi.getText().toString());
        followMimi.performClick();
        // The button's text changes only after the backend answers, hence the wait.
        host.waitFor(() -> fans.getString(R.string.tab_btn_attended).equals(followMimi.getText().toString()));
        main.mFragments.get(MainActivity.POS_USER_HOME).onFragmentResume();
        // The following count goes from 1 to 2 once the page reloads.
        host.waitFor(() -> "2".equals(mine.mUserLikeCountTv.getText().toString()));

        // Laozhang's page from his card, then whom he follows: me (no button on my own card) and Mimi.
        fanCards(fans).get(0).performClick();
        UserInfoActivity laozhang = (UserInfoActivity) host.open(host.nextScreen());
        host.waitFor(() -> "Fishing and cooking".equals(laozhang.mUserFragment.mUserIntroTv.getText().toString()));
        assertEquals("Laozhang", laozhang.mUserFragment.mUserNickNameTv.getText().toString());
        assertEquals("1", laozhang.mUserFragment.mUserFansCountTv.getText().toString());
        // On another user's page, the same count view opens whom that user follows.
        laozhang.mUserFragment.mUserLikeCountTv.performClick();
        Activity following = host.open(host.nextScreen());
        host.waitFor(() -> fanCards(following).size() == 2);
        assertEquals(Arrays.asList("Xiaoyu", "Mimi"), fanNames(following));
        // No follow button appears on the signed-in user's own card.
        assertEquals(View.GONE, fanCards(following).get(0).findViewById(R.id.followAction).getVisibility());
        // The button reads as attended because Xiaoyu now follows Mimi. The unfollow leaves Mimi
        // with one follower, Laozhang, whose list shows her.
        TextView unfollowMimi = fanCards(following).get(1).findViewById(R.id.followAction);
        assertEquals(fans.getString(R.string.tab_btn_attended), unfollowMimi.getText().toString());
        unfollowMimi.performClick();
        host.waitFor(() -> fans.getString(R.string.tab_attention).equals(unfollowMimi.getText().toString()));
        JSONObject mimi = new JSONObject(host.get("api/v1/user/info.json?showUid=10003")).getJSONObject("user");
        assertEquals(1, mimi.getInt("fansCount"));

        // Unfollowing Laozhang from his page's button; his avatar opens full screen.
        laozhang.mUserFragment.mLikeTv.performClick();
        host.waitFor(() -> laozhang.getString(R.string.tab_attention).equals(laozhang.mUserFragment.mLikeTv.getText().toString()));
        laozhang.mUserFragment.mUserPic.performClick();
        Intent avatar = host.nextScreen();
        assertEquals(UserHeaderDetailActivity.class.getName(), avatar.getComponent().getClassName());
        // Laozhang's avatar file is named after uid 10002.
        assertTrue(avatar.getStringExtra("pic_url").endsWith("img/avatar/10002.png"));
        // Opens the full-screen avatar screen so that its start runs in the test.
        host.open(avatar);
    }

    @Test
    public void thePublisherPageBesideTheFeedShowsTheVideosPublisher() throws Exception {
        MainActivity main = signIn(XIAOYU);
        // The publisher of the video the home feed shows when the test starts.
        String publisher = ((TabHomeFragment) main.mFragments.get(MainActivity.POS_USER_HOME)).getCurVideo().publisher.uid;
        // A swipe to the left of the feed.
        main.mViewPager.beginFakeDrag();
        main.mViewPager.fakeDragBy(-main.mViewPager.getWidth() * 0.6f);
        main.mViewPager.endFakeDrag();
        UserCenterFragment page = (UserCenterFragment) main.mFragments.get(MainActivity.POS_USER_CENTER);
        // Waits until the page has loaded that publisher and shows the signature. The null check
        // comes first because the signature is read straight from the loaded user.
        host.waitFor(() -> page.mShowUserInfo != null && publisher.equals(page.mShowUserInfo.uid)
                && page.mShowUserInfo.signature != null && page.mShowUserInfo.signature.equals(page.mUserIntroTv.getText().toString()));
        // The page's fields are compared with what the backend returns for the same uid.
        JSONObject shown = new JSONObject(host.get("api/v1/user/info.json?showUid=" + publisher)).getJSONObject("user");
        assertEquals(shown.getString("nickName"), page.mUserNickNameTv.getText().toString());
        assertEquals(shown.getString("city"), page.mCityTv.getText().toString());
        assertEquals(String.valueOf(shown.getInt("fansCount")), page.mUserFansCountTv.getText().toString());
    }

    @Test
    public void searchFindsUsersAndVideosAndKeepsItsHistory() throws Exception {
        MainActivity main = signIn(XIAOYU);
        main.findViewById(R.id.iv_search).performClick();
        SearchActivity search = (SearchActivity) host.open(host.nextScreen());

        // An empty word is not searched.
        search.mSearchTitleView.mSearchEdt.setText("  ");
        // Calls the editor listener directly with IME_ACTION_SEARCH, as the keyboard's search key
        // would. Whitespace alone starts no screen, so nextScreen is null.
        search.mSearchTitleView.mEditorActionListener.onEditorAction(search.mSearchTitleView.mSearchEdt, EditorInfo.IME_ACTION_SEARCH, null);
        assertNull(host.nextScreen());

        search.mSearchTitleView.mSearchEdt.setText("fish");
        search.mSearchTitleView.mSearchActionTv.performClick();
        SearchResultActivity result = (SearchResultActivity) host.open(host.nextScreen());
        // The result fragments are indexed by the SEARCH_TYPE constants.
        SearchResultFragment all = (SearchResultFragment) result.mResultView.mFragments.get(SearchResultView.SEARCH_TYPE_ALL);
        host.waitFor(() -> all.mContent != null);
        // The All tab holds two videos in this order and one user.
        assertEquals(Arrays.asList("v1005", "v1002"), wids(all));
        assertEquals("Laozhang", all.mContent.userWrappers.get(0).nickName);
        assertEquals(1, all.mContent.userWrappers.size());

        // A phone lays the Users tab out while its answer is on the way; its row is then seen.
        result.switchPager(SearchResultView.SEARCH_TYPE_USER);
        // Lays out the window so the tab's views get sizes, which the on-screen check below needs.
        VideoJobsTest.layOut(result.getWindow().getDecorView());
        SearchResultFragment users = (SearchResultFragment) result.mResultView.mFragments.get(SearchResultView.SEARCH_TYPE_USER);
        // onPage draws a frame on each poll, which is what moves the pager on; the Users tab is
        // checked once both its page has been reached and its answer has arrived.
        host.waitFor(() -> onPage(result, users.mRootView) && users.mContent != null);
        assertEquals("Laozhang", users.mContent.userWrappers.get(0).nickName);
        AppHost.assertOnScreen(users.mHeaderUserView.mUserListView.getChildAt(0));
        // The Users tab holds no video cards, and the Videos tab below holds no users.
        assertTrue(users.mContent.cards.isEmpty());
        result.switchPager(SearchResultView.SEARCH_TYPE_VIDEO);
        SearchResultFragment videos = (SearchResultFragment) result.mResultView.mFragments.get(SearchResultView.SEARCH_TYPE_VIDEO);
        host.waitFor(() -> videos.mContent != null);
        assertEquals(Arrays.asList("v1005", "v1002"), wids(videos));
        assertTrue(videos.mContent.userWrappers.isEmpty());

        // A new word on the result screen searches in place: "dance" finds Xiaoyu's two videos.
        result.mSearchTitleView.mSearchEdt.setText("dance");
        result.mSearchTitleView.mSearchActionTv.performClick();
        // The result screen's fragments reload in place, so the Videos tab now holds two cards,
        // one of them v1001.
        host.waitFor(() -> wids(videos).size() == 2 && wids(videos).contains("v1001"));

        // The history keeps both words until it is cleared.
        main.findViewById(R.id.iv_search).performClick();
        SearchActivity again = (SearchActivity) host.open(host.nextScreen());
        TagFlowLayout history = again.mRecommendView.mFlowLayout;
        List<String> words = new ArrayList<>();
        // Collects every TextView under the flow layout; containsAll is used because the tags need
        // not appear in a fixed order.
        for (TextView tag : views(history, TextView.class)) {
            words.add(tag.getText().toString());
        }
        assertTrue(words.toString(), words.containsAll(Arrays.asList("fish", "dance")));
        again.findViewById(R.id.tv_clear_history).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.llayout_search_history).getVisibility());
        // Clearing also empties the SearchHistory table, not only the view.
        assertEquals(0, DaoManager.getInstance().getDao(SearchHistory.class).count());
    }

    @Test
    public void emptyListsAndRefusalsShowOnTheScreens() throws Exception {
        // A different phone gives a second user, separate from Xiaoyu.
        MainActivity main = signIn("13900000021");
        MineFragment mine = mine(main);

        // A new user has had no follower: the list's empty state.
        mine.mSysMsgTv.performClick();
        MessageListActivity hub = (MessageListActivity) host.open(host.nextScreen());
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) hub.findViewById(R.id.baseTitleBar).getParent()).getChildAt(0)).getChildAt(0);
        // Row 2 is the follows list, the same index as in the first test.
        rows.getChildAt(2).performClick();
        AttentionMsgListActivity follows = (AttentionMsgListActivity) host.open(host.nextScreen());
        host.waitFor(() -> follows.mContent != null);
        assertEquals(LoadStatusView.Status.STATUS_EMPTY, follows.mStatusView.mLoadStatus);
        assertNoDataOnScreen(follows.mStatusView);
        // The system list (the hub's last row) has none either, and says so where its list is.
        AppHost.tap(rows.getChildAt(8));
        SystemMsgListActivity notices = (SystemMsgListActivity) host.open(host.nextScreen());
        host.waitFor(() -> notices.mContent != null);
        assertNoDataOnScreen(notices.mStatusView);

        // A nickname another user has is refused by the backend; the screen says so and stays.
        mine.mUserPic.performClick();
        EditProfileActivity edit = (EditProfileActivity) host.open(host.nextScreen());
        edit.mNickNameTv.performClick();
        edit.mEditView.mProfileEt.setText("Laozhang");
        edit.mEditView.mSureTv.performClick();
        // The save is sent straight away. The backend refuses the taken nickname, its message is
        // shown as a toast, and the editor does not finish.
        edit.mTitleBar.mTextAction.performClick();
        host.waitFor(() -> "This nickname is taken".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());

        // A word nothing matches: the search's empty state.
        main.findViewById(R.id.iv_search).performClick();
        SearchActivity search = (SearchActivity) host.open(host.nextScreen());
        search.mSearchTitleView.mSearchEdt.setText("river");
        search.mSearchTitleView.mSearchActionTv.performClick();
        SearchResultActivity result = (SearchResultActivity) host.open(host.nextScreen());
        SearchResultFragment all = (SearchResultFragment) result.mResultView.mFragments.get(SearchResultView.SEARCH_TYPE_ALL);
        host.waitFor(() -> all.mContent != null);
        assertEquals(LoadStatusView.Status.STATUS_EMPTY, all.mStatusView.mLoadStatus);
        // Under the tabs Users, Videos and Products, each tab's empty state shows where its list is.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) result.findViewById(R.id.search_pager_title)).getChildAt(0);
        // Runs from USER through PRODUCT inclusive; this relies on those constants being
        // consecutive and in the tab order.
        for (int i = SearchResultView.SEARCH_TYPE_USER; i <= SearchResultView.SEARCH_TYPE_PRODUCT; i++) {
            AppHost.tap(tabs.getChildAt(i));
            View page = result.mResultView.mFragments.get(i).mRootView;
            LoadStatusView status = page.findViewById(R.id.lsv_context);
            // Each tab is checked only after the pager has reached its page and its status has
            // turned empty.
            host.waitFor(() -> onPage(result, page) && status.mLoadStatus == LoadStatusView.Status.STATUS_EMPTY);
            assertNoDataOnScreen(status);
        }
    }

    /** Draws a frame of the screen, as a phone does, and tells whether its pager has come to the tab's page. */
    static boolean onPage(Activity screen, View page) {
        // the frames drawn move the pager on to the page (its Scroller, in computeScroll)
        screen.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // A child page's left edge equals the pager's scrollX once the scroll has come to rest on
        // that page. The 1×1 bitmap is enough, because only the side effects of draw matter.
        return page.getLeft() == ((View) page.getParent()).getScrollX();
    }

    /** A list's empty state, "No data yet", seen on the screen. */
    static void assertNoDataOnScreen(LoadStatusView status) {
        // On screen, and not only set, since the empty state has to be visible where the list
        // would be.
        AppHost.assertOnScreen(status.mLoadStatusDesTv);
        assertEquals("No data yet", status.mLoadStatusDesTv.getText().toString());
    }

    @Test
    public void backendRulesOfTheProfileSearchAndMessageEndpoints() throws Exception {
        // Tokens come from the same SMS sign-in the app uses; the second phone gives a user other
        // than Xiaoyu.
        String xiaoyu = token(XIAOYU);
        String other = token("13900000022");

        // Message lists: signed in only; pages of size from start; what was listed is read.
        assertEquals(403, status("api/v1/message/likes/list.json", ""));
        // size=1 returns one message; lastPos 1 is the start of the next page.
        JSONObject first = call("api/v1/message/likes/list.json?size=1", xiaoyu);
        assertEquals(1, first.getJSONArray("messages").length());
        assertEquals(1, first.getInt("lastPos"));
        // Listing one like lowers the unread likes from 2 to 1; the votes, which were not listed,
        // stay at 2.
        assertEquals(2, unread(xiaoyu).getInt("votes"));
        assertEquals(1, unread(xiaoyu).getInt("likes"));
        JSONObject second = call("api/v1/message/likes/list.json?size=1&start=1", xiaoyu);
        // lastPos -1 marks the last page; once it is listed, the unread likes are 0.
        assertEquals(-1, second.getInt("lastPos"));
        assertEquals("Laozhang liked your video", second.getJSONArray("messages").getJSONObject(0).getString("title"));
        assertEquals(0, unread(xiaoyu).getInt("likes"));
        // A follow is a new notice on top, unread until listed; a follow of oneself is none.
        call("api/v1/user/follow.json?toUid=10001", other);
        assertEquals(3, unread(xiaoyu).getInt("follows"));
        assertEquals("user0022 followed you", call("api/v1/message/follows/list.json", xiaoyu)
                .getJSONArray("messages").getJSONObject(0).getString("title"));
        // Following oneself is refused. The unread follows are 0 because the list call above read
        // them.
        assertFalse(call("api/v1/user/follow.json?toUid=10001", xiaoyu).getBoolean("success"));
        assertEquals(0, unread(xiaoyu).getInt("follows"));

        // Followers: an unknown user is refused; a missing showUid means the caller, signed in.
        assertFalse(call("api/v1/user/fans.json?showUid=99999", xiaoyu).getBoolean("success"));
        assertEquals(403, status("api/v1/user/follows.json", ""));
        // Xiaoyu now has three followers, so with size=2 the first page returns lastPos 2 and the
        // page from start 2 is the last.
        JSONObject fans = call("api/v1/user/fans.json?size=2", xiaoyu);
        assertEquals(2, fans.getInt("lastPos"));
        assertEquals(-1, call("api/v1/user/fans.json?size=2&start=2", xiaoyu).getInt("lastPos"));

        // Search: an empty word is refused; words match regardless of case; user=0 leaves the users out.
        assertFalse(call("api/v1/search/query.json?kw=", "").getBoolean("success"));
        JSONObject dance = call("api/v1/video/searchVideo.json?kw=DANCE&user=0", "");
        assertEquals(2, dance.getJSONArray("cards").length());
        assertEquals(0, dance.getJSONArray("userWrappers").length());
        // A numeric word also finds a user, Xiaoyu.
        assertEquals("Xiaoyu", call("api/v1/search/query.json?kw=880001", "").getJSONArray("userWrappers")
                .getJSONObject(0).getString("nickName"));

        // Profile update: an empty nickname and a taken one are refused and change nothing.
        assertFalse(call("api/v1/user/update.json?nick=&autograph=x", other).getBoolean("success"));
        assertFalse(call("api/v1/user/update.json?nick=xiaoyu&autograph=x", other).getBoolean("success"));
        assertEquals("user0022", call("api/v1/user/info.json", other).getJSONObject("user").getString("nickName"));
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in from the launcher and opens the home screen the app goes on to. */
    private MainActivity signIn(String phone) throws Exception {
        // Launches the app, signs in with the phone, and opens the home screen that sign-in
        // started. The feed is awaited so that later steps don't race its loading.
        MainActivity main = (MainActivity) host.open(host.signInByPhone((LaunchActivity) host.launch(), phone));
        host.waitFor(() -> !AppHost.feedVideos(AppHost.homeFeed(main)).isEmpty());
        return main;
    }

    /** The "me" tab of the home screen, tapped open. */
    private MineFragment mine(MainActivity main) throws Exception {
        // The "me" tab lives inside the home-tab fragment. After the click, 100 ms of idling lets
        // the tab's fragment be created before the field is read.
        TabHomeFragment tabs = (TabHomeFragment) main.mFragments.get(MainActivity.POS_USER_HOME);
        tabs.mMineTv.performClick();
        host.idle(100);
        return tabs.mHomeMineFragment;
    }

    /** A session of the phone's user, signed in on the backend as the app does (code from the SMS outbox). */
    private String token(String phone) throws Exception {
        // Asks for a code, reads it back from the server's stub/sms endpoint, and registers with
        // it. The test relies on register also returning a token for a phone that already has a
        // user.
        call("api/v1/user/getCheckCode.json?phone=" + phone, "");
        String code = new JSONObject(host.get("stub/sms?phone=" + phone)).getString("code");
        return call("api/v1/user/register.json?phone=" + phone + "&checkCode=" + code, "")
                .getJSONObject("user").getString("token");
    }

    /**
     * The indicator object holds one unread count per kind of message.
     */
    private JSONObject unread(String token) throws Exception {
        return call("api/v1/app/indicator.json", token).getJSONObject("indicator");
    }

    private JSONObject call(String path, String token) throws Exception {
        // The token goes in a request header; the tests pass an empty string to call without a
        // session.
        HttpURLConnection connection = (HttpURLConnection) new URL(host.server.getBaseUrl() + path).openConnection();
        connection.setRequestProperty("token", token);
        // The \A delimiter matches only at the start of the input, so next() returns the whole
        // body. getInputStream throws for error statuses, so call is used only where the answer is
        // a normal 200.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    private int status(String path, String token) throws Exception {
        // Unlike call, this reads only the status code, which getResponseCode returns for a 403
        // without throwing.
        HttpURLConnection connection = (HttpURLConnection) new URL(host.server.getBaseUrl() + path).openConnection();
        connection.setRequestProperty("token", token);
        return connection.getResponseCode();
    }

    /** The user cards of a followers / following screen, top first. */
    private static List<CardFansView> fanCards(Activity screen) {
        // views walks children in index order, so the cards come back in layout order.
        return views(screen.getWindow().getDecorView(), CardFansView.class);
    }

    private static List<String> fanNames(Activity screen) {
        List<String> names = new ArrayList<>();
        for (CardFansView card : fanCards(screen)) {
            // Each card's name is its followName TextView.
            names.add(((TextView) card.findViewById(R.id.followName)).getText().toString());
        }
        return names;
    }

    /** The wids of the video cards a search tab holds. */
    private static List<String> wids(SearchResultFragment tab) {
        List<String> wids = new ArrayList<>();
        // Each adapter item is cast to a video card; any other kind of item would throw
        // ClassCastException.
        for (Object card : tab.mAdapter.getList()) {
            wids.add(((CardContent.Card) card).video.wid);
        }
        return wids;
    }

    /** The button of a picker dialog with that text. */
    private static View button(Dialog dialog, String text) {
        // The first TextView whose text equals the given label is returned; contentEquals compares
        // characters, so styled text matches too.
        for (TextView view : views(dialog.getWindow().getDecorView(), TextView.class)) {
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        // No such button fails the test.
        throw new AssertionError("no button " + text);
    }

    /** The messages a list screen holds, top first. */
    private static List<SystemMessage> messages(Activity list) {
        // Relies on the list screens using a RecyclerView with id v_list and a SimpleRecAdapter of
        // SystemMessage.
        return ((SimpleRecAdapter) ((RecyclerView) list.findViewById(R.id.v_list)).getAdapter()).getList();
    }

    /** The message titles a list screen shows, top first. */
    private static List<String> titles(Activity list) {
        List<String> titles = new ArrayList<>();
        for (TextView title : views(list.getWindow().getDecorView(), TextView.class)) {
            // Only title views, marked by id, are kept, in tree order.
            if (title.getId() == R.id.tv_msg_title) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Depth first, parent before children: the root itself is included if it matches, then each
     * child's matches in index order.
     */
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
