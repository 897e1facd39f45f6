/*
 * Common view of a native ad from any network, letting list and card code render fields and report
 * shows and clicks through one type, with getAdData exposing the underlying SDK object.
 */
package com.belvilor.android.firebull.ad;

import android.view.View;

public interface IBaseAd {

    /**
     * getAdType returns one of these tags to identify which network produced the ad.
     */
    public static final String SOURCE_BAIDU = "baidu";
    public static final String SOURCE_CSJ = "csj";
    public static final String SOURCE_GDT = "gdt";
    public static final String SOURCE_ADMOB = "admob";

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImageUrl();

    boolean isDownloadApp();

    int getAPPStatus();

    String getAdFlagUrl();

    String getAdLogoUrl();

    String getAdType();

    String getUrl();

    void handelerShow(View view);

    void handelerClick(View view);

    Object getAdData();

}
