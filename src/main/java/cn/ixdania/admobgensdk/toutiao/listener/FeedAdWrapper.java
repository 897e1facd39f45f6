/*
 * Receives one feed ad load result and hands the first ad, wrapped as an information view, to the
 * callback. A load failure becomes a single onADFailed message. A failure or destroy nulls the
 * callback, so the SDK's later calls do nothing. destroy also releases the view this wrapper made.
 */
package cn.ixdania.admobgensdk.toutiao.listener;

import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationView;
import cn.ixdania.admobgensdk.toutiao.ads.FeedCustomInformationView;
import cn.ixdania.admobgensdk.toutiao.ads.FeedInformationView;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.List;

/**
 * 头条原生信息流加载回调：视频广告（图片模式5）用 FeedInformationView，其余用自渲染的 FeedCustomInformationView
 */
public class FeedAdWrapper implements TTAdNative.FeedAdListener {
    /**
     * Null after a reported failure or after destroy. Each entry point checks it first, so onError
     * tells the callback at most once.
     */
    public IADMobGenInformationAdCallBack callBack;
    public IADMobGenInformationView informationView;

    public FeedAdWrapper(IADMobGenInformationAdCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onError(int code, String message) {
        if (callBack != null) {
            callBack.onADFailed("错误码是 " + code + " , " + message);
            callBack = null;
        }
    }

    @Override
    public void onFeedAdLoad(List<TTFeedAd> ads) {
        if (callBack == null) {
            return;
        }
        // Only the first ad is used. A null list, an empty list or a null first entry goes through
        // onError with code -1, which reports it and clears the callback.
        if (ads == null || ads.isEmpty() || ads.get(0) == null) {
            onError(-1, "广告数据为空");
            return;
        }
        TTFeedAd feedAd = ads.get(0);
        // Image mode 5 selects FeedInformationView. Any other mode, including unknown ones, falls
        // to the self-rendered view.
        informationView = feedAd.getImageMode() == 5 ? new FeedInformationView(feedAd, callBack)
                : new FeedCustomInformationView(feedAd, callBack);
        callBack.onADReceiv(informationView);
    }

    public void destroy() {
        callBack = null;
        if (informationView != null) {
            informationView.destroy();
            informationView = null;
        }
    }
}
