/*
 * Hosts a splash ad in a full-size SplashAdCustom container and loads it through an ad client.
 * createSplashContainer must run first, since loadAd returns false while the container is null.
 * The SplashLoadListener then gets the ad, the container and the caller's listener. destroyAd
 * releases the client, the listener and the container, in that order.
 */
package cn.ixdania.admobgensdk.admob.splash;

import zalverio.library.ad.IAdmobileAdClient;
import zalverio.library.core.AdClientFactory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;
import cn.ixdania.admobgensdk.admob.loader.SplashLoadListener;
import cn.ixdania.admobgensdk.admob.view.SplashAdCustom;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenSplashAdController;
import cn.ixdania.admobgensdk.entity.IAdvertisingInfo;

/**
 * for admob
 */
public class ADMobGenSplashAdControllerImp implements IADMobGenSplashAdController{
	/**
	 * SplashAdCustom 包裹splashView
	 */
	public SplashAdCustom splashContainer = null;

	/**
	 * 请求广告client
	 */
	public IAdmobileAdClient adClient = null;

	/**
	 * 请求监听
	 */
	public SplashLoadListener splashCallback = null;

	@Override
	public RelativeLayout createSplashContainer(IADMobGenAd ad) {
		// Builds the container only once. Later calls, or calls with a destroyed ad, return
		// whatever container already exists, which may be null.
		if (ad != null && !ad.isDestroy() && splashContainer == null) {
			splashContainer = new SplashAdCustom(ad.getActivity());
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			splashContainer.setLayoutParams(lp);
			//拦截容器上的点击
			splashContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		return splashContainer;
	}

	@Override
	public void destroyAd() {
		// An exception from one release is printed and skips the steps after it, so fields further
		// down may stay set.
		try{
			if (adClient != null){
				adClient.release();
				adClient = null;
			}
			if (splashCallback != null){
				splashCallback.release();
				splashCallback = null;
			}
			if (splashContainer != null){
				splashContainer.destroy();
				splashContainer = null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public boolean loadAd(IADMobGenAd ad, IADMobGenConfiguration configuration, ADMobGenSplashAdListener listener) {
		if (splashContainer == null || ad == null || ad.isDestroy() || configuration == null){
			return false;
		}

		// A new client is created on every call, and the field keeps only the latest one.
		adClient = AdClientFactory.getInstance().createClient();
		IAdvertisingInfo splash = configuration.getSplash(ad.getAdIndex());
		splashCallback = new SplashLoadListener(ad, splashContainer, listener);
		adClient.loadAd(splash != null && splash.getReward() == 1, String.valueOf("STARTUP"), splashCallback);
		return true;
	}
}
