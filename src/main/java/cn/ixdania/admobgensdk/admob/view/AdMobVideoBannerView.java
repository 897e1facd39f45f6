package cn.ixdania.admobgensdk.admob.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import zalverio.library.ad.model.IAdmNativeRewardAd;

import cn.ixdania.admobgensdk.ad.AdLogoUtil;
import cn.ixdania.admobgensdk.ad.banner.ADMobGenBannerView;
import cn.ixdania.admobgensdk.ad.exposure.ExposureCheck;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;
import cn.ixdania.admobgensdk.ad.listener.SingleClickListener;

/**
 * AdMob视频横幅：播放视频广告，可见时上报一次曝光，点击上层透明区域为广告点击
 */
public class AdMobVideoBannerView extends RelativeLayout {
    public ADMobGenBannerView bannerView;
    public IAdmNativeRewardAd rewardAd;
    public ADMobGenBannerAdListener listener;
    public ExposureCheck exposureCheck;

    public AdMobVideoBannerView(Context context, ADMobGenBannerView bannerView, IAdmNativeRewardAd rewardAd, ADMobGenBannerAdListener listener) {
        super(context);
        this.bannerView = bannerView;
        this.rewardAd = rewardAd;
        this.listener = listener;
        View videoView = rewardAd == null || bannerView == null ? null : rewardAd.getAdView(bannerView.getActivity());
        if (videoView != null) {
            addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        FrameLayout clickView = new FrameLayout(context);
        clickView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (AdMobVideoBannerView.this.rewardAd != null) {
                    AdMobVideoBannerView.this.rewardAd.adClick(v);
                    if (AdMobVideoBannerView.this.listener != null) {
                        AdMobVideoBannerView.this.listener.onADClick();
                    }
                }
            }
        });
        addView(clickView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AdLogoUtil.addDefaultImageLogo(this, "AdMob", true, 15);
        exposureCheck = new ExposureCheck(new ExposureCheck.ExposureCheckListener() {
            @Override
            public void onExposureCheck() {
                checkExposure();
            }
        });
        exposureCheck.setCheckFouces(false);
        exposureCheck.addViewChangedListener(this);
    }

    private void checkExposure() {
        if (exposureCheck == null || rewardAd == null) {
            return;
        }
        if (exposureCheck.checkExposure(this)) {
            exposureCheck.removeViewChangedListener(this);
            exposureCheck = null;
            rewardAd.adExposure(this);
            if (listener != null) {
                listener.onADExposure();
            }
        }
    }

    public void release() {
        if (exposureCheck != null) {
            exposureCheck.removeViewChangedListener(this);
            exposureCheck = null;
        }
        if (rewardAd != null) {
            rewardAd.destroy();
            rewardAd = null;
        }
        listener = null;
        bannerView = null;
        removeAllViews();
    }
}
