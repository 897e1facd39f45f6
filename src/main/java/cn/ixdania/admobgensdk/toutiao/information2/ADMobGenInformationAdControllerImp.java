/*
 * Loads one information-feed ad through the ad SDK, either as a native feed ad or, when the ad
 * carries a TTNativeExpressParam, as a template express ad. loadAd first computes the accepted
 * image size from the screen and the ad's layout type, then dispatches to loadFeedAd or
 * loadNativeExpressAd. Both paths share a lazily cached TTAdNative and record their callback
 * wrappers in separate lists; express wrappers also receive the main-thread handler. destroyAd
 * clears the cached TTAdNative, destroys and nulls both lists and removes every pending handler
 * message.
 */
package cn.ixdania.admobgensdk.toutiao.information2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdController;
import cn.ixdania.admobgensdk.entity.TTNativeExpressParam;
import cn.ixdania.admobgensdk.toutiao.SdkInitImp;
import cn.ixdania.admobgensdk.toutiao.listener.NativeExpressAdWrapper;
import cn.ixdania.admobgensdk.toutiao.listener.FeedAdWrapper;
import cn.ixdania.admobgensdk.toutiao.util.CompatUtil;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;

import java.util.ArrayList;
import java.util.List;

/**
 * 穿山甲信息流广告代理类
 */
public class ADMobGenInformationAdControllerImp implements IADMobGenInformationAdController {

  public TTAdNative adNative;

  /**
   * 原生广告
   */
  public List<FeedAdWrapper> feedAds = new ArrayList<FeedAdWrapper>();

  /**
   * 原生模版广告
   */
  public List<NativeExpressAdWrapper> nativeExpressAds =
      new ArrayList<NativeExpressAdWrapper>();

  /**
   * Main-looper handler passed to each express wrapper; destroyAd removes all of its queued
   * callbacks and messages and then nulls it.
   */
  public Handler handler = new Handler(Looper.getMainLooper());

  /**
   * 模板广告宽度计算时返回值实体类
   */
  private class ImageAcceptedSize {
    /**
     * 屏幕宽度（单位dp）
     */
    public int screenWidthDp;

    /**
     * 屏幕宽度（单位px）
     */
    public int screenWidth;

    /**
     * 图片宽度（单位px）
     */
    public int width;

    /**
     * 图片高度（单位px）
     */
    public int height;

    public ImageAcceptedSize(int screenWidthDp, int screenWidth, int width, int height) {
      this.screenWidthDp = screenWidthDp;
      this.screenWidth = screenWidth;
      this.width = width;
      this.height = height;
    }

    public int getHeight() {
      return height;
    }

    public int getScreenWidth() {
      return screenWidth;
    }

    public int getScreenWidthDp() {
      return screenWidthDp;
    }

    public int getWidth() {
      return width;
    }
  }

  /**
   * Creates the TTAdNative once from the first ad's activity and caches it; returns null while
   * SdkInitImp has no ad manager, which both load paths turn into false.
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

      // Wrappers are destroyed before the lists are cleared; the lists are then set to null, which
      // the load methods check for before adding new wrappers.
      if (feedAds != null) {
        for (int i = 0, size = feedAds.size(); i < size; i++) {
          feedAds.get(i).destroy();
        }
        feedAds.clear();
        feedAds = null;
      }

      if (nativeExpressAds != null) {
        for (int i = 0, size = nativeExpressAds.size(); i < size; i++) {
          nativeExpressAds.get(i).destroy();
        }

        nativeExpressAds.clear();
        nativeExpressAds = null;
      }

      if (handler != null) {
        handler.removeCallbacksAndMessages(null);
        handler = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * 模板信息流广告
   */
  private boolean loadNativeExpressAd(IADMobGenAd ad, String adId,
      TTNativeExpressParam nativeExpressParam, ImageAcceptedSize imageAcceptedSize,
      IADMobGenInformationAdCallBack callBack) {

    // Template ads are refused on the old Android versions that CompatUtil reports only when the
    // param opts in through isWithoutLowVersion; the method then logs and returns false without
    // making a request.
    if (nativeExpressParam.isWithoutLowVersion() && CompatUtil.isLowAndroidVersion()) {
      Log.i("ADMobGen_Inner_Log",
          "过滤头条在安卓低版本上的信息流模板广告，"
              + "经过测试头条的模板广告在安卓低版本的手机上可能存在兼容性问题");
      return false;
    }

    // Express view width falls back to the screen width in dp when the param width is 0 or less,
    // e.g. 0 on a 1080 px screen at density 3.0 gives 360; a negative height is clamped to 0.
    AdSlot adSlot = new AdSlot.Builder().setCodeId(adId).setSupportDeepLink(true)
        .setAdCount(1)
        .setExpressViewAcceptedSize(
            nativeExpressParam.getWidth() <= 0 ? imageAcceptedSize.getScreenWidthDp()
                : nativeExpressParam.getWidth(), Math.max(0, nativeExpressParam.getHeight()))
        .setImageAcceptedSize(imageAcceptedSize.getWidth(), imageAcceptedSize.getHeight()).build();

    TTAdNative ttAdNative = getAdNative(ad);
    if (ttAdNative == null) {
      return false;
    }

    NativeExpressAdWrapper adWrapper = new NativeExpressAdWrapper(handler, callBack);
    ttAdNative.loadNativeExpressAd(adSlot, adWrapper);

    if (nativeExpressAds != null) {
      nativeExpressAds.add(adWrapper);
    }


    return true;
  }

  @Override
  public boolean loadAd(IADMobGenAd ad, IADMobGenConfiguration configuration,
      IADMobGenInformationAdCallBack adListener) {
    // Returns false when the ad is null or destroyed, or when there is no configuration.
    if (ad != null && !ad.isDestroy() && configuration != null) {
      ImageAcceptedSize imageAcceptedSize = computeImageSize(ad);

      String nativeId =
          configuration.getNativeId(ad.getAdIndex(), ad.getInformationOrNativeType());
      TTNativeExpressParam nativeExpressParam = null;

      // Only an ADMobGenInformation can carry an express param; every other ad type, and an
      // information ad without a param, goes to the native feed path.
      if (ad instanceof ADMobGenInformation) {
        ADMobGenInformation adMobGenInformation = (ADMobGenInformation) ad;
        nativeExpressParam = adMobGenInformation.getTtNativeExpressParam();
      }

      if (nativeExpressParam == null) {
        // 原生消息流广告
        return loadFeedAd(ad, nativeId, imageAcceptedSize, adListener);
      } else {
        // 模板消息流广告
        return loadNativeExpressAd(ad, nativeId, nativeExpressParam, imageAcceptedSize, adListener);
      }
    }
    return false;
  }

  /**
   * 加载原生广告
   */
  private boolean loadFeedAd(IADMobGenAd ad, String adId, ImageAcceptedSize imageAcceptedSize,
      IADMobGenInformationAdCallBack callBack) {
    // Requests a single ad sized by computeImageSize; this path sets no express view size.
    AdSlot adSlot = new AdSlot.Builder().setCodeId(adId).setSupportDeepLink(true)
        .setImageAcceptedSize(imageAcceptedSize.getWidth(), imageAcceptedSize.getHeight())
        .setAdCount(1).build();
    TTAdNative ttAdNative = getAdNative(ad);

    if (ttAdNative == null) {
      return false;
    }

    FeedAdWrapper feedAdWrapper = new FeedAdWrapper(callBack);
    ttAdNative.loadFeedAd(adSlot, feedAdWrapper);

    if (feedAds != null) {
      feedAds.add(feedAdWrapper);
    }
    return true;
  }

  /**
   * Chooses the accepted image size from the layout type returned by getInformationOrNativeType;
   * an ad that is not an ADMobGenInformation, and any type not listed, gets a fixed 699x388. The
   * examples below assume a 1080 px wide screen at density 3.0.
   */
  private ImageAcceptedSize computeImageSize(IADMobGenAd ad) {
    int imageAcceptedWidth;
    int imageAcceptedHeight;
    int imgAcceptWidth;
    int imgAcceptHeight;
    int screenWidth = ad.getActivity().getResources().getDisplayMetrics().widthPixels;
    int screenWidthDp =
        (int) (screenWidth / ad.getActivity().getResources().getDisplayMetrics().density);
    imageAcceptedWidth = screenWidth;
    // A 32 dp margin is converted to px with the SDK context's density rather than the activity's,
    // e.g. 32 * 3.0 = 96 px.
    int padding =
        (int) (32
            * ADMobGenSDK.instance().getAdMobSdkContext().getResources().getDisplayMetrics().density);
    if (ad instanceof ADMobGenInformation) {
      int informationOrNativeType = ad.getInformationOrNativeType();
      // Types 3, 4, 10 and 11 get a small image: 30% of the screen width at 3:2, e.g. 324x216.
      if (3 == informationOrNativeType || 4 == informationOrNativeType
          || 10 == informationOrNativeType || 11 == informationOrNativeType) {
        // 小图片
        imageAcceptedWidth = (int) (screenWidth * 0.3f);
        imageAcceptedHeight = (int) (imageAcceptedWidth * 2.0f / 3);
      } else if (1 == informationOrNativeType || 0 == informationOrNativeType) {
        // Types 0 and 1 get the full width minus the margin at 16:9, e.g. 1080 - 96 = 984 wide and
        // 984 * 9 / 16 = 553.5, truncated to 553.
        imageAcceptedWidth = imageAcceptedWidth - padding;
        imageAcceptedHeight = (int) (imageAcceptedWidth * 9.0f / 16);
      } else if (6 == informationOrNativeType) {
        // Type 6 keeps the full width at 16:9 with integer division, e.g. 1080 * 9 / 16 = 9720 /
        // 16 = 607.
        imageAcceptedHeight = imageAcceptedWidth * 9 / 16;
      } else if (5 == informationOrNativeType) {
        // Type 5 keeps the full width with a taller 2:3 image, e.g. 1080 * 3 / 2 = 1620 high.
        imageAcceptedHeight = (int) (imageAcceptedWidth * 3.0f / 2);
      } else {
        imageAcceptedWidth = 699;
        imageAcceptedHeight = 388;
      }
    } else {
      imageAcceptedWidth = 699;
      imageAcceptedHeight = 388;
    }
    imgAcceptWidth = imageAcceptedWidth;
    imgAcceptHeight = imageAcceptedHeight;
    return new ImageAcceptedSize(screenWidthDp, screenWidth, imgAcceptWidth, imgAcceptHeight);
  }
}
