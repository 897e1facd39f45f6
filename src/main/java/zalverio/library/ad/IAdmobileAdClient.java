package zalverio.library.ad;

import zalverio.library.ad.listener.AdLoadListener;

/**
 * 广告请求客户端
 */
public interface IAdmobileAdClient {

    /**
     * @param isDebug 为true时请求测试地址
     * @param adType  STARTUP、BANNER、INFORMATION、REWARD_VIDEO、FULL_SCREEN_VIDEO
     */
    void loadAd(boolean isDebug, String adType, AdLoadListener listener);

    void release();
}
