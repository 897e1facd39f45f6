/*
 * Checks that a feed ad served by gdt from a video position reports itself as a video and passes
 * its video callbacks to the listener the test sets on it. The test first rewrites the backend
 * seed so that only gdt serves the flow slot, and only from a video position id. It then restarts
 * the stub server on the rewritten seed and stores the server's URLs in shared preferences. After
 * that it starts the SDK, loads the ad and compares the recorded callbacks with one expected
 * sequence.
 */
package cn.ixdania.admobgensdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.widget.FrameLayout;

import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.ad.information.IADMobGenInformation;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenVideoListener;
import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenInformationAdListener;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.BackendServer;

/** A feed ad from gdt that is a video: the SDK's holder tells so and passes on its video events. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GdtVideoInformationTest extends AdSdkTestBase {

    @Test
    public void gdtVideoFeedAdPassesOnItsVideoEvents() throws Exception {
        // The rewritten backend and the stored URLs are in place before initSdk runs, so the SDK
        // started next is pointed at the new server.
        useBackendWithGdtVideoFeed();
        initSdk();
        final FrameLayout feed = new FrameLayout(activity);
        activity.setContentView(feed);
        final Calls calls = new Calls();
        ADMobGenInformation information = new ADMobGenInformation(activity);
        information.setListener(new SimpleADMobGenInformationAdListener() {
            @Override public void onADReceiv(IADMobGenInformation ad) {
                // Putting isVideo into the recorded text means the expected "receive video true"
                // proves the holder reports the ad as a video.
                calls.add("receive video " + ad.isVideo());
                // The video listener is set inside onADReceiv, before render, so the load and
                // start events that come after rendering reach it.
                ad.setADMobGenVideoListener(new ADMobGenVideoListener() {
                    @Override public void onVideoLoad(IADMobGenInformation i) { calls.add("load"); }
                    @Override public void onVideoStart(IADMobGenInformation i) { calls.add("start"); }
                    @Override public void onVideoPause(IADMobGenInformation i) { calls.add("pause"); }
                    // The result is "complete true" only when the callback passes the same holder
                    // object that onADReceiv got; the check is by identity, not equality.
                    @Override public void onVideoComplete(IADMobGenInformation i) { calls.add("complete " + (i == ad)); }
                    // The error message is kept in the record, so an error shows up in the string
                    // compared at the end.
                    @Override public void onVideoError(IADMobGenInformation i, String msg) { calls.add("error " + msg); }
                });
                // The ad's view is attached to the feed before render is called on it.
                feed.addView(ad.getInformationAdView());
                ad.render();
            }
            @Override public void onADExposure(IADMobGenInformation ad) { calls.add("exposure"); }
            @Override public void onADFailed(String error) { calls.add("failed " + error); }
        });
        information.loadAd();
        // The wait targets "complete true", the last expected entry, so a completion carrying
        // another holder does not end it.
        waitFor(() -> calls.has("complete true"));
        // The whole list is compared, so an extra pause, error or failed entry, a missing event or
        // a changed order all fail the test.
        assertEquals("[receive video true, exposure, load, start, complete true]", calls.toString());
    }

    /** The seed's backend, its feed slot (flow) served by gdt alone from a video position. */
    private void useBackendWithGdtVideoFeed() throws Exception {
        JsonObject seed;
        // The seed is read from the classpath resource next to BackendServer as UTF-8, and
        // try-with-resources closes the reader.
        try (InputStreamReader in = new InputStreamReader(BackendServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        JsonObject admobgen = seed.getAsJsonObject("admobgen");
        for (JsonElement platform : admobgen.getAsJsonArray("platforms")) {
            // For each platform whose sdkName is "gdt", position "0" of its default slot gets the
            // posId "gdt-feed-video-0". Any missing level in this chain throws.
            if ("gdt".equals(platform.getAsJsonObject().get("sdkName").getAsString())) {
                platform.getAsJsonObject().getAsJsonObject("adSlots").getAsJsonObject("default")
                        .getAsJsonObject("0").addProperty("posId", "gdt-feed-video-0");
            }
        }
        for (JsonElement slot : admobgen.getAsJsonArray("adEntries")) {
            // Every adEntries element with adType "flow" loses its entry at index 0, so this
            // relies on AdMob being listed first there.
            if ("flow".equals(slot.getAsJsonObject().get("adType").getAsString())) {
                slot.getAsJsonObject().getAsJsonArray("entries").remove(0); // AdMob's
            }
        }
        // The edited seed goes to a temp file that is deleted when the JVM exits.
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The old server is stopped before the field is replaced, so later getBaseUrl and
        // request-log checks use the new server.
        server.stop();
        server = BackendServer.start(0, file.getPath());
        // The admobgen URL gets the "admobgen/" suffix and the admobile URL is the bare base URL;
        // commit writes synchronously, so both are stored before the method returns.
        RuntimeEnvironment.getApplication().getSharedPreferences("waqu_prefs", Context.MODE_PRIVATE).edit()
                .putString("url_admobgen_api", server.getBaseUrl() + "admobgen/")
                .putString("url_admobile_api", server.getBaseUrl())
                .commit();
    }
}
