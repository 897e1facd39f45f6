/*
 * Robolectric tests that sign a user in through the launch screen and drive the invite-friends
 * list and the verification (VIP) screens against a local server reached through host.server,
 * whose request log the tests read. Each test gets its own AppHost, and clicks on the app's views
 * move it from screen to screen; nextScreen returns the Intent that was started and open builds
 * its activity. The verification tests fill a form, feed photos through pickPicture/answerPicture,
 * which answer the picture picker and then the crop screen in turn, and swipe the window where a
 * field lies below the fold.
 */
package com.belvilor.android.firebull;

import static com.belvilor.android.firebull.EarnJobsTest.find;
import static com.belvilor.android.firebull.EarnJobsTest.layout;
import static com.belvilor.android.firebull.EarnJobsTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.belvilor.android.firebull.dialog.GuideShareDialog;
import com.belvilor.android.firebull.ui.ApplyForVipActivity;
import com.belvilor.android.firebull.ui.PayActivity;
import com.belvilor.android.firebull.ui.extendview.ApplyBlueVipView;
import com.belvilor.android.firebull.ui.extendview.ApplyVipView;
import com.belvilor.android.firebull.ui.fragments.VipOriginalAuthFragment;
import com.belvilor.android.firebull.ui.fragments.VipBlueAuthFragment;
import com.belvilor.android.firebull.ui.fragments.VipYellowAuthFragment;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.session.Session;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import com.belvilor.android.firebull.model.InviteFriend;
import com.belvilor.android.firebull.ui.InviteFriendListActivity;
import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.card.CardFriendUserView;
import com.belvilor.android.firebull.ui.fragments.MineFragment;
import com.belvilor.android.firebull.ui.fragments.TabHomeFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Invite friends and the VIP application from my page, against the backend stand-in's EarnArea.
 */
@RunWith(RobolectricTestRunner.class)
public class EarnInviteVipTest {
    /**
     * A new AppHost is made before each test and stopped after it, so no server or session state
     * carries from one test to the next.
     */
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
        // signInByPhone runs the sign-in from the launch screen and returns the Intent of the
        // screen it leads to, which open turns into the MainActivity.
        MainActivity main = (MainActivity) host.open(host.signInByPhone((LaunchActivity) host.launch(), EarnJobsTest.XIAOYU));
        find(main, MineFragment.class).mInviteFriendLayout.performClick();
        InviteFriendListActivity invites = (InviteFriendListActivity) host.open(host.nextScreen());
        // The invitation list arrives asynchronously, so waitFor polls until both seeded friends
        // are in the adapter; reading it earlier could find it empty.
        host.waitFor(() -> invites.mAdapter.getList().size() == 2);
        assertEquals("You invited 2 friends", invites.mHeaderTv.getText().toString());
        List<String> names = new ArrayList<>();
        for (Object friend : invites.mAdapter.getList()) {
            // Each friend is read as nickname plus the levelOne contribution, so the list's
            // toString gives "[Laozhang 12.5, Mimi 4.0]" in the adapter's order.
            names.add(((InviteFriend) friend).nickName + " " + ((InviteFriend) friend).inviteeCon.levelOne);
        }
        assertEquals("[Laozhang 12.5, Mimi 4.0]", names.toString());
        // The list's rows only exist after measure and layout; at 1080x1920 they are built, so
        // views can find the CardFriendUserView children.
        layout(invites.mListView);
        CardFriendUserView first = views(invites.mListView, CardFriendUserView.class).get(0);
        assertEquals("Laozhang", first.mUserNameTv.getText().toString());
        assertEquals(main.getString(R.string.me_un_follow), first.mFollowActionTv.getText().toString());
    }

    @Test
    public void vipApplicationWithTooFewTicketsLeadsToRecharge() throws Exception {
        // A different seeded account, whose fire-ticket balance is 0, as asserted below.
        MainActivity main = (MainActivity) host.open(host.signInByPhone((LaunchActivity) host.launch(), "13900001904"));
        ApplyForVipActivity vip = openVerification(main);
        assertEquals(4, vip.mViewPager.getAdapter().getCount());
        // Compared with zero tolerance: the balance must be exactly 0.
        assertEquals(0, vip.mContent.remainFT, 0);
        // The fee the submit is checked against: 0 held is fewer than 100 needed.
        assertEquals(100, vip.mContent.vipDonateFt);

        // The original-video tab, filled in: name, phone, identity card and its two photos.
        vip.mVipOriginalLayout.performClick();
        // The fragment is taken from the adapter's list at the original-video position, matching
        // the tab just clicked.
        VipOriginalAuthFragment original = (VipOriginalAuthFragment) vip.mAdapter.getFragmentList().get(ApplyForVipActivity.POS_VIP_ORIGINAL_AUTH);
        ApplyVipView form = original.mApplyVipView;
        form.mNameEt.setText("Wang Fang");
        form.mPhoneEt.setText("13900001904");
        form.mNickNameEt.setText("Fang");
        form.mCardCodeEt.setText("330100199001011234");
        form.mCheckbox.setChecked(true);
        // Each pickPicture clicks a photo slot and then answers both the picker and the crop
        // requests it starts.
        pickPicture(vip, form.mSelectCardFrontRl);
        pickPicture(vip, form.mSelectCardBehindRl);
        assertTrue(form.mSelectCardBehindIv.isShown());

        // 0 fire tickets are fewer than the 100 it takes: the recharge dialog, then the pay screen.
        original.mApplySubmitBtn.performClick();
        // With too few tickets the submit opens the recharge dialog instead of sending anything.
        assertTrue(vip.mPayDialog.isShowing());
        vip.mPayDialog.mPositiveTv.performClick();
        assertEquals(PayActivity.class.getName(), host.nextScreen().getComponent().getClassName());
        // No applyVip request appears in the log, so the refusal happens in the app alone.
        assertFalse(host.server.getRequestLog().contains("/api/v1/user/applyVip.json"));
    }

    @Test
    public void vipApplicationUploadsTheIdentityPhotosAndWaitsForReview() throws Exception {
        // Called before signing in, ahead of the photo uploads this test makes.
        AppHost.trustObjectStore();
        MainActivity main = (MainActivity) host.open(host.signInByPhone((LaunchActivity) host.launch(), EarnJobsTest.XIAOYU));
        // The guides of her first start take her first taps, each seen over the screen it guides: the collect-diamond
        // one leads to the bull-coin page and lays the gift guide, then the slide guide, over the home and its Me tab.
        host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof GuideShareDialog && ShadowDialog.getLatestDialog().isShowing());
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_share_guide));
        host.waitFor(() -> EarnJobsTest.restsOn(main, MainActivity.POS_BULL_COIN));
        // showFragment switches pages directly; the restsOn wait that follows lets the pager's
        // scroll settle before the home guides are tapped.
        main.showFragment(MainActivity.POS_USER_HOME);   // she swipes back
        host.waitFor(() -> EarnJobsTest.restsOn(main, MainActivity.POS_USER_HOME));
        TabHomeFragment tabs = find(main, TabHomeFragment.class);
        AppHost.tap(tabs.mGuideHomeView.mGuideGiftLayout);
        AppHost.tap(tabs.mGuideHomeView.mHandIv);
        // A null parent means the guide view has been removed from the screen.
        assertNull("the guides close", tabs.mGuideHomeView.getParent());
        AppHost.tap(tabs.mMineTv);
        // Lets the tab switch run, so MineFragment is in place before it is looked up.
        host.idle(100);
        AppHost.tap(find(main, MineFragment.class).mUserVipLayout);   // Get verified
        ApplyForVipActivity vip = (ApplyForVipActivity) host.open(host.nextScreen());
        host.waitFor(() -> vip.mViewPager.getAdapter() != null);
        // Xiaoyu's balance before applying; the fee below brings it to 200.
        assertEquals(300, vip.mContent.remainFT, 0);
        vip.mVipOriginalLayout.performClick();
        VipOriginalAuthFragment original = (VipOriginalAuthFragment) vip.mAdapter.getFragmentList().get(ApplyForVipActivity.POS_VIP_ORIGINAL_AUTH);
        ApplyVipView form = original.mApplyVipView;
        form.mNameEt.setText("Li Xiaoyu");
        form.mNickNameEt.setText("Xiaoyu");
        form.mCardCodeEt.setText("330100199202021234");
        form.mCheckbox.setChecked(true);
        pickPicture(vip, form.mSelectCardFrontRl);

        // Only the front photo of the card: the screen asks for the photos before anything is sent.
        original.mApplySubmitBtn.performClick();
        // Both the back photo and the phone are missing here, yet the photo message is shown, so
        // the photo check runs before the phone check.
        assertEquals(main.getString(R.string.verify_null_card_photo), ShadowToast.getTextOfLatestToast());
        pickPicture(vip, form.mSelectCardBehindRl);

        // No phone: the screen refuses before anything is sent.
        original.mApplySubmitBtn.performClick();
        assertEquals(main.getString(R.string.verify_null_phone), ShadowToast.getTextOfLatestToast());
        form.mPhoneEt.setText("13800000001");

        // Both photos go up to the object store, then the application with their paths.
        original.mApplySubmitBtn.performClick();
        // Each poll also runs the started services, which move the uploads and the application on
        // until the screen finishes itself.
        host.waitFor(() -> {
            host.runServices();
            return vip.isFinishing();
        });
        // One upload callback per photo, front and back, and a single application request after
        // them.
        assertEquals(2, Collections.frequency(host.server.getRequestLog(), "/upload/callback.json"));
        assertEquals(1, Collections.frequency(host.server.getRequestLog(), "/api/v1/user/applyVip.json"));

        // Opened again: under review, on the original tab, 100 fire tickets taken.
        ApplyForVipActivity again = openVerification(main);
        // Status 0 is the state of an application waiting for review.
        assertEquals(0, again.mContent.application.status);
        assertEquals(ApplyForVipActivity.POS_VIP_ORIGINAL_AUTH, again.mViewPager.getCurrentItem());
        // 300 before, minus the 100 fee, gives 200.
        assertEquals(200, again.mContent.remainFT, 0);
        // The fee is her newest spending of fire tickets (the wallet's expense tab, the consume tab).
        JSONObject fee = host.call("api/v1/pocket/expand.json?type=FT&size=1", Session.getInstance().getCurUserInfo().token)
                .getJSONArray("cards").getJSONObject(0).getJSONObject("transaction");
        assertEquals("申请认证 -100", fee.getString("remark") + " " + fee.getLong("amount"));
        // The path itself is the failure message, so a mismatch shows the stored path.
        assertTrue(again.mContent.application.identity.frontImg, again.mContent.application.identity.frontImg.startsWith("img/up/10001/"));
    }

    @Test
    public void thePersonalVerificationFormIsScrolledToItsAgreementAndSent() throws Exception {
        AppHost.trustObjectStore();
        MainActivity main = (MainActivity) host.open(host.signInByPhone((LaunchActivity) host.launch(), EarnJobsTest.XIAOYU));
        ApplyForVipActivity vip = openVerification(main);
        AppHost.tap(vip.mVipYellowLayout);   // Personal
        VipYellowAuthFragment personal = (VipYellowAuthFragment) vip.mAdapter.getFragmentList().get(ApplyForVipActivity.POS_VIP_YELLOW_AUTH);
        // onPage waits until the pager rests with the personal form's view in the window, so the
        // taps below land on it.
        host.waitFor(() -> ProfileJobsTest.onPage(vip, personal.getView()));
        ApplyVipView form = personal.mApplyVipView;
        form.mNameEt.setText("Li Xiaoyu");
        form.mCardCodeEt.setText("330100199202021234");
        form.mPhoneEt.setText("13800000001");
        pickPicture(vip, form.mSelectCardFrontRl);
        pickPicture(vip, form.mSelectCardBehindRl);

        // "I agree" stands below the fields: the page is swiped up to it, then back down to Submit.
        View window = vip.getWindow().getDecorView();
        // Two swipes from y=1200 to y=400 bring the agreement box up; two swipes the other way
        // bring Submit back.
        swipe(window, 1200, 400);
        swipe(window, 1200, 400);
        AppHost.tap(form.mCheckbox);
        swipe(window, 400, 1200);
        swipe(window, 400, 1200);
        AppHost.tap(personal.mApplySubmitBtn);
        host.waitFor(() -> {
            host.runServices();
            return vip.isFinishing();
        });
        // The success toast appears once the screen has finished after sending.
        assertEquals(main.getString(R.string.verify_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Collections.frequency(host.server.getRequestLog(), "/api/v1/user/applyVip.json"));
    }

    @Test
    public void aCompanyAppliesForOrganizationVerificationAndWaitsForReview() throws Exception {
        AppHost.trustObjectStore();
        MainActivity main = (MainActivity) host.open(host.signInByPhone((LaunchActivity) host.launch(), EarnJobsTest.XIAOYU));
        ApplyForVipActivity vip = openVerification(main);
        // The Organization tab, under the field name as it stands.
        AppHost.tap(vip.mVipBluelLayout);   // Organization
        VipBlueAuthFragment organization = (VipBlueAuthFragment) vip.mAdapter.getFragmentList().get(ApplyForVipActivity.POS_VIP_BLUE_AUTH);
        host.waitFor(() -> ProfileJobsTest.onPage(vip, organization.getView()));
        ApplyBlueVipView form = organization.mApplyBlueVipView;

        // "Other", a company: its name, leader and licence, without the studio's fields or the platform question.
        AppHost.tap(form.mIpTypeRg.getChildAt(1));
        assertFalse(form.mStudioNameEt.isShown() || form.mThirdPlatformRg.isShown());
        form.mIpNameEt.setText("Xiaoyu Media");
        form.mCompanyNameEt.setText("Xiaoyu Media Co.");
        form.mCompanyLeaderEt.setText("Li Xiaoyu");
        form.mPhoneEt.setText("13800000001");
        // The licence picture is asked for through the first cell of the grid in mCompanyPicView,
        // not through a slot view, so answerPicture is called on its own.
        AppHost.tap(((android.widget.GridView) form.mCompanyPicView.findViewById(R.id.pictureSelectGV)).getChildAt(0));
        answerPicture(vip);
        // A single swipe brings the agreement box and Submit into view here.
        swipe(vip.getWindow().getDecorView(), 1200, 400);   // up to "I agree" and Submit
        AppHost.tap(form.mCheckbox);
        AppHost.tap(organization.mApplySubmitBtn);
        host.waitFor(() -> {
            host.runServices();
            return vip.isFinishing();
        });
        assertEquals(main.getString(R.string.verify_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Collections.frequency(host.server.getRequestLog(), "/api/v1/user/applyVip.json"));

        // Opened again: the Organization tab under review, 100 fire tickets taken, its tip and no form to send again.
        ApplyForVipActivity again = openVerification(main);
        assertEquals(ApplyForVipActivity.POS_VIP_BLUE_AUTH, again.mViewPager.getCurrentItem());
        // The same 300 minus 100 as for the original-video application.
        assertEquals(200, again.mContent.remainFT, 0);
        VipBlueAuthFragment review = (VipBlueAuthFragment) again.mAdapter.getFragmentList().get(ApplyForVipActivity.POS_VIP_BLUE_AUTH);
        host.waitFor(() -> ProfileJobsTest.onPage(again, review.getView()));
        // Under review the tip is shown and the submit button is hidden, so no second application
        // can be sent.
        AppHost.assertOnScreen(review.mVipTipView);
        assertFalse(review.mApplySubmitBtn.isShown());
    }

    /** Me -> Get verified: the verification screen, once it has its tabs. */
    private ApplyForVipActivity openVerification(MainActivity main) throws Exception {
        find(main, MineFragment.class).mUserVipLayout.performClick();
        // The adapter is set only once the verification content has loaded, so the wait keeps
        // callers from reading mContent or the tabs too early.
        ApplyForVipActivity vip = (ApplyForVipActivity) host.open(host.nextScreen());
        host.waitFor(() -> vip.mViewPager.getAdapter() != null);
        return vip;
    }

    /** A finger's swipe up or down the middle of the window, from one height to another. */
    static void swipe(View window, float fromY, float toY) {
        // The down time is shared by every event of the gesture; each event's own time is offset
        // from it.
        long down = android.os.SystemClock.uptimeMillis();
        float x = window.getWidth() / 2f;
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Ten moves, 30 ms apart, step evenly in y; for 1200 to 400 the first is at 1200 + (-800)
        // * 1 / 10 = 1120 and the tenth at 400. The arithmetic is in float, so nothing is
        // truncated.
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 30, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        // The finger lifts at toY 330 ms after going down, 30 ms after the last move.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 330, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /**
     * A picture for the view that asks for one: the system picker answers with a picture file,
     * the crop screen (UCrop) with its output.
     */
    static void pickPicture(Activity activity, View slot) throws Exception {
        // The click makes the activity start the picture picker for a result, which answerPicture
        // then answers.
        slot.performClick();
        answerPicture(activity);
    }

    /** The answers of the system picker and the crop screen to the screen that has just asked for a picture. */
    static void answerPicture(Activity activity) throws Exception {
        // Takes the next activity started for a result; its request code must be the app's
        // picture-select code, or the wrong request has been started.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UIUtils.REQUEST_CODE_SELECT_PICTURE, pick.requestCode);
        File picture = File.createTempFile("picked", ".png");
        // A real 64x40 PNG is written, so code that decodes the picked picture gets a valid image.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        // The picker's OK result carries the file's Uri, and the activity answers it by starting
        // the crop screen.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // The crop's output Uri is chosen by the app; the picked file is copied to that path, so
        // the file the app reads back after the crop exists.
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        java.nio.file.Files.copy(picture.toPath(), new File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The crop's OK result returns that same output Uri, which completes the photo for the
        // slot.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
    }

    @Test
    public void aNewUserHasInvitedNobody() throws Exception {
        // A seeded account that has invited no one.
        MainActivity main = (MainActivity) host.open(host.signInByPhone((LaunchActivity) host.launch(), "13900001903"));
        find(main, MineFragment.class).mInviteFriendLayout.performClick();
        InviteFriendListActivity invites = (InviteFriendListActivity) host.open(host.nextScreen());
        // Waits for the invitation request to reach the server and for the status view to be
        // shown, so the empty adapter is the server's answer rather than a load still in progress.
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/user/invitation.json") && invites.mStatusView.isShown());
        assertTrue(invites.mAdapter.getList().isEmpty());
    }
}
