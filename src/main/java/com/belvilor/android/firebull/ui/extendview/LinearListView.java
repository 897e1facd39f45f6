/*
 * Builds one child view per adapter item inside this LinearLayout, with no recycling, so every
 * data change rebuilds all views. setAdapter adds the optional header, each item with its width
 * and spacing, and optional divider views. Clicks are routed through this view's onClick to the
 * item listener, using the position stored in each item's tag.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belvilor.android.firebull.ui.adapter.AbsListAdapter;

public class LinearListView extends LinearLayout implements View.OnClickListener{
	
	public AbsListAdapter mAdapter;
	public int mColorResId;
	public View mHeaderView;
	public boolean mEnabled = true;
	public OnItemClickListener mItemListener;
	public int mWidth = 0;
	public int mSpacing;
	public int mDividerHeight;
	
	public LinearListView(Context context) {
		super(context);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Rebuilds from scratch: clears children, re-adds the header, and calls getView with null
	 * convertView and parent. Width is mWidth or MATCH_PARENT. With footer enabled a divider
	 * follows every item, otherwise only the gaps between items get one. Example: 3 items gives 3
	 * or 2 dividers, or none if the divider height is 0.
	 */
	public void setAdapter(AbsListAdapter adapter) {
		 if (getChildCount() > 0) {
			 removeAllViews();
		 }
		 if(mHeaderView != null) {
			 addView(mHeaderView);
		 }
		 mAdapter=adapter;
		 for (int i = 0; i < adapter.getCount(); i++) {
			 View item = adapter.getView(i, null, null);
			 int width = mWidth == 0 ? LayoutParams.MATCH_PARENT : mWidth;
			 LayoutParams layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
			 if (mSpacing > 0) {
				 layoutParams.setMargins(mSpacing, 0, 0, 0);
			 }
			 item.setLayoutParams(layoutParams);
			 
			 if (mItemListener != null) {
				 // The position is stored only when a listener exists, so the listener must be set
				 // before setAdapter.
				 item.setTag(i);
				 item.setOnClickListener(this);
			 }
			 
			 addView(item);
			 if (mEnabled) {
				 addDividerView();
			 } else {
				 if (i != adapter.getCount() - 1) {
					 addDividerView();
				 }
			 }
		 }
	}
	
	public void setItemWidth(int width) {
		this.mWidth = width;
	}
	
	public AbsListAdapter getAdapter() {
		 return mAdapter;
	}
	
	/**
	 * Re-runs setAdapter, discarding and recreating every item view.
	 */
	public void notifyDataChanged() {
		if(mAdapter != null) {
			setAdapter(mAdapter);
		}
	}
	
	public void setFooterEnabled(boolean enabled) {
		this.mEnabled = enabled;
	}
	
	private void addDividerView() {
		if (mDividerHeight <= 0) {
			return;
		}
		View divider = new View(getContext());
		divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mDividerHeight));
		// The value is used directly as a color, not resolved as a resource.
		divider.setBackgroundColor(mColorResId);
		addView(divider);
	}
	
	public void setDivider(int padding) {
		mDividerHeight = padding;
	}
	public void setDividerColor(int resId) {
		mColorResId = resId;
	}
	
	public void setOnItemClickListener(OnItemClickListener itemListener) {
		 mItemListener = itemListener;
	}
	
	public interface OnItemClickListener {
		public void onItemClick(View parent, View view, int position);
	}
	
	@Override
	public void onClick(View v) {
		// The tag set in setAdapter is cast back to the item's position.
		mItemListener.onItemClick(this, v, (Integer)v.getTag());
	}
}
