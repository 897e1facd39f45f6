/*
 * Placeholder card that only inflates an empty layout at construction. Binding does nothing, so it
 * looks the same for any item.
 */
package com.belvilor.android.firebull.ui.card;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belvilor.android.firebull.R;

/**
 * 空页面
 * 
 */
public class CardSimpleEmptyView extends AbstractCard{

	public CardSimpleEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The three-argument View constructor exists only from API 11, so the annotation limits lint's
	 * API check for this constructor.
	 */
	@TargetApi(11)
	public CardSimpleEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public CardSimpleEmptyView(Context context, String refer){
		super(context, refer);
		init();
	}

	private void init(){
		LayoutInflater.from(mContext).inflate(R.layout.list_item_card_empty, this);
	}

	/**
	 * Ignores all its arguments: nothing is stored and no view changes per item.
	 */
	@Override
	public void setCardContent(Object itemObj, int mPosition,ViewGroup partentView) {
	}
}
