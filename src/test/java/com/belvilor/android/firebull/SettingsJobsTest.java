/*
 * Runs the settings, notice, invite-code, feedback, update, game-page and debug-host flows from
 * sign-in through the app's real screens, checking the results against AppHost's backend. The
 * helpers chain: signIn launches and waits for the home feed, mineTab shows the mine tab,
 * openSettings taps its settings button, and tap clicks a row and builds the screen it starts.
 * Each test signs in with its own phone number. Outcomes are read from toasts, ShadowDialog, the
 * server's request log and the intents the app starts. Most steps are asynchronous, so they are
 * polled with host.waitFor.
 */
package com.belvilor.android.firebull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.dialog.CommonDialog;
import com.belvilor.android.firebull.dialog.DownloadDialog;
import com.belvilor.android.firebull.ui.AboutActivity;
import com.belvilor.android.firebull.ui.BindInviteCodeActivity;
import com.belvilor.android.firebull.ui.CommonWebviewActivity;
import com.belvilor.android.firebull.ui.FeedbackActivity;
import com.belvilor.android.firebull.ui.FeedbackCenterActivity;
import com.belvilor.android.firebull.ui.FeedbackSessionActivity;
import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.SettingNotifyActivity;
import com.belvilor.android.firebull.ui.SettingsActivity;
import com.belvilor.android.firebull.ui.ThirdWebViewActivity;
import com.belvilor.android.firebull.ui.extendview.DebugHostChangeView;
import com.belvilor.android.firebull.ui.fragments.TabHomeFragment;
import com.belvilor.android.firebull.ui.widget.SlipButton;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.FbMessageSession;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings, feedback, update and web jobs from the launcher: sign-in, the home screen's "mine"
 * tab, its settings button or game row, and the screens they start, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Made fresh for each test in startBackend and stopped in stopBackend.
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
    public void notifySwitchesComeFromTheStateAndAChangeIsKept() throws Exception {
        SettingsActivity settings = openSettings("13900000201");
        SettingNotifyActivity notify = (SettingNotifyActivity) tap(settings, R.id.tv_set_notify);
        // The error tip hides once loading succeeds; only then do the switches show the backend's
        // state.
        host.waitFor(() -> notify.mErrorTipLayout.getVisibility() == View.GONE);
        // The seed's defaults: every notice on but votes.
        assertFalse(notify.mVoteSlipBtn.mCurrentStats);
        assertTrue(notify.mGiftSlipBtn.mCurrentStats && notify.mAttendSlipBtn.mCurrentStats);

        // touch sends a press and a lift, which toggles the switch; vote goes from off to on here.
        touch(notify.mVoteSlipBtn);
        touch(notify.mCommentSlipBtn); // not sent: the first change is still being saved
        // The dialog closes when the vote change has been saved.
        host.waitFor(() -> !notify.mDialog.isShowing());
        assertTrue(notify.mVoteSlipBtn.mCurrentStats);
        // A later change is saved the same way, behind the dialog.
        touch(notify.mGiftSlipBtn);
        // The dialog shows as soon as the tap lands, before the save finishes.
        assertTrue(notify.mDialog.isShowing());
        host.waitFor(() -> !notify.mDialog.isShowing());

        // Opened again, the screen shows what the backend kept: the two changes sent.
        SettingNotifyActivity again = (SettingNotifyActivity) tap(settings, R.id.tv_set_notify);
        host.waitFor(() -> again.mErrorTipLayout.getVisibility() == View.GONE);
        assertTrue(again.mVoteSlipBtn.mCurrentStats);
        // Gift was turned off. Comment stays on because its tap was dropped while the first save
        // ran.
        assertFalse(again.mGiftSlipBtn.mCurrentStats);
        assertTrue(again.mCommentSlipBtn.mCurrentStats);
    }

    @Test
    public void notifySwitchesOfAnEndedSessionShowTheLoadError() throws Exception {
        SettingsActivity settings = openSettings("13900000202");
        // Ending the session on the backend after sign-in makes the notice screen's load fail.
        host.endSessionOnBackend();
        SettingNotifyActivity notify = (SettingNotifyActivity) tap(settings, R.id.tv_set_notify);
        TextView tip = notify.findViewById(R.id.tv_error_tip);
        host.waitFor(() -> tip.getText().length() > 0);
        assertEquals("Could not load, please try again later", tip.getText().toString());
    }

    @Test
    public void aSeededUsersInviteCodeBinds() throws Exception {
        SettingsActivity settings = openSettings("13900000203");
        View row = settings.findViewById(R.id.rl_bind_invite);
        // The row shows only while the user has no code bound.
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        Intent intent = host.nextScreen();
        BindInviteCodeActivity bind = (BindInviteCodeActivity) host.open(intent);

        // An empty code is refused by the screen, an unknown one by the backend.
        bind.mBindTv.performClick();
        // An empty code is refused on the screen, so no request reaches checkInvitationCode.
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        assertFalse(host.server.getRequestLog().contains("/api/v1/user/checkInvitationCode.json"));
        bind.mCodeEt.setText("123");
        bind.mBindTv.performClick();
        host.waitFor(() -> "Invalid invitation code".equals(ShadowToast.getTextOfLatestToast()));
        // After the backend refuses, the screen stays open for another try.
        assertFalse(bind.isFinishing());

        bind.mCodeEt.setText("880001"); // Xiaoyu's room number
        bind.mBindTv.performClick();
        host.waitFor(bind::isFinishing);
        // RESULT_OK is what settings reacts to below.
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertTrue(host.server.getRequestLog().contains("/api/v1/user/bindingInvitationCode.json"));

        // Settings reloads the user from the backend, which now has the code bound: the row goes.
        Session.getInstance().getCurUserInfo().bindInvitationCode = false;
        // The local flag is cleared first, so a true value afterwards can only come from reloading
        // the user. receiveResult hands the bind screen's result to settings as a return would.
        shadowOf(settings).receiveResult(intent, Activity.RESULT_OK, null);
        host.waitFor(() -> row.getVisibility() == View.GONE);
        assertTrue(Session.getInstance().getCurUserInfo().bindInvitationCode);
    }

    @Test
    public void anInviteCodeIsNeverOnesOwnAndBindsOnce() throws Exception {
        SettingsActivity settings = openSettings("13900000207");
        BindInviteCodeActivity bind = (BindInviteCodeActivity) tap(settings, R.id.rl_bind_invite);
        // The user's own roomId used as the code is refused.
        bind.mCodeEt.setText(String.valueOf(Session.getInstance().getCurUserInfo().roomId));
        bind.mBindTv.performClick();
        host.waitFor(() -> "You cannot bind your own invitation code".equals(ShadowToast.getTextOfLatestToast()));
        bind.mCodeEt.setText("880002");
        bind.mBindTv.performClick();
        host.waitFor(bind::isFinishing);

        // A second bind is refused because a code is already bound.
        BindInviteCodeActivity again = (BindInviteCodeActivity) tap(settings, R.id.rl_bind_invite);
        again.mCodeEt.setText("880003");
        again.mBindTv.performClick();
        host.waitFor(() -> "An invitation code is already bound".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void feedbackIsStoredListedAndAnsweredInItsSession() throws Exception {
        SettingsActivity settings = openSettings("13800000001"); // Xiaoyu, with two answered sessions
        FeedbackCenterActivity center = (FeedbackCenterActivity) tap(settings, R.id.tv_user_feedback);
        host.waitFor(() -> center.mAdapter.getCount() == 2);
        // The first session has one unread answer.
        assertEquals(1, ((FbMessageSession) center.mAdapter.getList().get(0)).newCount);
        // the seeded session shows when it was last answered (the seed's time), not today
        assertEquals("11-21", ((TextView) center.mAdapter.getView(0, null, center.mListView).findViewById(R.id.tv_date)).getText().toString());

        center.mFeedbackTopView.performClick();
        Intent writeIntent = host.nextScreen();
        FeedbackActivity write = (FeedbackActivity) host.open(writeIntent);
        write.mContextEt.setText("The gift bar covers the comments");
        // Sending without a contact is refused on the screen, which stays open.
        write.mSendTv.performClick(); // no contact given
        assertEquals("请填写联系方式", ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
        write.mContactEt.setText("13800000001");
        write.mSendTv.performClick();
        host.waitFor(write::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());

        // Handing the result to the center makes it reload, and the new session is appended at
        // index 2.
        shadowOf(center).receiveResult(writeIntent, Activity.RESULT_OK, null);
        host.waitFor(() -> center.mAdapter.getCount() == 3);
        FbMessageSession sent = (FbMessageSession) center.mAdapter.getList().get(2);
        assertEquals("The gift bar covers the comments", sent.message);

        // The new session opens with its message; a reply is sent in it.
        shadowOf(center.mListView).performItemClick(2);
        FeedbackSessionActivity session = (FeedbackSessionActivity) host.open(host.nextScreen());
        host.waitFor(() -> session.mAdapter.getCount() == 1);
        session.mContextEt.setText("It happens in every live room");
        session.mSendBtn.performClick();
        // Sending the reply finishes the session screen. Reopening it with the same intent reloads
        // both messages from the backend.
        host.waitFor(session::isFinishing);
        FeedbackSessionActivity reopened = (FeedbackSessionActivity) host.open(session.getIntent());
        host.waitFor(() -> reopened.mAdapter.getCount() == 2);
        assertEquals("It happens in every live room", ((com.belvilor.android.framework.store.model.FbMessage)
                reopened.mAdapter.getList().get(1)).message);

        // A seeded session opens with the support's answer, which is then read.
        shadowOf(center.mListView).performItemClick(0);
        FeedbackSessionActivity answered = (FeedbackSessionActivity) host.open(host.nextScreen());
        host.waitFor(() -> answered.mAdapter.getCount() == 2);
        // Once the seeded session has been viewed, syncing the list shows its unread count dropped
        // to 0.
        center.syncSessionList();
        host.waitFor(() -> ((FbMessageSession) center.mAdapter.getList().get(0)).newCount == 0);
    }

    @Test
    public void anotherUsersFeedbackSessionIsNotShown() throws Exception {
        SettingsActivity settings = openSettings("13800000001");
        FeedbackCenterActivity center = (FeedbackCenterActivity) tap(settings, R.id.tv_user_feedback);
        host.waitFor(() -> center.mAdapter.getCount() == 2);
        // Laozhang's session (the seed's third), asked for by its ids.
        FbMessageSession other = new FbMessageSession(3);
        other.sessId = "fb3";
        FeedbackSessionActivity.invoke(center, other);
        FeedbackSessionActivity session = (FeedbackSessionActivity) host.open(host.nextScreen());
        // Waits for the request, then idles 300 ms so its response is handled before the check
        // that nothing was shown.
        host.waitFor(() -> host.server.getRequestLog().contains("/user_msg.json"));
        host.idle(300);
        assertEquals(0, session.mAdapter.getCount());
    }

    @Test
    public void anOlderClientIsOfferedTheUpdateAndDownloadsIt() throws Exception {
        SettingsActivity settings = openSettings("13900000204");
        // This build is the seed's newest release.
        settings.findViewById(R.id.rl_check_update).performClick();
        host.waitFor(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // An older client of the same app is offered it.
        PackageInfo info = shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName());
        // Robolectric's mutable PackageInfo; versionCode 0 makes this build older than the release
        // on offer.
        info.versionCode = 0;
        settings.findViewById(R.id.rl_check_update).performClick();
        host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog);

        // The APK is saved in the files dir as Config.CLIENT_TAG followed by _1.apk.
        File apk = new File(settings.getFilesDir(), Config.CLIENT_TAG + "_1.apk");
        host.waitFor(apk::exists);
        // Opening it as a zip that has a manifest entry shows a whole archive was written.
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull(zip.getEntry("META-INF/MANIFEST.MF"));
        }
        host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // After the dialog closes, the app starts a view intent with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", startedView().getType());
    }

    @Test
    public void theGameRowOpensThePageOfTheConfigAndItsBridgeWorks() throws Exception {
        MainActivity main = signIn("13900000205");
        View mine = mineTab(main);
        View row = mine.findViewById(R.id.rl_mine_game);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals("Play and win diamonds", ((TextView) mine.findViewById(R.id.img_game_content)).getText().toString());
        row.performClick();
        ThirdWebViewActivity web = (ThirdWebViewActivity) host.open(host.nextScreen());
        // The loaded URL must begin with the game page and ptype=2; more parameters may follow.
        String url = shadowOf(web.mWebView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(host.server.getBaseUrl() + "static/game/index.html?ptype=2"));
        // Fetches the same page by its path and query to check its install link.
        String page = host.get(url.substring(host.server.getBaseUrl().length()));
        assertTrue(page.contains("android.InstallAPP('" + host.server.getBaseUrl() + "static/apk/fruitparty.apk')"));

        // The page's bridge calls, as its buttons make them.
        web.mBridge.CheckInstall("com.example.fruitparty");
        // Bridge methods are called directly, as the page's script would call them. CheckInstall
        // answers through a javascript: URL, here '0' for a package not installed.
        assertEquals("javascript: CheckInstall_Return('0')", shadowOf(web.mWebView).getLastLoadedUrl());
        web.mBridge.Browser(host.server.getBaseUrl() + "static/game/fruitparty.html");
        assertEquals(host.server.getBaseUrl() + "static/game/fruitparty.html", startedView().getDataString());
        // A text the page copies goes to the clipboard, told by one toast.
        int toasts = ShadowToast.shownToastCount();
        // The toast count is taken before the copy so that exactly one more toast is required.
        web.mBridge.copyContent("FRUIT2024");
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) host.app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("FRUIT2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // A missing APK ends the download with the failure toast.
        web.mBridge.InstallAPP(host.server.getBaseUrl() + "static/apk/nosuchgame.apk");
        confirmMobileData();
        host.waitFor(() -> "下载失败,请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        web.mBridge.InstallAPP(host.server.getBaseUrl() + "static/apk/fruitparty.apk");
        confirmMobileData();
        // On success the page is told progress 100, then an install intent follows.
        host.waitFor(() -> "javascript: setProgress('com.example.fruitparty',100)".equals(shadowOf(web.mWebView).getLastLoadedUrl()));
        assertEquals("application/vnd.android.package-archive", startedView().getType());
    }

    @Test
    public void thePagesOfAboutAndSettingsOpen() throws Exception {
        View mine = mineTab(signIn("13900000208"));
        // The level row's page shows the user's level, a new user's 1.
        mine.findViewById(R.id.rl_mine_level).performClick();
        // The level page must contain ">1</b>".
        assertTrue(assertTitled((CommonWebviewActivity) host.open(host.nextScreen())).contains(">1</b>"));
        mine.findViewById(R.id.img_setting).performClick();
        SettingsActivity settings = (SettingsActivity) host.open(host.nextScreen());
        assertTitled((CommonWebviewActivity) tap(settings, R.id.tv_appeal));
        AboutActivity about = (AboutActivity) tap(settings, R.id.tv_about);
        for (int row : new int[]{R.id.tv_user_agreement, R.id.tv_privacy_policy, R.id.tv_community}) {
            assertTitled((CommonWebviewActivity) tap(about, row));
        }
    }

    /** The page the web view loads (with the parameters the app adds) has the title its screen gives it. */
    private String assertTitled(CommonWebviewActivity web) throws Exception {
        // Fetches the loaded page by its path and query and requires its HTML title to equal the
        // title in extra_message. Returns the page for further checks.
        String url = shadowOf(web.mWebView).getLastLoadedUrl();
        String title = ((Message) web.getIntent().getSerializableExtra("extra_message")).title;
        String page = host.get(url.substring(host.server.getBaseUrl().length()));
        assertTrue(title, page.contains("<title>" + title + "</title>"));
        return page;
    }

    @Test
    public void sixQuickTapsOnTheVersionOpenTheHostSwitch() throws Exception {
        MainActivity main = signIn("13900000206");
        SettingsActivity settings;
        // The version row is there only while logging is on.
        Config.LOG_CLOSED = false;
        // LOG_CLOSED is static, so finally turns it back on even when opening settings fails.
        try {
            mineTab(main).findViewById(R.id.img_setting).performClick();
            settings = (SettingsActivity) host.open(host.nextScreen());
        } finally {
            Config.LOG_CLOSED = true;
        }
        ViewGroup content = settings.findViewById(android.R.id.content);
        View version = settings.findViewById(R.id.rl_app_version);
        // Five taps add nothing; the sixth adds a DebugHostChangeView beside the content.
        for (int i = 0; i < 5; i++) {
            version.performClick();
        }
        assertEquals(1, content.getChildCount());
        version.performClick();
        assertEquals(2, content.getChildCount());
        View panel = content.getChildAt(1);
        assertTrue(panel instanceof DebugHostChangeView);

        // The radio button and the save button are found by their text among the touchables, not
        // by ids.
        for (View v : panel.getTouchables()) {
            if (v instanceof RadioButton && "online".contentEquals(((RadioButton) v).getText())) {
                v.performClick();
            }
        }
        for (View v : panel.getTouchables()) {
            if (v instanceof Button && "保存".contentEquals(((Button) v).getText())) {
                v.performClick();
            }
        }
        // The saved host becomes "online", WaquAPI.instance is cleared and the panel is removed.
        assertEquals("online", PrefsUtil.getCommonStringPrefs("app_common_host", ""));
        assertNull(WaquAPI.instance);
        assertEquals(1, content.getChildCount());
    }

    // ------------------------------------------------------------------ helpers

    private MainActivity signIn(String phone) throws Exception {
        // Waits until the home feed shows videos, so the home screen's first load is done before
        // tests tap it.
        MainActivity main = (MainActivity) host.open(host.signInByPhone((LaunchActivity) host.launch(), phone));
        host.waitFor(() -> !AppHost.feedVideos(AppHost.homeFeed(main)).isEmpty());
        return main;
    }

    /** The "mine" tab of the home screen, opened by its tab. */
    private static View mineTab(MainActivity main) {
        // Clicking the mine label on the fragment at POS_USER_HOME shows the mine fragment, whose
        // view is returned.
        TabHomeFragment home = (TabHomeFragment) main.mFragments.get(MainActivity.POS_USER_HOME);
        home.mMineTv.performClick();
        return home.mHomeMineFragment.getView();
    }

    private SettingsActivity openSettings(String phone) throws Exception {
        mineTab(signIn(phone)).findViewById(R.id.img_setting).performClick();
        return (SettingsActivity) host.open(host.nextScreen());
    }

    /** Taps a row of a screen and builds the screen it starts. */
    private Activity tap(Activity screen, int id) {
        // Assumes the click starts exactly one screen, which host.open then builds.
        screen.findViewById(id).performClick();
        return host.open(host.nextScreen());
    }

    /** The next view intent (a page, an APK to install) the app starts, others passed over. */
    private Intent startedView() throws Exception {
        // A one-element array lets the lambda pass the result out. Started intents are drained
        // until the first VIEW one, and the skipped intents are consumed.
        Intent[] view = new Intent[1];
        host.waitFor(() -> {
            for (Intent i; view[0] == null && (i = shadowOf(host.app).getNextStartedActivity()) != null; ) {
                view[0] = Intent.ACTION_VIEW.equals(i.getAction()) ? i : null;
            }
            return view[0] != null;
        });
        return view[0];
    }

    /** A finger lifted off a switch. */
    private static void touch(SlipButton button) {
        // Press and lift both land at (1,1) at time 0.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** On mobile data the page's download asks first; the user goes on. */
    private static void confirmMobileData() {
        // Clicks only when the latest dialog is a showing CommonDialog; otherwise nothing is
        // clicked and the download goes on as it is.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof CommonDialog && dialog.isShowing()) {
            ((CommonDialog) dialog).mPositiveTv.performClick();
        }
    }
}
