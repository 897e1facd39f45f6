/*
 * Square card showing a live's cover and online count, and opening that live when tapped. init
 * inflates the layout, sizes the card, and registers the card as its own click listener.
 * setCardContent stores the Live and position that onClick later passes on. A tap inside
 * AvLiveActivity switches lives through LiveUtil; elsewhere it starts AvLiveActivity and closes
 * the current screen.
 */
package com.belvilor.android.firebull.live.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.txy.LiveUtil;
import com.belvilor.android.firebull.ui.card.AbstractCard;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

public class CardCloseLiveView extends AbstractCard<Live> {

    public TextView mOnLineCount;
    public ImageView mLivePic;

    public CardCloseLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardCloseLiveView(Context context, String uuid) {
        super(context, uuid);
        init();
    }

    public CardCloseLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        RelativeLayout.inflate(getContext(), R.layout.list_item_card_close_live, this);
        mLivePic = (ImageView) findViewById(R.id.recommond_live_pic);
        mOnLineCount = (TextView) findViewById(R.id.tv_online_count);

        // Side length is half of the screen width minus 40dp; on a 1080px screen at 3x density,
        // (1080 - 120) / 2 = 480, giving a 480 x 480 px card.
        int w = ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 40);
        w /= 2;
        setLayoutParams(new RelativeLayout.LayoutParams(w, w));

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only taps on the card itself open the live; other views that route clicks here are left
        // to super.onClick.
        if (v == this) {
            if (mContext instanceof AvLiveActivity) {
                LiveUtil.gotoLive((AvLiveActivity) mContext, mItemObj);
            } else {
                // Starts a fresh AvLiveActivity with the item and its list position, then finishes
                // the hosting activity.
                AvLiveActivity.invoke(mContext, false, mItemObj, mPosition);
                mContext.finish();
            }
        }
    }

    @Override
    public void setCardContent(Live live, int position, ViewGroup parent) {
        // A null item is ignored, so the card keeps whatever it showed before.
        if (live == null) {
            return;
        }
        mItemObj = live;
        mPosition = position;
        ImageLoaderUtil.loadImage(live.imageUrl, mLivePic);
        // A negative count leaves the label text unchanged; otherwise the count is passed through
        // getFilterCount and the live_people_count format.
        if (live.onlineCount >= 0) {
            mOnLineCount.setText(String.format(mContext.getString(R.string.live_people_count), CommonUtil.getFilterCount(live.onlineCount)));
        }
        analyticsScanedLives(mItemObj);
    }
}
