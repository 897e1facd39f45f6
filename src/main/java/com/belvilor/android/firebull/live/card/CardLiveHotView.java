/*
 * Shows one hot-live tile with the stream thumbnail, anchor name and a filtered popularity count,
 * or a default placeholder when the card has no live. A tap opens the live room in AvLiveActivity.
 * On a mobile network, taps ask for confirmation until the user has confirmed once, which is
 * tracked by a static flag on MainActivity.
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
import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.card.AbstractCard;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

public class CardLiveHotView extends AbstractCard<CardContent.Card> {


    public ImageView mLivePicIv;

    public TextView mAnchorNameTv;

    public TextView mHeatCountTv;


    public CardLiveHotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardLiveHotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CardLiveHotView(Context context, String tagName) {
        super(context, tagName);
        init();
    }

    private void init() {

        RelativeLayout.inflate(getContext(), R.layout.list_item_card_live_hot, this);

        mLivePicIv = (ImageView) findViewById(R.id.img_live_pic);
        mAnchorNameTv = (TextView) findViewById(R.id.tv_anchor_name);
        mHeatCountTv = (TextView) findViewById(R.id.tv_live_heat_count);

    }

    @Override
    public void onClick(View v) {
        // The inherited click handling runs first; the room is opened only when a live object is
        // bound.
        super.onClick(v);
        if (mItemObj == null || mItemObj.live == null) {
            return;
        }
        // The flag is set only on confirmation, so cancelling leaves it false and the next
        // mobile-network tap asks again.
        if (NetworkUtil.isMobileAvailable() && !MainActivity.mHasShowMobileDialog) {
            UIUtils.INSTANCE.showYesNoDialog(mContext, mContext.getString(R.string.live_mobile_enter_room), mContext.getString(R.string.app_sure),
                    v1 -> {
                        MainActivity.mHasShowMobileDialog = true;
                        AvLiveActivity.invoke(mContext, false, mItemObj.live, mPosition);
                    });
        } else {
            AvLiveActivity.invoke(mContext, false, mItemObj.live, mPosition);
        }

    }

    @Override
    public void setCardContent(CardContent.Card object, int position, ViewGroup hiddenPanel) {
        if (object == null) {
            return;
        }
        // The item is stored even when it has no live, so onClick can still return early for it.
        mItemObj = object;
        mPosition = position;
        if (mItemObj.live != null) {
            // With a live present, the placeholder is hidden and the thumbnail, anchor name and
            // popularity fill the tile; the anchor must be non-null here. Only these tiles are
            // reported through analyticsScanedLives.
            findViewById(R.id.img_live_rec_def).setVisibility(GONE);
            ImageLoaderUtil.loadImage(mItemObj.live.thumbnailUrl, mLivePicIv);
            mAnchorNameTv.setText(mItemObj.live.anchor.nickName);
            mHeatCountTv.setText(CommonUtil.getFilterCount(mItemObj.live.anchor.popular));
            analyticsScanedLives(mItemObj.live);
        } else {
            findViewById(R.id.img_live_rec_def).setVisibility(VISIBLE);
        }

    }
}
