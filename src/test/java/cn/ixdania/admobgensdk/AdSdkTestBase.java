package cn.ixdania.admobgensdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;
import cn.ixdania.admobgensdk.ad.splash.ADMobGenSplashView;
import cn.ixdania.admobgensdk.biz.loader2.AdManager;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.entity.ADMobGenSdkConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.BackendServer;

/**
 * The bundled ad SDK against the stand-in backend: its config service (url_admobgen_api) and its
 * own ad network (url_admobile_api) on 127.0.0.1, an app's visible activity to show ads in.
 */
public abstract class AdSdkTestBase {
    /** The app id the backend's seed knows. */
    protected static final String APP_ID = "YOUR_ADMOBGEN_APP_ID";

    protected BackendServer server;
    protected Activity activity;

    @Before
    public void startBackendAndActivity() throws Exception {
        // The SDK keeps its state in singletons; each test starts from a fresh app.
        com.belvilor.android.firebull.AppHost.forgetAdSdk();

        server = BackendServer.start(0, null);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("waqu_prefs", Context.MODE_PRIVATE).edit()
                .putString("url_admobgen_api", server.getBaseUrl() + "admobgen/")
                .putString("url_admobile_api", server.getBaseUrl())
                .commit();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup().visible();
        controller.windowFocusChanged(true);
        activity = controller.get();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Starts the SDK as an app does and waits for its config from the backend. */
    protected void initSdk() {
        ADMobGenSDK.instance().initSdk(activity, new ADMobGenSdkConfig.Builder()
                .appId(APP_ID).platforms("AdMob", "toutiao", "gdt").build());
        waitFor(() -> AdManager.getInstance().isConfigLoaded());
    }

    /**
     * Runs the main looper, 20 ms of its clock a step with a frame drawn each step, and lets the
     * HTTP threads answer, until the condition holds (at most 400 steps).
     */
    protected void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 400; i++) {
                idleFor(20);
                // Robolectric draws nothing, so an invalidate brings no new frame: the test draws one.
                activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
            assertTrue("condition not reached in 8 s; backend saw " + server.getRequestLog()
                    + ", reports " + server.getAdReports(), condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets time pass on the main looper (delayed exposure checks, timers). */
    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /**
     * The page of every ad WebView under root has loaded, as a WebView reports it; Robolectric's
     * WebView renders nothing, so the page's height is given here.
     */
    protected static void finishPages(View root) {
        for (WebView web : find(root, WebView.class)) {
            web.setMinimumHeight(120);
            if (shadowOf(web).getWebViewClient() != null) {
                shadowOf(web).getWebViewClient().onPageFinished(web, null);
            }
        }
    }

    protected static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /** A splash as an app shows one at launch, in the activity's layout, up to its exposure. */
    protected ADMobGenSplashView showSplash(final Calls calls) {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ADMobGenSplashView splash = new ADMobGenSplashView(activity);
        root.addView(splash);
        splash.setListener(new ADMobGenSplashAdListener() {
            @Override public void onADExposure() { calls.add("exposure"); }
            @Override public void onADReceiv() { calls.add("receive"); }
            @Override public void onADClick() { calls.add("click"); }
            @Override public void onADFailed(String error) { calls.add("failed " + error); }
            @Override public void onAdClose() { calls.add("close"); }
        });
        splash.loadAd();
        waitFor(() -> calls.has("receive"));
        finishPages(splash);
        waitFor(() -> calls.has("exposure"));
        return splash;
    }

    /** Waits until the backend has the SDK's report of that event ("platform adType_adIndex event"). */
    protected void waitForReport(String report) {
        waitFor(() -> server.getAdReports().contains(report));
    }

    /** Callbacks heard by a test's listener, in order. */
    protected static class Calls {
        public final List<String> list = new ArrayList<>();

        public void add(String call) {
            list.add(call);
        }

        public boolean has(String call) {
            return list.contains(call);
        }

        @Override
        public String toString() {
            return list.toString();
        }
    }
}
