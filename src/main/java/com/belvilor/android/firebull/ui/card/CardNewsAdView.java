/*
 * Shows a native media ad held in the card's newsData and passes impressions and clicks back to
 * the ad object. Each constructor inflates the layout, caches the title, picture and description
 * views, sizes the picture container to the screen width, and listens for clicks on the whole
 * card. setCardContent casts newsData to NativeMediaADData, fills the views and reports exposure
 * on the picture container. onClick sends the click to that same ad object.
 */
package com.belvilor.android.firebull.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeMediaADData;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

public class CardNewsAdView extends AbstractCard<CardContent.Card> {

    public TextView mAdTitleTv;
    public ImageView mAdPicIv;
    public TextView mVideoDescTv;

    public CardNewsAdView(Context context, String refer) {
        super(context, refer);
        inflate(mContext, R.layout.list_item_news_ad_view, this);

        this.mAdTitleTv = (TextView) this.findViewById(R.id.tv_ad_title);
        this.mAdPicIv = (ImageView) this.findViewById(R.id.iv_ad_pic);
        this.mVideoDescTv = (TextView) this.findViewById(R.id.tv_ad_desc);

        RelativeLayout mAdPicRl = (RelativeLayout) findViewById(R.id.rlayout_ad_pic);
        // Height is the width left after a 24dp margin, times 0.5625 (9:16). For example, a 1080px
        // screen where dip2px gives 72 yields (1080 - 72) * 0.5625 = 567px.
        mAdPicRl.getLayoutParams().height = (int) ((ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 24)) * 0.5625f);

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            CardContent.Card mItemObj = this.mItemObj;
            // Clicks before any successful bind, or on an item without ad data, are ignored.
            if (this.mItemObj != null) {
                CardContent.Card data = mItemObj;
                // The click is handed to the ad object with this card as the clicked view.
                if (data.newsData != null) {
                    ((NativeMediaADData) data.newsData).onClicked(v);
                    return;
                }
                return;
            }
            return;
        }
    }

    @Override
    public void setCardContent(CardContent.Card obj, int position, ViewGroup view) {
        if (obj != null) {
            CardContent.Card data = obj;
            // Items without ad data are skipped without replacing mItemObj, so the previous ad
            // stays shown and stays the click target.
            if (data.newsData != null) {
                this.mItemObj = obj;
                NativeMediaADData adData = (NativeMediaADData) this.mItemObj.newsData;
                this.mAdTitleTv.setText(adData.getTitle());
                this.mVideoDescTv.setText(adData.getDesc());
                ImageLoaderUtil.loadImage(adData.getImgUrl(), this.mAdPicIv);
                // Exposure is reported on the picture container on every bind that has ad data.
                adData.onExposured(CardNewsAdView.this.findViewById(R.id.rlayout_ad_pic));
            }
        }
    }

    /**
     * Same setup as the refer constructor, for inflation from XML.
     */
    public CardNewsAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(mContext, R.layout.list_item_news_ad_view, this);

        this.mAdTitleTv = (TextView) this.findViewById(R.id.tv_ad_title);
        this.mAdPicIv = (ImageView) this.findViewById(R.id.iv_ad_pic);
        this.mVideoDescTv = (TextView) this.findViewById(R.id.tv_ad_desc);

        RelativeLayout mAdPicRl = (RelativeLayout) findViewById(R.id.rlayout_ad_pic);
        mAdPicRl.getLayoutParams().height = (int) ((ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 24)) * 0.5625f);

        setOnClickListener(this);
    }

    /**
     * Same setup again, with a default style.
     */
    public CardNewsAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(mContext, R.layout.list_item_news_ad_view, this);

        this.mAdTitleTv = (TextView) this.findViewById(R.id.tv_ad_title);
        this.mAdPicIv = (ImageView) this.findViewById(R.id.iv_ad_pic);
        this.mVideoDescTv = (TextView) this.findViewById(R.id.tv_ad_desc);

        RelativeLayout mAdPicRl = (RelativeLayout) findViewById(R.id.rlayout_ad_pic);
        mAdPicRl.getLayoutParams().height = (int) ((ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 24)) * 0.5625f);

        setOnClickListener(this);
    }
}
