/*
 * Shows one row of the auction ranking: setCardContent takes an Integer count, stores it, and
 * fills a one-based rank label from the list position and a count label from the value.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.ui.card.AbstractCard;

public class CardAuctonRankView extends AbstractCard<Integer> {

    public TextView mRankTv;
    public TextView mNumTv;

    /**
     * Inflates the ranking row layout and caches its two text views; all three constructors do the
     * same.
     */
    public CardAuctonRankView(Context context, String tag) {
        super(context, tag);
        inflate(getContext(), R.layout.include_item_auction_ranking, this);
        mRankTv = (TextView) findViewById(R.id.tv_rank);
        mNumTv = (TextView) findViewById(R.id.tv_num);
    }

    public CardAuctonRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_item_auction_ranking, this);
        mRankTv = (TextView) findViewById(R.id.tv_rank);
        mNumTv = (TextView) findViewById(R.id.tv_num);
    }

    public CardAuctonRankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_item_auction_ranking, this);
        mRankTv = (TextView) findViewById(R.id.tv_rank);
        mNumTv = (TextView) findViewById(R.id.tv_num);
    }

    @Override
    public void setCardContent(Integer enveTge, int position, ViewGroup parent) {
        // Null input returns early and leaves the previous row text in place.
        if (enveTge == null) {
            return;
        }
        this.mItemObj = enveTge;
        // Ranks start at one, so position 0 shows 第1名 and position 4 shows 第5名.
        mRankTv.setText("第" + (position + 1) + "名");
        // Concatenating with an empty string turns the Integer into its decimal text, e.g. 12
        // becomes "12".
        mNumTv.setText("" + mItemObj);//红包数量
    }
}
