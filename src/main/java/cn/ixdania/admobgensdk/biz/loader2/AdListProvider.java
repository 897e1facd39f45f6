/*
 * AdProvider singleton that answers both queries by delegating to the AdExtraManager singleton, so
 * it always reflects the most recently applied configuration.
 */
package cn.ixdania.admobgensdk.biz.loader2;

import cn.ixdania.admobgensdk.biz.model.AdEntry;
import cn.ixdania.admobgensdk.biz.model.AdProvider;

import java.util.List;

/**
 * AdProvider 的实现，数据来自 AdExtraManager
 */
public class AdListProvider extends AdProvider {
    public static AdListProvider instance;

    /**
     * Lazily creates the single instance under the class lock, returned as its AdProvider base
     * type.
     */
    public static AdProvider getInstance2() {
        if (instance == null) {
            synchronized (AdListProvider.class) {
                if (instance == null) {
                    instance = new AdListProvider();
                }
            }
        }
        return instance;
    }

    @Override
    public List<AdEntry> getAdList(boolean isRewardAd, String adStrType, int adIndex, boolean distinguishRewardAd) {
        return AdExtraManager.getInstance().getAdEntries(isRewardAd, adStrType, adIndex, distinguishRewardAd);
    }

    @Override
    public List<String> getPosIds(int adIndex) {
        return AdExtraManager.getInstance().getPlatforms(adIndex);
    }
}
