/*
 * Loads a full-screen video ad through the ad SDK's unified interstitial type and tears it down.
 * Each loadAd call builds a new listener adapter and ad object and stores them in the two fields;
 * destroyAd releases the adapter, destroys the ad and clears both fields.
 */
package cn.ixdania.admobgensdk.gdt.fullscreenvod;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenFullScreenVodAdListener;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenFullScreenVodAdController;
import cn.ixdania.admobgensdk.gdt.VideoPlayPolicyHelper;
import cn.ixdania.admobgensdk.gdt.listener.FullScreenVodListenerAdapter;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

/**
 * 全屏视频广告控制器
 */
public class ADMobGenFullScreenVodAdControllerImp implements IADMobGenFullScreenVodAdController {

    /**
     * 全屏视频
     */
    public UnifiedInterstitialAD interstitialAd;
    /**
     * 全屏视频广告监听适配器
     */
    public FullScreenVodListenerAdapter adListener;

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
    public boolean loadAd(IADMobGenAd baseAd, IADMobGenConfiguration config, SimpleADMobGenFullScreenVodAdListener listener) {
        if (baseAd == null || baseAd.isDestroy() || config == null) {
            return false;
        }
        // The slot id is chosen from the configuration by the ad's index.
        String fullScreenVideoId = config.getFullScreenVideoId(baseAd.getAdIndex());
        adListener = new FullScreenVodListenerAdapter(listener);
        interstitialAd = new UnifiedInterstitialAD(baseAd.getActivity(), config.getAppId(), fullScreenVideoId, adListener);
        // The option asks for muted auto-play with policy value 1; that same value, together with
        // the activity, is turned into the play policy by VideoPlayPolicyHelper.
        VideoOption option = new VideoOption.Builder()
                .setAutoPlayMuted(true)
                .setAutoPlayPolicy(1).build();
        interstitialAd.setVideoOption(option);
        interstitialAd.setVideoPlayPolicy(VideoPlayPolicyHelper.getVideoPlayPolicy(option.getAutoPlayPolicy(), baseAd.getActivity()));
        // The adapter is given the ad object before loadFullScreenAD starts the request.
        adListener.setInterstitialAd(interstitialAd);
        interstitialAd.loadFullScreenAD();
        return true;
    }
}
