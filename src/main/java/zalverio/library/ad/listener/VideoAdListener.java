/*
 * Receives the start, error and finish events of a video ad, each passing the ad concerned.
 */
package zalverio.library.ad.listener;

import zalverio.library.ad.model.IAdmNativeVideoAd;

/**
 * 视频广告播放回调
 */
public interface VideoAdListener {

    void onVideStart(IAdmNativeVideoAd ad);

    void onVideoError(IAdmNativeVideoAd ad);

    void onVideoFinish(IAdmNativeVideoAd ad);
}
