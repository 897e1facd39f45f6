/*
 * Wraps a GDT unified native ad so it satisfies IBaseAd alongside the Baidu wrapper. Text, image,
 * app-ad and app-status queries go to the SDK object when it is present. Otherwise they yield an
 * empty string, false or 0. Flag, logo and URL are always empty here, and the show and click hooks
 * have empty bodies, so any further SDK interaction goes through the object returned by getAdData.
 */
package com.belvilor.android.firebull.ad;

import android.view.View;

import com.qq.e.ads.nativ.NativeUnifiedADData;

public class GdtAd implements IBaseAd {

    public NativeUnifiedADData nativeResponse;

    public GdtAd(NativeUnifiedADData nativeResponse) {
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
        return nativeResponse.getImgUrl();
    }

    /**
     * The SDK's app-ad flag is what callers see as a download ad.
     */
    @Override
    public boolean isDownloadApp() {
        if (nativeResponse == null) {
            return false;
        }
        return nativeResponse.isAppAd();
    }

    /**
     * Unlike the Baidu wrapper, this passes through the SDK's app status; 0 is returned only when
     * there is no ad object.
     */
    @Override
    public int getAPPStatus() {
        if (nativeResponse == null) {
            return 0;
        }
        return nativeResponse.getAppStatus();
    }

    @Override
    public String getAdFlagUrl() {
        return "";
    }

    @Override
    public String getAdLogoUrl() {
        return "";
    }

    @Override
    public String getAdType() {
        return SOURCE_GDT;
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public void handelerShow(View view) {

    }

    @Override
    public void handelerClick(View view) {

    }

    /**
     * Returns the raw NativeUnifiedADData, or null if the wrapper was built with null.
     */
    @Override
    public Object getAdData() {
        return nativeResponse;
    }
}
