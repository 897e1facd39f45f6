/*
 * Adapts a Baidu native feed response to the app's IBaseAd interface, so ad views can read title,
 * text, images and logos and report impressions and clicks without touching the SDK directly.
 * Every accessor first checks the wrapped response. When it is null, the accessor falls back to an
 * empty string, false or no action, so a wrapper built around null yields blank fields instead of
 * throwing.
 */
package com.belvilor.android.firebull.ad;

import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;

public class BaiDuAd implements IBaseAd{
    /**
     * Public and mutable; getAdData hands this same object back to callers that need SDK-specific
     * calls.
     */
    public NativeResponse nativeResponse;

    public BaiDuAd(NativeResponse nativeResponse) {
        this.nativeResponse = nativeResponse;
    }

    @Override
    public String getTitle() {
        if (nativeResponse == null) {
            return "";
        }
        return nativeResponse.getTitle();
    }

    @Override
    public String getDesc() {
        if (nativeResponse == null) {
            return "";
        }
        return nativeResponse.getDesc();
    }

    @Override
    public String getIconUrl() {
        if (nativeResponse == null) {
            return "";
        }
        return nativeResponse.getIconUrl();
    }

    @Override
    public String getImageUrl() {
        if (nativeResponse == null) {
            return "";
        }
        return nativeResponse.getImageUrl();
    }

    @Override
    public boolean isDownloadApp() {
        if (nativeResponse == null) {
            return false;
        }
        return nativeResponse.isDownloadApp();
    }

    /**
     * Always 0 for Baidu ads; the response is not consulted for any app state.
     */
    @Override
    public int getAPPStatus() {
        return 0;
    }

    /**
     * Flag and logo are mapped crosswise: this returns the SDK's ad logo URL, while getAdLogoUrl
     * below returns the Baidu brand logo URL.
     */
    @Override
    public String getAdFlagUrl() {
        if (nativeResponse == null) {
            return "";
        }
        return nativeResponse.getAdLogoUrl();
    }

    @Override
    public String getAdLogoUrl() {
        if (nativeResponse == null) {
            return "";
        }
        return nativeResponse.getBaiduLogoUrl();
    }

    @Override
    public String getAdType() {
        return SOURCE_BAIDU;
    }

    @Override
    public String getUrl() {
        return "";
    }

    /**
     * Passes the displayed view to the SDK so it can record the impression; skipped when there is
     * no response.
     */
    @Override
    public void handelerShow(View view) {
        if (nativeResponse != null) {
            nativeResponse.recordImpression(view);
        }
    }

    @Override
    public void handelerClick(View view) {
        if (nativeResponse != null) {
            nativeResponse.handleClick(view);
        }
    }

    @Override
    public Object getAdData() {
        return nativeResponse;
    }
}
