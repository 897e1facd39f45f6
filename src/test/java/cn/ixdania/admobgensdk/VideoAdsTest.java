/*
 * Tests the video ad types: the reward and full-screen videos and the aggregate reward from AdMob,
 * the draw video from toutiao, and the parsing of a reward video by zalverio's client. Most of
 * these tests load the ad through the SDK and show it. They wait for the exposure, then take the
 * latest dialog and drive its views, which are found by type and position. A tap on the
 * VideoAdView gives the click, a faked player completion ends the video, and the first or last
 * TextView serves as a button. The parser test skips the SDK listeners and checks the fields of
 * the loaded NativeRewardAd directly.
 */
package cn.ixdania.admobgensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.ixdania.admobgensdk.ad.drawvod.ADMobGenDrawVod;
import cn.ixdania.admobgensdk.ad.fullscreenvod.ADMobGenFullScreenVod;
import cn.ixdania.admobgensdk.ad.fullscreenvod.IADMobGenFullScreenVod;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenDrawVodListener;
import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenAggregateRewardAdListener;
import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenFullScreenVodAdListener;
import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenRewardVodAdListener;
import cn.ixdania.admobgensdk.ad.reward.ADMobGenAggregateRewardAd;
import cn.ixdania.admobgensdk.ad.reward.IADMobGenAggregateReward;
import cn.ixdania.admobgensdk.ad.rewardvod.ADMobGenRewardVod;
import cn.ixdania.admobgensdk.ad.rewardvod.IADMobGenRewardVod;
import cn.ixdania.admobgensdk.biz.loader2.AdExtraManager;
import cn.ixdania.admobgensdk.entity.IADMobGenAggregateRewardClient;
import cn.ixdania.admobgensdk.entity.IADMobGenDrawVod;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import zalverio.library.ad.listener.AdLoadListener;
import zalverio.library.ad.model.IAdmNativeAd;
import zalverio.library.core.AdClientFactory;
import zalverio.library.loader.nativead.NativeRewardAd;
import zalverio.library.view.VideoAdView;

/** Video ads: the reward and full-screen videos of the SDK's own network, the draw video of a platform. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoAdsTest extends AdSdkTestBase {

    /** The full-screen player of the dialog the SDK shows: the video plays to its end, as the player reports it. */
    private static void playToTheEnd(View root) {
        // The first VideoView in the tree is used; if there is none, get(0) throws.
        VideoView player = find(root, VideoView.class).get(0);
        // Under Robolectric no video plays, so the end is raised by calling the completion
        // listener that the player registered, found through its shadow. Null is passed as the
        // MediaPlayer, so this works only while that listener ignores its argument.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
    }

    @Test
    public void rewardVideoIsReceivedShownClickedRewardedAndClosed() {
        initSdk();
        final Calls calls = new Calls();
        ADMobGenRewardVod rewardVod = new ADMobGenRewardVod(activity);
        rewardVod.setListener(new SimpleADMobGenRewardVodAdListener() {
            @Override public void onADReceiv(IADMobGenRewardVod ad) { calls.add("receive"); }
            @Override public void onVideoCached(IADMobGenRewardVod ad) {
                calls.add("cached");
                // Showing is started from onVideoCached, so the video is shown only after it is
                // cached; the exposure follows the show.
                ad.showRewardVideo(activity);
            }
            @Override public void onADExposure(IADMobGenRewardVod ad) { calls.add("exposure"); }
            @Override public void onADClick(IADMobGenRewardVod ad) { calls.add("click"); }
            @Override public void onReward(IADMobGenRewardVod ad) { calls.add("reward"); }
            @Override public void onVideoComplete(IADMobGenRewardVod ad) { calls.add("complete"); }
            @Override public void onADClose(IADMobGenRewardVod ad) { calls.add("close"); }
            @Override public void onADFailed(String error) { calls.add("failed " + error); }
        });
        rewardVod.loadAd();
        waitFor(() -> calls.has("exposure"));

        // The latest dialog is taken as the reward screen, and its decor view is the root searched
        // for views.
        View screen = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // A tap on the VideoAdView gives the click.
        find(screen, VideoAdView.class).get(0).performClick();
        // Ending the video gives reward and then complete; only after this does the close button
        // appear.
        playToTheEnd(screen);
        List<TextView> texts = find(screen, TextView.class);
        texts.get(texts.size() - 1).performClick();  // the close button shown at the end
        waitFor(() -> calls.has("close"));
        // Reward comes before complete in the expected order.
        assertEquals("[receive, cached, exposure, click, reward, complete, close]", calls.toString());
        waitForReport("AdMob rewardvod_0 click");
        // The reward is also reported on the server's vod reward path.
        waitFor(() -> server.getRequestLog().contains("/admobile/report/vod/reward"));
    }

    @Test
    public void fullScreenVideoIsReceivedShownClickedAndSkipped() {
        initSdk();
        final Calls calls = new Calls();
        ADMobGenFullScreenVod fullScreenVod = new ADMobGenFullScreenVod(activity);
        fullScreenVod.setListener(new SimpleADMobGenFullScreenVodAdListener() {
            @Override public void onADReceive(IADMobGenFullScreenVod ad) { calls.add("receive"); }
            @Override public void onVideoCached(IADMobGenFullScreenVod ad) {
                calls.add("cached");
                // As with the reward video, the full-screen video is shown only once onVideoCached
                // is called.
                ad.showFullScreenVod(activity);
            }
            @Override public void onADExposure(IADMobGenFullScreenVod ad) { calls.add("exposure"); }
            @Override public void onADClick(IADMobGenFullScreenVod ad) { calls.add("click"); }
            @Override public void onSkipVideo(IADMobGenFullScreenVod ad) { calls.add("skip"); }
            @Override public void onVideoComplete(IADMobGenFullScreenVod ad) { calls.add("complete"); }
            @Override public void onADClose(IADMobGenFullScreenVod ad) { calls.add("close"); }
            @Override public void onADFailed(String error) { calls.add("failed " + error); }
        });
        fullScreenVod.loadAd();
        waitFor(() -> calls.has("exposure"));

        View screen = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(screen, VideoAdView.class).get(0).performClick();
        // The skip button comes after the ad's skipTime (5 s).
        final List<TextView> texts = find(screen, TextView.class);
        // The list is taken before the skip button shows, so the button must already exist,
        // hidden, as the last TextView.
        final TextView skip = texts.get(texts.size() - 1);
        // The wait lasts through the skip time before the button becomes visible.
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        skip.performClick();
        waitFor(() -> calls.has("close"));
        // A skipped video gives skip and close but no complete.
        assertEquals("[receive, cached, exposure, click, skip, close]", calls.toString());
        waitForReport("AdMob fullscreenvod_0 click");
        // Closing is reported on the vod video_close path.
        waitFor(() -> server.getRequestLog().contains("/admobile/report/vod/video_close"));
    }

    @Test
    public void drawVideoFromThePlatformIsReceivedRenderedShownAndTapped() {
        initSdk();
        final FrameLayout pager = new FrameLayout(activity);
        activity.setContentView(pager);
        final Calls calls = new Calls();
        ADMobGenDrawVod drawVod = new ADMobGenDrawVod(activity);
        drawVod.setListener(new ADMobGenDrawVodListener() {
            @Override public void onADReceiv(List<IADMobGenDrawVod> ads) {
                IADMobGenDrawVod ad = ads.get(0);
                calls.add("receive " + ad.getPlatform());
                // The ad's view goes into the pager before render is called.
                pager.addView(ad.getView());
                ad.render();
            }
            @Override public void onADExposure(IADMobGenDrawVod ad) { calls.add("exposure"); }
            @Override public void onADClick(IADMobGenDrawVod ad) { calls.add("click"); }
            @Override public void onADFailed(String error) { calls.add("failed " + error); }
        });
        drawVod.loadAd();
        waitFor(() -> calls.has("exposure"));

        // The pager's first child is the draw video's view, and the assertion right after the
        // click means onADClick comes during it.
        pager.getChildAt(0).performClick();
        // The platform is recorded with the receive, and it is expected to be toutiao.
        assertEquals("[receive toutiao, exposure, click]", calls.toString());
        // The click report names the platform, toutiao, instead of AdMob.
        waitForReport("toutiao drawvod_0 click");
    }

    @Test
    public void aggregateRewardIsReceivedShownClickedForTheRewardAndClosedAfterItsCountdown() {
        initSdk();
        // The app registers itself as the aggregate reward's client.
        AdExtraManager.getInstance().callback = new IADMobGenAggregateRewardClient() {
        };
        final Calls calls = new Calls();
        ADMobGenAggregateRewardAd reward = new ADMobGenAggregateRewardAd(activity);
        reward.setListener(new SimpleADMobGenAggregateRewardAdListener() {
            @Override public void onADReceiv(IADMobGenAggregateReward ad) { calls.add("receive"); }
            @Override public void onADExposure(IADMobGenAggregateReward ad) { calls.add("exposure"); }
            @Override public void onADClick(IADMobGenAggregateReward ad) { calls.add("click"); }
            @Override public void onReward(IADMobGenAggregateReward ad) { calls.add("reward"); }
            @Override public void onADClose(IADMobGenAggregateReward ad) { calls.add("close"); }
            @Override public void onADFailed(String error) { calls.add("failed " + error); }
        });
        reward.loadAd();
        waitFor(() -> calls.has("exposure"));

        View screen = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<TextView> texts = find(screen, TextView.class);
        // Tapping the last TextView gives both the click and the reward.
        texts.get(texts.size() - 1).performClick();  // the reward button
        // The first TextView is the close control; it stays disabled until its countdown ends.
        final TextView close = texts.get(0);
        waitFor(() -> close.isEnabled());            // after the 5 s countdown
        close.performClick();
        waitFor(() -> calls.has("close"));
        assertEquals("[receive, exposure, click, reward, close]", calls.toString());
        // The aggregate reward reports its click under mixpos_0 and on the flow click path.
        waitForReport("AdMob mixpos_0 click");
        waitFor(() -> server.getRequestLog().contains("/admobile/report/flow/click"));
    }

    @Test
    public void adParserReadsTheVideoFieldsOfARewardVideoFromTheAdNetwork() {
        initSdk();
        final IAdmNativeAd[] loaded = new IAdmNativeAd[1];
        // zalverio's own client: the request is encrypted, the answer is read by AdParser.
        AdClientFactory.getInstance().createClient().loadAd(false, "REWARD_VIDEO", new AdLoadListener() {
            @Override public void onSuccess(IAdmNativeAd ad) { loaded[0] = ad; }
            // A failed load becomes an AssertionError carrying the error text.
            @Override public void onFailed(String error) { throw new AssertionError(error); }
        });
        waitFor(() -> loaded[0] != null);

        // The cast throws if the client returned another ad type.
        NativeRewardAd ad = (NativeRewardAd) loaded[0];
        // The expected URLs are built from the server's base URL, so they match whatever address
        // the server got.
        String base = server.getBaseUrl();
        assertEquals("Night fishing lamp", ad.getTitle());
        assertEquals(Collections.singletonList(base + "video/ad/vod.mp4"), ad.getVideoUrls());
        // Duration, video size and skip time must come through as 15, 1048576 and 3.
        assertEquals(15, ad.duration);
        assertEquals(1048576L, ad.videoSize);
        assertEquals(3, ad.skipTime);
        assertFalse(ad.canDismiss);  // a reward video is watched to its end; a full-screen one can be skipped
        // Start, reward and exposure each expect exactly one report URL on the vod paths.
        assertEquals(Collections.singletonList(base + "admobile/report/vod/video_start"), ad.startReports);
        assertEquals(Collections.singletonList(base + "admobile/report/vod/reward"), ad.rewardReports);
        assertEquals(Collections.singletonList(base + "admobile/report/vod/display"), ad.getExposureUrls());
        // No quarter reports are expected for this ad.
        assertTrue(ad.quarterReports.isEmpty());
    }
}
