/*
 * Loads an interstitial ad through the ad SDK's unified interstitial type and tears it down. Each
 * loadAd call replaces both fields with a new listener adapter and ad object before calling
 * loadAD. destroyAd releases the adapter, destroys the ad and clears the fields.
 */
package cn.ixdania.admobgensdk.gdt.interstitial;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenInterstitialAdListener;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenInterstitialAdController;
import cn.ixdania.admobgensdk.gdt.VideoPlayPolicyHelper;
import cn.ixdania.admobgensdk.gdt.listener.InterstitialListenerAdapter;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

/**
 * 插屏广告控制器
 */
public class ADMobGenInterstitialAdControllerImp implements IADMobGenInterstitialAdController {

    /**
     * 插屏广告
     */
    public UnifiedInterstitialAD interstitialAd;
    /**
     * 插屏广告监听适配器
     */
    public InterstitialListenerAdapter adListener;

    /**
     * 销毁广告
     */
    @Override
    public void destroyAd() {
        // Teardown exceptions are printed and swallowed, leaving any field not yet cleared as it
        // was.
        try {
            if (adListener != null) {
                adListener.release();
                adListener = null;
            }
            if (interstitialAd != null) {
                interstitialAd.destroy();
                interstitialAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载广告
     *
     * @param baseAd   广告基类
     * @param config   配置类
     * @param listener 广告加载监听
     * @return true:已开始加载，否则 false
     */
    @Override
    public boolean loadAd(IADMobGenAd baseAd, IADMobGenConfiguration config, ADMobGenInterstitialAdListener listener) {
        if (baseAd == null || baseAd.isDestroy() || config == null) {
            return false;
        }
        // The slot id is chosen from the configuration by the ad's index.
        String interstitialId = config.getInterstitialId(baseAd.getAdIndex());
        adListener = new InterstitialListenerAdapter(listener);
        interstitialAd = new UnifiedInterstitialAD(baseAd.getActivity(), config.getAppId(), interstitialId, adListener);
        // The option is built only to supply its auto-play policy value 1 to
        // VideoPlayPolicyHelper; it is not set on the ad here.
        VideoOption option = new VideoOption.Builder()
                .setAutoPlayMuted(true)
                .setAutoPlayPolicy(1).build();
        interstitialAd.setVideoPlayPolicy(VideoPlayPolicyHelper.getVideoPlayPolicy(option.getAutoPlayPolicy(), baseAd.getActivity()));
        // The adapter is given the ad object before loadAD starts the request.
        adListener.setInterstitialAd(interstitialAd);
        interstitialAd.loadAD();
        return true;
    }
}
