/*
 * Wraps a native ad, which may be a video ad, for self-rendered layouts. The getters expose its
 * text, icon and images, and for video ads a media view taken from the native ad.
 * registerViewForInteraction takes over click handling on the given container and any extra views,
 * and starts an ExposureCheck that calls checkExposure as the container changes. checkExposure
 * reports exposure to the native ad and the listener at most once, guarded by exposureReported.
 * Playback events are relayed through registerVideoLister, and release detaches the watcher and
 * destroys the native ad.
 */
package cn.ixdania.admobgensdk.admob.fullscreen;

import zalverio.library.ad.listener.VideoAdListener;
import zalverio.library.ad.model.IAdmNativeAd;
import zalverio.library.ad.model.IAdmNativeVideoAd;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.exposure.ExposureCheck;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeUnifiedListener;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeUnifiedVideoListener;
import cn.ixdania.admobgensdk.ad.listener.SingleClickListener;
import cn.ixdania.admobgensdk.admob.touch.TouchSimulator;
import cn.ixdania.admobgensdk.biz.widget.nativeunified.ADMobGenNativeUnifiedContainer;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeUnifiedAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生自渲染广告
 */
public class NativeUnifiedAd implements IADMobGenNativeUnifiedAd {
    private final IAdmNativeAd nativeAd;
    private final ADMobGenNativeUnifiedListener listener;
    /**
     * The owning ad request; it supplies the activity for the video media view and its destroyed
     * state.
     */
    private final IADMobGenAd adMobAd;
    private ADMobGenNativeUnifiedVideoListener videoListener;
    private ExposureCheck exposureCheck = new ExposureCheck(new ExposureCheck.ExposureCheckListener() {
        @Override
        public void onExposureCheck() {
            checkExposure();
        }
    });
    private ViewGroup container;
    /**
     * Set once exposure has been reported, so checkExposure does not report again when it runs
     * from both the watcher and container clicks.
     */
    private boolean exposureReported;

    public NativeUnifiedAd(IADMobGenAd adMobAd,long delayTime, IAdmNativeAd nativeAd, ADMobGenNativeUnifiedListener listener) {
        this.adMobAd = adMobAd;
        this.nativeAd = nativeAd;
        this.listener = listener;
        exposureCheck.setDelayTime(delayTime);
    }

    @Override
    public String getDescription() {
        return nativeAd == null ? "" : nativeAd.getContent();
    }

    @Override
    public String getIcon() {
        // Falls back to the main image URL when the icon URL is null or empty; for example, an
        // empty icon with image "x" returns "x".
        return nativeAd == null ? "" : (TextUtils.isEmpty(nativeAd.getIconUrl())? nativeAd.getImageUrl():nativeAd.getIconUrl());
    }

    @Override
    public List<String> getImageList() {
        return nativeAd == null ? new ArrayList<String>() : nativeAd.getImageList();
    }

    @Override
    public View getMediaView() {
        //如果是视频广告，直接返回媒体View
        if (isVideo() && adMobAd != null && !adMobAd.isDestroy()) {
            // The cast holds because isVideo checked the type. The view is built for the owning
            // request's activity, and null is returned for non-video ads or a destroyed request.
            return ((IAdmNativeVideoAd) nativeAd).getAdView(adMobAd.getActivity());
        }
        return null;
    }

    @Override
    public String getPlatform() {
        return "AdMob";
    }

    @Override
    public String getTitle() {
        return nativeAd == null ? "" : nativeAd.getTitle();
    }

    @Override
    public boolean isVideo() {
        return nativeAd != null && nativeAd instanceof IAdmNativeVideoAd;
    }

    @Override
    public void registerVideoLister(ADMobGenNativeUnifiedVideoListener videoListener) {
        // Events read this field when they fire, so the most recently set listener receives them;
        // for non-video ads the listener is stored but never called.
        this.videoListener = videoListener;
        if (nativeAd != null && nativeAd instanceof IAdmNativeVideoAd) {
            ((IAdmNativeVideoAd) nativeAd).registerVideoListener(new VideoAdListener() {
                //视频播放开始
                @Override
                public void onVideStart(IAdmNativeVideoAd iAdmNativeVideoAd) {
                    if (NativeUnifiedAd.this.videoListener != null) {
                        NativeUnifiedAd.this.videoListener.onVideoStart(NativeUnifiedAd.this);
                    }
                }

                //视频播放失败
                @Override
                public void onVideoError(IAdmNativeVideoAd iAdmNativeVideoAd) {
                    if (NativeUnifiedAd.this.videoListener != null) {
                        NativeUnifiedAd.this.videoListener.onVideoError(NativeUnifiedAd.this, "视频播放失败");
                    }
                }

                //视频播放完毕
                @Override
                public void onVideoFinish(IAdmNativeVideoAd iAdmNativeVideoAd) {
                    if (NativeUnifiedAd.this.videoListener != null) {
                        NativeUnifiedAd.this.videoListener.onVideoComplete(NativeUnifiedAd.this);
                    }
                }
            });
        }
    }

    @Override
    public void registerViewForInteraction(ADMobGenNativeUnifiedContainer container, View... views) {
        // A null ad or container returns before the release steps below, so existing click
        // handlers stay untouched.
        if (nativeAd == null || container == null) {
            return;
        }
        //释放点击容器
        container.releaseClick();
        //释放其他点击
        ADMobGenSDK.instance().releaseClickTouchListener(views);
        // Stored for checkExposure and release, after the two release calls above have cleared
        // earlier click handling on the container and views.
        this.container = container;
        // 未曝光时注册曝光检测，已曝光则移除监听
        if (!exposureCheck.isExposured()) {
            exposureCheck.addViewChangedListener(container);
            try {
                container.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            exposureCheck.removeViewChangedListener(container);
        }

        //绑定点击事件
        container.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (nativeAd != null) {
                    // Running the check on click lets exposure be reported before the click if the
                    // container is visible enough by then.
                    checkExposure();
                    nativeAd.adClick(v);
                    if (listener != null) {
                        listener.onADClick(NativeUnifiedAd.this);
                    }
                }

            }
        });

        //给其他传进来的view添加点击事件
        if (views != null && views.length > 0) {
            // One shared listener turns clicks on extra views into a simulated click on the
            // container, so those clicks follow the container's click path.
            SingleClickListener releaseClickListener = new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    TouchSimulator.simulateClick(container);
                }
            };
            for (View showView : views) {
                // Null entries and the container itself are skipped, so the container keeps the
                // listener set above.
                if (showView != null && showView != container) {
                    showView.setOnClickListener(releaseClickListener);
                }
            }
        }
    }


    /**
     * 曝光检测
     */
    private void checkExposure() {
        // Without a container or an ad the watcher is detached and nothing is reported; the
        // container may be null in this call.
        if (container == null || nativeAd == null) {
            exposureCheck.removeViewChangedListener(container);
            return;
        }
        if (!exposureReported) {
            boolean exposure = exposureCheck.checkExposure(container);
            if (!exposure) {
                return;
            }
            exposureReported = true;
            exposureCheck.removeViewChangedListener(container);
            nativeAd.adExposure(container);
            if (listener != null) {
                listener.onADExposure(this);
            }
        }
    }

    public void release() {
        // The watcher is detached only when a container was registered, and then the native ad is
        // destroyed; the final nativeAd field keeps its reference.
        if (exposureCheck != null && container != null) {
            exposureCheck.removeViewChangedListener(container);
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}
