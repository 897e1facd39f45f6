/*
 * Adapts a list of items to a ListView whose rows are AbstractCard views. Subclasses say how many
 * card types exist, which type each position uses and how to build a card of a type. getView
 * reuses the card the ListView hands back and always refills it through setCardContent. The
 * referral and query fields are plain state for subclasses and cards to read.
 */
package com.belvilor.android.firebull.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.firebull.ui.card.AbstractCard;

/**
 * 可复用CardView adapter基类
 * 
 */
public abstract class AbsCardAdapter<T> extends AbsListAdapter<T>{

	public String mReferWid; //来源页面wid
	public String mReferCid; //来源页面cid
	public String mQuery; //title提权词
	public String mRefer; //adapter展示页面

	public AbsCardAdapter(Context context, String refer) {
		super(context);
		mRefer = refer;
	}

	/**
	 * 获取不同卡片
	 * @param position
	 * @return
	 */
	public abstract AbstractCard<T> onCreateItemCard(ViewGroup parent, int position, int type);


	/**
	 * 卡片类型数量
	 * @return
	 */
	public abstract int getCardTypeCount();

	/**
	 * 根据位置设置卡片类型
	 * @return
	 */
	public abstract int getItemCardType(int position);

	/**
	 * ListView expects each type to lie in 0 to getViewTypeCount() - 1, so getItemCardType and
	 * getCardTypeCount must agree on that range.
	 */
	@Override
	public int getItemViewType(int position) {
		return getItemCardType(position);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = getList().get(position);
		int type = getItemViewType(position);
		AbstractCard<T> card;
		if(convertView == null) {
			card = onCreateItemCard(parent, position, type);
			card.setCardContent(item, position, parent);
		} else {
			// ListView only passes back a view that getView returned earlier for the same type, so
			// the cast holds.
			card = (AbstractCard<T>) convertView;
			card.setCardContent(item, position, parent);
		}
		return card;
	}

	@Override
	public int getViewTypeCount() {
		return getCardTypeCount();
	}

	public String getQuery() {
		return mQuery;
	}

	public void setQuery(String query) {
		this.mQuery = query;
	}

	public String getReferWid() {
		return mReferWid;
	}

	public void setReferWid(String referWid) {
		this.mReferWid = referWid;
	}

	public String getReferCid() {
		return mReferCid;
	}

	public void setReferCid(String referCid) {
		this.mReferCid = referCid;
	}
}
