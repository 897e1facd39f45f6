/*
 * Presents a Toutiao feed ad through a custom FeedInformationAd view built by this class. The
 * constructor builds that view and registers its top click view with the ad, forwarding the first
 * show as an exposure and every click as a click. render() delegates drawing to the custom view
 * and then, for app-download ads, attaches a download listener. Video is never reported, and a
 * video listener passed in is ignored.
 */
package cn.ixdania.admobgensdk.toutiao.ads;

import android.view.View;

import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenVideoListener;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationView;

import cn.ixdania.admobgensdk.toutiao.listener.AdDownloadListener;
import cn.ixdania.admobgensdk.toutiao.information.FeedInformationAd;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

public class FeedCustomInformationView implements IADMobGenInformationView {
    public FeedInformationAd customView;
    public ADMobGenInformation adInformation;
    public IADMobGenInformationAdCallBack callBack;
    /**
     * Limits onADExposure to the first onAdShow of this instance.
     */
    public boolean exposed = false;
    public TTFeedAd feedAd;
    public FeedCustomInformationView(TTFeedAd ttFeedAd, IADMobGenInformationAdCallBack adCallBack){
        // When either check fails no field is set, so render() and destroy() do nothing and
        // getInformationAdView() returns null.
        if(adCallBack!=null && adCallBack.getAdMobGenInformation()!=null && !adCallBack.getAdMobGenInformation().isDestroy()){
            if(adCallBack.getIadMobGenInformation()!=null && !adCallBack.getIadMobGenInformation().isDestroy()){
                adInformation = adCallBack.getAdMobGenInformation();
                feedAd = ttFeedAd;
                callBack = adCallBack;
                customView = new FeedInformationAd(adCallBack.getAdMobGenInformation(),ttFeedAd,adCallBack);
                List<View> clickViews = new ArrayList<>();
                // The same top click view serves as the registered container, the only click view
                // and the only creative view.
                clickViews.add(customView.getTopClickView());
                List<View> creativeViews = new ArrayList<>();
                creativeViews.add(customView.getTopClickView());
                ttFeedAd.registerViewForInteraction(customView.getTopClickView(), clickViews, creativeViews
                        ,new TTNativeAd.AdInteractionListener(){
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
                    // Creative clicks reach the host as ordinary clicks, the same as onAdClicked.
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
    @Override
    public String getSdkName() {
        return "toutiao";
    }

    @Override
    public void destroy() {
        // Release is delegated to the custom view; the fields of this class are left as they are.
        if(customView!=null){
            customView.destroy();
        }
    }

    @Override
    public void render() {
        if(customView!=null){
            customView.render();
            // Bound after the custom view renders, and again on each render() call.
            bindDownloadListener();
        }
    }

    @Override
    public View getInformationAdView() {
        return customView;
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public void setADMobGenVideoListener(ADMobGenVideoListener adMobGenVideoListener) {}

    private void bindDownloadListener(){
        // interaction type 4 is an app download ad
        if(feedAd!=null && 4 == feedAd.getInteractionType()){
            if(adInformation!=null && !adInformation.isDestroy()){
                // The activity is set before the listener, giving the download flow the host
                // information object's activity.
                feedAd.setActivityForDownloadApp(adInformation.getActivity());
                feedAd.setDownloadListener(new AdDownloadListener());
            }
        }
    }
}
