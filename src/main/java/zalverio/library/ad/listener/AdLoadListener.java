/*
 * Receives the outcome of one ad load: the loaded native ad or an error message.
 */
package zalverio.library.ad.listener;

import zalverio.library.ad.model.IAdmNativeAd;

/**
 * 广告加载结果
 */
public interface AdLoadListener {

    void onSuccess(IAdmNativeAd ad);

    void onFailed(String error);
}
