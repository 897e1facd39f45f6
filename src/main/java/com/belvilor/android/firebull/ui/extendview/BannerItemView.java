/*
 * Shows one carousel page, which is either a plain banner image or a native ad from the ad SDK.
 * init inflates the layout and makes the whole view its own click target. setBanner stores the
 * banner and calls updateView, which picks the path from the banner type. On the ad path,
 * loadBannerAd requests one ad, and setAdData loads that ad's first image into the shared image
 * view and registers the ad container with the SDK. Clicks are reported to the listener together
 * with the stored banner and the position set through setPosition.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.belvilor.android.firebull.R;
import com.belvilor.android.framework.store.model.Banner;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class BannerItemView extends RelativeLayout implements View.OnClickListener {

    public ImageView mBannerImgView;
    public Banner mBanner;
    public OnBannerItemClickListener mListener;
    /**
     * Passed back unchanged in the click callback and stays 0 until setPosition is called.
     */
    public int mPosition;

    public RelativeLayout mBannerAdRl;
    public TextView mBannerAdTv;

    public BannerItemView(Context context) {
        super(context);
        init();
    }

    public BannerItemView(Context context, AttributeSet set) {
        super(context, set);
        init();
    }

    @TargetApi(11)
    public BannerItemView(Context context, AttributeSet set, int i) {
        super(context, set, i);
        init();
    }

    public void setBanner(Banner banner) {

        // A null banner is ignored, so the previous banner and whatever is already drawn stay in
        // place.
        if (banner == null) {
            return;
        }

        this.mBanner = banner;
        updateView();
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        mListener = listener;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the item itself are forwarded, because init registers this view as its
        // own click listener.
        if (v == this) {
            if (mListener != null) {
                mListener.onBannerItemClick(this, mBanner, mPosition);
            }
        }
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_banner_item_view, this);
        mBannerImgView = findViewById(R.id.img_banner);
        mBannerAdRl = findViewById(R.id.rl_banner_ad);
        mBannerAdTv = findViewById(R.id.tv_banner_ad);
        setOnClickListener(this);
    }

    private void updateView() {
        //广告
        if (BannerView.TYPE_CSJ.equalsIgnoreCase(mBanner.type)) {
            mBannerAdRl.setVisibility(VISIBLE);
            mBannerAdTv.setVisibility(VISIBLE);
            loadBannerAd(mBanner.id);
        } else {
            // Plain banners hide the ad container and label and load picUrl directly into the
            // image view.
            mBannerAdRl.setVisibility(GONE);
            mBannerAdTv.setVisibility(GONE);
            ImageLoaderUtil.loadImage(mBanner.picUrl, mBannerImgView);
        }
    }

    public interface OnBannerItemClickListener {
        public void onBannerItemClick(BannerItemView biv, Banner banner, int pos);
    }

    //加载广告
    private void loadBannerAd(String rid){
        // Asks for a single native ad with a 600x260 image and deep links enabled.
        AdSlot adslot = new AdSlot.Builder().setCodeId(rid).setSupportDeepLink(true).setImageAcceptedSize(600,260).setNativeAdType(1).setAdCount(1).build();
        TTAdNative admanager = TTAdSdk.getAdManager().createAdNative(getContext());
        admanager.loadNativeAd(adslot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int i, String s) {}

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                // Only the first returned ad is used, and a null first entry leaves the view
                // unchanged.
                if(list.get(0) == null){
                    return;
                }
                setAdData(mBannerAdRl,list.get(0));
            }
        });

    }

    private void setAdData(View adView, final TTNativeAd mTTAd) {
        // The picture changes only when the ad has a non-empty image list whose first image is
        // valid.
        if (mTTAd.getImageList() != null && !mTTAd.getImageList().isEmpty()) {
            TTImage image = mTTAd.getImageList().get(0);
            if (image != null && image.isValid()) {
                ImageLoaderUtil.loadImage(image.getImageUrl(),mBannerImgView);
            }
        }
        //可以被点击的views
        List<View> clickViews = new ArrayList<>();
        // The same ad container serves as both the clickable view and the creative view, so the
        // SDK handles taps on the whole container.
        clickViews.add(adView);
        //触发创意广告的view
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(adView);
        mTTAd.registerViewForInteraction((ViewGroup) adView, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
            // Interaction callbacks are empty, so ad clicks and impressions trigger nothing in
            // this class.
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
            }
        });
    }
}
