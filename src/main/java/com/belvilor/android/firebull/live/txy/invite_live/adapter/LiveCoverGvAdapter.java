/*
 * Grid adapter that shows one fixed "add" tile followed by one tile per Poster in the list.
 * getCount reserves one extra slot for that tile, and getView shifts every later position down by
 * one, so grid position n shows list item n-1. The add tile is built in code on every call and
 * never recycled, while poster tiles reuse an inflated item view whose tag holds its
 * LiveCoverView.
 */
package com.belvilor.android.firebull.live.txy.invite_live.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.live.model.Poster;
import com.belvilor.android.firebull.live.txy.view.LiveCoverView;
import com.belvilor.android.firebull.ui.adapter.AbsListAdapter;
import com.belvilor.android.framework.utils.ScreenUtil;

public class LiveCoverGvAdapter extends AbsListAdapter<Poster> {

	public Context context;
	
	public LiveCoverGvAdapter(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// the first cell is the "add cover" button
		return super.getCount() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Position 0 always gets a newly built view and ignores convertView, so a recycled poster
		// view handed in here is dropped.
		if(position == 0) {
			LinearLayout view = new LinearLayout(context);
			// Each cell is a square a third of the screen width minus 12dp; e.g. a 1080px screen
			// at density 3 gives (1080 - 36) / 3 = 348px per side.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams((ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 12))/3, (ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 12))/3);
			view.setLayoutParams(params);
			view.setBackgroundResource(R.color.white);
			ImageView add = new ImageView(context);
			add.setImageResource(R.mipmap.ic_add_black);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The icon and its margins scale with screen width alone; on a 1080px screen the icon
			// is 180px square with 90px left, top and bottom margins.
			params2.width = ScreenUtil.getScreenWidth(context)/6;
			params2.height = ScreenUtil.getScreenWidth(context)/6;
			params2.gravity = Gravity.CENTER;
			params2.leftMargin = ScreenUtil.getScreenWidth(context)/12;
			params2.topMargin = ScreenUtil.getScreenWidth(context)/12;
			params2.bottomMargin = ScreenUtil.getScreenWidth(context)/12;
			add.setLayoutParams(params2);
			view.addView(add);
			return view;
		}else {
			LiveCoverView coverView;
			// A recycled view is reused only when its tag is a LiveCoverView with its image view
			// bound; the add tile has no tag, so it fails this test and a fresh item view is
			// inflated.
			if (convertView == null || convertView.getTag() == null || ((LiveCoverView)convertView.getTag()).coverImageView == null) {
				coverView = new LiveCoverView(context);
				convertView = mInflater.inflate(R.layout.live_cover_item_view, null);
				coverView.initView(convertView);
				convertView.setTag(coverView);
			} else {
				coverView = (LiveCoverView) convertView.getTag();
			}
			// The minus one skips the add tile at position 0.
			coverView.setCoverView(getList().get(position - 1));
		}
		return convertView;
	}
}
