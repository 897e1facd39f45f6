/*
 * Card view for one recharge record held in a CardContent.Card. It shows the transaction's remark
 * as the product name and its createTime formatted as "yyyy-MM-dd HH:mm:ss". A card without a
 * transaction returns before any field changes.
 */
package com.belvilor.android.firebull.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.framework.utils.DateUtil;

/**
 * 充值记录
 */
public class CardRechargeDetailView extends AbstractCard<CardContent.Card> {
    public TextView mProductNameTv;
    public TextView mBuyTimeTv;

    public CardRechargeDetailView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public CardRechargeDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The layout is inflated with this card as root, so it is attached and the two text views
        // below are found on this card.
        LayoutInflater.from(mContext).inflate(
                R.layout.list_item_recharge_detail, this);
        mProductNameTv = (TextView) findViewById(R.id.tv_product_name);
        mBuyTimeTv = (TextView) findViewById(R.id.tv_buy_time);
    }

    @Override
    public void setCardContent(CardContent.Card mItemObj, int mPosition, ViewGroup parent) {
        // Both the card and its transaction must be non-null. Otherwise the method returns without
        // updating mItemObj or mPosition, and the views keep what they last showed.
        if (mItemObj == null || mItemObj.transaction == null) {
            return;
        }
        this.mItemObj = mItemObj;
        this.mPosition = mPosition;
        setValueInfo();
    }

    private void setValueInfo() {
        if (mItemObj == null || mItemObj.transaction == null) {
            return;
        }

        // remark fills the product-name view, and createTime is formatted with an explicit pattern
        // that includes seconds.
        mProductNameTv.setText(mItemObj.transaction.remark);
        mBuyTimeTv.setText(DateUtil.formatDate(mItemObj.transaction.createTime, "yyyy-MM-dd HH:mm:ss"));
    }

}
