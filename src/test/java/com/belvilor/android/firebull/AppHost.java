package com.belvilor.android.firebull;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.view.View;

import cn.ixdania.admobgensdk.biz.frequency.db.DbManager;
import cn.ixdania.admobgensdk.biz.loader2.AdExtraManager;
import cn.ixdania.admobgensdk.biz.loader2.AdManager;
import cn.ixdania.admobgensdk.biz.loader2.AdSlotPool;
import cn.ixdania.admobgensdk.biz.loader2.SplashTimer;
import cn.ixdania.admobgensdk.biz.pool.WebViewPool;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.common.TimersManager;
import cn.ixdania.admobgensdk.entity.ADMobGenSdkConfig;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.belvilor.android.firebull.components.UserFollower;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.live.manager.RoomGiftsManager;
import com.belvilor.android.firebull.snap.UploadSnapHelper;
import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.ui.UserRegistActivity;
import com.belvilor.android.firebull.ui.fragments.HomeHotVideoFragment;
import com.belvilor.android.firebull.ui.fragments.HomeVideoFragment;
import com.belvilor.android.firebull.upload.controler.UploadLiveControler;
import com.belvilor.android.firebull.utils.DbUpgradeUtil;
import com.belvilor.android.framework.analytics.AbstractClientInfo;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.RequestService;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.wqedit.WaquEditWrapper;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import stubserver.BackendServer;
import zalverio.library.config.AdSdkConfig;

/**
 * The app in its Robolectric host against the backend stand-in on 127.0.0.1: screens are built
 * from the intents the app starts, as the manifest names them, and the main looper runs while the
 * HTTP threads answer.
 */
public class AppHost {
    /** The prefs of the service addresses that host discovery (task/GetHostTask) writes. */
    public static final String[] HOST_PREFS = {"url_waqu_api", "url_feedback_api", "url_picstat_api", "url_stat_api",
            "url_app_update_api", "url_op_api", "url_img_api", "url_static_api", "url_m_api", "url_wap_api"};

    public final BackendServer server;
    public final Application app;

    public AppHost() throws Exception {
        // The process's singletons outlive a test in Robolectric's sandbox: each test starts as a
        // fresh install does, with its own database and no signed-in user.
        DaoManager.mInstance = null;
        DbUpgradeUtil.upgrade();
        Session.getInstance().mUserInfo = null;
        // Nor a storage root: the last test's one would keep checkRootPath from saving this app's, and
        // a sign-in would read none (the local video picker then put its thumbnails under "null/").
        Session.getInstance().rootPath = null;
        // Nor do a room's gift queues hold the last room's views and gifts.
        RoomGiftsManager.mInstance = null;
        // FileProvider keeps the file roots of the first app it served; each test's app has its own
        // data directory, as a fresh install would.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Nor has the native video editor an instance (its shadow's state Robolectric resets): the
        // main screen's resume would destroy the last test's one a second later, under this test's
        // crop screen, which took it up.
        WaquEditWrapper.g_editWrapperInstance = null;
        // Nor does a follow wait for its answer (the last test's was cancelled with its process).
        java.lang.reflect.Field follows = UserFollower.class.getDeclaredField("pending");
        follows.setAccessible(true);
        ((java.util.Set<?>) follows.get(null)).clear();
        // A fresh analytics sender (this start's client info kept): the last one may still wait
        // for the answer to a batch that was cancelled with its process.
        AbstractClientInfo client = Analytics.getInstance().getClientInfo();
        Analytics.instance = null;
        Analytics.getInstance().setClientInfo(client);
        // Nobody has yet allowed playing on mobile data (the app keeps that for its process).
        com.belvilor.android.firebull.ui.MainActivity.mHasShowMobileDialog = false;
        // Nor has the video cache kept any video yet (its directory outlives a test).
        com.belvilor.android.framework.utils.FileHelper.checkRootPath();
        com.belvilor.android.firebull.player.httpproxy.VideoCacheHttpProxy.getInstance().clearAllDefaultCache();
        // The phone runs with animator durations off (developer options), as UI tests on a device do:
        // Robolectric moves the looper's clock on with every frame, so an animation a screen starts
        // (the live room's flame wave, 3 s) ran its time out within one step of the looper, and what
        // the screen shows for a time meanwhile (a red packet's 3 s) was gone before it was looked at.
        ValueAnimator.setDurationScale(0);
        server = BackendServer.start(0, null);
        app = RuntimeEnvironment.getApplication();
        String base = server.getBaseUrl();
        // Where an earlier host discovery left the app: every service on the backend.
        PrefsUtil.saveCommonStringPrefs("url_host_list", base + "hosts.json");
        for (String key : HOST_PREFS) {
            PrefsUtil.saveCommonStringPrefs(key, base);
        }
        // The IM service that the TIM stand-in's push connection asks for the room messages.
        PrefsUtil.saveCommonStringPrefs("url_im_api", base + "im/");
        PrefsUtil.saveCommonStringPrefs("url_admobgen_api", base + "admobgen/");
        PrefsUtil.saveCommonStringPrefs("url_admobile_api", base);
        // The addresses are read once per instance; the application's start may have made one.
        WaquAPI.instance = null;
        startAdSdk();
    }

    /**
     * Sets the ad SDK up as BullApplication.onCreate does, now that its config service address is
     * written (the application's start found none and loaded no config), and waits for its config.
     */
    private void startAdSdk() throws Exception {
        forgetAdSdk();
        ADMobGenSDK.instance().initSdk(app, new ADMobGenSdkConfig.Builder()
                .appId((String) applicationConstant("ADMOBGEN_APP_ID"))
                .platforms((String[]) applicationConstant("ADMOBGEN_PLATFORMS"))
                .debug(!com.belvilor.android.framework.Config.LOG_CLOSED)
                .build());
        waitFor(() -> AdManager.getInstance().isConfigLoaded());
    }

    /** Drops the ad SDK's singletons, in which it keeps its state, so that it starts as in a fresh app. */
    public static void forgetAdSdk() {
        ADMobGenSDK.sInstance = null;
        AdManager.instance = null;
        AdExtraManager.instance = null;
        AdSlotPool.instance = null;
        AdSdkConfig.instance = null;
        SplashTimer.instance = null;
        DbManager.instance = null;
        WebViewPool.instance = null;
        TimersManager.sInstance = null;
    }

    private static Object applicationConstant(String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = BullApplication.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Ends the app's process with the test: the screens still open are destroyed (the one in front
     * first), and their receivers and listeners go with them, as do the uploads queued; requests
     * still in flight deliver nothing (the request queues are cancelled and stopped); the IM SDK's
     * state and its push connection end, and so do the timers (RxJava's pools); then the backend
     * stops. The next test's app starts with none of them.
     */
    public void stop() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).close();
        }
        screens.clear();
        UploadLiveControler.getInstance().clear();
        UploadSnapHelper.INSTANCE.stopUpload();
        RequestService requests = RequestService.instance;
        if (requests != null) {
            for (RequestQueue queue : new RequestQueue[] {requests.mRequestQueue, requests.mMultiRequestQueue}) {
                if (queue != null) {
                    // a thread that waits for its answer (RequestService's sync calls) is let go, as
                    // it ends with the process, so that it keeps no thread of the app's pools
                    queue.cancelAll(request -> {
                        if (request.getErrorListener() instanceof RequestFuture) {
                            ((RequestFuture<?>) request.getErrorListener()).onErrorResponse(new VolleyError("the app's process ended"));
                        }
                        return true;
                    });
                    queue.stop();
                }
            }
            RequestService.instance = null;
        }
        TIMManager.getInstance().setLoginUser(null);
        TIMManager.sInstance = new TIMManager();
        TIMGroupManager.sInstance = new TIMGroupManager();
        Schedulers.shutdown();
        Schedulers.start();
        server.stop();
    }

    /** The launcher screen, built from the launch intent the package manager resolves. */
    public Activity launch() {
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The screen in front, whose window has the focus. */
    private ActivityController<? extends Activity> front;
    /** The screens built and not yet destroyed, in the order they were opened. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * Builds the screen an intent names through create, start, resume and visible; its window takes
     * the focus from the screen that was in front, as the system gives it (the ad SDK's splash is
     * shown only to a focused window).
     */
    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (front != null && !front.get().isFinishing()) {
                front.windowFocusChanged(false);
            }
            front = Robolectric.buildActivity(type, intent).setup();
            front.windowFocusChanged(true);
            screens.add(front);
            destroyFinished();
            return front.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next screen of the app that was started (system screens, e.g. permission asks, skipped). */
    public Intent nextScreen() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Signs in through the launcher's sign-in choices: phone sign-in, the code the backend sent
     * (read from its SMS outbox), a password, once the service config is applied. Returns the
     * screen the launcher goes on to.
     */
    public Intent signInByPhone(LaunchActivity launch, String phone) throws Exception {
        awaitServiceConfig();
        launch.findViewById(R.id.tv_launch_login_phone).performClick();
        Intent registerIntent = nextScreen();
        UserRegistActivity register = (UserRegistActivity) open(registerIntent);
        int codes = Collections.frequency(server.getRequestLog(), "/api/v1/user/getCheckCode.json");
        register.mLoginPhontEdt.setText(phone);
        register.mGetValidateCodeTv.performClick();
        waitFor(() -> Collections.frequency(server.getRequestLog(), "/api/v1/user/getCheckCode.json") > codes);
        JSONObject sms = new JSONObject(get("stub/sms?phone=" + phone));
        register.mValidateCodeEdt.setText(sms.getString("code"));
        register.mSetPwdEdt.setText("abc123");
        register.mSurePwdEdt.setText("abc123");
        register.mLoginTv.performClick();
        waitFor(register::isFinishing);
        shadowOf(launch).receiveResult(registerIntent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        return nextScreen();
    }

    /**
     * Waits until the start's service config is applied: its tk_check decides whether asking for a
     * code first opens the security check.
     */
    public void awaitServiceConfig() throws Exception {
        waitFor(() -> !PrefsUtil.getCommonBooleanPrefs("sp_flag_check_ticket", true));
    }

    /** Ends the signed-in user's session on the backend, as a sign-out elsewhere does. */
    public void endSessionOnBackend() throws IOException {
        URL url = new URL(server.getBaseUrl() + "v4/user/logout.json");
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) url.openConnection();
        connection.setRequestProperty("token", Session.getInstance().getCurUserInfo().token);
        connection.getInputStream().close();
    }

    /** A GET on the backend, its body. */
    public String get(String path) throws IOException {
        try (InputStream in = new URL(server.getBaseUrl() + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The home feed's tab the app opens on (recommend, unless another was last chosen). */
    public static HomeHotVideoFragment homeFeed(Activity main) {
        for (Fragment fragment : fragments(((FragmentActivity) main).getSupportFragmentManager())) {
            if (fragment instanceof HomeVideoFragment) {
                HomeVideoFragment home = (HomeVideoFragment) fragment;
                switch (PrefsUtil.getCommonIntPrefs("sp_last_home_tab", HomeVideoFragment.TYPE_REC)) {
                    case HomeVideoFragment.TYPE_LIKE:
                        return home.mLikeFragment;
                    case HomeVideoFragment.TYPE_HOT:
                        return home.mHotFragment;
                    default:
                        return home.mRecFragment;
                }
            }
        }
        return null;
    }

    /** The wids of the video cards the feed holds, in order (ad cards left out). */
    public static List<String> feedVideos(HomeHotVideoFragment feed) {
        List<String> wids = new ArrayList<>();
        if (feed != null && feed.mCardCache != null) {
            for (com.belvilor.android.firebull.content.CardContent.Card card : feed.mCardCache) {
                if (card != null && "video".equals(card.ct) && card.video != null) {
                    wids.add(card.video.wid);
                }
            }
        }
        return wids;
    }

    private static List<Fragment> fragments(FragmentManager manager) {
        List<Fragment> all = new ArrayList<>();
        for (Fragment fragment : manager.getFragments()) {
            all.add(fragment);
            if (fragment.isAdded()) {
                all.addAll(fragments(fragment.getChildFragmentManager()));
            }
        }
        return all;
    }

    /**
     * Destroys the screens that finished, as the system does: one in front that started another
     * once that one is shown (open); one in front that started none at once, and the screen below
     * it comes back to the front and resumes.
     */
    private void destroyFinished() {
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing() && (screen != front || shadowOf(app).peekNextStartedActivity() == null)) {
                screens.remove(screen);
                screen.close();
                if (screen == front && !screens.isEmpty()) {
                    front = screens.get(screens.size() - 1);
                    front.pause().resume().windowFocusChanged(true);
                }
            }
        }
    }

    /**
     * Plays the app's animations as a phone with them on does, frame by frame on the looper's clock,
     * for a check that watches one (a danmaku lane's slide); false goes back to the host's animations
     * off.
     */
    public static void playAnimations(boolean on) {
        ValueAnimator.setDurationScale(on ? 1 : 0);
        ShadowChoreographer.setPaused(on);
    }

    /**
     * Asserts that a user sees the view, to read or tap: shown, with a size, and whole within its
     * window (the phone's screen, as robolectric.properties sets it).
     */
    public static void assertOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        String where = view.getClass().getSimpleName() + " at " + at[0] + "," + at[1] + " " + view.getWidth() + "x"
                + view.getHeight() + " in a window of " + window.getWidth() + "x" + window.getHeight();
        assertTrue(where, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
    }

    /**
     * A finger's tap at the view's centre, once it is seen on the screen (assertOnScreen): the touch goes
     * through its window, so what lies over the view takes it, as on a phone.
     */
    public static void tap(View view) {
        if (!view.isLaidOut()) {   // a window just shown (a dialog) is laid out at its first frame
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertOnScreen(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tap(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** A finger's tap at that point of the window, and the moment a list takes to show it pressed before its click. */
    public static void tap(View window, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getTapTimeout()
                + android.view.ViewConfiguration.getPressedStateDuration()));
    }

    /** Runs the main looper for that long, letting the HTTP threads answer meanwhile. */
    public void idle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            destroyFinished();
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper 20 ms of its clock a step and lets the HTTP threads answer, until the
     * condition holds (at most 15 s).
     */
    public void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 375; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            destroyFinished();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("not reached in 15 s; backend saw " + server.getRequestLog(), condition.call());
    }

    // ------------------------------------------------------------------ services and uploads

    /** The app's services that run, as the system would have them (Robolectric only records starts and stops). */
    private final java.util.Map<String, android.app.Service> services = new java.util.LinkedHashMap<>();

    /**
     * Does what the system does with the services the app asked to stop and to start since the
     * last call (stops first): destroys the stopped ones, creates the started ones and hands them
     * their start command; the running ones are listed by ActivityManager.getRunningServices.
     * Call it while waiting (e.g. inside a waitFor condition).
     */
    public void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            android.app.Service service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.onDestroy();
            }
        }
        boolean started = false;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            android.app.Service service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create().get();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, service);
            }
            started = true;
            listRunningServices();
            service.onStartCommand(intent, 0, 1);
        }
        if (!started) {
            listRunningServices();
        }
    }

    private void listRunningServices() {
        List<android.app.ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
            info.service = new android.content.ComponentName(app, name);
            running.add(info);
        }
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /**
     * Lets the app's HTTPS clients trust the backend's object store (its certificate for
     * 127.0.0.1, stubserver's oss-standin.p12) and check host names as Android does. Uploads
     * (UploadLiveControler's OSS client) need it.
     */
    public static void trustObjectStore() throws IOException {
        java.io.File trustStore = java.io.File.createTempFile("oss-standin", ".p12");
        trustStore.deleteOnExit();
        try (InputStream in = BackendServer.class.getResourceAsStream("/oss-standin.p12")) {
            java.nio.file.Files.copy(in, trustStore.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stubserver");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        javax.net.ssl.HttpsURLConnection.setDefaultHostnameVerifier(okhttp3.internal.tls.OkHostnameVerifier.INSTANCE);
    }

    /** The next screen the app starts, once the HTTP answers that start it came. */
    public Intent awaitScreen() throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextScreen()) != null);
        return next[0];
    }

    /** A session token of the user of the phone, signed in on another device. */
    public String tokenOf(String phone) throws Exception {
        get("api/v1/user/getCheckCode.json?phone=" + phone);
        String code = new JSONObject(get("stub/sms?phone=" + phone)).getString("code");
        return new JSONObject(get("api/v1/user/register.json?phone=" + phone + "&checkCode=" + code))
                .getJSONObject("user").getString("token");
    }

    /** A recharge of the ticket product (its id) from the user's phone by alipay, paid: the pay provider's notice. */
    public void rechargePaid(String productId, String token) throws Exception {
        get("stub/payNotify?orderId=" + call("api/v1/firePay/buyTicket.json?productId=" + productId + "&channel=alipay", token).getString("orderId"));
    }

    /** A request of that user on the backend, its answer. */
    public JSONObject call(String path, String token) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestProperty("token", token);
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }
}
