/*
 * Loads native express ads, one per loadAd call, and keeps every listener adapter it creates so
 * destroyAd can release them together. All adapters share one Handler on the main looper.
 * destroyAd removes that handler's pending callbacks and messages, releases each adapter, and then
 * nulls both the handler and the list.
 */
package cn.ixdania.admobgensdk.gdt.information;

import android.os.Handler;
import android.os.Looper;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdController;
import cn.ixdania.admobgensdk.gdt.listener.InformationListenerAdapter;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息流广告控制器
 */
public class ADMobGenInformationAdControllerImp implements IADMobGenInformationAdController {

    /**
     * 主线程Handler
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 广告加载监听适配器集合
     */
    public List<InformationListenerAdapter> adListeners = new ArrayList<>();

    /**
     * 销毁广告
     */
    @Override
    public void destroyAd() {
        try {
            if (handler != null) {
                // Passing null removes every pending callback and message, so nothing still queued
                // on this handler runs after destroy.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            if (adListeners != null) {
                for (int i = 0; i < adListeners.size(); i++) {
                    adListeners.get(i).release();
                }
                adListeners.clear();
                adListeners = null;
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
    public boolean loadAd(IADMobGenAd baseAd, IADMobGenConfiguration config, IADMobGenInformationAdCallBack listener) {
        if (baseAd == null || baseAd.isDestroy() || config == null) {
            return false;
        }
        // The slot id depends on both the ad index and the information/native type, so different
        // styles can map to different ids.
        String nativeId = config.getNativeId(baseAd.getAdIndex(), baseAd.getInformationOrNativeType());//用于广告样式区分
        InformationListenerAdapter informationListenerAdapter = new InformationListenerAdapter(listener, handler);
        // The requested size is full width with automatic height.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(baseAd.getActivity(), new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), config.getAppId(), nativeId, informationListenerAdapter);

        // Defaults are no auto-play off Wi-Fi and muted playback; only an ADMobGenInformation
        // instance can override them.
        boolean gdtAutoPlayWithNotWifi = false;
        boolean gdtAutoPlayMuted = true;
        if (baseAd instanceof ADMobGenInformation) {
            gdtAutoPlayWithNotWifi = ((ADMobGenInformation) baseAd).isGdtAutoPlayWithNotWifi();
            gdtAutoPlayMuted = ((ADMobGenInformation) baseAd).isGdtAutoPlayMuted();
        }
        // For example, isGdtAutoPlayWithNotWifi true gives auto-play policy 1 and false gives 0.
        nativeExpressAD.setVideoOption(
                new VideoOption.Builder()
                        .setAutoPlayPolicy(gdtAutoPlayWithNotWifi ? 1 : 0)
                        .setAutoPlayMuted(gdtAutoPlayMuted).build()
        );
        nativeExpressAD.setVideoPlayPolicy(1);
        // Requests a single ad per call.
        nativeExpressAD.loadAD(1);
        // The null check covers calls after destroyAd, which sets the list to null.
        if (adListeners != null) {
            adListeners.add(informationListenerAdapter);
        }
        return true;
    }
}
