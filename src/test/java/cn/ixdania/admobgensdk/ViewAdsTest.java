/*
 * Tests the ads the SDK shows inside the caller's views or its own dialog: splash, banner, feed
 * information and interstitial, all served by AdMob. Each test records the listener callbacks and
 * taps the ad's click view, which is found by type in the view tree. It then compares the recorded
 * order with the expected one, waits for the SDK's click report and waits for a display request on
 * the stub server.
 */
package cn.ixdania.admobgensdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixdania.admobgensdk.ad.banner.ADMobGenBannerView;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;
import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.ad.information.IADMobGenInformation;
import cn.ixdania.admobgensdk.ad.interstitial.ADMobGenInterstitial;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenInterstitialAdListener;
import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenInformationAdListener;
import cn.ixdania.admobgensdk.ad.splash.ADMobGenSplashView;
import cn.ixdania.admobgensdk.biz.widget.AdContainerView;
import cn.ixdania.admobgensdk.entity.IADMobGenInterstitial;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Ads the SDK shows in the caller's views, loaded from its own ad network (platform AdMob). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewAdsTest extends AdSdkTestBase {

    @Test
    public void splashIsReceivedShownClickedAndSkipped() {
        initSdk();
        final Calls calls = new Calls();
        // showSplash comes from the test base, and it is handed the recorder the listener writes
        // into.
        ADMobGenSplashView splash = showSplash(calls);
        // The click goes to the top click view of the first AdContainerView in the splash.
        find(splash, AdContainerView.class).get(0).getTopClickView().performClick();
        // The skip button comes a moment after the ad.
        waitFor(() -> !find(splash, TextView.class).isEmpty());
        // The first TextView to appear is tapped as the skip button, and that tap gives close.
        find(splash, TextView.class).get(0).performClick();
        // Close is asserted with no wait after the tap, so it has to come during the click.
        assertEquals("[receive, exposure, click, close]", calls.toString());
        waitForReport("AdMob startup_0 click");
        // The splash display is reported on the startup path.
        waitFor(() -> server.getRequestLog().contains("/admobile/report/startup/display"));
    }

    @Test
    public void bannerLoadsWhenOnScreenAndIsShownAndClicked() {
        initSdk();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        final Calls calls = new Calls();
        ADMobGenBannerView banner = new ADMobGenBannerView(activity);
        // The banner is attached to the root, at full width and wrapped height, before loadAd is
        // called.
        root.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        banner.setListener(new ADMobGenBannerAdListener() {
            @Override public void onADExposure() { calls.add("exposure"); }
            @Override public void onADReceiv() { calls.add("receive"); }
            @Override public void onADClick() { calls.add("click"); }
            @Override public void onADFailed(String error) { calls.add("failed " + error); }
            @Override public void onAdClose() { calls.add("close"); }
        });
        // The banner asks for its ad once it is drawn on screen.
        banner.loadAd();
        // Only the receive is awaited here; the exposure is checked after finishPages.
        waitFor(() -> calls.has("receive"));

        finishPages(banner);
        // The exposure is awaited only after finishPages has run on the banner.
        waitFor(() -> calls.has("exposure"));
        find(banner, AdContainerView.class).get(0).getTopClickView().performClick();
        // The click callback has to arrive during performClick, since the assertion follows at
        // once.
        assertEquals("[receive, exposure, click]", calls.toString());
        waitForReport("AdMob banner_0 click");
        // The banner display is reported on the banner path.
        waitFor(() -> server.getRequestLog().contains("/admobile/report/banner/display"));
    }

    @Test
    public void informationIsReceivedRenderedInTheFeedShownAndClicked() {
        initSdk();
        final FrameLayout feed = new FrameLayout(activity);
        activity.setContentView(feed);
        final Calls calls = new Calls();
        ADMobGenInformation information = new ADMobGenInformation(activity);
        information.setListener(new SimpleADMobGenInformationAdListener() {
            @Override public void onADReceiv(IADMobGenInformation ad) {
                calls.add("receive");
                // As a feed does: the ad's view goes into the list and is rendered.
                feed.addView(ad.getInformationAdView());
                // The view is added to the feed before render, as in the gdt video test.
                ad.render();
            }
            @Override public void onADExposure(IADMobGenInformation ad) { calls.add("exposure"); }
            @Override public void onADClick(IADMobGenInformation ad) { calls.add("click"); }
            @Override public void onADFailed(String error) { calls.add("failed " + error); }
        });
        information.loadAd();
        waitFor(() -> calls.has("receive"));

        // As with the banner, the exposure is awaited only after finishPages has run on the feed.
        finishPages(feed);
        waitFor(() -> calls.has("exposure"));
        // The feed's first AdContainerView carries the click view that is tapped.
        find(feed, AdContainerView.class).get(0).getTopClickView().performClick();
        assertEquals("[receive, exposure, click]", calls.toString());
        waitForReport("AdMob flow_0 click");
        // The information ad's display is reported on the flow path.
        waitFor(() -> server.getRequestLog().contains("/admobile/report/flow/display"));
    }

    @Test
    public void interstitialIsReceivedShownInADialogClickedAndClosed() {
        initSdk();
        final Calls calls = new Calls();
        ADMobGenInterstitial interstitial = new ADMobGenInterstitial(activity);
        interstitial.setListener(new ADMobGenInterstitialAdListener() {
            @Override public void onADReceive(IADMobGenInterstitial ad) {
                calls.add("receive");
                // The interstitial is shown from inside onADReceive, and the dialog it opens is
                // where the exposure comes from.
                ad.show(activity);
            }
            @Override public void onADExposure(IADMobGenInterstitial ad) { calls.add("exposure"); }
            @Override public void onADClick(IADMobGenInterstitial ad) { calls.add("click"); }
            @Override public void onADClose(IADMobGenInterstitial ad) { calls.add("close"); }
            @Override public void onADFailed(String error) { calls.add("failed " + error); }
        });
        interstitial.loadAd();
        waitFor(() -> calls.has("exposure"));

        // The latest dialog is taken as the interstitial, and its ImageViews are found in tree
        // order.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<ImageView> images = find(dialog.getWindow().getDecorView(), ImageView.class);
        // The order matters: the picture tap gives the click, and only then does the close tap
        // give close.
        images.get(0).performClick();           // the ad's picture
        images.get(images.size() - 1).performClick();  // the close button
        waitFor(() -> calls.has("close"));
        assertEquals("[receive, exposure, click, close]", calls.toString());
        waitForReport("AdMob interstitial_0 click");
        // The interstitial's display is checked on the startup display path, the same path the
        // splash uses.
        waitFor(() -> server.getRequestLog().contains("/admobile/report/startup/display"));
    }
}
