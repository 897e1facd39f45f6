/*
 * Loads batches of native unified ads and tracks each listener adapter it creates so they can be
 * resumed or released together. loadAd stores the newest ad object in nativeUnifiedAd and appends
 * a new adapter to adListeners. resume calls resumeAll on every tracked adapter, and destroyAd
 * releases them all and nulls the list.
 */
package cn.ixdania.admobgensdk.gdt.nativead;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeUnifiedListener;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeUnifiedAdController;
import cn.ixdania.admobgensdk.gdt.VideoPlayPolicyHelper;
import cn.ixdania.admobgensdk.gdt.listener.NativeUnifiedListenerAdapter;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeUnifiedAD;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告控制器
 */
public class ADMobGenNativeUnifiedAdControllerImp implements IADMobGenNativeUnifiedAdController {

    /**
     * 原生广告
     */
    public NativeUnifiedAD nativeUnifiedAd;
    /**
     * 广告加载监听适配器集合
     */
    public List<NativeUnifiedListenerAdapter> adListeners = new ArrayList<>();

    /**
     * 销毁原生广告
     */
    @Override
    public void destroyAd() {
        try {
            // The ad object is only dropped here, not destroyed; cleanup runs through the
            // adapters.
            nativeUnifiedAd = null;
            if (adListeners != null) {
                for (int i = 0; i < adListeners.size(); i++) {
                    adListeners.get(i).release();
                }
                adListeners.clear();
                // Once the list is null, later loadAd calls skip tracking and resume does nothing.
                adListeners = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载原生广告
     *
     * @param count    加载的广告数量
     * @param baseAd   广告基类
     * @param config   配置类
     * @param listener 广告加载监听
     * @return true:已开始加载，否则 false
     */
    @Override
    public boolean loadAd(int count, IADMobGenAd baseAd, IADMobGenConfiguration config, ADMobGenNativeUnifiedListener listener) {
        // Unlike the other controllers, a null listener also makes the load fail here.
        if (baseAd == null || baseAd.isDestroy() || config == null || listener == null) {
            return false;
        }
        String nativeUnifiedId = config.getNativeUnifiedId(baseAd.getAdIndex());
        // The adapter receives the activity along with the listener.
        NativeUnifiedListenerAdapter nativeUnifiedListenerAdapter = new NativeUnifiedListenerAdapter(listener, baseAd.getActivity());
        nativeUnifiedAd = new NativeUnifiedAD(baseAd.getActivity(), config.getAppId(), nativeUnifiedId, nativeUnifiedListenerAdapter);
        VideoOption option = new VideoOption.Builder()
                .setAutoPlayMuted(true)
                .setAutoPlayPolicy(1).build();
        // Only the auto-play policy value 1 from this option reaches the ad, through
        // VideoPlayPolicyHelper.
        nativeUnifiedAd.setVideoPlayPolicy(VideoPlayPolicyHelper.getVideoPlayPolicy(option.getAutoPlayPolicy(), baseAd.getActivity()));
        if (adListeners != null) {
            adListeners.add(nativeUnifiedListenerAdapter);
        }
        // count is passed straight through as the number of ads requested.
        nativeUnifiedAd.loadData(count);
        return true;
    }

    /**
     * 恢复广告
     */
    @Override
    public void resume() {
        // An exception from one adapter ends the loop, so adapters after it are not resumed; the
        // exception is printed and swallowed.
        try {
            if (adListeners != null) {
                for (int i = 0; i < adListeners.size(); i++) {
                    adListeners.get(i).resumeAll();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
