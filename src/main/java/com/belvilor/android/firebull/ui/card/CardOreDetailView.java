/*
 * Card view that shows one OreDetail row. init inflates the row layout and caches its four text
 * views. setCardContent stores the item and position, then fills the name, score, update time and
 * a status label, overwriting every field on each bind.
 */
package com.belvilor.android.firebull.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.model.OreDetail;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.utils.DateUtil;

public class CardOreDetailView extends AbstractCard<OreDetail> {
    public TextView mDetailNameTv;
    public TextView mDetailCountTv;
    public TextView mDetailTimeTv;
    public TextView mDetailStatusTv;

    public CardOreDetailView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public CardOreDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The layout is inflated with this card as root, so findViewById below searches within
        // this card. Both constructors call init, so the fields are set before any setCardContent
        // call.
        inflate(mContext, R.layout.list_item_ore_detail_view, this);
        mDetailNameTv = (TextView) findViewById(R.id.tv_ore_detail_name);
        mDetailCountTv = (TextView) findViewById(R.id.tv_ore_detail_count);
        mDetailTimeTv = (TextView) findViewById(R.id.tv_ore_detail_time);
        mDetailStatusTv = (TextView) findViewById(R.id.tv_ore_detail_status);
    }

    @Override
    public void setCardContent(OreDetail mItemObj, int mPosition, ViewGroup parent) {
        // A null item returns before mItemObj and mPosition change, so the views keep whatever
        // they showed before.
        if(mItemObj == null) {
            return;
        }

        this.mItemObj = mItemObj;
        this.mPosition = mPosition;

        mDetailNameTv.setText(this.mItemObj.name);
        mDetailCountTv.setText(UIUtils.INSTANCE.getDouble2String(this.mItemObj.score));
        mDetailTimeTv.setText(DateUtil.formatDate(this.mItemObj.updateTime));
        // Only STATUS_UNGET gets the pending label with color_ffa500. Every other status value,
        // including unexpected ones, falls through to the other label with color_b2.
        if (this.mItemObj.status == OreDetail.STATUS_UNGET) {
            mDetailStatusTv.setText("待领取");
            mDetailStatusTv.setTextColor(mContext.getResources().getColor(R.color.color_ffa500));
        } else {
            mDetailStatusTv.setText("已领取");
            mDetailStatusTv.setTextColor(mContext.getResources().getColor(R.color.color_b2));
        }
    }
}
