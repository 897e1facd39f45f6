/*
 * Shows a video content item held in the card's newsData and reports views and clicks to it. Each
 * constructor inflates the layout, caches the title, picture, duration and source views, gives the
 * picture container a 9:16 height based on the screen width, and listens for clicks on the whole
 * card. setCardContent casts newsData to ContentData, fills the title, duration, play count and
 * first image, then reports exposure on the picture container. onClick sends taps to the same data
 * object.
 */
package com.belvilor.android.firebull.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.contentad.ContentData;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class CardNewsView extends AbstractCard<CardContent.Card> {

    public TextView mVideoTitleTv;
    public ImageView mVideoPicIv;
    public TextView mVideoDurationTv;
    public TextView mVideoSourceTv;

    public CardNewsView(Context context, String refer) {
        super(context, refer);
        inflate(mContext, R.layout.list_item_news_view, this);

        this.mVideoTitleTv = (TextView) this.findViewById(R.id.tv_video_title);
        this.mVideoPicIv = (ImageView) this.findViewById(R.id.iv_video_pic);
        this.mVideoDurationTv = (TextView) this.findViewById(R.id.tv_video_duration);
        this.mVideoSourceTv = (TextView) this.findViewById(R.id.tv_video_source);
        RelativeLayout mVideoPicRl = (RelativeLayout) findViewById(R.id.rlayout_video_pic);
        // (screen width - 24dp in px) * 0.5625. For example, a 720px screen where dip2px gives 48
        // yields 672 * 0.5625 = 378px.
        mVideoPicRl.getLayoutParams().height = (int) ((ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 24)) * 0.5625f);

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            // Taps do nothing until an item with content data has been bound.
            if (this.mItemObj != null) {
                CardContent.Card obj = this.mItemObj;
                // The click is passed to the content object with this card as the view.
                if (obj.newsData != null) {
                    ((ContentData) obj.newsData).onClick(v);
                    return;
                }
                return;
            }
            return;
        }
    }

    @Override
    public void setCardContent(CardContent.Card obj, int position, ViewGroup parent) {
        if (obj != null) {
            CardContent.Card obj2 = obj;
            // Items without newsData leave the earlier item bound and displayed.
            if (obj2.newsData != null) {
                this.mItemObj = obj;
                ContentData data = (ContentData) this.mItemObj.newsData;
                this.mVideoTitleTv.setText(data.getTitle());
                // The runtime is multiplied by 1000 before generateTime, so a runtime of 95 is
                // passed as 95000.
                this.mVideoDurationTv.setText(StringUtil.generateTime(data.getRuntime() * 1000));
                // The play count is passed through getFilterCount first, and the result fills the
                // placeholder in the play-count string.
                this.mVideoSourceTv.setText(String.format(this.mContext.getString(R.string.video_play_count_time), CommonUtil.getFilterCount(data.getPlayCount())));
                // Expects getImages() to hold at least one entry; only the first one is shown.
                ImageLoaderUtil.loadImage(data.getImages().get(0), this.mVideoPicIv);
                // Exposure is reported against the picture container on each bind that has content
                // data.
                data.onExpouse(findViewById(R.id.rlayout_video_pic));
            }
        }
    }

    /**
     * Duplicates the refer constructor's setup, for inflation from XML.
     */
    public CardNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(mContext, R.layout.list_item_news_view, this);

        this.mVideoTitleTv = (TextView) this.findViewById(R.id.tv_video_title);
        this.mVideoPicIv = (ImageView) this.findViewById(R.id.iv_video_pic);
        this.mVideoDurationTv = (TextView) this.findViewById(R.id.tv_video_duration);
        this.mVideoSourceTv = (TextView) this.findViewById(R.id.tv_video_source);

        RelativeLayout mVideoPicRl = (RelativeLayout) findViewById(R.id.rlayout_video_pic);
        mVideoPicRl.getLayoutParams().height = (int) ((ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 24)) * 0.5625f);

        setOnClickListener(this);
    }

    /**
     * Same setup, with a default style.
     */
    public CardNewsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(mContext, R.layout.list_item_news_view, this);

        this.mVideoTitleTv = (TextView) this.findViewById(R.id.tv_video_title);
        this.mVideoPicIv = (ImageView) this.findViewById(R.id.iv_video_pic);
        this.mVideoDurationTv = (TextView) this.findViewById(R.id.tv_video_duration);
        this.mVideoSourceTv = (TextView) this.findViewById(R.id.tv_video_source);

        RelativeLayout mVideoPicRl = (RelativeLayout) findViewById(R.id.rlayout_video_pic);
        mVideoPicRl.getLayoutParams().height = (int) ((ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 24)) * 0.5625f);

        setOnClickListener(this);
    }
}
