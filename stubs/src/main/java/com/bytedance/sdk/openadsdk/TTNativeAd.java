// Stand-in for the Pangle ad SDK (not served here): a native ad built from its code id. Registering
// views reports the show on the main looper and turns clicks on those views into ad clicks.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TTNativeAd {

    final Context context;
    final String codeId;
    final int index;

    TTNativeAd(Context context, String codeId, int index) {
        this.context = context;
        this.codeId = codeId;
        this.index = index;
    }

    public List<TTImage> getImageList() {
        List<TTImage> images = new ArrayList<>();
        images.add(new TTImage(TTAdNative.imageUrl(codeId, "image" + index + ".png")));
        return images;
    }

    /** Creative views win over plain click views when a view is in both lists. */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        if (listener == null) {
            return;
        }
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked(v, TTNativeAd.this);
                    }
                });
            }
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdCreativeClick(v, TTNativeAd.this);
                    }
                });
            }
        }
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(TTNativeAd.this);
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
