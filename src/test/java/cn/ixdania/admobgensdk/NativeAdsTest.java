/*
 * Tests ads whose data the caller lays out itself: a plain native ad, a native unified ad inside
 * gdt's container, and a feed ad served to a web page through the JS bridge. Each test starts the
 * SDK and loads an ad. The first two build their views in onADReceiv and register them back with
 * the ad; the bridge test records the scripts the bridge sends to a WebView. Each test waits for
 * the exposure, then drives a click and checks the callback order. Finally it waits for the SDK's
 * click report and, in two of the tests, for the server's flow click request.
 */
package cn.ixdania.admobgensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.ixdania.admobgensdk.ad.js.AdmobileJsNativeAdInterface;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeListener;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeUnifiedListener;
import cn.ixdania.admobgensdk.ad.nativead.ADMobGenNative;
import cn.ixdania.admobgensdk.ad.nativead.ADMobGenNativeUnified;
import cn.ixdania.admobgensdk.biz.widget.nativeunified.ADMobGenNativeUnifiedContainer;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeAd;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeUnifiedAd;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Ads whose data the caller lays out itself, then hands its views back to the SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeAdsTest extends AdSdkTestBase {

    @Test
    public void nativeAdIsReceivedLaidOutShownAndClicked() {
        initSdk();
        final FrameLayout feed = new FrameLayout(activity);
        activity.setContentView(feed);
        final Calls calls = new Calls();
        ADMobGenNative nativeAd = new ADMobGenNative(activity);
        nativeAd.setListener(new ADMobGenNativeListener() {
            @Override public void onADReceiv(List<IADMobGenNativeAd> ads) {
                // Only the first ad is used; an empty list would throw here inside the callback.
                IADMobGenNativeAd ad = ads.get(0);
                calls.add("receive " + ad.getTitle());
                FrameLayout item = new FrameLayout(activity);
                TextView title = new TextView(activity);
                title.setText(ad.getTitle());
                item.addView(title);
                // The item takes the feed's full width and a fixed height of 200.
                feed.addView(item, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 200));
                // The title and the item are passed as the two single-view lists; the later click
                // on the feed's first child, which is this item, must come back as onADClick.
                ad.registerViewForInteraction(item, Collections.<View>singletonList(title), Collections.<View>singletonList(item));
            }
            @Override public void onADExposure(IADMobGenNativeAd ad) { calls.add("exposure"); }
            @Override public void onADClick(IADMobGenNativeAd ad) { calls.add("click"); }
            @Override public void onADFailed(String error) { calls.add("failed " + error); }
        });
        nativeAd.loadAd();
        // The click is sent only after the exposure has arrived.
        waitFor(() -> calls.has("exposure"));

        feed.getChildAt(0).performClick();
        // The assertion follows performClick with no wait, so onADClick has to be delivered during
        // the click itself.
        assertEquals("[receive Cat tree with hammock, exposure, click]", calls.toString());
        waitForReport("AdMob native_0 click");
        // The native ad's click reaches the server on the flow report path.
        waitFor(() -> server.getRequestLog().contains("/admobile/report/flow/click"));
    }

    @Test
    public void nativeUnifiedAdIsReceivedLaidOutShownAndClicked() {
        initSdk();
        final FrameLayout feed = new FrameLayout(activity);
        activity.setContentView(feed);
        final Calls calls = new Calls();
        // A one-element array lets the anonymous listener set the title view and the test body use
        // it afterwards.
        final TextView[] title = new TextView[1];
        ADMobGenNativeUnified unified = new ADMobGenNativeUnified(activity);
        unified.setListener(new ADMobGenNativeUnifiedListener() {
            @Override public void onADReceiv(List<IADMobGenNativeUnifiedAd> ads) {
                IADMobGenNativeUnifiedAd ad = ads.get(0);
                calls.add("receive " + ad.getTitle());
                // With the gdt platform in the app, the container's one child is gdt's container.
                ADMobGenNativeUnifiedContainer container = new ADMobGenNativeUnifiedContainer(activity);
                // NativeAdContainer is gdt's container, and the title view lives inside it.
                NativeAdContainer content = new NativeAdContainer(activity, null);
                title[0] = new TextView(activity);
                // The text shown is the ad's description, while the record uses its title.
                title[0].setText(ad.getDescription());
                content.addView(title[0], new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                container.addView(content);
                feed.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 200));
                // The outer container and the title view are both registered with the ad.
                ad.registerViewForInteraction(container, title[0]);
            }
            @Override public void onADExposure(IADMobGenNativeUnifiedAd ad) { calls.add("exposure"); }
            @Override public void onADClick(IADMobGenNativeUnifiedAd ad) { calls.add("click"); }
            @Override public void onADFailed(String error) { calls.add("failed " + error); }
        });
        unified.loadAd();
        waitFor(() -> calls.has("exposure"));

        // A tap on the title is passed on to the container as a touch.
        title[0].performClick();
        // Unlike the plain native test, this one waits for the click before asserting the order.
        waitFor(() -> calls.has("click"));
        assertEquals("[receive Cat tree with hammock, exposure, click]", calls.toString());
        // Only the SDK's click report is awaited here, not a request on the server.
        waitForReport("AdMob nativeunified_0 click");
    }

    @Test
    public void jsBridgeLoadsAFeedAdForThePageAndPassesOnItsExposureAndClick() {
        initSdk();
        // The page: a WebView whose script calls the bridge; what the bridge calls back is recorded.
        final List<String> scripts = new ArrayList<>();
        // This WebView subclass records each script instead of running it and never calls the
        // result callback, so the list holds exactly what the bridge sent, in order.
        WebView page = new WebView(activity) {
            @Override public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                scripts.add(script);
            }
        };
        activity.setContentView(page);
        AdmobileJsNativeAdInterface bridge = new AdmobileJsNativeAdInterface(activity, page);
        // The ready call comes before the load; the load asks with 0, 0 and the key "feed-1".
        bridge.onAdmobileJsNativeAdReady();
        bridge.loadAdmobileJsNativeAd(0, 0, "feed-1");
        // Two scripts are expected at this point: the ready notice and the success with the ad.
        waitFor(() -> scripts.size() >= 2);
        // The script itself is the assertion message, so a failure shows what was sent.
        assertTrue(scripts.get(0), scripts.get(0).startsWith("javascript:onAdmobileJsNativeAdReady('{"));
        // The success payload is JSON that carries the adKey and the ad's title.
        assertTrue(scripts.get(1), scripts.get(1).startsWith("javascript:onAdmobileJsNativeAdSuccess('{")
                && scripts.get(1).contains("\"adKey\":\"feed-1\"") && scripts.get(1).contains("Cat tree with hammock"));

        bridge.admobileJsNativeAdExposure("feed-1");
        // Exposure and click are addressed by the same key; the click passes eight numbers.
        bridge.admobileJsNativeAdClick("feed-1", 10, 20, 12, 22, 300, 150, 10, 20);
        // The two new scripts are expected at indices 2 and 3, exposure first and then click, each
        // naming the key.
        waitFor(() -> scripts.size() >= 4);
        assertEquals("javascript:onAdmobileJsNativeAdExposure('feed-1')", scripts.get(2));
        assertEquals("javascript:onAdmobileJsNativeAdClick('feed-1')", scripts.get(3));
        // The bridge's click is reported like a plain native ad's: as native_0 and on the flow
        // click path.
        waitForReport("AdMob native_0 click");
        waitFor(() -> server.getRequestLog().contains("/admobile/report/flow/click"));
    }
}
