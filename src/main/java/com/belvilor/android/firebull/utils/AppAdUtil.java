/*
 * Keeps one shared ad cache for the whole app: it holds the parsed ad configuration, fills lists
 * of native ads from the GDT, Baidu and TTAd SDKs, and hands them out to screens. The
 * configuration comes from LoadAdConfigTask or a bundled asset. When nothing is in memory, it is
 * parsed back from the JSON saved under the prefs key ad_controller_response. Feed and pause ads
 * are stored as IBaseAd lists, each with its own show index. The task, wallet and video slots keep
 * queues that are popped from the front and refilled by an asynchronous request whenever they run
 * dry. The card-list helpers splice placeholder cards of type third_ad into feed data at positions
 * derived from the configured Page start and interval.
 */
package com.belvilor.android.firebull.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.widget.BaseAdapter;

import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.ad.information.IADMobGenInformation;
import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenInformationAdListener;
import cn.ixdania.admobgensdk.entity.TTNativeExpressParam;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.ad.BaiDuAd;
import com.belvilor.android.firebull.ad.CsjAdConfig;
import com.belvilor.android.firebull.ad.GdtAd;
import com.belvilor.android.firebull.ad.IBaseAd;
import com.belvilor.android.firebull.content.BaseAdConfigContent;
import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.firebull.content.VideoRewardInfoContent;
import com.belvilor.android.firebull.task.LoadAdConfigTask;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AppAdUtil {
	
	/**
	 * Parsed configuration that every lookup below reads; it is null until setAdConfigContent runs
	 * or an isEnable check restores it from prefs, and clearAd sets it back to null.
	 */
	public BaseAdConfigContent mAdConfigContent;
	/**
	 * Read and written only through getVideoListAd and setVideoListAD; nothing else in this class
	 * uses it.
	 */
	public VideoRewardInfoContent mVideoListAd;

	/**
	 * Queues of ADMobGenInformation ads for the task, wallet and video slots; each is created when
	 * its first ad arrives, grows one ad per callback, and is consumed from index 0.
	 */
	public List<IADMobGenInformation> mNewTaskTTAds;

	public List<IADMobGenInformation> mNewWalletTTAds;
	public List<IADMobGenInformation> mNewVideoTTAds;
	
	/**
	 * Queues of TTAd express ads for the same three slots; each is replaced as a whole by the
	 * latest non-empty load result and consumed from index 0.
	 */
	public List<TTNativeExpressAd> mTaskTTAds;
	public List<TTNativeExpressAd> mWalletTTAds;
	public List<TTNativeExpressAd> mVideoTTAds;

	/**
	 * Feed ads from the flow request; the card helpers that depend on it return their input
	 * unchanged while it is empty, and setAdShowIndex wraps against its size.
	 */
	public List<IBaseAd> mAdList = new ArrayList<>();
	public List<IBaseAd> mAdPreList = new ArrayList<>();
	/**
	 * Pause ads from loadPauseAdData; setPauseAds replaces it only with non-empty results.
	 */
	public List<IBaseAd> mAdPauseList = new ArrayList<>();
	/**
	 * Number of ads asked of NativeUnifiedAD in one loadData call.
	 */
	public static final int AD_COUNT = 10;
	/**
	 * Show positions into mAdList, mAdPreList and mAdPauseList; the setters wrap to 0 once an
	 * index reaches the list size, and a new feed or pause list resets its index to 0.
	 */
	public int mAdShowIndex;
	public int mPreAdShowIndex;
	public int mPauseAdShowIndex;

	public static AppAdUtil singleton;

	/**
	 * Returns the one shared instance, creating it on the first call; the method is synchronized
	 * so two first calls at once still build a single object.
	 */
	public static synchronized AppAdUtil getInstance() {
		if (singleton == null) {
			singleton = new AppAdUtil();
		}
		return singleton;
	}
	
	/**
	 * 启动页广告
	 * @return
	 */
	public BaseAdConfigContent.Splash getAdSplash(){
		// Returns null when the config, its adConfig or its splash part is missing.
		BaseAdConfigContent baseAdConfigContent = getAdConfigContent();
		if(baseAdConfigContent != null && baseAdConfigContent.adConfig != null && baseAdConfigContent.adConfig.splash != null){
			return baseAdConfigContent.adConfig.splash;
		}
		return null;
	}
	
	/** 获取启动广告id **/
	public String getSplashAdId(){
		// Three outcomes: an empty string when a config with adConfig exists but has no splash
		// section, the configured adId when it is non-blank, and this default when the config or
		// adConfig is absent or the adId is blank.
		String defaultId = "YOUR_SPLASH_AD_ID";
		BaseAdConfigContent baseAdConfigContent = getAdConfigContent();
		if(baseAdConfigContent != null && baseAdConfigContent.adConfig != null){
			if(baseAdConfigContent.adConfig.splash == null){
				return "";
			}
			if(!StringUtil.isNull(baseAdConfigContent.adConfig.splash.adId)){
				return baseAdConfigContent.adConfig.splash.adId;
			}
		}
		return defaultId;
	}
	
	/** 判断启动广告是否可以显示 **/
	public boolean isSplashAdEnable(){
		//根据上一个返回广告JSON判断是否显示广告
		String adResponse = PrefsUtil.getCommonStringPrefs("ad_controller_response", "");
		// Returns false only when a config, in memory or parsed from the saved response, has an
		// adConfig without a splash section; with no config and no saved response, with a null
		// adConfig, or when the saved JSON parses to null, the result is true.
		BaseAdConfigContent baseAdConfigContent = getAdConfigContent();
		if(baseAdConfigContent != null || !StringUtil.isNull(adResponse)){
			if(baseAdConfigContent != null && baseAdConfigContent.adConfig != null && baseAdConfigContent.adConfig.splash == null){
				return false;
			}else if(baseAdConfigContent == null){
				if(!StringUtil.isNull(adResponse)){
					baseAdConfigContent = JsonUtil.fromJson(adResponse, BaseAdConfigContent.class);
				}
				if(baseAdConfigContent != null){
					// The parsed config is cached, so later lookups skip the prefs read and the
					// parse.
					setAdConfigContent(baseAdConfigContent);
					if(baseAdConfigContent.adConfig != null && baseAdConfigContent.adConfig.splash == null){
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/** 启动广告是否来自waqu **/
	public boolean isWaquSplashAd(){
		BaseAdConfigContent baseAdConfigContent = getAdConfigContent();
		// True only for a splash section whose source is exactly waqu; calling equals on the
		// literal keeps a null source false.
		if(baseAdConfigContent != null && baseAdConfigContent.adConfig != null && baseAdConfigContent.adConfig.splash != null){
			BaseAdConfigContent.Splash splash = baseAdConfigContent.adConfig.splash;
			return "waqu".equals(splash.source);
		}
		return false;
	}
	
	/** 启动广告是否可跳过 **/
	public boolean isSplashKiped(){
		BaseAdConfigContent baseAdConfigContent = getAdConfigContent();
		if(baseAdConfigContent != null && baseAdConfigContent.adConfig != null && baseAdConfigContent.adConfig.splash != null){
			if(baseAdConfigContent.adConfig.splash.skip){
				return true;
			}
		}
		return false;
	}
	
	/** 启动广告可跳过，跳过按钮展示时间 **/
	public int getSkipTime(){
		// Returns the configured splash duration, or 5 when no splash section is loaded.
		BaseAdConfigContent baseAdConfigContent = getAdConfigContent();
		if(baseAdConfigContent != null && baseAdConfigContent.adConfig != null && baseAdConfigContent.adConfig.splash != null){
			return baseAdConfigContent.adConfig.splash.duration;
		}
		return 5;
	}
		
	/**
	 * Starts a LoadAdConfigTask only while Config.AD_OPENED is set; isInit is passed to the task
	 * unchanged.
	 */
	public void initConfig(boolean isInit) {
		if (Config.AD_OPENED) {
			new LoadAdConfigTask(isInit).start();
		}
	}

	/**
	 * Time of the last flow ad request in milliseconds; because it starts at 0, the first
	 * isFlowAdInvalided check is true.
	 */
	public long flowLoadTime;
	public long preLoadTime;

	/**
	 * Reloads feed ads when the last flow request is more than 40 minutes old, then checks
	 * preLoadTime against the same window; 40 * 60 * 1000 is 2,400,000 ms.
	 */
	public void checkAdValid(String refer) {
		if (isFlowAdInvalided()) {
			loadAdData(refer);
		}
		if(System.currentTimeMillis() - preLoadTime > 40 * 60 * 1000){
			loadPreAdData(refer);
		}
	}

	/**设置百度联盟广告SidappId**/
	public void setBaiduAppSid() {
		// Picks the first baidu-sourced section with a non-blank appId, in the order splash,
		// dataFlow, dataPre, and registers it with AdView; each match returns at once, so one sid
		// is set per call.
		if (mAdConfigContent != null && mAdConfigContent.adConfig != null) {
			BaseAdConfigContent.Splash splash = mAdConfigContent.adConfig.splash;
			if (splash != null && "baidu".equals(splash.source) && StringUtil.isNotNull(mAdConfigContent.adConfig.splash.appId)) {
				AdView.setAppSid(BullApplication.getInstance(), mAdConfigContent.adConfig.splash.appId);
				return;
			}
			if(mAdConfigContent.adConfig.dataFlow != null && "baidu".equals(mAdConfigContent.adConfig.dataFlow.source) && StringUtil.isNotNull(mAdConfigContent.adConfig.dataFlow.appId)){
				AdView.setAppSid(BullApplication.getInstance(), mAdConfigContent.adConfig.dataFlow.appId);
				return;
			}
			if(mAdConfigContent.adConfig.dataPre != null && "baidu".equals(mAdConfigContent.adConfig.dataPre.source) && StringUtil.isNotNull(mAdConfigContent.adConfig.dataPre.appId)){
				AdView.setAppSid(BullApplication.getInstance(), mAdConfigContent.adConfig.dataPre.appId);
				return;
			}
		}
		// Reached when no config is loaded or no section qualifies, so every path hands AdView
		// some sid.
		AdView.setAppSid(BullApplication.getInstance(), "YOUR_BAIDU_APP_SID");
	}

	/**
	 * Replaces the shared config; passing null makes the isEnable checks reparse the saved
	 * response on their next call.
	 */
	public void setAdConfigContent(BaseAdConfigContent adConfigContent) {
		this.mAdConfigContent = adConfigContent;
	}

	public BaseAdConfigContent getAdConfigContent() {
		return mAdConfigContent;
	}

	/**
	 * Requests feed ads only when isEnableLoadInfoAd confirms a dataFlow id, which also guarantees
	 * that mAdConfigContent and adConfig are non-null here; sources other than gdt or baidu are
	 * ignored and leave flowLoadTime unchanged.
	 */
	private void loadAdData(String refer) {
		if(isEnableLoadInfoAd()){
			if (mAdConfigContent.adConfig.dataFlow != null) {			
				if("gdt".equals(mAdConfigContent.adConfig.dataFlow.source)){
					// Stamped before the asynchronous request, so the 40-minute window counts from
					// the request, not from its result.
					flowLoadTime = System.currentTimeMillis();
					loadGdtFlowAd(refer, false);
				}else if("baidu".equals(mAdConfigContent.adConfig.dataFlow.source)){
					flowLoadTime = System.currentTimeMillis();
					loadBaiDuFlowAd(refer, false);
				}
			}
		}
	}
	
	private void loadPreAdData(String refer){
	}

	/**
	 * Feed-ad load tagged with the refer value pinit.
	 */
	public void loadFlowAdData() {
		loadAdData("pinit");
	}

	/**
	 * 判断信息流广告是否可以加载
	 * @return
	 */
	private boolean isEnableLoadInfoAd(){
		//根据上一个返回广告JSON判断是否可以进行广告申请
		String adResponse = PrefsUtil.getCommonStringPrefs("ad_controller_response", "");
		// The saved response is consulted only when no config is in memory; an in-memory config
		// that lacks a dataFlow id returns false without reading prefs.
		if(mAdConfigContent != null || !StringUtil.isNull(adResponse)){
			if(mAdConfigContent != null && mAdConfigContent.adConfig != null && mAdConfigContent.adConfig.dataFlow != null && StringUtil.isNotNull(mAdConfigContent.adConfig.dataFlow.id)){
				return true;
			}else if(mAdConfigContent == null){
				if(!StringUtil.isNull(adResponse)){
					// The parse assigns the shared field directly, so a restored config stays in
					// place even when this method then returns false.
					mAdConfigContent = JsonUtil.fromJson(adResponse, BaseAdConfigContent.class);
				}
				if(mAdConfigContent != null){
					setAdConfigContent(mAdConfigContent);
					if(mAdConfigContent.adConfig != null && mAdConfigContent.adConfig.dataFlow != null && StringUtil.isNotNull(mAdConfigContent.adConfig.dataFlow.id)){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Uses the same restore-from-prefs rule as isEnableLoadInfoAd, but checks the id of the
	 * dataPre section instead of dataFlow.
	 */
	private boolean isEnableLoadPreAd(){
		//根据上一个返回广告JSON判断是否可以进行广告申请
		String adResponse = PrefsUtil.getCommonStringPrefs("ad_controller_response", "");
		if(mAdConfigContent != null || !StringUtil.isNull(adResponse)){
			if(mAdConfigContent != null && mAdConfigContent.adConfig != null && mAdConfigContent.adConfig.dataPre != null && StringUtil.isNotNull(mAdConfigContent.adConfig.dataPre.id)){
				return true;
			}else if(mAdConfigContent == null){
				if(!StringUtil.isNull(adResponse)){
					mAdConfigContent = JsonUtil.fromJson(adResponse, BaseAdConfigContent.class);
				}
				if(mAdConfigContent != null){
					setAdConfigContent(mAdConfigContent);
					if(mAdConfigContent.adConfig != null && mAdConfigContent.adConfig.dataPre != null && StringUtil.isNotNull(mAdConfigContent.adConfig.dataPre.id)){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 获取信息流广告id
	 * @return
	 */
	private String getFlowAdId(){
		// Returns the id as stored, with no blank check, unlike getPreAdId and getPauseAdId; the
		// load methods test it with StringUtil.isNull before use.
		if (mAdConfigContent != null&& mAdConfigContent.adConfig != null && mAdConfigContent.adConfig.dataFlow != null) {
			return mAdConfigContent.adConfig.dataFlow.id;
		}
		return "";
	}
	
	/**
	 * 获取预加载广告id
	 * @return
	 */
	private String getPreAdId(){
		if (mAdConfigContent != null&& mAdConfigContent.adConfig != null && mAdConfigContent.adConfig.dataPre != null && !StringUtil.isNull(mAdConfigContent.adConfig.dataPre.id)) {
			return mAdConfigContent.adConfig.dataPre.id;
		}
		return "";
	}
	
	/**
	 * 获取暂停广告id
	 * @return
	 */
	private String getPauseAdId(){
		if (mAdConfigContent != null&& mAdConfigContent.adConfig != null && mAdConfigContent.adConfig.dataPause != null && !StringUtil.isNull(mAdConfigContent.adConfig.dataPause.id)) {
			return mAdConfigContent.adConfig.dataPause.id;
		}
		return "";
	}
	/**
	 * 获取应用appId
	 * @return
	 */
	private String getGdtFlowAppId(){
		// Falls back to the built-in default app id when dataFlow or its appId is missing.
		if (mAdConfigContent != null && mAdConfigContent.adConfig != null && mAdConfigContent.adConfig.dataFlow != null && StringUtil.isNotNull(mAdConfigContent.adConfig.dataFlow.appId)) {
			return mAdConfigContent.adConfig.dataFlow.appId;
		}
		//默认广点通广告的id
		return "YOUR_GDT_APP_ID";
	}
	
	/**
	 * Applies the same fallback as getGdtFlowAppId to the dataPre section.
	 */
	private String getGdtPreAppId(){
		if (mAdConfigContent != null && mAdConfigContent.adConfig != null && mAdConfigContent.adConfig.dataPre != null && StringUtil.isNotNull(mAdConfigContent.adConfig.dataPre.appId)) {
			return mAdConfigContent.adConfig.dataPre.appId;
		}
		//默认广点通广告的id
		return "YOUR_GDT_APP_ID";
	}
	
	/**
	 * 判断信息流广告是否有效
	 * @return
	 */
	private boolean isFlowAdInvalided(){
		// True when more than 2,400,000 ms have passed since flowLoadTime; while flowLoadTime is
		// still 0 this is true at once.
		return System.currentTimeMillis() - flowLoadTime > 40 * 60 * 1000;
	}

	/**
	 * Builds a NativeUnifiedAD for either the pre-load or the flow section, logs an adreq event
	 * and asks for AD_COUNT ads; a blank ad id ends the call before any event or request.
	 */
	private void loadGdtFlowAd(final String refer, final boolean isPreAd) {
		String adId = "";
		String appId = "";
		if(isPreAd){
			adId = getPreAdId();
			appId = getGdtPreAppId();
		}else{
			adId = getFlowAdId();
			appId = getGdtFlowAppId();
		}
		LogUtil.d("------appId = " + appId + ", fId = " + adId);
		if(StringUtil.isNull(adId)){
			return;
		}
		Analytics.getInstance().event("adreq", "adid:" + adId, "refer:"+refer);
		// Copied into a final local because adId is reassigned above and the anonymous listener
		// below must capture it.
		final String fId = adId;
		NativeUnifiedAD adManager = new NativeUnifiedAD(BullApplication.getInstance(), appId, adId, new NativeADUnifiedListener() {
			@Override
			public void onADLoaded(List<NativeUnifiedADData> adItems) {
				// Each returned item is wrapped in a GdtAd, and the wrapped list replaces the
				// target list; an empty result keeps the previous ads.
				if (adItems.size() > 0) {
					LogUtil.d("---gdt flow ad size = " + adItems.size());
					List<IBaseAd> adverList = new ArrayList<>();
					for(NativeUnifiedADData unifiedADData : adItems) {
						adverList.add(new GdtAd(unifiedADData));
					}
					if(isPreAd){
						setBaiduPreAds(adverList);
					}else{
						setBaiduAdList(adverList);
					}
				}
				// The adget event fires for empty results too, reporting num:0, and carries the
				// same _bdad refer suffix as the Baidu path.
				Analytics.getInstance().event("adget", "adid:" + fId, "num:"+(CommonUtil.isEmpty(adItems) ? 0 : adItems.size()), "refer:"+refer+"_bdad");
			}

			@Override
			public void onNoAD(AdError adError) {
				LogUtil.d("-----gdt flow noAd = " + adError.getErrorCode() + ":" + adError.getErrorMsg());
			}
		});
		adManager.setBrowserType(BrowserType.Inner);
		adManager.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
		adManager.loadData(AD_COUNT);

	}
	
	/**
	 * Requests pause ads from BaiduNative for the dataPause id, returning without an adreq event
	 * when that id is blank; results go through setPauseAds.
	 */
	public void loadPauseAdData(){
		String adId = getPauseAdId();
		if(StringUtil.isNull(adId)){
			return;
		}
		Analytics.getInstance().event("adreq", "adid:" + adId, "refer:palyer");
		BaiduNative baidu = new BaiduNative(BullApplication.getInstance(), adId, new BaiduNative.BaiduNativeNetworkListener() {

			@Override
			public void onNativeLoad(List<NativeResponse> responses) {
				if (responses.size() > 0) {
					LogUtil.d("---ad pause size = " + responses.size());
					List<IBaseAd> adverList = new ArrayList<>();
					for(NativeResponse nativeResponse : responses){
						adverList.add(new BaiDuAd(nativeResponse));
					}
					setPauseAds(adverList);
				}
				// adId is captured directly because it is never reassigned here.
				Analytics.getInstance().event("adget", "adid:" + adId, "num:"+(CommonUtil.isEmpty(responses) ? 0 : responses.size()));
			}

			@Override
			public void onNativeFail(NativeErrorCode errorCode) {
				LogUtil.d("---ad pause error " + errorCode);
			}
		});

		RequestParameters parameter = new RequestParameters.Builder().downloadAppConfirmPolicy(2).build();
		baidu.makeRequest(parameter);
	}
	
	/**
	 * Baidu counterpart of loadGdtFlowAd: it picks the pre or flow id, logs adreq and stores the
	 * wrapped BaiDuAd results through the same setters, and it passes no app id to the request.
	 */
	public void loadBaiDuFlowAd(final String refer, final boolean isPreAd) {
		String id = "";
		if(isPreAd){
			id = getPreAdId();
		}else{
			id = getFlowAdId();
		}
		if(StringUtil.isNull(id)){
			return;
		}
		Analytics.getInstance().event("adreq", "adid:" + id, "refer:"+refer+"_bdad");
		final String fId = id;
		BaiduNative baidu = new BaiduNative(BullApplication.getInstance(), id, new BaiduNative.BaiduNativeNetworkListener() {

			@Override
			public void onNativeLoad(List<NativeResponse> responses) {
				if (responses.size() > 0) {
					LogUtil.d("---ad size = " + responses.size());
					List<IBaseAd> adverList = new ArrayList<>();
					for(NativeResponse nativeResponse : responses){
						adverList.add(new BaiDuAd(nativeResponse));
					}
					if(isPreAd){
						setBaiduPreAds(adverList);
					}else{
						setBaiduAdList(adverList);
					}
				}
				Analytics.getInstance().event("adget", "adid:" + fId, "num:"+(CommonUtil.isEmpty(responses) ? 0 : responses.size()), "refer:"+refer+"_bdad");
			}

			@Override
			public void onNativeFail(NativeErrorCode errorCode) {
				LogUtil.d("---ad error " + errorCode);
			}
		});

		RequestParameters parameter = new RequestParameters.Builder().downloadAppConfirmPolicy(2).build();
		baidu.makeRequest(parameter);

	}

	/**
	 * With a non-empty and still fresh feed list, calls resume on each item whose data is a
	 * NativeUnifiedADData and leaves other items untouched; otherwise it starts a new feed load.
	 */
	public void dataOnResume(String refer) {
		if (!CommonUtil.isEmpty(mAdList) &&!isFlowAdInvalided()) {
			int size = mAdList.size();
			for (int i = 0; i < size; i++) {
				IBaseAd baseAd = mAdList.get(i);
				if(baseAd.getAdData() != null && baseAd.getAdData() instanceof NativeUnifiedADData){
					((NativeUnifiedADData)baseAd.getAdData()).resume();
				}
			}
		}else{
			loadAdData(refer);
		}
	}

	/**
	 * Skips reloading when ads are cached and the config is missing or its adGet flag is off; an
	 * empty list, or adGet set to true, leads to loadAdData.
	 */
	public void reLoadAdData(String refer) {
		if (!CommonUtil.isEmpty(mAdList) && (mAdConfigContent== null || !mAdConfigContent.adGet)) {
			return;
		}
		loadAdData(refer);
	}

	/**
	 * Replaces the feed list and restarts showing from position 0; both callers pass only
	 * non-empty lists.
	 */
	private void setBaiduAdList(List<IBaseAd> adList) {
		mAdShowIndex = 0;
		mAdList = adList;
	}
	
	/**
	 * Ignores empty lists, so an empty response keeps the previous pre-load ads; mPreAdShowIndex
	 * is left as it was.
	 */
	private void setBaiduPreAds(List<IBaseAd> adList) {
		if(CommonUtil.isEmpty(adList)){
			return;
		}
		mAdPreList = adList;
	}
	
	/**
	 * Works like setBaiduPreAds but also resets mPauseAdShowIndex to 0 for the new list.
	 */
	private void setPauseAds(List<IBaseAd> adList){
		if(CommonUtil.isEmpty(adList)){
			return;
		}
		mPauseAdShowIndex = 0;
		mAdPauseList = adList;
	}

	/**
	 * 加载广告列表
	 * @param cards
	 * @param isFloor
	 * @param baseAdapter
	 * @param start
	 * @param count
	 * @param page
	 * @return
	 */
	public List getIncludeAdCardData(List<CardContent.Card> cards, boolean isFloor, BaseAdapter baseAdapter, int start, int count, BaseAdConfigContent.Page page) {
		if (CommonUtil.isEmpty(cards)) {
			return cards;
		}
		// Returns the input unchanged when there is no page rule, no cached feed ad, a negative
		// start or a non-positive interval, and also when a non-floor page is not set to loop.
		if (page == null || CommonUtil.isEmpty(mAdList) || page.start < 0 || page.interval <= 0) {
			return cards;
		}
		if (!page.loop && !isFloor) {
			return cards;
		}
		List<CardContent.Card> newlist = new ArrayList<>();
		// Works on a copy, so the list the caller passed in is never modified.
		newlist.addAll(cards);
		int index = page.start;
		if (isFloor && count > 0){
			if (page.interval > 0) {
				// For floor pages the offset moves past earlier pages: start 2, count 3 and
				// interval 4 give 2 + 3 * 4 + 1 = 15.
				index += count * page.interval + 1;
			}
		}
		if (!isFloor && baseAdapter != null && baseAdapter.getCount() > start && page.interval > 0) {
			// Aligns the first slot with the cards already in the adapter, using the same
			// arithmetic traced in the overload below.
			int remainder = (baseAdapter.getCount() - start - page.start) % page.interval;
			if (remainder == 0 || page.interval - remainder < 0) {
				index = 0;
			} else {
				index = page.interval - remainder;
			}
		}
		int i = index;
		for (; i < newlist.size(); i += (page.interval + 1)) {
			// 这里只遍历位置，不插入广告卡片
		}
		return newlist;
	}

	/**
	 * 加载广告列表
	 * @param cards
	 * @param isFloor
	 * @param baseAdapter
	 * @param start
	 * @param page
	 * @return
	 */
	public List<CardContent.Card> getIncludeAdCardData(List<CardContent.Card> cards, boolean isFloor, BaseAdapter baseAdapter, int start, BaseAdConfigContent.Page page) {
		if (CommonUtil.isEmpty(cards)) {
			return cards;
		}
		if (page == null || CommonUtil.isEmpty(mAdList) || page.start < 0 || page.interval <= 0) {
			return cards;
		}
		if (!page.loop && !isFloor) {
			return cards;
		}
		List<CardContent.Card> newlist = new ArrayList<>();
		newlist.addAll(cards);
		int index = page.start;
		if (!isFloor && baseAdapter != null && baseAdapter.getCount() > start && page.interval > 0) {
			// For appended pages the first slot continues the spacing of earlier cards: 13 adapter
			// items, start 0, page.start 2 and interval 4 give (13 - 0 - 2) % 4 = 3, so index = 4
			// - 3 = 1; a remainder of 0 puts the first slot at index 0.
			int remainder = (baseAdapter.getCount() - start - page.start) % page.interval;
			if (remainder == 0 || page.interval - remainder < 0) {
				index = 0;
			} else {
				index = page.interval - remainder;
			}
		}
		int i = index;
		// Each insertion shifts later cards right, so stepping by interval + 1 leaves exactly
		// interval cards between slots: 10 cards, index 2 and interval 4 put slots at 2 and 7, and
		// the list grows to 12 because its size is read again on each pass.
		for (; i < newlist.size(); i += (page.interval + 1)) {
			CardContent.Card card = new CardContent.Card();
			// The placeholder carries only ct set to third_ad; no ad object is attached here.
			card.ct = "third_ad";
			newlist.add(i, card);
		}
		return newlist;
	}
	
	/**
	 * @param cards
	 * @param isFloor
	 * @param baseAdapter
	 * @param start
	 * @param page
	 * @return
	 */
	public List getIncludeAdCardEmptyData(List<CardContent.Card> cards, boolean isFloor, BaseAdapter baseAdapter, int start, BaseAdConfigContent.Page page){
		// Unlike the other helpers, it does not return early on empty cards; when the page rules
		// pass, a null list becomes a new empty list instead of being returned as null.
		if (page == null || CommonUtil.isEmpty(mAdList) || page.start < 0 || page.interval <= 0) {
			return cards;
		}
		if (!page.loop && !isFloor) {
			return cards;
		}
		if(cards == null){
			cards = new ArrayList<>();
		}
		cards.size();
		return cards;
	}

	/**
	 * 加载fragment广告
	 * @param cards
	 * @param isFloor
	 * @param baseAdapter
	 * @param count
	 * @param page
	 * @return
	 */
	public List<CardContent.Card> getIncludeFragmentAdData(List<CardContent.Card> cards, boolean isFloor, FragmentStatePagerAdapter baseAdapter, int count, BaseAdConfigContent.Page page) {
		if (CommonUtil.isEmpty(cards)) {
			return cards;
		}
		// Unlike the card overloads, it inserts placeholders even while mAdList is empty, and it
		// aligns against a FragmentStatePagerAdapter, using count where they use start.
		if (page == null || page.start < 0 || page.interval <= 0) {
			return cards;
		}
		if (!page.loop && !isFloor) {
			return cards;
		}
		List<CardContent.Card> newlist = new ArrayList<>();
		newlist.addAll(cards);
		int index = page.start;
		if (!isFloor && baseAdapter != null && baseAdapter.getCount() > count && page.interval > 0) {
			// Uses the same remainder arithmetic as the card overload: an adapter count of 13,
			// count 0, start 2 and interval 4 put the first slot at 1.
			int remainder = (baseAdapter.getCount() - count - page.start) % page.interval;
			if (remainder == 0 || page.interval - remainder < 0) {
				index = 0;
			} else {
				index = page.interval - remainder;
			}
		}
		int i = index;
		for (; i < newlist.size(); i += (page.interval + 1)) {
			CardContent.Card card = new CardContent.Card();
			card.ct = "third_ad";
			newlist.add(i, card);
		}
		return newlist;
	}

	/**
	 * Returns the live list, not a copy, and creates an empty one if the field was null; clearAd
	 * empties this same object.
	 */
	public List<IBaseAd> getBaiduAdList() {
		if(mAdList == null){
			mAdList = new ArrayList<>();
		}
		return mAdList;
	}
	
	/**
	 * Uses the same lazy creation as getBaiduAdList, for the pre-load list.
	 */
	public List<IBaseAd> getAdPreAdList() {
		if(mAdPreList == null){
			mAdPreList = new ArrayList<>();
		}
		return mAdPreList;
	}
	
	public List<IBaseAd> getPauseAdList() {
		if(mAdPauseList == null){
			mAdPauseList = new ArrayList<>();
		}
		return mAdPauseList;
	}

	public int getAdShowIndex() {
		return mAdShowIndex;
	}

	public int getPreAdShowIndex() {
		return mPreAdShowIndex;
	}

	public int getPauseAdShowIndex() {
		return mPauseAdShowIndex;
	}

	/**
	 * Wraps to 0 once the index reaches the list size: with 10 ads, 9 is kept and 10 becomes 0; a
	 * negative value is stored as given.
	 */
	public void setAdShowIndex(int index) {
		this.mAdShowIndex = index >= mAdList.size() ? 0:index;
	}
	
	/**
	 * Applies the same wrap rule against the size of mAdPreList.
	 */
	public void setPreAdShowIndex(int index) {
		this.mPreAdShowIndex = index >= mAdPreList.size() ? 0:index;
	}
	
	public void setPauseAdShowIndex(int index) {
		this.mPauseAdShowIndex = index >= mAdPauseList.size() ? 0:index;
	}
	
	/**
	 * Empties the three lists in place, so references handed out by the getters see them empty
	 * too, resets every show index and drops the config, so the next isEnable check reparses the
	 * saved response.
	 */
	public void clearAd(){
		mAdList.clear();
		mAdPreList.clear();
		mAdPauseList.clear();
		mAdShowIndex = 0;
		mPreAdShowIndex = 0;
		mPauseAdShowIndex = 0;
		mAdConfigContent = null;
	}
	
	/**
	 * Trims the title and replaces each of ; , # ! ~ : | with an underscore, so " a:b|c " becomes
	 * "a_b_c"; a blank title, or any exception, returns an empty string.
	 */
	public String getAdTitle(String title){
		if(StringUtil.isNull(title)){
			return "";
		}
		try{
				String regex = "[\\;\\,\\#\\!\\~\\:\\|]";
				Pattern pattern = Pattern.compile(regex);
				 return pattern.matcher(title.trim()).replaceAll("\\_");
	
		}catch (Exception e) {
			LogUtil.e(e);
		}
		return "";
	}

	/**
	 * 加载本地广告配置
	 */
	public void initLocalConfig(){
		// Exceptions from getting or reading the assets are logged and swallowed, and the current
		// config stays as it was.
		try {
			setAdContent(Application.getInstance().getAssets());
		}catch (Exception e){
			LogUtil.e(e);
		}
	}

	/**
	 * 设置当前配置
	 * @param assetManager
	 */
	private void setAdContent(AssetManager assetManager){
		// Reads the asset named fire_adconfig line by line, joins the lines without separators and
		// parses the result as a BaseAdConfigContent.
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			is = assetManager.open("fire_adconfig");
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			StringBuilder builder = new StringBuilder();
			String str = "";
			while ((str = br.readLine()) != null) {
				builder.append(str);
			}
			// A blank file or a null parse leaves the current config in place.
			if(StringUtil.isNotNull(builder.toString())){
				BaseAdConfigContent mBaseAdConfigContent = JsonUtil.fromJson(builder.toString(), BaseAdConfigContent.class);
				if(mBaseAdConfigContent != null){
					setAdConfigContent(mBaseAdConfigContent);
				}
			}
			// Feed ads are requested even when parsing produced nothing, and isEnableLoadInfoAd
			// then decides from whatever config or saved response exists; an exception while
			// reading skips this call.
			loadFlowAdData();
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			try {
				if (isr != null) {
					isr.close();
				}
				if (is != null) {
					is.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	/**
	 * 穿山甲任务广告位广告
	 * @return
	 */
	public TTNativeExpressAd getTaskPicAD(){
		// Hands out the head of the queue and removes it, and starts a refill once the queue is
		// empty; a null or empty queue returns null after starting a request, so a later call may
		// find ads.
		if(mTaskTTAds != null && mTaskTTAds.size() > 0){
			TTNativeExpressAd tempAds = mTaskTTAds.get(0);
			mTaskTTAds.remove(0);
			if(mTaskTTAds.size() == 0){
				getTaskPicADs();
			}
			return tempAds;
		}
		getTaskPicADs();
		return null;
	}

	/**
	 * 请求穿山甲任务广告位广告
	 */
	public void getTaskPicADs(){
		// The adreq event records the app id from CsjAdConfig, while the slot below uses the task
		// code id.
		Analytics.getInstance().event("adreq", "refer:task", "adid:" + CsjAdConfig.getTtadAdAppid(), "type:pandolin");
		/** 信息流广告 **/
		final AdSlot mWalletAdSlot = new AdSlot.Builder()
				.setCodeId(CsjAdConfig.getTtadAdTaskActiviid())
				.setSupportDeepLink(true)
				.setAdCount(2)
				.setExpressViewAcceptedSize(315, 177)
				.build();
		// The slot asks for 2 express ads sized 315 by 177; onError does nothing, so a failed load
		// leaves mTaskTTAds as it was.
		TTAdSdk.getAdManager().createAdNative(Application.getInstance()).loadNativeExpressAd(mWalletAdSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int i, String s) {

			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
				if(list == null || list.size() == 0){
					return;
				}
				// The result replaces the queue instead of being appended to it.
				mTaskTTAds = list;
				Analytics.getInstance().event("adget", "refer:task", "adid:" + CsjAdConfig.getTtadAdAppid(), "type:pandolin", "num:"+list.size());
			}
		});
	}

	/**
	 * 穿山甲金币钱包广告位广告
	 * @return
	 */
	public TTNativeExpressAd getWalletPicAD(){
		// Uses the same pop-and-refill pattern as getTaskPicAD, over mWalletTTAds.
		if(mWalletTTAds != null && mWalletTTAds.size() > 0){
			TTNativeExpressAd tempAds = mWalletTTAds.get(0);
			mWalletTTAds.remove(0);
			if(mWalletTTAds.size() == 0){
				getWalletPicADs();
			}
			return tempAds;
		}
		getWalletPicADs();
		return null;
	}

	/**
	 * 请求穿山甲金币钱包广告位广告
	 */
	public void getWalletPicADs(){
		// Sends the same request as getTaskPicADs, but with the wallet code id and the refer value
		// cnypacket.
		Analytics.getInstance().event("adreq", "refer:cnypacket", "adid:" + CsjAdConfig.getTtadAdAppid(), "type:pandolin");
		/** 信息流广告 **/
		final AdSlot mWalletAdSlot = new AdSlot.Builder()
				.setCodeId(CsjAdConfig.getTtadAdTaskWalletid())
				.setSupportDeepLink(true)
				.setAdCount(2)
				.setExpressViewAcceptedSize(315, 177)
				.build();
		TTAdSdk.getAdManager().createAdNative(Application.getInstance()).loadNativeExpressAd(mWalletAdSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int i, String s) {

			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
				if(list == null || list.size() == 0){
					return;
				}
				mWalletTTAds = list;
				Analytics.getInstance().event("adget", "refer:cnypacket", "adid:" + CsjAdConfig.getTtadAdAppid(), "type:pandolin", "num:"+list.size());
			}
		});
	}

	/**
	 * 穿山甲红包广告位广告
	 * @return
	 */
	public TTNativeExpressAd getVideoPicAD(){
		// Uses the same pop-and-refill pattern as getTaskPicAD, over mVideoTTAds.
		if(mVideoTTAds != null && mVideoTTAds.size() > 0){
			TTNativeExpressAd tempAds = mVideoTTAds.get(0);
			mVideoTTAds.remove(0);
			if(mVideoTTAds.size() == 0){
				getVideoPicADs();
			}
			return tempAds;
		}
		getVideoPicADs();
		return null;
	}

	/**
	 * 请求穿山甲红包广告位广告
	 */
	public void getVideoPicADs(){
		// Sends the same request as getTaskPicADs, but with the video code id and the refer value
		// fcpacket.
		Analytics.getInstance().event("adreq", "refer:fcpacket", "adid:" + CsjAdConfig.getTtadAdAppid(), "type:pandolin");
		/** 信息流广告 **/
		final AdSlot mWalletAdSlot = new AdSlot.Builder()
				.setCodeId(CsjAdConfig.getTtadAdTaskVideoid())
				.setSupportDeepLink(true)
				.setAdCount(2)
				.setExpressViewAcceptedSize(315, 177)
				.build();
		TTAdSdk.getAdManager().createAdNative(Application.getInstance()).loadNativeExpressAd(mWalletAdSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int i, String s) {

			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
				if(list == null || list.size() == 0){
					return;
				}
				mVideoTTAds = list;
				Analytics.getInstance().event("adget", "refer:fcpacket", "adid:" + CsjAdConfig.getTtadAdAppid(), "type:pandolin", "num:"+list.size());
			}
		});
	}

	/**
	 * 新手任务广告组件
	 * @param activity
	 * @return
	 */
	public IADMobGenInformation getNewTaskPicAD(Activity activity){
		// Uses the same pop-and-refill pattern over mNewTaskTTAds and passes the activity on to
		// any refill request.
		if(mNewTaskTTAds != null && mNewTaskTTAds.size() > 0){
			IADMobGenInformation tempAds = mNewTaskTTAds.get(0);
			mNewTaskTTAds.remove(0);
			if(mNewTaskTTAds.size() == 0){
				getNewTaskPicADs(activity);
			}
			return tempAds;
		}
		getNewTaskPicADs(activity);
		return null;
	}

	/**
	 * 请求任务广告位广告
	 */
	public void getNewTaskPicADs(Activity activity){
		// The three ADMobGenInformation requests differ only in the last constructor argument, 0,
		// 1 or 2, and in the list they fill.
		ADMobGenInformation manager = new ADMobGenInformation(activity, 6, 0);
		manager.setTTNativeExpressParam(getTTParam(activity));
		manager.setListener(new SimpleADMobGenInformationAdListener() {
			@Override
			public void onADReceiv(IADMobGenInformation ad) {
				// Ads arrive one callback at a time and are appended, unlike the TTAd queues that
				// are replaced per load; the list is created on the first ad.
				if(mNewTaskTTAds == null){
					mNewTaskTTAds = new ArrayList<>();
				}
				mNewTaskTTAds.add(ad);
			}

			@Override
			public void onADFailed(String s) {

			}

			@Override
			public void onADRenderFailed(IADMobGenInformation ad) {

			}

			@Override
			public void onADExposure(IADMobGenInformation ad) {

			}

			@Override
			public void onADClick(IADMobGenInformation ad) {

			}

			@Override
			public void onADClose(IADMobGenInformation ad) {

			}
		});
		manager.loadAd();
	}

	/**
	 * 钱包广告组件
	 * @param activity
	 * @return
	 */
	public IADMobGenInformation getNewWalletPicAD(Activity activity){
		// Uses the same pop-and-refill pattern over mNewWalletTTAds.
		if(mNewWalletTTAds != null && mNewWalletTTAds.size() > 0){
			IADMobGenInformation tempAds = mNewWalletTTAds.get(0);
			mNewWalletTTAds.remove(0);
			if(mNewWalletTTAds.size() == 0){
				getNewWalletPicADs(activity);
			}
			return tempAds;
		}
		getNewWalletPicADs(activity);
		return null;
	}

	/**
	 * 请求钱包广告位广告
	 */
	public void getNewWalletPicADs(Activity activity){
		ADMobGenInformation manager = new ADMobGenInformation(activity, 6, 1);
		manager.setTTNativeExpressParam(getTTParam(activity));
		manager.setListener(new SimpleADMobGenInformationAdListener() {
			@Override
			public void onADReceiv(IADMobGenInformation ad) {
				if(mNewWalletTTAds == null){
					mNewWalletTTAds = new ArrayList<>();
				}
				mNewWalletTTAds.add(ad);
			}

			@Override
			public void onADFailed(String s) {

			}

			@Override
			public void onADRenderFailed(IADMobGenInformation ad) {

			}

			@Override
			public void onADExposure(IADMobGenInformation ad) {

			}

			@Override
			public void onADClick(IADMobGenInformation ad) {

			}

			@Override
			public void onADClose(IADMobGenInformation ad) {

			}
		});
		manager.loadAd();
	}

	/**
	 * 红包广告位广告
	 * @return
	 */
	public IADMobGenInformation getNewVideoPicAD(Activity activity){
		// Uses the same pop-and-refill pattern over mNewVideoTTAds.
		if(mNewVideoTTAds != null && mNewVideoTTAds.size() > 0){
			IADMobGenInformation tempAds = mNewVideoTTAds.get(0);
			mNewVideoTTAds.remove(0);
			if(mNewVideoTTAds.size() == 0){
				getNewVideoPicADs(activity);
			}
			return tempAds;
		}
		getNewVideoPicADs(activity);
		return null;
	}

	/**
	 * 请求红包广告位广告
	 */
	public void getNewVideoPicADs(Activity activity){
		ADMobGenInformation manager = new ADMobGenInformation(activity, 6, 2);
		manager.setTTNativeExpressParam(getTTParam(activity));
		manager.setListener(new SimpleADMobGenInformationAdListener() {
			@Override
			public void onADReceiv(IADMobGenInformation ad) {
				if(mNewVideoTTAds == null){
					mNewVideoTTAds = new ArrayList<>();
				}
				mNewVideoTTAds.add(ad);
			}

			@Override
			public void onADFailed(String s) {

			}

			@Override
			public void onADRenderFailed(IADMobGenInformation ad) {

			}

			@Override
			public void onADExposure(IADMobGenInformation ad) {

			}

			@Override
			public void onADClick(IADMobGenInformation ad) {

			}

			@Override
			public void onADClose(IADMobGenInformation ad) {

			}
		});
		manager.loadAd();
	}

	/**
	 * Builds the express-ad size from the ad_video_width dimension, converted from pixels to dip,
	 * sets the height to 0 and calls setWithoutLowVersion(true); the three ADMobGenInformation
	 * requests share it.
	 */
	public static TTNativeExpressParam getTTParam(Context context){
		TTNativeExpressParam param = new TTNativeExpressParam(ScreenUtil.px2dip(context, context.getResources().getDimensionPixelSize(R.dimen.ad_video_width)));
		param.setHeight(0);
		param.setWithoutLowVersion(true);
		return param;
	}

	public VideoRewardInfoContent getVideoListAd() {
		return mVideoListAd;
	}

	public void setVideoListAD(VideoRewardInfoContent videoListAd) {
		this.mVideoListAd = videoListAd;
	}
}
