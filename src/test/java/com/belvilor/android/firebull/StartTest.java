/*
 * Drives app start-up with Robolectric, from the launcher through sign-in to the home feed,
 * against a BackendServer reached through AppHost. Each test gets a fresh AppHost before it runs
 * and stops it afterwards, so backend state and sign-ins do not carry over between tests. The
 * tests check the signed-out launch, the signed-in launch, sign-out after a refused request, and
 * host discovery. Nearly every check polls with waitFor, because the app's answers arrive off the
 * test thread.
 */
package com.belvilor.android.firebull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.task.GetHostTask;
import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/**
 * The start job through the app's own classes as the manifest joins them (BullApplication, the
 * launcher LaunchActivity, MainActivity), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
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
    public void aSignedOutLaunchShowsTheSignInChoices() throws Exception {
        LaunchActivity launch = (LaunchActivity) host.launch();
        host.waitFor(() -> launch.mLoginLayout.isShown());
        assertTrue(launch.findViewById(R.id.tv_launch_login_phone).isShown());
        assertFalse(launch.isFinishing());
        // A null next screen means the signed-out launcher started no other activity and stays
        // put.
        assertNull(host.nextScreen());
    }

    @Test
    public void aSignedInLaunchOpensTheHomeFeedFromTheBackend() throws Exception {
        // The sign-in returns the intent it leads to; this test only checks its target and does
        // not open it.
        Intent signedIn = host.signInByPhone((LaunchActivity) host.launch(), "13900000009");
        assertEquals(MainActivity.class.getName(), signedIn.getComponent().getClassName());

        // The next launch goes straight to the home feed.
        Activity launch = host.launch();
        // The launcher's next intent is read only once it is finishing, after it has decided where
        // to go.
        host.waitFor(launch::isFinishing);
        Intent next = host.nextScreen();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = host.open(next);
        host.waitFor(() -> !AppHost.feedVideos(AppHost.homeFeed(main)).isEmpty());
        // Compared as sets, so feed order is ignored, but the feed must hold exactly the wids
        // listed in seed.json.
        assertEquals(seedVideos(), new HashSet<>(AppHost.feedVideos(AppHost.homeFeed(main))));
    }

    @Test
    public void a403SignsOutToTheLaunchScreen() throws Exception {
        Activity main = host.open(host.signInByPhone((LaunchActivity) host.launch(), "13900000010"));
        host.waitFor(() -> !AppHost.feedVideos(AppHost.homeFeed(main)).isEmpty());

        // The session ends on the backend; the feed's next request is refused with 403.
        host.endSessionOnBackend();
        // The refresh sends a request, and the 403 it gets back is what ends the session.
        AppHost.homeFeed(main).onRefresh();
        host.waitFor(() -> !Session.getInstance().isLogined());
        Intent next = host.nextScreen();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        LaunchActivity launch = (LaunchActivity) host.open(next);
        host.waitFor(() -> launch.mLoginLayout.isShown());
    }

    @Test
    public void hostDiscoveryStoresTheHostsItIsGiven() throws Exception {
        String base = host.server.getBaseUrl();
        // The first address that answers gives the hosts; one that refuses is passed over.
        PrefsUtil.saveCommonStringPrefs("url_host_list", "http://127.0.0.1:1/hosts.json," + base + "hosts.json");
        for (String key : AppHost.HOST_PREFS) {
            // Every host pref starts at the refusing address, so the later equality checks prove
            // the task rewrote each one.
            PrefsUtil.saveCommonStringPrefs(key, "http://127.0.0.1:1/");
        }
        // Clearing the static instance makes getInstance, at the end of the test, build from the
        // newly stored prefs.
        WaquAPI.instance = null;
        new GetHostTask().start();
        // Only url_wap_api is polled, and the loop below then checks every key.
        host.waitFor(() -> base.equals(PrefsUtil.getCommonStringPrefs("url_wap_api", "")));
        for (String key : AppHost.HOST_PREFS) {
            assertEquals(key, base, PrefsUtil.getCommonStringPrefs(key, ""));
        }
        assertEquals(base + "api/v1/video/hot.json", WaquAPI.getInstance().HOT_SNAP_LIST);
    }

    private static Set<String> seedVideos() throws Exception {
        Set<String> wids = new HashSet<>();
        // Reads seed.json from the classpath next to BackendServer and collects the wid of each
        // entry in its videos array.
        try (InputStreamReader in = new InputStreamReader(BackendServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            for (JsonElement video : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("videos")) {
                wids.add(video.getAsJsonObject().get("wid").getAsString());
            }
        }
        return wids;
    }
}
