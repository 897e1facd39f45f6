package cn.ixdania.admobgensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.ixdania.admobgensdk.ad.splash.ADMobGenSplashView;
import cn.ixdania.admobgensdk.admob.view.SplashAdCustom;
import cn.ixdania.admobgensdk.biz.frequency.FrequencyCache;
import cn.ixdania.admobgensdk.biz.loader2.AdExtraManager;
import cn.ixdania.admobgensdk.biz.loader2.AdManager;
import cn.ixdania.admobgensdk.biz.loader2.AdSlotPool;
import cn.ixdania.admobgensdk.biz.model.AdEntry;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.entity.ADMobGenSdkConfig;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** How the SDK starts and which platform it asks, in which order, how often. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkRulesTest extends AdSdkTestBase {

    @Test
    public void initSdkRefusesPlatformsWithoutAdMobAndAsksNothing() {
        final ADMobGenSdkConfig withoutAdMob = new ADMobGenSdkConfig.Builder()
                .appId(APP_ID).platforms("toutiao", "gdt").build();
        RuntimeException refused = assertThrows(RuntimeException.class,
                () -> ADMobGenSDK.instance().initSdk(activity, withoutAdMob));
        assertTrue(refused.getMessage(), refused.getMessage().contains("PLAFORM_ADMOB"));
        idleFor(500);
        assertFalse(AdManager.getInstance().isConfigLoaded());
        assertTrue(server.getRequestLog().toString(), server.getRequestLog().isEmpty());
    }

    /** Shows a splash; answers whether its ad came from the SDK's own network (AdMob). */
    private boolean showSplashFromOwnNetwork() {
        ADMobGenSplashView splash = showSplash(new Calls());
        boolean ownNetwork = !find(splash, SplashAdCustom.class).isEmpty();
        splash.destroy();
        return ownNetwork;
    }

    @Test
    public void platformsGoByPriorityAndOneAtItsDailyCapGoesLast() {
        initSdk();
        // The backend lists gdt (priority 2) before AdMob (priority 1, at most 1 show a day).
        final List<AdEntry> entries = AdExtraManager.getInstance().getAdEntries(false, "startup", 0, true);
        FrequencyCache slot = AdSlotPool.getInstance().getSlot("startup", 0);
        assertEquals(Arrays.asList("AdMob", "gdt"), slot.filterByFrequency(entries));

        assertTrue("first splash from AdMob", showSplashFromOwnNetwork());
        assertEquals(Arrays.asList("gdt", "AdMob"), slot.filterByFrequency(entries));
        assertFalse("second splash from gdt", showSplashFromOwnNetwork());
        waitForReport("gdt startup_0 display");

        // The cap holds: more shows do not count past it, and the count is kept for the day.
        slot.recordShow("AdMob");
        assertEquals(1, slot.records.get("AdMob").getFreCount());
        waitFor(() -> new FrequencyCache("startup", 0).filterByFrequency(entries).equals(Arrays.asList("gdt", "AdMob")));
    }
}
