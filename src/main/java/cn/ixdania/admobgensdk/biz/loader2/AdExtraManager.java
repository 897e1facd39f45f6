/*
 * Process-wide holder of the platform list configured for each ad slot. Each list is keyed by ad
 * type name, index and an optional reward flag. It also keeps the aggregate-reward client object.
 * Reads and writes of the slot map are synchronized on the instance.
 */
package cn.ixdania.admobgensdk.biz.loader2;

import cn.ixdania.admobgensdk.biz.model.AdEntry;
import cn.ixdania.admobgensdk.entity.IADMobGenAggregateRewardClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 各广告位（类型+序号）配置的平台列表，以及聚合激励的接入方对象
 */
public class AdExtraManager {
    /**
     * Created lazily on first getInstance, under the class lock.
     */
    public static AdExtraManager instance;

    /**
     * 聚合激励广告的接入方对象，由接入方设置
     */
    public IADMobGenAggregateRewardClient callback;

    /**
     * key: 见 key(String, int, boolean)
     */
    public Map<String, List<AdEntry>> adEntries = new HashMap<>();

    public static AdExtraManager getInstance() {
        if (instance == null) {
            synchronized (AdExtraManager.class) {
                if (instance == null) {
                    instance = new AdExtraManager();
                }
            }
        }
        return instance;
    }

    /**
     * For example, ("startup", 0, true) gives "startup_0_reward" and ("startup", 0, false) gives
     * "startup_0". AdManager.applyConfig stores lists under these same keys.
     */
    public static String key(String adStrType, int adIndex, boolean reward) {
        return adStrType + "_" + adIndex + (reward ? "_reward" : "");
    }

    public IADMobGenAggregateRewardClient getCallback() {
        return callback;
    }

    public synchronized void setAdEntries(Map<String, List<AdEntry>> adEntries) {
        // A null map is replaced by an empty one, so lookups never have to handle a null map.
        this.adEntries = adEntries == null ? new HashMap<String, List<AdEntry>>() : adEntries;
    }

    /**
     * 按优先级排好序的平台列表；distinguishRewardAd 为true时，激励与非激励的广告位分开配置
     */
    @SuppressWarnings("unchecked")
    public synchronized List<AdEntry> getAdEntries(boolean isRewardAd, String adStrType, int adIndex, boolean distinguishRewardAd) {
        // When distinguishRewardAd is false, reward requests read the plain key, so reward and
        // non-reward requests share one list.
        List<AdEntry> entries = adEntries.get(key(adStrType, adIndex, distinguishRewardAd && isRewardAd));
        List<AdEntry> result = new ArrayList<>();
        if (entries != null) {
            // Sorts a copy by AdEntry's natural ordering. The stored list keeps its order, and a
            // missing key gives an empty list rather than null.
            result.addAll(entries);
            Collections.sort((List) result);
        }
        return result;
    }

    /**
     * 某个广告序号下配置过的全部平台
     */
    public synchronized List<String> getPlatforms(int adIndex) {
        List<String> platforms = new ArrayList<>();
        String suffix = "_" + adIndex;
        for (Map.Entry<String, List<AdEntry>> entry : adEntries.entrySet()) {
            String key = entry.getKey();
            // Matches keys ending in "_" + index with or without the reward suffix. For index 0,
            // "startup_0" and "banner_0_reward" match but "startup_10" does not. Duplicate posIds
            // across slots are added once, in first-seen order.
            if (key.endsWith(suffix) || key.endsWith(suffix + "_reward")) {
                for (AdEntry adEntry : entry.getValue()) {
                    if (!platforms.contains(adEntry.getPosId())) {
                        platforms.add(adEntry.getPosId());
                    }
                }
            }
        }
        return platforms;
    }
}
