/*
 * Converts one feed-ad load result into a video or image feed ad and hands it to the callback. The
 * callback is cleared after the first failure or by release, and any result after that is ignored.
 */
package cn.ixdania.admobgensdk.admob.loader;

import zalverio.library.ad.listener.AdLoadListener;
import zalverio.library.ad.model.IAdmNativeAd;
import zalverio.library.ad.model.IAdmNativeVideoAd;

import cn.ixdania.admobgensdk.admob.fullscreen.ImageInformationAd;
import cn.ixdania.admobgensdk.admob.fullscreen.VideoInformationAd;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;

/**
 * 信息流广告加载接口
 */
public class InformationLoadListener implements AdLoadListener{

    public final boolean isVideo;
    public IADMobGenInformationAdCallBack callback;

    public InformationLoadListener(final boolean isVideo,
                                   IADMobGenInformationAdCallBack callBack){
        this.isVideo = isVideo;
        callback = callBack;
    }

    private void notifyFailed(String error){
        if (null != callback){
            callback.onADFailed(error);
            callback = null;
        }
    }

    @Override
    public void onFailed(String error) {
        notifyFailed(error);
    }

    @Override
    public void onSuccess(IAdmNativeAd adObject) {
        if (null == callback){
            return;
        }
        if (adObject == null){
            notifyFailed("广告数据为空");
            return;
        }
        // A video wrapper is built only when a video was requested and the object is a video ad.
        // Otherwise, including a video request answered with a plain ad, the image wrapper is
        // used.
        if (isVideo && adObject instanceof IAdmNativeVideoAd){
            VideoInformationAd videoAd = new VideoInformationAd((IAdmNativeVideoAd)adObject,callback);
            callback.onADReceiv(videoAd);
        }else{
            ImageInformationAd imageAd = new ImageInformationAd(adObject,callback);
            callback.onADReceiv(imageAd);
        }
    }

    /**
     * This loader keeps no created ad, so release only drops the callback.
     */
    public void release(){
        callback = null;
    }
}
