/*
 * Shows a fixed empty-state card. Every constructor inflates the same layout through init, and
 * setCardContent ignores its arguments, so the card looks the same whatever is bound, including
 * null.
 */
package com.belvilor.android.firebull.ui.card;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.content.CardContent;

public class CardEmptyView extends AbstractCard<CardContent.Card> {

	public CardEmptyView(Context context, String refer) {
		super(context, refer);
		init();
	}

	private void init(){
		LayoutInflater.from(mContext).inflate(R.layout.list_item_card_empty, this);
	}

	public CardEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CardEmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Left empty on purpose in effect: rebinding a recycled empty card needs no work because
	 * nothing depends on the item.
	 */
	@Override
	public void setCardContent(CardContent.Card obj, int position, ViewGroup view) {

	}

}
