/*
 * Shows a GDT splash ad inside a full-screen RelativeLayout. createSplashContainer must run first,
 * because loadAd will not start without the container. loadAd then builds the skip view, a
 * GdtSplashListener bound to the caller's listener and the container, and a SplashAD that fetches
 * and shows into that container. destroyAd drops the SplashAD and releases the listener.
 */
package cn.ixdania.admobgensdk.gdt.splash;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixdania.admobgensdk.ad.AdLogoUtil;
import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;
import cn.ixdania.admobgensdk.ad.splash.ADMobGenSplashView;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenSplashAdController;
import cn.ixdania.admobgensdk.gdt.listener.GdtSplashListener;

import com.qq.e.ads.splash.SplashAD;

public class ADMobGenSplashAdControllerImp implements IADMobGenSplashAdController {

    public RelativeLayout container;
    public SplashAD splashAD;
    public GdtSplashListener splashListener;

    @Override
    public RelativeLayout createSplashContainer(IADMobGenAd ad) {
        if (ad == null || ad.isDestroy()) {
            // For a missing or destroyed ad, returns whatever container already exists, which may
            // be null.
            return container;
        }

        // The container is built once and reused by later calls.
        if (container == null) {
            container = new RelativeLayout(ad.getActivity());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.setLayoutParams(params);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty listener makes the container consume clicks
                }
            });
        }
        return container;
    }

    @Override
    public boolean loadAd(IADMobGenAd ad, IADMobGenConfiguration configuration, ADMobGenSplashAdListener splashAdListener) {
        if (container == null || ad == null || ad.isDestroy() || configuration == null) {
            return false;
        }
        // These defaults apply when the ad is not an ADMobGenSplashView: no immersive mode and a
        // zero timeout, which the floor below raises.
        int timeout = 0;
        boolean fullScreen = false;
        if (ad instanceof ADMobGenSplashView) {
            ADMobGenSplashView splashView = (ADMobGenSplashView) ad;
            fullScreen = splashView.isImmersive();
            timeout = (int) splashView.getPlatformTimeOut();
        }

        TextView textView = AdLogoUtil.getDefaultJumpView(ad.getActivity());
        splashListener = new GdtSplashListener(splashAdListener, textView, container, fullScreen);
        // The fetch timeout is at least 3000 ms: a platform timeout of 5000 stays 5000, while 1200
        // or the default 0 becomes 3000.
        splashAD = new SplashAD(ad.getActivity(), textView, configuration.getAppId(), configuration.getSplashId(ad.getAdIndex()), splashListener, Math.max(3000, timeout));
        splashAD.fetchAndShowIn(container);
        return true;
    }

    @Override
    public void destroyAd() {
        splashAD = null;
        if (splashListener != null) {
            splashListener.release();
            splashListener = null;
        }
    }

}
