/*
 * Requests draw-style express video ads through the ad SDK's TTAdNative and keeps every callback
 * wrapper it creates so they can be torn down together. loadAd builds an AdSlot sized to the full
 * screen in dp, lazily obtains a cached TTAdNative, and hands the slot and a new DrawVodAdWrapper
 * to the SDK, which reports results through that wrapper. destroyAd drops the cached TTAdNative,
 * then destroys and forgets all tracked wrappers.
 */
package cn.ixdania.admobgensdk.toutiao.drawvod;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenDrawVodListener;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenDrawVodController;
import cn.ixdania.admobgensdk.toutiao.SdkInitImp;
import cn.ixdania.admobgensdk.toutiao.listener.DrawVodAdWrapper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;

import java.util.ArrayList;
import java.util.List;

/**
 * 穿山甲短视频广告代理类
 */
public class ADMobGenDrawVodControllerImp implements IADMobGenDrawVodController {
  public TTAdNative adNative;

  public List<DrawVodAdWrapper> drawVodAds = new ArrayList<DrawVodAdWrapper>();

  /**
   * Creates the TTAdNative once from the first ad's activity and reuses it afterwards; returns
   * null while SdkInitImp has no ad manager, which loadAd treats as failure.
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

      if (drawVodAds != null) {
        for (int i = 0, size = drawVodAds.size(); i < size; i++) {
          drawVodAds.get(i).destroy();
        }
        drawVodAds.clear();
        drawVodAds = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public boolean loadAd(int adCount, IADMobGenAd ad,
                        IADMobGenConfiguration configuration,
                        ADMobGenDrawVodListener adListener) {
    // Returns false without making a request when the ad is null or already destroyed, or when
    // there is no configuration.
    if (ad != null && !ad.isDestroy() && configuration != null) {
      String drawVodId = configuration.getDrawVodId(ad.getAdIndex());

      // Screen size is converted to dp for the express view size, e.g. 1080 px at density 3.0
      // gives 360 dp.
      float density = ad.getActivity().getResources().getDisplayMetrics().density;
      float widthDp = ADMobGenSDK.instance().getScreenWidth(ad.getActivity()) / density;
      float heightDp = ADMobGenSDK.instance().getScreenHeight(ad.getActivity()) / density;

      // At least one ad is requested even when adCount is 0 or negative, e.g. adCount 0 becomes 1.
      AdSlot adSlot = new AdSlot.Builder().setCodeId(drawVodId).setSupportDeepLink(true)
          .setAdCount(Math.max(1, adCount))
          .setExpressViewAcceptedSize(widthDp, heightDp)
          .setImageAcceptedSize(640, 320).build();
      TTAdNative ttAdNative = getAdNative(ad);

      if (ttAdNative == null) {
        return false;
      }

      DrawVodAdWrapper adWrapper = new DrawVodAdWrapper(ad, adListener);

      ttAdNative.loadExpressDrawFeedAd(adSlot, adWrapper);

      // The null check covers loads made after destroyAd has set the list to null.
      if (drawVodAds != null) {
        drawVodAds.add(adWrapper);
      }

      // True only means the request was handed to the SDK; the outcome is reported through the
      // wrapper and adListener.
      return true;
    }
    return false;
  }

}
