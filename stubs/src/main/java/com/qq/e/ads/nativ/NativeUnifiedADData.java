// Stand-in for the Tencent GDT ad SDK (not served here): one native ad built from its position id:
// title "Ad " + id, image URLs under the app's assets, a plain (not app-download) ad. Binding
// reports the exposure on the main looper and turns taps on the clickable views into clicks.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import com.qq.e.ads.cfg.VideoOption;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedADData {

    private final String posId;
    private final int index;
    private NativeADEventListener listener;

    NativeUnifiedADData(String posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    public String getTitle() {
        return "Ad " + posId;
    }

    public String getDesc() {
        return "Ad " + posId + " #" + (index + 1);
    }

    public String getIconUrl() {
        return "file:///android_asset/ad/" + posId + "/icon.png";
    }

    public String getImgUrl() {
        return "file:///android_asset/ad/" + posId + "/image" + index + ".png";
    }

    public List<String> getImgList() {
        List<String> images = new ArrayList<>();
        images.add(getImgUrl());
        return images;
    }

    /** 2 would be a video; these ads are images. */
    public int getAdPatternType() {
        return 1;
    }

    public boolean isAppAd() {
        return false;
    }

    public int getAppStatus() {
        return 0;
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickableViews) {
        if (clickableViews != null) {
            for (View view : clickableViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onADClicked();
                        }
                    }
                });
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onADExposed();
                }
            }
        });
    }

    /** Image ads have no video, so nothing plays and the media listener is never called. */
    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener mediaListener) {
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    /** Image ads have no video to resume. */
    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}
