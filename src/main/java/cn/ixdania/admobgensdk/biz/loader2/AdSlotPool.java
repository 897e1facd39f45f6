/*
 * Lazily created singleton that hands out one shared FrequencyCache per ad type name and index.
 */
package cn.ixdania.admobgensdk.biz.loader2;

import cn.ixdania.admobgensdk.biz.frequency.FrequencyCache;

import java.util.HashMap;
import java.util.Map;

/**
 * 每个广告位（类型+序号）共用一个频次缓存
 */
public class AdSlotPool {
    public static AdSlotPool instance;
    public Map<String, FrequencyCache> slots = new HashMap<>();

    public static AdSlotPool getInstance() {
        if (instance == null) {
            synchronized (AdSlotPool.class) {
                if (instance == null) {
                    instance = new AdSlotPool();
                }
            }
        }
        return instance;
    }

    public synchronized FrequencyCache getSlot(String adStrType, int adIndex) {
        // The key has no reward part, so reward and non-reward requests for the same slot share
        // one cache.
        String key = adStrType + "_" + adIndex;
        FrequencyCache cache = slots.get(key);
        // The cache is created on first request and the same instance is returned afterwards; the
        // lock keeps two threads from creating different caches for one key.
        if (cache == null) {
            cache = new FrequencyCache(adStrType, adIndex);
            slots.put(key, cache);
        }
        return cache;
    }
}
