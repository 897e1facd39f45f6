// Stand-in for the Baidu Mobads SDK (not served here): one native ad built from its ad place id:
// title "Ad " + id, image URLs under the app's assets, not an app download. Impressions and clicks
// are not reported anywhere (no network).
package com.baidu.mobad.feeds;

import android.view.View;

public class NativeResponse {

    private final String adPlaceId;

    NativeResponse(String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public String getTitle() {
        return "Ad " + adPlaceId;
    }

    public String getDesc() {
        return "Ad " + adPlaceId + " #1";
    }

    public String getIconUrl() {
        return asset("icon.png");
    }

    public String getImageUrl() {
        return asset("image0.png");
    }

    public String getAdLogoUrl() {
        return asset("ad_logo.png");
    }

    public String getBaiduLogoUrl() {
        return asset("baidu_logo.png");
    }

    public boolean isDownloadApp() {
        return false;
    }

    public void recordImpression(View view) {
    }

    public void handleClick(View view) {
    }

    private String asset(String name) {
        return "file:///android_asset/ad/" + adPlaceId + "/" + name;
    }
}
