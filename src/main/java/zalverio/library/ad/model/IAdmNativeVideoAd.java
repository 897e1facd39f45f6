/*
 * A native ad with video that builds its own View for an Activity and reports playback to a
 * registered listener.
 */
package zalverio.library.ad.model;

import android.app.Activity;
import android.view.View;

import zalverio.library.ad.listener.VideoAdListener;

/**
 * 视频原生广告
 */
public interface IAdmNativeVideoAd extends IAdmNativeAd {

    View getAdView(Activity activity);

    void registerVideoListener(VideoAdListener listener);
}
