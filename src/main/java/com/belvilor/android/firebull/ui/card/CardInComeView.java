/*
 * Displays one points-income record as a row of name, signed amount and time. Each of the three
 * constructors inflates the same layout and caches the three text views. setCardContent then
 * writes the name, the score with a sign prefix, and the update time formatted as "yyyy-MM-dd
 * HH:mm:ss".
 */
package com.belvilor.android.firebull.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.model.IntegralRecord;
import com.belvilor.android.firebull.utils.DateHelper;
import com.belvilor.android.firebull.utils.UIUtils;

/**
 *  任务收益
 *  @ClassName: CardInComeView
 */
public  class CardInComeView extends AbstractCard<IntegralRecord> {

	// layout
	public TextView mBalanceNameTv;
	public TextView mBalanceCountTv;
	public TextView mBalanceTimeTv;

	public CardInComeView(Context context, String refer) {
		super(context, refer);
		RelativeLayout.inflate(getContext(), R.layout.list_item_card_record, this);

		mBalanceNameTv = (TextView) findViewById(R.id.tv_balance_name);
		mBalanceCountTv = (TextView) findViewById(R.id.tv_balance_count);
		mBalanceTimeTv = (TextView) findViewById(R.id.tv_balance_time);
	}

	public CardInComeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		RelativeLayout.inflate(getContext(), R.layout.list_item_card_record, this);

		mBalanceNameTv = (TextView) findViewById(R.id.tv_balance_name);
		mBalanceCountTv = (TextView) findViewById(R.id.tv_balance_count);
		mBalanceTimeTv = (TextView) findViewById(R.id.tv_balance_time);
	}

	public CardInComeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		RelativeLayout.inflate(getContext(), R.layout.list_item_card_record, this);

		mBalanceNameTv = (TextView) findViewById(R.id.tv_balance_name);
		mBalanceCountTv = (TextView) findViewById(R.id.tv_balance_count);
		mBalanceTimeTv = (TextView) findViewById(R.id.tv_balance_time);
	}

	@Override
	public void setCardContent(IntegralRecord obj, int position, ViewGroup parent) {
		// A null record leaves the previous content in place.
		if (obj == null) {
			return;
		}
		mItemObj = obj;
		mBalanceNameTv.setText(mItemObj.name);
		// Negative scores are shown exactly as getDouble2String returns them. Zero and positive
		// scores get an explicit "+" prefix, so a score of 0 is shown with a plus too.
		if (mItemObj.score <0) {
			mBalanceCountTv.setText(UIUtils.INSTANCE.getDouble2String(mItemObj.score));
		}else{
			mBalanceCountTv.setText("+"+UIUtils.INSTANCE.getDouble2String(mItemObj.score));
		}
		// updateTime goes through DateHelper with a fixed pattern, so every row shows the time at
		// second precision.
		mBalanceTimeTv.setText(DateHelper.formatCreateTime(mItemObj.updateTime,"yyyy-MM-dd HH:mm:ss"));
	}
}
