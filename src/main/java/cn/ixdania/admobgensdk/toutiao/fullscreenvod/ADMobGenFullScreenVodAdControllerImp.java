/*
 * Requests one full-screen video ad through the ad SDK and keeps the wrapper that receives its
 * load result. loadAd picks the video orientation from the activity's requested orientation, sizes
 * the slot from the screen in dp, lazily obtains a cached TTAdNative and starts the load with a
 * new FullScreenVodAdWrapper built around the caller's listener. Each load replaces the stored
 * wrapper, so destroyAd destroys only the most recent one, besides dropping the cached TTAdNative.
 */
package cn.ixdania.admobgensdk.toutiao.fullscreenvod;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.fullscreenvod.ADMobGenFullScreenVod;
import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenFullScreenVodAdListener;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenFullScreenVodAdController;
import cn.ixdania.admobgensdk.toutiao.SdkInitImp;
import cn.ixdania.admobgensdk.toutiao.listener.FullScreenVodAdWrapper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;

/**
 * 穿山甲全屏视频广告代理类
 */
public class ADMobGenFullScreenVodAdControllerImp implements IADMobGenFullScreenVodAdController {

  public TTAdNative adNative;

  public FullScreenVodAdWrapper fullScreenVodAd;

  /**
   * Builds the TTAdNative once from the first ad's activity and caches it; returns null while
   * SdkInitImp has no ad manager, and loadAd then returns false.
   */
  private TTAdNative getAdNative(IADMobGenAd ad) {
    if (adNative == null) {
      TTAdManager adManager = SdkInitImp.getAdManager();
      if (adManager != null) {
        adNative = adManager.createAdNative(ad.getActivity());
      }
    }
    return adNative;
  }

  @Override
  public void destroyAd() {
    try {
      adNative = null;

      if (fullScreenVodAd != null) {
        fullScreenVodAd.destroy();
        fullScreenVodAd = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Counts only the three landscape requested orientations as horizontal; any other value, and a
   * null activity, count as not horizontal.
   */
  public boolean isHorizontal(Activity activity) {
    if (activity == null) {
      return false;
    }
    boolean r = false;
    final int orientation = activity.getRequestedOrientation();

    if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
      r = true;
    } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
      r = true;
    } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
      r = true;
    }
    return r;
  }

  @Override
  public boolean loadAd(IADMobGenAd ad, IADMobGenConfiguration configuration,
      SimpleADMobGenFullScreenVodAdListener adListener) {
    if (ad != null && !ad.isDestroy() && configuration != null) {

      String fullScreenVideoId = configuration.getFullScreenVideoId(ad.getAdIndex());

      int orientation = TTAdConstant.VERTICAL;
      // Vertical is chosen only for an ADMobGenFullScreenVod whose activity does not request
      // landscape; any other ad type gets horizontal, whatever its orientation.
      if (ad instanceof ADMobGenFullScreenVod && !isHorizontal(ad.getActivity())) {
        orientation = TTAdConstant.VERTICAL;
      } else {
        orientation = TTAdConstant.HORIZONTAL;
      }

      // Screen size in dp, e.g. 1080x1920 px at density 3.0 gives 360x640; both values are
      // truncated to int for the image size.
      float widthDp, heightDp, density = ad.getActivity().getResources().getDisplayMetrics().density;
      widthDp = ADMobGenSDK.instance().getScreenWidth(ad.getActivity()) / density;
      heightDp = ADMobGenSDK.instance().getScreenHeight(ad.getActivity()) / density;

      AdSlot adSlot = new AdSlot.Builder().setCodeId(fullScreenVideoId).setSupportDeepLink(true)
          .setImageAcceptedSize((int) widthDp, (int) heightDp)
          .setOrientation(orientation).build();
      TTAdNative ttAdNative = getAdNative(ad);

      if (ttAdNative == null) {
        return false;
      }

      FullScreenVodAdWrapper adWrapper = new FullScreenVodAdWrapper(adListener);

      // Stored before the load starts so destroyAd can reach the wrapper whether or not the SDK
      // has reported a result yet.
      fullScreenVodAd = adWrapper;

      ttAdNative.loadFullScreenVideoAd(adSlot, adWrapper);
    } else {
      return false;
    }

    // True means the request was started, not that an ad loaded.
    return true;
  }
}
