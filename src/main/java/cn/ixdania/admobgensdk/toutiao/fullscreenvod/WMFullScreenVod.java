/*
 * Wraps one loaded full-screen video ad so it can be shown at most once and its interaction events
 * reach the library's listener. The constructor turns on the download bar, registers an
 * interaction listener that forwards exposure, click, close, completion and skip with this wrapper
 * as the source, and sets a download listener. release drops both references, after which
 * callbacks are ignored and showFullScreenVod does nothing.
 */
package cn.ixdania.admobgensdk.toutiao.fullscreenvod;

import android.app.Activity;

import cn.ixdania.admobgensdk.ad.fullscreenvod.IADMobGenFullScreenVod;
import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenFullScreenVodAdListener;
import cn.ixdania.admobgensdk.toutiao.listener.AdDownloadListener;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

/**
 * 穿山甲全屏视频广告
 */
public class WMFullScreenVod implements IADMobGenFullScreenVod {
  public SimpleADMobGenFullScreenVodAdListener listener;

  /**
   * Set just before the first show; hasShown then turns any later show call into a no-op.
   */
  public boolean shown;

  public TTFullScreenVideoAd ad;

  public WMFullScreenVod(SimpleADMobGenFullScreenVodAdListener listener, TTFullScreenVideoAd ad) {
    this.listener = listener;
    this.ad = ad;

    setupListeners();
  }

  @Override
  public boolean hasExpired() {
    // Never reports expiry, so the expiry check in showFullScreenVod never blocks a show.
    return false;
  }

  @Override
  public boolean hasShown() {
    return shown;
  }

  public void release() {
    this.listener = null;
    ad = null;
  }

  @Override
  public void showFullScreenVod(Activity activity) {
    // Needs a live ad and an activity; the flag is set before the SDK call, so a second call
    // cannot show the ad again even if the first call throws.
    if (ad != null && activity != null && !hasShown() && !hasExpired()) {
      shown = true;
      ad.showFullScreenVideoAd(activity);
    }
  }

  private void setupListeners() {
    // No listeners are attached when the wrapper is constructed with a null ad.
    if (ad == null) {
      return;
    }

    ad.setShowDownLoadBar(true);

    ad.setFullScreenVideoAdInteractionListener(
        new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

          @Override
          public void onAdShow() {
            // Each callback checks the listener because release may have cleared it while the SDK
            // still holds this interaction listener.
            if (listener != null) {
              listener.onADExposure(WMFullScreenVod.this);
            }
          }

          @Override
          public void onAdVideoBarClick() {
            if (listener != null) {
              listener.onADClick(WMFullScreenVod.this);
            }
          }

          @Override
          public void onAdClose() {
            if (listener != null) {
              listener.onADClose(WMFullScreenVod.this);
            }
          }

          @Override
          public void onVideoComplete() {
            if (listener != null) {
              listener.onVideoComplete(WMFullScreenVod.this);
            }
          }

          @Override
          public void onSkippedVideo() {
            if (listener != null) {
              listener.onSkipVideo(WMFullScreenVod.this);
            }
          }

        });

    ad.setDownloadListener(new AdDownloadListener());
  }
}
