/*
 * Adapts a gdt NativeUnifiedADData to the SDK's native self-rendered ad contract. Text and image
 * getters read the data directly. getMediaView lazily creates a MediaView for video ads.
 * registerViewForInteraction then binds the data, the click views and that media view to the
 * container's first child, installing a fresh event listener each time. Video progress arrives
 * through mediaListener and goes to whatever video listener is registered at that moment. release
 * destroys the data and drops every reference, after which the getters return empty values and
 * binding does nothing.
 */
package cn.ixdania.admobgensdk.gdt.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeUnifiedListener;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeUnifiedVideoListener;
import cn.ixdania.admobgensdk.biz.widget.nativeunified.ADMobGenNativeUnifiedContainer;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeUnifiedAd;
import cn.ixdania.admobgensdk.gdt.listener.GdtNativeAdEventListener;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 广点通原生自渲染广告。容器的唯一子控件须为广点通的 NativeAdContainer，广告绑定在它上面
 */
public class GdtNativeUnifiedAd implements IADMobGenNativeUnifiedAd {
    /**
     * 广点通广告素材类型中视频的取值
     */
    public static final int PATTERN_TYPE_VIDEO = 2;
    public NativeUnifiedADData adData;
    public ADMobGenNativeUnifiedListener listener;
    public Activity activity;
    public ADMobGenNativeUnifiedVideoListener videoListener;
    public GdtNativeAdEventListener eventListener;
    public MediaView mediaView;

    public GdtNativeUnifiedAd(NativeUnifiedADData adData, ADMobGenNativeUnifiedListener listener, Activity activity) {
        this.adData = adData;
        this.listener = listener;
        this.activity = activity;
    }

    public NativeUnifiedADData getAdData() {
        return adData;
    }

    @Override
    public String getTitle() {
        // The empty string covers only a missing or released ad; a null returned by the SDK itself
        // is passed through unchanged.
        return adData == null ? "" : adData.getTitle();
    }

    @Override
    public String getDescription() {
        return adData == null ? "" : adData.getDesc();
    }

    @Override
    public String getIcon() {
        return adData == null ? "" : adData.getIconUrl();
    }

    @Override
    public List<String> getImageList() {
        // Builds a new list on each call. The SDK's multi-image list wins, and the single image
        // URL is the fallback. Example: imgList [a, b] gives [a, b]; an empty imgList with imgUrl
        // c gives [c]; neither gives [].
        List<String> images = new ArrayList<>();
        if (adData != null) {
            if (adData.getImgList() != null && !adData.getImgList().isEmpty()) {
                images.addAll(adData.getImgList());
            } else if (adData.getImgUrl() != null) {
                images.add(adData.getImgUrl());
            }
        }
        return images;
    }

    @Override
    public View getMediaView() {
        // Created only once, for a video ad with an Activity; later calls return the same
        // instance. Non-video ads, or a call after release, get null. The view must be obtained
        // before registerViewForInteraction, because the media view is bound only if mediaView
        // already exists.
        if (isVideo() && activity != null && mediaView == null) {
            mediaView = new MediaView(activity);
        }
        return mediaView;
    }

    @Override
    public String getPlatform() {
        return "gdt";
    }

    @Override
    public boolean isVideo() {
        return adData != null && adData.getAdPatternType() == PATTERN_TYPE_VIDEO;
    }

    @Override
    public void registerVideoLister(ADMobGenNativeUnifiedVideoListener videoListener) {
        // Only stored. mediaListener reads this field on each event, so it can be set before or
        // after binding.
        this.videoListener = videoListener;
    }

    @Override
    public void registerViewForInteraction(ADMobGenNativeUnifiedContainer container, View... views) {
        // Binding needs data, an Activity and a container whose first child is a
        // NativeAdContainer. Otherwise the call returns without any callback.
        if (adData == null || container == null || activity == null || container.getChildCount() == 0
                || !(container.getChildAt(0) instanceof NativeAdContainer)) {
            return;
        }
        // On re-registration, the previous event listener is released before a replacement is
        // created and attached to the data.
        if (eventListener != null) {
            eventListener.release();
        }
        eventListener = new GdtNativeAdEventListener(listener, this);
        adData.setNativeAdEventListener(eventListener);
        // The varargs array is copied into a mutable list, and a null array becomes an empty click
        // list.
        List<View> clickViews = views == null ? new ArrayList<View>() : new ArrayList<>(Arrays.asList(views));
        // Binds to the first child, whose type was checked by the instanceof test above.
        adData.bindAdToView(activity, (NativeAdContainer) container.getChildAt(0), (FrameLayout.LayoutParams) null, clickViews);
        if (isVideo() && mediaView != null) {
            // Uses default VideoOption settings and routes playback events to mediaListener.
            adData.bindMediaView(mediaView, new VideoOption.Builder().build(), mediaListener);
        }
    }

    /**
     * onVideoLoaded, not onVideoReady, is reported as load. Init, loading, ready, resume, stop and
     * clicked are ignored.
     */
    public final NativeADMediaListener mediaListener = new NativeADMediaListener() {
        @Override
        public void onVideoInit() {
        }

        @Override
        public void onVideoLoading() {
        }

        @Override
        public void onVideoReady() {
        }

        @Override
        public void onVideoLoaded(int duration) {
            if (videoListener != null) {
                videoListener.onVideoLoad(GdtNativeUnifiedAd.this);
            }
        }

        @Override
        public void onVideoStart() {
            if (videoListener != null) {
                videoListener.onVideoStart(GdtNativeUnifiedAd.this);
            }
        }

        @Override
        public void onVideoPause() {
            if (videoListener != null) {
                videoListener.onVideoPause(GdtNativeUnifiedAd.this);
            }
        }

        @Override
        public void onVideoResume() {
        }

        @Override
        public void onVideoCompleted() {
            if (videoListener != null) {
                videoListener.onVideoComplete(GdtNativeUnifiedAd.this);
            }
        }

        @Override
        public void onVideoError(AdError adError) {
            if (videoListener != null) {
                // A null AdError gets a fixed fallback message instead of being dereferenced.
                videoListener.onVideoError(GdtNativeUnifiedAd.this, adError == null ? "视频播放失败" : adError.getErrorMsg());
            }
        }

        @Override
        public void onVideoStop() {
        }

        @Override
        public void onVideoClicked() {
        }
    };

    /**
     * Releases the event listener first, then destroys and drops the data. A second call finds
     * both null and only repeats the null assignments.
     */
    public void release() {
        if (eventListener != null) {
            eventListener.release();
            eventListener = null;
        }
        if (adData != null) {
            adData.destroy();
            adData = null;
        }
        listener = null;
        videoListener = null;
        activity = null;
        mediaView = null;
    }
}
