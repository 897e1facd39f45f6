/*
 * Shared state and steps for ad handlers that work through a list of ad platforms for one ad type
 * and index. The constructor copies the ad's index, type and reward flags, takes a frequency
 * helper from AdSlotPool, then calls the subclass's initControllers to fill controllers.
 * Subclasses build adList with loadAdList, order it with sortAdList, and report through
 * reportRequest, reportFailure, onPlatformSelected and handleFailure; handleFailure logs and then
 * tells the ad's listener. release marks the handler released, lets the subclass destroy its
 * controllers and drops the ad; after that, isAdAvailable is false and failures are neither logged
 * nor delivered.
 */
package cn.ixdania.admobgensdk.biz.loader;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.biz.frequency.FrequencyCache;
import cn.ixdania.admobgensdk.biz.loader2.AdManager;
import cn.ixdania.admobgensdk.biz.loader2.AdSlotPool;
import cn.ixdania.admobgensdk.biz.loader2.SplashTimer;
import cn.ixdania.admobgensdk.biz.model.AdEntry;
import cn.ixdania.admobgensdk.util.AdLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告处理器基类
 */
public abstract class BaseAdHandler<T extends IADMobGenAd, E> {

    /**
     * 广告对象
     */
    public T ad;
    /**
     * 广告序号
     */
    public int adIndex;
    /**
     * 广告类型
     */
    public String adStrType;
    /**
     * 是否为激励广告
     */
    public boolean isRewardAd;

    /**
     * Passed with isRewardAd to the extra manager when entries are fetched in loadAdList.
     */
    public boolean distinguishRewardAd;
    /**
     * 频次帮助类
     */
    public FrequencyCache platformHelper;
    /**
     * 此广告位配置的广告平台列表
     */
    public List<AdEntry> adList = new ArrayList<>();
    /**
     * 存储各个广告平台的控制器
     */
    public Map<String, E> controllers = new HashMap<>();
    /**
     * 是否已经被释放
     */
    public boolean released = false;

    /**
     * 构造函数
     *
     * @param ad 广告对象
     */
    public BaseAdHandler(T ad) {
        // 获取并记录相关参数
        this.ad = ad;
        if (this.ad != null) {
            adIndex = this.ad.getAdIndex();
            adStrType = this.ad.getAdStrType();
            isRewardAd = this.ad.isRewardAd();
            distinguishRewardAd = this.ad.distinguishRewardAd();
        }
        // Also runs with a null ad, asking for a slot with a null type and index 0.
        platformHelper = AdSlotPool.getInstance().getSlot(adStrType, adIndex);
        // initControllers runs inside this constructor, before the subclass's field initializers
        // and constructor body, so an override may only use fields declared here, such as
        // controllers.
        initControllers();
    }

    public T getAd() {
        return ad;
    }

    /**
     * 获取广告位序号
     *
     * @return 广告位序号
     */
    public int getAdIndex() {
        return adIndex;
    }

    /**
     * 获取广告位类型
     *
     * @return 广告位类型字符串
     */
    public String getAdStrType() {
        return adStrType;
    }

    /**
     * 是否有监听器
     *
     * @return true有 false无
     */
    public boolean hasListener() {
        return isAdAvailable() && ad.getListener() != null;
    }

    /**
     * 是否有效
     *
     * @return true有效，否则为无效
     */
    public boolean isAdAvailable() {
        return ad != null && !ad.isDestroy();
    }

    /**
     * 释放资源
     */
    public void release() {
        // released is set first, and ad is cleared only after destroyControllers, so subclass
        // teardown can still reach getAd().
        released = true;
        destroyControllers();
        ad = null;
        platformHelper = null;
    }

    /**
     * 可由子类覆盖，默认不做任何事
     */
    public void onRelease() {

    }

    /**
     * 检查开屏类型是否可以加载
     *
     * @return 是否可以加载
     */
    public boolean canLoadStartup() {
        // The three canLoad checks differ only in the code and key passed to SplashTimer: 1000
        // with startup, 1001 with banner, 1002 with flow.
        return SplashTimer.getInstance().tryLoadApi(1000, "startup");
    }

    /**
     * 检查横幅类型是否可以加载
     *
     * @return 是否可以加载
     */
    public boolean canLoadBanner() {
        return SplashTimer.getInstance().tryLoadApi(1001, "banner");
    }

    /**
     * 检查信息流类型是否可以加载
     *
     * @return 是否可以加载
     */
    public boolean canLoadFlow() {
        return SplashTimer.getInstance().tryLoadApi(1002, "flow");
    }

    /**
     * 根据频次策略，得到广告位的平台列表
     *
     * @return 经过处理后的平台列表
     */
    public List<String> sortAdList() {
        // Without a frequency helper, as after release, the list is empty and the caller's chain
        // fails at once.
        if (null == platformHelper)
            return new ArrayList<>();
        else
            return platformHelper.filterByFrequency(adList);
    }

    /**
     * 初始化加载器与平台的启动信息的对应关系
     */
    public abstract void initControllers();

    /**
     * 销毁第三方平台的控制器
     */
    public abstract void destroyControllers();

    /**
     * 加载相应的广告类型和广告序号的广告
     */
    public abstract void loadAd();

    /**
     * 广告平台列表为空时，获取该广告类型的平台列表
     *
     * @param adType 广告类型
     */
    public void loadAdList(String adType) {
        // Fills adList only once; later calls keep the first list. A null result leaves it empty.
        if (adList.isEmpty()) {
            List<AdEntry> adEntries = AdManager.getInstance().getExtraManager().getAdEntries(isRewardAd, adType, this.getAdIndex(), distinguishRewardAd);
            if (null != adEntries)
                adList.addAll(adEntries);
        }
    }

    /**
     * 上传广告请求日志
     */
    public void reportRequest(String platform) {
        AdLogger.logAdRequest(getAdStrType(), getAdIndex(), platform);
    }

    /**
     * 平台被选中
     */
    public void onPlatformSelected(String platform) {
        if (null != platformHelper) {
            platformHelper.recordShow(platform);
        }
    }

    /**
     * 上传广告失败日志
     */
    public void reportFailure(String platform, String msg) {
        // Failures after release or destroy are not logged.
        if (isAdAvailable()) {
            AdLogger.logAdFailure(getAdStrType(), getAdIndex(), platform, msg);
        }
    }

    /**
     * 上传广告失败日志并回调失败
     */
    public void handleFailure(String platform, String msg) {
        reportFailure(platform, msg);
        // The listener is called only while the ad is live; after release, handleFailure does
        // nothing at all.
        if (hasListener())
            getAd().getListener().onADFailed(msg);
    }

    /**
     * 按序号加载广告
     */
    public abstract void loadAdByIndex(int index);

    /**
     * 根据广告平台名称和错误原因尝试轮询其他平台
     *
     * @param platform 广告平台的名称
     * @param reason   获取广告失败的原因
     * @param index    已经加载过广告的平台序号
     * @param isInit   是否是第一次加载
     */
    public abstract void requestAds(String platform, String reason, int index, boolean isInit, int requestType, List<String> adPlatformList);
}
