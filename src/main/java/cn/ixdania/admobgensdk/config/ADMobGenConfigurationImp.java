/*
 * Holds the SDK identity strings, extra data, a turn value and an AdRegistry of ad slots, and
 * answers slot lookups for each ad format. Each getX(adIndex) returns null when no registry is
 * set, and otherwise whatever the registry returns for that index. Each matching getXId wraps that
 * result and yields "" instead of null. getAdmobToken scans the registry's tables for the first
 * usable position id. The setters do no checks, so the string and map getters return null until
 * they run.
 */
package cn.ixdania.admobgensdk.config;

import android.text.TextUtils;

import cn.ixdania.admobgensdk.biz.model.AdInfo;
import cn.ixdania.admobgensdk.biz.model.AdRegistry;
import cn.ixdania.admobgensdk.entity.ADMobGenCommon;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IAdvertisingInfo;

import java.util.Map;

/**
 * IADMobGenConfiguration实现类
 */
public class ADMobGenConfigurationImp implements IADMobGenConfiguration{
	public String sdkName;
	public String appId;
	public String appKey;
	public String admobKey;
	public AdRegistry adSlotConfig;
	public Map<String, Object> extData;
	public int turn;
	
	/**
	 * 广告平台标识
	 */
	public void setSdkName(String sdkName) {
		this.sdkName = sdkName;
	}

	/**
	 * 广告平台分配的appId
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * 广告平台分配的appKey
	 */
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	/**
	 * admob key
	 */
	public void setAdmobKey(String key) {
		this.admobKey = key;
	}
	@Override
	public String getAdmobKey(){
		return admobKey;
	}
	@Override
	public String getAdmobToken() {
		// Falls back from the banner table to the splash table and then to the default table,
		// taking the first non-empty position id. With no registry, or no id found, the result is
		// "".
		AdRegistry adSlotConfig = getAdSlotConfig();
		if (adSlotConfig == null){
			return "";
		}
		String adId = firstPosId(adSlotConfig.getBannerMap());
		if (TextUtils.isEmpty(adId)) {
			adId = firstPosId(adSlotConfig.getSplashMap());
		}
		if (TextUtils.isEmpty(adId)) {
			adId = firstPosId(adSlotConfig.getDefaultMap());
		}
		return adId == null ? "" : adId;
	}

	@Override
	public IAdvertisingInfo getAggregateReward(int adIndex) {
		if (getAdSlotConfig() == null){
			return null;
		}

		// Like the other slot getters, this returns null without a registry and otherwise passes
		// the registry's result through unchanged.
		return getAdSlotConfig().getIcon(adIndex);
	}

	@Override
	public String getAggregateRewardId(int adIndex) {
		IAdvertisingInfo info = getAggregateReward(adIndex);
		// The Id getters turn a missing slot into "" so callers never see null for it. A slot
		// whose own posId is null still returns null.
		return info == null ? "" : info.getPosId();
	}

	@Override
	public String getAppId() {
		return appId;
	}

	@Override
	public String getAppKey() {
		return appKey;
	}

	@Override
	public IAdvertisingInfo getBanner(int adIndex) {
		if (getAdSlotConfig() == null){
			return null;
		}
		return getAdSlotConfig().getSplash(adIndex);
	}

	@Override
	public String getBannerId(int adIndex) {
		IAdvertisingInfo info = getBanner(adIndex);
		return info == null ? "" : info.getPosId();
	}

	@Override
	public IAdvertisingInfo getDrawVod(int adIndex) {
		if (getAdSlotConfig() == null){
			return null;
		}
		return getAdSlotConfig().getInfo(adIndex);
	}

	@Override
	public String getDrawVodId(int adIndex) {
		IAdvertisingInfo info = getDrawVod(adIndex);
		return info == null ? "" : info.getPosId();
	}

	@Override
	public Map<String, Object> getExtData() {
		return extData;
	}

	@Override
	public IAdvertisingInfo getFullScreenVideo(int adIndex) {
		if (getAdSlotConfig() == null){
			return null;
		}
		return getAdSlotConfig().getOther(adIndex);
	}

	@Override
	public String getFullScreenVideoId(int adIndex) {
		IAdvertisingInfo info = getFullScreenVideo(adIndex);
		return info == null ? "" : info.getPosId();
	}

	@Override
	public IAdvertisingInfo getInterstitial(int adIndex) {
		if (getAdSlotConfig() == null){
			return null;
		}
		return getAdSlotConfig().getGrid(adIndex);
	}

	@Override
	public String getInterstitialId(int adIndex) {
		IAdvertisingInfo info = getInterstitial(adIndex);
		return info == null ? "" : info.getPosId();
	}

	@Override
	public IAdvertisingInfo getNative(int layout, int adIndex) {
		if (getAdSlotConfig() == null){
			return null;
		}
		// Native slots are looked up by both layout and adIndex, not by index alone.
		return getAdSlotConfig().getByType(layout, adIndex);
	}

	@Override
	public String getNativeId(int layout, int adIndex) {
		IAdvertisingInfo info = getNative(layout, adIndex);
		return info == null ? "" : info.getPosId();
	}

	@Override
	public IAdvertisingInfo getNativeUnified(int adIndex) {
		if (getAdSlotConfig() == null){
			return null;
		}
		return getAdSlotConfig().getText(adIndex);
	}

	@Override
	public String getNativeUnifiedId(int adIndex) {
		IAdvertisingInfo info = getNativeUnified(adIndex);
		return info == null ? "" : info.getPosId();
	}

	@Override
	public IAdvertisingInfo getRewardVod(int adIndex) {
		if (getAdSlotConfig() == null){
			return null;
		}
		return getAdSlotConfig().getNative(adIndex);
	}

	@Override
	public String getRewardVodId(int adIndex) {
		IAdvertisingInfo info = getRewardVod(adIndex);
		return info == null ? "" : info.getPosId();
	}

	@Override
	public String getSdkName() {
		return sdkName;
	}

	@Override
	public IAdvertisingInfo getSplash(int adIndex) {
		if (getAdSlotConfig() == null){
			return null;
		}
		return getAdSlotConfig().getBanner(adIndex);
	}

	@Override
	public String getSplashId(int adIndex) {
		IAdvertisingInfo info = getSplash(adIndex);
		return info == null ? "" : info.getPosId();
	}
	
	@Override
	public int getTurn() {
		// turn stays 0 until setTurn runs.
		return turn;
	}
	

	private String firstPosId(Map<String, AdInfo> adMap) {
		// Returns the posId of the first entry whose AdInfo has a non-empty one. Which entry
		// counts as first follows the map's own iteration order. A null or empty map gives "".
		if (adMap != null && !adMap.isEmpty()) {
			for (Map.Entry<String, AdInfo> entry : adMap.entrySet()) {
				if (entry != null && entry.getValue() != null && !TextUtils.isEmpty(entry.getValue().getPosId())) {
					return entry.getValue().getPosId();
				}
			}
		}
		return "";
	}

	/**
	 * 获取广告位配置列表
	 */
	private AdRegistry getAdSlotConfig() {
		return adSlotConfig;
	}

	/**
	 * 设置广告位ID配置表
	 */
	public void setAdSlotConfig(AdRegistry adSlotConfig) {
		// A new registry takes effect on the next lookup, since every getter reads the field
		// again.
		this.adSlotConfig = adSlotConfig;
	}

	/**
	 * 扩展字段
	 */
	public void setExtData(Map<String, Object> ext) {
		// The map is stored as given, so later changes the caller makes to it show through
		// getExtData.
		this.extData = ext;
	}

	/**
	 * 根据debug和sdk版本获取配置文件的名称
	 */
	public static String getConfigName(boolean debug){
		// Example: debug true gives "ADMobGenConfigurationDebug_v" followed by the SDK version;
		// false uses the Release prefix instead.
		StringBuilder sb = new StringBuilder();
		sb.append(debug ? "ADMobGenConfigurationDebug" : "ADMobGenConfigurationRelease");
		sb.append("_v").append(ADMobGenCommon.getSdkVersion());
		return sb.toString();
	}


	public void setTurn(int turn) {
		this.turn = turn;
	}

}
