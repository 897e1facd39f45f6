/*
 * Presents a Toutiao feed ad inside a NativeInformationContainer, filling its native layout from
 * the ad's own view, an image URL, the title and the description. The constructor builds and fills
 * the container and registers its click view with the ad, and impressions and clicks then flow
 * from the SDK listener to the host callback. There is no asynchronous render step: render()
 * reports success to the callback directly, at most once. setADMobGenVideoListener adapts the feed
 * ad's video events to the host listener, and destroy() clears the shared fields and releases the
 * container so later events are dropped.
 */
package cn.ixdania.admobgensdk.toutiao.ads;

import android.view.View;

import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.ad.information.IADMobGenInformation;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenVideoListener;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationView;

import cn.ixdania.admobgensdk.toutiao.listener.AdDownloadListener;
import cn.ixdania.admobgensdk.toutiao.information.NativeInformationContainer;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

public class FeedInformationView implements IADMobGenInformationView {
    public ADMobGenInformation adInformation;
    public IADMobGenInformation adInformationData;
    public NativeInformationContainer informationView;
    public IADMobGenInformationAdCallBack callBack;
    public TTFeedAd feedAd;
    public ADMobGenVideoListener videoListener;
    /**
     * Limits onADExposure to the first onAdShow of this instance.
     */
    public boolean exposed = false;
    /**
     * Makes the direct onADRenderSuccess in render() fire at most once.
     */
    public boolean rendered;

    /**
     * Any failed check leaves every field null and the object inert.
     */
    public FeedInformationView(TTFeedAd ttFeedAd, IADMobGenInformationAdCallBack adCallBack){
        if(ttFeedAd!=null && ttFeedAd.getAdView()!=null){
            if(adCallBack!=null && adCallBack.getAdMobGenInformation()!=null && !adCallBack.getAdMobGenInformation().isDestroy()){
                if(adCallBack.getIadMobGenInformation()!=null && !adCallBack.getIadMobGenInformation().isDestroy()){
                    adInformation = adCallBack.getAdMobGenInformation();
                    adInformationData = adCallBack.getIadMobGenInformation();
                    feedAd = ttFeedAd;
                    callBack = adCallBack;
                    // The download activity is set here and again in bindDownloadListener, so it
                    // is already in place before render().
                    ttFeedAd.setActivityForDownloadApp(adCallBack.getAdMobGenInformation().getActivity());
                    informationView = new NativeInformationContainer(adCallBack.getAdMobGenInformation().getActivity());
                    // Layout type and style come from the host information object; the SDK ad
                    // view, the resolved image URL, the platform label, the title and the
                    // description are passed in as content.
                    informationView.getVideoInformationView().initNativeView(adCallBack.getAdMobGenInformation().getInformationOrNativeType()
                            ,ttFeedAd.getAdView(),resolveImageUrl(ttFeedAd),"toutiao",ttFeedAd.getTitle(),ttFeedAd.getDescription()
                            ,adCallBack.getAdMobGenInformation().getInformationAdStyle());
                    List<View> clickViews = new ArrayList<>();
                    clickViews.add(informationView.getClickView());
                    // Only the container's click view is registered, with no creative view list;
                    // both click callbacks map to onADClick.
                    ttFeedAd.registerViewForInteraction(informationView.getClickView(), clickViews, null
                            , new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdShow(TTNativeAd ttNativeAd) {
                            if(ttNativeAd!=null && callBack!=null && !exposed){
                                exposed = true;
                                callBack.onADExposure();
                            }
                        }
                        @Override
                        public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                            if(ttNativeAd!=null && callBack!=null){
                                callBack.onADClick();
                            }
                        }
                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                            if(ttNativeAd!=null && callBack!=null){
                                callBack.onADClick();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public String getSdkName() {
        return "toutiao";
    }

    @Override
    public void destroy() {
        // Fields are cleared before release so listener callbacks arriving during or after
        // teardown find null and return.
        videoListener = null;
        adInformationData = null;
        callBack = null;
        feedAd = null;
        adInformation = null;
        if(informationView!=null){
            informationView.release();
            informationView = null;
        }
    }

    @Override
    public void render() {
        if(informationView!=null){
            // The download listener is rebound on every call; only the success report is guarded
            // by rendered.
            bindDownloadListener();
            if(callBack!=null && !rendered){
                rendered = true;
                // Success is reported on the caller's thread, because the content was already laid
                // out in the constructor.
                callBack.onADRenderSuccess();
            }
        }
    }

    @Override
    public View getInformationAdView() {
        // Null when construction checks failed and after destroy().
        return informationView;
    }

    @Override
    public boolean isVideo() {
        // image mode 5 is a video ad
        return feedAd!=null && feedAd.getImageMode() == 5;
    }

    @Override
    public void setADMobGenVideoListener(ADMobGenVideoListener adMobGenVideoListener) {
        this.videoListener = adMobGenVideoListener;
        bindVideoListener();
    }

    private void bindDownloadListener(){
        // interaction type 4 is an app download ad
        if(feedAd!=null && 4 == feedAd.getInteractionType()){
            if(adInformation!=null && !adInformation.isDestroy()){
                feedAd.setActivityForDownloadApp(adInformation.getActivity());
                feedAd.setDownloadListener(new AdDownloadListener());
            }
        }
    }

    /**
     * Prefers the ad icon; without one it falls back to the first entry of the image list, and it
     * returns the empty string when neither exists. For example, no icon and images [A, B] give
     * A's URL, while no icon and an empty list give "".
     */
    private String resolveImageUrl(TTFeedAd ttFeedAd){
        String imageUrl = "";
        if(ttFeedAd!=null){
            TTImage ttImage = ttFeedAd.getIcon();
            if(ttImage!=null){
                imageUrl = ttImage.getImageUrl();
            }else{
                List<TTImage> ttImages = ttFeedAd.getImageList();
                if(ttImages!=null && ttImages.size()>0){
                    TTImage image = ttImages.get(0);
                    // A null first entry is not skipped, so the result stays empty even when later
                    // images exist.
                    if(image!=null){
                        imageUrl = image.getImageUrl();
                    }
                }
            }
        }
        return imageUrl;
    }

    private void bindVideoListener(){
        // Nothing is bound once destroy() has nulled these fields.
        if(feedAd!=null && adInformationData!=null){
            feedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                @Override
                public void onVideoLoad(TTFeedAd ttFeedAd) {
                    if(videoListener!=null && adInformationData!=null){
                        videoListener.onVideoLoad(adInformationData);
                    }
                }

                @Override
                public void onVideoError(int code, int s) {
                    if(videoListener!=null && adInformationData!=null){
                        // The error code and second value are discarded in favour of a fixed
                        // message.
                        videoListener.onVideoError(adInformationData, "视频播放错误");
                    }
                }

                @Override
                public void onVideoAdStartPlay(TTFeedAd ttFeedAd) {
                    if(videoListener!=null && adInformationData!=null){
                        videoListener.onVideoStart(adInformationData);
                    }
                }

                @Override
                public void onVideoAdPaused(TTFeedAd ttFeedAd) {
                    if(videoListener!=null && adInformationData!=null){
                        videoListener.onVideoPause(adInformationData);
                    }
                }

                @Override
                public void onVideoAdComplete(TTFeedAd ttFeedAd) {
                    if(videoListener!=null && adInformationData!=null){
                        videoListener.onVideoComplete(adInformationData);
                    }
                }

                // Resume and progress events are not forwarded to the host listener.
                @Override
                public void onVideoAdContinuePlay(TTFeedAd ttFeedAd) {}

                @Override
                public void onProgressUpdate(long l, long l1) {}
            });
        }
    }
}
