/*
 * Keeps one process-wide cached ad key with its time, and replays that time through the API from
 * AdApiHolder when a caller presents the same key. cache fills the slot only while it is empty,
 * and showCachedAd compares keys and reports whether readyAd ran without throwing.
 */
package zalverio.library.core;

import zalverio.library.api.IAdmApiAd;
import zalverio.library.core.holder.AdApiHolder;

import android.content.Context;
import android.text.TextUtils;

/**
 * 广告缓存管理
 */
public class AdCacheManager {
    /**
     * Creates the shared instance lazily; the second null check inside the class lock keeps two
     * racing threads from each building one.
     */
    public static AdCacheManager getInstance() {
        if (instance == null) {
            synchronized (AdCacheManager.class) {
                if (instance == null) {
                    instance = new AdCacheManager();
                }
            }
        }
        return instance;
    }

    public static volatile AdCacheManager instance = null;

    public long cachedTime = 0L;
    public String cachedKey = null;


    /**
     * 仅在尚未缓存时记录key和时间
     */
    public void cache(String key, long time) {
        // After a non-empty key is stored, later calls change nothing; a null or empty key leaves
        // the slot open for the next call.
        if (TextUtils.isEmpty(cachedKey)) {
            cachedKey = key;
            cachedTime = time;
        }
    }

    /**
     * key匹配时通过api展示缓存的广告
     */
    public synchronized boolean showCachedAd(Context context, String adId, String key) {
        boolean showed = false;
        IAdmApiAd api = AdApiHolder.getInstance().getApi();
        if (api != null) {
            // TextUtils.equals treats two nulls as equal, so with nothing cached a null key still
            // matches and readyAd receives time 0.
            if(TextUtils.equals(cachedKey, key)){
                try {
                    api.readyAd(context, adId, cachedTime);
                    showed = true;
                }catch (Exception e){
                    showed = false;
                }
            }
        }
        return showed;
    }
}
