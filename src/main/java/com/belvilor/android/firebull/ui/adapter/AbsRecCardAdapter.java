/*
 * Adds to the RecyclerView base adapter the page referral strings, a query string and three item
 * listeners, each set through a setter and kept in a public field for code that holds the adapter
 * to call.
 */
package com.belvilor.android.firebull.ui.adapter;

import android.content.Context;

/**
 * 可复用RecyclerCardView adapter基类
 * 
 */
public abstract class AbsRecCardAdapter<T> extends BaseRecAdapter<T>{

	public String mReferWid; //来源页面wid
	public String mReferCid; //来源页面cid
	public String mQuery; //title提权词
	public String mRefer; //adapter展示页面
	
	/**
	 * All three listeners stay null until their setter runs, so callers must check before invoking
	 * them.
	 */
	public OnItemClickListener<T> mItemClickListener;
	public OnItemCheckListener<T> mItemCheckedListener;
	public OnItemLongClickListener<T> mItemLongClickListener;
	public interface OnItemCheckListener<T> {
		void onItemChecked(T t, int position, boolean isChecked);
	}
	public interface OnItemClickListener<T> {
		void onItemClick(T t, int position);
	}
	public interface OnItemLongClickListener<T>{
		boolean onItemLongClick(T t);
	}
	
	public AbsRecCardAdapter(Context context, String refer) {
		super(context);
		mRefer = refer;
	}

	/**
	 * Leaves mRefer null; use the two-argument constructor when cards need the showing page.
	 */
	public AbsRecCardAdapter(Context context){
		super(context);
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

	public void setOnItemCheckedListener(OnItemCheckListener<T> listener) {
		this.mItemCheckedListener = listener;
	}
	
	public void setOnItemClickListener(OnItemClickListener<T> listener) {
		this.mItemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener<T> listener) {
		this.mItemLongClickListener = listener;
	}
}
