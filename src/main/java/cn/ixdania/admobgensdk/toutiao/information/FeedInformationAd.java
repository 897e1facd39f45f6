/*
 * Wraps one TTFeedAd as an information-flow item for ADMobGenInformationCustomBase. The
 * constructor copies the title, description, first image, all image URLs and the icon URL into an
 * ADMobGenAdData. The getters expose the raw ad, that data and the owning ADMobGenInformation.
 * destroy clears every reference, after which getInformationAdType returns 0 and getAdStyle
 * returns null.
 */
package cn.ixdania.admobgensdk.toutiao.information;

import android.view.View;

import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenInformationAdListener;
import cn.ixdania.admobgensdk.biz.widget.information.ADMobGenInformationCustomBase;
import cn.ixdania.admobgensdk.entity.ADMobGenAdData;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.entity.InformationAdStyle;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息流数据实体封装类
 */

public class FeedInformationAd extends ADMobGenInformationCustomBase<TTFeedAd> {

    public TTFeedAd feedAd;
    public ADMobGenInformation adInformation;
    public IADMobGenInformationAdCallBack adCallback;
    /**
     * Stays null when feedAd is null or its image list is null, empty or starts with a null entry,
     * so callers must expect no data even for a live ad.
     */
    public ADMobGenAdData adData;

    public FeedInformationAd(ADMobGenInformation adInformation, TTFeedAd feedAd, IADMobGenInformationAdCallBack adCallback) {
        // Uses the application context, not the activity; adInformation must be non-null or this
        // line throws.
        super(adInformation.getActivity().getApplicationContext());
        this.adInformation = adInformation;
        this.feedAd = feedAd;
        this.adCallback = adCallback;

        if (null != feedAd) {
            String title = feedAd.getTitle();
            String desc = feedAd.getDescription();

            List<TTImage> imageList = feedAd.getImageList();
            // Only the first entry is checked here; later null entries or null URLs are skipped by
            // the loop, e.g. [a, null, c] gives [urlA, urlC].
            if (null != imageList && !imageList.isEmpty() && null != imageList.get(0)) {
                List<String> imageUrlList = new ArrayList<>();
                for (int i = 0; i < imageList.size(); i++) {
                    TTImage imageInfo = imageList.get(i);
                    if (imageInfo != null && imageInfo.getImageUrl() != null) {
                        imageUrlList.add(imageInfo.getImageUrl());
                    }
                }

                // The main image is always the first entry's URL, even when that URL is null and
                // the loop left it out.
                String imageUrl = imageList.get(0).getImageUrl();
                adData = new ADMobGenAdData(imageUrl, desc, title);
                adData.setImageUrlList(imageUrlList);
                // Stays null when the ad has no icon.
                String iconUrl = null;
                if(feedAd.getIcon()!=null){
                    iconUrl = feedAd.getIcon().getImageUrl();
                }
                adData.setIconUrl(iconUrl);
            }
        }
    }

    @Override
    public String getPlatform() {
        return "toutiao";
    }

    @Override
    public void exposureImp() {
        // no op
    }

    /**
     * customExposure and customClick both return true, while exposureImp and clickAdImp are empty,
     * so this class does no exposure or click work itself.
     */
    @Override
    public boolean customExposure() {
        return true;
    }

    @Override
    public void clickAdImp(View clcikView) {
        // no op
    }

    @Override
    public boolean customClick() {
        return true;
    }

    @Override
    public void destroy() {
        // Base cleanup runs before the fields are cleared.
        super.destroy();
        adData = null;
        adInformation = null;
        feedAd = null;
        adCallback = null;
    }

    @Override
    public ADMobGenInformationAdListener getAdMobGenAdListener() {
        return null;
    }

    @Override
    public int getInformationAdType() {
        return adInformation == null ? 0 : adInformation.getInformationOrNativeType();
    }

    @Override
    public TTFeedAd getData() {
        return feedAd;
    }

    @Override
    public ADMobGenAdData getADMobGenAdData() {
        return adData;
    }

    @Override
    public ADMobGenInformation getAdMobGenAd() {
        return adInformation;
    }

    @Override
    public IADMobGenInformationAdCallBack getAdCallBack() {
        return adCallback;
    }

    @Override
    public InformationAdStyle getAdStyle() {
        return adInformation == null ? null : adInformation.getInformationAdStyle();
    }
}
