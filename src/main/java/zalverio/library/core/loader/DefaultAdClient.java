/*
 * Implements the client interface on top of one AdRequester created with the client. loadAd checks
 * the type, resolves the URL through AdUrlSelector and derives the video flags. release tears the
 * requester down, after which loadAd reports a loader failure.
 */
package zalverio.library.core.loader;

import zalverio.library.ad.IAdmobileAdClient;
import zalverio.library.ad.listener.AdLoadListener;

/**
 * 广告SDK客户端实现类
 *
 */

public class DefaultAdClient implements IAdmobileAdClient {

    public AdRequester loader;

    public DefaultAdClient() {
        loader = new AdRequester();
    }

    @Override
    public void loadAd(final boolean isDebug, String adType, final AdLoadListener callback) {


        if ("STARTUP".equals(adType)
                || "BANNER".equals(adType)
                || "INFORMATION".equals(adType)
                || "REWARD_VIDEO".equals(adType)
                || "FULL_SCREEN_VIDEO".equals(adType)) {
            if (loader != null) {
                // Reward video gives isVideo true and isFullVideo false, full-screen video sets
                // both true, and the other three types set both false.
                loader.request(
                        AdUrlSelector.selectUrl(isDebug, adType),
                        "REWARD_VIDEO".equals(adType)
                                || "FULL_SCREEN_VIDEO".equals(adType),
                        "FULL_SCREEN_VIDEO".equals(adType),
                        callback);
            } else {
                notifyFailed(callback, "Acme广告加载器初始化失败");
            }
        } else {
            notifyFailed(callback, "Acme广告类型有误");
        }
    }

    @Override
    public void release() {
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    /**
     * With a null callback, the failure is silently dropped.
     */
    private void notifyFailed(AdLoadListener callback, String msg) {
        if (callback != null) {
            callback.onFailed(msg);
        }
    }
}
