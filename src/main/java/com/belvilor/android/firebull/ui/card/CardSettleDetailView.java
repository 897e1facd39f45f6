/*
 * One row in a settlement detail list. Binding stores the item and position, then setValueInfo
 * writes the remark, the formatted creation time and the red-pack amount, and picks the amount's
 * colour from the item's status.
 */
package com.belvilor.android.firebull.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.model.ShopSettleDetail;
import com.belvilor.android.framework.utils.DateUtil;

import java.util.Locale;

public class CardSettleDetailView extends AbstractCard<ShopSettleDetail>{

	public TextView mSettleNameTv;
	public TextView mSettleTimeTv;
	public TextView mSettleCountTv;

	public CardSettleDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CardSettleDetailView(Context context, String refer) {
		super(context, refer);
		init();
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.list_item_product_settle_detail,this);
		mSettleNameTv = (TextView) findViewById(R.id.tv_settle_detail);
		mSettleTimeTv = (TextView) findViewById(R.id.tv_settle_time);
		mSettleCountTv = (TextView) findViewById(R.id.tv_settle_count);
	}

	private void setValueInfo() {
		mSettleNameTv.setText(mItemObj.remark);
		mSettleTimeTv.setText(DateUtil.formatDate(mItemObj.createTime));
		// Locale.CHINA keeps a dot as the decimal separator whatever the device locale is. The
		// amount is always prefixed with "+" and rounded to two places, so 3.456 shows as "+3.46".
		mSettleCountTv.setText(String.format(Locale.CHINA,"+%1$.2f",mItemObj.redPackAmount));
		// Status 0 gets one colour and every other status gets the other. Both branches set a
		// colour, so a recycled row never keeps the colour from the previous item.
		if (mItemObj.status == 0 ) {
			mSettleCountTv.setTextColor(getResources().getColor(R.color.color_ffa500));
		} else {
			mSettleCountTv.setTextColor(getResources().getColor(R.color.color_33));
 		}
	}

	@Override
	public void setCardContent(ShopSettleDetail itemObj, int mPosition, ViewGroup partentView) {
		// A null item leaves the row showing whatever it was last bound to.
		if(itemObj == null){
			return;
		}
		this.mItemObj = itemObj;
		this.mPosition = mPosition;
		setValueInfo();
	}
}
