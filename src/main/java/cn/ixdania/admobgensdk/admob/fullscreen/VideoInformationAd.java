/*
 * Builds an information-feed item for a native video ad. The constructor checks the callback, gets
 * the ad's video view, and fills a NativeInformationContainer with that view plus the ad's icon,
 * title and text. render attaches an ExposureCheck to that container and reports render success
 * once, and checkExposure then reports exposure to the ad and the callback when the check passes.
 * Clicks on the container's click view go to the ad and the callback, and setADMobGenVideoListener
 * relays playback events with the information ad as their source. destroy clears the references
 * and releases the container, after which render and exposure checks do nothing.
 */
package cn.ixdania.admobgensdk.admob.fullscreen;

import zalverio.library.ad.listener.VideoAdListener;
import zalverio.library.ad.model.IAdmNativeVideoAd;

import android.view.View;

import cn.ixdania.admobgensdk.ad.exposure.ExposureCheck;
import cn.ixdania.admobgensdk.ad.information.IADMobGenInformation;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenVideoListener;
import cn.ixdania.admobgensdk.ad.listener.SingleClickListener;
import cn.ixdania.admobgensdk.toutiao.information.NativeInformationContainer;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationView;

/**
 * 视频信息流广告
 */
public class VideoInformationAd implements IADMobGenInformationView {
    /**
     * 广告对象，销毁时一并释放
     */
    private IAdmNativeVideoAd nativeVideoAd;

    /**
     * Set by setADMobGenVideoListener and read when playback events fire; cleared on destroy.
     */
    private ADMobGenVideoListener videoListener;
    private IADMobGenInformation informationAd;

    /**
     * Nulled by destroy, which is why checkExposure tests it before use.
     */
    private ExposureCheck exposureCheck = new ExposureCheck(new ExposureCheck.ExposureCheckListener() {
        @Override
        public void onExposureCheck() {
            checkExposure();
        }
    });

    private IADMobGenInformationAdCallBack callBack;
    private NativeInformationContainer informationView;

    /**
     * Guards onADRenderSuccess so that repeated render calls report it only once.
     */
    private boolean renderReported;


    public VideoInformationAd(IAdmNativeVideoAd nativeVideoAd, IADMobGenInformationAdCallBack callBack) {
        // If any check fails, every field stays null, so getInformationAdView returns null and
        // render does nothing.
        if (nativeVideoAd == null || callBack == null
                || callBack.getAdMobGenInformation() == null || callBack.getAdMobGenInformation().isDestroy()
                || callBack.getIadMobGenInformation() == null || callBack.getIadMobGenInformation().isDestroy()) {
            return;
        }
        //必选元素
        View adView = nativeVideoAd.getAdView(callBack.getAdMobGenInformation().getActivity());
        // Without a video view there is nothing to show, so the item is left unbuilt in the same
        // way.
        if (adView == null) {
            return;
        }
        this.informationAd = callBack.getIadMobGenInformation();
        this.nativeVideoAd = nativeVideoAd;
        this.callBack = callBack;
        informationView = new NativeInformationContainer(callBack.getAdMobGenInformation().getActivity());
        // The click listener reads fields through VideoInformationAd.this, so it sees them cleared
        // after destroy and then skips both calls.
        informationView.getClickView().setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (VideoInformationAd.this.nativeVideoAd != null) {
                    VideoInformationAd.this.nativeVideoAd.adClick(v);
                }
                if (VideoInformationAd.this.callBack != null) {
                    VideoInformationAd.this.callBack.onADClick();
                }
            }
        });
        // The information type and style come from the owning request, and the platform label
        // passed to the view is fixed.
        informationView.getVideoInformationView().initNativeView(callBack.getAdMobGenInformation().getInformationOrNativeType(),
                nativeVideoAd.getAdView(callBack.getAdMobGenInformation().getActivity()),
                nativeVideoAd.getIconUrl(),
                "AdMob",
                nativeVideoAd.getTitle(),
                nativeVideoAd.getContent(),
                callBack.getAdMobGenInformation().getInformationAdStyle());
    }

    @Override
    public void destroy() {
        videoListener = null;
        informationAd = null;
        callBack = null;
        if (nativeVideoAd != null) {
            nativeVideoAd.destroy();
            nativeVideoAd = null;
        }
        if (exposureCheck != null) {
            // The watcher is detached from the container before the container is released and
            // nulled.
            exposureCheck.removeViewChangedListener(informationView);
            exposureCheck = null;
        }
        if (informationView != null) {
            informationView.release();
            informationView = null;
        }
    }

    @Override
    public View getInformationAdView() {
        return informationView;
    }

    @Override
    public void render() {
        if (informationView != null) {
            // Watching starts only while no exposure has been recorded; once one has, any listener
            // on the container is removed instead.
            if (!exposureCheck.isExposured()) {
                exposureCheck.addViewChangedListener(informationView);
                try {
                    // A failed redraw request is only logged, so render success is still reported.
                    informationView.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                exposureCheck.removeViewChangedListener(informationView);
            }
            if (callBack != null && !renderReported) {
                renderReported = true;
                callBack.onADRenderSuccess();
            }
        }
    }

    @Override
    public void setADMobGenVideoListener(ADMobGenVideoListener videoListener) {
        this.videoListener = videoListener;
        // Each call registers a new playback listener on the ad; events read videoListener when
        // they fire, so the latest one set receives them.
        registerVideoCallbacks();
    }


    @Override
    public String getSdkName() {
        return "toutiao";
    }

    @Override
    public boolean isVideo() {
        return true;
    }


    /**
     * 曝光监测
     */
    private void checkExposure() {
        // Returns early after destroy, which nulls the watcher.
        if (exposureCheck == null) {
            return;
        }
        if (informationView == null || nativeVideoAd == null) {
            exposureCheck.removeViewChangedListener(informationView);
            return;
        }
        boolean exposure = exposureCheck.checkExposure(informationView);
        // On a passing check the watcher is detached first, so this path reports exposure once.
        if (exposure) {
            exposureCheck.removeViewChangedListener(informationView);
            nativeVideoAd.adExposure(informationView);
            if (callBack != null) {
                callBack.onADExposure();
            }
        }
    }

    /**
     * 注册视频监听
     */
    private void registerVideoCallbacks() {
        // Nothing is registered before a successful constructor or after destroy, since both
        // fields are null then.
        if (nativeVideoAd == null || informationAd == null) {
            return;
        }
        nativeVideoAd.registerVideoListener(new VideoAdListener() {
            //视频播放开始
            @Override
            public void onVideStart(IAdmNativeVideoAd iAdmNativeVideoAd) {
                // The information ad, not this wrapper, is passed as the event source, and events
                // after destroy are dropped because both fields are cleared.
                if (videoListener != null && informationAd != null) {
                    videoListener.onVideoStart(informationAd);
                }
            }

            //视频播放失败
            @Override
            public void onVideoError(IAdmNativeVideoAd iAdmNativeVideoAd) {
                if (videoListener != null && informationAd != null) {
                    videoListener.onVideoError(informationAd, "视频播放失败");
                }
            }

            //视频播放完毕
            @Override
            public void onVideoFinish(IAdmNativeVideoAd iAdmNativeVideoAd) {
                if (videoListener != null && informationAd != null) {
                    videoListener.onVideoComplete(informationAd);
                }
            }
        });
    }
}
