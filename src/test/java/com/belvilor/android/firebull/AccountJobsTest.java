/*
 * Tests that drive the account screens through AppHost against a local backend server, which is
 * started before each test and stopped after it. Most tests open the launcher, sign in or open a
 * screen, tap its views, and wait with host.waitFor while the main looper runs and HTTP answers
 * arrive. Each test then checks the outcome on the backend: the request log, the stub/sms outbox
 * for the code sent, the stub/account record, or a direct request with a token. The Session
 * singleton, ShadowToast and PrefsUtil are shared across screens, so the order of taps and resets
 * in each test matters.
 */
package com.belvilor.android.firebull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.ui.GetCountryCodeActivity;
import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.ui.LockPwdIdentifyActivity;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.ReSetPwdActivity;
import com.belvilor.android.firebull.ui.SetPwdActivity;
import com.belvilor.android.firebull.ui.SettingsActivity;
import com.belvilor.android.firebull.ui.fragments.TabHomeFragment;
import com.belvilor.android.firebull.wxapi.WXEntryActivity;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CoreUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs from the launcher against the backend stand-in: set and reset password, sign-out,
 * WeChat, Weibo and Alipay sign-in, country codes.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * A new host per test; it owns the server, the screens it built and the order in which they
     * close.
     */
    private AppHost host;

    @Before
    public void startBackend() throws Exception {
        // The constructor clears the singletons an earlier test left and points every service pref
        // at this server, so it must run before any screen opens.
        host = new AppHost();
    }

    @After
    public void stopBackend() {
        // Closes the open screens front first, cancels in-flight requests and only then stops the
        // server, so nothing from this test answers into the next one.
        host.stop();
    }

    @Test
    public void setPasswordSendsTheCodeToTheOwnPhoneAndChangesThePassword() throws Exception {
        String phone = "13900000021";
        // signInByPhone sets the password "abc123", which the assertion on the unchanged password
        // below relies on, and returns the intent the launcher goes on to.
        Activity main = host.open(host.signInByPhone(launcher(), phone));
        SettingsActivity settings = openSettings(main);
        settings.mSetPswdTv.performClick();
        SetPwdActivity setPwd = (SetPwdActivity) host.open(host.nextScreen());
        // The screen shows the signed-in user's phone rather than asking for it.
        assertEquals(phone, setPwd.mPhoneTv.getText().toString());

        ShadowToast.reset();  // the sign-in's own code left the same toast
        setPwd.mGetCodeTv.performClick();
        host.waitFor(() -> setPwd.getString(R.string.login_sending_code).equals(ShadowToast.getTextOfLatestToast()));
        // stub/sms returns the last code the backend sent to that phone together with its scene;
        // this screen asks with scene "resetPwd", while the lock identify screen asks with
        // "passwd".
        JSONObject sms = new JSONObject(host.get("stub/sms?phone=" + phone));
        assertEquals("resetPwd", sms.getString("scene"));

        // A mistyped code is refused with the backend's message; the password stays.
        setPwd.mValidateCodeEdt.setText(otherCode(sms.getString("code")));
        // Both password fields match, so the only thing wrong is the code and the refusal must
        // come from the backend.
        setPwd.mRePwdEdt.setText("abc456");
        setPwd.mSurePwdEdt.setText("abc456");
        setPwd.mSubmitTv.performClick();
        host.waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        // A refused change keeps the screen open for another try.
        assertFalse(setPwd.isFinishing());
        // The stored passwd still equals CoreUtil.ms of the sign-in password.
        assertEquals(CoreUtil.ms("abc123", ""), account("phone=" + phone).getString("passwd"));

        setPwd.mValidateCodeEdt.setText(sms.getString("code"));
        setPwd.mSubmitTv.performClick();
        // The screen finishing is the only success signal, since the toast is checked after it.
        host.waitFor(setPwd::isFinishing);
        assertEquals(setPwd.getString(R.string.s_changing_pwd_success), ShadowToast.getTextOfLatestToast());
        assertEquals(CoreUtil.ms("abc456", ""), account("phone=" + phone).getString("passwd"));
        // The main screen's next poll: the change is a system notice, none of the money notices of "Share rewards".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The default of -1 tells an unwritten pref from a written zero, and waitFor is needed
        // because the poll goes over HTTP.
        host.waitFor(() -> PrefsUtil.getCommonIntPrefs("flag_notice_count", -1) == 1);
        // 0 rather than -1 shows that the same poll wrote this pref too.
        assertEquals(0, PrefsUtil.getCommonIntPrefs("flag_share_money", -1));
    }

    @Test
    public void signOutEndsTheSessionOnTheBackend() throws Exception {
        Activity main = host.open(host.signInByPhone(launcher(), "13900000022"));
        // The token is kept now, because after sign-out the session no longer holds it for the
        // check at the end.
        String token = Session.getInstance().getCurUserInfo().token;
        SettingsActivity settings = openSettings(main);

        // Cancelled at the question: still signed in, nothing sent.
        settings.mLogoutRl.performClick();
        // btn_left cancels the question; with no condition to wait for, idle(200) runs ten 20 ms
        // steps so that a wrongly sent request would have time to show in the log.
        dialogButton(R.id.btn_left).performClick();
        host.idle(200);
        assertTrue(Session.getInstance().isLogined());
        assertFalse(host.server.getRequestLog().contains("/v4/user/logout.json"));

        settings.mLogoutRl.performClick();
        dialogButton(R.id.btn_right).performClick();
        host.waitFor(() -> !Session.getInstance().isLogined());
        assertTrue(host.server.getRequestLog().contains("/v4/user/logout.json"));
        // Signing out starts the launcher again.
        assertEquals(LaunchActivity.class.getName(), host.nextScreen().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // The request bypasses the app; a 403 with the old token shows the backend dropped the
        // session and not only the app.
        assertEquals(403, statusWithToken("api/v1/user/info.json", token));
    }

    @Test
    public void resetPasswordByPhoneAndCode() throws Exception {
        // Opening the launcher first makes the service config apply, so asking for a code does not
        // first open the security check.
        launcher();
        ReSetPwdActivity reset = (ReSetPwdActivity) host.open(new Intent(host.app, ReSetPwdActivity.class));
        // No phone yet: the screen asks for it and sends nothing.
        reset.mGetCodeTv.performClick();
        // The check is local and synchronous, so no wait is needed before reading the tip.
        assertEquals(reset.getString(R.string.login_phone_hint), reset.mErrorTip.getText().toString());
        assertFalse(host.server.getRequestLog().contains("/api/v1/user/getCheckCode.json"));

        String phone = "13800000002";
        reset.mPhoneEdt.setText(phone);
        reset.mGetCodeTv.performClick();
        // The request log is the signal here, not a toast, so the outbox is read only once the
        // code request has arrived.
        host.waitFor(() -> host.server.getRequestLog().contains("/api/v1/user/getCheckCode.json"));
        JSONObject sms = new JSONObject(host.get("stub/sms?phone=" + phone));
        reset.mValidateCodeEdt.setText(sms.getString("code"));
        // Too short, then letters only: the screen says what a password takes.
        reset.mRePwdEdt.setText("pass7");
        // "pass7" has 5 characters, one short of 6, and fails the length rule before any request.
        reset.mSubmitTv.performClick();
        assertEquals("The password must be 6 to 12 characters", reset.mErrorTip.getText().toString());
        // "password" has 8 letters and no digit, so it passes the length rule and fails the mix
        // rule.
        reset.mRePwdEdt.setText("password");
        reset.mSubmitTv.performClick();
        assertEquals("The password must be 6 to 12 letters and digits, with at least one of each", reset.mErrorTip.getText().toString());
        // "pass77" has 6 characters with both letters and digits, and both fields match.
        reset.mRePwdEdt.setText("pass77");
        reset.mSurePwdEdt.setText("pass77");
        reset.mSubmitTv.performClick();
        host.waitFor(reset::isFinishing);
        assertEquals(reset.getString(R.string.s_changing_pwd_success), ShadowToast.getTextOfLatestToast());
        assertEquals(CoreUtil.ms("pass77", ""), account("phone=" + phone).getString("passwd"));
        // A reset only changes the password and does not sign anyone in.
        assertFalse(Session.getInstance().isLogined());
    }

    @Test
    public void countryCodesAreSearchedAndOneIsPicked() throws Exception {
        // No sign-in is needed; the screen loads its list on its own.
        GetCountryCodeActivity page = (GetCountryCodeActivity) host.open(new Intent(host.app, GetCountryCodeActivity.class));
        host.waitFor(() -> page.mAdapter.getCount() > 0);
        // Each adapter row is a group of countries under one first letter (see the group view
        // below), so 6 counts groups.
        assertEquals(6, page.mAdapter.getCount());

        page.mSearchEt.setText("mac");
        // "mac" narrows the list to one group, under "M".
        host.waitFor(() -> page.mAdapter.getCount() == 1);
        assertEquals("M", page.mContent.datas.get(0).firstChar);
        // A search that finds nothing keeps the rows shown.
        page.mSearchEt.setText("zz");
        host.waitFor(() -> page.mContent.datas.isEmpty());
        // datas is empty, yet the adapter still holds the one group from the last search that
        // found something.
        assertEquals(1, page.mAdapter.getCount());

        // A null convertView makes the adapter inflate the row directly, without laying out the
        // list.
        View group = page.mAdapter.getView(0, null, page.mListView);
        ViewGroup countries = group.findViewById(R.id.ll_country_layout);
        assertEquals(1, countries.getChildCount());
        assertEquals("中国澳门", ((TextView) countries.getChildAt(0).findViewById(R.id.tv_country_name)).getText().toString());
        // Tapping a country finishes the screen with its code as the result.
        countries.getChildAt(0).performClick();
        assertTrue(page.isFinishing());
        assertEquals("853", shadowOf(page).getResultIntent().getStringExtra("countryCode"));
    }

    @Test
    public void weChatSignInWithItsCode() throws Exception {
        LaunchActivity launch = launcher();
        launch.findViewById(R.id.tv_launch_login_wx).performClick();
        // The tap starts the entry screen; opening it delivers the answer carrying the sign-in
        // code.
        Intent answer = host.nextScreen();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        host.open(answer);
        host.waitFor(() -> Session.getInstance().isLogined());
        String uid = Session.getInstance().getCurUserInfo().uid;
        assertEquals("Xiaohong", Session.getInstance().getCurUserInfo().nickName);
        assertEquals(MainActivity.class.getName(), host.nextScreen().getComponent().getClassName());
        // The account's source tells sign-in kinds apart: "02" here, "03" and "04" in the two
        // tests below.
        assertEquals("02", account("uid=" + uid).getString("source"));

        // Signed out, the same WeChat answer again: a code is good once, so nobody is signed in;
        // a fresh one signs the same account in.
        BullApplication.getInstance().logout("");
        // logout("") starts the launcher, which nextScreen takes from the started intents.
        LaunchActivity again = (LaunchActivity) host.open(host.nextScreen());
        host.waitFor(() -> again.mLoginLayout.isShown());
        again.findViewById(R.id.tv_launch_login_wx).performClick();
        // The intent this tap starts is dropped, so that the old answer with its used code is
        // replayed instead.
        host.nextScreen();
        host.open(answer);
        host.waitFor(() -> again.getString(R.string.launch_login_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Session.getInstance().isLogined());
        again.findViewById(R.id.tv_launch_login_wx).performClick();
        // This tap's own intent carries a fresh code, which signs the same uid in.
        host.open(host.nextScreen());
        host.waitFor(() -> Session.getInstance().isLogined());
        assertEquals(uid, Session.getInstance().getCurUserInfo().uid);
    }

    @Test
    public void weiboSignInWithItsProfile() throws Exception {
        LaunchActivity launch = launcher();
        launch.findViewById(R.id.tv_launch_login_sina).performClick();
        // No screen comes between: the tap fetches the profile from /2/users/show.json on the
        // local server and signs in.
        host.waitFor(() -> Session.getInstance().isLogined());
        assertTrue(host.server.getRequestLog().contains("/2/users/show.json"));
        assertEquals("Dalin", Session.getInstance().getCurUserInfo().nickName);
        // Weibo's avatar address is the stand-in's own (it serves img/), not the request's Host, api.weibo.com.
        assertEquals(host.server.getBaseUrl() + "img/avatar/wb-dalin.png", Session.getInstance().getCurUserInfo().picAddress);
        assertEquals(MainActivity.class.getName(), host.nextScreen().getComponent().getClassName());
        String uid = Session.getInstance().getCurUserInfo().uid;
        JSONObject account = account("uid=" + uid);
        assertEquals("03", account.getString("source"));
        // The account's thirdPartyId is the user id the app saved in its prefs.
        assertEquals(PrefsUtil.getCommonStringPrefs("save_sina_login_user_id", ""), account.getString("thirdPartyId"));

        // Signed out with the Weibo token still stored: it is dropped, a new one authorised, and
        // the same account signs in again.
        String oldToken = PrefsUtil.getCommonStringPrefs("save_sina_login_access_token", "");
        // Signing out leaves the saved access token in the prefs.
        BullApplication.getInstance().logout("");
        LaunchActivity again = (LaunchActivity) host.open(host.nextScreen());
        host.waitFor(() -> again.mLoginLayout.isShown());
        again.findViewById(R.id.tv_launch_login_sina).performClick();
        host.waitFor(() -> Session.getInstance().isLogined());
        assertEquals(uid, Session.getInstance().getCurUserInfo().uid);
        // A changed token shows the stored one was not reused.
        assertFalse(oldToken.equals(PrefsUtil.getCommonStringPrefs("save_sina_login_access_token", "")));
    }

    @Test
    public void alipaySignInThroughTheAuthString() throws Exception {
        LaunchActivity launch = launcher();
        // The backend out of reach at the first tap: authorisation fails, and the next tap works.
        String backend = PrefsUtil.getCommonStringPrefs("url_waqu_api", "");
        // The tests expect requests to this address to fail.
        PrefsUtil.saveCommonStringPrefs("url_waqu_api", "http://127.0.0.1:1/");
        // WaquAPI reads its addresses once per instance, so without clearing it the pref change
        // would have no effect.
        WaquAPI.instance = null;
        launch.findViewById(R.id.tv_launch_login_ali).performClick();
        host.waitFor(() -> launch.getString(R.string.s_authorize_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Session.getInstance().isLogined());
        PrefsUtil.saveCommonStringPrefs("url_waqu_api", backend);
        // Restores the backend address and clears the instance again, so the next tap reads it.
        WaquAPI.instance = null;

        launch.findViewById(R.id.tv_launch_login_ali).performClick();
        host.waitFor(() -> Session.getInstance().isLogined());
        // The auth string is fetched from the backend before the sign-in.
        assertTrue(host.server.getRequestLog().contains("/api/v1/pocket/getAlipayAuthUrl.json"));
        assertEquals(MainActivity.class.getName(), host.nextScreen().getComponent().getClassName());
        JSONObject account = account("uid=" + Session.getInstance().getCurUserInfo().uid);
        assertEquals("04", account.getString("source"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void aCodeAskedWithoutAPhoneGoesToTheSignedInUsersPhone() throws Exception {
        String phone = "13900000023";
        Activity main = host.open(host.signInByPhone(launcher(), phone));
        LockPwdIdentifyActivity identify = (LockPwdIdentifyActivity) host.open(new Intent(main, LockPwdIdentifyActivity.class));
        // The sign-in already asked for a code, so only requests logged after this index count.
        int sent = host.server.getRequestLog().size();
        ShadowToast.reset();  // the sign-in's own code left the same toast
        identify.mGetCodeTv.performClick();
        host.waitFor(() -> identify.getString(R.string.login_sending_code).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.server.getRequestLog().subList(sent, host.server.getRequestLog().size()).contains("/api/v1/user/getCheckCode.json"));
        // With no phone typed, the code goes to the signed-in user's phone with scene "passwd".
        assertEquals("passwd", new JSONObject(host.get("stub/sms?phone=" + phone)).getString("scene"));
    }

    @Test
    public void aResetNeedsAnAccountAndTheCodeIsGoodOnce() throws Exception {
        // Applies the service config before any code is asked for.
        launcher();
        // A phone with no account gets a code, but the reset is refused.
        ReSetPwdActivity stranger = resetWithCodeOf("13912345678", "pass88");
        // The code is sent, but the backend refuses the reset itself.
        host.waitFor(() -> "No account with this phone number".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stranger.isFinishing());

        String phone = "13800000003";
        ReSetPwdActivity first = resetWithCodeOf(phone, "pass88");
        host.waitFor(first::isFinishing);
        // The code the helper typed, read back from the field after it was accepted once.
        String code = first.mValidateCodeEdt.getText().toString();
        ReSetPwdActivity again = (ReSetPwdActivity) host.open(new Intent(host.app, ReSetPwdActivity.class));
        again.mPhoneEdt.setText(phone);
        again.mValidateCodeEdt.setText(code);
        again.mRePwdEdt.setText("pass99");
        again.mSurePwdEdt.setText("pass99");
        again.mSubmitTv.performClick();
        host.waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        // The second submit changed nothing: the password is still the first reset's.
        assertEquals(CoreUtil.ms("pass88", ""), account("phone=" + phone).getString("passwd"));
    }

    @Test
    public void signOutWithTheBackendUnreachableStillSignsOutInTheApp() throws Exception {
        Activity main = host.open(host.signInByPhone(launcher(), "13900000024"));
        SettingsActivity settings = openSettings(main);
        // Points the API at the failing address after the settings screen is open, so only the
        // sign-out request fails.
        PrefsUtil.saveCommonStringPrefs("url_waqu_api", "http://127.0.0.1:1/");
        WaquAPI.instance = null;
        settings.mLogoutRl.performClick();
        dialogButton(R.id.btn_right).performClick();
        host.waitFor(() -> !Session.getInstance().isLogined());
        // The logout request never reached the server, yet the app signed out and went back to the
        // launcher.
        assertFalse(host.server.getRequestLog().contains("/v4/user/logout.json"));
        assertEquals(LaunchActivity.class.getName(), host.nextScreen().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    /** A reset screen with the phone, the code the backend sent it and a new password, submitted. */
    private ReSetPwdActivity resetWithCodeOf(String phone, String pwd) throws Exception {
        // Opened on the application context with no extras, the same way the reset tests open it.
        ReSetPwdActivity reset = (ReSetPwdActivity) host.open(new Intent(host.app, ReSetPwdActivity.class));
        reset.mPhoneEdt.setText(phone);
        reset.mGetCodeTv.performClick();
        // The countdown starting is used as the point at which to read the outbox.
        host.waitFor(() -> reset.mLimitTime > 0);
        reset.mValidateCodeEdt.setText(new JSONObject(host.get("stub/sms?phone=" + phone)).getString("code"));
        reset.mRePwdEdt.setText(pwd);
        reset.mSurePwdEdt.setText(pwd);
        // Submits and returns at once; the caller waits for either finishing or a refusal toast.
        reset.mSubmitTv.performClick();
        return reset;
    }

    private LaunchActivity launcher() throws Exception {
        // The login layout is shown before the service config is awaited, so a caller gets a
        // launcher that is both ready to tap and configured.
        LaunchActivity launch = (LaunchActivity) host.launch();
        host.waitFor(() -> launch.mLoginLayout.isShown());
        host.awaitServiceConfig();
        return launch;
    }

    /** Settings as the user opens it: the "mine" tab of the home screen, then its settings button. */
    private SettingsActivity openSettings(Activity main) {
        // The fragment at POS_USER_HOME holds the tabs; the mine tab must be chosen before its
        // settings button is tapped.
        TabHomeFragment tabs = (TabHomeFragment) ((MainActivity) main).mFragments.get(MainActivity.POS_USER_HOME);
        tabs.mMineTv.performClick();
        tabs.mHomeMineFragment.mSettingBtn.performClick();
        return (SettingsActivity) host.open(host.nextScreen());
    }

    private static TextView dialogButton(int id) {
        // The newest dialog must be showing, so that a stale, dismissed one fails the test instead
        // of being tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(id);
    }

    private JSONObject account(String query) throws Exception {
        // stub/account returns the stored account that matches the query, such as phone=… or
        // uid=….
        return new JSONObject(host.get("stub/account?" + query));
    }

    private int statusWithToken(String path, String token) throws Exception {
        // A plain connection outside the app's request queue, carrying only the token header.
        HttpURLConnection connection = (HttpURLConnection) new URL(host.server.getBaseUrl() + path).openConnection();
        connection.setRequestProperty("token", token);
        // getResponseCode returns error statuses such as 403 without throwing, so the status can
        // be compared.
        return connection.getResponseCode();
    }

    private static String otherCode(String code) {
        // Always differs from the real code: for "123456" it gives "654321", and for any other
        // code it gives "123456".
        return "123456".equals(code) ? "654321" : "123456";
    }
}
