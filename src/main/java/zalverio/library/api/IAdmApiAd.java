/*
 * Host-supplied hook to show a cached ad, given its id and cache time.
 */
package zalverio.library.api;

import android.content.Context;

/**
 * 接入方提供的缓存广告展示接口
 */
public interface IAdmApiAd {

    void readyAd(Context context, String adId, long cachedTime);
}
