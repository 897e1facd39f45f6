/*
 * Wraps one Toutiao express ad so the host information-ad layer can show it through
 * IADMobGenInformationView. The constructor stores the ad and the callback's two information
 * objects only when the ad has a view and neither object is destroyed. It then attaches dislike
 * and interaction listeners that forward close, click, exposure and render results to the
 * callback. render() asks the ad to draw itself once, and the outcome arrives later through the
 * interaction listener, posted onto the handler. destroy() clears the fields these listeners read
 * when they fire, so later ad events are dropped.
 */
package cn.ixdania.admobgensdk.toutiao.ads;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.ad.information.IADMobGenInformation;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenVideoListener;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationView;

import cn.ixdania.admobgensdk.toutiao.listener.AdDownloadListener;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

/**
 * toutiao's express information requires several steps to display
 * 1. register ad event listener
 * 2. register ad media listener
 * 3. call the render() method to display
 */
public class ExpressInformationView implements IADMobGenInformationView {
    public ADMobGenInformation adInformation;
    public IADMobGenInformation adInformationData;
    public TTNativeExpressAd expressAd;
    /**
     * Thread on which render success and failure are delivered; if it is null, neither render
     * result reaches the callback.
     */
    public Handler handler;
    public IADMobGenInformationAdCallBack callBack;
    public ADMobGenVideoListener videoListener;
    /**
     * Guards onAdShow so onADExposure reaches the callback at most once per instance, even if the
     * ad reports several shows.
     */
    public boolean exposed = false;
    /**
     * Set by the first render() that has a live ad; later calls skip expressAd.render().
     */
    public boolean rendered;
    /**
     * If any check fails every field stays null and the object is inert: render() does nothing,
     * getInformationAdView() returns null and isVideo() returns false.
     */
    public ExpressInformationView(Handler handler,TTNativeExpressAd ttNativeExpressAd, IADMobGenInformationAdCallBack adCallBack){
        if(ttNativeExpressAd!=null && ttNativeExpressAd.getExpressAdView()!=null){
            if(adCallBack!=null && adCallBack.getAdMobGenInformation()!=null && !adCallBack.getAdMobGenInformation().isDestroy()){
                if(adCallBack.getIadMobGenInformation()!=null && !adCallBack.getIadMobGenInformation().isDestroy()){
                    adInformation = adCallBack.getAdMobGenInformation();
                    adInformationData = adCallBack.getIadMobGenInformation();
                    expressAd = ttNativeExpressAd;
                    callBack = adCallBack;
                    this.handler = handler;
                    // Choosing a dislike reason is reported to the host as closing the ad.
                    ttNativeExpressAd.setDislikeCallback(adCallBack.getAdMobGenInformation().getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int i, String s) {
                            if(callBack!=null){
                                callBack.onADClose();
                            }
                        }
                        // Cancelling the dislike choice leaves the ad open, so nothing is
                        // reported.
                        @Override
                        public void onCancel() {}
                    });
                    ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {
                            if(callBack!=null){
                                callBack.onADClick();
                            }
                        }

                        @Override
                        public void onAdShow(View view, int i) {
                            if(callBack!=null && !exposed){
                                exposed = true;
                                callBack.onADExposure();
                            }
                        }

                        @Override
                        public void onRenderFail(View view, String s, int i) {
                            if(callBack!=null && ExpressInformationView.this.handler!=null){
                                // The reason text and code are logged before the post, so they are
                                // recorded even if the callback is cleared before the runnable
                                // runs.
                                Log.e("ADMobGen_Inner_Log","onRenderFail: "+s+"，code : "+i);
                                // Posting moves delivery onto the handler's thread rather than the
                                // thread the event arrived on; the view itself is passed so the
                                // receiver knows which ad failed.
                                ExpressInformationView.this.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The callback is read when the runnable runs, so if
                                        // destroy() has cleared it by then nothing is delivered.
                                        if(callBack!=null){
                                            callBack.onADRenderFailed(ExpressInformationView.this);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onRenderSuccess(View view, float v, float v1) {
                            if(callBack!=null && ExpressInformationView.this.handler!=null){
                                // Success is posted like failure and rechecks callBack when it
                                // runs, so a destroy() in between suppresses it.
                                ExpressInformationView.this.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(callBack!=null){
                                            callBack.onADRenderSuccess();
                                        }
                                    }
                                });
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
        // Clearing these makes any listener event still in flight see null and return without
        // calling out.
        videoListener = null;
        adInformationData = null;
        callBack = null;
        adInformation = null;
        if(expressAd!=null){
            // The field is nulled after release so render(), isVideo() and getInformationAdView()
            // then treat the view as empty.
            expressAd.destroy();
            expressAd = null;
        }
    }

    @Override
    public void render() {
        // Runs before the ad renders and on every call, not only the first: each call for an
        // app-download ad with a live information object installs a new AdDownloadListener.
        bindDownloadListener();
        if(expressAd!=null && !rendered){
            rendered = true;
            expressAd.render();
        }
    }

    @Override
    public View getInformationAdView() {
        // Null when construction checks failed and after destroy().
        if(expressAd == null){
            return null;
        }
        return expressAd.getExpressAdView();
    }

    @Override
    public boolean isVideo() {
        // image mode 5 is a video ad
        return expressAd!=null && expressAd.getImageMode() == 5;
    }

    @Override
    public void setADMobGenVideoListener(ADMobGenVideoListener adMobGenVideoListener) {
        // The field is stored before binding because the video callbacks read it when they fire;
        // calling this again installs a fresh adapter.
        this.videoListener = adMobGenVideoListener;
        bindVideoListener();
    }


    private void bindDownloadListener(){
        // interaction type 4 is an app download ad
        if(expressAd!=null && 4 == expressAd.getInteractionType()){
            // Skipped once the host information object is destroyed, so a late render() on a dead
            // host installs no listener.
            if(adInformation!=null && !adInformation.isDestroy()){
                expressAd.setDownloadListener(new AdDownloadListener());
            }
        }
    }

    private void bindVideoListener(){
        // Without a live ad and data object no adapter is installed, so a listener set after
        // destroy() is never called.
        if(expressAd!=null && adInformationData!=null){
            expressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                @Override
                public void onVideoLoad() {
                    if(videoListener!=null && adInformationData!=null){
                        videoListener.onVideoLoad(adInformationData);
                    }
                }

                @Override
                public void onVideoError(int code, int s) {
                    if(videoListener!=null && adInformationData!=null){
                        // The error code and second value are dropped; the host receives only the
                        // fixed message text.
                        videoListener.onVideoError(adInformationData, "视频播放错误");
                    }
                }

                @Override
                public void onVideoAdStartPlay() {
                    if(videoListener!=null && adInformationData!=null){
                        videoListener.onVideoStart(adInformationData);
                    }
                }

                // Resume, progress and retry events are not forwarded to the host listener.
                @Override
                public void onVideoAdContinuePlay() {}

                @Override
                public void onProgressUpdate(long progress, long duration) {}

                @Override
                public void onVideoAdPaused() {
                    if(videoListener!=null && adInformationData!=null){
                        videoListener.onVideoPause(adInformationData);
                    }
                }

                @Override
                public void onVideoAdComplete() {
                    if(videoListener!=null && adInformationData!=null){
                        videoListener.onVideoComplete(adInformationData);
                    }
                }

                @Override
                public void onClickRetry() {}
            });
        }
    }
}
