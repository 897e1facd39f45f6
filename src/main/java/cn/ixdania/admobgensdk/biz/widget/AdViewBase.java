/*
 * Base ad view that keeps the ad type, index, owning Activity and listener, and creates its loader
 * through AdLoaderFactory on the first loadAd call. Each instance gets a random key that destroy
 * passes to WebViewPool to release the views held under it.
 */
package cn.ixdania.admobgensdk.biz.widget;

import android.app.Activity;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenAdListener;
import cn.ixdania.admobgensdk.biz.loader.BaseAdHandler;
import cn.ixdania.admobgensdk.biz.loader.AdLoaderFactory;
import cn.ixdania.admobgensdk.biz.pool.WebViewPool;
import cn.ixdania.admobgensdk.util.AdLogger;

import java.util.UUID;

public abstract class AdViewBase<T extends ADMobGenAdListener, E extends IADMobGenAd> extends RelativeLayout implements IADMobGenAd<T, E> {
    public final int adType;
    public final int adIndex;
    public final String key;
    public BaseAdHandler adLoader;
    public T listener;
    public boolean destroyed;
    public Activity activity;

    public AdViewBase(Activity context, int adType, int adIndex) {
        super(context);
        this.adType = adType;
        this.adIndex = adIndex;
        this.activity = context;
        // A random UUID with its hyphens removed, i.e. 32 hex characters, distinct per instance.
        this.key = UUID.randomUUID().toString().replace("-", "");
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void destroy() {
        destroyed = true;
        if (adLoader != null) {
            adLoader.release();
            adLoader = null;
        }
        activity = null;
        WebViewPool.getInstance().releaseViews(getKey());
    }

    @Override
    public final int getAdIndex() {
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

    /**
     * Also true once destroy has cleared activity, or while the Activity is finishing, even if
     * destroy was never called.
     */
    @Override
    public boolean isDestroy() {
        return this.destroyed || activity == null || activity.isFinishing();
    }

    /**
     * Runs only while no loader exists, so repeated calls do not start a second load. If the
     * factory returns null, the listener, when set, gets onADFailed with a message instead.
     */
    @Override
    public void loadAd() {
        if (adLoader == null) {
            if (this.isRewardAd()) {
                AdLogger.log("this is reward ad");
            }
            adLoader = AdLoaderFactory.create(adType, this);
            if (adLoader != null) {
                adLoader.loadAd();
            } else if (listener != null) {
                listener.onADFailed("创建广告加载帮助类失败了");
            }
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
