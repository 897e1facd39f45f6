/*
 * Drives a reward-video request through a shared ad client. loadAd creates the client when needed,
 * wraps the caller's callback in a fresh RewardVodLoadListener and sends the request. destroyAd
 * releases and clears both, so a later load starts from scratch.
 */
package cn.ixdania.admobgensdk.admob.rewardvod;

import zalverio.library.ad.IAdmobileAdClient;
import zalverio.library.core.AdClientFactory;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.admob.loader.RewardVodLoadListener;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenRewardVodAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenRewardVodAdController;
import cn.ixdania.admobgensdk.entity.IAdvertisingInfo;

/**
 * for admob
 */
public class ADMobGenRewardVodAdControllerImp implements IADMobGenRewardVodAdController{
	/**
	 * 请求广告client
	 */
	public IAdmobileAdClient adClient = null;

	/**
	 * 请求监听
	 */
	public RewardVodLoadListener rewardVodCallback = null;

	@Override
	public void destroyAd() {
		if (adClient != null){
			adClient.release();
			adClient = null;
		}
		if (rewardVodCallback != null){
			rewardVodCallback.release();
			rewardVodCallback = null;
		}
	}

	@Override
	public boolean loadAd(IADMobGenAd ad, IADMobGenConfiguration configuration, IADMobGenRewardVodAdCallBack callBack) {
		if (ad == null || ad.isDestroy() || configuration == null){
			return false;
		}

		if (adClient == null) {
			// The client is created once and reused by later loadAd calls until destroyAd clears
			// it.
			adClient = AdClientFactory.getInstance().createClient();
		}
		IAdvertisingInfo rewardVod = configuration.getRewardVod(ad.getAdIndex());
		rewardVodCallback = new RewardVodLoadListener(callBack);
		// The flag is true only when a slot exists for this ad index and its getReward() is 1. A
		// missing slot still sends the request, with false. A true return means the request was
		// sent, not that an ad arrived.
		adClient.loadAd(rewardVod != null && rewardVod.getReward() == 1, String.valueOf("REWARD_VIDEO"), rewardVodCallback);
		return true;
	}
}
