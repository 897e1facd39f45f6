/*
 * Shows one auction entry as a card. setCardContent fills the amount, count, highest bid, lowest
 * bid, own bid and own rank labels from an AuctionRedContent, stores it and its position, and
 * colours the bid button. The bid button and the ranking-list label both route their taps through
 * showDialog, which hands the stored item and position to the hosting AuctionRedenvelopeActivity.
 * Type 2 means the bid dialog and type 1 the ranking dialog. The callbacks read mItemObj when the
 * tap happens, so they always act on the item bound most recently.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.content.AuctionRedContent;
import com.belvilor.android.firebull.ui.AuctionRedenvelopeActivity;
import com.belvilor.android.firebull.ui.card.AbstractCard;
import com.belvilor.android.firebull.utils.DateHelper;
import com.belvilor.android.firebull.utils.NoDoubleListener;

import java.util.Calendar;

public class CardAuctionRedView extends AbstractCard<AuctionRedContent> implements View.OnClickListener {
    /**
     * Amount fetched from the host activity on each bind. It is parsed as a long to decide the bid
     * button's look. When the host is not an AuctionRedenvelopeActivity, or is finishing, it keeps
     * whatever value it held before.
     */
    public String myFcAmount;
    public TextView mAuctionAmountTv;
    public TextView mAuctionNumTv;
    public TextView mAuctionMaxTv;
    public TextView mAuctionMinTv;
    public TextView mAuctionMyTv;
    public TextView mAuctionRankTv;
    public TextView mAuctionRankingListTv;
    public TextView mAuctionBidTv;
    /**
     * Adapter position of the bound item, set in setCardContent and passed to the host in
     * showDialog so it knows which row was tapped.
     */
    public int mPosition;

    /**
     * Inflates the auction item layout into this card, caches its text views and wires the two
     * clickable ones; the other two constructors repeat exactly these steps with a different
     * superclass constructor.
     */
    public CardAuctionRedView(Context context, String tag) {
        super(context, tag);
        inflate(getContext(), R.layout.include_item_auction_red, this);
        mAuctionAmountTv = (TextView) findViewById(R.id.tv_auction_amount);
        mAuctionNumTv = (TextView) findViewById(R.id.tv_auction_num);
        mAuctionMaxTv = (TextView) findViewById(R.id.tv_auction_max);
        mAuctionMinTv = (TextView) findViewById(R.id.tv_auction_min);
        mAuctionMyTv = (TextView) findViewById(R.id.tv_auction_my);
        mAuctionRankTv = (TextView) findViewById(R.id.tv_auction_rank);
        mAuctionRankingListTv = (TextView) findViewById(R.id.tv_auction_ranking_list);
        mAuctionBidTv = (TextView) findViewById(R.id.tv_auction_bid);
        // mItemObj is read inside the callback, not captured here, so a tap opens the bid dialog
        // for whatever item is bound at that moment.
        mAuctionBidTv.setOnClickListener(new NoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                showDialog(2, mItemObj);//投标dialog弹框
            }
        });

        mAuctionRankingListTv.setOnClickListener(new NoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                showDialog(1, mItemObj);//查看排行dialog弹框
            }
        });
    }

    /**
     * Same setup as the tag constructor, for creation from XML attributes.
     */
    public CardAuctionRedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_item_auction_red, this);
        mAuctionAmountTv = (TextView) findViewById(R.id.tv_auction_amount);
        mAuctionNumTv = (TextView) findViewById(R.id.tv_auction_num);
        mAuctionMaxTv = (TextView) findViewById(R.id.tv_auction_max);
        mAuctionMinTv = (TextView) findViewById(R.id.tv_auction_min);
        mAuctionMyTv = (TextView) findViewById(R.id.tv_auction_my);
        mAuctionRankTv = (TextView) findViewById(R.id.tv_auction_rank);
        mAuctionRankingListTv = (TextView) findViewById(R.id.tv_auction_ranking_list);
        mAuctionBidTv = (TextView) findViewById(R.id.tv_auction_bid);
        mAuctionBidTv.setOnClickListener(new NoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                showDialog(2, mItemObj);//投标dialog弹框
            }
        });

        mAuctionRankingListTv.setOnClickListener(new NoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                showDialog(1, mItemObj);//查看排行dialog弹框
            }
        });
    }

    /**
     * Same setup again, also taking a default style attribute.
     */
    public CardAuctionRedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_item_auction_red, this);
        mAuctionAmountTv = (TextView) findViewById(R.id.tv_auction_amount);
        mAuctionNumTv = (TextView) findViewById(R.id.tv_auction_num);
        mAuctionMaxTv = (TextView) findViewById(R.id.tv_auction_max);
        mAuctionMinTv = (TextView) findViewById(R.id.tv_auction_min);
        mAuctionMyTv = (TextView) findViewById(R.id.tv_auction_my);
        mAuctionRankTv = (TextView) findViewById(R.id.tv_auction_rank);
        mAuctionRankingListTv = (TextView) findViewById(R.id.tv_auction_ranking_list);
        mAuctionBidTv = (TextView) findViewById(R.id.tv_auction_bid);
        mAuctionBidTv.setOnClickListener(new NoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                showDialog(2, mItemObj);//投标dialog弹框
            }
        });

        mAuctionRankingListTv.setOnClickListener(new NoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                showDialog(1, mItemObj);//查看排行dialog弹框
            }
        });
    }

    /**
     * Forwards the request only when the context is an AuctionRedenvelopeActivity that is not
     * finishing; otherwise the tap does nothing. The type comes from the callers, 1 for ranking
     * and 2 for bidding.
     */
    public void showDialog(int type, AuctionRedContent auctionRedContent) {
        if (mContext != null && (mContext instanceof AuctionRedenvelopeActivity) && !mContext.isFinishing()) {
            ((AuctionRedenvelopeActivity) mContext).showCostomView(type, auctionRedContent, mPosition);
        }

    }

    /**
     * Left empty; the clickable views here use their own NoDoubleListener callbacks rather than
     * this method.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void setCardContent(AuctionRedContent auctionRedContent, int position, ViewGroup parent) {
        // Null content returns early, so the card keeps showing the previous item and position.
        if (auctionRedContent == null) {
            return;
        }
        this.mItemObj = auctionRedContent;
        this.mPosition = position;

        // Each label is a fixed prefix plus the field's string form, e.g. an amount of 8.88 shows
        // ¥8.88 and a myRanking of 3 shows 我的排行：3.
        mAuctionAmountTv.setText(String.format("¥%1$s", mItemObj.amount));//金额
        mAuctionNumTv.setText(String.format("数量%1$s", mItemObj.num));//数量
        mAuctionMaxTv.setText(String.format("最高出价：%1$s", mItemObj.maxAmount));//最高出价
        mAuctionMinTv.setText(String.format("最低出价：%1$s", mItemObj.minAmount));//最低出价
        mAuctionMyTv.setText(String.format("我的出价：%1$s", mItemObj.myAmount));//我的出价
        mAuctionRankTv.setText(String.format("我的排行：%1$s", mItemObj.myRanking));//我的排行

        // The amount is refreshed from the host on every bind, so the button state follows the
        // host's current value.
        if (mContext != null && (mContext instanceof AuctionRedenvelopeActivity) && !mContext.isFinishing()) {
            myFcAmount = ((AuctionRedenvelopeActivity) mContext).getMyFcAmount();//投标按钮是否点亮
        }

        // The button is lit only when the amount is above zero and the current time is later than
        // DateHelper.dayOfYear12(); an amount of "0" greys it at any time. Only the background and
        // text colour change, so the greyed button still receives taps and still calls showDialog.
        if (Long.parseLong(myFcAmount) > 0 && Calendar.getInstance().getTimeInMillis() > DateHelper.dayOfYear12()) {
            //点亮
            mAuctionBidTv.setBackground(mContext.getResources().getDrawable(R.drawable.bg_corner_trans_12_yellow));
            mAuctionBidTv.setTextColor(mContext.getResources().getColor(R.color.color_d71b36));
        } else {
            //置灰
            mAuctionBidTv.setBackground(mContext.getResources().getDrawable(R.drawable.bg_gray_btn));
            mAuctionBidTv.setTextColor(mContext.getResources().getColor(R.color.color_99));
        }
    }
}
