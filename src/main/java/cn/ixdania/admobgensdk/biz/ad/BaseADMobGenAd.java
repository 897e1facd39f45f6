/*
 * Shared base for ad objects. It holds the activity, the listener and the load handler, decides
 * whether the ad is still usable, and ties pooled web views to the ad through a per-instance key.
 * loadAd hands the ad to AdLoaderFactory once, and destroy undoes that and frees the pooled views.
 */
package cn.ixdania.admobgensdk.biz.ad;

import android.app.Activity;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenAdListener;
import cn.ixdania.admobgensdk.biz.loader.AdLoaderFactory;
import cn.ixdania.admobgensdk.biz.loader.BaseAdHandler;
import cn.ixdania.admobgensdk.biz.pool.WebViewPool;
import cn.ixdania.admobgensdk.util.AdLogger;

import java.util.UUID;

public abstract class BaseADMobGenAd<T extends ADMobGenAdListener, E extends BaseADMobGenAd>
        implements IADMobGenAd<T, E> {

    public final String key;
    public final int adType;
    public final int adIndex;
    public Activity activity;
    public T listener;
    public BaseAdHandler adLoader;
    public boolean destroyed;

    public BaseADMobGenAd(Activity activity, int adType,int adIndex) {
        this.adType = adType;
        this.adIndex = adIndex;
        this.activity = activity;
        // A random UUID with its hyphens removed gives a 32-character key unique to each instance.
        // WebViewPool files its views under this key.
        this.key = UUID.randomUUID().toString().replace("-", "");
    }

    @Override
    public void destroy() {
        if (adLoader != null) {
            adLoader.release();
            adLoader = null;
        }
        // Frees every pooled web view filed under this ad's key before the activity reference is
        // dropped.
        WebViewPool.getInstance().releaseViews(getKey());
        activity = null;
        destroyed = true;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public final int getAdIndex(){
        return adIndex;
    }
    @Override
    public final String getKey() {
        return key;
    }

    @Override
    public T getListener() {
        return listener;
    }

    @Override
    public boolean isDestroy() {
        // An ad counts as destroyed once destroy has run, or when its activity is gone or
        // finishing, so callers stop even without an explicit destroy.
        return destroyed || activity == null || activity.isFinishing();
    }

    @Override
    public void loadAd() {
        // A second call is ignored while a loader exists.
        if (adLoader == null) {
            if (isRewardAd()) {
                AdLogger.log("this is reward ad");
            }
            adLoader = AdLoaderFactory.create(adType, this);
        }
    }

    @Override
    public void setListener(T listener) {
        this.listener = listener;
    }

    @Override
    public long getExposureDelay() {
        return 100L;
    }
}
