/*
 * Adapts a Toutiao feed ad to the platform's unified native interface and also acts as the SDK's
 * video listener for that ad. The constructor copies the image URLs once.
 * registerViewForInteraction attaches the SDK to the first child of the caller's container and
 * forwards clicks and the first exposure. registerVideoLister routes the SDK's video callbacks,
 * handled in the methods at the end, to the stored video listener.
 */
package cn.ixdania.admobgensdk.toutiao.ads;

import android.view.View;
import android.view.ViewGroup;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeUnifiedListener;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeUnifiedVideoListener;
import cn.ixdania.admobgensdk.biz.widget.nativeunified.ADMobGenNativeUnifiedContainer;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeUnifiedAd;
import cn.ixdania.admobgensdk.toutiao.listener.AdDownloadListener;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

public class ToutiaoNativeUnifiedAd implements IADMobGenNativeUnifiedAd, TTFeedAd.VideoAdListener {

    public final TTFeedAd feedAd;
    public ADMobGenNativeUnifiedListener listener;
    public boolean exposed;
    /**
     * Filled once in the constructor. getImageList returns this same list, so a caller's changes
     * show up in later calls.
     */
    public List<String> imageUrls = new ArrayList<>();
    public ADMobGenNativeUnifiedVideoListener videoListener;

    public ToutiaoNativeUnifiedAd(TTFeedAd feedAd, ADMobGenNativeUnifiedListener listener) {
        this.feedAd = feedAd;
        this.listener = listener;
        // Null entries are skipped, so this list can be shorter than the SDK's image list. With no
        // feed ad or no image list, it stays empty.
        if (feedAd != null && feedAd.getImageList() != null) {
            List<TTImage> imageList = feedAd.getImageList();
            if (imageList.size() > 0) {
                for (int i = 0; i < imageList.size(); i++) {
                    TTImage image = imageList.get(i);
                    if (image != null) {
                        imageUrls.add(image.getImageUrl());
                    }
                }
            }
        }
    }

    @Override
    public String getTitle() {
        return feedAd == null ? "" : feedAd.getTitle();
    }

    @Override
    public String getDescription() {
        return feedAd == null ? "" : feedAd.getDescription();
    }

    @Override
    public String getIcon() {
        // Returns an empty string when there is no feed ad or no icon image.
        return feedAd != null && feedAd.getIcon() != null ? feedAd.getIcon().getImageUrl() : "";
    }

    @Override
    public List<String> getImageList() {
        return imageUrls;
    }

    @Override
    public boolean isVideo() {
        // Image mode 5 is a video ad
        return feedAd != null && feedAd.getImageMode() == 5;
    }

    @Override
    public View getMediaView() {
        if (isVideo()) {
            return feedAd.getAdView();
        }
        return null;
    }

    @Override
    public void registerVideoLister(final ADMobGenNativeUnifiedVideoListener listener) {
        // A null listener is accepted: the SDK callback stays registered, and the null checks
        // below drop each event.
        this.videoListener = listener;
        if (feedAd != null) {
            feedAd.setVideoAdListener(this);
        }
    }

    @Override
    public void registerViewForInteraction(ADMobGenNativeUnifiedContainer container, View... views) {
        if (feedAd == null || container == null) {
            return;
        }
        // The container must already hold a first child; without one, nothing is registered, not
        // even the download listener.
        if (container.getChildCount() <= 0 || container.getChildAt(0) == null) {
            return;
        }
        container.releaseClick();
        if (container.getChildCount() > 0) {
            View childView = container.getChildAt(0);
            // The SDK receives the first child as the ad view and the container itself as the only
            // click view, with no separate creative-click views. If the child is not a ViewGroup,
            // no interaction is registered, but the download listener below is still attached.
            if (childView instanceof ViewGroup) {
                List<View> clickList = new ArrayList<>();
                clickList.add(container);
                feedAd.registerViewForInteraction((ViewGroup) childView, clickList, null, new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        if (listener != null) {
                            listener.onADClick(ToutiaoNativeUnifiedAd.this);
                        }
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        // Exposure is reported at most once per object.
                        if (listener != null && !exposed) {
                            exposed = true;
                            listener.onADExposure(ToutiaoNativeUnifiedAd.this);
                        }
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        if (listener != null) {
                            listener.onADClick(ToutiaoNativeUnifiedAd.this);
                        }
                    }
                });
            }

        }
        // Interaction type 4: the ad downloads an app
        if (4 == feedAd.getInteractionType()) {
            AdDownloadListener downloadListener = new AdDownloadListener();
            feedAd.setDownloadListener(downloadListener);
        }
    }

    @Override
    public String getPlatform() {
        return "toutiao";
    }

    @Override
    public void onVideoAdStartPlay(TTFeedAd ad) {
        if (videoListener != null) {
            videoListener.onVideoStart(this);
        }
    }

    @Override
    public void onVideoAdPaused(TTFeedAd ad) {
        if (videoListener != null) {
            videoListener.onVideoPause(this);
        }
    }

    /**
     * Resume and progress events are not forwarded to the video listener.
     */
    @Override
    public void onVideoAdContinuePlay(TTFeedAd ad) {

    }

    @Override
    public void onProgressUpdate(long l, long l1) {

    }

    @Override
    public void onVideoError(int i, int i1) {
        if (videoListener != null) {
            // Both SDK codes appear in the message: codes 3 and 7 give the first label, 3, a tab,
            // the second label and 7.
            videoListener.onVideoError(this, "视频错误,错误类型：" + i + "\t额外错误信息:" + i1);
        }
    }

    @Override
    public void onVideoLoad(TTFeedAd ad) {
        if (videoListener != null) {
            videoListener.onVideoLoad(this);
        }
    }

    @Override
    public void onVideoAdComplete(TTFeedAd ad) {
        if (videoListener != null) {
            videoListener.onVideoComplete(this);
        }
    }
}
