/*
 * Adapts a gdt NativeExpressADView to the SDK's information-view contract, pairing it with the
 * IADMobGenInformation that video events are reported against. The view is returned as-is for
 * layout, rendered on demand and destroyed once. Video type is read from the ad data bound to the
 * view. After destroy both references are null, so rendering, video checks and forwarded video
 * callbacks become no-ops.
 */
package cn.ixdania.admobgensdk.gdt.ad;

import android.view.View;

import cn.ixdania.admobgensdk.ad.information.IADMobGenInformation;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenVideoListener;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationView;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;

/**
 * 广点通模板信息流视图
 */
public class GdtNativeExpressAd implements IADMobGenInformationView {
    /**
     * 广点通广告素材类型中视频的取值
     */
    public static final int PATTERN_TYPE_VIDEO = 2;
    public NativeExpressADView adView;
    public IADMobGenInformation information;

    public GdtNativeExpressAd(NativeExpressADView adView, IADMobGenInformation information) {
        this.adView = adView;
        this.information = information;
    }

    @Override
    public View getInformationAdView() {
        return adView;
    }

    @Override
    public void render() {
        // No-op after destroy, since destroy nulls adView.
        if (adView != null) {
            adView.render();
        }
    }

    @Override
    public void destroy() {
        // The view is destroyed and nulled at most once. information is cleared too, so later
        // video callbacks from an existing media listener are dropped.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        information = null;
    }

    @Override
    public boolean isVideo() {
        // False until the view has bound data. The bound data's pattern type is compared with
        // PATTERN_TYPE_VIDEO.
        return adView != null && adView.getBoundData() != null && adView.getBoundData().getAdPatternType() == PATTERN_TYPE_VIDEO;
    }

    @Override
    public String getSdkName() {
        return "gdt";
    }

    /**
     * 广点通模板视频的播放事件转发给 listener (ready 即 load)
     */
    @Override
    public void setADMobGenVideoListener(final ADMobGenVideoListener listener) {
        // A call made before the view exists, or after destroy, registers nothing and is not
        // remembered for later.
        if (adView == null) {
            return;
        }
        // A null listener clears any earlier media listener. Otherwise each event is forwarded
        // only while information is still set.
        adView.setMediaListener(listener == null ? null : new NativeExpressMediaListener() {
            @Override
            public void onVideoReady(NativeExpressADView view, long duration) {
                if (information != null) {
                    listener.onVideoLoad(information);
                }
            }

            @Override
            public void onVideoStart(NativeExpressADView view) {
                if (information != null) {
                    listener.onVideoStart(information);
                }
            }

            @Override
            public void onVideoPause(NativeExpressADView view) {
                if (information != null) {
                    listener.onVideoPause(information);
                }
            }

            @Override
            public void onVideoComplete(NativeExpressADView view) {
                if (information != null) {
                    listener.onVideoComplete(information);
                }
            }

            @Override
            public void onVideoError(NativeExpressADView view, AdError error) {
                if (information != null) {
                    // A null AdError is replaced by a fixed fallback message rather than being
                    // dereferenced.
                    listener.onVideoError(information, error == null ? "视频播放错误" : error.getErrorMsg());
                }
            }
        });
    }
}
